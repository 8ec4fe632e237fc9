/*
 * Read-only access settings parsed from JSON: an IAPModel from the androidIap key and an int from
 * timed, which stays 0 when that key is absent. Because it is Serializable, Java serialization
 * succeeds only if the IAPModel it holds is serializable as well.
 */
package core2.maz.com.core2.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuAccessModel implements Serializable
{
    @JsonProperty("androidIap")
    private IAPModel iapModel;

    @JsonProperty("timed")
    private int timed;

    public MenuAccessModel()
    {

    }

    public IAPModel getIapModel() {
        return iapModel;
    }

    public int getTimed() {
        return timed;
    }
}
