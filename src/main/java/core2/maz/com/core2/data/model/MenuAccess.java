/*
 * Serializable access settings for a menu: an int timed value and an IAP object. They stay 0 and
 * null until their setters run.
 */
package core2.maz.com.core2.data.model;

import java.io.Serializable;

public class MenuAccess implements Serializable {
    private int timed;
    private IAP iap;

    public IAP getIap() {
        return iap;
    }

    public int getTimed() {
        return timed;
    }

    public void setIap(IAP iap) {
        this.iap = iap;
    }

    public void setTimed(int timed) {
        this.timed = timed;
    }
}
