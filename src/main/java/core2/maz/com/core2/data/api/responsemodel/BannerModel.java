/*
 * Holds one banner entry: an id, an asset URL, a modified stamp, a sizes array, a name and an
 * action URL. Jackson fills it, and the class has only getters. Instances sit in the lists of
 * AppFeedResponseModel.bannerGroups. It implements Serializable, so banners can go through Java
 * serialization.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Keys with no matching field are dropped during parsing instead of making the parse fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerModel implements Serializable {

    @JsonProperty("id")
    private String id;
    @JsonProperty("url")
    private String url;
    @JsonProperty("modified")
    private String modified;
    /**
     * This is null when the key is absent. getSizes returns this same array, not a copy.
     */
    @JsonProperty("sizes")
    private int[] sizes;
    @JsonProperty("name")
    private String name;
    @JsonProperty("actionUrl")
    private String actionUrl;


    public String getId() {
        return id;
    }

    /**
     * This returns the value from the url key under the name getAsset.
     */
    public String getAsset() {
        return url;
    }

    public String getModified() {
        return modified;
    }

    public int[] getSizes() {
        return sizes;
    }

    public String getName() {
        return name;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
