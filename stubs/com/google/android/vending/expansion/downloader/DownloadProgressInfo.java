package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for Google's Downloader Library's progress report, which no registry serves: total
 * and current bytes, time remaining (ms) and speed (KB/s).
 */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining;
	public float mCurrentSpeed;

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed)
	{
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}
