/*
 * Holds one caption entry, a language string and a URL, filled from JSON by Jackson. The class has
 * only getters and ignores unknown keys. It implements Serializable, so it can go through Java
 * serialization.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CaptionModel implements Serializable {
    @JsonProperty("lang")
    private String lang;
    @JsonProperty("url")
    private String url;

    public String getLang() {
        return lang;
    }

    public String getUrl() {
        return url;
    }
}
