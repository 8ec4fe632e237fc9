/*
 * Request object that nests one SubscriberUpdate under subscriberdata next to a publisherid
 * string, with the JSON names coming from the annotations rather than the field names. Unlike the
 * other containers in this package, it extends the data.api MasterRequest, and it ignores unknown
 * properties when read.
 */
package core2.maz.com.core2.requestmodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.data.api.requestmodel.MasterRequest;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriberUpdateContainer extends MasterRequest {

    @JsonProperty("publisherid")
    private String publisherId;

    @JsonProperty("subscriberdata")
    private SubscriberUpdate subscriberUpdate;

    public String getPublisherId() {
        return publisherId;
    }

    public SubscriberUpdate getSubscriberUpdate() {
        return subscriberUpdate;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setSubscriberUpdate(SubscriberUpdate subscriberUpdate) {
        this.subscriberUpdate = subscriberUpdate;
    }
}
