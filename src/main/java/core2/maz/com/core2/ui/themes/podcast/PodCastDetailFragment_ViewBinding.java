/*
 * Assigns the four detail-page fields from source and nulls them again in unbind; no click
 * listeners are involved. The header id must hold a CustomPodCastDetailHeader, otherwise the typed
 * lookup throws. After unbind the fields are null and must not be read. target is cleared at the
 * same time, so calling unbind twice throws IllegalStateException.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

/**
 * Binds the podcast detail fragment's header, date, summary and title views by id.
 */
public class PodCastDetailFragment_ViewBinding implements Unbinder {
  private PodCastDetailFragment target;

  @UiThread
  public PodCastDetailFragment_ViewBinding(PodCastDetailFragment target, View source) {
    this.target = target;

    target.customPodCastDetailHeader = Utils.findRequiredViewAsType(source, R.id.customPodCastDetailHeader, "field 'customPodCastDetailHeader'", CustomPodCastDetailHeader.class);
    target.tvDetailDate = Utils.findRequiredViewAsType(source, R.id.tvDetailDate, "field 'tvDetailDate'", TextView.class);
    target.tvDetailSummary = Utils.findRequiredViewAsType(source, R.id.tvDetailSummary, "field 'tvDetailSummary'", TextView.class);
    target.tvDetailTitle = Utils.findRequiredViewAsType(source, R.id.tvDetailTitle, "field 'tvDetailTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PodCastDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customPodCastDetailHeader = null;
    target.tvDetailDate = null;
    target.tvDetailSummary = null;
    target.tvDetailTitle = null;
  }
}
