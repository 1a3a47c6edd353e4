/*
 * Keeps the purchase data JSON and its signature as given and reads the SKU from the data's
 * productId field when constructed.
 */
package com.dorvolio.pirocfree.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, from the purchase data's JSON and its signature.
 */
public class Purchase
{
	private final String m_originalJson;
	private final String m_signature;
	private final String m_sku;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		m_originalJson = jsonPurchaseInfo;
		m_signature = signature;
		// Throws JSONException when the data aren't a JSON object or lack productId, so a
		// constructed Purchase always has a SKU.
		m_sku = new JSONObject(jsonPurchaseInfo).getString("productId");
	}

	public String getSku()
	{
		return m_sku;
	}

	@Override
	public String toString()
	{
		return "Purchase: " + m_originalJson + " signed " + m_signature;
	}
}
