/*
 * Serializable Jackson bean of a product's identifier and price; unknown JSON keys are skipped
 * rather than failing the read.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * In-app product as the feed gives it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IAPModel implements Serializable {
    @JsonProperty("identifier")
    private String identifier;
    /**
     * A float, so a missing price reads as 0, and 0.99 is held as the nearest float rather than
     * exactly 0.99.
     */
    @JsonProperty("price")
    private float price;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

}
