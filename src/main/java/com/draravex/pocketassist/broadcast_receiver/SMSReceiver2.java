package com.draravex.pocketassist.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.draravex.pocketassist.plugin.PluginHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the OTP of an incoming SMS and hands it to the page. PluginHandler's readOTP turns it on
 * and off.
 */
public class SMSReceiver2 extends BroadcastReceiver {

	/** The first group of 4 to 8 digits. */
	private static final Pattern OTP = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	@Override
	public void onReceive(Context context, Intent intent) {
		PluginHandler pluginHandler = PluginHandler.globalPluginHandler;
		if (pluginHandler == null)
			return;
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			Matcher otp = OTP.matcher(message.getMessageBody());
			if (otp.find()) {
				pluginHandler.webView.sendJavascript("Login.setOTP('" + otp.group() + "')");
				return;
			}
		}
	}

}
