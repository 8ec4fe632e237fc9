package core2.maz.com.core2.data.model;

import java.util.ArrayList;

/**
 * Wrapper stored as JSON in the preferences with every known purchase.
 */
public class PurchaseRecord {
    /**
     * The list is null until set. An empty list and no list are different states.
     */
    private ArrayList<PurchaseBean> purchasesList;

    public ArrayList<PurchaseBean> getPurchasesList() {
        return purchasesList;
    }

    public void setPurchasesList(ArrayList<PurchaseBean> purchasesList) {
        this.purchasesList = purchasesList;
    }

}
