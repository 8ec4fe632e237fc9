/*
 * A MasterResponse subtype with no fields of its own, so parsing keeps only what MasterResponse
 * maps and drops every other key.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotificationResponseContainer extends MasterResponse {

    public PushNotificationResponseContainer() {
    }
}
