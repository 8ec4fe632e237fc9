/*
 * Mutable bean read from the login reply, holding userId, userKey and email as strings. Each field
 * stays null if the reply lacks it.
 */
package core2.maz.com.core2.data.api.responsemodel;

/**
 * BConnect login reply.
 */
public class BBLoginResponse {
    private String userId;
    private String userKey;
    private String email;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Omits userKey, so logging this object does not print it.
     */
    @Override
    public String toString() {
        return "BBLoginResponse{" +
                "userId='" + userId + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

}
