package com.brarevio.internal.ads;

import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Counted Ad Loader. Returns a number of ads.
 */
public class CountedAdLoader extends AdLoader {

    private final String TAG = CountedAdLoader.class.getSimpleName();

    private final int _count;

    /**
     * Constructor
     *
     * @param ctx     Instance of spx context
     * @param chanId  Unique channel id used by SpotX
     * @param params  Initial params to send with spot market request
     * @param count   Number of ads to initially attempt to fill
     * @param retries Number of retries to attempt to fill counted ads
     */
    public CountedAdLoader(SPXContext ctx, String chanId, JSONObject params, int count, int
            retries) {
        super(ctx, chanId, params, retries);
        _count = Math.max(count, 0);
    }

    @Override
    protected SpotXAdGroup load() {
        List<SpotXAd> unpackaged = new ArrayList<>();
        List<SpotXAd> packaged = null;

        // Stops when enough ads are collected, when retries run out, or when the loader budget
        // ends; with _count 0 no request is made.
        while (unpackaged.size() < _count && _retry >= 0 && !isTimedOut()) {
            SpotMarketRequest request = new SpotMarketRequest(_ctx, _channelId, _params);
            List<SpotXAd> ads = null;
            try {
                ads = waitForAd(request);
            } catch (Exception e) {
                // Catch all failures, making current method effectively last line of defense if
                // other calls aren't catching anything.
                SPXLog.d(TAG, "Failed to load counted ads", e);
            }

            // Only failed or empty responses use up a retry; successful batches never do.
            if (ads != null && !ads.isEmpty()) {
                unpackaged.addAll(ads);
            } else {
                _retry--;
            }
        }

        // One response can carry more ads than asked for, so the surplus is cut off. With _count 2
        // and three ads, two are kept. subList gives a view backed by unpackaged, not a copy.
        if (unpackaged.size() > _count) {
            packaged = unpackaged.subList(0, _count);
        } else {
            packaged = unpackaged;
        }

        return new SpotXAdGroup(_ctx, packaged);
    }
}
