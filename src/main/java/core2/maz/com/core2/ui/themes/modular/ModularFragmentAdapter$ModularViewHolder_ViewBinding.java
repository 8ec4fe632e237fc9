/*
 * Binds the module container's title text and the LinearLayout that receives one inflated view per
 * story to ModularViewHolder, and clears both on unbind. The holder's ButterKnife.bind call
 * reaches this constructor by class name, and unbind is valid once.
 */
package core2.maz.com.core2.ui.themes.modular;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

public class ModularFragmentAdapter$ModularViewHolder_ViewBinding implements Unbinder {
  private ModularFragmentAdapter.ModularViewHolder target;

  @UiThread
  public ModularFragmentAdapter$ModularViewHolder_ViewBinding(ModularFragmentAdapter.ModularViewHolder target,
      View source) {
    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // linLay_module must be a LinearLayout in modular_item_layout to match the holder field that
    // story views are appended to.
    target.linLay_module = Utils.findRequiredViewAsType(source, R.id.linLay_module, "field 'linLay_module'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModularFragmentAdapter.ModularViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.linLay_module = null;
  }
}
