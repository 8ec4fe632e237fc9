/*
 * Response to a subscriber update: besides what MasterResponse maps, it reads a publisher id
 * string and a subscriber data object parsed into the SubscriberUpdate type from the request model
 * package. Both fields are null when their keys are missing, and setters allow filling or
 * replacing them after parsing.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.api.responsemodel.MasterResponse;
import core2.maz.com.core2.requestmodel.SubscriberUpdate;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriberUpdateResponseContainer extends MasterResponse {

    /**
     * The keys are all lowercase (publisherid, subscriberdata), so these annotations, not the
     * camelCase field names, decide the binding.
     */
    @JsonProperty("publisherid")
    private String publisherId;

    @JsonProperty("subscriberdata")
    private SubscriberUpdate subscriberUpdate;

    public SubscriberUpdateResponseContainer() {
    }

    public String getPublisherId() {
        return publisherId;
    }

    public SubscriberUpdate getSubscriberUpdate() {
        return subscriberUpdate;
    }

    /**
     * Setters store values unchecked, including null.
     */
    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setSubscriberUpdate(SubscriberUpdate subscriberUpdate) {
        this.subscriberUpdate = subscriberUpdate;
    }
}
