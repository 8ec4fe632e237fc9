/*
 * Supplies an advertising identifier and a limit-ad-tracking flag, looked up once on a background
 * pool through a FutureTask and then cached. load() submits the task, and getInfo() waits on it
 * and keeps the outcome. When the Play services lookup or the wait fails, a random UUID kept in
 * the shared settings takes its place, so the fallback id stays the same as long as the settings
 * keep it. getInfo() needs load() to have been called first, because the task only runs once it is
 * submitted.
 */
package com.brarevio.internal;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public final class AdvertisingInfo {
    private static final String GUID_KEY = "advertising_info.guid";
    private static final String TAG = AdvertisingInfo.class.getSimpleName();
    private SPXContext _ctx;
    private boolean _hasLoaded = false;
    private Info _currentValues;
    // A FutureTask runs at most once. Any failure of the lookup, including Play services being
    // absent, yields the stored GUID with tracking not limited.
    private FutureTask<Info> _future = new FutureTask<>(new Callable<Info>() {
        @Override
        @NonNull
        public Info call() throws Exception {
            Info rval;
            try {
                AdvertisingIdClient.Info aInfo = AdvertisingIdClient.getAdvertisingIdInfo(_ctx.getAppContext());
                rval = new Info(aInfo.getId(), aInfo.isLimitAdTrackingEnabled());
            } catch (Exception e) {
                SPXLog.i(TAG, "Google Play Services Not Found!");
                rval = new Info(fetchGUID(), false);
            }
            return rval;
        }
    });

    public class Info {
        public boolean isLimitAdTrackingEnabled;
        public String id;

        public Info(String id, boolean isLimitAdTrackingEnabled) {
            this.id = id;
            this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
        }
    }

    public AdvertisingInfo(SPXContext context) {
        _ctx = context;
    }

    @NonNull
    private String fetchGUID() {
        // A null result marks first use: a new random UUID is generated and written, so later
        // calls reuse it.
        String rval = _ctx.getSettings().getString(GUID_KEY, null);
        if (rval == null) {
            rval = UUID.randomUUID().toString();
            saveGUID(rval);
        }
        return rval;
    }

    private void saveGUID(@NonNull String guid) {
        SharedPreferences.Editor editor = _ctx.getSettings().edit();
        editor.putString(GUID_KEY, guid);
        // apply() writes asynchronously, so the value is readable in memory at once but reaches
        // disk later.
        editor.apply();
    }

    public Info getInfo() {
        if (_currentValues == null) {
            try {
                // Blocks until the submitted task finishes. If load() was never called, the task
                // never starts and this waits indefinitely.
                _currentValues = _future.get();
            } catch (InterruptedException ie) {
                SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Interrupted: %s", ie.getMessage()));
            } catch (ExecutionException ee) {
                SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Execution Exception: %s", ee.getMessage()));
            } catch (Exception e) {
                SPXLog.e(TAG, String.format("AdvertisingInfo.Info.getInfo() Exception: %s", e.getMessage()));
            }
            // Every caught failure leaves the field null, and the GUID fallback then keeps the
            // returned Info non-null.
            if (_currentValues == null) {
                _currentValues = new Info(fetchGUID(), false);
            }
        }
        return _currentValues;
    }

    public void load() {
        _hasLoaded = true;
        // Don't try to force _currentValues here, because that blocks
        // the calling thread.  Work on the ThreadPool instead and let it
        // fill in the blanks. :)
        _ctx.getBackgroundPool().submit(_future);
    }
}
