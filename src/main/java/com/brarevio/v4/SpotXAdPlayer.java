/*
 * Base of the v4 players: subclasses implement load, start, stop and close and report to the
 * registered observers, which also supply each load's request. Observers sit in a copy-on-write
 * list, so a callback may register or unregister observers while a dispatch loop runs, and that
 * loop keeps its snapshot.
 */
package com.brarevio.v4;

import android.app.Activity;

import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A v4 ad player: observers supply the request and hear the load and playback events. */
public abstract class SpotXAdPlayer {

    public interface Observer {
        SpotXAdRequest requestForPlayer(SpotXAdPlayer player);

        void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception error);

        void onGroupStart(SpotXAdGroup group);

        void onStart(SpotXAd ad);

        void onPlay(SpotXAd ad);

        void onPause(SpotXAd ad);

        void onTimeUpdate(SpotXAd ad, double elapsed);

        void onClick(SpotXAd ad);

        void onComplete(SpotXAd ad);

        void onSkip(SpotXAd ad);

        void onUserClose(SpotXAd ad);

        void onError(SpotXAd ad, Exception error);

        void onGroupComplete(SpotXAdGroup group);
    }

    protected final List<Observer> observers = new CopyOnWriteArrayList<>();

    public void registerObserver(Observer observer) {
        // Duplicates are found with equals, so registering the same observer twice still calls it
        // once per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(Observer observer) {
        // Removing an observer that is not registered does nothing.
        observers.remove(observer);
    }

    public abstract void load(Activity activity);

    public abstract void start();

    public abstract void stop();

    public abstract void close();
}
