/*
 * Connects PlayerFragment's fields to views under the fragment's root and sends taps on the small
 * player bar and on the collapse control to toggleBottomSheet. The collapse view only gets a
 * listener and is not stored in any field. unbind clears every field and both listeners, and it
 * throws if called a second time.
 */
package core2.maz.com.core2.features.audioplayer.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public class PlayerFragment_ViewBinding implements Unbinder {
  private PlayerFragment target;

  /**
   * Small player bar, kept so unbind can remove its click listener.
   */
  private View view2131296439;

  /**
   * Collapse control, kept only so its listener can be removed.
   */
  private View view2131296650;

  @UiThread
  public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    this.target = target;

    View view;
    target.bottomWrapper = Utils.findRequiredViewAsType(source, R.id.bottom_wrapper, "field 'bottomWrapper'", FrameLayout.class);
    target.clCanvas = Utils.findRequiredViewAsType(source, R.id.clCanvas, "field 'clCanvas'", CoordinatorLayout.class);
    target.cpvsPlayerLarge = Utils.findRequiredViewAsType(source, R.id.cpvsPlayerLarge, "field 'cpvsPlayerLarge'", CustomPlayerViewLarge.class);
    // The whole CustomPlayerViewSmall acts as a tap target, while its own play and forward buttons
    // keep the listeners set by CustomPlayerViewSmall_ViewBinding.
    view = Utils.findRequiredView(source, R.id.cpvsPlayerSmall, "field 'cpvsPlayerSmall' and method 'toggleBottomSheet'");
    target.cpvsPlayerSmall = Utils.castView(view, R.id.cpvsPlayerSmall, "field 'cpvsPlayerSmall'", CustomPlayerViewSmall.class);
    view2131296439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleBottomSheet();
      }
    });
    target.ivTranslate = Utils.findRequiredViewAsType(source, R.id.ivTranslate, "field 'ivTranslate'", MazImageView.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", RelativeLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeLayout.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.btnCLose, "field 'btnClose'", Button.class);
    // Both the bar and this control call the same toggleBottomSheet, so either one triggers the
    // same toggle.
    view = Utils.findRequiredView(source, R.id.ivCollapse, "method 'toggleBottomSheet'");
    view2131296650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleBottomSheet();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerFragment target = this.target;
    // Stops a second unbind, since target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomWrapper = null;
    target.clCanvas = null;
    target.cpvsPlayerLarge = null;
    target.cpvsPlayerSmall = null;
    target.ivTranslate = null;
    target.bottomSheet = null;
    target.swipeLayout = null;
    target.btnClose = null;

    view2131296439.setOnClickListener(null);
    view2131296439 = null;
    view2131296650.setOnClickListener(null);
    view2131296650 = null;
  }
}
