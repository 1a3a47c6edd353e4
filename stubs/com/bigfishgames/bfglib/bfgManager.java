package com.bigfishgames.bfglib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Plain stand-in for Big Fish's SDK manager and its ad and web-page servers, which are not part
 * of this project: each call is logged with its arguments. It keeps the activity that the SDK's
 * other parts work with.
 */
public class bfgManager
{
	private static final bfgManager m_instance = new bfgManager();

	static Activity m_activity = null;

	public static bfgManager sharedInstance()
	{
		return m_instance;
	}

	public static void initializeWithActivity(Activity activity, Bundle savedInstanceState)
	{
		m_activity = activity;
		Log.v("bfgManager", "initializeWithActivity " + activity.getLocalClassName() + " " + savedInstanceState);
	}

	public static void activityCreated(Activity activity)
	{
		Log.v("bfgManager", "activityCreated " + activity.getLocalClassName());
	}

	public static void pause(Class<?> activityClass)
	{
		Log.v("bfgManager", "pause " + activityClass.getSimpleName());
	}

	public static void resume(Class<?> activityClass)
	{
		Log.v("bfgManager", "resume " + activityClass.getSimpleName());
	}

	public static void destroy()
	{
		Log.v("bfgManager", "destroy");
	}

	public static void startAds(int origin)
	{
		Log.v("bfgManager", "startAds " + origin);
	}

	public static void stopAds()
	{
		Log.v("bfgManager", "stopAds");
	}

	public void showSupport()
	{
		Log.v("bfgManager", "showSupport");
	}

	public void showPrivacy()
	{
		Log.v("bfgManager", "showPrivacy");
	}

	public void showTerms()
	{
		Log.v("bfgManager", "showTerms");
	}

	public void showMoreGames()
	{
		Log.v("bfgManager", "showMoreGames");
	}
}
