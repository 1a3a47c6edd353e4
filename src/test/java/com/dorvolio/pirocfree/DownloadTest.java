/*
 * Checks the expansion download through the bridge. With no expansion file the service ends
 * unlicensed; with a main file already in the OBB folder it completes at once and can then be
 * paused.
 */
package com.dorvolio.pirocfree;

import static org.junit.Assert.assertEquals;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class DownloadTest extends GameTest
{
	@Test
	public void withoutTheExpansionFileTheDownloadEndsUnlicensed()
	{
		launch();
		assertEquals("1", bfgBridge.beginDownload());
		idle();
		assertEquals(Arrays.asList("event 250000"), logged("KanjiGame"));
		assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, (int)bfgBridge.getDownloadStatus());
		assertEquals(0, (int)bfgBridge.getDownloadTotalSize());
	}

	@Test
	public void theExpansionFileOnTheDeviceIsCompletedAndPausable() throws Exception
	{
		// Adds external storage so that the OBB folder can be created and written.
		ShadowEnvironment.addExternalDir("sdcard");
		File obbDir = RuntimeEnvironment.getApplication().getObbDir();
		// Follows the main.<version>.<package>.obb naming with version 1; its 1234 bytes become
		// both the current and the total size reported.
		try (FileOutputStream out = new FileOutputStream(new File(obbDir, "main.1.com.dorvolio.pirocfree.obb")))
		{
			out.write(new byte[1234]);
		}
		launch();
		bfgBridge.beginDownload();
		idle();
		assertEquals(IDownloaderClient.STATE_COMPLETED, (int)bfgBridge.getDownloadStatus());
		assertEquals(1234, (int)bfgBridge.getDownloadSize());
		assertEquals(1234, (int)bfgBridge.getDownloadTotalSize());
		assertEquals(0, (int)bfgBridge.getDownloadTimeRemaining());

		// Pausing after completion still moves the state to paused by request.
		bfgBridge.stopDownload();
		idle();
		assertEquals(IDownloaderClient.STATE_PAUSED_BY_REQUEST, (int)bfgBridge.getDownloadStatus());
	}
}
