package com.bigfishgames.bfglib;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Big Fish's SDK newsletter: the sign-up at Big Fish's newsletter server, which is
 * not part of this project, is logged, and the newsletter is recorded as sent.
 */
public class bfgSplash
{
	private static final String NEWSLETTER_SENT = "kbfgNewsletterSent";

	public static boolean getNewsletterSent()
	{
		return bfgSettings.getBoolean(NEWSLETTER_SENT, false);
	}

	public static void displayNewsletter(Activity activity)
	{
		Log.v("bfgSplash", "displayNewsletter " + activity.getLocalClassName());
		bfgSettings.set(NEWSLETTER_SENT, true);
	}
}
