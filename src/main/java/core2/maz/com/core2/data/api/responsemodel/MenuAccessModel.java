/*
 * Serializable Jackson model holding an int "timed" value and a nested IAPModel read from
 * "androidIap".
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuAccessModel implements Serializable {
    /**
     * Stays 0 when the key is missing.
     */
    @JsonProperty("timed")
    private int timed;

    public int getTimed() {
        return timed;
    }

    @JsonProperty("androidIap")
    private IAPModel androidIap;

    /**
     * The getter name differs from the JSON key "androidIap".
     */
    public IAPModel getIapModel() {
        return androidIap;
    }
}
