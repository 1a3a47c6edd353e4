/*
 * Checks Play games sign-in and achievements through the bridge in three setups: a Google account
 * present, Play services installed with no account, and no Play services. Each test installs what
 * it needs before launch, because sign-in is already settled when launch returns.
 */
package com.dorvolio.pirocfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

public class AchievementsTest extends GameTest
{
	/**
	 * Registers only a package entry with the package manager; whether that entry is present is
	 * what the tests vary.
	 */
	private static void installPlayServices()
	{
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	@Test
	public void googleAccountSignsInAndUnlocksAchievements()
	{
		installPlayServices();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		launch();
		assertEquals(1, (int)bfgBridge.isLoggedIntoScoresServer());

		bfgBridge.unlockAchievement("3");
		bfgBridge.unlockAchievement("9");
		// Of the three unlock calls, only one reaches GamesClient, as the single logged entry
		// below shows.
		bfgBridge.unlockAchievement("x");
		bfgBridge.showAchievements();
		idle();
		assertEquals(Arrays.asList("unlockAchievement CgkI8uqssNgdEAIQAg"), logged("GamesClient"));
		ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(20001, achievements.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
	}

	@Test
	public void withoutAccountTheAddAccountScreenStartsOnceAndItsResultSignsIn()
	{
		installPlayServices();
		launch();
		assertEquals(0, (int)bfgBridge.isLoggedIntoScoresServer());
		assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		// Cycling the activity and asking for achievements again must not stack add-account
		// screens: exactly one pending screen is found, and after it none.
		controller.pause().stop().start().resume();
		bfgBridge.showAchievements();
		idle();
		Intent addAccount = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.getAction());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		// The resolution's result signs in
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
		// Delivering OK for the add-account intent once an account exists signs in, with no new
		// start needed.
		shadowOf(activity).receiveResult(addAccount, Activity.RESULT_OK, null);
		assertEquals(1, (int)bfgBridge.isLoggedIntoScoresServer());
	}

	@Test
	public void withoutPlayServicesAchievementsStayAvailableButSignedOut()
	{
		launch();
		assertEquals(1, (int)bfgBridge.areAchievementsAvailable());
		assertEquals(0, (int)bfgBridge.isLoggedIntoScoresServer());
		bfgBridge.showAchievements();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
