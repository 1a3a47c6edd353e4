package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Plain stand-in for Google Play services' connection result, which no registry serves: an error
 * code and the screen that resolves it, if any.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int m_errorCode;
	private final Intent m_resolution;

	public ConnectionResult(int errorCode, Intent resolution)
	{
		m_errorCode = errorCode;
		m_resolution = resolution;
	}

	public boolean hasResolution()
	{
		return m_resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		activity.startActivityForResult(m_resolution, requestCode);
	}
}
