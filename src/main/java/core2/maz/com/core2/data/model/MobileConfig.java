/*
 * Mobile settings nested under the mobile key of ConfigurationObject and bound by Jackson. They
 * hold an Android tracking ID, an analytics app key, a license key, an analytics switch, ad size
 * flags in a DfpAdsConfig and a limit on auto-cached items.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileConfig {

    @JsonProperty("kAndroidGATrackingId")
    private String kAndroidGATrackingId;

    @JsonProperty("kLocalyticsAppKey")
    private String kLocalyticsAppKey;

    /**
     * The one field here without a setter, so only JSON can set it.
     */
    @JsonProperty("google_license_key")
    private String google_license_key;

    /**
     * Primitive boolean; an absent key means false.
     */
    @JsonProperty("kEnableFaceBookAnalytics")
    private boolean kEnableFaceBookAnalytics;

    /**
     * Null when kDFPAds is absent, so getDfpAdsConfig callers must check before reading sizes.
     */
    @JsonProperty("kDFPAds")
    private DfpAdsConfig kDFPAds;

    /**
     * Primitive int; a missing key gives 0, and no range check is made here, so negative values
     * pass through.
     */
    @JsonProperty("kAutoCacheItemLimitCount")
    private int kAutoCacheItemLimitCount;

    public DfpAdsConfig getDfpAdsConfig() {
        return kDFPAds;
    }

    public void setDfpAdsConfig(DfpAdsConfig kDFPAds) {
        this.kDFPAds = kDFPAds;
    }

    public String getkAndroidGATrackingId() {
        return kAndroidGATrackingId;
    }

    public void setkAndroidGATrackingId(String kAndroidGATrackingId) {
        this.kAndroidGATrackingId = kAndroidGATrackingId;
    }

    public String getkLocalyticsAppKey() {
        return kLocalyticsAppKey;
    }

    public void setkLocalyticsAppKey(String kLocalyticsAppKey) {
        this.kLocalyticsAppKey = kLocalyticsAppKey;
    }

    public String getGoogle_license_key() {
        return google_license_key;
    }

    public boolean iskEnableFaceBookAnalytics() {
        return kEnableFaceBookAnalytics;
    }

    public void setkEnableFaceBookAnalytics(boolean kEnableFaceBookAnalytics) {
        this.kEnableFaceBookAnalytics = kEnableFaceBookAnalytics;
    }

    public int getkAutoCacheItemLimitCount() {
        return kAutoCacheItemLimitCount;
    }

    public void setkAutoCacheItemLimitCount(int kAutoCacheItemLimitCount) {
        this.kAutoCacheItemLimitCount = kAutoCacheItemLimitCount;
    }
}
