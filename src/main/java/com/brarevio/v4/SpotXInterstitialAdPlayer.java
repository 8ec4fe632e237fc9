/*
 * Bridges the v4 player API onto the v3 SDK. load turns the first observer's request into v3
 * builder parameters, waits for one ad on a background thread, and posts the result to the main
 * thread, where it becomes the shared _group and goes to every observer. start shows that group in
 * the v3 interstitial and relays the v3 group's events to the observers, so it must follow a
 * successful load. close marks the player closed, so a load result still on its way is dropped.
 */
package com.brarevio.v4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brarevio.v3.SpotX;
import com.brarevio.v3.SpotXAdBuilder;
import com.brarevio.v3.view.InterstitialPresentationController;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Loads one ad group through the v3 SDK (channel and custom values from the first observer's
 * request) and shows it full screen with the v3 interstitial when started.
 */
public class SpotXInterstitialAdPlayer extends SpotXAdPlayer {
    private static final long LOAD_TIMEOUT_SECONDS = 10;
    private final Handler _main = new Handler(Looper.getMainLooper());
    private Activity _activity;
    private SpotXAdGroup _group;
    private boolean _closed;

    @Override
    public void load(final Activity activity) {
        _activity = activity;
        // With no observer there is no request to take, so nothing is loaded.
        if (observers.isEmpty()) {
            return;
        }
        SpotX.initialize(activity);
        // Only the first observer supplies the request; the others just receive the results.
        SpotXAdRequest request = observers.get(0).requestForPlayer(this);
        final SpotXAdBuilder builder = SpotX.newAdBuilder(request.channel);
        for (Map.Entry<String, Object> entry : request.custom.entrySet()) {
            Object value = entry.getValue();
            // Collection values become string arrays, e.g. a list [1, 2] is sent as "1" and "2";
            // any other value goes through String.valueOf, so null is sent as "null".
            if (value instanceof Collection) {
                Collection<?> items = (Collection<?>) value;
                String[] values = new String[items.size()];
                int i = 0;
                for (Object item : items) {
                    values[i++] = String.valueOf(item);
                }
                builder.param(entry.getKey(), values);
            } else {
                builder.param(entry.getKey(), String.valueOf(value));
            }
        }
        Executors.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                com.brarevio.v3.SpotXAdGroup group = null;
                Exception error = null;
                try {
                    // A failure, a timeout after 10 seconds or an interruption all arrive as the
                    // error, with a null group.
                    group = builder.loadWithCount(1).get(LOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                } catch (Exception e) {
                    error = e;
                }
                final com.brarevio.v3.SpotXAdGroup loaded = group;
                final Exception failure = error;
                // Results go through the main looper, so _group and the observer calls are touched
                // on the main thread.
                _main.post(new Runnable() {
                    @Override
                    public void run() {
                        // After close the result is thrown away and no observer hears of it.
                        if (_closed) {
                            return;
                        }
                        // A failed load clears _group, so start does nothing until a later load
                        // succeeds.
                        _group = loaded != null ? new SpotXAdGroup(loaded) : null;
                        for (Observer observer : observers) {
                            observer.onLoadedAds(SpotXInterstitialAdPlayer.this, _group, failure);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void start() {
        // Without a loaded, non-empty group or an activity, start is silently ignored.
        if (_group == null || _group.ads.isEmpty() || _activity == null) {
            return;
        }
        _group.getV3Group().registerObserver(new com.brarevio.v3.SpotXAdGroup.Observer() {
            @Override
            public void onClick(com.brarevio.v3.SpotXAd ad) {
                // find maps the v3 ad back to the v4 ad of this group, so observers see the same
                // object on each event for ads loaded here.
                for (Observer o : observers) o.onClick(_group.find(ad));
            }

            @Override
            public void onComplete(com.brarevio.v3.SpotXAd ad) {
                for (Observer o : observers) o.onComplete(_group.find(ad));
            }

            @Override
            public void onError(com.brarevio.v3.SpotXAd ad, Error error) {
                for (Observer o : observers) o.onError(_group.find(ad), new Exception(error));
            }

            @Override
            public void onGroupComplete() {
                for (Observer o : observers) o.onGroupComplete(_group);
            }

            @Override
            public void onGroupStart() {
                for (Observer o : observers) o.onGroupStart(_group);
            }

            @Override
            public void onSkip(com.brarevio.v3.SpotXAd ad) {
                for (Observer o : observers) o.onSkip(_group.find(ad));
            }

            @Override
            public void onStart(com.brarevio.v3.SpotXAd ad) {
                for (Observer o : observers) o.onStart(_group.find(ad));
            }

            @Override
            public void onTimeUpdate(com.brarevio.v3.SpotXAd ad, int position) {
                // The v3 position is in milliseconds and is passed on in seconds, e.g. 2500
                // becomes 2.5.
                for (Observer o : observers) o.onTimeUpdate(_group.find(ad), position / 1000.0);
            }
        });
        InterstitialPresentationController.show(_activity, _group.getV3Group());
    }

    @Override
    public void stop() {
        if (_group != null) {
            // The group and activity stay, so a later start registers a new relay and shows the
            // group again.
            _group.getV3Group().unregisterAll();
        }
    }

    @Override
    public void close() {
        _closed = true;
        if (_group != null) {
            _group.getV3Group().unregisterAll();
        }
        _group = null;
        _activity = null;
    }
}
