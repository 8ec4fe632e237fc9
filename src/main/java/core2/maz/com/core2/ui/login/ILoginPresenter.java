/*
 * Actions the login screen hands to its presenter: email login or sign-up, Twitter and Facebook
 * logins, cancelling the dialog, opening the policy and terms pages, showing the create-account
 * and forgot-password dialogs, and switching between the have-account and no-account forms.
 */
package core2.maz.com.core2.ui.login;

/**
 * What the login screen asks of its presenter.
 */
public interface ILoginPresenter {

    void handleLogInSignupWithEmail(String email, String password, int loginSignUpMode);

    void handleTwitterApiCall(String token, String tokenSecret, int loginType);

    void performClickOnFacebookButton();

    void handleFaceBookApiCall();

    void performCancelLoginDialogOperation();

    void performClickToOpenEmailPrivacyPolicy();

    void performClickToOpenTermsOfUse();

    void performClickToOpenFaceBookPrivacyPolicy();

    void performClickToShowCreateAnAccountDialog();

    void performClickToShowForgotPasswordDialog();

    void handleClickOnHaveAccount();

    void handleClickOnDoNotHaveAccount();
}
