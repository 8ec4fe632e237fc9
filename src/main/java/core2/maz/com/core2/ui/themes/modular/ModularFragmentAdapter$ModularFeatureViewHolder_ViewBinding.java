/*
 * Binds the views of a feature story card to ModularFeatureViewHolder and releases them. The
 * holder's constructor calls ButterKnife.bind, which finds this class through the holder's binary
 * name plus _ViewBinding and runs the constructor against the inflated
 * modular_feature_item_layout. The holder fields are usable only after that constructor returns.
 * unbind nulls all twelve fields once and throws if called again.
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

public class ModularFragmentAdapter$ModularFeatureViewHolder_ViewBinding implements Unbinder {
  private ModularFragmentAdapter.ModularFeatureViewHolder target;

  @UiThread
  public ModularFragmentAdapter$ModularFeatureViewHolder_ViewBinding(ModularFragmentAdapter.ModularFeatureViewHolder target,
      View source) {
    this.target = target;

    // Every lookup here is required: a missing ID or a view of another class makes the constructor
    // throw, naming the field in the message, so the layout and the holder's field types must stay
    // in step.
    target.linLay_feature_item = Utils.findRequiredViewAsType(source, R.id.linLay_feature_item, "field 'linLay_feature_item'", LinearLayout.class);
    target.linLay_feature_timeStamp = Utils.findRequiredViewAsType(source, R.id.linLay_feature_timeStamp, "field 'linLay_feature_timeStamp'", LinearLayout.class);
    // squareView and view_line stay plain View, since the holder changes only their background and
    // visibility.
    target.squareView = Utils.findRequiredView(source, R.id.squareView, "field 'squareView'");
    target.tv_timeStamp = Utils.findRequiredViewAsType(source, R.id.tv_timeStamp, "field 'tv_timeStamp'", TextView.class);
    target.linLay_feature_issue = Utils.findRequiredViewAsType(source, R.id.linLay_feature_issue, "field 'linLay_feature_issue'", LinearLayout.class);
    target.tv_inIssue = Utils.findRequiredViewAsType(source, R.id.tv_inIssue, "field 'tv_inIssue'", TextView.class);
    target.bookView = Utils.findRequiredViewAsType(source, R.id.bookView, "field 'bookView'", ImageView.class);
    // iv_feature must be a MazImageView in the layout to match the holder's field type.
    target.iv_feature = Utils.findRequiredViewAsType(source, R.id.iv_feature, "field 'iv_feature'", MazImageView.class);
    target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.tv_by_feature = Utils.findRequiredViewAsType(source, R.id.tv_by_feature, "field 'tv_by_feature'", TextView.class);
    target.view_line = Utils.findRequiredView(source, R.id.view_line, "field 'view_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ModularFragmentAdapter.ModularFeatureViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linLay_feature_item = null;
    target.linLay_feature_timeStamp = null;
    target.squareView = null;
    target.tv_timeStamp = null;
    target.linLay_feature_issue = null;
    target.tv_inIssue = null;
    target.bookView = null;
    target.iv_feature = null;
    target.tv_heading = null;
    target.tv_description = null;
    target.tv_by_feature = null;
    target.view_line = null;
  }
}
