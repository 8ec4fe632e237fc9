/*
 * Plain holder pairing an IAP object with an int duration, an int freeTrial value and a default
 * flag; it only stores what callers set.
 */
package core2.maz.com.core2.data.model;

public class Subscriptions {

    private IAP iap;
    private int duration;
    private int freeTrial;
    /**
     * False unless setIsDefault is called; iap starts null and both ints start at 0.
     */
    private boolean isDefault;

    public Subscriptions() {
    }

    public int getDuration() {
        return duration;
    }

    public int getFreeTrial() {
        return freeTrial;
    }

    public IAP getIap() {
        return iap;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFreeTrial(int freeTrial) {
        this.freeTrial = freeTrial;
    }

    public void setIap(IAP iap) {
        this.iap = iap;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
