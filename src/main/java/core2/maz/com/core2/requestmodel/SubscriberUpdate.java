/*
 * Jackson-mapped subscriber record whose fields are written and read under the snake_case JSON
 * names product_id, platform, start_date, end_date and member_id. Unknown JSON properties are
 * ignored on reading instead of failing. Dates are kept as plain strings, so their format is
 * whatever the caller supplies.
 */
package core2.maz.com.core2.requestmodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriberUpdate {

    /**
     * The annotation sets the JSON name, so renaming the Java field does not change the name on
     * the wire.
     */
    @JsonProperty("product_id")
    String productId;

    @JsonProperty("platform")
    String platform;

    @JsonProperty("start_date")
    String startdate;

    @JsonProperty("end_date")
    String enddate;

    @JsonProperty("member_id")
    String member_id;

    public String getEnddate() {
        return enddate;
    }

    public String getMember_id() {
        return member_id;
    }

    public String getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }
}
