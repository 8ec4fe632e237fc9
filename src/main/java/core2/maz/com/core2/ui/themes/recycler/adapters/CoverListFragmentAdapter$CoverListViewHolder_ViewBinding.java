/*
 * Links each view field of CoverListFragmentAdapter.CoverListViewHolder to its view in the
 * inflated card layout by id, and clears those links again in unbind.
 */
package core2.maz.com.core2.ui.themes.recycler.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torritra.customLayouts.image.MazImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

public class CoverListFragmentAdapter$CoverListViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null to mark the bindings as cleared.
   */
  private CoverListFragmentAdapter.CoverListViewHolder target;

  @UiThread
  public CoverListFragmentAdapter$CoverListViewHolder_ViewBinding(CoverListFragmentAdapter.CoverListViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException naming the field when the id is missing
    // from the layout or the view has a different type. Here coverItemImage is looked up as a
    // MazImageView.
    target.coverListItemTitle = Utils.findRequiredViewAsType(source, R.id.coverListItemTitle, "field 'coverListItemTitle'", TextView.class);
    target.linLay_save_share_options = Utils.findRequiredViewAsType(source, R.id.linLay_save_share_options, "field 'linLay_save_share_options'", LinearLayout.class);
    target.download = Utils.findRequiredViewAsType(source, R.id.download, "field 'download'", ImageView.class);
    target.downloading = Utils.findRequiredViewAsType(source, R.id.downloading, "field 'downloading'", TextView.class);
    target.offlineAvail = Utils.findRequiredViewAsType(source, R.id.offlineAvail, "field 'offlineAvail'", LinearLayout.class);
    target.save = Utils.findRequiredViewAsType(source, R.id.save, "field 'save'", ImageView.class);
    target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    target.coverItemImage = Utils.findRequiredViewAsType(source, R.id.coverItemImage, "field 'coverItemImage'", MazImageView.class);
    target.imageViewCoverPlayVideo = Utils.findRequiredViewAsType(source, R.id.imageViewCoverPlayVideo, "field 'imageViewCoverPlayVideo'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  /**
   * target is cleared before the fields, so a second call throws IllegalStateException instead of
   * nulling twice. Afterwards the holder no longer references any of its views.
   */
  @Override
  @CallSuper
  public void unbind() {
    CoverListFragmentAdapter.CoverListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverListItemTitle = null;
    target.linLay_save_share_options = null;
    target.download = null;
    target.downloading = null;
    target.offlineAvail = null;
    target.save = null;
    target.share = null;
    target.coverItemImage = null;
    target.imageViewCoverPlayVideo = null;
    target.progressBar = null;
  }
}
