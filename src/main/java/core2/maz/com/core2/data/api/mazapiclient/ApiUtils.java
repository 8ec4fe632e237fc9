/*
 * Converts between server models and the shapes the app and API use, without any network call.
 * prepareMenuList copies each saved-article response item field by field into a Menu for the
 * saved-list fetch in ApiManager. getArticlesProgressRequest reads the RememberSpot preferences
 * and builds a progress upload keyed by each item's preference key, carrying the same platform tag
 * and auth token as the other requests.
 */
package core2.maz.com.core2.data.api.mazapiclient;

import android.content.Context;
import android.content.SharedPreferences;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.requestmodel.ArticleProgressRequestModel;
import core2.maz.com.core2.data.api.responsemodel.ArticleProgressItem;
import core2.maz.com.core2.data.api.responsemodel.SaveArticleResponseModel;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApiUtils {

    /**
     * Returns null, not an empty list, for null or empty input, so callers check both; otherwise
     * one Menu per item, in input order.
     */
    public static ArrayList<Menu> prepareMenuList(ArrayList<SaveArticleResponseModel> savedList) {
        ArrayList<Menu> menuListWithAllItem = new ArrayList<>();
        if (savedList == null || savedList.isEmpty()) {
            return null;
        }
        for (SaveArticleResponseModel articleItem : savedList) {
            Menu menu = new Menu();
            menu.setContentUrl(articleItem.getItems());
            menu.setDefault(articleItem.isDefault());
            menu.setTabletDefault(articleItem.isTabletDefault());
            // Cover fields are copied only when a cover model exists; the image URL set here is
            // set again below together with height, width and sizes.
            if (articleItem.getArticleCoverModel() != null) {
                menu.setImage(articleItem.getArticleCoverModel().getUrl());
            }
            menu.setBannerId(articleItem.getBannerId());
            menu.setCoverDate(articleItem.getCoverDate());
            menu.setCustomUrl(articleItem.getCustomUrl());
            menu.setLastViewed(articleItem.isLastViewed());
            menu.setLocked(articleItem.isLocked());
            menu.setLayout(articleItem.getLayout());
            menu.setType(articleItem.getType());
            menu.setTitle(articleItem.getTitle());
            menu.setIdentifier(articleItem.getIdentifier());
            menu.setSourceUrl(articleItem.getSourceUrl());
            menu.setClosedCaptions(articleItem.getClosedCaptions());
            menu.setSpotxKvp(articleItem.getSpotxKvp());
            menu.setVideoAdTag(articleItem.getVideoAdTag());
            if (articleItem.getArticleCoverModel() != null) {
                menu.setImage(articleItem.getArticleCoverModel().getUrl());
                menu.setHeight(articleItem.getArticleCoverModel().getHeight());
                menu.setWidth(articleItem.getArticleCoverModel().getWidth());
                menu.setSizes(articleItem.getArticleCoverModel().getSizes());
            }
            menuListWithAllItem.add(menu);
        }


        return menuListWithAllItem;
    }

    /**
     * The preferences hold one base entry per item plus sibling keys made by appending duration,
     * contentId and type to it; for base key abc the item takes its position from abc, t from
     * abcduration, its type from abctype and, for fake items, its content id from abccontentId.
     */
    public static ArticleProgressRequestModel getArticlesProgressRequest(Context context) {
        HashMap<String, ArticleProgressItem> progressList = new HashMap<>();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preference = context.getSharedPreferences("RememberSpot", 0);

        Map<String, ?> keyValuePairs = preference.getAll();

        for (Map.Entry<String, ?> entry : keyValuePairs.entrySet()) {

            // Sibling keys are skipped so each item is visited once, through its base key; a base
            // key that itself ends in one of these suffixes is skipped as well.
            if (entry.getKey().endsWith("duration") || entry.getKey().endsWith("contentId") || entry.getKey().endsWith("type")) {

                continue;
            }

            String type = preference.getString(entry.getKey() + "type", null);
            // Items with no stored type, or with type web, are left out of the upload.
            if (type == null || type.equals("web")) {
                continue;
            }
            ArticleProgressItem progressItem = new ArticleProgressItem();

            // Position and duration are read back as strings, so they must have been stored as
            // strings.
            progressItem.setP(preference.getString(entry.getKey(), null));
            progressItem.setT(preference.getString(entry.getKey() + "duration", null));
            progressItem.setType(type);

            // Only fake items carry a content id; every other type leaves it unset.
            if (type != null && type.equals("fake")) {
                progressItem.setContentId(preference.getString(entry.getKey() + "contentId", null));
            }
            // Keyed by base preference key, so each item appears at most once in the request.
            progressList.put(entry.getKey(), progressItem);
        }

        return new ArticleProgressRequestModel(AppConstants.isAmazon ? "amazon_mobile" : "android_mobile", Utils.getAuthToken(), progressList);

    }
}
