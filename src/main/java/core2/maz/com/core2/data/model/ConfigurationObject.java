/*
 * Top-level app configuration bound from JSON by Jackson. It keeps environment flags, identifiers
 * and a support address at the top level, mobile settings in a nested MobileConfig and
 * subscription settings in a SubscriptionConfig. It extends MasterResponse, so it can be passed
 * where that response type is expected. Every field also has a setter, so code can override parsed
 * values after loading.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.api.responsemodel.MasterResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationObject extends MasterResponse {


    /**
     * The accessors for this key are isStaging and setStaging; the field annotation ties it to the
     * JSON key kStaging.
     */
    @JsonProperty("kStaging")
    private boolean kStaging;

    @JsonProperty("kEnvironment")
    private String kEnvironment;

    @JsonProperty("kAppId")
    private String kAppId;

    @JsonProperty("kSupportEmail")
    private String kSupportEmail;

    /**
     * Primitive int, so a missing key reads as 0 rather than null.
     */
    @JsonProperty("kStagingServer")
    private int kStagingServer;

    /**
     * Null when the mobile key is absent, so callers reading nested settings through
     * getMobileConfig must check it first.
     */
    @JsonProperty("mobile")
    private MobileConfig mobile;

    @JsonProperty("subscription")
    private SubscriptionConfig subscription;

    /**
     * Jackson needs this no-argument constructor to create the object before filling its fields.
     */
    public ConfigurationObject(){
    }

    public int getkStagingServer() {
        return kStagingServer;
    }

    public void setkStagingServer(int kStagingServer) {
        this.kStagingServer = kStagingServer;
    }

    public String getkAppId() {
        return kAppId;
    }

    public void setkAppId(String kAppId) {
        this.kAppId = kAppId;
    }

    public String getkEnvironment() {
        return kEnvironment;
    }

    public void setkEnvironment(String kEnvironment) {
        this.kEnvironment = kEnvironment;
    }

    public boolean isStaging() {
        return kStaging;
    }

    public void setStaging(boolean staging) {
        this.kStaging = staging;
    }

    public String getkSupportEmail() {
        return kSupportEmail;
    }

    public void setkSupportEmail(String kSupportEmail) {
        this.kSupportEmail = kSupportEmail;
    }

    public MobileConfig getMobileConfig(){
        return mobile;
    }

    public void setMobileConfig(MobileConfig mobile) {
        this.mobile = mobile;
    }

    public SubscriptionConfig getSubscriptionConfig() {
        return subscription;
    }

    public void setSubscriptionConfig(SubscriptionConfig subscription) {
        this.subscription = subscription;
    }
}
