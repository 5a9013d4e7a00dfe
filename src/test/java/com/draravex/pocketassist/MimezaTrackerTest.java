/*
 * Drives the MimezaTracker plugin through the page bridge and checks what reaches the tracker and
 * push classes. Tracking calls are read back from the lines they log under the MimezaInAppTracker
 * tag, push config from the shared configurator's fields, and results from the bridge replies.
 * Each test builds a new Page, whose callback ids restart at 1.
 */
package com.draravex.pocketassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.mimeza.afflepushtracker.MimezaNotificationConfigurator;
import com.mimeza.affletrackersdk.MimezaTracker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MimezaTrackerTest {

	private Page page;

	@Before
	public void launch() {
		page = new Page();
	}

	/**
	 * Gives the last message under the tracker's tag, or null when there is none, so after a log
	 * clear a call that never tracked shows as null.
	 */
	private static String tracked() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MimezaInAppTracker");
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	@Test
	public void inAppTrackerViewNameTracksTheView() {
		page.exec("MimezaTracker", "inAppTrackerViewName",
				"[{\"viewName\":\"Home\",\"viewDetail\":\"NULL\",\"eventName\":\"open\",\"extraParams\":{\"k\":\"v\"}}]");
		// The "NULL" viewDetail is passed on as null, and extraParams arrives as a map printed as
		// {k=v}.
		assertEquals("view viewName=Home viewDetail=null eventName=open extraParams={k=v}", tracked());

		// Omitted fields go through as null and the call still succeeds; "S01" is a success reply
		// with status 1 (OK) for callback MimezaTracker2.
		assertTrue(page.exec("MimezaTracker", "inAppTrackerViewName", "[{\"viewName\":\"Cart\"}]").contains("S01 MimezaTracker2"));
		assertEquals("view viewName=Cart viewDetail=null eventName=null extraParams=null", tracked());
	}

	@Test
	public void inAppEventTrackerViewNameTracksThePurchase() {
		String purchase = "\"viewName\":\"Cart\",\"viewDetail\":\"d\",\"pevent\":\"buy\",\"ptid\":\"T1\","
				+ "\"pamount\":\"9.99\",\"pqty\":\"2\",\"pcurrency\":\"INR\"";
		page.exec("MimezaTracker", "inAppEventTrackerViewName", "[{" + purchase + ",\"extraParams\":{\"k\":\"v\"}}]");
		assertEquals("event viewName=Cart viewDetail=d pevent=buy ptid=T1 pamount=9.99 pqty=2 pcurrency=INR extraParams={k=v}",
				tracked());

		ShadowLog.clear();
		// Without extraParams the purchase fails with status 8, a JSON exception, before anything
		// is logged.
		assertTrue(page.exec("MimezaTracker", "inAppEventTrackerViewName", "[{" + purchase + "}]").contains("F08 MimezaTracker2"));
		assertNull(tracked());
	}

	@Test
	public void mimezaNotificationConfigConfiguresThePushAndItsCallback() {
		// getInstance hands back one shared configurator, so the plugin's config call shows up in
		// these fields.
		MimezaNotificationConfigurator configurator = MimezaNotificationConfigurator.getInstance(page.activity);
		page.exec("MimezaTracker", "mimezaNotificationConfig", "[{\"iconName\":\"icon\",\"isEnableSound\":\"true\",\"isCallBack\":\"true\"}]");
		assertEquals(R.drawable.icon, configurator.iconId);
		assertTrue(configurator.isSoundEnable);
		assertFalse(configurator.isVibrateEnable);

		Bundle push = new Bundle();
		push.putString("message", "it's here");
		configurator.onPushReceived(push);
		// poll returns the message length, a space, then J and the script; splitting once on " J"
		// keeps only the script.
		assertEquals("onPushReceiveCallBack(" + JSONObject.quote(push.toString()) + ");", page.poll().split(" J", 2)[1]);

		// isCallBack is a JSON boolean false here, and it leaves the configurator with no
		// callback.
		page.exec("MimezaTracker", "mimezaNotificationConfig", "[{\"iconName\":\"unknown\",\"isEnableSound\":\"false\",\"isCallBack\":false}]");
		assertEquals(0, configurator.iconId);
		assertFalse(configurator.isSoundEnable);
		assertNull(configurator.customNotification);
	}

	@Test
	public void deepLinkingReturnsTheStoredPayloadsAndAnUnknownActionFails() throws Exception {
		new MimezaTracker().setNotificationData("push-payload");
		new MimezaTracker().setWebDeepLinkingData("web-payload");
		assertTrue(page.exec("MimezaTracker", "mimezaDeepLinking", "[{}]").endsWith("S01 MimezaTracker1 spush-payload"));
		assertTrue(page.exec("MimezaTracker", "webDeepLinking", "[{}]").endsWith("S01 MimezaTracker2 sweb-payload"));

		// Through the bridge an unknown action fails with status 9 (ERROR) and a string payload;
		// called directly, execute returns false.
		assertTrue(page.exec("MimezaTracker", "unknown", "[{}]").endsWith("F09 MimezaTracker3 sAction not found."));
		assertFalse(page.plugin("MimezaTracker").execute("unknown", new JSONArray("[{}]"), null));
	}
}
