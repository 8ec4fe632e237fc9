package core2.maz.com.core2.data.api.requestmodel;

/**
 * Body of the save-article calls: {platform, auth_token}.
 */
public class SaveArticleRequestModel {
    private String platform;
    private String auth_token;

    /**
     * Values are set once at construction; there are no setters.
     */
    public SaveArticleRequestModel(String platform, String auth_token) {
        this.platform = platform;
        this.auth_token = auth_token;
    }
}
