/*
 * Launches the app, grants the permissions named in the grant property, runs the one call named in
 * call with args, and prints the immediate reply, the activities the call started, the later reply
 * and the log lines it wrote. Activities started for a result are each answered RESULT_OK, so
 * callbacks waiting on them are queued before the final poll.
 */
package com.draravex.pocketassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: mvn test -Dtest=StartApp -Dcall=Feature.action -Dargs='[...]' [-Dgrant=READ_SMS,...]
 * launches the app, runs one call from the page and prints what came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Page page = new Page();
		System.out.println("loaded: " + page.loadedUrl());
		// With no grant property the split gives one empty name, which is skipped.
		for (String permission : System.getProperty("grant", "").split(",")) {
			if (!permission.isEmpty())
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
						permission.contains(".") ? permission : "android.permission." + permission);
		}
		// The call splits on its dot into service and action.
		String[] call = System.getProperty("call", "PluginHandler.deviceInfo").split("\\.");
		// The log count is taken before the call so that only lines written from here on are
		// printed.
		int logsBefore = ShadowLog.getLogs().size();
		System.out.println("at once: " + page.exec(call[0], call[1], System.getProperty("args", "[]")));

		ShadowActivity activity = shadowOf(page.activity);
		for (Intent intent = activity.getNextStartedActivity(); intent != null; intent = activity.getNextStartedActivity())
			System.out.println("started: " + describe(intent));
		for (ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult(); started != null;
				started = activity.getNextStartedActivityForResult()) {
			activity.receiveResult(started.intent, Activity.RESULT_OK, null);
			System.out.println("answered RESULT_OK to: " + started.intent.getAction());
		}
		// Polled after answering the results, so callbacks they triggered are included.
		System.out.println("later: " + page.poll());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (ShadowLog.LogItem log : logs.subList(logsBefore, logs.size()))
			System.out.println("log: " + log.tag + ": " + log.msg);
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.getAction() + " " + intent.getData());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// A nested Intent, such as a chooser's EXTRA_INTENT, is described in brackets, and
				// arrays are printed element by element.
				text.append(" ").append(key).append("=").append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
						: value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
			}
		}
		return text.toString();
	}
}
