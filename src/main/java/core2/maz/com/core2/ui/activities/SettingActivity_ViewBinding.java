/*
 * Binds the settings screen's views to fields of a SettingActivity and routes their clicks back to
 * it. The constructor looks up each view by id under a root view and stores it in the activity's
 * field. For fourteen clickable views it also installs a debouncing listener that calls the
 * activity's single onClick with the clicked view, and keeps its own reference to each of those
 * views. unbind reverses this once: it nulls every field it set on the activity and detaches every
 * listener it installed, using the kept references. Binding needs the activity's layout already
 * inflated, and unbind may be called only once per instance.
 */
package core2.maz.com.core2.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import core2.maz.com.core2.R;

/**
 * Holds the bound activity and the views carrying listeners, so that unbind can undo exactly what
 * the constructor did.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value afterwards marks the binding as
   * spent, which unbind uses to reject a second call.
   */
  private SettingActivity target;

  /**
   * Each of the fourteen View fields below holds one view that got a click listener, so unbind can
   * detach it. The activity's own field for that view is nulled before listeners are removed, so
   * these references are the ones used for that step.
   */
  private View view2131297065;

  private View view2131297066;

  private View view2131297227;

  private View view2131296925;

  private View view2131297144;

  private View view2131297132;

  private View view2131296468;

  private View view2131297136;

  private View view2131296711;

  private View view2131297150;

  private View view2131297068;

  private View view2131297234;

  private View view2131297067;

  private View view2131297199;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is cast into the activity's field, kept in this object's
    // own field, then given its listener.
    View view;
    target.toolbarContainer = Utils.findRequiredViewAsType(source, R.id.toolbarContainer, "field 'toolbarContainer'", Toolbar.class);
    target.linLaySettings = Utils.findRequiredViewAsType(source, R.id.linLaySettings, "field 'linLaySettings'", LinearLayout.class);
    target.toolbar_title = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbar_title'", TextView.class);
    target.linLayLogin = Utils.findRequiredViewAsType(source, R.id.linLayLogin, "field 'linLayLogin'", LinearLayout.class);
    target.tv_save_content = Utils.findRequiredViewAsType(source, R.id.tv_save_content, "field 'tv_save_content'", TextView.class);
    // No class is given here, so the field receives the plain View found under the id, whatever
    // its type.
    target.view_create_account = Utils.findRequiredView(source, R.id.view_create_account, "field 'view_create_account'");
    target.rel_create_account = Utils.findRequiredViewAsType(source, R.id.rel_create_account, "field 'rel_create_account'", RelativeLayout.class);
    // The description string only feeds the error message if this lookup or the cast below fails.
    view = Utils.findRequiredView(source, R.id.textViewSettingLogIn, "field 'login' and method 'onClick'");
    target.login = Utils.castView(view, R.id.textViewSettingLogIn, "field 'login'", TextView.class);
    view2131297065 = view;
    // DebouncingOnClickListener ignores a further click arriving before the main thread runs its
    // next posted task, so a fast double tap reaches onClick once. The anonymous class captures
    // the final target parameter, not this.target, which is why unbind must remove the listener
    // rather than only clear target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener forwards to the same onClick, which receives the clicked view as p0 and
        // must tell the fourteen views apart from it, for example by its id.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewSettingLogout, "field 'logout' and method 'onClick'");
    target.logout = Utils.castView(view, R.id.textViewSettingLogout, "field 'logout'", TextView.class);
    view2131297066 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_subscriptions = Utils.findRequiredViewAsType(source, R.id.tv_subscriptions, "field 'tv_subscriptions'", TextView.class);
    target.viewSubHeader = Utils.findRequiredView(source, R.id.viewSubHeader, "field 'viewSubHeader'");
    target.linLaySubscription = Utils.findRequiredViewAsType(source, R.id.linLaySubscription, "field 'linLaySubscription'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_subscription_settings, "field 'tv_subscription_settings' and method 'onClick'");
    target.tv_subscription_settings = Utils.castView(view, R.id.tv_subscription_settings, "field 'tv_subscription_settings'", TextView.class);
    view2131297227 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSubscriptionHelp, "field 'tvSubscriptionHelp' and method 'onClick'");
    target.tvSubscriptionHelp = Utils.castView(view, R.id.tvSubscriptionHelp, "field 'tvSubscriptionHelp'", TextView.class);
    // Stored in a field declared further down. Field declaration order does not follow binding
    // order; only each field's pairing with its view matters to unbind.
    view2131297150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.restore, "field 'restore' and method 'onClick'");
    target.restore = Utils.castView(view, R.id.restore, "field 'restore'", TextView.class);
    view2131296925 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_help = Utils.findRequiredViewAsType(source, R.id.tv_help, "field 'tv_help'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvFAQ, "field 'tvFAQ' and method 'onClick'");
    target.tvFAQ = Utils.castView(view, R.id.tvFAQ, "field 'tvFAQ'", TextView.class);
    view2131297144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.viewFAQ = Utils.findRequiredView(source, R.id.view_faq, "field 'viewFAQ'");
    view = Utils.findRequiredView(source, R.id.tvAppHelp, "field 'tvAppHelp' and method 'onClick'");
    target.tvAppHelp = Utils.castView(view, R.id.tvAppHelp, "field 'tvAppHelp'", TextView.class);
    view2131297132 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.line_view = Utils.findRequiredView(source, R.id.line_view, "field 'line_view'");
    view = Utils.findRequiredView(source, R.id.deletePdf, "field 'deletePdf' and method 'onClick'");
    target.deletePdf = Utils.castView(view, R.id.deletePdf, "field 'deletePdf'", TextView.class);
    view2131296468 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.scAutoCache = Utils.findRequiredViewAsType(source, R.id.scAutoCache, "field 'scAutoCache'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.tvClearCache, "field 'tvClearCache' and method 'onClick'");
    target.tvClearCache = Utils.castView(view, R.id.tvClearCache, "field 'tvClearCache'", TextView.class);
    view2131297136 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.linLay_data = Utils.findRequiredViewAsType(source, R.id.linLay_data, "field 'linLay_data'", LinearLayout.class);
    // A LinearLayout row rather than a TextView is clickable here, so a tap anywhere in that row
    // reaches onClick.
    view = Utils.findRequiredView(source, R.id.linLay_location, "field 'linLay_location' and method 'onClick'");
    target.linLay_location = Utils.castView(view, R.id.linLay_location, "field 'linLay_location'", LinearLayout.class);
    view2131296711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.linLay_cations = Utils.findRequiredViewAsType(source, R.id.linLay_cations, "field 'linLay_cations'", LinearLayout.class);
    target.tv_captions_on = Utils.findRequiredViewAsType(source, R.id.tv_captions_on, "field 'tv_captions_on'", TextView.class);
    target.sc_captions = Utils.findRequiredViewAsType(source, R.id.sc_captions, "field 'sc_captions'", SwitchCompat.class);
    target.tv_data = Utils.findRequiredViewAsType(source, R.id.tv_data, "field 'tv_data'", TextView.class);
    target.tv_location = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tv_location'", TextView.class);
    target.tv_countryName = Utils.findRequiredViewAsType(source, R.id.tv_countryName, "field 'tv_countryName'", TextView.class);
    target.tv_legal = Utils.findRequiredViewAsType(source, R.id.tv_legal, "field 'tv_legal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textViewSettingPrivacyPolicy, "field 'privacyPolicy' and method 'onClick'");
    target.privacyPolicy = Utils.castView(view, R.id.textViewSettingPrivacyPolicy, "field 'privacyPolicy'", TextView.class);
    view2131297067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewSettingTermsAndCondition, "field 'terms' and method 'onClick'");
    target.terms = Utils.castView(view, R.id.textViewSettingTermsAndCondition, "field 'terms'", TextView.class);
    view2131297068 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.linLay_testing = Utils.findRequiredViewAsType(source, R.id.linLay_testing, "field 'linLay_testing'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_testing_option, "field 'tv_testing_option' and method 'onClick'");
    target.tv_testing_option = Utils.castView(view, R.id.tv_testing_option, "field 'tv_testing_option'", TextView.class);
    view2131297234 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_maz, "field 'tv_maz' and method 'onClick'");
    target.tv_maz = Utils.castView(view, R.id.tv_maz, "field 'tv_maz'", TextView.class);
    view2131297199 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field name and the id differ; the lookup follows R.id.progressBarDialog and requires
    // that view to be a RelativeLayout.
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressBarDialog, "field 'progressContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second call finds target null and throws, so each instance must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared right after the check, so from here on this object holds no reference to the
    // activity.
    this.target = null;

    // Nulls exactly the fields the constructor set; code in the activity that touches these views
    // after unbind meets null.
    target.toolbarContainer = null;
    target.linLaySettings = null;
    target.toolbar_title = null;
    target.linLayLogin = null;
    target.tv_save_content = null;
    target.view_create_account = null;
    target.rel_create_account = null;
    target.login = null;
    target.logout = null;
    target.tv_subscriptions = null;
    target.viewSubHeader = null;
    target.linLaySubscription = null;
    target.tv_subscription_settings = null;
    target.tvSubscriptionHelp = null;
    target.restore = null;
    target.tv_help = null;
    target.tvFAQ = null;
    target.viewFAQ = null;
    target.tvAppHelp = null;
    target.line_view = null;
    target.deletePdf = null;
    target.scAutoCache = null;
    target.tvClearCache = null;
    target.linLay_data = null;
    target.linLay_location = null;
    target.linLay_cations = null;
    target.tv_captions_on = null;
    target.sc_captions = null;
    target.tv_data = null;
    target.tv_location = null;
    target.tv_countryName = null;
    target.tv_legal = null;
    target.privacyPolicy = null;
    target.terms = null;
    target.linLay_testing = null;
    target.tv_testing_option = null;
    target.tv_maz = null;
    target.progressContainer = null;

    // Detaching each listener drops the anonymous class's hold on the activity. Each kept view is
    // non-null here, because the constructor either set all fourteen or threw before an instance
    // existed.
    view2131297065.setOnClickListener(null);
    view2131297065 = null;
    view2131297066.setOnClickListener(null);
    view2131297066 = null;
    view2131297227.setOnClickListener(null);
    view2131297227 = null;
    view2131297150.setOnClickListener(null);
    view2131297150 = null;
    view2131296925.setOnClickListener(null);
    view2131296925 = null;
    view2131297144.setOnClickListener(null);
    view2131297144 = null;
    view2131297132.setOnClickListener(null);
    view2131297132 = null;
    view2131296468.setOnClickListener(null);
    view2131296468 = null;
    view2131297136.setOnClickListener(null);
    view2131297136 = null;
    view2131296711.setOnClickListener(null);
    view2131296711 = null;
    view2131297067.setOnClickListener(null);
    view2131297067 = null;
    view2131297068.setOnClickListener(null);
    view2131297068 = null;
    view2131297234.setOnClickListener(null);
    view2131297234 = null;
    view2131297199.setOnClickListener(null);
    view2131297199 = null;
  }
}
