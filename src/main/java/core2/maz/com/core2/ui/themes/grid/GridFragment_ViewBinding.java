/*
 * Assigns GridFragment's recycler and swipe-refresh fields from its view tree and clears them
 * again in unbind. Both lookups are required, so a layout lacking either id makes the constructor
 * throw. No click listeners are installed, and a second unbind throws because target is already
 * null.
 */
package core2.maz.com.core2.ui.themes.grid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;
import core2.maz.com.core2.features.feedrefresh.MazSwipeRefreshLayout;

/**
 * Binds the grid fragment's recycler and refresh layout by id.
 */
public class GridFragment_ViewBinding implements Unbinder {
  private GridFragment target;

  @UiThread
  public GridFragment_ViewBinding(GridFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gridRecycler, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", MazSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
