/*
 * Base for list entries built on MasterResponse. It carries an isItemSorted int and an isDfpAd
 * check that is false unless a subclass overrides it.
 */
package core2.maz.com.core2.model;

import core2.maz.com.core2.responsemodel.MasterResponse;

import java.io.Serializable;

public class ItemNAd extends MasterResponse implements Serializable {

    private int isItemSorted;

    public int getIsItemSorted() {
        return isItemSorted;
    }

    public void setIsItemSorted(int isItemSorted) {
        this.isItemSorted = isItemSorted;
    }

    public boolean isDfpAd(){
        return false;
    }
}
