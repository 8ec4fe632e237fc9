/*
 * Serializable request payload extending MasterRequest that carries a receipt id, an sku and two
 * long values, purchaseTime and endDate.
 */
package core2.maz.com.core2.data.model;

import core2.maz.com.core2.data.api.requestmodel.MasterRequest;

import java.io.Serializable;

public class SubInfo extends MasterRequest implements Serializable {

    /**
     * The fields are package-private, so classes in this package can read or write them without
     * the accessors; the two long fields are 0 when never set.
     */
    String receiptId;
    long purchaseTime;
    long endDate;
    String sku;

    public long getEndDate() {
        return endDate;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }
}
