/*
 * Binds the game's purchase code to an in-process billing service through Robolectric's package
 * manager and application shadows, then launches the game. Each test drives a purchase or restore
 * through the bridge and checks the events the game receives and the lines devicePurchase logs.
 */
package com.dorvolio.pirocfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PurchaseTest extends GameTest
{
	private static final String SKU = "com.dorvolio.pirocfree.ceunlock";
	private static final String PURCHASE = "{\"productId\":\"" + SKU + "\"}";

	/** A billing service that answers as the test sets it */
	private static class Billing extends IInAppBillingService.Stub
	{
		/**
		 * getBuyIntent returns this as RESPONSE_CODE; 0 is Play Billing's OK code.
		 */
		int buyResponse = 0;
		PendingIntent buyIntent;
		ArrayList<String> owned = new ArrayList<String>();

		public int isBillingSupported(int apiVersion, String packageName, String type)
		{
			return 0;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", buyResponse);
			answer.putParcelable("BUY_INTENT", buyIntent);
			return answer;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle answer = new Bundle();
			answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
			// One identical signature per owned entry keeps both lists the same length, as they
			// are paired by index.
			answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(owned.size(), "c2lnbmVk")));
			return answer;
		}
	}

	private final Billing billing = new Billing();

	@Before
	public void installBillingAndStart()
	{
		// The resolve info lets the billing intent be found, and the shadow answers bindService
		// for it with billing; both are set before launch, which binds while starting.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, new ResolveInfo());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
			new ComponentName("com.android.vending", "Billing"), billing);
		launch();
		assertEquals(1, (int)devicePurchase.isPurchasingAvailable());
	}

	@Test
	public void alreadyOwnedCountsAsBoughtAndDestroyUnbinds()
	{
		// This is Play Billing's already-owned code, which must count as a purchase without any
		// buy screen being opened.
		billing.buyResponse = 7;
		bfgBridge.beginPurchase();
		idle();
		assertEquals(Arrays.asList("event 200001"), logged("KanjiGame"));

		controller.pause().stop().destroy();
		// Destroying the activity releases the billing connection, which shows up as one unbound
		// connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void purchaseWhoseSignatureFailsIsNotBought()
	{
		// Android 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE when a PendingIntent is
		// created.
		billing.buyIntent = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		bfgBridge.beginPurchase();
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		// Another request code's result goes on to the activity
		assertFalse(devicePurchase.onActivityResult(1, Activity.RESULT_OK, null));

		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
		// The result is delivered as the buy screen's result would be, with a signature that fails
		// verification.
		shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, result);
		idle();
		assertEquals(Arrays.asList("event 200000"), logged("KanjiGame"));
		assertTrue(logged("devicePurchase").stream().anyMatch(line -> line.contains("(response -1003)")));
	}

	@Test
	public void restoreSendsNothingWithoutAVerifiedOwnedItem() throws Exception
	{
		// This entry's signature fails verification like the one above, so the inventory leaves it
		// out and the game gets no event.
		billing.owned.add(PURCHASE);
		bfgBridge.restorePurchases();
		idleUntil(() -> logged("devicePurchase").contains("inventory retrieved and does not contain product '" + SKU + "'"));
		assertEquals(Arrays.asList(), logged("KanjiGame"));
	}
}
