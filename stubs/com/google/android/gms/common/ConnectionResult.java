package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Plain stand-in for Google Play services' connection result, which no registry serves: a failed
 * connection and the screen that resolves it, if any.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private final Intent m_resolution;

	public ConnectionResult(Intent resolution)
	{
		m_resolution = resolution;
	}

	public boolean hasResolution()
	{
		return m_resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
	{
		// Starts a plain Intent; the library sends a PendingIntent instead.
		activity.startActivityForResult(m_resolution, requestCode);
	}
}
