/*
 * Request object carrying a user id, an auth token and a feed id, each settable again after
 * construction.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class SaveAllArticleRequestData extends MasterRequest {

    private String user_id;
    private String auth_token;
    private String feed_id;

    /**
     * The arguments come in the order auth token, user id, feed id, which is not the declaration
     * order, so callers must pass the token first; values are stored as given, nulls included.
     */
    public SaveAllArticleRequestData(String auth_token, String user_id, String feed_id) {
        this.auth_token = auth_token;
        this.user_id = user_id;
        this.feed_id = feed_id;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
