/*
 * Jackson target for one entry of the valid_purchases subscriptions array: the product id, the
 * provider, an active flag and a list of DurationModel periods. Keys not mapped here are ignored.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;

/**
 * A subscription returned by valid_purchases.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionModel {
    @JsonProperty("product_id")
    private String product_id;
    @JsonProperty("provider")
    private String provider;
    /**
     * If is_active is missing, this stays false, so a subscription counts as active only when the
     * reply says so.
     */
    @JsonProperty("is_active")
    private boolean is_active;
    /**
     * Stays null, not empty, when the reply has no durations key, so callers must check for null
     * before looping.
     */
    @JsonProperty("durations")
    private ArrayList<DurationModel> durations;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public boolean isIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public ArrayList<DurationModel> getDurations() {
        return durations;
    }

    public void setDurations(ArrayList<DurationModel> durations) {
        this.durations = durations;
    }

}
