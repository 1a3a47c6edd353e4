/*
 * Connects a game engine that runs on a KanjiGLSurfaceView to bfglib services on Android. These
 * cover event reporting, ads, support and promo pages, the newsletter, rating, purchase calls
 * handed to devicePurchase, download control handed to the pirocfree activity, a choice dialog and
 * wallpaper handling. start must run first, because the ad, page, download and dialog methods
 * dereference the static activity, view and instance it stores. Calls that touch UI are posted to
 * the UI thread with runOnUiThread. The modal calls (support, privacy, terms, more games and the
 * bonus dialog) block the calling thread on a semaphore and pump the GL thread's events every 100
 * ms until a UI-side callback releases it, or resume does for the page waits.
 */
package com.dorvolio.pirocfree;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgGameReporting;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgRating;
import com.bigfishgames.bfglib.bfgReachability;
import com.bigfishgames.bfglib.bfgReporting;
import com.bigfishgames.bfglib.bfgSettings;
import com.bigfishgames.bfglib.bfgSplash;
import com.bigfishgames.kanji.KanjiGLSurfaceView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class bfgBridge
{
	/**
	 * Set by onMainMenuTapped from a notification callback and read-and-cleared by
	 * needToGoToMainMenu; volatile so that a write on the notifying thread is seen by the thread
	 * that polls it.
	 */
	static private volatile boolean m_mainMenuTapped  = false;
	
	public static void start(final pirocfree activity, final KanjiGLSurfaceView view)
	{
		// Stored statically; the ad, page, download and dialog methods dereference these and fail
		// with a NullPointerException if they are called before start.
		m_activity = activity;
		m_view = view;
		
		// notify the game when the download status changes
        m_activity.setDownloadStatusChangeCallback(new Runnable() { public void run(){ m_view.onUserEvent(250000); }});
		
		// An object is needed because the notification center registers an observer as an object
		// plus a method name; the support, privacy, terms and more-games flows also run on this
		// instance.
		m_instance = new bfgBridge();
		
		// stop does not unregister this observer, so onMainMenuTapped keeps receiving main-menu
		// notifications after stop returns.
		NSNotificationCenter.defaultCenter().addObserver(m_instance, "onMainMenuTapped", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null); 		
	}
	
	public static void stop()
	{
	}

	// Display lifecycle events -----
	
	protected static void pause()
	{
	}
	
	/**
	 * Releasing here ends any blocking page wait as soon as the activity resumes, so returning to
	 * the game unblocks the caller even if the close notification never arrives.
	 */
	protected static void resume()
	{
		if (mSemBlock != null)
			mSemBlock.release();
	}

	// Event reporting -----
	
	public static void reportEventNoParam(String eventName)
	{
		bfgReporting.sharedInstance().logEvent(eventName);
	}
	
	public static void reportEvent1Param(String eventName, String param1Name, String param1Value)
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(param1Name, param1Value);
		bfgReporting.sharedInstance().logEvent(eventName, parameters);
	}
	
	public static void reportEvent2Params(String eventName, String param1Name, String param1Value, String param2Name, String param2Value)
	{
		// Map keys collapse on duplicates and the later value wins: names a,a with values 1,2 log
		// only a=2.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(param1Name, param1Value);
		parameters.put(param2Name, param2Value);
		bfgReporting.sharedInstance().logEvent(eventName, parameters);
	}
	
	public static void reportEvent3Params(String eventName, String param1Name, String param1Value, String param2Name, String param2Value, String param3Name, String param3Value)
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put(param1Name, param1Value);
		parameters.put(param2Name, param2Value);
		parameters.put(param3Name, param3Value);
		bfgReporting.sharedInstance().logEvent(eventName, parameters);
	}
	
	// Ads -----
	
	public static void beginAds()
	{
		// The flag flips on the caller's thread at once, while startAds runs later on the UI
		// thread, so a second beginAds issued before it runs is still a no-op.
		if (!m_adsRunning)
		{
			m_activity.runOnUiThread
			(
				new Runnable() 
				{
					public void run() 
					{ 
						bfgManager.startAds(1);
					}
				}
			);
			m_adsRunning = true;
		}
	}
	
	public static void endAds()
	{
		// Only stops ads that beginAds marked as running; two endAds calls post stopAds once.
		if (m_adsRunning)
		{
			m_activity.runOnUiThread
			(
				new Runnable() 
				{
					public void run() 
					{ 
						bfgManager.stopAds();
					}
				}
			);
			m_adsRunning = false;
		}
	}

	// Support, privacy and terms pages -----
	
	public static void showSupport()
	{
		// Blocks the caller until the support page is closed or the activity resumes.
		m_instance.showSupportInternal();
	}

	/**
	 * Runs the blocking-page sequence: create a zero-permit semaphore, register for the
	 * browser-closed notification, open the page on the UI thread with ads paused, wait, then
	 * unregister, drop the semaphore and restart ads. The semaphore must exist before the page
	 * opens, or a close that arrives early would find mSemBlock null and be dropped.
	 */
	private void showSupportInternal()
	{
		// Zero permits, so tryAcquire fails until onWebBrowserClosed or resume calls release; fair
		// ordering is requested.
		mSemBlock = new Semaphore(0, true);
        
        NSNotificationCenter.defaultCenter().addObserver(this, "onWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        m_activity.runOnUiThread
    	(
			new Runnable() 
			{
				public void run() 
				{ 
		    		// Ads are stopped on the UI thread but m_adsRunning stays true, which is what
		    		// lets the end of this method restart them.
		    		if (m_adsRunning)
		    			bfgManager.stopAds();
		    		bfgManager.sharedInstance().showSupport();
				}
			}
		);
               
        // When the reachability status is 0, the wait is skipped and cleanup runs at once, so
        // without a connection the caller does not wait for a close notification.
        if (bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0)
        {
	        // An interrupt ends the wait silently and falls through to cleanup.
	        try
	        {
	        	boolean bAcquired;
	        	
	        	// loop until the semaphore has been released (onWebBrowserClosed has been called)
	        	do
	        	{
	        		// Polls in 100 ms slices so the GL thread's queued events keep being processed
	        		// while blocked; this must run off the UI thread, which has to stay free to
	        		// open the page and deliver the close.
	        		bAcquired = mSemBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
	        		m_view.getGLThread().processEvents();
	        	}
	        	while (bAcquired == false);
        	}
	        catch (InterruptedException e)
	        {
	        }
		}
	      
        // Unregistered before mSemBlock is cleared; ads restart only if m_adsRunning is still true
        // at this point.
        NSNotificationCenter.defaultCenter().removeObserver(this, "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        // Cleared so a late onWebBrowserClosed or resume finds null and does nothing.
        mSemBlock = null; 
        
        // resume with the ads if they were suspended
        if (m_adsRunning)
        	m_activity.runOnUiThread
	        	(
					new Runnable() 
					{
						public void run() 
						{ 
							bfgManager.startAds(1); 
						}
					}
				); 
	}

	public static void showPrivacy()
	{
		m_instance.showPrivacyInternal();
	}

	/**
	 * Same sequence as showSupportInternal, differing only in opening the privacy page.
	 */
	private void showPrivacyInternal()
	{
		mSemBlock = new Semaphore(0, true);
        
        NSNotificationCenter.defaultCenter().addObserver(this, "onWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        m_activity.runOnUiThread
    	(
			new Runnable() 
			{
				public void run() 
				{ 
		    		if (m_adsRunning)
		    			bfgManager.stopAds();
		    		bfgManager.sharedInstance().showPrivacy();
				}
			}
		);
               
        if (bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0)
        {
	        try
	        {
	        	boolean bAcquired;
	        	
	        	// loop until the semaphore has been released (onWebBrowserClosed has been called)
	        	do
	        	{
	        		bAcquired = mSemBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
	        		m_view.getGLThread().processEvents();
	        	}
	        	while (bAcquired == false);
        	}
	        catch (InterruptedException e)
	        {
	        }
		}
	      
        NSNotificationCenter.defaultCenter().removeObserver(this, "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        mSemBlock = null; 
        
        // resume with the ads if they were suspended
        if (m_adsRunning)
        	m_activity.runOnUiThread
	        	(
					new Runnable() 
					{
						public void run() 
						{ 
							bfgManager.startAds(1); 
						}
					}
				); 
	}

	public static void showTerms()
	{
		m_instance.showTermsInternal();
	}

	/**
	 * Same sequence as showSupportInternal, differing only in opening the terms page.
	 */
	private void showTermsInternal()
	{
		mSemBlock = new Semaphore(0, true);
        
        NSNotificationCenter.defaultCenter().addObserver(this, "onWebBrowserClosed", "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        m_activity.runOnUiThread
    	(
			new Runnable() 
			{
				public void run() 
				{ 
		    		if (m_adsRunning)
		    			bfgManager.stopAds();
		    		bfgManager.sharedInstance().showTerms();
				}
			}
		);
               
        if (bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0)
        {
	        try
	        {
	        	boolean bAcquired;
	        	
	        	// loop until the semaphore has been released (onWebBrowserClosed has been called)
	        	do
	        	{
	        		bAcquired = mSemBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
	        		m_view.getGLThread().processEvents();
	        	}
	        	while (bAcquired == false);
        	}
	        catch (InterruptedException e)
	        {
	        }
		}
	      
        NSNotificationCenter.defaultCenter().removeObserver(this, "BFGPROMODASHBOARD_NOTIFICATION_WEBBROWSER_CLOSED", null);
        
        mSemBlock = null; 
        
        // resume with the ads if they were suspended
        if (m_adsRunning)
        	m_activity.runOnUiThread
	        	(
					new Runnable() 
					{
						public void run() 
						{ 
							bfgManager.startAds(1); 
						}
					}
				); 
	}

	/**
	 * Notification callback shared by the support, privacy and terms flows; the null check ignores
	 * closes that arrive when no page wait is active.
	 */
	public void onWebBrowserClosed(final NSNotification notification)
	{
		if (mSemBlock != null)
			mSemBlock.release();
	}
	
	// Show "More Games" with ads suspended -----
	
	public static void showFreeGames()
	{
		m_instance.showFreeGamesInternal();
	}

	/**
	 * Like the support flow, but it waits for the more-games closed notification and has no
	 * reachability check, so the caller blocks until onFreeGamesClosed, resume or an interrupt
	 * ends the wait.
	 */
	private void showFreeGamesInternal()
	{
		mSemBlock = new Semaphore(0, true);
        
        NSNotificationCenter.defaultCenter().addObserver(this, "onFreeGamesClosed", "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", null);
        
        m_activity.runOnUiThread
    	(
			new Runnable() 
			{
				public void run() 
				{
		    		if (m_adsRunning)
		    			bfgManager.stopAds();
		    		
					bfgManager.sharedInstance().showMoreGames();
				}
			}
		);
        
        try
        {
        	boolean bAcquired;
        	
        	// loop until the semaphore has been released (onFreeGamesClosed has been called)
        	do
        	{
        		bAcquired = mSemBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
        		m_view.getGLThread().processEvents();
        	}
        	while (bAcquired == false);
    	}
        catch (InterruptedException e)
        {
        }
	      
        NSNotificationCenter.defaultCenter().removeObserver(this, "BFGPROMODASHBOARD_NOTIFICATION_MOREGAMES_CLOSED", null);
        
        mSemBlock = null; 
        
        // resume with the ads if they were suspended
        if (m_adsRunning)
        	m_activity.runOnUiThread
	        	(
					new Runnable() 
					{
						public void run() 
						{ 
							bfgManager.startAds(1); 
						}
					}
				); 
	}
	
	/**
	 * The null check ignores a close that arrives outside a wait.
	 */
	public void onFreeGamesClosed(final NSNotification notification)
	{
		if (mSemBlock != null)
			mSemBlock.release();
	}
	
	/**
	 * Returns "1" only when the first account with a non-empty name exists and some activity
	 * accepts ACTION_SEND with type text/html. The loop returns on that first account, so later
	 * accounts are never checked; with no accounts, or only empty names, the result is "0".
	 */
	public static String isEmailAccountConfigured()
	{
	  String result = "0";
	  
	  AccountManager accounts = AccountManager.get(m_activity);
	  
	  for (Account acct : accounts.getAccounts())
	  {
		  if (!acct.name.equals(""))
		  {
		      Intent sendTo = new Intent(Intent.ACTION_SEND);
		      PackageManager packageManager = m_activity.getPackageManager();
		      
		      sendTo.setType("text/html");
		      
		      // An empty list means no installed activity resolves this send intent, so the result
		      // stays "0".
		      List<ResolveInfo> list = packageManager.queryIntentActivities(sendTo, 0);
		      	
		      if (list.size() != 0)
		      {
		    	  result = "1";
		    	  Log.v("Kanji", "e-mail account and app found");
		      }
		      else
		    	  Log.v("Kanji", "e-mail account found but no app");
		      return result;
		  }
	  }
	  
	  Log.v("Kanji", "no e-mail account found");
	  
	  return result;
	}
	
	public static String canShowNewsletter()
	{
		// Inverted flag: "1" while the newsletter has not been sent, and "0" once it has.
		return bfgSplash.getNewsletterSent() ? "0" : "1";
	}
	
	static void showNewsletter()
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgSplash.displayNewsletter(m_activity);
				}
			}
		);
	}
	
	// In App Rating -----
	
	public static String isGameRated()
	{
		// A decline counts as rated: rated-current-version true gives "1", otherwise
		// declined-to-rate true gives "1", and only both false (the defaults when unset) give "0".
		return bfgSettings.getBoolean("kbfgRatingRatedCurrentVersion", false) ? "1" : (bfgSettings.getBoolean("kbfgRatingDeclinedToRate", false) ? "1" : "0");
	}
	
	public static void rateGameImmediately()
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{
					bfgRating.mainMenuRateApp();
				}
			}
		);
	}
	
	public static void userDidSignificantEvent()
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgRating.userDidSignificantEvent(true);
				}
			}
		);
	}
	
	// In App Purchase -----
				
	public static void beginPurchase()
	{
		// Purchase and achievement calls go straight to devicePurchase on the caller's thread,
		// with no runOnUiThread hop here.
		devicePurchase.beginPurchase();
	}
	
	public static void restorePurchases()
	{
		devicePurchase.restorePurchases();
	}

	public static void presentFullVersion(final String sParam)
	{
		devicePurchase.presentFullVersion(sParam);
	}
	
	static Integer areAchievementsAvailable()
	{
		// The Integer comes back unchanged from devicePurchase, as it does for
		// isLoggedIntoScoresServer.
		return devicePurchase.areAchievementsAvailable();
	}
	
	static Integer isLoggedIntoScoresServer()
	{
		return devicePurchase.isLoggedIntoScoresServer();
	}
	
	static void unlockAchievement(final String sAchievementID)
	{		
		devicePurchase.unlockAchievement(sAchievementID);
	}
	
	static void showAchievements()
	{
		devicePurchase.showAchievements();
	}
	
	// Game download support -----
	
	public static Integer isInternetReachable()
	{
		// No host is contacted: the result is 1 when any network interface has a non-loopback IPv4
		// address, and 0 otherwise.
		String hostAddr = null;
		
		try 
		{
			// The outer loop stops after the first interface that yields an address, but the inner
			// loop keeps scanning that interface, so hostAddr ends up as its last matching
			// address.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); hostAddr == null && en.hasMoreElements(); ) 
			{
				NetworkInterface intf = en.nextElement();
				
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) 
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
		
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) 
					{
						hostAddr = Arrays.toString(inetAddress.getAddress());
					}
				}
			}
		}
		catch (SocketException e) 
		{
	        // A SocketException leaves hostAddr null, so the method reports 0.
	        Log.v("Kanji", "isInternetReachable: need permissions android.permission.ACCESS_NETWORK_STATE and android.permission.INTERNET");
		}
	    
		return (hostAddr != null && hostAddr.length() > 0) ? 1 : 0;
	}
	
	public static String beginDownload()
	{
		// "1" means the download was posted to the UI thread, not that it started; "0" means
		// isInternetReachable reported 0 and nothing was posted.
		String result = "0";
		
		if (isInternetReachable() != 0)
		{
			Log.v("Kanji", "initiate sideloading");
			
			m_activity.runOnUiThread
			(
				new Runnable() 
				{
					public void run() 
					{ 
						m_activity.beginDownload();
					}
				}
			);
			
			result = "1";
		}
		else
	        Log.v("Kanji", "no internet connectivity");
				
		return result;
	}
	
	public static void stopDownload()
	{
		// Posts pauseDownload to the UI thread; nothing is returned to say whether a download was
		// running.
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					m_activity.pauseDownload();
				}
			}
		);
	}
	
	public static Integer getDownloadStatus()
	{
		// These getters read the activity directly on the caller's thread, with no UI-thread hop.
		return m_activity.getDownloadStatus();
	}
	
	public static Integer getDownloadSize()
	{
		return m_activity.getDownloadCurrentBytes();
	}
	
	public static Integer getDownloadTotalSize()
	{
		return m_activity.getDownloadTotalBytes();
	}
	
	public static Integer getCurrentDownloadSpeed()
	{
		return m_activity.getCurrentDownloadSpeed();
	}
		
	public static Integer getDownloadTimeRemaining()
	{
		return m_activity.getDownloadTimeRemaining();
	}
	
	public static void setFullVersion()
	{
		// One-way flag: no method here sets it back to false; volatile so the value set on one
		// thread is seen by readers on another.
		m_isFullVersion = true;
	}
	
	public static boolean isFullVersion()
	{
		return m_isFullVersion;
	}
	
	/**
	 * Shows a three-button dialog and blocks the caller until a choice is made. It returns "0" for
	 * button1, "1" for button2 and "2" for button3 or a cancel. The semaphore is local, so this
	 * wait never touches mSemBlock or the page waits.
	 */
	public static String showBonusContentRequest(final String caption, final String body, final String button1Text, final String button2Text, final String button3Text)
	{
		final Semaphore semBlock = new Semaphore(0, true);
		
		// Reset before the dialog appears, so an interrupted wait returns "" instead of the answer
		// from a previous call.
		m_alertResult = "";
		
		m_activity.runOnUiThread
		(
			new Runnable() 
				{
					public void run() 
					{
						AlertDialog.Builder alertbox = new AlertDialog.Builder(m_activity);

						alertbox.setTitle(caption);
				        alertbox.setMessage(body);
	
				        alertbox.setPositiveButton(button1Text, new DialogInterface.OnClickListener()
				        {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								m_alertResult = "0";
								semBlock.release();
							}
				        });
	
				        alertbox.setNegativeButton(button2Text, new DialogInterface.OnClickListener()
				        {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								m_alertResult = "1";
								semBlock.release();
							}
				        });
				        
				        alertbox.setNeutralButton(button3Text, new DialogInterface.OnClickListener()
				        {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								m_alertResult = "2";
								semBlock.release();
							}
				        });
				        
				        // A cancel, such as the back key, maps to the same "2" as the neutral
				        // button.
				        alertbox.setOnCancelListener(new DialogInterface.OnCancelListener()
				        {
							@Override
							public void onCancel(DialogInterface dialog)
							{
								m_alertResult = "2";
								semBlock.release();								
							}
				        });
				        
				        AlertDialog alertDialog = alertbox.create();
				        // Touching outside does not dismiss the dialog, so it ends only through a
				        // button or a cancel.
				        alertDialog.setCanceledOnTouchOutside(false);
				        alertDialog.show();
					}
				}
		);
		
		boolean bAcquired;
		
		// loop until the semaphore has been released
		do
		{
			try
    		{
				// Same 100 ms poll-and-pump as the page waits; the UI thread must stay free to
				// deliver the click that releases semBlock.
				bAcquired = semBlock.tryAcquire(100, TimeUnit.MILLISECONDS);
				m_view.getGLThread().processEvents();

    		}
    		catch (InterruptedException e)
    		{
    			// break leaves the loop; without it the while condition would test a bAcquired
    			// that the interrupted tryAcquire never assigned.
    			break;
    		}
		}
		while (bAcquired == false);
			
		return m_alertResult;
	}
	
	/**
	 * Streams the file into the system wallpaper; the finally closes the input whether setStream
	 * succeeds or throws, and any failure, such as a missing file, is logged and swallowed.
	 */
	private static void setWallpaper(final String wallpaperFilePath)
	{
        Log.v("Kanji", "set " + wallpaperFilePath + " as wallpaper");

        try 
		{
	        WallpaperManager wallpaperManager = WallpaperManager.getInstance(m_activity);  
	        File wallpaperFile = new File(wallpaperFilePath);  
	        BufferedInputStream in = new BufferedInputStream(new FileInputStream(wallpaperFile));  
	        try
	        {
	        	wallpaperManager.setStream(in);  
	        }
	        finally
	        {
	        	in.close();
	        }
		}
        catch (Exception ex)
        {
	        Log.v("Kanji", "exception while setting the wallpaper: " + ex.getMessage());
        }   
	}
	
	/**
	 * Registers an existing image file in the external MediaStore images table with a fixed title,
	 * display name, JPEG type and orientation 2; the file itself is not written, and a null
	 * activity skips the insert.
	 */
	private static void saveWallpaperAsPhoto(final String wallpaperFilePath)
	{
		if (m_activity != null)
		{
	        try 
			{
		        Log.v("Kanji", "save wallpaper to photo roll: " + wallpaperFilePath);
		        
		        ContentValues values = new ContentValues();
		        values.put("title", "Isabella");
		        values.put("_display_name", "Isabella");
		        values.put("mime_type", "image/jpeg");
		        values.put("orientation", 2);
		        
		        // the bucket is identified by the hash of the lowercase parent directory path
		        File file = new File(wallpaperFilePath);
		        // getParentFile returns null for a bare file name; the call below would then throw
		        // and the handler would log it.
		        File parent = file.getParentFile();
		        // /sdcard/Pictures/Wall.jpg gives path "/sdcard/pictures" and display name
		        // "pictures".
		        String path = parent.toString().toLowerCase();
		        String name = parent.getName().toLowerCase();
		        values.put("bucket_id", path.hashCode());
		        values.put("bucket_display_name", name);
		        // File.length returns 0 for a missing file, so the row is still inserted with size
		        // 0.
		        values.put("_size", file.length());
		        values.put("_data", wallpaperFilePath);
		        
		        ContentResolver resolver = m_activity.getContentResolver();
		        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			}
	        catch (Exception ex)
	        {
		        Log.v("Kanji", "exception while setting the wallpaper: " + ex.getMessage());
	        }
		}
	}
	
	// In-App Dashboard support -----
	
	public static String needToGoToMainMenu()
	{
		// Read-and-clear, so each tap is reported once: two taps before a poll still yield one
		// "1", and the next poll returns "0".
		boolean mainMenuTapped = m_mainMenuTapped;
		m_mainMenuTapped = false;
		
		return mainMenuTapped ? "1" : "0";
	}
	
	public void onMainMenuTapped(final NSNotification notification)
	{
		m_mainMenuTapped = true;
	}
	
	// In-Game Dashboard and metrics -----
	
	private static void onMainMenuShown()
	{
		// Each metric method from here on posts its bfgGameReporting call to the UI thread and
		// returns at once, passing any string parameter through unchanged.
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logMainMenuShown();
				}
			}
		);
	}
	
	private static void onPurchaseMainMenuShown()
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logPurchaseMainMenuShown();
				}
			}
		);
	}
	
	private static void onRateMainMenuCanceled()
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logRateMainMenuCanceled();
				}
			}
		);
	}
	
	private static void onGameCompleted()
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logGameCompleted();
				}
			}
		);
	}
	
	private static void onOptionsShown()
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logOptionsShown();
				}
			}
		);
	}
	
	private static void onPurchaseSuccessful(final String sParam)
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logPurchaseSuccessful(sParam);
				}
			}
		);
	}
	
	private static void onPurchasePayWallShown(final String sParam)
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logPurchasePayWallShown(sParam);
				}
			}
		);
	}
	
	private static void onIAPButtonTapped(final String sParam)
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					// Non-numeric input logs button 0: "3" logs 3, while "abc" or null logs 0.
					int nButtonIdx = 0;
					try { nButtonIdx = Integer.parseInt(sParam); } catch(Exception e) {}
					bfgGameReporting.sharedInstance().logIAPButtonTapped(nButtonIdx);
				}
			}
		);
	}	

	private static void onMiniGameStart(final String sParam)
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logMiniGameStart(sParam);
				}
			}
		);
	}
	
	private static void onMiniGameSkipped(final String sParam)
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logMiniGameSkipped(sParam);
				}
			}
		);
	}
	
	private static void onMiniGameFinished(final String sParam)
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logMiniGameFinished(sParam);
				}
			}
		);
	}
	
	private static void onAchievementEarned(final String sParam)
	{
		m_activity.runOnUiThread
		(
			new Runnable() 
			{
				public void run() 
				{ 
					bfgGameReporting.sharedInstance().logAchievementEarned(sParam);
				}
			}
		);
	}
	
	// Interstitial ads -----
	
	public static void showInterstitial()
	{
		Log.v("Bridge", "show interstitial");
	    // Unlike the other UI calls here, this one calls the activity on the caller's thread
	    // without runOnUiThread.
	    m_activity.showInterstitial();
	}

	// object references
	private static bfgBridge m_instance = null;
	/**
	 * Set by start; every runOnUiThread call and every download operation in this class goes
	 * through this activity.
	 */
	private static pirocfree m_activity = null;
	/**
	 * Every blocking wait pumps this view's GL thread with processEvents, so the game keeps
	 * handling events while the caller is held.
	 */
	private static KanjiGLSurfaceView m_view = null;
	
	// synchronization object
	private static Semaphore mSemBlock = null;
	
	// ads running ?
	private static boolean m_adsRunning = false;
		
	// has the full version been purchased ?
	private static volatile boolean m_isFullVersion = false;
	
	// alert box result
	private static String m_alertResult = "";
}
