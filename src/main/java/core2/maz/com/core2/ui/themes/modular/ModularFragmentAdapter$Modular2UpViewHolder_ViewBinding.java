/*
 * Wires the outer two-up row to Modular2UpViewHolder: the row background, the two LinearLayout
 * slots that each receive one inflated pair view, and two plain divider views. ButterKnife.bind in
 * the holder's constructor runs this constructor, and unbind nulls the same five fields and may
 * run only once.
 */
package core2.maz.com.core2.ui.themes.modular;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

public class ModularFragmentAdapter$Modular2UpViewHolder_ViewBinding implements Unbinder {
  private ModularFragmentAdapter.Modular2UpViewHolder target;

  @UiThread
  public ModularFragmentAdapter$Modular2UpViewHolder_ViewBinding(ModularFragmentAdapter.Modular2UpViewHolder target,
      View source) {
    this.target = target;

    target.linLay_module_2up_item = Utils.findRequiredViewAsType(source, R.id.linLay_module_2up_item, "field 'linLay_module_2up_item'", LinearLayout.class);
    target.linLay_2up_item = Utils.findRequiredViewAsType(source, R.id.linLay_2up_item, "field 'linLay_2up_item'", LinearLayout.class);
    // view and view_line are looked up untyped, as the holder only sets their background colour
    // and visibility.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.linLay_2up_pair_item = Utils.findRequiredViewAsType(source, R.id.linLay_2up_pair_item, "field 'linLay_2up_pair_item'", LinearLayout.class);
    target.view_line = Utils.findRequiredView(source, R.id.view_line, "field 'view_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ModularFragmentAdapter.Modular2UpViewHolder target = this.target;
    // Throws on a second call because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linLay_module_2up_item = null;
    target.linLay_2up_item = null;
    target.view = null;
    target.linLay_2up_pair_item = null;
    target.view_line = null;
  }
}
