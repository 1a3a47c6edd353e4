package com.google.android.gms.games;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Plain stand-in for Google Play services' sign-in and games service, which no registry serves:
 * connecting signs in when the device has a Google account, and unlocked achievements are logged.
 */
public class GamesClient
{
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	private static final String GOOGLE_ACCOUNT = "com.google";

	private final Context m_context;
	private final ConnectionCallbacks m_callbacks;
	private final OnConnectionFailedListener m_failedListener;
	private boolean m_connected = false;

	public GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
	{
		m_context = context;
		m_callbacks = callbacks;
		m_failedListener = failedListener;
	}

	public void connect()
	{
		// Calls back before returning, so isConnected is already set; the library connects in the
		// background and calls back later.
		m_connected = AccountManager.get(m_context).getAccountsByType(GOOGLE_ACCOUNT).length > 0;
		if (m_connected)
			m_callbacks.onConnected(null);
		else
		{
			// Sign-in is required: the resolution is the system's screen to add a Google account
			Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
			addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { GOOGLE_ACCOUNT });
			m_failedListener.onConnectionFailed(new ConnectionResult(addAccount));
		}
	}

	public void disconnect()
	{
		m_connected = false;
	}

	public boolean isConnected()
	{
		return m_connected;
	}

	public void unlockAchievement(String achievementId)
	{
		Log.v("GamesClient", "unlockAchievement " + achievementId);
	}

	public Intent getAchievementsIntent()
	{
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
