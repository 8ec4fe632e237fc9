/*
 * Fetches client settings in the background and stores them in the SDK's shared preferences.
 * doInBackground builds the settings URL from its first argument, runs a GeneralRequest through
 * the network manager with a bounded wait, and hands the parsed JSON to parseJSONSettings. That
 * method stores the tracking URL and passes each feature probability to FeatureToggles. Failures
 * are logged rather than thrown.
 */
package com.brarevio.internal.settings;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.brarevio.internal.ads.GeneralRequest;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * This class is responsible for loading client settings and populating them in the Shared
 * Preferences.
 */
public class SettingsLoader extends AsyncTask<String, Void, Void>{

  private final String TAG = SettingsLoader.class.getSimpleName();
  /**
   * Milliseconds doInBackground waits for the settings response; a slower reply ends in a logged
   * TimeoutException and nothing is parsed.
   */
  private final int NETWORK_TIMEOUT = 2000;

  protected SPXContext _ctx;
  private Thread _requestThread;

  public SettingsLoader(SPXContext spxContext) {
    super();

    _ctx = spxContext;
  }

  /** Gets the full URL to request client settings. */
  private String getSettingsUrl(String settingsKey) {
    String base_url = _ctx.getSettings().getString("settings_loader.settings_url", "http://config.adsdk.example/settings/v1/");
    // A stored empty string falls back to the same default as a missing key; the settings key then
    // becomes one extra path segment.
    base_url = base_url.isEmpty() ? "http://config.adsdk.example/settings/v1/" : base_url;

    return Uri.parse(base_url).buildUpon().appendPath(settingsKey).toString();
  }

  /**
   * Returns null instead of throwing when the key is missing or its value cannot be read as a
   * number.
   */
  private Double jsonDouble(JSONObject json, String key) {
    Double d = null;

    try {
        d = json.getDouble(key);
    } catch (Exception e) {}

    return d;
  }

  private String jsonString(JSONObject json, String key) {
    String s = null;

    try {
      s = json.getString(key);
    } catch (Exception e) {}

    return s;
  }

  @Override
  protected Void doInBackground(String... strings) {
    // Requires at least one argument, the settings key; this line sits outside the try, so a
    // missing argument is not caught here.
    String settings_url = getSettingsUrl(strings[0]);
    GeneralRequest request = new GeneralRequest(_ctx, settings_url);

    try {
      // Blocks this background thread on the future for at most NETWORK_TIMEOUT; a timeout, failed
      // request or invalid JSON all land in the catch below.
      String response = _ctx.getNetworkManager().execute(request).get(NETWORK_TIMEOUT, TimeUnit.MILLISECONDS);
      JSONObject json = new JSONObject(response);
      parseJSONSettings(json);
    } catch (Exception e) {
      SPXLog.w(TAG, String.format(Locale.ENGLISH, "Error querying settings from host: %s", e.getLocalizedMessage()));
    }

    return null;
  }

  /** Parses JSON containing any remotely-fetched values. */
  protected void parseJSONSettings(JSONObject json) {
    SharedPreferences.Editor editor = _ctx.getSettings().edit();

    try {
      // The two sections are parsed in separate try blocks, so a missing or malformed settings
      // object does not stop the features from being applied.
      JSONObject settings = json.getJSONObject("settings");
      String analytics_url = jsonString(settings, "tracking_url");
      if (analytics_url != null) {
        String setting = "analytics.base_url";
        SPXLog.d(TAG, String.format(Locale.ENGLISH, "SETTING: %s=%s", setting, analytics_url));
        // Analytics.Request reads this key for its base URL.
        editor.putString(setting, analytics_url);
      }
    } catch (Exception e) {
      SPXLog.w(TAG, String.format(Locale.ENGLISH, "Error parsing Settings from host: %s", e.getLocalizedMessage()));
    }

    FeatureToggles toggles = new FeatureToggles(_ctx);
    try {
      JSONObject features = json.getJSONObject("features");
      // Each entry maps a feature name to a probability in [0, 1]; any exception, such as names()
      // returning null for an empty object or a non-numeric value, ends the loop and skips the
      // remaining features.
      for (int i = 0; i < features.names().length(); i++) {
        String feature_name = features.names().getString(i);
        Double feature_prob = jsonDouble(features, feature_name);
        SPXLog.d(TAG, String.format(Locale.ENGLISH, "FEATURE: %s=%f", feature_name, feature_prob));
        toggles.setToggleOnWithProbability(feature_prob.floatValue(), feature_name);
      }
    } catch (Exception e) {
      SPXLog.w(TAG, String.format(Locale.ENGLISH, "Error parsing Features from host: %s", e.getLocalizedMessage()));
    }

    // Commits only the tracking URL, because FeatureToggles writes the toggles through its own
    // editor.
    editor.apply();
  }
}
