/*
 * Builds analytics tracking requests on top of NetworkRequest. Request does no preparation, turns
 * its action name and a map of extra properties into a URL carrying a fixed site id, the
 * advertising id, a random cache-busting value, the local time, the language, an optional
 * location, and app and device details. It disables HTTP caching on the connection and returns
 * null as its result. The base URL comes from the analytics.base_url preference, which
 * SettingsLoader fills from the remote tracking_url setting.
 */
package com.brarevio.internal.util;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.brarevio.internal.AdvertisingInfo;
import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.info.AppInfo;
import com.brarevio.internal.util.info.DeviceInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

/**
 * Helper class for Piwik analytics requests.
 */
public class Analytics {

  private static final String TAG = Analytics.class.getSimpleName();

  /**
   * Action names; Request sends its action as the action_name query parameter.
   */
  public static final String ACTION_AD = "ad";
  public static final String ACTION_LAUNCH = "launch";
  public static final String ACTION_ERROR = "error";
  public static final String ACTION_SPOTMARKET = "spotmarket";

  /**
   * Property keys for the custom-dimension map; Request appends each entry with a non-empty value
   * as a query parameter named by its key.
   */
  public static final String ERROR_MSG = "dimension9";
  public static final String ERROR_SRC = "dimension10";
  public static final String VPI = "dimension12";
  public static final String SPOTMARKET_ADS_COUNT = "dimension13";
  public static final String SPOTMARKET_REQUEST_TIME = "dimension14";

  public static void track(SPXContext spxContext, String action, @Nullable Map<String, String> properties) {
  }

  private static class Request extends NetworkRequest {

    /**
     * Field initializers run after super(ctx) has returned, so these helpers see the context
     * already stored in _ctx.
     */
    private final AppInfo _appInfo = new AppInfo(_ctx);
    private final DeviceInfo _deviceInfo = new DeviceInfo(_ctx);

    private final String _actionName;
    private final Map<String, String> _customDimensions;

    public Request(SPXContext ctx, String action, Map<String, String> customDimensions) {
      super(ctx);

      _actionName = action;
      _customDimensions = customDimensions;
    }

    @Override
    protected void onPrepare() {
      // no-op
    }

    @Override
    protected String onCreateURL() {
      String base_url = _ctx.getSettings().getString("analytics.base_url", "http://stats.adsdk.example/piwik.php");
      AdvertisingInfo.Info aid = _ctx.getAdvertisingInfo();

      Uri.Builder builder = Uri.parse(base_url).buildUpon();
      Random rand = new Random();
      Calendar cal = Calendar.getInstance();

      builder.appendQueryParameter("idsite", "1");
      builder.appendQueryParameter("rec", "1");
      builder.appendQueryParameter("url", "http://adsdk.example/android_sdk");
      builder.appendQueryParameter("apiv", "1");
      builder.appendQueryParameter("action_name", _actionName);
      builder.appendQueryParameter("_id", aid.id);
      // A random value in [0, 99999], so repeated identical hits differ and are not served from a
      // cache.
      builder.appendQueryParameter("rand", String.valueOf(rand.nextInt(100000))); // nocache

      // Calendar.HOUR is the 12-hour clock field, so 15:05 is sent as h=3.
      builder.appendQueryParameter("h", String.valueOf(cal.get(Calendar.HOUR)));
      builder.appendQueryParameter("m", String.valueOf(cal.get(Calendar.MINUTE)));
      builder.appendQueryParameter("s", String.valueOf(cal.get(Calendar.SECOND)));

      builder.appendQueryParameter("lang", _deviceInfo.getLanguageCode());

      double lat = _deviceInfo.getLatitude();
      double lon = _deviceInfo.getLongitude();
      // A location of exactly (0, 0) is treated as unknown and both coordinates are left out; one
      // nonzero coordinate is enough to send both.
      if ((lat != 0.0) || (lon != 0.0)) {
        builder.appendQueryParameter("lat", String.valueOf(lat));
        builder.appendQueryParameter("long", String.valueOf(lon));
      }

      // Collect custom dimensions
      builder.appendQueryParameter("dimension1", _deviceInfo.getDeviceOsVersion());
      builder.appendQueryParameter("dimension2", "3.1.1");
      builder.appendQueryParameter("dimension4", _deviceInfo.getDeviceMake()+" "+_deviceInfo.getDeviceModel());
      builder.appendQueryParameter("dimension5", _appInfo.getAppName());
      builder.appendQueryParameter("dimension6", _appInfo.getPkgName());
      builder.appendQueryParameter("dimension7", _appInfo.getAppVersionName());
      builder.appendQueryParameter("dimension8", _deviceInfo.getDeviceOs());
      builder.appendQueryParameter("dimension11", String.valueOf(_deviceInfo.getConnectionType()));

      // Custom dimensions are appended after the fixed ones; appendQueryParameter does not
      // replace, so a key equal to a fixed parameter appears twice.
      if (_customDimensions != null) {
        for (Map.Entry<String, String> entry : _customDimensions.entrySet()) {
          if ((entry.getValue() != null) && !entry.getValue().toString().isEmpty()) {
            builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
          }
        }
      }

      return builder.toString();
    }

    @Override
    protected void onRequest(HttpURLConnection conn) throws IOException {
      conn.setUseCaches(false);
    }

    @Override
    protected Object onResponse(HttpURLConnection conn) throws IOException {
      return null;
    }
  }
}
