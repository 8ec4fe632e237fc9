/*
 * Request body for an email sign-up or login. It adds a password, a printsub flag and a platform
 * string to the fields inherited from MasterLoginRequestModel.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class RebelEmailSignUpLoginRequestModel extends MasterLoginRequestModel {

    private String password;
    /**
     * This is a primitive, so it is false unless setPrintsub is called, and it is always
     * serialized as a boolean, never as null.
     */
    private boolean printsub;
    private String platform;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isPrintsub() {
        return printsub;
    }

    public void setPrintsub(boolean printsub) {
        this.printsub = printsub;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
