/*
 * Runs a VPAID ad inside the WebView. load writes a small HTML page that pulls in the VPAID script
 * and exposes a bridge object to it as SpotXSDK. The page reports player events through
 * onVpaidEvent, which turns them into ad-group triggers seen by the base controller, this class
 * and the BeaconDumper registered in the constructor. play, pause and skip go the other way: once
 * the ad has loaded, they call the page's vpaidPlayer through execJS. Times and quartiles are sent
 * on as milliseconds.
 */
package com.brarevio.internal.controllers.html;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brarevio.internal.beacons.BeaconDumper;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.internal.vast.Ad;
import com.brarevio.internal.vast.Creative;
import com.brarevio.internal.vast.MediaFile;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.Locale;

/**
 * Controller for VPAID video ads
 */
public class VPAIDAdController extends HTMLAdController {
  private static final String TAG = VPAIDAdController.class.getSimpleName();
  /**
   * load fills %s with the script URL. If no vpaidPlayer global exists five seconds after page
   * load, the page reports AdError through the bridge.
   */
  private final String VPAID_HTML =
          "<html><head><script type='text/javascript' src='%s'></script>" +
                  "<script type='text/javascript'>window.addEventListener('load', function(event) {" +
                  "window.setTimeout(function() { if (!window['vpaidPlayer']) { SpotXSDK.onVpaidEvent('AdError','NoSDK js Failed to Load.'); } }, 5000);});" +
                  "</script></head>" +
                  "<body style='padding:0px;margin:0px;'></body></html>";
  private boolean _isSkippable = false;
  /**
   * True from AdLoaded until a skip or reload. It gates the play, pause and skip scripts and
   * decides whether AdStopped counts as complete.
   */
  private boolean _isAdLoaded = false;
  private Ad _vast;

  public VPAIDAdController(SpotXAd ad, SpotXAdGroup adGroup, View view) {
    super(ad, adGroup, view);
    _vast = _friend.getVastAd(ad);
    // The JavaScript media file's URL becomes the beacons' asset URI, or an empty string when
    // there is none.
    adGroup.registerObserver(new BeaconDumper(adGroup.getContext(), ad, getVPAIDMediaUrl(_vast)));
  }

  private class VPAIDBridge {
    @JavascriptInterface
    public String getVPAIDAdParameters() {
      // Stays empty when there is no VAST ad or creative.
      String vastAd = "";

      if (_vast != null) {
        Creative creative = _vast.getCreative();

        if (creative != null) {
          vastAd = creative.adParameters;
        }
      }

      return vastAd;
    }

    @JavascriptInterface
    public String getVPAIDUrl() {
      return getVPAIDMediaUrl(_vast);
    }

    @JavascriptInterface
    public void onVpaidEvent(String event, String data) {
      // Bridge methods run on a WebView background thread, so the triggers below fire from that
      // thread.
      SPXLog.d(TAG, "VPAID::Event::" + event);

      try {
        switch (event) {
          case "AdStarted":
            _adGroup.trigger.onStart(_ad);
            break;
          case "AdStopped":
            // A stop before AdLoaded does not count as completion.
            if (_isAdLoaded) {
              _adGroup.trigger.onComplete(_ad);
            }

            break;
          case "AdLoaded":
            _isAdLoaded = true;

            // Playback starts at once only if the view is visible; otherwise it waits for play().
            if (_webAdView.isVisible()) {
              play();
            }

            break;
          case "AdError":
            boolean hasData = data != null && !data.isEmpty();
            Error error = new Error("VPAID AdError" + (hasData ? ":" + data : ""));
            _adGroup.trigger.onError(_ad, error);
            break;
          case "AdRemainingTimeChange":
            // Remaining seconds become elapsed milliseconds: duration 30 and remaining 12.5 give
            // (int) 17.5 = 17, sent as 17000. Negative values are ignored, and text that is not a
            // number reaches the catch below.
            double remaining = Double.parseDouble(data);

            if (remaining >= 0) {
              int duration = (int) (_vast.duration - remaining);
              _adGroup.trigger.onTimeUpdate(_ad, duration * 1000);
            }

            break;
          case "AdSkipped":
            _adGroup.trigger.onSkip(_ad);
            break;
          case "AdSkippableStateChange":
            // Empty data leaves the flag unchanged; any text other than "true", ignoring case,
            // sets it false.
            if (!data.isEmpty()) {
              _isSkippable = Boolean.parseBoolean(data);
            }

            break;
          case "AdVideoFirstQuartile":
            // Quartiles are sent as time updates, so BeaconDumper's queue fires the matching
            // beacons.
            notifyQuartile(1f / 4.0f, _ad);
            break;
          case "AdVideoMidpoint":
            notifyQuartile(2f / 4.0f, _ad);
            break;
          case "AdVideoThirdQuartile":
            notifyQuartile(3f / 4.0f, _ad);
            break;
          case "AdVolumeChange":
            break;
        }
      } catch (Exception ex) {
        // Any exception in handling an event becomes an onError trigger, which also fires the
        // error beacons.
        Error error = new Error("VAPID AdError (Internal Exception) : " + ex.getMessage());
        _adGroup.trigger.onError(_ad, error);
      }
    }
  }

  private String getVPAIDMediaUrl(Ad vast) {
    String vpaidUrl = "";

    if (vast != null) {
      Creative creative = vast.getCreative();

      if (creative != null && !creative.mediaFiles.isEmpty()) {
        // Media files are keyed by MIME type; only the JavaScript entry is used.
        MediaFile mediaFile = creative.mediaFiles.get("application/javascript");

        if (mediaFile != null) {
          vpaidUrl = mediaFile.url;
        }
      }
    }

    return vpaidUrl;
  }

  private void notifyQuartile(double percentOfAd, SpotXAd ad) {
    double interval = ((double) _vast.duration * 1000) * percentOfAd;
    // E.g. duration 30 at 0.25 gives 7500. Rounding up keeps the position at or above the
    // truncated offset BeaconDumper computes from the same duration and fraction.
    int position = (int) Math.ceil(interval);
    _adGroup.trigger.onTimeUpdate(_ad, position);
  }

  @Override
  public void load() {
    super.load();
    // Reset on every load so that events from an earlier page don't gate playback.
    _isAdLoaded = false;
    String defaultVPAID = "http://m.adsdk.example/vpaid/v1/vpaid_sdk.js";
    SPXContext ctx = _adGroup.getContext();
    String url = ctx.getSettings().getString("vpaid.vpaid_url", defaultVPAID);
    // An empty setting falls back to the default script URL, just as a missing one does.
    String vpaidUrl = url.isEmpty() ? defaultVPAID : url;
    String html = String.format(Locale.ENGLISH, VPAID_HTML, vpaidUrl);
    WebView webview = _webAdView.getWebView();
    // The bridge is added before the page loads, so its scripts can find SpotXSDK.
    webview.addJavascriptInterface(new VPAIDBridge(), "SpotXSDK");
    webview.loadData(html, "text/html", "utf-8");
  }

  @Override
  public void pause() {
    super.pause();

    if (_isAdLoaded) {
      execJS("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.pause();");
    }
  }

  @Override
  public void play() {
    super.play();

    if (_isAdLoaded) {
      execJS("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.play();");
    }
  }

  @Override
  public void skip() {
    super.skip();

    if (_isAdLoaded) {
      // A skippable ad is skipped; any other ad is stopped.
      if (_isSkippable) {
        execJS("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.skip();");
      } else {
        execJS("(typeof vpaidPlayer != 'undefined') && vpaidPlayer.stop();");
      }

      // Cleared so later play, pause and skip send no script, and a following AdStopped is not
      // treated as complete.
      _isAdLoaded = false;
    }

    // onSkip fires even when the ad never loaded, so the base controller's timer is cancelled
    // either way.
    _adGroup.trigger.onSkip(_ad);
  }
}
