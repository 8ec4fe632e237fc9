/*
 * Adds no members, so it carries only MasterResponse's fields, and unknown keys are skipped.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushNotificationResponseContainer extends MasterResponse {
}
