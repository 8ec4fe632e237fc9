package core2.maz.com.core2.data.api.requestmodel;

/**
 * Body of the BConnect user calls: {info:{email,password,token,twitterSecret}}.
 */
public class LoginUser {
    /**
     * Stays null until setInfo is called.
     */
    private Info info;

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

}
