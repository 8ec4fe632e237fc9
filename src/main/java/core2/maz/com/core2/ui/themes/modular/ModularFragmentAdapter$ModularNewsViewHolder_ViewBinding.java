/*
 * Attaches the seventeen views of a news story card to ModularNewsViewHolder and detaches them
 * again. ButterKnife.bind in the holder's constructor finds this class by appending _ViewBinding
 * to the holder's binary name, then runs the constructor with the inflated card as source. unbind
 * sets every field back to null and works once per binding.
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

/**
 * ButterKnife binding for ModularNewsViewHolder. tv_heading and tv_description must be
 * TextView in modular_news_item_layout, or the typed lookup throws.
 */
public class ModularFragmentAdapter$ModularNewsViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled; it is null after unbind, and that is what the repeat-call
   * check tests.
   */
  private ModularFragmentAdapter.ModularNewsViewHolder target;

  @UiThread
  public ModularFragmentAdapter$ModularNewsViewHolder_ViewBinding(ModularFragmentAdapter.ModularNewsViewHolder target,
      View source) {
    this.target = target;

    // Lookups run in field order, and the first missing ID or mismatched view type throws, so
    // later fields stay unset if an earlier one fails.
    target.linLay_module_news_item = Utils.findRequiredViewAsType(source, R.id.linLay_module_news_item, "field 'linLay_module_news_item'", LinearLayout.class);
    target.linLay_news_timeStamp = Utils.findRequiredViewAsType(source, R.id.linLay_news_timeStamp, "field 'linLay_news_timeStamp'", LinearLayout.class);
    // squareView and view_line are untyped lookups; the holder only changes their backgrounds and
    // visibility.
    target.squareView = Utils.findRequiredView(source, R.id.squareView, "field 'squareView'");
    target.tv_timeStamp = Utils.findRequiredViewAsType(source, R.id.tv_timeStamp, "field 'tv_timeStamp'", TextView.class);
    target.linLay_new_issue = Utils.findRequiredViewAsType(source, R.id.linLay_new_issue, "field 'linLay_new_issue'", LinearLayout.class);
    target.tv_inIssue = Utils.findRequiredViewAsType(source, R.id.tv_inIssue, "field 'tv_inIssue'", TextView.class);
    target.bookView = Utils.findRequiredViewAsType(source, R.id.bookView, "field 'bookView'", ImageView.class);
    // Both image slots, iv_news_image and iv_description, must be MazImageView, while
    // iv_view_heading and circleView may be any ImageView.
    target.iv_news_image = Utils.findRequiredViewAsType(source, R.id.iv_news_image, "field 'iv_news_image'", MazImageView.class);
    target.iv_view_heading = Utils.findRequiredViewAsType(source, R.id.iv_view_heading, "field 'iv_view_heading'", ImageView.class);
    // The heading is cast to TextView, because setMaxWidth and invalidate in the holder rely
    // on that type.
    target.tv_heading = Utils.findRequiredViewAsType(source, R.id.tv_heading, "field 'tv_heading'", TextView.class);
    target.circleView = Utils.findRequiredViewAsType(source, R.id.circleView, "field 'circleView'", ImageView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    // linLay_desc_image, iv_description and tv_description_image form the image-summary variant
    // that the holder shows instead of tv_description when a story has a summary cover.
    target.linLay_desc_image = Utils.findRequiredViewAsType(source, R.id.linLay_desc_image, "field 'linLay_desc_image'", LinearLayout.class);
    target.iv_description = Utils.findRequiredViewAsType(source, R.id.iv_description, "field 'iv_description'", MazImageView.class);
    target.tv_description_image = Utils.findRequiredViewAsType(source, R.id.tv_description_image, "field 'tv_description_image'", TextView.class);
    target.tv_by_txt = Utils.findRequiredViewAsType(source, R.id.tv_by_txt, "field 'tv_by_txt'", TextView.class);
    target.view_line = Utils.findRequiredView(source, R.id.view_line, "field 'view_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ModularFragmentAdapter.ModularNewsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeat call fail at the check above.
    this.target = null;

    target.linLay_module_news_item = null;
    target.linLay_news_timeStamp = null;
    target.squareView = null;
    target.tv_timeStamp = null;
    target.linLay_new_issue = null;
    target.tv_inIssue = null;
    target.bookView = null;
    target.iv_news_image = null;
    target.iv_view_heading = null;
    target.tv_heading = null;
    target.circleView = null;
    target.tv_description = null;
    target.linLay_desc_image = null;
    target.iv_description = null;
    target.tv_description_image = null;
    target.tv_by_txt = null;
    target.view_line = null;
  }
}
