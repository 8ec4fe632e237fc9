/*
 * Parses one purchase from the billing service's JSON into fields, and keeps the raw JSON and its
 * signature beside them so both can be passed on for checking. WebServiceManager sends this
 * purchase's sku, item type and token to the server.
 */
package com.torlelor.bbwa.subscription.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An In-App Billing purchase, read from the purchase data JSON the billing service returns, with
 * its signature kept for receipt validation.
 */
public class Purchase {
    String mItemType;  // ITEM_TYPE_INAPP or ITEM_TYPE_SUBS
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Only text that is not a valid JSON object makes this throw; absent keys do not, since
        // optString, optLong and optInt fall back to "" or 0.
        JSONObject o = new JSONObject(mOriginalJson);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mPurchaseTime = o.optLong("purchaseTime");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // Reads "token" and falls back to "purchaseToken" when that key is absent, so
        // {"purchaseToken":"t1"} gives t1.
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getItemType() { return mItemType; }
    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
