/*
 * Login request model that adds a password, stored as given, to the fields inherited from
 * MasterLoginRequestModel.
 */
package core2.maz.com.core2.requestmodel;

public class EmailLoginRequestModel extends MasterLoginRequestModel {

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
