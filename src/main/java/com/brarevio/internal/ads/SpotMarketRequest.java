/*
 * Builds an ad search request for one channel and hands the raw XML response stream back to the
 * loaders to parse. The URL is the configured base with the channel id appended as a path segment.
 * Its query string holds every key of the params object, after app, device and advertising fields
 * have been written into that same object. A response that is not HTTP 200 with an XML content
 * type yields null instead of a stream.
 */
package com.brarevio.internal.ads;

import android.net.Uri;

import com.brarevio.internal.AdvertisingInfo;
import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.Encrypt;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.internal.util.info.AppInfo;
import com.brarevio.internal.util.info.DeviceInfo;
import com.brarevio.v3.SpotXAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SpotMarket Request
 */
public class SpotMarketRequest extends NetworkRequest<InputStream> {

    private final static String TAG = SpotMarketRequest.class.getSimpleName();

    private final SpotXAd.Friend friend = SpotXAd.friend(this);

    private final String _channelID;
    private final JSONObject _params;

    /**
     * Constructor
     *
     * @param ctx       SPXContext
     * @param channelID ChannelId to initialize request with
     * @param params    Key value pairs to initialize request with
     */
    public SpotMarketRequest(SPXContext ctx, String channelID, JSONObject params) {
        super(ctx);

        _channelID = channelID;
        _params = params;
    }

    /**
     * Initializes request with Advertising/Device/App information
     */
    private void addInfoParams() {
        AppInfo app = new AppInfo(_ctx);
        DeviceInfo device = new DeviceInfo(_ctx);
        AdvertisingInfo.Info adInfo = _ctx.getAdvertisingInfo();

        // The fields are written into the JSONObject passed to the constructor, so the caller's
        // object keeps them, and a later put with the same key overwrites the earlier value.
        try {
            _params.put("app[ext][spotxsdk][ver]", "3.1.1");
            _params.put("app[ext][spotxsdk][name]", "spotx-sdk-android");
            _params.put("app[name]", app.getAppName());
            _params.put("app[version]", app.getAppVersionName());
            _params.put("app[bundle]", app.getPkgName());
            // Sends the advertising id joined with the app uid through Encrypt.sha1, instead of
            // sending the raw app uid.
            _params.put("app[uid]", Encrypt.sha1(adInfo.id + app.getUid()));
            _params.put("device[connectiontype]", Integer.toString(device.getConnectionType()));
            _params.put("device[osv]", device.getDeviceOsVersion());
            _params.put("device[make]", device.getDeviceMake());
            _params.put("device[model]", device.getDeviceModel());
            _params.put("device[geo][country]", device.getCountryCode());
            _params.put("device[ifa]", adInfo.id);
            _params.put("device[lang]", device.getLanguageCode());
            _params.put("device[ua]", System.getProperty("http.agent"));

            String carrier = device.getCarrierId();
            if (carrier != null) {
                _params.put("device[carrier]", carrier);
            }

            double lat = device.getLatitude();
            double lon = device.getLongitude();
            // A position of exactly 0.0, 0.0 is treated as no location, so no geo fields are sent
            // for it.
            if (lat != 0.0 || lon != 0.0) {
                _params.put("device[geo][lat]", lat);
                _params.put("device[geo][lon]", lon);
                _params.put("device[geo][type]", "1");
            }

            // Screen size is only a default: a player_width or player_height the caller already
            // set is kept.
            if (!_params.has("player_width")) {
                _params.put("player_width", device.getDeviceWidth());
            }
            if (!_params.has("player_height")) {
                _params.put("player_height", device.getDeviceHeight());
            }

            _params.put("device[lmt]", adInfo.isLimitAdTrackingEnabled ? "1" : "0");
        } catch (JSONException e) {
            SPXLog.w(TAG, e.getMessage());
        }
    }

    @Override
    protected String onCreateURL() {
        String baseURL = _ctx.getSettings().getString("spot_market_request.vast_search_url",
                "http://search.adserver.example/vast/2.0/");
        Uri.Builder urlBuilder = Uri.parse(baseURL).buildUpon().appendPath(_channelID);

        // Device and app fields are gathered here, when the URL is built, not in the constructor.
        addInfoParams();
        Iterator keys = _params.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            JSONArray array = _params.optJSONArray(key);
            // Array values become repeated keys with a [] suffix, e.g. cat: ["a","b"] gives
            // cat[]=a&cat[]=b. Other values are sent in their string form, so a player_width of
            // 1080 becomes "1080".
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String value = array.optString(i, "");
                    urlBuilder.appendQueryParameter(key + "[]", value);
                }
            } else {
                String value = _params.optString(key, "");
                urlBuilder.appendQueryParameter(key, value);
            }
        }

        return urlBuilder.toString();
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    protected void onRequest(HttpURLConnection conn) throws IOException {
        conn.setUseCaches(false);
    }

    @Override
    protected InputStream onResponse(HttpURLConnection conn) throws IOException {
        InputStream in = null;
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            SPXLog.d(TAG, "Invalid response code: " + conn.getResponseCode());
        } else {
            String contentType;
            if (conn.getContentType() == null) {
                contentType = "";
            } else {
                // Lowercases the type and drops any parameters after the first semicolon, e.g.
                // "Text/XML; charset=UTF-8" becomes "text/xml".
                contentType = conn.getContentType().toLowerCase(Locale.US).split(";", 2)[0];
            }
            switch (contentType) {
                case "text/xml":
                case "application/xml":
                    in = conn.getInputStream();
                    break;
                // Any other type, or a missing header (mapped to the empty string), leaves the
                // stream null.
                default:
                    SPXLog.d(TAG, "Unsupported Content-Type: " + contentType);
            }
        }

        return in;
    }
}
