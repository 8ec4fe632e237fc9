/*
 * Two strings named for gradient colors, read from topColor and bottomColor into fields named top
 * and bottom. They are stored unparsed and are null when a key is missing.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionGradientResponseModel {

    @JsonProperty("bottomColor")
    private String bottom;

    @JsonProperty("topColor")
    private String top;

    public SectionGradientResponseModel(){}

    public String getBottom() {
        return bottom;
    }

    public String getTop() {
        return top;
    }
}
