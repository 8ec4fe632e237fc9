/*
 * Read-only Jackson model with a color set, a header image string and a string set. Each is read
 * from its own key and stays null when that key is missing.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.model.UnifiedLoginColor;
import core2.maz.com.core2.data.model.UnifiedLoginStrings;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewSubResponse {

    @JsonProperty("colors")
    private UnifiedLoginColor colors;

    @JsonProperty("headerImage")
    private String headerImage;

    @JsonProperty("strings")
    private UnifiedLoginStrings strings;

    /**
     * Getters only, so values come solely from deserialization.
     */
    public UnifiedLoginStrings getStrings() {
        return strings;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public UnifiedLoginColor getColors() {
        return colors;
    }
}
