package com.muzhiwan.embed.utils;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the store's overlay SDK, which is not part of this project: each call is
 * logged.
 */
public class SDKUtils
{
	public static void setUnCaughtHandler(Context context)
	{
		Log.v("SDKUtils", "setUnCaughtHandler " + context.getPackageName());
	}
}
