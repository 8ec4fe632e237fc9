package com.brarevio.internal.ads;

import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class TimedAdLoader extends AdLoader {

    /**
     * The log tag takes the CountedAdLoader class name.
     */
    private final String TAG = CountedAdLoader.class.getSimpleName();

    private final double _duration;

    /**
     *
     * @param ctx         Instance of spx context
     * @param chanId      Unique channel id used by SpotX
     * @param params      Initial params to send with spot market request
     * @param duration    Desired length of ads, in seconds
     * @param retries     Number of retries to attempt to fill timed ads
     */
    public TimedAdLoader(SPXContext ctx, String chanId, JSONObject params, double duration,
                         int retries) {
        super(ctx, chanId, params, retries);
        // Negative durations become zero, which leaves no time to fill and so sends no requests.
        _duration = Math.max(duration, 0);
    }

    private double totalDuration(Collection<SpotXAd> ads) {
        double duration = 0;

        for (SpotXAd ad : ads) {
            duration += ad.duration;
        }

        return duration;
    }

    @Override
    protected SpotXAdGroup load() {
        List<SpotXAd> ads = new ArrayList<>();

        double total = 0;

        while (_retry >= 0 && !isTimedOut()) {
            List<SpotXAd> loaded = null;

            try {
                // Each iteration works on a copy, so the "VMaxd" set here does not pile up in the
                // shared _params.
                JSONObject iterParams = new JSONObject(_params.toString());
                // The remaining time is cut down to whole seconds. With _duration 30.0 and 27.5
                // loaded, this gives 2.
                int timeLeft = (int) (_duration - total);

                // Requests are made only while more than 3 seconds remain. Otherwise loaded stays
                // null and a retry is used up, so the loop winds down through retries.
                if (timeLeft > 3) {
                    iterParams.put("VMaxd", String.valueOf(timeLeft));
                    SpotMarketRequest request = new SpotMarketRequest(_ctx, _channelId, iterParams);

                    loaded = waitForAd(request);
                }

            } catch (Exception e) {
                // Catch all failures, making current method effectively last line of defense if
                // other calls aren't catching anything.
                SPXLog.d(TAG, "Failed to load timed ads", e);
            }

            // Nothing loaded counts as a failed attempt; an empty result ends loading
            if (loaded == null) {
                // A thrown exception and a gap too short to fill both land here.
                _retry--;
            } else if (loaded.isEmpty()) {
                // An empty but valid response is treated as no more inventory and ends the loop at
                // once, whatever retries are left.
                break;
            } else {
                ads.addAll(loaded);
                // The total is summed again over every ad gathered so far, not just this batch.
                total = totalDuration(ads);
            }
        }

        return new SpotXAdGroup(_ctx, ads);
    }
}
