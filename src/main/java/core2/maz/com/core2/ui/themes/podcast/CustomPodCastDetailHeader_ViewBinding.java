/*
 * Binds the annotated view fields of CustomPodCastDetailHeader by id and clears them again. The
 * constructor looks up each id in the source view and casts the result to the field's type. unbind
 * nulls every field and can succeed only once.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

public class CustomPodCastDetailHeader_ViewBinding implements Unbinder {
  private CustomPodCastDetailHeader target;

  @UiThread
  public CustomPodCastDetailHeader_ViewBinding(CustomPodCastDetailHeader target) {
    // The one-argument form searches the header itself for the ids.
    this(target, target);
  }

  @UiThread
  public CustomPodCastDetailHeader_ViewBinding(CustomPodCastDetailHeader target, View source) {
    this.target = target;

    // Each required lookup fails if its id is missing from the view tree the header inflated, so
    // every id bound here must exist in that layout.
    target.ivDetailHeader = Utils.findRequiredViewAsType(source, R.id.ivDetailHeader, "field 'ivDetailHeader'", MazImageView.class);
    target.tvDetailTime = Utils.findRequiredViewAsType(source, R.id.tvDetailTime, "field 'tvDetailTime'", TextView.class);
    target.ivSave = Utils.findRequiredViewAsType(source, R.id.ivSave, "field 'ivSave'", ImageView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    target.rememberSpot = Utils.findRequiredViewAsType(source, R.id.rememberSpot, "field 'rememberSpot'", ProgressBar.class);
    // viewBottomDetailHeader is kept as a plain View, so no type check is made for it.
    target.viewBottomDetailHeader = Utils.findRequiredView(source, R.id.viewBottomDetailHeader, "field 'viewBottomDetailHeader'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomPodCastDetailHeader target = this.target;
    // target is cleared before the fields, so a second unbind throws IllegalStateException instead
    // of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDetailHeader = null;
    target.tvDetailTime = null;
    target.ivSave = null;
    target.ivShare = null;
    target.ivPlay = null;
    target.rememberSpot = null;
    target.viewBottomDetailHeader = null;
  }
}
