/*
 * Connects Facebook sign-in to the app's own login. initializeFacebookCallback creates a new
 * callback manager and registers it with the shared LoginManager, and the login screens pass their
 * activity results through getCallbackManager. On success the Facebook token is stored first, then
 * LoginAndRegistrationManger.loginWithFacebook runs on a new background thread, and any
 * CoreException it throws appears as a toast on the UI thread.
 */
package core2.maz.com.core2.managers;

import android.app.Activity;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import core2.maz.com.core2.data.api.LoginAndRegistrationManger;
import core2.maz.com.core2.utills.exception.CoreException;

/**
 * Facebook sign-in: keeps the callback manager the login screens forward their results to, and
 * on success signs the user in with the Facebook token.
 */
public class FacebookManager {

    /**
     * Null until initializeFacebookCallback runs, and each call replaces it, so results must go to
     * the manager from the latest call.
     */
    private static CallbackManager callbackManager;

    public static CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public static void initializeFacebookCallback(final Activity activity) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is stored before the thread starts, so it is already saved when
                // loginWithFacebook runs.
                PersistentManager.setFBToken(loginResult.getAccessToken().getToken());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoginAndRegistrationManger.loginWithFacebook();
                        } catch (final CoreException e) {
                            // A toast must be shown on the UI thread, so the failure message is
                            // posted back through the activity.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, e.getExceptionMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
