/*
 * Three flags, bound by Jackson, that mark which ad sizes are enabled: banner, medium rectangle
 * and large banner. MobileConfig holds one under its kDFPAds key.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DfpAdsConfig {

    /**
     * Primitive booleans, so any flag missing from the JSON reads as false.
     */
    @JsonProperty("kGADAdSizeBanner")
    private boolean kGADAdSizeBanner;

    @JsonProperty("kGADAdSizeMediumRectangle")
    private boolean kGADAdSizeMediumRectangle;

    @JsonProperty("kGADAdSizeLargeBanner")
    private boolean kGADAdSizeLargeBanner;

    /**
     * Getter and setter names keep the k prefix of the JSON keys, for example iskGADAdSizeBanner.
     */
    public boolean iskGADAdSizeBanner() {
        return kGADAdSizeBanner;
    }

    public void setkGADAdSizeBanner(boolean kGADAdSizeBanner) {
        this.kGADAdSizeBanner = kGADAdSizeBanner;
    }

    public boolean iskGADAdSizeMediumRectangle() {
        return kGADAdSizeMediumRectangle;
    }

    public void setkGADAdSizeMediumRectangle(boolean kGADAdSizeMediumRectangle) {
        this.kGADAdSizeMediumRectangle = kGADAdSizeMediumRectangle;
    }

    public boolean iskGADAdSizeLargeBanner() {
        return kGADAdSizeLargeBanner;
    }

    public void setkGADAdSizeLargeBanner(boolean kGADAdSizeLargeBanner) {
        this.kGADAdSizeLargeBanner = kGADAdSizeLargeBanner;
    }
}
