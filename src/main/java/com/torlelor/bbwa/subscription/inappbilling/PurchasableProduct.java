/*
 * Holds one product's SKU, display text and type string for listing. The type is compared with
 * "subs" and "inapp", so any other value makes both checks false.
 */
package com.torlelor.bbwa.subscription.inappbilling;

public class PurchasableProduct {
    private String sku = "";
    private  String description = "";
    private String type = "";

    public PurchasableProduct(String sku, String desc, String type) {
        this.sku = sku;
        this.description = desc;
        this.type = type;
    }

    public String getSku() {
        return this.sku;
    }

    public String getDescription() {
        return this.description;
    }
    
    public boolean isSubscription() {
    	return "subs".equals(this.type);
    }

    public boolean isInAppPurchase() {
        return "inapp".equals(this.type);
    }
}
