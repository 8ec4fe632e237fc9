package core2.maz.com.core2.features.feedrefresh;

import core2.maz.com.core2.data.model.Menu;

/**
 * Callback fired once a pull-to-refresh of a section has finished loading.
 */
public interface RefreshFeed {
    /**
     * PullToRefreshFeed calls this from onPostExecute, on the main thread, with its static
     * parentMenu.
     */
    void finishRefresh(Menu parent);
}
