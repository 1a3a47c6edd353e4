/*
 * Launches the game activity and checks, by the messages logged under each SDK's tag, which SDK
 * calls the lifecycle makes, where the game view lands, and that bridge calls reach the game and
 * the ad service.
 */
package com.dorvolio.pirocfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;

import java.util.Arrays;

public class PirocfreeTest extends GameTest
{
	@Test
	public void lifecycleSetsUpTheSdksAndHandsTheViewOn()
	{
		launch();
		// Activity.getLocalClassName drops the package prefix, so the activity
		// com.dorvolio.pirocfree.pirocfree is logged as pirocfree.
		assertEquals(Arrays.asList("xiaozemaliya pirocfree", "showWindow pirocfree"), logged("PopUtils"));
		assertEquals(Arrays.asList("setUnCaughtHandler com.dorvolio.pirocfree"), logged("SDKUtils"));
		// This uses contains, not equals, so the manager's other launch-time calls need not be
		// listed.
		assertTrue(logged("bfgManager").contains("activityCreated pirocfree"));
		assertEquals(Arrays.asList("startSession YOUR_FUSE_APP_ID for pirocfree"), logged("FuseAPI"));
		assertEquals(Arrays.asList("start pirocfree"), logged("bfgReporting"));
		assertSame(activity.view, ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0));

		// Without a billing service purchasing is off, and devicePurchase cancels a purchase to the game
		assertEquals(0, (int)devicePurchase.isPurchasingAvailable());
		bfgBridge.beginPurchase();
		// bfgBridge's download callback reaches the game
		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		assertEquals(Arrays.asList("event 200000", "event 250000"), logged("KanjiGame"));

		// The remaining callbacks run in order, so the overlay's hideWindow is appended and the
		// manager's destroy must be its last logged call.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("xiaozemaliya pirocfree", "showWindow pirocfree", "hideWindow pirocfree"), logged("PopUtils"));
		assertEquals("destroy", logged("bfgManager").get(logged("bfgManager").size() - 1));
	}

	@Test
	public void showInterstitialReachesTheAdService()
	{
		launch();
		bfgBridge.showInterstitial();
		assertEquals(Arrays.asList("startSession YOUR_FUSE_APP_ID for pirocfree", "displayAd"), logged("FuseAPI"));
	}
}
