/*
 * Loads the app's remote configuration and answers ad lookups from it. requestConfig runs a
 * background task that fetches the config JSON, parses it into the shared static config, and
 * persists the raw JSON and several flags through ConfigManager. When the request fails, the task
 * falls back to the cached JSON instead, and in both cases it broadcasts a completion intent. The
 * lookup methods read that static config and return null or the interstitial defaults until it is
 * loaded. Showing an ad starts with populateDfpAdView, and DfpAdListener later calls displayDfpAd
 * or displayHouseAd depending on the load result.
 */
package com.torlelor.bbwa.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.torlelor.bbwa.dataobjects.Config;
import com.torlelor.bbwa.dataobjects.ConfigWrapper;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.reader.WebViewDimensions;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.WebAdTracker;

import java.util.Hashtable;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();

    private static final Gson gson = WebServiceManager.getGsonInstance();

    /**
     * A single in-memory config shared by every lookup. It stays null until a fetch or
     * loadCachedConfig succeeds, and a later successful fetch replaces it.
     */
    private static Config config;
    /**
     * The most recent config task, kept so requestConfig can skip starting another while this one
     * reports running.
     */
    private static RequestConfigAsyncTask requestConfigAsyncTask;

    public static void requestConfig(Context context) {
        // A new task starts only when there is none or the current one does not report running.
        // The task sets its flag once doInBackground begins and clears it in onPostExecute.
        if (requestConfigAsyncTask == null || !requestConfigAsyncTask.isRunning()) {
            requestConfigAsyncTask = new RequestConfigAsyncTask(context);
            requestConfigAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static void reloadConfig(Context context) {
        // drop the previous task so a fresh config request is always started
        requestConfigAsyncTask = null;

        requestConfig(context);
    }

    public static boolean isRunning() {
        // Reads the task's flag directly. It is false when no task exists yet or after
        // onPostExecute has cleared it.
        return (requestConfigAsyncTask != null)? requestConfigAsyncTask.isRunning : false;
    }

    /**
     * Null when no config is loaded or the config has no ads block.
     */
    public static Config.Ads getAds() {
        return ((config != null) && (config.ads != null))? config.ads : null;
    }

    /**
     * Resolves the ad unit id for a section and position. It returns null when the config or
     * position is missing or nothing matches. Targeting is never set here, so the returned params
     * carry an empty targeting map.
     */
    public static AdParams getDfpAdParams(String section, String position) {
        AdParams adParams = null;
        
        // validate config first
        if (config != null && config.ads != null && position != null) {
            // section hierarchy
            if ("splashscreen".equals(section) && config.ads.splashscreen != null) {
                // The three special sections read their own dedicated entries and use position
                // only to require it non-null. For example, section "splashscreen" returns
                // config.ads.splashscreen.adUnitId for any position.
                adParams = new AdParams();
                adParams.adUnitId = config.ads.splashscreen.adUnitId;
            } else if ("splashscreen_free".equals(section) && config.ads.splashscreen_free != null) {
                adParams = new AdParams();
                adParams.adUnitId = config.ads.splashscreen_free.adUnitId;
            } else if ("issue_drawer_promo_free".equals(section) && config.ads.issue_drawer_promo_free != null) {
                adParams = new AdParams();
                adParams.adUnitId = config.ads.issue_drawer_promo_free.adUnitId;
            } else if (config.ads.sections != null && section != null && position != null) {
                // First try finding the non default version. If not found, then load the default
                String ads = null;
                // The Default table is consulted only when the section has no table at all. If the
                // section table exists but lacks the position, the result is null.
                Hashtable<String, String> positionAndAdList = config.ads.sections.getAds(section);

                if (positionAndAdList != null) {
                    ads = positionAndAdList.get(position);
                } else {
                    ads = getDefaultAdUnitId(position);
                }

                if (ads != null) {
                    adParams = new AdParams();
                    adParams.adUnitId = ads;
                }
            }
        }
        return adParams;
    }

    /**
     * Looks up position in the section named "Default". It dereferences config.ads.sections
     * without a null check, so callers must ensure sections is non-null, as getDfpAdParams does.
     */
    private static String getDefaultAdUnitId(String position) {
        String ads = null;
        if (config != null && config.ads != null && position != null) {
            // default adUnitId
            Hashtable<String, String> defPositionAndAdList = config.ads.sections.getAds("Default");
            if (defPositionAndAdList != null) {
                ads = defPositionAndAdList.get(position);
            }
        }
        return ads;
    }

    /**
     * Rebuilds config from the JSON stored after the last successful fetch, and only when no
     * config is in memory yet. An empty or missing string leaves config null, and malformed JSON
     * is printed and otherwise ignored.
     */
    public static void loadCachedConfig(Context context) {
        if (config == null) {
            String JsonStr = ConfigManager.getInstance(context).getAppConfig();
            if (!TextUtils.isEmpty(JsonStr)){
                try {
                    ConfigWrapper configWrapper = gson.fromJson(JsonStr, ConfigWrapper.class);
                    config = configWrapper.getConfig();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void enlargeAdView(Activity activity, View adView) {
        WebViewDimensions dimension = ConfigManager.getInstance(activity).getWebViewDimensions();
        if (dimension != null) {
            int webViewWidth;
            int webViewHeight;
            boolean isPortrait = BusinessweekApplication.isPortrait();
            if (isPortrait) {
                webViewWidth = dimension.portraitWidth;
                webViewHeight = dimension.portraitHeight;
            } else {
                webViewWidth = dimension.landscapeWidth;
                webViewHeight = dimension.landscapeHeight;
            }

            ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();

            int adWidth = layoutParams.width;
            int adHeight = layoutParams.height;
            if (webViewWidth > adWidth || webViewHeight > adHeight) {
                float widthRatio = ((float) webViewWidth) / adWidth;
                float heightRatio = ((float) webViewHeight) / adHeight;

                float ratio = Math.min(widthRatio, heightRatio);

                adWidth = (int)(adWidth * ratio);
                adHeight = (int)(adHeight * ratio);

                layoutParams.width = adWidth;
                layoutParams.height = adHeight;
            }
        }
    }

    //The width and height is in DP
    public static void populateDfpAdView(Activity activity, PublisherAdView adView, AdParams adParams, int width, int height, AdListener adListener) {
        // A null ad view is ignored. adParams must be non-null, because its id and targeting are
        // read unconditionally.
        if (adView != null) {
            //Do the targeting
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            DfpTargetingUtil.setStandardTargetingParams(activity, builder);

            PublisherAdRequest adRequest = builder.build();
            // Custom targeting is applied to the request after it is built. A missing targeting
            // map arrives here as an empty map.
            DfpTargetingUtil.setCustomTargetingParams(adRequest, adParams.getTargetParams());

            // The view keeps the first ad unit id it receives. Loading it again with a different
            // id throws, while the same id simply reloads.
            String oldAdUnitId = adView.getAdUnitId();
            if (oldAdUnitId != null) {
                if (!oldAdUnitId.equals(adParams.getAdUnitId())) {
                    throw new RuntimeException("Changing adUnitId is NOT supported: old=" + oldAdUnitId
                                                               + ", new=" + adParams.getAdUnitId());
                }
            } else {
                adView.setAdUnitId(adParams.getAdUnitId());
            }

            // The single requested size comes from width and height. The listener is attached
            // before loadAd so that the load outcome reaches it.
            adView.setAdSizes(new AdSize(width, height));
            adView.setAdListener(adListener);
            adView.loadAd(adRequest);
        }
    }

    /**
     * Switches the flipper to the loaded DFP view. MOAT tracking starts only when the flipper's
     * context is an Activity, and a started tracker is handed to the flipper's host if one is set.
     */
    public static void displayDfpAd(AdViewFlipper adFlipper, PublisherAdView adView) {
        if (adFlipper != null) {
            adFlipper.setOnlineDfpAd(adView);
            adFlipper.showOnlineDfpAd();

            /**
             * Initiate MOAT tracking
             */
            if (adFlipper.getContext() instanceof Activity) {
                WebAdTracker webAdTracker = MoatFactory.create((Activity) adFlipper.getContext()).createWebDisplayTracker(adView);
                boolean isTrackingStarted = webAdTracker.track();
                if (isTrackingStarted) {
                    DebugUtils.Log.d(TAG, "MOAT tracking dfp ad started.");
                    if (adFlipper.getMoatTrackerHost() != null) {
                        adFlipper.getMoatTrackerHost().onBannerAdTrackingStarted(adFlipper, webAdTracker);
                    }
                } else {
                    DebugUtils.Log.w(TAG, "MOAT tracking dfp ad failed to start.");
                }
            } else {
                DebugUtils.Log.w(TAG, "MOAT tracking ignored as context fo adFlipper is not Activity!");
            }
        }
    }

    /**
     * A null flipper is ignored. This is called after a DFP load fails, so the flipper shows its
     * house ad instead.
     */
    public static void displayHouseAd(AdViewFlipper adFlipper) {
        if (adFlipper != null) {
            adFlipper.showHouseAd();
        }
    }

    public static PublisherAdView createDfpAdView(Context context) {
        return new PublisherAdView(context);
    }

    /**
     * Each interstitial getter falls back to the AdInterstitialConfig defaults when the config or
     * its interstitial block is missing, and the block fills any null field itself. For example, a
     * block with only adTimeInterval 600 gives 600 here, while getInterstitialCountPerInterval
     * still returns 4.
     */
    public static int getInterstitialTimeIntervalInSecond() {
        if (config != null && config.ads != null && config.ads.adInterstitialConfig != null) {
            return config.ads.adInterstitialConfig.getAdTimeIntervalInSecond();
        } else {
            return AdInterstitialConfig.DEF_AD_TIME_INTERVAL_IN_SEC;
        }
    }

    public static int getInterstitialCountPerInterval() {
        if (config != null && config.ads != null && config.ads.adInterstitialConfig != null) {
            return config.ads.adInterstitialConfig.getAdsPerInterval();
        } else {
            return AdInterstitialConfig.DEF_ADS_PER_INTERVAL;
        }
    }

    public static int getInterstitialDelayBetweenEachAdInSecond() {
        if (config != null && config.ads != null && config.ads.adInterstitialConfig != null) {
            return config.ads.adInterstitialConfig.getDelayBetweenEachAdInSecond();
        } else {
            return AdInterstitialConfig.DEF_DELAY_BETWEEN_EACH_AD_IN_SEC;
        }
    }

    public static int getInterstitialRequestTimeOutInSecond() {
        if (config != null && config.ads != null && config.ads.adInterstitialConfig != null) {
            return config.ads.adInterstitialConfig.getAdRequestTimeOutInSecond();
        } else {
            return AdInterstitialConfig.DEF_AD_REQUEST_TIMEOUT_IN_SEC;
        }
    }

    /**
     * Fetches the config off the main thread, assigns the static config from the background
     * thread, then reports completion in onPostExecute.
     */
    private static class RequestConfigAsyncTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private boolean isRunning;

        public RequestConfigAsyncTask(Context context) {
            this.context = context;
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            isRunning = true;
            ResponseEntity<String> responseEntity = WebServiceManager.getInstance(context).requestConfig("");

            // Only an HTTP 200 response is parsed. A null response or any other status goes to the
            // cached config.
            if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
                String result = responseEntity.getBody();
                String JsonStr = result;
                try {
                    ConfigWrapper configWrapper = gson.fromJson(JsonStr, ConfigWrapper.class);
                    // A null wrapper leaves the previous config in place rather than clearing it.
                    if (configWrapper != null) {
                        config = configWrapper.getConfig();
                    }

                    if (config != null) {
                        // The raw JSON is stored so loadCachedConfig can rebuild config after a
                        // later failed fetch or a fresh start.
                        ConfigManager.getInstance(context).setAppConfig(JsonStr);
                        ConfigManager.getInstance(context).setFreeSubscriptionAvailable(config.freeSubscription);
                        ConfigManager.getInstance(context).setStreamCoverVideo(config.streamCoverVideo);
                        // The two optional blocks are stored only when present, so a config
                        // without them keeps what ConfigManager already holds.
                        if (config.app_rating_config != null) {
                            ConfigManager.getInstance(context).setAppRatingConfig(config.app_rating_config);
                        }

                        if (config.foresee_config != null) {
                            ConfigManager.getInstance(context).setForeSeeConfig(config.foresee_config);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                // WebService call failed, fall back to the cached config, if any
                loadCachedConfig(context);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after either outcome, so receivers of the broadcast must read config through
            // the getters rather than assume the fetch succeeded.
            isRunning = false;

            Intent intent = new Intent(context.getString(R.string.ACTION_CONFIG_REQUEST_COMPLETE));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
