package core2.maz.com.core2.managers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;

import java.util.HashMap;

/**
 * Fonts and header style of the feed lists, from the app's resources; typefaces are loaded from
 * the assets once and kept.
 */
public class FontManger {

    /**
     * Keyed by asset name. Holds null for names that failed to load.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static String getPrimaryFontName(Context context) {
        return context.getString(R.string.kPrimaryAppFontName);
    }

    public static String getHeaderFontName(Context context) {
        return context.getString(R.string.kFeedItemHeaderFontName);
    }

    public static String getHeaderColor(Context context) {
        return context.getString(R.string.kFeedItemHeaderColor);
    }

    public static boolean isHeaderCaps(Context context) {
        return context.getResources().getBoolean(R.bool.kFeedItemHeaderAllCaps);
    }

    /**
     * The typeface of the font asset with that name, or null when there is none.
     */
    public static synchronized Typeface getTypeface(String fontName) {
        if (TextUtils.isEmpty(fontName))
            return null;
        // containsKey rather than get, so a font that failed is cached as null and not loaded
        // again.
        if (!typefaces.containsKey(fontName)) {
            Typeface typeface = null;
            try {
                // createFromAsset throws a RuntimeException for a missing or unreadable asset.
                typeface = Typeface.createFromAsset(MyApplication.getAppContext().getAssets(), fontName);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            typefaces.put(fontName, typeface);
        }
        return typefaces.get(fontName);
    }
}
