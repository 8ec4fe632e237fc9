/*
 * Binds CustomPodCastHeader's container, image and two text views by id, and clears them on
 * unbind. A missing id or a view of the wrong type makes the constructor fail. A second unbind
 * throws IllegalStateException because target is nulled first.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

public class CustomPodCastHeader_ViewBinding implements Unbinder {
  private CustomPodCastHeader target;

  @UiThread
  public CustomPodCastHeader_ViewBinding(CustomPodCastHeader target) {
    // The one-argument form searches the header itself for the ids.
    this(target, target);
  }

  @UiThread
  public CustomPodCastHeader_ViewBinding(CustomPodCastHeader target, View source) {
    this.target = target;

    // Each lookup casts to the field's declared type, so the layout's views must be a
    // ConstraintLayout, a MazImageView and TextViews.
    target.headerPodcast = Utils.findRequiredViewAsType(source, R.id.headerPodcast, "field 'headerPodcast'", ConstraintLayout.class);
    target.ivHeader = Utils.findRequiredViewAsType(source, R.id.ivHeader, "field 'ivHeader'", MazImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubTitle = Utils.findRequiredViewAsType(source, R.id.tvSubTitle, "field 'tvSubTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomPodCastHeader target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerPodcast = null;
    target.ivHeader = null;
    target.tvTitle = null;
    target.tvSubTitle = null;
  }
}
