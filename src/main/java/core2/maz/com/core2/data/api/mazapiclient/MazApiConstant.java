/*
 * Shared constants for the user-sync API: the base URL, platform and product-type tags, meter type
 * names, and endpoint paths whose {user_id} and {articleId} placeholders are filled by the @Path
 * arguments in MazConnectAPIRequest. It also holds a timestamp pattern and HTTP status codes, of
 * which MazConnectAPICallback checks 200 and 403.
 */
package core2.maz.com.core2.data.api.mazapiclient;

import core2.maz.com.core2.constants.AppConstants;

public interface MazApiConstant {

    /**
     * Interface fields are static and final, so this value is read once, when the interface is
     * first initialised, and later changes to what AppConstants returns are not picked up.
     */
    String MAZ_API_BASE_URL = AppConstants.getBaseUrl();

    String ANDROID_PROVIDER = "android";

    String AMAZONE_MOBILE = "amazon_mobile";

    String ANDROID_MOBILE = "android_mobile";

    String CONTENT_PRODUCT_TYPE = "content";

    String SUBSCRIPTION_PRODUCT_TYPE = "subscription";

    String METER_TYPE_APP_VIEWS = "app_views";

    String METER_TYPE_TIME_VIEW = "app_time";

    String METER_TYPE_FEED_VIEW = "feed_views";

    String METER_TYPE_FEED_TIME = "feed_time";

    /**
     * Api Constants
     */
    String NEW_SIGN_UP_CALL_API = "/user_sync/api/v2/app_users";

    String SIGN_IN_CALL_API = "/user_sync/api/v2/app_users/sign_in";

    String SIGN_OUT_API = "/user_sync/api/v2/app_users/sign_out";

    String RESET_PASSWORD_API = "/user_sync/api/v2/app_users/password";

    String PRINT_CREDENTIALS = "/user_sync/api/v2/app_users/create_app_user_from_print_creds";

    String GET_PRINT_SUB_STATUS_API = "/user_sync/api/v1/app_users/{user_id}/printsub_credentials/status";

    String LINK_PRINTSUB_CREDENTIAL_TO_APP_USER_API = "/user_sync/api/v2/app_users/{user_id}/printsub_credentials";

    String GET_PURCHASES_MADE_BY_USER_API = "/user_sync/api/v2/app_users/{user_id}/valid_purchases";

    String GET_SAVED_ARTICLES_API = "/user_sync/api/v1/app_users/{user_id}/app_user_items";

    String DELETE_SAVED_ARTICLE_API = "/user_sync/api/v1/app_users/{user_id}/app_user_items/{articleId}";

    String DELETE_ALL_SAVED_ARTICLES_API = "/user_sync/api/v1/app_users/{user_id}/app_user_items/delete";

    String GET_ARTICLES_PROGRESS_API = "/user_sync/api/v1/app_users/{user_id}/item_views";

    String SAVE_ARTICLES_PROGRESS_API = " /user_sync/api/v1/app_users/{user_id}/item_views";

    String SAVE_ARTICLE_API = "/user_sync/api/v1/app_users/{user_id}/items/{articleId}/app_user_items";

    /**
     * Unlike the other endpoints, this path has no /user_sync prefix and no {user_id} placeholder,
     * so it is resolved directly under the base URL.
     */
    String SAVE_ALL_ARTICLES_API = "/items/save_all";

    String SEND_RECEIPT_TO_SERVER_API = "/user_sync/api/v2/app_users/{user_id}/receipts";

    String GET_METER_STATUS_API = "/user_sync/api/v1/app_users/{user_id}/meters";

    /**
     * Same path as GET_METER_STATUS_API; the request interface tells them apart by using GET for
     * one and POST for the other.
     */
    String SAVE_METER_STATUS_API = "/user_sync/api/v1/app_users/{user_id}/meters";

    /**
     * Matches a date, a literal T, then hours, minutes, seconds and three-digit milliseconds, with
     * no time-zone field.
     */
    String SUBSCRIPTION_START_END_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    int HTTP_SUCCESS_CODE = 200;

    int HTTP_INTERNAL_SERVER_ERROR = 500;

    int HTTP_BAD_DATA = 403;
}
