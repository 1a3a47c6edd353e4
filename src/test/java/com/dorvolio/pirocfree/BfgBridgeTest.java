/*
 * Drives the bridge as native code would and checks the effects through stubbed library logs, the
 * notification center, the shadowed activity and system services. Blocking page calls run on a
 * separate thread through onGLThread, and a close notification or a resume releases them while the
 * main looper is idled. The @Before launches a fresh activity for every test.
 */
package com.dorvolio.pirocfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.MediaStore;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgSettings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

public class BfgBridgeTest extends GameTest
{
	@Before
	public void start()
	{
		launch();
	}

	/**
	 * Posts by name only, with a null object, through the default center that the bridge listens
	 * on.
	 */
	private static void post(String name)
	{
		NSNotificationCenter.defaultCenter().postNotification(new NSNotification(name, null));
	}

	private void noNetwork()
	{
		shadowOf((ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Runs a page-showing call on its own thread, since it blocks until the page ends, and returns
	 * a future for join.
	 */
	private static FutureTask<Object> page(final Runnable show)
	{
		return onGLThread(() -> { show.run(); return null; });
	}

	@Test
	public void eventsAreReportedWithTheirParameters()
	{
		bfgBridge.reportEventNoParam("e0");
		bfgBridge.reportEvent1Param("e1", "a", "1");
		bfgBridge.reportEvent2Params("e2", "a", "1", "a", "2");
		bfgBridge.reportEvent3Params("e3", "a", "1", "b", "2", "c", "3");
		// The first entry comes from launch. When two parameters share a key the later value
		// replaces the earlier one, so e2 logs {a=2}.
		assertEquals(Arrays.asList("start pirocfree", "logEvent e0", "logEvent e1 {a=1}", "logEvent e2 {a=2}",
			"logEvent e3 {a=1, b=2, c=3}"), logged("bfgReporting"));
	}

	@Test
	public void metricsReachGameReporting() throws Exception
	{
		for (String call : new String[] { "onMainMenuShown", "onPurchaseMainMenuShown", "onRateMainMenuCanceled", "onGameCompleted", "onOptionsShown" })
			callJni(call);
		for (String call : new String[] { "onPurchaseSuccessful", "onPurchasePayWallShown", "onMiniGameStart", "onMiniGameSkipped", "onMiniGameFinished", "onAchievementEarned" })
			callJni(call, "p");
		callJni("onIAPButtonTapped", "2");
		// A count that does not parse as a number is logged as 0.
		callJni("onIAPButtonTapped", "two");
		idle();
		assertEquals(Arrays.asList("logMainMenuShown", "logPurchaseMainMenuShown", "logRateMainMenuCanceled", "logGameCompleted",
			"logOptionsShown", "logPurchaseSuccessful p", "logPurchasePayWallShown p", "logMiniGameStart p", "logMiniGameSkipped p",
			"logMiniGameFinished p", "logAchievementEarned p", "logIAPButtonTapped 2", "logIAPButtonTapped 0"), logged("bfgGameReporting"));
	}

	private static List<String> ads()
	{
		List<String> ads = logged("bfgManager");
		// Keeps only ad calls and page shows from the manager's log, so other manager calls don't
		// disturb the expected order.
		ads.removeIf(call -> !call.contains("Ads") && !call.startsWith("show"));
		return ads;
	}

	@Test
	public void adsStartOnceUntilEndAds()
	{
		bfgBridge.beginAds();
		bfgBridge.beginAds();
		bfgBridge.endAds();
		bfgBridge.endAds();
		bfgBridge.beginAds();
		idle();
		// The second beginAds and the second endAds change nothing, so only three calls are
		// logged.
		assertEquals(Arrays.asList("startAds 1", "stopAds", "startAds 1"), ads());
	}

	@Test
	public void pageWaitEndsOnItsCloseNotificationOrOnResume() throws Exception
	{
		bfgBridge.beginAds();
		FutureTask<Object> support = page(bfgBridge::showSupport);
		idleUntil(() -> ads().contains("showSupport"));
		post("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED");
		// Gives the waiting thread time to return if the wrong notification released it; it must
		// still be running.
		Thread.sleep(300);
		assertFalse(support.isDone());
		post("BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED");
		join(support);

		FutureTask<Object> privacy = page(bfgBridge::showPrivacy);
		idleUntil(() -> ads().contains("showPrivacy"));
		// A pause followed by a resume also ends the page's wait, with no close notification.
		controller.pause().resume();
		join(privacy);
		// A page's end leaves the main-menu tap reported
		post("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU");
		assertEquals("1", bfgBridge.needToGoToMainMenu());
		idle();
		// Because ads were running, each page is preceded by stopAds and followed by startAds
		// again.
		assertEquals(Arrays.asList("startAds 1", "stopAds", "showSupport", "startAds 1", "stopAds", "showPrivacy", "startAds 1"), ads());

		// Without a network the page does not wait
		bfgBridge.endAds();
		noNetwork();
		// Joined without posting any notification, so the offline page returns by itself.
		join(page(bfgBridge::showTerms));
		assertTrue(ads().contains("showTerms"));
	}

	@Test
	public void freeGamesWaitForTheirCloseWhateverTheNetwork() throws Exception
	{
		noNetwork();
		FutureTask<Object> freeGames = page(bfgBridge::showFreeGames);
		// The free-games page is logged as showMoreGames and, unlike the other pages, keeps
		// waiting while offline until MOREGAMES_CLOSED is posted.
		idleUntil(() -> ads().contains("showMoreGames"));
		Thread.sleep(300);
		assertFalse(freeGames.isDone());
		post("BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED");
		join(freeGames);
	}

	@Test
	public void mainMenuTapIsReportedOnce()
	{
		assertEquals("0", bfgBridge.needToGoToMainMenu());
		post("BFGPROMODASHBOARD_NOTIFICATION_MAINMENU");
		assertEquals("1", bfgBridge.needToGoToMainMenu());
		assertEquals("0", bfgBridge.needToGoToMainMenu());
	}

	@Test
	public void emailNeedsAnAccountAndAMailApp()
	{
		assertEquals("0", bfgBridge.isEmailAccountConfigured());
		// An account alone is not enough; a resolvable text/html ACTION_SEND intent is needed as
		// well.
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.example"));
		assertEquals("0", bfgBridge.isEmailAccountConfigured());
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/html");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo());
		assertEquals("1", bfgBridge.isEmailAccountConfigured());
	}

	@Test
	public void newsletterCanBeShownUntilSent()
	{
		assertEquals("1", bfgBridge.canShowNewsletter());
		bfgBridge.showNewsletter();
		idle();
		assertEquals("0", bfgBridge.canShowNewsletter());
	}

	@Test
	public void ratingOrDecliningCountsAsRated()
	{
		assertEquals("0", bfgBridge.isGameRated());
		bfgBridge.rateGameImmediately();
		bfgBridge.userDidSignificantEvent();
		idle();
		assertEquals("market://details?id=com.dorvolio.pirocfree", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("1", bfgBridge.isGameRated());
		assertEquals(Arrays.asList("userDidSignificantEvent true"), logged("bfgRating"));

		// With kbfgRatingRatedCurrentVersion cleared, kbfgRatingDeclinedToRate alone keeps the
		// answer at 1.
		bfgSettings.set("kbfgRatingRatedCurrentVersion", false);
		bfgSettings.set("kbfgRatingDeclinedToRate", true);
		assertEquals("1", bfgBridge.isGameRated());
	}

	@Test
	public void bonusContentRequestAnswersWithTheButtonOrCancel() throws Exception
	{
		// Paired by index with the answers: positive gives 0, negative 1, neutral 2, and
		// cancelling, the 0 entry, also gives 2.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, 0 };
		String[] answers = { "0", "1", "2", "2" };
		for (int i = 0; i < buttons.length; i++)
		{
			// The previous dialog is kept so that the wait can tell when this request's dialog has
			// appeared.
			final AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
			FutureTask<String> request = onGLThread(() -> bfgBridge.showBonusContentRequest("Bonus", "Play the bonus?", "Buy", "Later", "Never"));
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (buttons[i] == 0)
				dialog.cancel();
			else
				dialog.getButton(buttons[i]).performClick();
			assertEquals(answers[i], join(request));
		}
	}

	@Test
	public void wallpaperIsSetFromItsFileAndAMissingFileIsLogged() throws Exception
	{
		File image = new File(activity.getFilesDir(), "wallpaper.png");
		try (FileOutputStream out = new FileOutputStream(image))
		{
			// Writes a 4 by 4 PNG so the bridge has a decodable file to set.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		callJni("setWallpaper", image.getPath());
		assertTrue(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

		callJni("setWallpaper", "/missing/wallpaper.png");
		// A missing file doesn't throw out of the call; the last Kanji log line records the
		// exception instead.
		assertTrue(logged("Kanji").get(logged("Kanji").size() - 1).startsWith("exception while setting the wallpaper"));
	}

	@Test
	public void wallpaperPhotoGetsItsBucketFromTheLowerCasedFolder() throws Exception
	{
		callJni("saveWallpaperAsPhoto", "/sdcard/My Pictures/Wall.jpg");
		ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		ContentValues row = insert.getContentValues();
		// The bucket comes from the parent folder lower-cased: "/sdcard/My Pictures" becomes
		// "/sdcard/my pictures", whose String hash is the bucket id and whose last part is the
		// display name, while _data keeps the original case.
		assertEquals("/sdcard/my pictures".hashCode(), (int)row.getAsInteger("bucket_id"));
		assertEquals("my pictures", row.getAsString("bucket_display_name"));
		assertEquals("/sdcard/My Pictures/Wall.jpg", row.getAsString("_data"));
	}
}
