/*
 * Turns one GamesClient's connection callbacks into a listener's sign-in success or failure. The
 * caller calls setup once, then forwards its activity's onStart, onStop and onActivityResult to
 * it. onStart connects, and a failed connect keeps its ConnectionResult so that
 * beginUserInitiatedSignIn can start that result's resolution under RC_RESOLVE. An OK result from
 * the resolution connects again, which ends once more in onConnected or onConnectionFailed.
 */
package com.dorvolio.pirocfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;

/**
 * Signs the player in to Google Play game services: automatically when the activity starts,
 * and on the player's request through the failed sign-in's resolution.
 */
public class GoogleGameHelper implements GamesClient.ConnectionCallbacks, GamesClient.OnConnectionFailedListener
{
	/**
	 * Told the result of each sign-in
	 */
	public interface GoogleGameHelperListener
	{
		void onSignInSucceeded();

		void onSignInFailed();
	}

	// Client mask bit of the games client
	public static final int CLIENT_GAMES = 1;

	// Request code of the sign-in resolution
	static final int RC_RESOLVE = 9001;

	private Activity m_activity;
	private GoogleGameHelperListener m_listener = null;
	private GamesClient m_gamesClient = null;
	/**
	 * Set by the last failed connection and cleared on success; beginUserInitiatedSignIn needs it
	 * non-null to have anything to resolve.
	 */
	private ConnectionResult m_connectionResult = null;

	public GoogleGameHelper(Activity activity)
	{
		m_activity = activity;
	}

	/**
	 * @brief Create the clients of the mask
	 */
	public void setup(GoogleGameHelperListener listener, int clients)
	{
		m_listener = listener;

		// The mask is tested by its bit: clients 1 or 3 create the games client, and 0 or 2 leave
		// it null, so onStart, onStop and beginUserInitiatedSignIn then do nothing.
		if ((clients & CLIENT_GAMES) != 0)
			m_gamesClient = new GamesClient(m_activity, this, this);
	}

	/**
	 * @brief Sign in automatically
	 */
	public void onStart(Activity activity)
	{
		// Replaced on each start so that a later resolution is started from the activity that is
		// currently in front.
		m_activity = activity;

		if (m_gamesClient != null)
			m_gamesClient.connect();
	}

	public void onStop()
	{
		if (m_gamesClient != null)
			m_gamesClient.disconnect();
	}

	public GamesClient getGamesClient()
	{
		return m_gamesClient;
	}

	/**
	 * @brief Start the failed sign-in's resolution; nothing happens when signed in
	 */
	public void beginUserInitiatedSignIn()
	{
		if (m_gamesClient != null && !m_gamesClient.isConnected()
			&& m_connectionResult != null && m_connectionResult.hasResolution())
			m_connectionResult.startResolutionForResult(m_activity, RC_RESOLVE);
	}

	/**
	 * @brief Sign in again once the resolution has succeeded
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_RESOLVE)
			return;

		if (resultCode == Activity.RESULT_OK)
			m_gamesClient.connect();
		else
			m_listener.onSignInFailed();
	}

	public void onConnected(Bundle connectionHint)
	{
		m_connectionResult = null;
		m_listener.onSignInSucceeded();
	}

	public void onConnectionFailed(ConnectionResult result)
	{
		m_connectionResult = result;
		m_listener.onSignInFailed();
	}
}
