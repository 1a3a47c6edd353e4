package com.fusepowered.fuseapi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.util.FuseAdCallback;

/**
 * Plain stand-in for the Fuse ad service, which is not part of this project: each call is logged.
 */
public class FuseAPI
{
	public static void startSession(String appId, Activity activity, Context context, FuseAdCallback callback)
	{
		Log.v("FuseAPI", "startSession " + appId + " for " + activity.getLocalClassName());
	}

	public static void displayAd(FuseApiAdBrowser browser, FuseAdCallback callback)
	{
		Log.v("FuseAPI", "displayAd");
	}
}
