/*
 * Maps a section background from JSON, reading "gradient" into a SectionGradientResponseModel and
 * "imageUrl" and "videoUrl" into strings. The getters shorten these to getImage and getVideo, the
 * same names SectionBackgroundModelResponse uses, and unknown keys are ignored.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionBackgroundModel {
    @JsonProperty("gradient")
    private SectionGradientResponseModel gradient;

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("videoUrl")
    private String videoUrl;

    public SectionGradientResponseModel getSectionGradientModel(){
        return gradient;
    }

    public String getImage(){
        return imageUrl;
    }

    public String getVideo(){
        return videoUrl;
    }
}
