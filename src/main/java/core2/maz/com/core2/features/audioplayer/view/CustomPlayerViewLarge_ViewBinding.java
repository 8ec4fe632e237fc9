/*
 * Connects CustomPlayerViewLarge to its inflated children: the constructor finds each bound id
 * under source, checks its type and stores it in the target's field, and gives five of the views a
 * debounced click listener that calls the matching target method. Those five views are also kept
 * here so unbind can later detach their listeners. unbind nulls every bound field and listener
 * reference and may run only once.
 */
package core2.maz.com.core2.features.audioplayer.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

public class CustomPlayerViewLarge_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null here marks the binding as already released.
   */
  private CustomPlayerViewLarge target;

  /**
   * These five view references are kept only so unbind can remove the click listeners set on them.
   */
  private View viewSpeed;

  private View viewBackward;

  private View viewPlay;

  private View viewForward;

  private View viewCast;

  @UiThread
  public CustomPlayerViewLarge_ViewBinding(CustomPlayerViewLarge target) {
    // Uses the view itself as the root to search, matching a bind on the view after it has
    // inflated its children.
    this(target, target);
  }

  @UiThread
  public CustomPlayerViewLarge_ViewBinding(final CustomPlayerViewLarge target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted field name if the id is missing or the view is not of the given
    // class.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvAudioTitleLarge = Utils.findRequiredViewAsType(source, R.id.tvAudioTitleLarge, "field 'tvAudioTitleLarge'", TextView.class);
    target.seekBarAudio = Utils.findRequiredViewAsType(source, R.id.seekBarAudio, "field 'seekBarAudio'", SeekBar.class);
    target.tv_currentDuration = Utils.findRequiredViewAsType(source, R.id.tvCurrentDuration, "field 'tv_currentDuration'", TextView.class);
    target.tv_totalDuration = Utils.findRequiredViewAsType(source, R.id.tvTotalDuration, "field 'tv_totalDuration'", TextView.class);
    // Found and cast in two steps because the untyped view is also kept for its click listener;
    // the message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.ivSpeed, "field 'ivSpeed' and method 'onSpeedClicked'");
    target.ivSpeed = Utils.castView(view, R.id.ivSpeed, "field 'ivSpeed'", ImageView.class);
    viewSpeed = view;
    // The debouncing listener ignores clicks that arrive before its pending re-enable runs on the
    // main thread, so a rapid double tap calls onSpeedClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeedClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBackward, "field 'ivBackward' and method 'backward'");
    target.ivBackward = Utils.castView(view, R.id.ivBackward, "field 'ivBackward'", ImageView.class);
    viewBackward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backward();
      }
    });
    // The id is ivPlay but the field is ivPlayPause; taps call onPlay.
    view = Utils.findRequiredView(source, R.id.ivPlay, "field 'ivPlayPause' and method 'onPlay'");
    target.ivPlayPause = Utils.castView(view, R.id.ivPlay, "field 'ivPlayPause'", ImageView.class);
    viewPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlay();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivForward, "field 'ivForward' and method 'forward'");
    target.ivForward = Utils.castView(view, R.id.ivForward, "field 'ivForward'", ImageView.class);
    viewForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forward();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivCast, "field 'ivCast' and method 'cast'");
    target.ivCast = Utils.castView(view, R.id.ivCast, "field 'ivCast'", ImageView.class);
    viewCast = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cast();
      }
    });
    // The remaining views are bound without click listeners.
    target.ivVolDown = Utils.findRequiredViewAsType(source, R.id.ivVolDown, "field 'ivVolDown'", ImageView.class);
    target.ivVolUp = Utils.findRequiredViewAsType(source, R.id.ivVolUp, "field 'ivVolUp'", ImageView.class);
    target.volSeekBar = Utils.findRequiredViewAsType(source, R.id.volSeekBar, "field 'volSeekBar'", SeekBar.class);
    target.viewBottom = Utils.findRequiredView(source, R.id.viewBottom, "field 'viewBottom'");
    target.ivCollapse = Utils.findRequiredViewAsType(source, R.id.ivCollapse, "field 'ivCollapse'", ImageView.class);
    target.playerSmallLarge = Utils.findRequiredViewAsType(source, R.id.player_small_large, "field 'playerSmallLarge'", ConstraintLayout.class);
    target.ivLogoLarge = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogoLarge'", MazImageView.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, R.id.ivBackground, "field 'ivBackground'", MazImageView.class);
    target.viewGradient = Utils.findRequiredView(source, R.id.viewGradient, "field 'viewGradient'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomPlayerViewLarge target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding no longer holds the target.
    this.target = null;

    // Every field the constructor set is nulled.
    target.tvDate = null;
    target.tvAudioTitleLarge = null;
    target.seekBarAudio = null;
    target.tv_currentDuration = null;
    target.tv_totalDuration = null;
    target.ivSpeed = null;
    target.ivBackward = null;
    target.ivPlayPause = null;
    target.ivForward = null;
    target.ivCast = null;
    target.ivVolDown = null;
    target.ivVolUp = null;
    target.volSeekBar = null;
    target.viewBottom = null;
    target.ivCollapse = null;
    target.playerSmallLarge = null;
    target.ivLogoLarge = null;
    target.ivBackground = null;
    target.viewGradient = null;

    // Removing each listener drops the anonymous class that holds target, then the view reference
    // itself is released.
    viewSpeed.setOnClickListener(null);
    viewSpeed = null;
    viewBackward.setOnClickListener(null);
    viewBackward = null;
    viewPlay.setOnClickListener(null);
    viewPlay = null;
    viewForward.setOnClickListener(null);
    viewForward = null;
    viewCast.setOnClickListener(null);
    viewCast = null;
  }
}
