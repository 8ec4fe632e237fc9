/*
 * Mutable bean of an int timed value and an IAPModel product; timed reads 0 and iap reads null
 * until set.
 */
package core2.maz.com.core2.data.api.responsemodel;

/**
 * Access rules of a saved article.
 */
public class MenuAccessModelResponse {
    private int timed;
    private IAPModel iap;

    public int getTimed() {
        return timed;
    }

    public void setTimed(int timed) {
        this.timed = timed;
    }

    public IAPModel getIap() {
        return iap;
    }

    public void setIap(IAPModel iap) {
        this.iap = iap;
    }

}
