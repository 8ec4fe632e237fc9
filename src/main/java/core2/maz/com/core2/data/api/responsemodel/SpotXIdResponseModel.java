/*
 * Jackson maps the JSON "android" key onto a private field that has no setter, and skips all other
 * keys.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotXIdResponseModel {
    public String getAndroid() {
        return android;
    }

    @JsonProperty("android")
    private  String android;

}
