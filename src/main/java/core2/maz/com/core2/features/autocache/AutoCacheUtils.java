/*
 * Pre-downloads articles and images from unlocked feed sections so they can be read offline, and
 * reports whether an item can be shown from that cache. autoCacheFeed checks connectivity and the
 * stored setting, then turns each identifier into a menu. It passes each unlocked menu to
 * autoCacheArticlesForOffline, which picks the child list by layout and caches qualifying children
 * through autoCacheItems, up to the configured limit. isAutoCacheAvailable is the read side and
 * looks for the same cached files.
 */
package core2.maz.com.core2.features.autocache;

import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

public class AutoCacheUtils {

    public static void autoCacheFeed(final ArrayList<String> mAutoCacheList) {
        if (!AppUtils.isInternetAvailableOnDevice()) {
            return;
        }
        if (!isAutoCachingEnabledInSettings()) {
            return;
        }

        // Identifiers with no matching menu, or whose menu is locked by purchases, are skipped
        // without stopping the loop.
        for (String str : mAutoCacheList) {
            Menu menu = AppFeedManager.getItem(str);
            if (menu != null && isNotLocked(menu)) {
                autoCacheArticlesForOffline(menu);
            }
        }
    }

    private static boolean isNotLocked(Menu menu) {
        return !PurchaseHelper.getInstance().isLocked(menu);
    }

    private static void autoCacheArticlesForOffline(Menu menu) {
        ArrayList<Menu> mSubList;
        // A layout of "module", in any letter case, takes its children from the modular list;
        // every other layout uses the plain menu list.
        if (!menu.getLayout().equalsIgnoreCase("module")) {
            mSubList = AppFeedManager.getMenus(menu.getIdentifier());
        } else {
            mSubList = AppFeedManager.getModularMenuList(menu.getIdentifier());
        }

        if (mSubList == null || mSubList.isEmpty()) {
            return;
        }
        // The list only counts cached children. The cap is checked after each add, so with a limit
        // of 5 the fifth qualifying child is cached and then the loop stops. A limit of zero or
        // below is never equalled and caps nothing.
        ArrayList<String> mSelectedList = new ArrayList<>();
        for (Menu mItem : mSubList) {
            if (mItem != null && AppUtils.isAutoCacheType(mItem)) {
                mSelectedList.add(mItem.getIdentifier());
                AppUtils.saveCoverImageForOffline(mItem, menu);
                autoCacheItems(mItem);
                if (mSelectedList.size() == AppConfig.kAutoCacheItemLimitCount) {
                    break;
                }
            }
        }
    }

    private static void autoCacheItems(Menu mItem) {
        // An existing cached file means the item is skipped, so repeated runs do not fetch it
        // again. Types other than article and image are ignored.
        if ("article".equalsIgnoreCase(mItem.getType()) && !AppUtils.getAutoCachedArticleFile(mItem).exists()) {
            AppUtils.savedArticleForOffline(mItem, false, true);
        } else if ("image".equalsIgnoreCase(mItem.getType()) && !AppUtils.getAutoCachedImageFile(mItem).exists()) {
            AppUtils.saveImageForOffline(mItem);
        }
    }

    public static boolean isAutoCacheAvailable(Menu mMenu, boolean mAvailable) {
        // Only turns a false answer into true: the device must be offline, the item an auto-cache
        // type, and a cached article or image file must exist. When online, or when mAvailable is
        // already true, the input comes back unchanged.
        if (mMenu != null &&
                !AppUtils.isInternetAvailableOnDevice() && AppUtils.isAutoCacheType(mMenu) && !mAvailable &&
                (AppUtils.getAutoCachedArticleFile(mMenu).exists() || AppUtils.getAutoCachedImageFile(mMenu).exists())) {
            return true;
        }
        return mAvailable;
    }

    private static boolean isAutoCachingEnabledInSettings() {
        // When the user flag is not set, caching defaults to on; otherwise the stored enabled flag
        // decides.
        if (PersistentManager.isAutoCacheUserEnabled()) {
            return PersistentManager.isAutoCacheEnabled();
        }
        return true;
    }
}
