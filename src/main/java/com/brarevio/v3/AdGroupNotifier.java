/*
 * Fans each observer event out synchronously, on the caller's thread, to every observer in the
 * list it was given. The list is kept by reference, so observers registered or removed later are
 * seen.
 */
package com.brarevio.v3;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * AdGroupNotifier
 */
class AdGroupNotifier implements SpotXAdGroup.Observer {

    private final List<SpotXAdGroup.Observer> _observers;

    AdGroupNotifier(@NonNull List<SpotXAdGroup.Observer> observers) {
        _observers = observers;
    }

    @Override
    public void onClick(SpotXAd ad) {
        // Walks from the last index down to 0, so the most recently added observer hears first. An
        // observer that removes itself during its callback does not make the loop skip another
        // one. An empty list calls nothing.
        for (int i = _observers.size(); i > 0; i--) {
            _observers.get(i - 1).onClick(ad);
        }
    }

    @Override
    public void onComplete(SpotXAd ad) {
        for (int i = _observers.size(); i > 0; i--) {
            _observers.get(i - 1).onComplete(ad);
        }
    }

    @Override
    public void onError(SpotXAd ad, Error error) {
        for (int i = _observers.size(); i > 0; i--) {
            _observers.get(i - 1).onError(ad, error);
        }
    }

    @Override
    public void onGroupComplete() {
        for (int i = _observers.size(); i > 0; i--) {
            _observers.get(i - 1).onGroupComplete();
        }
    }

    @Override
    public void onGroupStart() {
        for (int i = _observers.size(); i > 0; i--) {
            _observers.get(i - 1).onGroupStart();
        }
    }

    @Override
    public void onSkip(SpotXAd ad) {
        for (int i = _observers.size(); i > 0; i--) {
            _observers.get(i - 1).onSkip(ad);
        }
    }

    @Override
    public void onStart(SpotXAd ad) {
        for (int i = _observers.size(); i > 0; i--) {
            _observers.get(i - 1).onStart(ad);
        }
    }

    @Override
    public void onTimeUpdate(SpotXAd ad, int time) {
        for (int i = _observers.size(); i > 0; i--) {
            // Same reverse walk as the other events; the time is passed through unchanged.
            _observers.get(i - 1).onTimeUpdate(ad, time);
        }
    }
}
