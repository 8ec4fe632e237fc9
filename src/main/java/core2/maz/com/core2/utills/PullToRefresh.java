/*
 * One-method callback interface that takes the parent Menu of a finished pull-to-refresh.
 */
package core2.maz.com.core2.utills;

import core2.maz.com.core2.model.Menu;

public interface PullToRefresh {
    public void finishPullToRefresh(Menu parentMenu);
}
