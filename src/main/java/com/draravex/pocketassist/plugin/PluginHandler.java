/*
 * Serves native requests from the web page: execute matches an action name and then answers
 * through the Cordova callback, starts another screen, or changes app state. Device info, calls
 * and OTP reading first gate on Utils.checkPermission and report a denial to the page instead of
 * acting. Mail and SMS store a page-supplied callback in a shared field and launch an external
 * screen for a result, and onActivityResult later runs that callback in the web view. The context
 * used for permissions, preferences and the package name is captured at the start of each execute
 * call, so those helpers depend on execute having run first.
 */
package com.draravex.pocketassist.plugin;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.draravex.pocketassist.helper.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginHandler extends CordovaPlugin {

	 /**
	  * Set to whichever instance handled the most recent execute call, and stays null until the
	  * first call.
	  */
	 public static PluginHandler globalPluginHandler;
	
	 /**
	  * Request codes passed to startActivityForResult so onActivityResult can tell the SMS and
	  * mail screens apart from other results.
	  */
	 final int INTENT_SMS = 0;
	 final int INTENT_EMAIL = 1;

	private static final String TAG = "PluginHandler";
	/**
	 * Application context, reassigned on every execute call.
	 */
	Context context;

	/**
	 * Script text of the page callback for the pending mail or SMS screen. Each new request
	 * overwrites it, so only the latest one runs, and an empty value means nothing runs on return.
	 */
	String callback = "";

	@Override
	public boolean execute(String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {

		// Refreshed on every call so the static reference and the context follow the current
		// plugin instance.
		globalPluginHandler = this;
		context = cordova.getActivity().getApplicationContext();



		// Both action names return the same object, and null from deviceInfo means
		// READ_PHONE_STATE is not granted.
		if(action.equals("deviceInfo") || action.equals("simInfo")) {
			JSONObject deviceInfo = deviceInfo();
			if(deviceInfo == null)
				callbackContext.error("Example app doesn't have permission to read device info. Please enable all permissions in app info");
			else
				callbackContext.success(deviceInfo());
		}
			else if (action.equals("openBrowser")) {
			// The first argument is parsed as a URI and opened with ACTION_VIEW, and no callback
			// is sent.
			openBrowser(args.getString(0));
		} else if (action.equals("sendMail")) {
			// Arguments are the subject, the body, a JSON array of addresses, and then the
			// callback script run on return.
			sendEmail(args.getString(0), args.getString(1),
					args.getJSONArray(2), args.getString(3));
		} else if (action.equals("sendSMS")) {
			// Arguments are the body, a JSON array of numbers, and then the callback script run on
			// return.
			sendSMS(args.getString(0), args.getJSONArray(1), args.getString(2));
		} else if (action.equals("callNumber")) {

			// The result carries code 0 when the call was started, or -1 with a message when the
			// call permission is missing.
			callbackContext.success(callNumber(args.getString(0)));
		} else if (action.equals("readOTP")) {

			Log.d(TAG, "in pluginhandler readotp"+ args.getBoolean(0));

			// true enables the SMS receiver component and false disables it.
			readOTP(args.getBoolean(0));

		} else if (action.equals("launchAppInfo")) {

			launchAppInfo();

		} else if (action.equals("saveData")) {


			// commit writes synchronously and blocks, so the preference write runs on Cordova's
			// thread pool instead of the calling thread.
			cordova.getThreadPool().execute(new Runnable() {
				public void run() {
					try {
					saveData(args.getString(0), args.getString(1));
					// Both outcomes use success, and the page tells them apart by the code field:
					// 0 when saved and -1 when an argument could not be read.
					callbackContext.success(Utils.jsonFromString("{\"code\": 0}").toString());
				} catch (JSONException e) {
					callbackContext.success(Utils.jsonFromString("{\"code\": -1}").toString());
				}
				}
			});






		}

		// Every action name, matched or not, is reported as handled.
		return true;
	}




	/**
	 * Returns null when READ_PHONE_STATE is missing. Otherwise it returns the subscriber ids, the
	 * build details and, when available, the network operator codes.
	 */
	private JSONObject deviceInfo(){

		JSONObject info = null;

		if (Utils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {

			Log.d(TAG, "plugin device info");
			TelephonyManager tm = (TelephonyManager) cordova.getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				info = new JSONObject();
				info.put("imei", tm.getDeviceId());
				info.put("imsi", tm.getSubscriberId());

				info.put("brand", Build.MANUFACTURER);
				info.put("model", Build.MODEL);
				info.put("os", "Android");
				info.put("osVersion", Build.VERSION.RELEASE);
				String networkOperator = tm.getNetworkOperator();
				// For a non-blank operator string, the first three characters become mcc and the
				// rest become mnc; for example, "40410" gives mcc "404" and mnc "10".
				if (networkOperator != null && networkOperator.trim().length()>0) {
					info.put("mcc", networkOperator.substring(0, 3));
					info.put("mnc", networkOperator.substring(3));
				}

			} catch (JSONException e) {

			}
		}
		return  info;

	}

	/**
	 * Stores the string under the key in the app's default shared preferences, and a repeated key
	 * overwrites the earlier value.
	 */
	public void saveData(final String key, final String data) {

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, data);
		editor.commit();
	}



	private void openBrowser(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		cordova.getActivity().startActivity(browserIntent);
	}

	private void sendEmail(String subject, String message, JSONArray emailIds,
			String callback) {

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, message);
		String emails = emailIds.toString();
		emails = emails.replace("\"", "");
		emails = emails.replace("[", "");
		emails = emails.replace("]", "");
		if (emails.length() > 0)
			i.putExtra(Intent.EXTRA_EMAIL, emails.split(","));

		this.callback = callback;

		// The chooser lets the user pick the mail app, and the result comes back tagged with
		// INTENT_EMAIL.
		cordova.startActivityForResult(this,
				Intent.createChooser(i, "Send email..."), INTENT_EMAIL);
	}

	private void sendSMS(String body, JSONArray recipients, String callback) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", body);
		String numbers = recipients.toString();
		numbers = numbers.replace("\"", "");
		numbers = numbers.replace("[", "");
		numbers = numbers.replace("]", "");
		// Separators become semicolons, so ["111","222"] gives smsto:111;222. With no numbers, the
		// plain sms: URI opens the messaging app without recipients.
		numbers = numbers.replace(",", ";");

		if (numbers.length() > 0) {
			sendIntent.putExtra("address", numbers);
			sendIntent.setData(Uri.parse("smsto:" + numbers));
		} else {
			sendIntent.setData(Uri.parse("sms:"));
		}

		this.callback = callback;
		// Registers this plugin to receive the activity result before the SMS screen is launched.
		cordova.setActivityResultCallback(this);
		cordova.startActivityForResult(this, sendIntent,
				INTENT_SMS);
		
		
	}

	/**
	 * Runs the page's callback when the mail or SMS screen returns.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is not checked, so the callback fires whether the user sent, cancelled
		// or backed out.
		if ((requestCode == INTENT_EMAIL || requestCode == INTENT_SMS) && !callback.isEmpty())
			webView.sendJavascript(callback + "()");
	}

	/**
	 * Starts ACTION_CALL directly, and only when CALL_PHONE is granted.
	 */
	private JSONObject callNumber(String number) {

		JSONObject result = new JSONObject();

		if (!Utils.checkPermission(context, Manifest.permission.CALL_PHONE)) {
			try {
				result.put("code", -1);
				result.put("message", "Example app doesn't have permission to call. Please enable");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			try {
				result.put("code", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String uri;
			// A raw '#' would start a URI fragment and be cut off, so it is percent-encoded first;
			// for example, *123# becomes tel:*123%23.
			number = number.replace("#", Uri.encode("#"));
			uri = "tel:" + number;
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(uri));
			cordova.getActivity().startActivity(callIntent);
		}

		return result;


	}

	/**
	 * Falls back to manual entry only when enabling without READ_SMS. Disabling, or enabling with
	 * the permission granted, toggles the receiver component.
	 */
	private void readOTP(boolean enable) {

		if(!Utils.checkPermission(context, Manifest.permission.READ_SMS) && enable) {

			//if OTP asked but permission denied, get manual OTP from user
			webView.sendJavascript("Login.showOTP()");
		}

		else {
			PackageManager pm = context.getPackageManager();
			ComponentName componentName = new ComponentName(
					context.getPackageName(),
					"com.draravex.pocketassist.broadcast_receiver.SMSReceiver2");
			// DONT_KILL_APP keeps the running app alive while the component state changes, and the
			// new state persists across restarts.
			pm.setComponentEnabledSetting(componentName,
					enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
							: PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}

	}

	/**
	 * Opens the system settings page for this app so the user can grant the permissions that the
	 * other actions ask for.
	 */
	private void launchAppInfo() {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		cordova.getActivity().startActivity(intent);
	}

}
