package com.torlelor.bbwa.subscription.inappbilling.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What IabHelper.queryInventory found: the purchases the user owns and the details of the
 * products asked about.
 */
public class Inventory {
    /**
     * Keyed by SKU, so details added again for the same SKU replace the earlier entry.
     */
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() { }

    /** Returns the listing details for an in-app product, or null if none was found. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /** Returns the purchase of an in-app product, or null if it is not owned. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** Returns the SKUs of all owned products. */
    public List<String> getAllOwnedSkus() {
        // A copy, so callers may change the list without touching the inventory.
        return new ArrayList<String>(mPurchaseMap.keySet());
    }

    /** Returns the SKUs of the owned products of the given type. */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            // itemType must equal the stored type string exactly.
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        // A second purchase of the same SKU replaces the first, so each SKU is owned at most once
        // here.
        mPurchaseMap.put(p.getSku(), p);
    }
}
