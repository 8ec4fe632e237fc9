/*
 * Connects the fields of GridFragmentAdapter.RegularViewHolder to the views of a tile layout by
 * resource ID and releases them again. The constructor looks up each view inside the source view
 * and assigns it to the matching holder field. unbind clears its holder reference first and then
 * sets each of those fields back to null, so the holder stops referring to its views.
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
 * Instances are only useful between the constructor and one unbind call.
 */
public class GridFragmentAdapter$RegularViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder filled by the constructor; unbind reads it once and then clears it.
   */
  private GridFragmentAdapter.RegularViewHolder target;

  @UiThread
  public GridFragmentAdapter$RegularViewHolder_ViewBinding(GridFragmentAdapter.RegularViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the ID is absent or the
    // view has another type, so each ID must exist in the inflated layout; the image is requested
    // as a custom image view subclass.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.gridImage, "field 'imageView'", MazImageView.class);
    target.gridTitle = Utils.findRequiredViewAsType(source, R.id.gridTitle, "field 'gridTitle'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitle'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.textViewTimeRemaining = Utils.findRequiredViewAsType(source, R.id.textFreeAccess, "field 'textViewTimeRemaining'", TextView.class);
    target.iapLockText = Utils.findRequiredViewAsType(source, R.id.iapText, "field 'iapLockText'", TextView.class);
    target.subsLockText = Utils.findRequiredViewAsType(source, R.id.subsText, "field 'subsLockText'", TextView.class);
    target.iapButton = Utils.findRequiredViewAsType(source, R.id.textViewIapPrice, "field 'iapButton'", TextView.class);
    target.subsButton = Utils.findRequiredViewAsType(source, R.id.textViewSubsPrice, "field 'subsButton'", TextView.class);
    target.iapContainer = Utils.findRequiredViewAsType(source, R.id.iapContainer, "field 'iapContainer'", LinearLayout.class);
    target.subsContainer = Utils.findRequiredViewAsType(source, R.id.subsContainer, "field 'subsContainer'", LinearLayout.class);
    target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.download, "field 'downloadIcon'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    target.offlineAvailContainer = Utils.findRequiredViewAsType(source, R.id.offlineAvail, "field 'offlineAvailContainer'", LinearLayout.class);
    target.downloading_for_offline = Utils.findRequiredViewAsType(source, R.id.downloading, "field 'downloading_for_offline'", TextView.class);
    target.tv_time_view_left = Utils.findRequiredViewAsType(source, R.id.tv_time_view_left, "field 'tv_time_view_left'", TextView.class);
    target.tv_time_view_price_text = Utils.findRequiredViewAsType(source, R.id.tv_time_view_price_text, "field 'tv_time_view_price_text'", TextView.class);
    target.tv_time_view_right = Utils.findRequiredViewAsType(source, R.id.tv_time_view_right, "field 'tv_time_view_right'", TextView.class);
    target.time_view_layout = Utils.findRequiredViewAsType(source, R.id.time_view_layout, "field 'time_view_layout'", RelativeLayout.class);
  }

  /**
   * CallSuper requires any override to call this method so the fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    GridFragmentAdapter.RegularViewHolder target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be collected even while the holder object stays alive.
    target.imageView = null;
    target.gridTitle = null;
    target.subTitle = null;
    target.description = null;
    target.textViewTimeRemaining = null;
    target.iapLockText = null;
    target.subsLockText = null;
    target.iapButton = null;
    target.subsButton = null;
    target.iapContainer = null;
    target.subsContainer = null;
    target.downloadIcon = null;
    target.progressBar = null;
    target.linearLayout = null;
    target.offlineAvailContainer = null;
    target.downloading_for_offline = null;
    target.tv_time_view_left = null;
    target.tv_time_view_price_text = null;
    target.tv_time_view_right = null;
    target.time_view_layout = null;
  }
}
