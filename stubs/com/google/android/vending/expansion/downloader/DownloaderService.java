package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Plain stand-in for Google's Downloader Library's download service, which no registry serves,
 * and for Google Play's licence server behind it, which always refuses here. An expansion file
 * already on the device needs no download; any other download ends unlicensed.
 */
public class DownloaderService
{
	private final Context m_context;
	private final IDownloaderClient m_client;

	public DownloaderService(Context context, IDownloaderClient client)
	{
		m_context = context;
		m_client = client;
	}

	/** Starts the download, or continues a paused one */
	public void requestContinueDownload()
	{
		// The client hears every report inside this call; in the library the service reports
		// later, through a Messenger.
		File expansionFile;
		try
		{
			int versionCode = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(), 0).versionCode;
			expansionFile = new File(m_context.getObbDir(), "main." + versionCode + "." + m_context.getPackageName() + ".obb");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException(e);
		}

		if (expansionFile.exists())
		{
			m_client.onDownloadProgress(new DownloadProgressInfo(expansionFile.length(), expansionFile.length(), 0, 0));
			m_client.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
		}
		else
		{
			// The licence server, which would give the file's address, refuses
			m_client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
	}

	public void requestPauseDownload()
	{
		m_client.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
	}
}
