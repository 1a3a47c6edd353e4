package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Plain stand-in for Google Play services' availability check, which no registry serves: the
 * services are available when their package is installed on the device.
 */
public class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable(Context context)
	{
		try
		{
			// Only presence counts here; the library also checks version, signature and enabled
			// state.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static String getErrorString(int errorCode)
	{
		switch (errorCode)
		{
			case ConnectionResult.SUCCESS: return "SUCCESS";
			case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
			default: return "UNKNOWN_ERROR_CODE";
		}
	}
}
