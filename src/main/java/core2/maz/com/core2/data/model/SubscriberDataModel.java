/*
 * Jackson target for the print subscriber block of a login reply: a start and end date, an
 * all-access flag, and a message title and description for the user. Unknown keys are skipped. The
 * class implements Serializable, so an object holding it can be serialized along with it.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Print subscriber data sent back with a login.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriberDataModel implements Serializable {
    /**
     * Both dates are kept as the raw text of the reply. No format is parsed or checked here, so
     * ordering or comparing them needs parsing elsewhere.
     */
    @JsonProperty("startdate")
    private String startdate;
    @JsonProperty("enddate")
    private String enddate;
    /**
     * A reply without this key leaves the flag false, which reads the same as access being turned
     * off.
     */
    @JsonProperty("allAccessActive")
    private boolean allAccessActive;
    /**
     * Both message fields stay null when the reply carries no message, so check them before
     * showing them.
     */
    @JsonProperty("userMessageTitle")
    private String userMessageTitle;
    @JsonProperty("userMessageDescription")
    private String userMessageDescription;

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public boolean isAllAccessActive() {
        return allAccessActive;
    }

    public void setAllAccessActive(boolean allAccessActive) {
        this.allAccessActive = allAccessActive;
    }

    public String getUserMessageTitle() {
        return userMessageTitle;
    }

    public void setUserMessageTitle(String userMessageTitle) {
        this.userMessageTitle = userMessageTitle;
    }

    public String getUserMessageDescription() {
        return userMessageDescription;
    }

    public void setUserMessageDescription(String userMessageDescription) {
        this.userMessageDescription = userMessageDescription;
    }

}
