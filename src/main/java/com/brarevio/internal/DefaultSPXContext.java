package com.brarevio.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarevio.internal.core.LocationManager;
import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The SDK context of an app: settings live in their own SharedPreferences file, work runs on a
 * cached thread pool.
 */
public class DefaultSPXContext implements SPXContext {
    private static final String SETTINGS_NAME = "com.brarevio.spotx.settings";
    private static final String VAST_URL_KEY = "spot_market_request.vast_search_url";

    private final Context _appContext;
    private final SharedPreferences _settings;
    /**
     * Threads are created on demand and reused once idle; network requests and other background
     * work share this pool.
     */
    private final ExecutorService _pool = Executors.newCachedThreadPool();
    private final AdvertisingInfo _advertisingInfo;
    private final LocationManager _locationManager;
    private final NetworkManager _networkManager = new NetworkManager() {
        // Read when each request is submitted, so a change applies only to requests executed after
        // it.
        private boolean _useHTTPS = false;

        @Override
        public <T> Future<T> execute(NetworkRequest<T> request) {
            // The scheme is fixed on the request before it is queued, so it runs with the value
            // current at submission.
            request.setUseHTTPS(_useHTTPS);
            return _pool.submit(request);
        }

        @Override
        public void setUseHTTPS(boolean useHTTPS) {
            _useHTTPS = useHTTPS;
        }
    };

    public DefaultSPXContext(Context context) {
        _appContext = context;
        _settings = context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
        // The ad server base (VAST search and client settings) comes from the app's server setting
        // when one is given.
        String base = System.getProperty("core2.base.url");
        if (base != null && !base.isEmpty()) {
            _settings.edit().putString(VAST_URL_KEY, base.replaceAll("/+$", "") + "/vast/2.0/")
                    .putString("settings_loader.settings_url", base.replaceAll("/+$", "") + "/settings/v1/").apply();
        }
        // This runs before _locationManager is assigned, so during this call getLocationManager()
        // on this context still returns null.
        _advertisingInfo = new AdvertisingInfo(this);
        _advertisingInfo.load();
        // Location updates need a looper, so the manager is made here, on the caller's (main) thread.
        _locationManager = new DefaultLocationManager(this);
    }

    @Override
    public Context getAppContext() {
        return _appContext;
    }

    @Override
    public SharedPreferences getSettings() {
        return _settings;
    }

    @Override
    public NetworkManager getNetworkManager() {
        return _networkManager;
    }

    @Override
    public ExecutorService getBackgroundPool() {
        return _pool;
    }

    @Override
    public AdvertisingInfo.Info getAdvertisingInfo() {
        return _advertisingInfo.getInfo();
    }

    @Override
    public LocationManager getLocationManager() {
        return _locationManager;
    }
}
