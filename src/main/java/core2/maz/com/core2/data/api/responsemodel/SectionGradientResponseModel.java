/*
 * Reads a gradient's "topColor" and "bottomColor" keys and returns them through getTop and
 * getBottom, the same accessors SectionGradientModelResponse has. Unknown keys are ignored.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionGradientResponseModel {
    @JsonProperty("topColor")
    private String topColor;

    @JsonProperty("bottomColor")
    private String bottomColor;

    public String getTop(){
        return topColor;
    }

    public String getBottom(){
        return bottomColor;
    }
}
