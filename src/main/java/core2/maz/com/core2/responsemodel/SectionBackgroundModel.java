/*
 * A section background parsed from JSON as an image URL string, a top-and-bottom color gradient
 * and a video URL string. Any of the three may be null when its key is absent; nothing here
 * chooses among them.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionBackgroundModel {

    @JsonProperty("imageUrl")
    private String image;

    @JsonProperty("gradient")
    private SectionGradientResponseModel sectionGradientModel;

    /**
     * Maps videoUrl to a field named video; the value is stored as a plain string.
     */
    @JsonProperty("videoUrl")
    private String video;

    public SectionBackgroundModel(){

    }

    public String getImage() {
        return image;
    }

    public SectionGradientResponseModel getSectionGradientModel() {
        return sectionGradientModel;
    }

    public String getVideo() {
        return video;
    }
}
