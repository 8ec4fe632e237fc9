/*
 * Maps one offer from the feed JSON: its in-app product as an IAPModel, two int values and a
 * default flag, with unknown keys skipped.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A subscription offer of the app feed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionModel {
    @JsonProperty("iap")
    private IAPModel iap;
    @JsonProperty("duration")
    private int duration;
    @JsonProperty("freeTrial")
    private int freeTrial;
    /**
     * The annotation pins the JSON key to isDefault, since the accessors isDefault and setDefault
     * on their own describe a bean property named default.
     */
    @JsonProperty("isDefault")
    private boolean isDefault;

    public IAPModel getIap() {
        return iap;
    }

    public void setIap(IAPModel iap) {
        this.iap = iap;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getFreeTrial() {
        return freeTrial;
    }

    public void setFreeTrial(int freeTrial) {
        this.freeTrial = freeTrial;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

}
