package core2.maz.com.core2.data.api.requestmodel;

import core2.maz.com.core2.data.api.responsemodel.ArticleProgressItem;

import java.util.HashMap;

/**
 * Body of the item_views upload: platform, auth token and the reading position of each item.
 */
public class ArticleProgressRequestModel {
    private String platform;
    private String auth_token;
    private HashMap<String, ArticleProgressItem> item_views;

    /**
     * Field names are the JSON keys. The map reference is stored as passed, so later changes to it
     * are seen here.
     */
    public ArticleProgressRequestModel(String platform, String auth_token, HashMap<String, ArticleProgressItem> item_views) {
        this.platform = platform;
        this.auth_token = auth_token;
        this.item_views = item_views;
    }
}
