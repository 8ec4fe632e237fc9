/*
 * Holds a cover image description bound from JSON: pixel height and width, a url and a sizes
 * array, all read through getters; only sizes can be replaced after binding.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Unknown JSON keys are skipped rather than failing the bind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleCoverModel implements Serializable {

    @JsonProperty("height")
    private int height;

    @JsonProperty("sizes")
    private int[] sizes;

    @JsonProperty("url")
    private String url;

    @JsonProperty("width")
    private int width;


    public int getHeight() {
        return height;
    }

    public int[] getSizes() {
        return sizes;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public void setSizes(int[] sizes) {
        this.sizes = sizes;
    }
}
