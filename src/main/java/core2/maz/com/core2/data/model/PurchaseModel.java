/*
 * Maps the valid_purchases JSON reply through Jackson: the content array becomes a list of sku
 * strings and the subscriptions array becomes a list of SubscriptionModel objects.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;

/**
 * valid_purchases reply: owned content skus and subscriptions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseModel {
    /**
     * If the reply has no such key, Jackson never sets the field, so it stays null rather than
     * empty. Callers must check for null before iterating.
     */
    @JsonProperty("content")
    private ArrayList<String> content;
    @JsonProperty("subscriptions")
    private ArrayList<SubscriptionModel> subscriptions;

    public ArrayList<String> getContent() {
        return content;
    }

    public void setContent(ArrayList<String> content) {
        this.content = content;
    }

    public ArrayList<SubscriptionModel> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(ArrayList<SubscriptionModel> subscriptions) {
        this.subscriptions = subscriptions;
    }

}
