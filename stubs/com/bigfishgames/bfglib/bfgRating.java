package com.bigfishgames.bfglib;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in for Big Fish's SDK rating: rating opens the game's store page and records the current
 * version as rated.
 */
public class bfgRating
{
	public static void mainMenuRateApp()
	{
		bfgManager.m_activity.startActivity(new Intent(Intent.ACTION_VIEW,
			Uri.parse("market://details?id=" + bfgManager.m_activity.getPackageName())));
		bfgSettings.set("kbfgRatingRatedCurrentVersion", true);
	}

	public static void userDidSignificantEvent(boolean significant)
	{
		Log.v("bfgRating", "userDidSignificantEvent " + significant);
	}
}
