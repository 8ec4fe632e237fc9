/*
 * Holds one string read from the android key of a JSON object; it is null when the key is absent,
 * and all other keys are ignored.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotXIdResponseModel {

    @JsonProperty("android")
    private String android;

    public SpotXIdResponseModel() {
    }

    public String getAndroid() {
        return android;
    }
}
