/*
 * Read-only Jackson model holding three PrivacyItemData entries, read from the keys "partner",
 * "third_party" and "maz".
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrivacyData {

    @JsonProperty("partner")
    private PrivacyItemData partner;
    @JsonProperty("third_party")
    private PrivacyItemData third_party;
    /**
     * Null when the "maz" key is absent, as with the other two entries.
     */
    @JsonProperty("maz")
    private PrivacyItemData maz;

    public PrivacyItemData getPartner() {
        return partner;
    }

    public PrivacyItemData getThird_party() {
        return third_party;
    }

    public PrivacyItemData getMaz() {
        return maz;
    }

    /**
     * Each entry prints through its own toString, and a missing entry prints as null.
     */
    @Override
    public String toString() {
        return "PrivacyData{" +
                "partner=" + partner +
                ", third_party=" + third_party +
                ", maz=" + maz +
                '}';
    }
}
