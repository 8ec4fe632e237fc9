/*
 * Mutable bean holding email, password, token and twitterSecret for a user call's body. Each field
 * starts null until a setter fills it, and no method checks the values.
 */
package core2.maz.com.core2.data.api.requestmodel;

/**
 * Credentials of a BConnect user call.
 */
public class Info {
    private String email;
    /**
     * No toString is defined, so logging this object prints only the default Object form, not the
     * password.
     */
    private String password;
    private String token;
    private String twitterSecret;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public void setTwitterSecret(String twitterSecret) {
        this.twitterSecret = twitterSecret;
    }

}
