/*
 * Connects a DfpAdViewHolder to the ad view and the two divider lines in an inflated row, and
 * later releases them. ButterKnife.bind in the holder finds this class by its name, the holder's
 * binary name plus _ViewBinding; the constructor fills the fields and unbind clears them.
 */
package core2.maz.com.core2.ui.themes.modular;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import core2.maz.com.core2.R;

public class ModularFragmentAdapter$DfpAdViewHolder_ViewBinding implements Unbinder {
  private ModularFragmentAdapter.DfpAdViewHolder target;

  @UiThread
  public ModularFragmentAdapter$DfpAdViewHolder_ViewBinding(ModularFragmentAdapter.DfpAdViewHolder target,
      View source) {
    this.target = target;

    target.publisherAdView = Utils.findRequiredViewAsType(source, R.id.publisherAdView, "field 'publisherAdView'", PublisherAdView.class);
    target.view_line_top = Utils.findRequiredView(source, R.id.view_line_top, "field 'view_line_top'");
    target.view_line_bottom = Utils.findRequiredView(source, R.id.view_line_bottom, "field 'view_line_bottom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ModularFragmentAdapter.DfpAdViewHolder target = this.target;
    // A second unbind on the same binding throws here, because the first call already set target
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publisherAdView = null;
    target.view_line_top = null;
    target.view_line_bottom = null;
  }
}
