package core2.maz.com.core2.features.audioplayer.audioutils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.ui.activities.BaseClass;
import core2.maz.com.core2.utills.AppUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting, colours, lock checks and queue building for the audio player.
 */
public class AudioUtil {

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour up. */
    public static String stringForTime(int timeMs) {
        // Negative times show as "0:00". Example: 3725000 ms is 3725 s, shown as "1:02:05". 65000
        // ms is shown as "1:05".
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /** An item duration ("hh:mm:ss", "mm:ss" or seconds) in milliseconds; 0 when unreadable. */
    public static long getTimeRemaining(String duration) {
        if (AppUtils.isEmpty(duration)) {
            return 0;
        }
        try {
            // Each part multiplies the running total by 60 before it is added. Example: "1:02:05"
            // gives 3725 s, so 3725000 is returned. Decimals are kept, so "5.5" gives 5500.
            String[] parts = duration.trim().split(":");
            double seconds = 0;
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return (long) (seconds * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Milliseconds (as text) as "1 hr 5 min" or "5 min"; under a minute left shows "< 1 min". */
    public static String getTimeInHourMin(String timeMs) {
        long ms;
        try {
            // timeMs must not be null. Text that is not a whole number gives an empty string.
            ms = Long.parseLong(timeMs.trim());
        } catch (NumberFormatException e) {
            return "";
        }
        if (ms < 60000) {
            // Zero and negative values give "0 min".
            return ms > 0 ? "< 1 min" : "0 min";
        }
        // Example: 3900000 ms is 1 hour with 300000 ms left, shown as "1 hr 5 min". Leftover
        // seconds are dropped, not rounded.
        long hours = ms / 3600000;
        long minutes = (ms % 3600000) / 60000;
        return hours > 0 ? hours + " hr " + minutes + " min" : minutes + " min";
    }

    /** The item's cover date (yyyy-MM-dd) as "MMM dd, yyyy"; the raw text if it does not parse. */
    public static String getDateLabel(Menu menu) {
        String coverDate = menu.getCoverDate();
        if (AppUtils.isEmpty(coverDate)) {
            return "";
        }
        try {
            // New formatters are made on each call because SimpleDateFormat is not thread-safe to
            // share. Locale.US keeps month names in English on every device.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(coverDate);
            return new SimpleDateFormat("MMM dd, yyyy", Locale.US).format(date);
        } catch (ParseException e) {
            return coverDate;
        }
    }

    public static String getButtonColor() {
        Feed feed = CachingManager.getAppFeed();
        // Returns "" rather than null when there is no feed or no colour.
        return feed != null && feed.getButtonColor() != null ? feed.getButtonColor() : "";
    }

    /** Behind the player: from clear at the top to the feed's background colour. */
    public static DrawableGradient getAudioGradient() {
        // The start is the same colour at alpha 0, so the fade keeps one hue. With no feed or no
        // colour it falls back to black.
        int color = colorOr(CachingManager.getAppFeed() != null ? CachingManager.getAppFeed().getBgColor() : null, Color.BLACK);
        return new DrawableGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)), color});
    }

    /** Behind the playing podcast row: from the feed's secondary colour to its background colour. */
    public static DrawableGradient getPodcastAudioGradient() {
        Feed feed = CachingManager.getAppFeed();
        int start = colorOr(feed != null ? feed.getSecondaryColor() : null, Color.DKGRAY);
        int end = colorOr(feed != null ? feed.getBgColor() : null, Color.BLACK);
        return new DrawableGradient(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
    }

    /**
     * An empty colour, or one that CachingManager.getColor rejects with a runtime exception, gives
     * the fallback, so a bad feed colour does not throw here.
     */
    private static int colorOr(String color, int fallback) {
        if (AppUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return CachingManager.getColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Whether the item's parent feed is locked for this user. */
    public static boolean isLocked(String identifier) {
        // An item with no known parent counts as unlocked.
        Menu parent = AppFeedManager.getParent(identifier);
        return parent != null && PurchaseHelper.getInstance().isLocked(parent);
    }

    /**
     * Runs the metering check of the screen that hosts the player; without one the item is not
     * let through.
     */
    public static boolean isMeteringConditionVerify(Activity activity, String identifier, int position, String type) {
        if (activity instanceof BaseClass) {
            return ((BaseClass) activity).isMeteringConditionVerify(identifier, position, type, "audio_click", "", false);
        }
        return false;
    }

    /** The audio items of the saved list, from the clicked one on. */
    public static ArrayList<Menu> getSaveAudioMenus(ArrayList<Menu> menus, int position) {
        return audioFrom(menus, position);
    }

    /** The audio items of the search results, from the clicked one on. */
    public static ArrayList<Menu> getSearchAudioMenus(ArrayList<Menu> menus, int position) {
        return audioFrom(menus, position);
    }

    private static ArrayList<Menu> audioFrom(ArrayList<Menu> menus, int position) {
        ArrayList<Menu> audios = new ArrayList<>();
        // menus must not be null. A negative position starts at 0, and a position past the end
        // gives an empty list. Null entries and items that are not audio are skipped, so indices
        // in the result differ from those in menus.
        for (int i = Math.max(position, 0); i < menus.size(); i++) {
            Menu menu = menus.get(i);
            if (menu != null && "audio".equalsIgnoreCase(menu.getType())) {
                audios.add(menu);
            }
        }
        return audios;
    }

    public static boolean deleteAudioFile(File file) {
        // Returns false for null, for a missing file or for a failed delete. The checks
        // short-circuit in that order.
        return file != null && file.exists() && file.delete();
    }
}
