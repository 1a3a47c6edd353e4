package com.bigfishgames.bfglib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for Big Fish's SDK settings: kept in the SharedPreferences of the activity given to
 * bfgManager.initializeWithActivity.
 */
public class bfgSettings
{
	private static SharedPreferences preferences()
	{
		return bfgManager.m_activity.getSharedPreferences("bfgSettings", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defaultValue)
	{
		return preferences().getBoolean(key, defaultValue);
	}

	public static void set(String key, boolean value)
	{
		preferences().edit().putBoolean(key, value).apply();
	}
}
