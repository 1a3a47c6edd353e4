package com.bigfishgames.bfglib;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

/**
 * Plain stand-in for Big Fish's analytics server, which is not part of this project: each call is
 * logged with its arguments.
 */
public class bfgReporting
{
	private static final bfgReporting m_instance = new bfgReporting();

	public static bfgReporting sharedInstance()
	{
		return m_instance;
	}

	public static void start(Activity activity)
	{
		Log.v("bfgReporting", "start " + activity.getLocalClassName());
	}

	public static void stop(Activity activity)
	{
		Log.v("bfgReporting", "stop " + activity.getLocalClassName());
	}

	public void logEvent(String eventName)
	{
		Log.v("bfgReporting", "logEvent " + eventName);
	}

	public void logEvent(String eventName, HashMap<String, String> parameters)
	{
		Log.v("bfgReporting", "logEvent " + eventName + " " + parameters);
	}
}
