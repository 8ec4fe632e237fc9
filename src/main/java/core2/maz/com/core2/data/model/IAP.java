package core2.maz.com.core2.data.model;

import java.io.Serializable;

/**
 * In-app product of a menu or subscription: store identifier and display price.
 */
public class IAP implements Serializable {
    private String identifier;
    /**
     * The price is stored as a float with no currency. 0 is both a real price and the unset value.
     */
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
