/*
 * Callbacks the presenter drives on the login screen. They show dialogs, toasts and alerts by
 * resource id or by text, open the policy and terms pages, and answer questions about
 * print-subscription entry, skipped login, the header title and the pager item. saveUserData
 * receives a successful login response, passCoreExceptionObjectToView receives a failure, and
 * getLoginActivity exposes the hosting Activity.
 */
package core2.maz.com.core2.ui.login;

import android.app.Activity;
import android.os.Bundle;

import core2.maz.com.core2.data.api.responsemodel.BBLoginResponse;
import core2.maz.com.core2.utills.exception.CoreException;

/**
 * What LoginPresenter asks of the login screen.
 */
public interface ILoginView {

    void showCreateAccountDialog();

    void clickOnHaveAccount();

    void clickOnDoNotHaveAccount();

    void cancelLoginDialog();

    void openEmailPrivacyPolicy();

    void openTermsOfUse();

    void openFacebookPrivacyPolicy();

    void showForgotPasswordDialog();

    void showToastOnUiThread(String message);

    void showAlertDialog(int message);

    void showAlertDialog(String message);

    void showAlertDialogWithListener(int message);

    void facebookButtonClick();

    boolean checkIfFromPrintSub();

    boolean isLoginSkip();

    String getHeaderTitle();

    int getViewPagerItem();

    void callDataPrivacyPolicy(Bundle bundle);

    void saveUserData(BBLoginResponse response);

    void updateLoginTypeValueInActivity(int loginType);

    void passCoreExceptionObjectToView(CoreException coreException);

    Activity getLoginActivity();
}
