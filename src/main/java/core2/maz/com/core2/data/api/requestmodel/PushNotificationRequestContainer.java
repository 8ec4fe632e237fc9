/*
 * Request object with four string fields (combo_app_id, country, key and token) that extends
 * MasterRequest so it can go wherever a MasterRequest is accepted. Every field starts null and is
 * filled only through its setter, with no check on the value.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class PushNotificationRequestContainer extends MasterRequest {

    private String combo_app_id;
    private String country;
    private String key;
    private String token;

    public String getCombo_app_id() {
        return combo_app_id;
    }

    public String getCountry() {
        return country;
    }

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public void setCombo_app_id(String combo_app_id) {
        this.combo_app_id = combo_app_id;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
