/*
 * Main game activity. It forwards each lifecycle step to devicePurchase, bfgBridge, bfgManager and
 * bfgReporting, and starts a Fuse ad session. It also keeps the PopUtils overlay window in step
 * with pause and resume, and sends activity results to devicePurchase before the parent class.
 */
package com.dorvolio.pirocfree;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgReporting;
import com.fusepowered.fuseactivities.FuseApiAdBrowser;
import com.fusepowered.fuseapi.FuseAPI;
import com.fusepowered.util.FuseAdCallback;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;

import java.lang.reflect.Method;

public class pirocfree extends KanjiGoogleDownloadActivity 
{
	// Resources are taken from the base context, falling back to
	// super.getResources() if that lookup fails
	@Override
    public Resources getResources() 
	{	
		Resources resources;
				
		try 
		{
			// getBaseContext is looked up by reflection. If the base context is not attached yet
			// it returns null, the getResources() call then throws, and the catch falls back to
			// super.getResources().
			Method method = getClass().getMethod("getBaseContext");
			Context context = (Context)method.invoke(this);
			resources = context.getResources();

		} catch (Exception e) 
		{
			e.printStackTrace();
			resources = super.getResources();
		}
	
		return resources;
    }	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Runs before onStart(), so devicePurchase.create() below has stored the activity by the
		// time devicePurchase.start() needs it.
		super.onCreate(savedInstanceState);
		PopUtils.xiaozemaliya (this); 
		SDKUtils.setUnCaughtHandler( this );

		// Create the device purchase class (for in-app billing at Google Play
		// and Google Play game services achievements)
		devicePurchase.create(this);

		// Initialize bfgManager
		bfgManager.initializeWithActivity(this, savedInstanceState);
		bfgManager.activityCreated(this);

		// Initialize Fusebox
		Context applicationContext = getApplicationContext();
		FuseAPI.startSession("YOUR_FUSE_APP_ID",this,
				applicationContext, null);
		Log.v("Kanji","initialize Fusebox");

	}
	
	@Override
	public void onDestroy()
	{
		bfgReporting.stop(this);
		bfgManager.destroy();
		// Releases the billing helper before super.onDestroy() tears the activity down.
		devicePurchase.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		bfgReporting.start(this);
		
		// Setup values of external logic classes
		bfgBridge.start(this, view);
		// Gives devicePurchase the view it uses to deliver purchase events; onStop() clears it
		// again through devicePurchase.stop().
		devicePurchase.start(this, view);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Cleanup external logic classes
		devicePurchase.stop();
		bfgBridge.stop();
		bfgReporting.stop(this);
	}

	@Override
	protected void onPause()
	{
		devicePurchase.pause();
		
		bfgBridge.pause();
		bfgManager.pause(getClass());
		super.onPause();
		
        // Removes the overlay view out of its window manager when the
        // activity is paused.
        PopUtils.hideWindow(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
        // Shows the overlay view again when the activity resumes.
        PopUtils.showWindow(this);
		
		bfgManager.resume(getClass());
		bfgBridge.resume();
		
		devicePurchase.resume();
	}
	
	/**
	 * devicePurchase returns true only when the billing helper consumed the result, so
	 * games-service and other results still reach the parent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        // Activity result (called after in-app purchase at Google Play)
	    if (!devicePurchase.onActivityResult(requestCode, resultCode, data))
	    {
		    // Not handled by the purchase helper, pass on to the parent activity
		    super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	public void showInterstitial()
	{
	    Log.v("Kanji","show Fusebox interstitial");
	    // A new callback is made per call; its overrides do nothing, so ad events are ignored.
	    MyAdCallback callback = new MyAdCallback();
		FuseAPI.displayAd(new FuseApiAdBrowser(), callback);
	}
	
	public class MyAdCallback extends FuseAdCallback
	{
	    //Tells you when your ad is about to close
		@Override
        public void adWillClose() 
        {
        }
	    //Tells you when you've successfully clicked to another app
        @Override
        public void adClicked() 
        {
        }
        //Tells you when your ad has successfully displayed
        @Override
        public void adDisplayed() {}
	}
}
