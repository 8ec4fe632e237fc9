/*
 * Fills LoginActivity's view fields from a view tree, wires its clickable views, and later undoes
 * both. The constructor looks up each id under source through ButterKnife's Utils and assigns the
 * typed view to the activity field. For the ten clickable views it also keeps the raw view in a
 * view_ field and installs a debouncing listener. unbind first clears the activity's fields and
 * then detaches those listeners, so afterwards no view keeps the activity reachable through a
 * listener.
 */
package core2.maz.com.core2.ui.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;

/**
 * Binds LoginActivity's views to its fields and routes the clicks of the email, social, cancel and
 * link views to target.onClick. unbind may be called only once.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets this to null, and that null is how a repeated unbind is
   * detected.
   */
  private LoginActivity target;

  /**
   * One field per view that gets a click listener, so unbind can detach it.
   */
  private View view_textViewLogInWithEmail;

  private View view_tv_terms_of_use;

  private View view_textViewFacebookPrivacyPolicy;

  private View view_textViewEmailForgotPassword;

  private View view_textViewCreateAccount;

  private View view_tv_cancel;

  private View view_textViewDonotHaveAccount;

  private View view_textViewHaveAccount;

  private View view_linLay_twitter;

  private View view_linLay_facebook;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Binds against the activity's window decor view, so setContentView must already have run;
    // otherwise the required lookups find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required. A missing id throws IllegalStateException with the field description
   * string in its message, and a view of the wrong class fails in the typed lookup or in castView.
   * Fields are filled top to bottom, so an earlier failure leaves the later fields unset.
   */
  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    // Reused for each clickable view. The view is found untyped first so the same object can be
    // cast into the activity field and also kept for unbind.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.emailContainer = Utils.findRequiredViewAsType(source, R.id.emailContainer, "field 'emailContainer'", LinearLayout.class);
    target.emailHeader = Utils.findRequiredViewAsType(source, R.id.image_email_header, "field 'emailHeader'", MazImageView.class);
    target.toolBarHeader = Utils.findRequiredViewAsType(source, R.id.toolBarHeader, "field 'toolBarHeader'", MazImageView.class);
    target.emailBackground = Utils.findRequiredViewAsType(source, R.id.emailBackground, "field 'emailBackground'", RelativeLayout.class);
    target.loginContainer = Utils.findRequiredViewAsType(source, R.id.login_container, "field 'loginContainer'", LinearLayout.class);
    target.loginEmail = Utils.findRequiredViewAsType(source, R.id.editTextLoginEmail, "field 'loginEmail'", EditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.editTextLoginPassword, "field 'loginPassword'", EditText.class);
    target.fbContainer = Utils.findRequiredViewAsType(source, R.id.fbContainer, "field 'fbContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'cancel' and method 'onClick'");
    target.cancel = Utils.castView(view, R.id.tv_cancel, "field 'cancel'", TextView.class);
    view_tv_cancel = view;
    // After a click, the debouncing listener ignores further clicks until the main thread runs the
    // re-enable it posts, so a fast double tap arrives once. All clickable views share one
    // handler, which must branch on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_terms_of_use, "field 'tv_terms_of_use' and method 'onClick'");
    target.tv_terms_of_use = Utils.castView(view, R.id.tv_terms_of_use, "field 'tv_terms_of_use'", TextView.class);
    view_tv_terms_of_use = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txt_email_header = Utils.findRequiredViewAsType(source, R.id.txt_email_header, "field 'txt_email_header'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textViewEmailForgotPassword, "field 'textViewEmailForgotPassword' and method 'onClick'");
    target.textViewEmailForgotPassword = Utils.castView(view, R.id.textViewEmailForgotPassword, "field 'textViewEmailForgotPassword'", TextView.class);
    view_textViewEmailForgotPassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The activity field is named login, though its id is textViewLogInWithEmail.
    view = Utils.findRequiredView(source, R.id.textViewLogInWithEmail, "field 'login' and method 'onClick'");
    target.login = Utils.castView(view, R.id.textViewLogInWithEmail, "field 'login'", TextView.class);
    view_textViewLogInWithEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewCreateAccount, "field 'createAccount' and method 'onClick'");
    target.createAccount = Utils.castView(view, R.id.textViewCreateAccount, "field 'createAccount'", TextView.class);
    view_textViewCreateAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewHaveAccount, "field 'textViewHaveAccount' and method 'onClick'");
    target.textViewHaveAccount = Utils.castView(view, R.id.textViewHaveAccount, "field 'textViewHaveAccount'", TextView.class);
    view_textViewHaveAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The field textViewNotHaveAccount is bound to the id textViewDonotHaveAccount.
    view = Utils.findRequiredView(source, R.id.textViewDonotHaveAccount, "field 'textViewNotHaveAccount' and method 'onClick'");
    target.textViewNotHaveAccount = Utils.castView(view, R.id.textViewDonotHaveAccount, "field 'textViewNotHaveAccount'", TextView.class);
    view_textViewDonotHaveAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.otherLoginOptions = Utils.findRequiredViewAsType(source, R.id.tv_otherLoginOptions, "field 'otherLoginOptions'", TextView.class);
    view = Utils.findRequiredView(source, R.id.textViewFacebookPrivacyPolicy, "field 'fbPrivacy' and method 'onClick'");
    target.fbPrivacy = Utils.castView(view, R.id.textViewFacebookPrivacyPolicy, "field 'fbPrivacy'", TextView.class);
    view_textViewFacebookPrivacyPolicy = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The Facebook and Twitter rows are LinearLayouts, so castView checks against LinearLayout
    // here rather than TextView.
    view = Utils.findRequiredView(source, R.id.linLay_facebook, "field 'linLay_facebook' and method 'onClick'");
    target.linLay_facebook = Utils.castView(view, R.id.linLay_facebook, "field 'linLay_facebook'", LinearLayout.class);
    view_linLay_facebook = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.linLay_twitter, "field 'linLay_twitter' and method 'onClick'");
    target.linLay_twitter = Utils.castView(view, R.id.linLay_twitter, "field 'linLay_twitter'", LinearLayout.class);
    view_linLay_twitter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The remaining views are only read by the activity and get no listener.
    target.linearLayout = Utils.findRequiredViewAsType(source, R.id.listViewLoginOptions, "field 'linearLayout'", LinearLayout.class);
    target.mPrintSubLoginButton = Utils.findRequiredViewAsType(source, R.id.printSubLoginButton, "field 'mPrintSubLoginButton'", TextView.class);
    // Taken as a plain View, so any view class with this id passes.
    target.restoreBorderTop = Utils.findRequiredViewAsType(source, R.id.restore_border_top, "field 'restoreBorderTop'", View.class);
  }

  /**
   * A second call throws because target is already null. Otherwise target is cleared before
   * anything else, so the binding stops pointing at the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, not just the clickable ones, so the activity drops
    // all its view references.
    target.toolbar = null;
    target.emailContainer = null;
    target.emailHeader = null;
    target.toolBarHeader = null;
    target.emailBackground = null;
    target.loginContainer = null;
    target.loginEmail = null;
    target.loginPassword = null;
    target.fbContainer = null;
    target.cancel = null;
    target.tv_terms_of_use = null;
    target.txt_email_header = null;
    target.textViewEmailForgotPassword = null;
    target.login = null;
    target.createAccount = null;
    target.textViewHaveAccount = null;
    target.textViewNotHaveAccount = null;
    target.otherLoginOptions = null;
    target.fbPrivacy = null;
    target.linLay_facebook = null;
    target.linLay_twitter = null;
    target.linearLayout = null;
    target.mPrintSubLoginButton = null;
    target.restoreBorderTop = null;

    // Detaches each stored listener. Every view_ field is non-null here, because a constructor
    // that returned normally set all of them.
    view_textViewLogInWithEmail.setOnClickListener(null);
    view_textViewLogInWithEmail = null;
    view_tv_terms_of_use.setOnClickListener(null);
    view_tv_terms_of_use = null;
    view_textViewFacebookPrivacyPolicy.setOnClickListener(null);
    view_textViewFacebookPrivacyPolicy = null;
    view_textViewEmailForgotPassword.setOnClickListener(null);
    view_textViewEmailForgotPassword = null;
    view_textViewCreateAccount.setOnClickListener(null);
    view_textViewCreateAccount = null;
    view_tv_cancel.setOnClickListener(null);
    view_tv_cancel = null;
    view_textViewDonotHaveAccount.setOnClickListener(null);
    view_textViewDonotHaveAccount = null;
    view_textViewHaveAccount.setOnClickListener(null);
    view_textViewHaveAccount = null;
    view_linLay_twitter.setOnClickListener(null);
    view_linLay_twitter = null;
    view_linLay_facebook.setOnClickListener(null);
    view_linLay_facebook = null;
  }
}
