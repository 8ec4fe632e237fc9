package com.brarevio.v3;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.brarevio.internal.ads.CountedAdLoader;
import com.brarevio.internal.ads.TimedAdLoader;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.settings.SettingsLoader;
import com.brarevio.internal.util.Assert;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SpotXAdBuilder
 */
public class SpotXAdBuilder {

    private static final String TAG = SpotXAdBuilder.class.getSimpleName();

    private int _retries;

    private JSONObject _params;

    private SPXContext _ctx;

    private SettingsLoader _settingsLoader;

    /**
     * The channel ID for the SpotX adGroup to load
     */
    public final String channelID;

    /**
     * Indicates if the SpotX framework will use HTTPS when making
     * requests
     */
    @SuppressWarnings("WeakerAccess")
    public boolean useHTTPS;

    SpotXAdBuilder(@NonNull SPXContext ctx, @NonNull String channelID) {
        // channelID must be non-null and non-empty; null throws before the assert runs.
        Assert.test(!channelID.isEmpty(), "A valid channel ID is required");

        _ctx = ctx;

        this.channelID = channelID;
        useHTTPS = false;

        // Retries come from stored settings and default to 0.
        _retries = _ctx.getSettings().getInt("sab.loader_retries", 0);

        _params = new JSONObject();
    }

    @NonNull
    private SpotXAdBuilder param(@NonNull String name, @NonNull Object value) {
        Assert.test(name != null, "name must not be null");
        Assert.test(value != null, "value must not be null");

        try {
            // Putting the same name twice overwrites the earlier value.
            _params.put(name, value);
        } catch(JSONException ex) {
            Log.w(TAG, "Unable to set parameter " + name, ex);
        }

        return this;
    }

    /**
     * Persists the flag synchronously through commit(), unlike the apply() used in SpotX.
     */
    private void setUseHTTPS(boolean useHTTPS) {
        final SharedPreferences.Editor editor = _ctx.getSettings().edit();
        editor.putBoolean("network_request.use_https", useHTTPS);
        editor.commit();
    }

    /**
     * Adds a custom String parameter to the request
     *
     * @param name String
     *            The name of the custom parameter
     * @param value String
     *            The value of the custom parameter
     * @return SpotXAdBuilder
     *            The SpotXAdBuilder instance that was used to set the parameter
     */
    @NonNull
    public SpotXAdBuilder custom(@NonNull String name, @NonNull String value) {
        Assert.test(name != null, "Name must not be null");
        return param(String.format(Locale.ENGLISH, "custom[%s]", name), value);
    }

    /**
     * Adds a custom String array parameter to the request
     *
     * @param name String
     *            The name of the custom parameter
     * @param values String[]
     *            The array of values for the custom parameter
     * @return SpotXAdBuilder
     *            The SpotXAdBuilder instance that was used to set the parameter
     */
    @NonNull
    public SpotXAdBuilder custom(@NonNull String name, @NonNull String[] values) {
        Assert.test(name != null, "Name must not be null");
        // The array is stored as a JSONArray rather than a joined string.
        return param(String.format(Locale.ENGLISH, "custom[%s]", name), new JSONArray(Arrays.asList(values)));
    }

    @VisibleForTesting
    JSONObject getParams() {
        return _params;
    }

    /**
     * Requests a standard {@link SpotXAdGroup} that uses the default fill duration
     *
     * @return Future the {@link Future} class used to execute the request
     */
    public Future<SpotXAdGroup> load() {
        // Count-based loading of one ad; a duration of 0 means no duration limit.
        return load(0, 1);
    }

    /**
     * Requests a standard {@link SpotXAdGroup} that uses the specified fill Duration
     * and prioritized towards an adGroup that uses the specified fill count.
     *
     * @param duration double
     *            The duration in seconds the adGroup should last.  A value of 0.0
     *            means use the default duration
     * @param count int
     *            The number of ads to prioritize for the Ad group.  A value of 1
     *            means use the default count
     * @return Future the {@link Future} class used to execute the request
     */
    public Future<SpotXAdGroup> load(double duration, int count) {
        Future<SpotXAdGroup> future = null;

        // The HTTPS flag is pushed to the shared network manager, so it affects other requests as
        // well as this one.
        _ctx.getNetworkManager().setUseHTTPS(useHTTPS);

        // Both a duration and a count is unsupported, and so is neither; if the assert does not
        // throw, null is returned.
        if ((duration > 0) && (count > 0)) {
            Assert.test(false, "Not Yet Implemented");
        } else if (duration > 0) {
            final TimedAdLoader adLoader = new TimedAdLoader(_ctx, channelID, _params, duration, _retries);
            future = _ctx.getBackgroundPool().submit(adLoader);
        } else if (count > 0) {
            final CountedAdLoader adLoader = new CountedAdLoader(_ctx, channelID, _params, count, _retries);
            future = _ctx.getBackgroundPool().submit(adLoader);
        } else {
            Assert.test(false, "The duration or count must be greater than 0");
        }

        return future;
    }

    /**
     * Request a limited number of {@link SpotXAd} to be loaded into the {@link SpotXAdGroup}
     * returned by the Future.  The {@link Future#get()} will block until the ads are loaded.
     *
     * @param count The number of {@link SpotXAd} to load into the adGroup
     * @return {@link Future} The Future containing the {@link SpotXAdGroup}
     */
    @SuppressWarnings("SameParameterValue")
    public Future<SpotXAdGroup> loadWithCount(int count) {
        return load(0, count);
    }

    /**
     * Request a limited duration amount of {@link SpotXAd} to be loaded into the {@link SpotXAdGroup}
     * returned by the Future.  The {@link Future#get()} will block until the ads are loaded.
     *
     * @param duration The duration of {@link SpotXAd} to load into the adGroup
     * @return {@link Future} The Future containing the {@link SpotXAdGroup}
     */
    @SuppressWarnings("unused")
    public Future<SpotXAdGroup> loadWithDuration(double duration) {
        return load(duration, 0);
    }

    /**
     * Adds a String parameter to the request
     *
     * @param name String
     *            The name of the parameter
     * @param value String
     *            The value of the parameter
     * @return SpotXAdBuilder
     *
     *            The SpotXAdBuilder instance that was used to set the parameter
     */
    @NonNull
    public SpotXAdBuilder param(@NonNull String name, float value) {
        // Float.toString gives values such as "1.5" or "1.0E-5".
        return param(name, Float.toString(value));
    }

    /**
     * Adds a String parameter to the request
     *
     * @param name String
     *            The name of the parameter
     * @param value String
     *            The value of the parameter
     * @return SpotXAdBuilder
     *            The SpotXAdBuilder instance that was used to set the parameter
     */
    public SpotXAdBuilder param(@NonNull String name, @NonNull String value) {
        return param(name, (Object) value);
    }

    /**
     * Adds a String parameter to the request
     *
     * @param name String
     *            The name of the parameter
     * @param value boolean
     *            The value of the parameter
     * @return SpotXAdBuilder
     *            The SpotXAdBuilder instance that was used to set the parameter
     */
    public SpotXAdBuilder param(@NonNull String name, boolean value) {
        // Booleans are sent as "1"/"0", not as JSON true/false.
        return param(name, value ? "1" : "0");
    }

    /**
     * Adds a String array parameter to the request
     *
     * @param name String
     *            The name of the parameter
     * @param values String[]
     *            The array of values for the parameter
     * @return SpotXAdBuilder
     *
     *            The SpotXAdBuilder instance that was used to set the parameter
     */
    public SpotXAdBuilder param(@NonNull String name, @NonNull String[] values) {
        return param(name, new JSONArray(Arrays.asList(values)));
    }

    /**
     * Indicates whether SpotX should use HTTPS for ad requests
     *
     * @param useHTTPS boolean indicates the use of HTTPS
     *
     * @return SpotXAdBuilder instance
     */
    public SpotXAdBuilder useHTTPS(@NonNull boolean useHTTPS) {
        this.useHTTPS = useHTTPS;
        return this;
    }
}
