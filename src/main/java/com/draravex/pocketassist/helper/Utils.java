package com.draravex.pocketassist.helper;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the app's plugins.
 */
public class Utils {

	/**
	 * True when the permission is granted to this app.
	 */
	public static boolean checkPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The JSONObject of the text, or null when the text is not a JSON object.
	 */
	public static JSONObject jsonFromString(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

}
