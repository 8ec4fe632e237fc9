/*
 * Connects CustomPlayerViewSmall's fields to the views of its inflated layout and sends taps on
 * the play and forward buttons to onPlay and forward. The constructor looks up each required id in
 * the source view and assigns the result to the target's fields. unbind reverses this by nulling
 * every field and detaching the two listeners it kept references to, and it may run only once.
 */
package core2.maz.com.core2.features.audioplayer.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

public class CustomPlayerViewSmall_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and the null value also marks that the bindings were cleared.
   */
  private CustomPlayerViewSmall target;

  /**
   * Play button, kept so unbind can remove its click listener.
   */
  private View view2131296658;

  /**
   * Forward button, kept so unbind can remove its click listener.
   */
  private View view2131296654;

  @UiThread
  public CustomPlayerViewSmall_ViewBinding(CustomPlayerViewSmall target) {
    // Passes the target as its own source, since the custom view's children live inside it.
    this(target, target);
  }

  @UiThread
  public CustomPlayerViewSmall_ViewBinding(final CustomPlayerViewSmall target, View source) {
    this.target = target;

    View view;
    target.viewMargin = Utils.findRequiredView(source, R.id.viewMargin, "field 'viewMargin'");
    // Looked up as a plain View first, so the same reference can be cast into the field and also
    // given a click listener.
    view = Utils.findRequiredView(source, R.id.ivPlay, "field 'ivPlayPause' and method 'onPlay'");
    target.ivPlayPause = Utils.castView(view, R.id.ivPlay, "field 'ivPlayPause'", ImageView.class);
    view2131296658 = view;
    // The debouncing listener drops rapid repeat taps before onPlay is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivForward, "field 'ivForward' and method 'forward'");
    target.ivForward = Utils.castView(view, R.id.ivForward, "field 'ivForward'", ImageView.class);
    view2131296654 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forward();
      }
    });
    // Each lookup throws if the id is missing or the view has a different type, so a layout
    // mismatch shows up during binding instead of later as a null field.
    target.tvAudioTitle = Utils.findRequiredViewAsType(source, R.id.tvAudioTitle, "field 'tvAudioTitle'", TextView.class);
    target.viewOverlay = Utils.findRequiredView(source, R.id.viewOverlay, "field 'viewOverlay'");
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.ivLock, "field 'ivLock'", ImageView.class);
    target.playerSmallActive = Utils.findRequiredViewAsType(source, R.id.player_small_active, "field 'playerSmallActive'", ConstraintLayout.class);
    target.groupLocked = Utils.findRequiredViewAsType(source, R.id.groupLocked, "field 'groupLocked'", Group.class);
    target.groupFull = Utils.findRequiredViewAsType(source, R.id.groupFull, "field 'groupFull'", Group.class);
    target.ivLogoSmall = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogoSmall'", MazImageView.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", MazImageView.class);
    target.viewGradient = Utils.findRequiredView(source, R.id.viewGradient, "field 'viewGradient'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomPlayerViewSmall target = this.target;
    // A second unbind fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewMargin = null;
    target.ivPlayPause = null;
    target.ivForward = null;
    target.tvAudioTitle = null;
    target.viewOverlay = null;
    target.ivLock = null;
    target.playerSmallActive = null;
    target.groupLocked = null;
    target.groupFull = null;
    target.ivLogoSmall = null;
    target.ivBackground = null;
    target.viewGradient = null;

    // Removing the listeners keeps the buttons from holding the target through the anonymous
    // listener classes.
    view2131296658.setOnClickListener(null);
    view2131296658 = null;
    view2131296654.setOnClickListener(null);
    view2131296654 = null;
  }
}
