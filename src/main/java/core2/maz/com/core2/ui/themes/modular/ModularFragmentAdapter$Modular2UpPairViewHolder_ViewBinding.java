/*
 * Binds the eight views of one half of a two-up story pair to a Modular2UpPairViewHolder and
 * releases them again. The holder's ButterKnife.bind call locates this class by the holder's
 * binary name with _ViewBinding added and runs the constructor on the inflated pair layout. The
 * returned Unbinder's unbind nulls every field the constructor set.
 */
package core2.maz.com.core2.ui.themes.modular;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import com.torritra.customLayouts.image.MazImageView;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

public class ModularFragmentAdapter$Modular2UpPairViewHolder_ViewBinding implements Unbinder {
  private ModularFragmentAdapter.Modular2UpPairViewHolder target;

  @UiThread
  public ModularFragmentAdapter$Modular2UpPairViewHolder_ViewBinding(ModularFragmentAdapter.Modular2UpPairViewHolder target,
      View source) {
    this.target = target;

    // Each typed lookup throws if the ID is missing from source or the view is not of the given
    // class; the quoted field name appears in that error message.
    target.linLay_module_2up_item_pair = Utils.findRequiredViewAsType(source, R.id.linLay_module_2up_item_pair, "field 'linLay_module_2up_item_pair'", LinearLayout.class);
    target.linLay_2up_timeStamp = Utils.findRequiredViewAsType(source, R.id.linLay_2up_timeStamp, "field 'linLay_2up_timeStamp'", LinearLayout.class);
    // squareView only has to exist, so it stays a plain View; the holder only recolours its
    // background.
    target.squareView = Utils.findRequiredView(source, R.id.squareView, "field 'squareView'");
    target.tv_timeStamp = Utils.findRequiredViewAsType(source, R.id.tv_timeStamp, "field 'tv_timeStamp'", TextView.class);
    target.linLay_issue = Utils.findRequiredViewAsType(source, R.id.linLay_issue, "field 'linLay_issue'", LinearLayout.class);
    target.bookView = Utils.findRequiredViewAsType(source, R.id.bookView, "field 'bookView'", ImageView.class);
    target.iv_2up_pair = Utils.findRequiredViewAsType(source, R.id.iv_2up_pair, "field 'iv_2up_pair'", MazImageView.class);
    target.tv_2up_pair_text = Utils.findRequiredViewAsType(source, R.id.tv_2up_pair_text, "field 'tv_2up_pair_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModularFragmentAdapter.Modular2UpPairViewHolder target = this.target;
    // Clearing target first marks the binding as spent, so any later unbind call throws at the
    // check above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linLay_module_2up_item_pair = null;
    target.linLay_2up_timeStamp = null;
    target.squareView = null;
    target.tv_timeStamp = null;
    target.linLay_issue = null;
    target.bookView = null;
    target.iv_2up_pair = null;
    target.tv_2up_pair_text = null;
  }
}
