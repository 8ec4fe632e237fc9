/*
 * Looks up each child view of a podcast row by resource id and stores it in the matching field of
 * the row holder, and unbind sets those same fields back to null. The constructor must run on the
 * UI thread, and unbind may be called only once per binding, because the first call drops the
 * stored target.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

public class PodCastAdapter$PodCastViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the row holder until unbind runs; a null value marks the bindings as already cleared.
   */
  private PodCastAdapter.PodCastViewHolder target;

  @UiThread
  public PodCastAdapter$PodCastViewHolder_ViewBinding(PodCastAdapter.PodCastViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from the inflated layout or the view has
    // another class, and the quoted field name identifies the field in that error.
    target.podCastItem = Utils.findRequiredViewAsType(source, R.id.podCastItem, "field 'podCastItem'", ConstraintLayout.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.ivDetailArrow = Utils.findRequiredViewAsType(source, R.id.ivDetailArrow, "field 'ivDetailArrow'", ImageView.class);
    target.ivSave = Utils.findRequiredViewAsType(source, R.id.ivSave, "field 'ivSave'", ImageView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.downloading = Utils.findRequiredViewAsType(source, R.id.downloading, "field 'downloading'", TextView.class);
    target.offlineAvail = Utils.findRequiredViewAsType(source, R.id.offlineAvail, "field 'offlineAvail'", LinearLayout.class);
    target.ivPlay = Utils.findRequiredViewAsType(source, R.id.ivPlay, "field 'ivPlay'", ImageView.class);
    target.rememberSpot = Utils.findRequiredViewAsType(source, R.id.rememberSpot, "field 'rememberSpot'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PodCastAdapter.PodCastViewHolder target = this.target;
    // A second unbind call finds the target already null and throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field stops the holder from keeping references to the row's views.
    target.podCastItem = null;
    target.tvDate = null;
    target.tvTitle = null;
    target.tvSummary = null;
    target.tvTime = null;
    target.ivDetailArrow = null;
    target.ivSave = null;
    target.ivShare = null;
    target.ivDownload = null;
    target.downloading = null;
    target.offlineAvail = null;
    target.ivPlay = null;
    target.rememberSpot = null;
  }
}
