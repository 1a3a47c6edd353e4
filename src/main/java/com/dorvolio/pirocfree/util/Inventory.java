/*
 * Holds purchases keyed by SKU, so adding a second purchase of the same SKU replaces the first;
 * hasPurchase only tests whether a SKU is present.
 */
package com.dorvolio.pirocfree.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items that the user owns, by SKU.
 */
public class Inventory
{
	private final Map<String, Purchase> m_purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku)
	{
		return m_purchases.containsKey(sku);
	}

	void addPurchase(Purchase purchase)
	{
		m_purchases.put(purchase.getSku(), purchase);
	}
}
