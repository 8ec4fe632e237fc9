/*
 * Connects the app's accounts to Android's AccountManager. A token request is answered from the
 * token already stored for the account. When no token is stored, and whenever an account is added
 * or credentials are updated, the reply is instead a Bundle holding an intent for
 * BloombergLoginActivity. The caller's AccountAuthenticatorResponse is put into that intent as an
 * extra.
 */
package com.torlelor.bbwa.login;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torlelor.bbwa.R;

/**
 * Account authenticator for the app's accounts. Adding an account, or asking for a token the
 * account does not hold yet, opens BloombergLoginActivity; a stored token is handed out as is.
 */
public class BloombergAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used for AccountManager lookups, string resources and building the login intent.
     */
    private final Context context;

    public BloombergAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return loginIntentBundle(response, accountType);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        // peekAuthToken reads only the token already stored for this account and type; a null or
        // empty result sends the user to the login screen instead.
        String authToken = AccountManager.get(context).peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken)) {
            return loginIntentBundle(response, account.type);
        }
        // A found token is returned together with the account name and type, under the keys
        // AccountManager defines for a direct result.
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Every token type gets the app name as its label.
        return context.getString(R.string.app_name);
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return loginIntentBundle(response, account.type);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Reports false for any list of features, so the account never claims one of the requested
        // features.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * The intent is placed under KEY_INTENT, which signals to AccountManager that user interaction
     * is needed. The response rides along under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE.
     */
    private Bundle loginIntentBundle(AccountAuthenticatorResponse response, String accountType) {
        Intent intent = BloombergLoginActivity.createIntent(context, accountType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
