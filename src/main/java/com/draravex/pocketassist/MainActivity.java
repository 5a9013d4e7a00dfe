/*
 * Starts the Cordova activity and loads its configured launch page into the web view when the
 * activity is created.
 */
package com.draravex.pocketassist;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			super.loadUrl(launchUrl);

	}

}
