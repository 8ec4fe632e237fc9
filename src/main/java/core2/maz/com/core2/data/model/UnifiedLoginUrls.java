/*
 * Holds two URL strings, read by Jackson from the keys terms and policy and exposed as getTermsUrl
 * and getPolicyUrl; unknown keys are ignored and an absent key leaves null.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UnifiedLoginUrls {

    @JsonProperty("terms")
    private String terms;
    @JsonProperty("policy")
    private String policy;

    public String getTermsUrl() {
        return terms;
    }

    public void setTermsUrl(String termsUrl) {
        this.terms = termsUrl;
    }

    public String getPolicyUrl() {
        return policy;
    }

    public void setPolicyUrl(String policyUrl) {
        this.policy = policyUrl;
    }
}
