/*
 * Connects the native game to Google Play in-app billing for a single unlock product, and to
 * Google Play game services sign-in and achievements. Outcomes go back to the game through
 * onUserEvent on the game view. All state is static and shared. create() builds the instance,
 * whose constructor stores the activity, starts billing setup asynchronously and creates the games
 * helper. start() and stop() attach and drop the view, and destroy() releases the helpers through
 * cleanup(). Purchase and inventory results arrive through the static listeners, and activity
 * results must be forwarded through onActivityResult so the billing helper can finish a purchase.
 */
package com.dorvolio.pirocfree;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bigfishgames.bfglib.bfgGameReporting;
import com.bigfishgames.kanji.KanjiGLSurfaceView;
import com.dorvolio.pirocfree.util.IabHelper;
import com.dorvolio.pirocfree.util.IabResult;
import com.dorvolio.pirocfree.util.Inventory;
import com.dorvolio.pirocfree.util.Purchase;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class devicePurchase implements GoogleGameHelper.GoogleGameHelperListener {
	
	/**
	 * Set only by the constructor and never cleared, so it outlives stop() and destroy(); every
	 * UI-thread post and both helpers use it.
	 */
	private static Activity m_activity = null;
	/**
	 * Set by start() and cleared by stop(); every event delivery checks it for null, so results
	 * that arrive while stopped are dropped.
	 */
	private static KanjiGLSurfaceView m_view = null;

	/**
	 * Created by the constructor, then disposed and nulled by cleanup(); the purchase and restore
	 * calls check it before use.
	 */
	private static IabHelper m_iabHelper = null;
	
	/**
	 * Held only so destroy() can reach cleanup(); the static methods never read it.
	 */
	private static devicePurchase m_singleton = null; 

	// Tells whether in-app billing is available. This is false by default and is
	// set once the in-app billing setup finishes. While it is false, every purchase
	// request is simply canceled.
	private static volatile boolean m_iabAvailable = false;
			
    // The public key used by the in-app billing helper
    private static String m_base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
    // The purchase SKU for the CE unlock in-app purchase
    private static String m_sProductSku = "com.dorvolio.pirocfree.ceunlock";
    

    /**
     * @brief Create and initialize the singleton
     * @params The application main activity associated with the singleton
     */
    public static void create(Activity activity)
    {
    	// Must run before start(), because the constructor is what stores m_activity, which
    	// start(), beginPurchase() and the listeners depend on.
    	m_singleton = new devicePurchase(activity);
    }

    /**
     * @brief Destroy the singleton
     */
    public static void destroy()
    {
    	// Calling destroy() twice, or before create(), does nothing, because the reference is
    	// cleared after cleanup.
    	if (m_singleton != null)
    	{
        	m_singleton.cleanup();
        	m_singleton = null;
    	}
    }

    /**
     * @brief Perform start-up operations
     * @params The application main activity associated with the singleton
     * @params The application view
     */
    public static void start(Activity activity, KanjiGLSurfaceView view)
    {
    	// Only the view is taken here; the activity argument is ignored, and the games helper is
    	// started with the m_activity stored by the constructor.
    	m_view = view;
    	
    	// Null when Play services were unavailable at construction or after cleanup(); in that
    	// case sign-in is never started.
    	if (m_gmsHelper != null)
    		m_gmsHelper.onStart(m_activity);
    }
	
    /**
     * @brief Perform stop operations
     */
    public static void stop()
    {
		if (m_gmsHelper != null)
			m_gmsHelper.onStop();

		m_view = null;
    }
	
    /**
     * @brief Perform pause operations
     */
    public static void pause()
    {
    }
	
    /**
     * @brief Perform resume operations
     */
    public static void resume()
    {
    }
	
	/**
	 * @brief Handle in-app purchase callbacks
     * @params The purchase request ID
     * @params The result code
     * @params The result intent containing hopefully the purchase data
	 */			
	static boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the purchase result to the in-app billing helper for processing
		if (m_iabHelper != null && m_iabHelper.handleActivityResult(requestCode, resultCode, data))
			return true;
		else
		{
			// Reached only when the billing helper is absent or does not claim the request code
			// (10001 for purchases). The games helper still sees the result, yet false is
			// returned, so the activity also passes it to its parent.
			if ( m_gmsHelper != null )
				m_gmsHelper.onActivityResult(requestCode, resultCode, data);
			
			// A result that the in-app billing helper doesn't handle is reported as not handled
			return false;
		}
	}
	

	/**
     * @brief Constructor. Must be created by create() from the outside (singleton).
     * @params The application main activity associated with the singleton
     */
    public devicePurchase(Activity activity)
    {
    	// Stored in a static field, so the activity of the most recently constructed instance is
    	// what every static method uses.
    	m_activity = activity;
    	
        // Create the in-app billing helper with the public key
        m_iabHelper = new IabHelper(m_activity, m_base64EncodedPublicKey);
        
        if (m_iabHelper != null)
        {
            // Setup completes asynchronously. Until this listener runs, m_iabAvailable stays
            // false, isPurchasingAvailable() returns 0 and beginPurchase() cancels.
            m_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result)
                {
                	if (result.isSuccess())
                	{
                        Log.v("devicePurchase", "Google in-app billing initialized successfully"); 
                        // volatile, so readers on other threads see this write without locking.
                        m_iabAvailable = true;
                	}
                	else 
                	{
                        Log.v("devicePurchase", "Error initializing Google in-app billing"); 
                        m_iabAvailable = false;
                	}
                }
            });
        }
        
        // Check if Google Play services are available, then create the helper for user
        // sign-in for leaderboards and achievements
        m_gmsAvailable = false;
		// Only an exact SUCCESS creates the games helper. Any other code, such as a missing or
		// outdated Play services install, leaves m_gmsHelper null, so sign-in and achievements
		// stay off while billing still works.
		int nResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(m_activity);
		if (nResult == ConnectionResult.SUCCESS)
		{
			// Google Play services are available, create the helper
			Log.v("devicePurchase", "Google Play services are available"); 
			m_gmsAvailable = true;
			m_gmsHelper = new GoogleGameHelper(m_activity);
			// Registers this instance as the listener, so onSignInSucceeded() and onSignInFailed()
			// update the static login flags.
			m_gmsHelper.setup(this, 5);
		}
		else 
		{
			// Google Play services are not available, just enable in-app purchase
			Log.v("devicePurchase", "Google Play services not available, result: " + nResult + "(" 
					+ GooglePlayServicesUtil.getErrorString(nResult) + ")"); 			
		}
    }
	
    /**
     * @brief Cleanup. Call this method from the outside each time the application closes.
     */
	public void cleanup()
	{
	    // Clearing the helper makes beginPurchase() and restorePurchases() refuse work, even
	    // though m_iabAvailable keeps its last value.
	    if (m_iabHelper != null)
	    {
	        m_iabHelper.dispose();
	        m_iabHelper = null;		                
	    }

	    // Dropping it makes start(), stop() and the achievement calls skip Google Play game
	    // services until a new create().
	    m_gmsHelper = null;
	}
    
    /**
	 * @brief Return a value indicating whether in-app purchasing is available.
	 */    
    public static Integer isPurchasingAvailable()
    {
    	// Returns a boxed 1 or 0, and stays 0 until the asynchronous billing setup has succeeded.
    	if (m_iabAvailable)
    		return 1;

    	return 0;
    }
    
    /**
	 * @brief Start the purchase process for the full version for all devices.
	 */    
    public static void beginPurchase()
    {
        // All three must hold. For example, a call right after create() but before setup finishes
        // fails the first check and is cancelled at once.
        if (m_iabAvailable && m_activity != null && m_iabHelper != null)
        {
        	// Posted to the UI thread, so this method returns immediately and the outcome reaches
        	// the game only through m_onPurchaseFinishedListener.
        	m_activity.runOnUiThread(new Runnable()
            {
              	public void run()
               	{
                    Log.v("devicePurchase", "begin purchase of '" + m_sProductSku + "'"); 
              		// Request code 10001 is what handleActivityResult later matches in
              		// onActivityResult; the empty string is passed as the extra data.
              		m_iabHelper.launchPurchaseFlow(m_activity, m_sProductSku, 10001, 
              			m_onPurchaseFinishedListener, "");
              	}
            });
        }
        else 
        {
            Log.v("devicePurchase", "in-app billing not available, cancel purchase request"); 

            // This cancel event is sent synchronously on the caller's thread, unlike the
            // listener's events, which are posted to the UI thread.
            if (m_view != null)
            	m_view.onUserEvent(200000);
        }
    }
    
    /**
     * @brief Called after purchase has been completed at Google.
     */
    static IabHelper.OnIabPurchaseFinishedListener m_onPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {

        // Maps every outcome to one of two view events: 200001 when the product is owned (bought
        // now or already owned), and 200000 for any other failure or a different SKU. Each event
        // is posted to the UI thread and dropped if the activity or the view is null.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Log.v("devicePurchase", "Purchase result: " + result + ", purchase: " + purchase);
            
            // Checked first because purchase is read only on success; on failure it appears only
            // in the log line above.
            if (result.isFailure())
            {
                if (result.getResponse() == 7)
                {
                    // Full edition is already owned by the user, notify the user as if
                    // purchase has just been acknowledged
                    Log.v("devicePurchase", "product '" + m_sProductSku + "' already owned, "
                    	+ "notifying purchase to game"); 
                    
                    if (m_activity != null)
                    {
                    	m_activity.runOnUiThread(new Runnable()
                        {
                          	public void run()
                          	{
                                if (m_view != null)
                                	m_view.onUserEvent(200001);
                          	}
                        });
                    }
                }
                else 
                {                                        
                    Log.v("devicePurchase", "purchasing failure"); 
                    
                    if (m_activity != null)
                    {
                    	m_activity.runOnUiThread(new Runnable()
                        {
                          	public void run()
                          	{
                                if (m_view != null)
                                	m_view.onUserEvent(200000);
                          	}
                        });
                    }
                }
            }
            else if (purchase.getSku().equals(m_sProductSku))
            {
                Log.v("devicePurchase", "purchasing succeeded for " + m_sProductSku);
                if (m_activity != null)
                {
                  	m_activity.runOnUiThread(new Runnable()
                    {
                      	public void run()
                      	{
                            if (m_view != null)
                    		  	m_view.onUserEvent(200001);
                            
                            // Reporting runs inside the UI runnable, so it happens only when
                            // m_activity is non-null, even if the view is already gone.
                            bfgGameReporting.sharedInstance().logPurchaseSuccessful(m_sProductSku);
                      	}
                    });
                }
            }
            else
            {
                // Unknown product purchased, bad luck
                Log.v("devicePurchase", "purchased unknown product " + purchase.getSku());
                if (m_activity != null)
                {
                    m_activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (m_view != null)
                                m_view.onUserEvent(200000);
                        }
                    });
                }
            }
        }
    };
    
    /**
     * @brief Restore (re-buy) purchases that have been purchased in the past.
     */    
    public static void restorePurchases()
    {
        // Same gate as beginPurchase(), but when it fails nothing is sent to the game, so the
        // caller gets no reply.
        if (m_iabAvailable && m_activity != null && m_iabHelper != null)
        {
            Log.v("devicePurchase", "begin restoring purchases"); 

            if (m_activity != null)
            {
              	m_activity.runOnUiThread(new Runnable()
                {
                  	public void run()
                  	{
                        // The query result arrives in m_gotInventoryListener, which notifies the
                        // game only when the unlock SKU is found.
                        m_iabHelper.queryInventoryAsync(m_gotInventoryListener);
                  	}
                });
            }
        }
    }
    
    /**
     * @brief Notify the user that the full version is available. Because this method is
     *          a build-option dependent, stubs for this method are present if the
     *          full version is already built.
     * @params The URI location of the full application (parameter is ignored in this version)
     */    
    public static void presentFullVersion(String sParam)
    {
    }    

    /**
     * @brief Called after copies of the in-app purchases have been retrieved from Google.
     */
    static IabHelper.QueryInventoryFinishedListener m_gotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
    {

        // Unlike the purchase listener, this calls onUserEvent directly on whatever thread the
        // helper uses for the callback. A failed query or a missing product sends no event at all.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Log.v("devicePurchase", "onQueryInventoryFinished");

            if (result.isFailure())
            {
                Log.v("devicePurchase", "querying the in-app purchases inventory failed"); 
            }
            else if (inventory.hasPurchase(m_sProductSku))
            {
                Log.v("devicePurchase", "product '" + m_sProductSku + "' already purchased, "
                    	+ "notifying game"); 

                if (m_view != null)
                	m_view.onUserEvent(200001);
            }
            else 
            {
            	Log.v("devicePurchase", "inventory retrieved and does not contain product '"
            			+ m_sProductSku + "'"); 
            }
        }
    };
    

    // ----------------------------------------------------------------------------
    // Google Play services for achievements, leaderboards and cloud storage integration. 
    // ----------------------------------------------------------------------------
    
    private static GoogleGameHelper m_gmsHelper = null;
	private static volatile boolean m_gmsAvailable = false;
	/**
	 * Set on the first sign-in failure or on any success, and never reset, so onSignInFailed()
	 * starts at most one automatic sign-in per process.
	 */
	private static volatile boolean m_gmsAutoLoginAttempted = false;
	/**
	 * Mirrors the last sign-in callback; it gates unlockAchievement() and showAchievements().
	 */
	private static volatile boolean m_gmsLoggedIn = false;
	
    /**
     * @brief Tells the caller if achievements are available.
     * @returns Always 1.
     * @detailed Called by the JNI.
     */
    static Integer areAchievementsAvailable()
    {
    	return 1;
   	}
    
    /**
     * @brief Tells the caller if the user is signed in to Google Play game services.
     * @returns 1 if signed in, 0 otherwise.
     * @detailed Called by the JNI.
     */
    static Integer isLoggedIntoScoresServer()
    {
    	if (m_gmsLoggedIn)
    		return 1;
   	
   		return 0;
    }

    /**
     * @brief Unlocks an achievement.
     * @params The id of the achievement to be unlocked
     * @detailed Called by the JNI.
     */
    static void unlockAchievement(String sAchievementIdx)
    {
    	// Does nothing when not signed in; unlocks are not queued for later.
    	if (m_gmsLoggedIn && m_gmsHelper != null)
    	{
    		try
    		{
    			// Non-numeric input throws NumberFormatException, which is caught below and
    			// logged.
    			final int nAchievementIdx = Integer.parseInt(sAchievementIdx);
    			
    			// Only 1 to 8 map to an entry. For example, "3" selects index 2 of the table
    			// below, while "0" or "9" is ignored without a log.
    			if ( (nAchievementIdx >= 1) && (nAchievementIdx <= 8) )
    			{
        			// Exceptions thrown later inside run() happen on the UI thread and are not
        			// covered by this try.
        			m_activity.runOnUiThread(new Runnable()
        			{
        				public void run()
        				{
            				// Rebuilt on each call; entry n-1 belongs to achievement number n.
            				String [] sGooglePlayAchievementId =
            				{   "CgkI8uqssNgdEAIQAA",
            					"CgkI8uqssNgdEAIQAQ",
            					"CgkI8uqssNgdEAIQAg",
            					"CgkI8uqssNgdEAIQAw",
            					"CgkI8uqssNgdEAIQBA",
            					"CgkI8uqssNgdEAIQBQ",
            					"CgkI8uqssNgdEAIQBg",
            					"CgkI8uqssNgdEAIQBw"
            				};
            				
            				// Unlock the achievement
            				Log.v("devicePurchase", "Unlock Google Play achievement '" + 
            					sGooglePlayAchievementId[nAchievementIdx - 1] + "'");
            				m_gmsHelper.getGamesClient().unlockAchievement(
            					sGooglePlayAchievementId[nAchievementIdx - 1]);
        				}
        			});
    			}
    		} 
    		catch (Exception e) 
    		{
		   		Log.v("androidGoogleStore", "exception while unlocking Google Play achievement: " +
		   			e.toString()); 
    		}
    	}
   	}

    /**
     * @brief Shows a built-in activity displaying the list of achievements.
     * @detailed Called by the JNI.
     */
    static void showAchievements()
    {
    	// When signed in, the achievements screen opens. Otherwise sign-in is requested instead,
    	// so a second call after signing in shows the list.
    	if (m_gmsLoggedIn && m_gmsHelper != null)
    	{
    		Log.v("devicePurchase", "show achievements");        

    		// Show the achievements
    		m_activity.runOnUiThread(new Runnable()
    		{
    			public void run()
    			{
    	    		// Request code 20001 is not the billing request code, so onActivityResult
    	    		// hands its result to the games helper and to the parent activity.
    	    		m_activity.startActivityForResult(
    	    				m_gmsHelper.getGamesClient().getAchievementsIntent(), 20001);
    			}
    		});
    	}
    	else
    	{
    		Log.v("devicePurchase", "achievements requested but not signed in; requesting sign-in");        

    		// Try to sign in to Google Play (if already logged in, nothing happens)
    		m_activity.runOnUiThread(new Runnable()
    		{
    			public void run()
    			{
    				// Checked here because this branch is also reached when the helper is null,
    				// for example when Play services were unavailable.
    				if (m_gmsHelper != null)
    					m_gmsHelper.beginUserInitiatedSignIn();
    			}
    		});
    	}
   	}

    /**
     * @brief Tells the caller if leaderboards are available.
     * @returns Always 0.
     * @detailed Called by the JNI.
     */
    static Integer areLeaderboardsAvailable()
    {
   		return 0;
    }

    /**
     * @brief Posts a score to a leaderboard (not supported in this version).
     * @params The id of the leaderboard
     * @params The score to post, as a string
     * @params Unused
     * @detailed Called by the JNI.
     */
    static void postScoreToLeaderboards(String sLeaderboardsId, 
    	String sScore, String sEmpty) 
    {
    }

    /**
     * @brief Shows the leaderboards (not supported in this version).
     * @detailed Called by the JNI.
     */
    static void showLeaderboards() 
    {
    }

    // GoogleGameHelperListener implementation needed for user sign-in
    
    /**
     * @brief Called by GoogleGameHelper when user succeeded logging into Google Play
     *        to cache this.
     */
    public void onSignInSucceeded()
    {
    	// Also marks the automatic sign-in as used, so a later failure does not trigger another
    	// prompt.
    	m_gmsLoggedIn = true;
    	m_gmsAutoLoginAttempted = true;
		Log.v("devicePurchase", "Google Play sign-in succeeded");        
    }
    
    /**
     * @brief Called by GoogleGameHelper when user failed logging into Google Play
     *        to cache this. If this is the first time, try to log in immediately.
     */
    public void onSignInFailed()
    {
    	m_gmsLoggedIn = false;
		Log.v("devicePurchase", "Google Play sign-in failed");        

		// Only the first failure starts a user-initiated sign-in; later failures just clear the
		// login flag, so the prompt is not repeated each time sign-in fails.
		if (!m_gmsAutoLoginAttempted)
    	{
    		m_gmsAutoLoginAttempted = true;

    		Log.v("devicePurchase", "auto-requesting Google Play sign-in");        
    		m_gmsHelper.beginUserInitiatedSignIn();
    	}
    }

    /**
     * Required by the listener interface; saved-game state conflicts are not handled.
     */
    public void onStateConflict(int stateKey, String ver, 
    	byte[] localData, byte[] serverData )
    {
    }
    
    /**
     * Required by the listener interface; loaded state is ignored.
     */
    public void onStateLoaded(int statusCode, int stateKey, byte[] data)
    {
    }
}
