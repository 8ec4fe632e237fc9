/*
 * Jackson-mapped push notification payload. The JSON keys category, identifier, item and l_url
 * fill the fields category, identifier, itemNotification and url. Because ignoreUnknown is true, a
 * payload with extra keys still deserializes instead of failing. Any key absent from the payload
 * leaves its field null.
 */
package core2.maz.com.core2.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import core2.maz.com.core2.responsemodel.MasterResponse;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotificationModel extends MasterResponse implements Serializable {
    @JsonProperty("category")
    private String category;
    @JsonProperty("identifier")
    private String identifier;

    /**
     * The nested "item" JSON object is mapped into an ItemNotification.
     */
    @JsonProperty("item")
    private ItemNotification itemNotification;

    /**
     * The JSON key is l_url, not url, so only a payload using that name fills this field.
     */
    @JsonProperty("l_url")
    private String url;




    /**
     * Explicit no-argument constructor Jackson uses to create the object before it fills the
     * fields.
     */
    public PushNotificationModel() {
    }

    public String getCategory() {
        return category;
    }

    public String getIdentifier() {
        return identifier;
    }


    public ItemNotification getItemNotification() {
        return itemNotification;
    }

    public String getUrl() {
        return url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setItemNotification(ItemNotification itemNotification) {
        this.itemNotification = itemNotification;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
