/*
 * Static helpers for analytics titles and labels, user and token lookup, caption and rotation
 * settings, colored drawables and the adapter list for items and ads. User ID and token prefer the
 * real account stored by PersistentManager and fall back to the temporary one. Caption state
 * prefers the user's in-app choice over the system setting.
 */
package core2.maz.com.core2.utills;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.CaptioningManager;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.managers.PersistentManager;

import java.util.ArrayList;

public class Utils {

    /**
     * Takes the first non-empty of title, subtitle, summary and label, then the type, where a
     * "menu" type gives "*hidden*"; with all empty it returns "Title not specified", and a null
     * menu gives null. Example: an empty title and subtitle "Weekly" give "Weekly".
     */
    public static String getTitleForAnalytics(Menu menu) {
        if (menu == null) {
            return null;
        }
        return !TextUtils.isEmpty(menu.getTitle()) ? menu.getTitle() : !TextUtils.isEmpty(menu.getSubtitle()) ? menu.getSubtitle()
                : !TextUtils.isEmpty(menu.getSummary()) ? menu.getSummary() : !TextUtils.isEmpty(menu.getLabel()) ? menu.getLabel() :
                !TextUtils.isEmpty(menu.getType()) ? "menu".equalsIgnoreCase(menu.getType()) ? "*hidden*" : menu.getType() :
                        "Title not specified";
    }


    public static boolean isAutoRotateEnable(Context activity) {
        // The setting defaults to 0 when unset, so a missing value counts as disabled.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isCaptionEnabled(Context context) {
        // An in-app caption choice, once made, overrides the system captioning setting.
        if (PersistentManager.isCaptionUserEnabled()) {
            return PersistentManager.isCaptionsEnabled();
        } else {
            return isCaptionsEnabled(context);
        }
    }

    public static boolean isCaptionsEnabled(Context context) {
        CaptioningManager captioningManager =
                (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
        if (captioningManager != null) {
            return captioningManager.isEnabled();
        }
        return false;
    }

    /**
     * Two equal gradient stops give a solid fill; Color.parseColor throws IllegalArgumentException
     * for an unknown color string.
     */
    public static GradientDrawable getColorDrawable(String color, float radius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(color), Color.parseColor(color)});
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSearchScreenLabel(boolean isSavedMenuItemClicked, boolean isMeteringExist, Menu menu) {
        // Saved wins over metering. Example: title "News" gives "Saved | News", "Search | Locked |
        // News" or "Search | News".
        return isSavedMenuItemClicked ? ("Saved" + " | " + Utils.getTitleForAnalytics(menu)) : isMeteringExist ? ("Search | Locked | " + Utils.getTitleForAnalytics(menu)) : ("Search | " + Utils.getTitleForAnalytics(menu));
    }

    public static boolean isAnyTypeUserExist() {
        return !TextUtils.isEmpty(Utils.getUserId()) ;
    }

    public static boolean isTempUserExist() {

        return !TextUtils.isEmpty(PersistentManager.getTempUserId());
    }

    public static String getUserId() {
        // A stored user ID of 0 counts as none; then the temporary ID is used, and "" when that is
        // empty too. Example: 0 with temporary "t1" gives "t1".
        String realUserId = String.valueOf(PersistentManager.getUserId()).equalsIgnoreCase("0") ? "" : String.valueOf(PersistentManager.getUserId());
        String tempUserId = PersistentManager.getTempUserId();
        if (TextUtils.isEmpty(realUserId)) {
            realUserId = TextUtils.isEmpty(tempUserId) ? "" : tempUserId;
        }
        return realUserId;
    }

    public static String getAuthToken() {
        // An empty or null real token falls back to the temporary user's token.
        String authToken = PersistentManager.getAuthToken();
        if (TextUtils.isEmpty(authToken)) {
            return PersistentManager.getTempUserAuthToken();
        }
        return authToken;
    }

    public static boolean isEventToBeLogged() {
        // True when signed in, when the login metadata's after-exist-sub response allows skipping,
        // or when the AppConstants check holds.
        return (PersistentManager.isUserAuthenticationDone() || (!AppUtils.isEmpty(CachingManager.getLoginUiMetaData())
                && !AppUtils.isEmpty(CachingManager.getLoginUiMetaData().getAfterExistSubLoginResponseModel())
                && CachingManager.getLoginUiMetaData().getAfterExistSubLoginResponseModel().isAllowSkip()) || AppConstants.isBloomberg());

    }

    /**
     * Prepare a list item and ads.
     *
     * @return An arrayList of Objects i.e., Menus(Items) , Ads.
     */

    public static ArrayList<ItemNAd> prepareListForAdapter(ArrayList<Menu> totalItemsNAds, Menu nearestParent) {

        // A null parent allows ads.
        boolean adAllowed = nearestParent != null ? nearestParent.isShowAd() : true;

        // Null or empty input returns null, not an empty list.
        if (totalItemsNAds == null || totalItemsNAds.isEmpty()) {


            return null;

        } else {
            for (Menu item : totalItemsNAds) {
                if ("ad".equalsIgnoreCase(item.getType())
                        && "header".equalsIgnoreCase(item.getType())) {
                    continue;
                }

                // The first item that reaches this check decides for the whole list. A menu item,
                // no DFP ad, or ads turned off on the parent give a plain copy of the input;
                // otherwise AppUtils.getItemNAdList builds the mixed list.
                if ("menu".equalsIgnoreCase(item.getType()) // We do not show ads in Menu section always.
                        || (!AppUtils.hasDfpAd() || !adAllowed)) { // Ads validation is only on non menu section.
                    return new ArrayList<>(totalItemsNAds);
                }
                return AppUtils.getItemNAdList(totalItemsNAds);//Else logic here for Non menu and ads allowed true;

            }
        }
        return null;

    }
}
