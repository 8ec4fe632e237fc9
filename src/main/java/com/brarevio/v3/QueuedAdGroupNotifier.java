/*
 * Makes every observer event asynchronous. Each public callback only posts a Message to a Handler
 * on the given Looper, the main one by default, and handleMessage later runs the parent's
 * synchronous fan-out on that looper's thread. Events therefore reach observers in the order they
 * were posted, after the caller has returned. Calls made from any thread are delivered on one
 * thread.
 */
package com.brarevio.v3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import java.util.List;

class QueuedAdGroupNotifier extends AdGroupNotifier
        implements Handler.Callback {

    private static final String TAG = QueuedAdGroupNotifier.class.getSimpleName();

    /**
     * Message codes; each maps one to one onto an Observer callback in handleMessage.
     */
    private static final int MSG_GROUP_START = 0;
    private static final int MSG_GROUP_COMPLETE = 1;
    private static final int MSG_AD_START = 2;
    private static final int MSG_AD_COMPLETE = 3;
    private static final int MSG_AD_SKIP = 4;
    private static final int MSG_AD_ERROR = 5;
    private static final int MSG_AD_CLICK = 6;
    private static final int MSG_TIME_UPDATE = 7;

    private final Handler _handler;

    QueuedAdGroupNotifier(List<SpotXAdGroup.Observer> observers) {
        this(observers, Looper.getMainLooper());
    }

    QueuedAdGroupNotifier(List<SpotXAdGroup.Observer> observers, Looper looper) {
        super(observers);

        _handler = new Handler(looper, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A throw from any observer is logged and ends dispatch of that one event, so observers
        // not yet called miss it. The Looper keeps processing later messages. Codes outside the
        // list fall through and are ignored.
        try {
            switch (msg.what) {
                case MSG_GROUP_START:
                    super.onGroupStart();
                    break;
                case MSG_GROUP_COMPLETE:
                    super.onGroupComplete();
                    break;
                case MSG_AD_START:
                    super.onStart((SpotXAd) msg.obj);
                    break;
                case MSG_AD_COMPLETE:
                    super.onComplete((SpotXAd) msg.obj);
                    break;
                case MSG_AD_SKIP:
                    super.onSkip((SpotXAd) msg.obj);
                    break;
                case MSG_AD_ERROR:
                    //noinspection unchecked
                    Pair<SpotXAd, Error> pair = (Pair<SpotXAd, Error>) msg.obj;
                    super.onError(pair.first, pair.second);
                    break;
                case MSG_AD_CLICK:
                    super.onClick((SpotXAd) msg.obj);
                    break;
                case MSG_TIME_UPDATE:
                    super.onTimeUpdate((SpotXAd) msg.obj, msg.arg1);
                    break;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Uncaught exception during ad group notification", t);
        } finally {
            // Drops the ad reference before the Message goes back to the pool for reuse.
            msg.obj = null;
        }

        return true;
    }

    @Override
    public void onClick(SpotXAd ad) {
        final Message msg = _handler.obtainMessage(MSG_AD_CLICK, ad);
        _handler.sendMessage(msg);
    }

    @Override
    public void onComplete(SpotXAd ad) {
        final Message msg = _handler.obtainMessage(MSG_AD_COMPLETE, ad);
        _handler.sendMessage(msg);
    }

    @Override
    public void onError(SpotXAd ad, Error error) {
        final Message msg = _handler.obtainMessage(MSG_AD_ERROR, new Pair<>(ad, error));
        _handler.sendMessage(msg);
    }

    @Override
    public void onGroupComplete() {
        // Group events carry no payload, so an empty message holding only the code is enough.
        _handler.sendEmptyMessage(MSG_GROUP_COMPLETE);
    }

    @Override
    public void onGroupStart() {
        _handler.sendEmptyMessage(MSG_GROUP_START);
    }

    @Override
    public void onSkip(SpotXAd ad) {
        final Message msg = _handler.obtainMessage(MSG_AD_SKIP, ad);
        _handler.sendMessage(msg);
    }

    @Override
    public void onStart(SpotXAd ad) {
        final Message msg = _handler.obtainMessage(MSG_AD_START, ad);
        _handler.sendMessage(msg);
    }

    @Override
    public void onTimeUpdate(SpotXAd ad, int time) {
        // The time goes in arg1 (arg2 is unused) and the ad in obj; for example, a 480 ms update
        // becomes what=7, arg1=480.
        final Message msg = _handler.obtainMessage(MSG_TIME_UPDATE, time, 0, ad);
        _handler.sendMessage(msg);
    }
}
