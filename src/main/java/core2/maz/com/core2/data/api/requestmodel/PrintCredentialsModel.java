package core2.maz.com.core2.data.api.requestmodel;

import core2.maz.com.core2.data.model.BaseModel;

/**
 * Body of create_app_user_from_print_creds: the print subscriber's email and password with the
 * platform and auth token.
 */
public class PrintCredentialsModel extends BaseModel {
    private String email;
    private String password;

    /**
     * Platform and auth token come from BaseModel; this constructor sets only email and password.
     */
    public PrintCredentialsModel(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
