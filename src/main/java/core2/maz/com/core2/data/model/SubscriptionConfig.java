/*
 * Carries subscription and subscriber-login settings that Jackson reads from JSON, ignoring keys
 * it does not know. Each field takes its value from the key of the same name. When a key is
 * absent, a boolean stays false and a string or array stays null.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionConfig {

    @JsonProperty("kSingleSignOn")
    private boolean kSingleSignOn;
    @JsonProperty("kHidesZipField")
    private boolean kHidesZipField;
    /**
     * Kept as a String rather than a number, so a reader must parse it and handle null or
     * non-numeric text itself.
     */
    @JsonProperty("kMinimumDaysToVerifySubscriberLogin")
    private String kMinimumDaysToVerifySubscriberLogin;
    @JsonProperty("kSubscriberLoginShowTipImage")
    private boolean kSubscriberLoginShowTipImage;
    /**
     * Paired with kSubscriberLoginTypes below only by position; nothing here checks that the two
     * arrays have the same length.
     */
    @JsonProperty("kSubscriberLoginTypeNames")
    private String[] kSubscriberLoginTypeNames;
    @JsonProperty("kSubscriberStatusAPIUrl")
    private String kSubscriberStatusAPIUrl;
    @JsonProperty("kSubscriberLoginTypes")
    private int[] kSubscriberLoginTypes;

    public boolean iskSingleSignOn() {
        return kSingleSignOn;
    }

    public void setkSingleSignOn(boolean kSingleSignOn) {
        this.kSingleSignOn = kSingleSignOn;
    }

    public boolean iskHidesZipField() {
        return kHidesZipField;
    }

    public void setkHidesZipField(boolean kHidesZipField) {
        this.kHidesZipField = kHidesZipField;
    }

    public String getkMinimumDaysToVerifySubscriberLogin() {
        return kMinimumDaysToVerifySubscriberLogin;
    }

    public void setkMinimumDaysToVerifySubscriberLogin(String kMinimumDaysToVerifySubscriberLogin) {
        this.kMinimumDaysToVerifySubscriberLogin = kMinimumDaysToVerifySubscriberLogin;
    }

    public boolean iskSubscriberLoginShowTipImage() {
        return kSubscriberLoginShowTipImage;
    }

    public void setkSubscriberLoginShowTipImage(boolean kSubscriberLoginShowTipImage) {
        this.kSubscriberLoginShowTipImage = kSubscriberLoginShowTipImage;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this config.
     */
    public String[] getkSubscriberLoginTypeNames() {
        return kSubscriberLoginTypeNames;
    }

    /**
     * Stores the caller's array without copying it, so later changes to that array show here too.
     */
    public void setkSubscriberLoginTypeNames(String[] kSubscriberLoginTypeNames) {
        this.kSubscriberLoginTypeNames = kSubscriberLoginTypeNames;
    }

    public String getkSubscriberStatusAPIUrl() {
        return kSubscriberStatusAPIUrl;
    }

    public void setkSubscriberStatusAPIUrl(String kSubscriberStatusAPIUrl) {
        this.kSubscriberStatusAPIUrl = kSubscriberStatusAPIUrl;
    }

    /**
     * Returns the stored array as well, with the same sharing as the names array.
     */
    public int[] getkSubscriberLoginTypes() {
        return kSubscriberLoginTypes;
    }

    public void setkSubscriberLoginTypes(int[] kSubscriberLoginTypes) {
        this.kSubscriberLoginTypes = kSubscriberLoginTypes;
    }
}
