/*
 * Connects the fields of GridFragmentAdapter.SingleViewHolder to the views of the single-item
 * layout by resource ID and releases them again. The constructor looks up each view inside the
 * source view, including a second subscription row, and assigns it to the matching holder field.
 * unbind clears its holder reference first and then sets each of those fields back to null, so the
 * holder stops referring to its views.
 */
package core2.maz.com.core2.ui.themes.grid;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torritra.customLayouts.image.MazImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

/**
 * One instance serves one holder for one bind and unbind cycle.
 */
public class GridFragmentAdapter$SingleViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder filled by the constructor; unbind reads it once and then clears it.
   */
  private GridFragmentAdapter.SingleViewHolder target;

  @UiThread
  public GridFragmentAdapter$SingleViewHolder_ViewBinding(GridFragmentAdapter.SingleViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the ID is absent or the
    // view has another type, so each ID must exist in the inflated layout; the image is requested
    // as a custom image view subclass.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.gridImageSingleItem, "field 'imageView'", MazImageView.class);
    target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.gridTitle, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.subtitles, "field 'subTitle'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    // The purchase container and its in-app and subscription rows are looked up here as layouts
    // and text views.
    target.CtaContainer = Utils.findRequiredViewAsType(source, R.id.CtaContainer, "field 'CtaContainer'", RelativeLayout.class);
    target.iapContainer = Utils.findRequiredViewAsType(source, R.id.relativeLayoutInAppContainer, "field 'iapContainer'", RelativeLayout.class);
    target.subsContainer = Utils.findRequiredViewAsType(source, R.id.relativeLayoutSubsContainer, "field 'subsContainer'", RelativeLayout.class);
    target.iapLabel = Utils.findRequiredViewAsType(source, R.id.textViewInAppLabel, "field 'iapLabel'", TextView.class);
    target.iapPrice = Utils.findRequiredViewAsType(source, R.id.textViewInAppPrice, "field 'iapPrice'", TextView.class);
    target.subsLabel = Utils.findRequiredViewAsType(source, R.id.textViewSubsLeftLabel, "field 'subsLabel'", TextView.class);
    target.subsPrice = Utils.findRequiredViewAsType(source, R.id.textViewSubsPrice, "field 'subsPrice'", TextView.class);
    target.subsRightLabel = Utils.findRequiredViewAsType(source, R.id.textViewSubsRightLabel, "field 'subsRightLabel'", TextView.class);
    target.iapRightLabel = Utils.findRequiredViewAsType(source, R.id.textViewIapRightLabel, "field 'iapRightLabel'", TextView.class);
    target.textViewTimeCounter = Utils.findRequiredViewAsType(source, R.id.textViewTimeCounter, "field 'textViewTimeCounter'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.offlineAvailContainer = Utils.findRequiredViewAsType(source, R.id.offlineAvail, "field 'offlineAvailContainer'", LinearLayout.class);
    target.downloading = Utils.findRequiredViewAsType(source, R.id.downloading, "field 'downloading'", TextView.class);
    target.tv_time_view_left = Utils.findRequiredViewAsType(source, R.id.tv_time_view_left, "field 'tv_time_view_left'", TextView.class);
    target.tv_time_view_price_text = Utils.findRequiredViewAsType(source, R.id.tv_time_view_price_text, "field 'tv_time_view_price_text'", TextView.class);
    target.tv_time_view_right = Utils.findRequiredViewAsType(source, R.id.tv_time_view_right, "field 'tv_time_view_right'", TextView.class);
    target.time_view_layout = Utils.findRequiredViewAsType(source, R.id.time_view_layout, "field 'time_view_layout'", RelativeLayout.class);
    // The last four bindings cover a second subscription row: its left text, price text, right
    // text and enclosing layout.
    target.tv_subscriptionSecond_left = Utils.findRequiredViewAsType(source, R.id.tv_subscriptionSecond_left, "field 'tv_subscriptionSecond_left'", TextView.class);
    target.tv_subscriptionSecond_price_text = Utils.findRequiredViewAsType(source, R.id.tv_subscriptionSecond_price_text, "field 'tv_subscriptionSecond_price_text'", TextView.class);
    target.tv_subscriptionSecond_right = Utils.findRequiredViewAsType(source, R.id.tv_subscriptionSecond_right, "field 'tv_subscriptionSecond_right'", TextView.class);
    target.subscriptionSecondLayout = Utils.findRequiredViewAsType(source, R.id.subscriptionSecondLayout, "field 'subscriptionSecondLayout'", RelativeLayout.class);
  }

  /**
   * CallSuper requires any override to call this method so the fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    GridFragmentAdapter.SingleViewHolder target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected even while the holder object stays alive.
    target.imageView = null;
    target.download = null;
    target.title = null;
    target.subTitle = null;
    target.description = null;
    target.CtaContainer = null;
    target.iapContainer = null;
    target.subsContainer = null;
    target.iapLabel = null;
    target.iapPrice = null;
    target.subsLabel = null;
    target.subsPrice = null;
    target.subsRightLabel = null;
    target.iapRightLabel = null;
    target.textViewTimeCounter = null;
    target.progressBar = null;
    target.offlineAvailContainer = null;
    target.downloading = null;
    target.tv_time_view_left = null;
    target.tv_time_view_price_text = null;
    target.tv_time_view_right = null;
    target.time_view_layout = null;
    // The second subscription row's views are cleared together with the rest.
    target.tv_subscriptionSecond_left = null;
    target.tv_subscriptionSecond_price_text = null;
    target.tv_subscriptionSecond_right = null;
    target.subscriptionSecondLayout = null;
  }
}
