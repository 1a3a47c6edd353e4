/*
 * Hosts the engine's GL view as the activity's content and acts as the client of a
 * DownloaderService, caching the latest state and progress the service reports. beginDownload
 * creates the service on first use and keeps it for later continue and pause requests. Each state
 * or progress callback overwrites the cache and then runs the caller's change callback, so the
 * getters always return the most recent report.
 */
package com.dorvolio.pirocfree;

import android.app.Activity;
import android.os.Bundle;

import com.bigfishgames.kanji.KanjiGLSurfaceView;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * The game's activity: it shows the engine's view, and it fetches the game's data as Google
 * Play's expansion file, as the download's client.
 */
public class KanjiGoogleDownloadActivity extends Activity implements IDownloaderClient
{
	// The engine's view
	protected KanjiGLSurfaceView view = null;

	private DownloaderService m_downloader = null;
	private Runnable m_downloadStatusChangeCallback = null;
	private int m_downloadStatus = 0;
	/**
	 * Starts with every value at zero, so the byte, speed and time getters return 0 before any
	 * progress arrives.
	 */
	private DownloadProgressInfo m_downloadProgress = new DownloadProgressInfo(0, 0, 0, 0);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		view = new KanjiGLSurfaceView(this);
		setContentView(view);
	}

	/**
	 * @brief Set the callback that runs each time the download's state or progress changes
	 */
	public void setDownloadStatusChangeCallback(Runnable callback)
	{
		m_downloadStatusChangeCallback = callback;
	}

	/**
	 * @brief Start the download, or continue a paused one
	 */
	public void beginDownload()
	{
		// Only the first call creates the service; later calls reuse it and only ask it to
		// continue.
		if (m_downloader == null)
			m_downloader = new DownloaderService(this, this);
		m_downloader.requestContinueDownload();
	}

	/**
	 * @brief Ask the download to pause
	 */
	public void pauseDownload()
	{
		if (m_downloader != null)
			m_downloader.requestPauseDownload();
	}

	public int getDownloadStatus()
	{
		return m_downloadStatus;
	}

	public int getDownloadCurrentBytes()
	{
		return (int)m_downloadProgress.mOverallProgress;
	}

	public int getDownloadTotalBytes()
	{
		return (int)m_downloadProgress.mOverallTotal;
	}

	public int getCurrentDownloadSpeed()
	{
		return (int)m_downloadProgress.mCurrentSpeed;
	}

	public int getDownloadTimeRemaining()
	{
		return (int)m_downloadProgress.mTimeRemaining;
	}

	// IDownloaderClient implementation

	public void onDownloadStateChanged(int newState)
	{
		m_downloadStatus = newState;
		statusChanged();
	}

	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		m_downloadProgress = progress;
		statusChanged();
	}

	/**
	 * Runs the callback at once on whichever thread delivered the service's callback; with no
	 * callback set, changes are only cached.
	 */
	private void statusChanged()
	{
		if (m_downloadStatusChangeCallback != null)
			m_downloadStatusChangeCallback.run();
	}
}
