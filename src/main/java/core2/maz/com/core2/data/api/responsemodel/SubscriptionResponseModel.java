/*
 * Holds one flag for whether the subscription is active, false until setActive sets it.
 */
package core2.maz.com.core2.data.api.responsemodel;

/**
 * A BConnect subscription.
 */
public class SubscriptionResponseModel {
    private boolean isActive;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

}
