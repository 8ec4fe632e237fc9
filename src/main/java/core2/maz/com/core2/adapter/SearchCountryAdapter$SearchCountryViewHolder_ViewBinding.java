/*
 * Binds the two views of a country row holder from its item view and releases them on unbind. The
 * constructor looks up each view by id and type. unbind nulls both fields and the target, so a
 * second unbind throws IllegalStateException.
 */
package core2.maz.com.core2.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

public class SearchCountryAdapter$SearchCountryViewHolder_ViewBinding implements Unbinder {
  private SearchCountryAdapter.SearchCountryViewHolder target;

  @UiThread
  public SearchCountryAdapter$SearchCountryViewHolder_ViewBinding(
      SearchCountryAdapter.SearchCountryViewHolder target, View source) {
    this.target = target;

    // Fails with an exception naming the field when the id is missing or the view is not of the
    // given type.
    target.linLay_country = Utils.findRequiredViewAsType(source, R.id.linLay_country, "field 'linLay_country'", LinearLayout.class);
    target.tv_countryName = Utils.findRequiredViewAsType(source, R.id.tv_countryName, "field 'tv_countryName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchCountryAdapter.SearchCountryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind reaches the exception above.
    this.target = null;

    target.linLay_country = null;
    target.tv_countryName = null;
  }
}
