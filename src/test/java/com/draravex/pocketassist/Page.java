package com.draravex.pocketassist;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The page's side of the Cordova bridge, driven as cordova.js drives it, over MainActivity
 * launched in Robolectric.
 */
public class Page {

	public final MainActivity activity;
	public final CordovaWebView cordovaWebView;
	private final WebView webView;
	private final String secret;
	private int callbackId;

	public Page() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		cordovaWebView = ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
		webView = (WebView) cordovaWebView.getView();
		secret = prompt("", "gap_init:0");
	}

	public String loadedUrl() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	public CordovaPlugin plugin(String service) {
		return cordovaWebView.getPluginManager().getPlugin(service);
	}

	/** Runs the call through the bridge; returns what was queued for the page at once. */
	public String exec(String service, String action, String args) {
		callbackId++;
		return prompt(args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + service + callbackId + "\"]");
	}

	/** What came for the page later (thread-pool results, JavaScript), waiting up to a second for it. */
	public String poll() {
		String messages = "";
		for (long end = System.currentTimeMillis() + 1000; messages.isEmpty() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			messages = prompt("", "gap_poll:" + secret);
			if (messages.isEmpty())
				sleep();
		}
		return messages;
	}

	/** The JSON object that a bridge message carries. */
	public static JSONObject json(String message) throws JSONException {
		return new JSONObject(message.substring(message.indexOf('{')));
	}

	private String prompt(String message, String defaultValue) {
		JsPromptResult result = new JsPromptResult(r -> { });
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, loadedUrl(), message, defaultValue, result);
		return result.getStringResult();
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
