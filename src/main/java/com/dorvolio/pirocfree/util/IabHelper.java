/*
 * Binds Google Play's in-app billing service and builds three flows on it. startSetup binds and
 * reports whether version 3 in-app billing is supported. launchPurchaseFlow sends the buy intent
 * and remembers its request code and listener, and handleActivityResult later matches that result,
 * checks its signature and reports the purchase. queryInventoryAsync pages through the owned items
 * on a worker thread and posts the verified ones to the main thread. All flows share the bound
 * service in m_service, so setup must have connected before a purchase or query; dispose unbinds
 * it.
 */
package com.dorvolio.pirocfree.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing against Google Play's in-app billing service, version 3: setup, the purchase
 * flow and the query of the owned items, each purchase checked against the public key.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// Response codes of the helper's own
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	private final Context m_context;
	private final String m_base64PublicKey;
	private IInAppBillingService m_service = null;
	private ServiceConnection m_serviceConnection = null;

	// The purchase flow in progress
	private int m_requestCode = 0;
	/**
	 * Non-null only between a successful launch and its handled result; handleActivityResult
	 * clears it first, so a second result with the same code returns false.
	 */
	private OnIabPurchaseFinishedListener m_purchaseListener = null;

	public IabHelper(Context context, String base64PublicKey)
	{
		m_context = context.getApplicationContext();
		m_base64PublicKey = base64PublicKey;
	}

	/**
	 * @brief Bind the billing service and check that it supports in-app items
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");

		// No service answers the bind intent, so setup ends at once with billing unavailable and
		// nothing is bound; m_serviceConnection stays null, and dispose then has nothing to
		// unbind.
		if (m_context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty())
		{
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
				"Billing service unavailable on device"));
			return;
		}

		m_serviceConnection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				m_service = IInAppBillingService.Stub.asInterface(service);
				try
				{
					// The service's own code is passed through, so a result of 0 means in-app
					// billing is supported and any other code makes the setup result a failure.
					int response = m_service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, "Billing v3 support checked"));
				}
				catch (Exception e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString()));
				}
			}

			public void onServiceDisconnected(ComponentName name)
			{
				m_service = null;
			}
		};
		m_context.bindService(serviceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * @brief Start the purchase of an item; the result comes through handleActivityResult
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
		OnIabPurchaseFinishedListener listener, String extraData)
	{
		try
		{
			Bundle buyIntentBundle = m_service.getBuyIntent(API_VERSION, m_context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A reply without RESPONSE_CODE reads as 0, the success code.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			m_requestCode = requestCode;
			m_purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (Exception e)
		{
			// Any exception while getting or sending the buy intent, including one from a service
			// not yet bound, ends here as IABHELPER_SEND_INTENT_FAILED.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, e.toString()), null);
		}
	}

	/**
	 * @brief Handle the purchase flow's activity result
	 * @returns Whether the result was the purchase flow's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Before any launch m_requestCode is 0 and would match request code 0, so the null
		// listener check is what rejects results when no purchase is pending.
		if (requestCode != m_requestCode || m_purchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		m_purchaseListener = null;

		// With no data the response is IABHELPER_BAD_RESPONSE; with data but no RESPONSE_CODE
		// extra it defaults to success. Example: resultCode OK with null data gives -1002, which
		// fails the second test and is reported as a purchase problem.
		int response = (data == null) ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		// A non-OK activity result takes precedence over any response code and is reported as a
		// user cancel.
		if (resultCode != Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
		}
		else if (response != BILLING_RESPONSE_RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
		}
		else
		{
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try
			{
				// Parsed before the check so that a failed check still reports the purchase with
				// its SKU; malformed JSON throws here and is reported as bad data with no
				// purchase.
				Purchase purchase = new Purchase(purchaseData, signature);
				if (verify(purchaseData, signature))
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				else
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
			}
			catch (Exception e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e), null);
			}
		}
		return true;
	}

	/**
	 * @brief Read the owned items off the main thread; the listener is called on the main thread
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				final Inventory inventory = new Inventory();
				// Stays a success unless a page reports an error or something throws; in either
				// case the inventory keeps what earlier pages added.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
				try
				{
					String continuationToken = null;
					do
					{
						Bundle ownedItems = m_service.getPurchases(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
						int response = ownedItems.getInt("RESPONSE_CODE");
						if (response != BILLING_RESPONSE_RESULT_OK)
						{
							result = new IabResult(response, "Error refreshing inventory");
							break;
						}

						ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// Both lists are read at the same index, one signature per purchase data
						// entry; a purchase that fails verification is logged and left out without
						// failing the query.
						for (int i = 0; i < purchaseDataList.size(); i++)
						{
							if (verify(purchaseDataList.get(i), signatureList.get(i)))
								inventory.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
							else
								Log.v("IabHelper", "purchase signature verification failed: " + purchaseDataList.get(i));
						}
						// An absent or empty token ends the loop; a non-empty one fetches the next
						// page.
						continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					}
					while (continuationToken != null && continuationToken.length() > 0);
				}
				catch (Exception e)
				{
					// Also catches a service that is not yet bound and a reply with a missing
					// list, since both throw inside the try.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, e.toString());
				}

				final IabResult finalResult = result;
				mainHandler.post(new Runnable()
				{
					public void run()
					{
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * @brief Unbind the billing service
	 */
	public void dispose()
	{
		if (m_serviceConnection != null)
			m_context.unbindService(m_serviceConnection);
		m_serviceConnection = null;
		m_service = null;
	}

	/**
	 * @brief Check the purchase data's SHA1withRSA signature against the public key. A key that is
	 *        not a valid base64 RSA public key fails every check.
	 */
	private boolean verify(String purchaseData, String signature)
	{
		try
		{
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(m_base64PublicKey, Base64.DEFAULT)));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			// The data are checked as their UTF-8 bytes against the base64 decoded signature; any
			// exception here, such as a malformed signature, yields false instead of propagating.
			check.update(purchaseData.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.v("IabHelper", "signature check failed: " + e);
			return false;
		}
	}
}
