package core2.maz.com.core2.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.ViewModel;
import core2.maz.com.core2.features.usersync.MeterSynUtils;
import core2.maz.com.core2.utills.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Metering of locked content: the feed's ctaMetadata.metering gives a number of free views, after
 * how many views registration is asked for, and after how many days the count starts again. The
 * identifiers of the items already viewed are kept in the preferences.
 */
public class MeteringManager {

    /**
     * The start date is stored in this form, with no time of day.
     */
    private static final String START_DATE_FORMAT = "dd/MMM/yyyy";

    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences("core2_metering", Context.MODE_PRIVATE);
    }

    /**
     * Read from the cached feed on each call. Null when there is no feed or no CTA model.
     */
    private static ViewModel getMetering() {
        Feed feed = CachingManager.getAppFeed();
        return feed == null || feed.getCtaModel() == null ? null : feed.getCtaModel().getMetering();
    }

    /**
     * True when the feed defines metering.
     */
    public static boolean isMeteringExist() {
        return getMetering() != null;
    }

    /**
     * The Saved tab shows the metering bar once views are being counted.
     */
    public static boolean isCtaVisbleInSavedSection() {
        return isMeteringExist() && getViewedCount() > 0;
    }

    public static int getFreeViewsCount() {
        return isMeteringExist() ? getMetering().getFreeViews() : 0;
    }

    public static int getRegisterAfterCount() {
        return isMeteringExist() ? getMetering().getRegisterAfter() : 0;
    }

    private static ArrayList<String> getViewedItems() {
        // Stored as one comma-joined string, so identifiers must not contain commas. Such an
        // identifier would read back as two.
        String viewed = prefs().getString("viewed_items", "");
        return TextUtils.isEmpty(viewed) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(viewed.split(",")));
    }

    public static int getViewedCount() {
        return getViewedItems().size();
    }

    public static int getRemaningFreeAccessCount() {
        // Never negative. For example, 5 free views with 7 viewed (after a server merge) gives 0.
        return Math.max(0, getFreeViewsCount() - getViewedCount());
    }

    public static boolean isViewedCountEqualToRegisterAfter() {
        // True only at the exact count. For example, with registerAfter 3 it is true at 3 and
        // false at 4. A value of 0 turns it off.
        return getRegisterAfterCount() > 0 && getViewedCount() == getRegisterAfterCount();
    }

    public static boolean isViewedCountEqualToFreeViews() {
        return getFreeViewsCount() > 0 && getViewedCount() == getFreeViewsCount();
    }

    public static boolean isAlreadyContentViewed(String identifier) {
        return getViewedItems().contains(identifier);
    }

    /**
     * Counts a view of the item once; the first counted view starts the reset period.
     */
    public static void updateViewCount(String identifier) {
        if (!isMeteringExist() || TextUtils.isEmpty(identifier))
            return;
        ArrayList<String> viewed = getViewedItems();
        // Viewing an item again costs nothing; only new identifiers raise the count.
        if (viewed.contains(identifier))
            return;
        // Also sets the start date when it is missing while items are already listed, for example
        // after setViewedItems.
        if (viewed.isEmpty() || TextUtils.isEmpty(PersistentManager.getFreeViewedCountStartingDate()))
            PersistentManager.setFreeViewedCountStartingDate(DateUtils.getCurrentDateTime(START_DATE_FORMAT));
        viewed.add(identifier);
        // Stored locally before syncing, so the count holds even when the request fails.
        prefs().edit().putString("viewed_items", TextUtils.join(",", viewed)).apply();
        // Only an authenticated user's list is sent.
        if (PersistentManager.isUserAuthenticationDone())
            MeterSynUtils.callRequestForSaveMeterSyn(viewed);
    }

    /**
     * Adds the items counted on the meter server to the viewed items.
     */
    public static void setViewedItems(List<?> identifiers) {
        // Does not check isMeteringExist and does not set the start date. Duplicates are skipped,
        // and local items are kept.
        ArrayList<String> viewed = getViewedItems();
        for (Object identifier : identifiers) {
            if (!viewed.contains(String.valueOf(identifier)))
                viewed.add(String.valueOf(identifier));
        }
        prefs().edit().putString("viewed_items", TextUtils.join(",", viewed)).apply();
    }

    /**
     * Starts the count again once resetAfter days have passed since the first counted view.
     */
    public static void resetDate(Context context) {
        // A resetAfter of 0 or less never resets the count. A start date that cannot be read also
        // skips the reset.
        if (!isMeteringExist() || getMetering().getResetAfter() <= 0)
            return;
        Date start = DateUtils.getDateObject(PersistentManager.getFreeViewedCountStartingDate(), START_DATE_FORMAT);
        if (start == null)
            return;
        Calendar resetDay = Calendar.getInstance();
        resetDay.setTime(start);
        resetDay.add(Calendar.DATE, getMetering().getResetAfter());
        // Resets on the reset day or later. For example, with a start on day 1 and resetAfter 30,
        // the count is cleared from day 31 on.
        if (!new Date().before(resetDay.getTime())) {
            clearCtaCahce(context);
            // Today becomes the new start even though the list is now empty.
            PersistentManager.setFreeViewedCountStartingDate(DateUtils.getCurrentDateTime(START_DATE_FORMAT));
        }
    }

    /**
     * Forgets the counted views, e.g. once the user has a subscription.
     */
    public static void clearCtaCahce(Context context) {
        // Only the viewed items are removed; the start date is kept.
        prefs().edit().remove("viewed_items").apply();
    }

    /**
     * Saving and sharing metered content is allowed only for an item whose view was counted.
     */
    public static boolean isAllowedSavedAndSharingInCaseOfMetereing(boolean isCountedView, String identifier) {
        return isAlreadyContentViewed(identifier);
    }

    /**
     * The items of the list the user may page through after opening the one at position: the ones
     * already viewed and that one, in list order.
     */
    public static ArrayList<Menu> getPostListOfMenuItem(ArrayList<Menu> list, int position) {
        ArrayList<Menu> postList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // The opened item is included even when it was not counted. A position outside the
            // list adds nothing extra.
            if (i == position || isAlreadyContentViewed(list.get(i).getIdentifier()))
                postList.add(list.get(i));
        }
        return postList;
    }

    /**
     * Index of the item with the given identifier, or 0 when it is not in the list.
     */
    public static int getPositionForMenu(ArrayList<Menu> list, String identifier) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIdentifier().equals(identifier))
                return i;
        }
        // A missing identifier returns 0, the same as a match at index 0.
        return 0;
    }
}
