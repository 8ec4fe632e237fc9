package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Base class for objects read from the server's JSON answers; error holds the server's error text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MasterResponse implements Serializable {
    /**
     * Null when the reply has no "error" key. LoginResponseModel hides this field behind its own.
     */
    @JsonProperty("error")
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
