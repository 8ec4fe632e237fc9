/*
 * Serializable MasterResponse subtype that carries an int sort marker and answers isDfpAd.
 */
package core2.maz.com.core2.data.model;

import core2.maz.com.core2.data.api.responsemodel.MasterResponse;

import java.io.Serializable;

public class ItemNAd extends MasterResponse implements Serializable {
    private int isItemSorted;

    public int getIsItemSorted() {
        return isItemSorted;
    }

    public void setIsItemSorted(int isItemSorted) {
        this.isItemSorted = isItemSorted;
    }

    /**
     * Always false in this class; subclasses can override it to return true.
     */
    public boolean isDfpAd(){
        return false;
    }
}
