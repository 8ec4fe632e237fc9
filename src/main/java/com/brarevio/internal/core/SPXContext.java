package com.brarevio.internal.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarevio.internal.AdvertisingInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * What the SDK's parts share: the app context, the SDK settings, the network manager, the
 * background pool, the advertising id and the device location.
 */
public interface SPXContext {

    /** Runs network requests on the background pool. */
    interface NetworkManager {
        <T> Future<T> execute(NetworkRequest<T> request);

        /**
         * Chooses the scheme for requests passed to execute afterwards.
         */
        void setUseHTTPS(boolean useHTTPS);
    }

    Context getAppContext();

    /**
     * The SDK's own preferences file, kept apart from the app's default preferences.
     */
    SharedPreferences getSettings();

    NetworkManager getNetworkManager();

    /**
     * The same pool the network manager submits requests to.
     */
    ExecutorService getBackgroundPool();

    AdvertisingInfo.Info getAdvertisingInfo();

    LocationManager getLocationManager();
}
