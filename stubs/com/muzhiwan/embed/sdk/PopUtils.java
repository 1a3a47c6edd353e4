package com.muzhiwan.embed.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Plain stand-in for the store's overlay SDK, which is not part of this project: each call is
 * logged. The names stay as the code calls them.
 */
public class PopUtils
{
	public static void xiaozemaliya(Activity activity)
	{
		Log.v("PopUtils", "xiaozemaliya " + activity.getLocalClassName());
	}

	public static void showWindow(Activity activity)
	{
		Log.v("PopUtils", "showWindow " + activity.getLocalClassName());
	}

	public static void hideWindow(Activity activity)
	{
		Log.v("PopUtils", "hideWindow " + activity.getLocalClassName());
	}
}
