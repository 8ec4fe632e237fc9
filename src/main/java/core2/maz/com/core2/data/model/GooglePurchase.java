/*
 * Holds one Google Play purchase built from its raw JSON receipt and signature. The constructor
 * reads the order, product, time, state, payload, token and auto-renew fields once. It then copies
 * the all-access flag from the cached app feed, so later feed changes don't reach an existing
 * instance. isSubsActive starts false and changes only through its setter.
 */
package core2.maz.com.core2.data.model;

import core2.maz.com.core2.data.cache.CachingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchase {

    private String itemType;
    private  String originalJson;
    private String orderId;
    private  String packageName;
    private String sku;
    private long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    private boolean isAutoRenewing;
    private String signature;
    private boolean isSubsActive;

    public boolean isSubscriptionAllAccess() {
        return subscriptionAllAccess;
    }

    /**
     * Snapshot of the feed's all-access flag, taken once in the constructor.
     */
    private boolean subscriptionAllAccess;

    /**
     * Throws JSONException if originalJson is not a valid JSON object. A missing key does not
     * throw: the opt getters give an empty string, 0 or false instead.
     */
    public GooglePurchase(String originalJson, String signature) throws JSONException {
        itemType = itemType;
        this.originalJson = originalJson;
        JSONObject o = new JSONObject(this.originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        sku = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // Prefers the "token" key and falls back to "purchaseToken", so a receipt with only
        // purchaseToken still gets a token. With neither key the token is empty.
        token = o.optString("token", o.optString("purchaseToken"));
        isAutoRenewing = o.optBoolean("autoRenewing");
        this.signature = signature;

        // If no feed is cached yet, subscriptionAllAccess keeps its default of false.
        Feed feed = CachingManager.getAppFeed();
        if(feed !=null)
            subscriptionAllAccess = feed.isSubscriptionAllAccess();
    }

    public boolean isAutoRenewing() {
        return isAutoRenewing;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public void setIsSubsActive(boolean isSubsActive) {
        this.isSubsActive = isSubsActive;
    }

    public boolean isSubsActive() {
        return isSubsActive;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
