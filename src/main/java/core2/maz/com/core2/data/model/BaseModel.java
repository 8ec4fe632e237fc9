package core2.maz.com.core2.data.model;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.utills.Utils;

import java.io.Serializable;

/**
 * Base of the user sync request bodies: every body carries the platform and the user's auth
 * token, filled in when the body is made.
 */
public class BaseModel implements Serializable {
    /**
     * Both values are read once, when the body is made; a later login or platform change does not
     * update an existing body.
     */
    private String platform = AppConstants.isAmazon ? "amazon_mobile" : "android_mobile";
    private String auth_token = Utils.getAuthToken();

    public String getPlatform() {
        return platform;
    }

    public String getAuth_token() {
        return auth_token;
    }
}
