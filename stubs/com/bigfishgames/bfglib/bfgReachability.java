package com.bigfishgames.bfglib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for Big Fish's SDK reachability check: 0 when the device has no connected network,
 * 1 when it has one.
 */
public class bfgReachability
{
	public static bfgReachability reachabilityForInternetConnection()
	{
		return new bfgReachability();
	}

	public int currentReachabilityStatus()
	{
		ConnectivityManager manager = (ConnectivityManager)bfgManager.m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return (network != null && network.isConnected()) ? 1 : 0;
	}
}
