/*
 * Holds one optional GoogleModel in its google field; toString embeds that nested model's own
 * toString output, or null when unset.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class AdditionalProviderData {

    private GoogleModel google;


    public GoogleModel getGoogle() {
        return google;
    }

    public void setGoogle(GoogleModel google) {
        this.google = google;
    }

    @Override
    public String toString() {
        return "AdditionalProviderData{" +
                "google=" + google +
                '}';
    }
}
