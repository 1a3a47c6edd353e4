/*
 * Callers share one instance from sharedInstance. Each method writes one verbose line tagged
 * bfgGameReporting, holding its name and any argument, and keeps no state.
 */
package com.bigfishgames.bfglib;

import android.util.Log;

/**
 * Plain stand-in for Big Fish's game analytics server, which is not part of this project: each
 * call is logged with its arguments.
 */
public class bfgGameReporting
{
	private static final bfgGameReporting m_instance = new bfgGameReporting();

	public static bfgGameReporting sharedInstance()
	{
		return m_instance;
	}

	private static void log(String call)
	{
		Log.v("bfgGameReporting", call);
	}

	public void logMainMenuShown() { log("logMainMenuShown"); }

	public void logPurchaseMainMenuShown() { log("logPurchaseMainMenuShown"); }

	public void logRateMainMenuCanceled() { log("logRateMainMenuCanceled"); }

	public void logGameCompleted() { log("logGameCompleted"); }

	public void logOptionsShown() { log("logOptionsShown"); }

	public void logPurchaseSuccessful(String productId) { log("logPurchaseSuccessful " + productId); }

	public void logPurchasePayWallShown(String payWall) { log("logPurchasePayWallShown " + payWall); }

	public void logIAPButtonTapped(int button) { log("logIAPButtonTapped " + button); }

	public void logMiniGameStart(String miniGame) { log("logMiniGameStart " + miniGame); }

	public void logMiniGameSkipped(String miniGame) { log("logMiniGameSkipped " + miniGame); }

	public void logMiniGameFinished(String miniGame) { log("logMiniGameFinished " + miniGame); }

	public void logAchievementEarned(String achievement) { log("logAchievementEarned " + achievement); }
}
