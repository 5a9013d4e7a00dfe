/*
 * Runs each PluginHandler action through the page bridge against a freshly launched activity and
 * checks the intent it starts, the reply it queues or the preference it writes. Permissions are
 * granted or denied on the shadow application before a call, so both branches of permission checks
 * are reached. Returns from started activities are simulated with receiveResult, after which poll
 * collects the JavaScript callback the plugin queued.
 */
package com.draravex.pocketassist;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PluginHandlerTest {

	private Page page;
	private ShadowActivity activity;
	private ShadowApplication application;

	@Before
	public void launch() {
		page = new Page();
		activity = shadowOf(page.activity);
		application = shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void deviceInfoSplitsMccAndMncOrReportsMissingPermission() throws Exception {
		application.grantPermissions(READ_PHONE_STATE);
		// The operator "40445" is split into its first three digits, mcc "404", and the rest, mnc
		// "45".
		shadowOf(page.activity.getSystemService(TelephonyManager.class)).setNetworkOperator("40445");
		JSONObject info = Page.json(page.exec("PluginHandler", "deviceInfo", "[]"));
		assertEquals(Build.MANUFACTURER, info.getString("brand"));
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals("Android", info.getString("os"));
		assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
		assertEquals("404", info.getString("mcc"));
		assertEquals("45", info.getString("mnc"));

		application.denyPermissions(READ_PHONE_STATE);
		String denied = page.exec("PluginHandler", "deviceInfo", "[]");
		// This is the test's second call, hence callback id PluginHandler2; F09 is a failure with
		// ERROR status and s marks a string payload.
		assertTrue(denied, denied.contains("F09 PluginHandler2 sExample app doesn't have permission to read device info."));
	}

	@Test
	public void openBrowserViewsTheUrl() {
		page.exec("PluginHandler", "openBrowser", "[\"https://example.org/a\"]");
		Intent started = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The URL is passed unchanged as the data of an ACTION_VIEW intent.
		assertEquals("https://example.org/a", started.getDataString());
	}

	@Test
	public void sendMailOpensAChooserAndRunsTheCallbackOnReturn() {
		// Arguments are subject, body, the recipients array and the name of the page function to
		// call on return.
		page.exec("PluginHandler", "sendMail", "[\"Hi\",\"Body\",[\"a@x.org\",\"b@x.org\"],\"mailSent\"]");
		Intent chooser = activity.getNextStartedActivity();
		// The ACTION_SEND intent is wrapped in a chooser, so it is read from the chooser's
		// EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] {"a@x.org", "b@x.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		activity.receiveResult(chooser, Activity.RESULT_OK, null);
		// "11" is the length of "JmailSent()", where J marks script for the page to run.
		assertEquals("11 JmailSent()", page.poll());
	}

	@Test
	public void sendSMSOpensMessagingForTheNumbersAndRunsTheCallbackOnReturn() {
		page.exec("PluginHandler", "sendSMS", "[\"Hello\",[\"111\",\"222\"],\"smsSent\"]");
		Intent sms = activity.getNextStartedActivity();
		// The numbers are joined with ';' both in the smsto: URI and in the address extra.
		assertEquals("smsto:111;222", sms.getDataString());
		assertEquals("111;222", sms.getStringExtra("address"));
		assertEquals("Hello", sms.getStringExtra("sms_body"));
		activity.receiveResult(sms, Activity.RESULT_OK, null);
		assertEquals("10 JsmsSent()", page.poll());

		page.exec("PluginHandler", "sendSMS", "[\"Hello\",[],\"smsSent\"]");
		// An empty number list gives a bare "sms:" URI.
		assertEquals("sms:", activity.getNextStartedActivity().getDataString());
	}

	@Test
	public void callNumberCallsWithPermissionAndReportsTheResult() throws Exception {
		application.grantPermissions(CALL_PHONE);
		// Code 0 in the reply's JSON marks a started call; Page.json parses from the first '{'.
		assertEquals(0, Page.json(page.exec("PluginHandler", "callNumber", "[\"*123#\"]")).getInt("code"));
		Intent call = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The '#' is escaped as %23 in the tel: URI while '*' is kept.
		assertEquals("tel:*123%23", call.getDataString());

		application.denyPermissions(CALL_PHONE);
		JSONObject denied = Page.json(page.exec("PluginHandler", "callNumber", "[\"123\"]"));
		assertEquals(-1, denied.getInt("code"));
		assertEquals("Example app doesn't have permission to call. Please enable", denied.getString("message"));
		// With the permission denied the reply carries code -1 and no call intent is started.
		assertNull(activity.getNextStartedActivity());
	}

	@Test
	public void launchAppInfoOpensThisAppsSettings() {
		page.exec("PluginHandler", "launchAppInfo", "[]");
		Intent settings = activity.getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings screen is opened for the app's own package.
		assertEquals("package:com.draravex.pocketassist", settings.getDataString());
	}

	@Test
	public void saveDataStoresTheValueOrReportsAMissingArgument() throws Exception {
		// The reply may be queued at once or later, so the exec result and poll are joined before
		// parsing from the first '{'.
		assertEquals(0, Page.json(page.exec("PluginHandler", "saveData", "[\"name\",\"Ann\"]") + page.poll()).getInt("code"));
		assertEquals("Ann", PreferenceManager.getDefaultSharedPreferences(page.activity).getString("name", null));

		// A missing value makes the reply carry code -1.
		assertEquals(-1, Page.json(page.exec("PluginHandler", "saveData", "[\"name\"]") + page.poll()).getInt("code"));
	}
}
