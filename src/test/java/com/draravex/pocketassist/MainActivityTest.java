/*
 * Launches MainActivity through Page and checks that it loads the bundled index.html and registers
 * both plugins under their service names.
 */
package com.draravex.pocketassist;

import static org.junit.Assert.assertEquals;

import com.draravex.pocketassist.plugin.PluginHandler;
import com.mimeza.affletrackersdk.MimezaTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startLoadsThePageAndRegistersBothPlugins() {
		Page page = new Page();
		// The start page is the WebView's last loaded URL, read from its shadow.
		assertEquals("file:///android_asset/www/index.html", page.loadedUrl());
		assertEquals(PluginHandler.class, page.plugin("PluginHandler").getClass());
		assertEquals(MimezaTracker.class, page.plugin("MimezaTracker").getClass());
	}
}
