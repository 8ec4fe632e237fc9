package core2.maz.com.core2.features.usersync;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiUtils;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPICallback;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.api.responsemodel.ArticleProgressItem;
import core2.maz.com.core2.data.api.responsemodel.ArticlesProgressResponseModel;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.Utils;

import java.util.Map;

/**
 * Remembers where the user stopped in each audio or video item, in the "RememberSpot" preferences:
 * the item identifier holds the position in seconds, and the same key plus "duration", "type" and
 * "contentId" hold the rest. With user sync on, spots are sent to and read from the item_views API.
 */
public class RememberSpot {
    private static final String TAG = RememberSpot.class.getSimpleName();
    private static RememberSpot instance;
    private final Context context;
    private final SharedPreferences preferences;

    /**
     * Keeps the application context, so the singleton holds no activity. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    private RememberSpot(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("RememberSpot", 0);
    }

    /**
     * Synchronized so that concurrent first calls make a single instance. The context of the first
     * call is the one kept.
     */
    public static synchronized RememberSpot getInstance(Context context) {
        if (instance == null) {
            instance = new RememberSpot(context);
        }
        return instance;
    }

    /** The remembered position in seconds; 0 when none. */
    public float getCurrentTimeInSeconds(Menu menu) {
        return readFloat(menu.getIdentifier());
    }

    /** The remembered position as a fraction (0..1) of the item's duration; 0 when unknown. */
    public float getPercentage(Menu menu) {
        float duration = readFloat(menu.getIdentifier() + "duration");
        // A missing or zero duration gives 0 instead of dividing by zero. The result is not
        // clamped. For example, 30 s of 120 s gives 0.25, and 150 s of 120 s gives 1.25.
        return duration > 0 ? readFloat(menu.getIdentifier()) / duration : 0f;
    }

    /**
     * Stores the position and duration (seconds) of the item and, with user sync on, sends the
     * spots to the server; contentId is kept for "fake" items.
     */
    public void setRememberSpotForItem(Menu menu, float currentTimeInSeconds, float durationInSeconds, String contentId) {
        String key = menu.getIdentifier();
        SharedPreferences.Editor editor = preferences.edit();
        // Both this method and storeSpots store text, and readFloat parses it back.
        editor.putString(key, String.valueOf(currentTimeInSeconds));
        editor.putString(key + "duration", String.valueOf(durationInSeconds));
        editor.putString(key + "type", menu.getType());
        // A null contentId leaves any contentId stored earlier for this key in place.
        if (contentId != null) {
            editor.putString(key + "contentId", contentId);
        }
        editor.apply();
        // The spot is kept locally in every case. It is only sent with user sync on and a
        // non-empty user id.
        if (AppUtils.isUserSyncOn() && !TextUtils.isEmpty(Utils.getUserId())) {
            ApiManager.callSaveArticlesProgressApi(Utils.getUserId(), ApiUtils.getArticlesProgressRequest(context), true);
        }
    }

    /** Reads the user's spots from the server and keeps them. */
    public void syncData() {
        // The same condition as for sending, so reading and writing are switched on and off
        // together.
        if (!AppUtils.isUserSyncOn() || TextUtils.isEmpty(Utils.getUserId())) {
            return;
        }
        MazConnectAPIClient.getRequest().getArticlesProgressApi(Utils.getUserId(),
                AppConstants.isAmazon ? "amazon_mobile" : "android_mobile", Utils.getAuthToken())
                .enqueue(new MazConnectAPICallback<ArticlesProgressResponseModel>() {
                    @Override
                    public void onSuccess(ArticlesProgressResponseModel response) {
                        if (response != null && response.getItem_views() != null) {
                            storeSpots(response.getItem_views());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Log.e(TAG, "Unable to read item views: " + message);
                    }
                });
    }

    private void storeSpots(Map<String, ArticleProgressItem> spots) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ArticleProgressItem> entry : spots.entrySet()) {
            ArticleProgressItem item = entry.getValue();
            // An entry without a position is skipped whole, so all its local values stay.
            if (item == null || item.getP() == null) {
                continue;
            }
            String key = entry.getKey();
            // Server values overwrite local ones for the same key. Local keys missing from the
            // response are kept. A field the server leaves null keeps its local value.
            editor.putString(key, item.getP());
            if (item.getT() != null) {
                editor.putString(key + "duration", item.getT());
            }
            if (item.getType() != null) {
                editor.putString(key + "type", item.getType());
            }
            if (item.getContentId() != null) {
                editor.putString(key + "contentId", item.getContentId());
            }
        }
        // One apply for all entries, so the map is written in one go.
        editor.apply();
    }

    private float readFloat(String key) {
        try {
            // A missing key reads as "0". Text that is not a number, or a value of another type
            // under the key, reads as 0 instead of throwing.
            return Float.parseFloat(preferences.getString(key, "0"));
        } catch (NumberFormatException | ClassCastException e) {
            return 0f;
        }
    }
}
