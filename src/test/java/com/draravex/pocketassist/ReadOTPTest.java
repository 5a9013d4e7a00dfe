/*
 * Checks that readOTP enables SMSReceiver2 when READ_SMS is granted, that an SMS broadcast from a
 * raw PDU then sends its digits to the page, and that readOTP false or a denied permission leaves
 * the receiver disabled. Receiver state is read from the package manager's component setting.
 */
package com.draravex.pocketassist;

import static android.Manifest.permission.READ_SMS;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
import static android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReadOTPTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final ComponentName receiver = new ComponentName(application,
			"com.draravex.pocketassist.broadcast_receiver.SMSReceiver2");

	@Test
	public void readOTPTurnsTheReceiverOnAndOffAndTheOTPReachesThePage() {
		Page page = new Page();
		shadowOf(application).grantPermissions(READ_SMS);
		page.exec("PluginHandler", "readOTP", "[true]");
		assertEquals(COMPONENT_ENABLED_STATE_ENABLED, state());

		receiveSMS("Your OTP is 482913");
		// "23" is the length of "JLogin.setOTP('482913')".
		assertEquals("23 JLogin.setOTP('482913')", page.poll());
		receiveSMS("Hello there");
		// A body with no group of 4 to 8 digits sends nothing, so poll returns "" after waiting
		// its full second.
		assertEquals("", page.poll());

		page.exec("PluginHandler", "readOTP", "[false]");
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state());

		shadowOf(application).denyPermissions(READ_SMS);
		// Without READ_SMS, readOTP replies at once with the Login.showOTP() script and leaves the
		// receiver disabled.
		assertEquals("16 JLogin.showOTP()", page.exec("PluginHandler", "readOTP", "[true]"));
		assertEquals(COMPONENT_ENABLED_STATE_DISABLED, state());
	}

	private int state() {
		return application.getPackageManager().getComponentEnabledSetting(receiver);
	}

	/** An SMS-DELIVER PDU from 12345 with a UCS2 body, broadcast as the radio would. */
	private void receiveSMS(String body) {
		// The body is UTF-16BE, and the last header byte holds its byte count, e.g. "Your OTP is
		// 482913" has 18 characters, so 36.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.writeBytes(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08,
				0x62, 0x21, 0x61, 0x21, 0x43, 0x00, 0x00, (byte) text.length});
		pdu.writeBytes(text);
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] {pdu.toByteArray()})
				.putExtra("format", "3gpp");
		application.sendBroadcast(intent);
		// Idling the main looper runs the receiver's onReceive before the test polls.
		ShadowLooper.idleMainLooper();
	}
}
