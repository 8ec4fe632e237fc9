package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A font of the app feed: its name and where to fetch it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FontItemModel {
    /**
     * Either field reads null when its key is missing. Unknown keys in the font object are
     * ignored.
     */
    @JsonProperty("name")
    private String name;
    @JsonProperty("url")
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
