/*
 * Connects ModularFragment's recyclerView and swipeRefreshLayout fields to views in the inflated
 * layout by id, and clears them on unbind.
 */
package core2.maz.com.core2.ui.themes.modular;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

public class ModularFragment_ViewBinding implements Unbinder {
  private ModularFragment target;

  @UiThread
  public ModularFragment_ViewBinding(ModularFragment target, View source) {
    this.target = target;

    // Throws if either id is missing or belongs to a view of another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.themeListRecycler, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swip, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModularFragment target = this.target;
    // Only one unbind per binding is allowed; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
