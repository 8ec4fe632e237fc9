/*
 * Holds one subscription period from the user sync reply: start and end dates as unparsed strings
 * and an all-access flag.
 */
package core2.maz.com.core2.data.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * One active period of a subscription as the user sync API returns it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DurationModel {
    @JsonProperty("start_date")
    private String start_date;
    @JsonProperty("end_date")
    private String end_date;
    /**
     * Annotated for both Jackson and Gson, so either parser maps all_access onto allAccess; with
     * no setter, the flag comes only from parsing and is false when the key is missing.
     */
    @JsonProperty("all_access")
    @SerializedName("all_access")
    private boolean allAccess;

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public boolean isAllAccess() {
        return allAccess;
    }

}
