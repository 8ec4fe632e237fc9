package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * URL signature issued by the server, appended to content URLs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignatureResponseModel {
    /**
     * Null when the reply has no "signature" key; unknown keys are skipped.
     */
    @JsonProperty("signature")
    private String signature;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

}
