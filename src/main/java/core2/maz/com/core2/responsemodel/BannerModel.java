/*
 * Banner data bound from JSON by key, with unknown keys ignored and read-only getters; the class
 * is Serializable.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerModel implements Serializable {

    @JsonProperty("actionUrl")
    private String actionUrl;
    /**
     * The JSON key url fills the field named asset, so getAsset returns that url.
     */
    @JsonProperty("url")
    private String asset;
    @JsonProperty("id")
    private String id;
    /**
     * Kept as the raw string from JSON; no parsing happens here.
     */
    @JsonProperty("modified")
    private String modified;
    @JsonProperty("name")
    private String name;
    @JsonProperty("sizes")
    private int[] sizes;


    public String getActionUrl() {
        return actionUrl;
    }

    public String getAsset() {
        return asset;
    }

    public String getId() {
        return id;
    }

    public String getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public int[] getSizes() {
        return sizes;
    }

}
