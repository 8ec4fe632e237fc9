/*
 * Request body for an email login; adds only a password to the fields inherited from
 * MasterLoginRequestModel.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class EmailLoginRequestModel extends MasterLoginRequestModel {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
