package core2.maz.com.core2.features.feedrefresh;

import android.os.AsyncTask;
import android.text.TextUtils;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.utills.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Refresh state is kept in static fields, so each new instance replaces the parent and callback of
 * any earlier one.
 */
public class PullToRefreshFeed {

    public static  Menu parentMenu;
    public static RefreshFeed refreshFeed;

    public PullToRefreshFeed(RefreshFeed refreshFeed) {
        this.refreshFeed = refreshFeed;
    }

    /**
     * Reloads one menu's content through AppFeedManager, then loads again the child sections the
     * server has changed since they were stored.
     */
    public class RefreshFeedAsynkTask extends AsyncTask<Void, Void, Void> {
        Exception exception = null;
        private String localMenuIdentifier;
        public RefreshFeedAsynkTask(String localMenuIdentifier) {
            this.localMenuIdentifier = localMenuIdentifier;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Menu menu = AppFeedManager.getItem(localMenuIdentifier);
                // The stored copies are kept before the reload replaces them in the tree.
                HashMap<String, Menu> storedMenus = new HashMap<>(AppFeedManager.myMap);
                AppFeedManager.loadChildren(menu, false);
                ArrayList<Menu> sections = AppFeedManager.getMenus(localMenuIdentifier);
                if (sections != null) {
                    for (Menu section : sections) {
                        // New sections were loaded with their parent; a stored section counts as
                        // changed when its modified date is later than the stored one.
                        Menu itemMenu = storedMenus.get(section.getIdentifier());
                        if (!TextUtils.isEmpty(section.getModified()) && itemMenu != null && isModifiedDate(section, itemMenu)) {
                            AppFeedManager.loadChildren(section, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Also runs after an exception, so the spinner always stops.
            if (refreshFeed != null) { refreshFeed.finishRefresh(parentMenu); }
            super.onPostExecute(aVoid);
        }
    }

    public void startPullToRefresh(Menu parentMenu) {
        this.parentMenu = parentMenu;
        new RefreshFeedAsynkTask(parentMenu.getIdentifier()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true when there is no local copy or the current date is strictly later.
     */
    private boolean isModifiedDate(Menu currentMenu, Menu localMenu) {
        boolean isModifiedDate = false;
        if(localMenu == null) {
            isModifiedDate = true;
        } else {
            // The pattern uses hh, a 12-hour field, to parse both dates.
            Date currentMenuDate = DateUtils.getDateObject(currentMenu.getModified(), "yyyy-MM-dd hh:mm:ss");
            Date localMenuDate = DateUtils.getDateObject(localMenu.getModified(), "yyyy-MM-dd hh:mm:ss");
            if (currentMenuDate.after( localMenuDate) ){
                isModifiedDate = true;
            }
        }
        return isModifiedDate;
    }
}
