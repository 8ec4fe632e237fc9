/*
 * Holds one purchase as six plain fields with getters and setters. The active flag is stored as
 * given and is not worked out from the two date values.
 */
package core2.maz.com.core2.data.model;

/**
 * One stored purchase: an in-app item or a subscription period.
 */
public class PurchaseBean {
    private String skuCode;
    private String provider;
    /**
     * Set by the caller like the other fields; nothing here ties it to the provider or the dates.
     */
    private boolean iap;
    private boolean active;
    /**
     * Stored as a raw long. The class applies no unit or time zone, so code that writes it and
     * code that reads it must use the same one.
     */
    private long purchaseDateTime;
    private long expiracyDateTime;

    public String getSkuCode() {
        return skuCode;
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean isIap() {
        return iap;
    }

    public void setIap(boolean iap) {
        this.iap = iap;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getPurchaseDateTime() {
        return purchaseDateTime;
    }

    public void setPurchaseDateTime(long purchaseDateTime) {
        this.purchaseDateTime = purchaseDateTime;
    }

    public long getExpiracyDateTime() {
        return expiracyDateTime;
    }

    public void setExpiracyDateTime(long expiracyDateTime) {
        this.expiracyDateTime = expiracyDateTime;
    }

    @Override
    public String toString() {
        // Prints all six fields in declaration order. A field added to the class must also be
        // added here to appear in the output.
        return "PurchaseBean{" +
                "skuCode='" + skuCode + '\'' +
                ", provider='" + provider + '\'' +
                ", iap=" + iap +
                ", active=" + active +
                ", purchaseDateTime=" + purchaseDateTime +
                ", expiracyDateTime=" + expiracyDateTime +
                '}';
    }

}
