package com.brarevio.internal.ads;

import android.support.annotation.NonNull;

import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.internal.vast.Ad;
import com.brarevio.internal.vast.Vast;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Abstract AdLoader class which serves as root for Counted and Timed Ad loaders. Implements
 * {@code Callable} to allow for async calls.
 */
public abstract class AdLoader implements Callable<SpotXAdGroup>, Vast.Resolver {

    private final String TAG = AdLoader.class.getSimpleName();

    protected final SpotXAd.Friend friend = SpotXAd.friend(this);
    protected SPXContext _ctx;
    protected String _channelId;
    protected JSONObject _params;
    protected int _retry;
    private int _wrapperDepth;
    private long _futureTimeout;
    private long _loaderStarted;
    private long _loaderTimeout;

    /**
     * Constructor
     *
     * @param ctx     Instance of spx context
     * @param chanId  Unique channel id used by SpotX
     * @param params  Initial params to send with spot market request
     * @param retries Number of retries to attempt to fill counted or timed ads
     */
    public AdLoader(SPXContext ctx, String chanId, JSONObject params, int retries) {
        // Negative retry counts become zero, so the loaders still make one attempt, because their
        // loops run while _retry is at least 0.
        int retry = Math.max(retries, 0);

        _retry = retry;

        _ctx = ctx;
        _channelId = chanId;
        _params = params;

        _futureTimeout = ctx.getSettings().getLong("ad_loader.future_timeout", 60000L);
        // The whole load gets five times the per-request wait by default: 60000 ms gives a 300000
        // ms budget.
        _loaderTimeout = ctx.getSettings().getLong("ad_loader.loader_timeout", _futureTimeout * 5);

        _wrapperDepth = ctx.getSettings().getInt("ad_loader.wrapper_depth", 3);

        // Zero means the timer has not started, and isTimedOut reports true until call() sets it.
        _loaderStarted = 0;
    }

    private List<SpotXAd> wrap(List<SpotXAd> list, Collection<Ad> ads) {
        for (Ad ad : ads) {
            // TODO: Wrap ad in it's container
            list.add(friend.newSpotXAd(ad));
        }

        return list;
    }

    @Override
    public SpotXAdGroup call() {
        // The timer has to start before load(), otherwise isTimedOut sees a zero start and the
        // loaders skip their loops.
        startTimer();
        SpotXAdGroup group = load();
        stopTimer();

        return group;
    }

    /**
     * Returns true if loader has run longer than the maximum allowed time
     *
     * @return Boolean
     */
    protected boolean isTimedOut() {
        // Unless startTimer has run, this reports timed out, so calling load() directly yields an
        // empty group.
        if (_loaderStarted > 0) {
            long duration = System.currentTimeMillis() - _loaderStarted;

            return duration > _loaderTimeout;
        } else {
            return true;
        }
    }

    /**
     * Method that executes the actual load when the ad loader is called/executed
     *
     * @return SpotXAdGroup instance
     */
    protected abstract SpotXAdGroup load();

    @Override
    public String resolve(@NonNull String url) {
        // Any failure to fetch the wrapper comes back as null instead of being thrown to the VAST
        // resolver.
        String vast = null;
        GeneralRequest request = new GeneralRequest(_ctx, url);
        try {
            vast = _ctx.getNetworkManager().execute(request).get();
        } catch (Exception e) {
            SPXLog.d(TAG, "Unable to resolve VAST wraooer", e);
        }

        return vast;
    }

    protected void startTimer() {
        _loaderStarted = System.currentTimeMillis();
    }

    protected void stopTimer() {
        SPXLog.d(getClass().getSimpleName(), "Total time taken: " + (System.currentTimeMillis() - _loaderStarted));
    }

    /**
     * Method to await SpotXAd. Used to provide similar behavior across implementations of ad
     * loader
     *
     * @param request Request object to execute
     * @return List of zero or more SpotXAd objects.
     * @throws Exception
     */
    @NonNull
    protected List<SpotXAd> waitForAd(SpotMarketRequest request) throws Exception {
        List<SpotXAd> list = new ArrayList<>();
        // This waits at most _futureTimeout ms; a timeout or a request failure is thrown to the
        // caller.
        InputStream stream = _ctx
                .getNetworkManager()
                .execute(request)
                .get(_futureTimeout, TimeUnit.MILLISECONDS);
        Vast vast = Vast.parse(stream);
        // Wrappers are followed through resolve() on this loader, at most _wrapperDepth levels
        // deep.
        vast.resolve(this, _wrapperDepth);
        // Ads are kept only when the resolved document validates; otherwise the result is an empty
        // list.
        if (vast.validate()) {
            list = wrap(list, vast.ads);
        }

        return list;
    }
}
