/*
 * Mutable bean of the email, app_id and app_type fields. The snake_case names are the JSON keys
 * when the body is serialized by field name, so renaming a field changes the body.
 */
package core2.maz.com.core2.data.api.requestmodel;

/**
 * Fields every app_user login body carries.
 */
public class MasterLoginRequestModel {
    private String email;
    private String app_id;
    private String app_type;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

}
