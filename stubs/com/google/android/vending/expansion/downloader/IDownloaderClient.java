package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the client side of Google's Downloader Library, which no registry serves: what
 * the download reports to its client, under the library's names and state values.
 */
public interface IDownloaderClient
{
	int STATE_COMPLETED = 5;
	int STATE_PAUSED_BY_REQUEST = 7;
	int STATE_FAILED_UNLICENSED = 15;

	/**
	 * The library's interface also declares onServiceConnected(Messenger).
	 */
	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
