/*
 * Extends the base controller for ads drawn in a WebView. The constructor configures the view's
 * WebView and, below KitKat, installs a JavaScript bridge for running scripts. execJS is the
 * single path for script: it posts to the main thread, then uses evaluateJavascript on KitKat and
 * newer or queues the script for the page to pull on older builds. The lifecycle overrides only
 * delegate to AdController.
 */
package com.brarevio.internal.controllers.html;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarevio.internal.controllers.AdController;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Controller for HTML web browser ads
 */
public class HTMLAdController extends AdController {
  private static final String TAG = HTMLAdController.class.getSimpleName();
  /**
   * The same object as the base _view, typed as this View so getWebView is reachable.
   */
  protected final View _webAdView;
  private PollingJavascriptEvaluator _pollingEvaluator;

  /**
   * Construct new webview ad view
   *
   * @param ad      ad
   * @param adGroup ad group
   * @param view    view
   */
  public HTMLAdController(SpotXAd ad, SpotXAdGroup adGroup, View view) {
    super(ad, adGroup, view);
    _webAdView = view;
    // The base constructor has already registered the observer and started the timer; the view
    // must supply a non-null WebView here.
    configureWebView(_webAdView.getWebView());
  }

  /**
   * Disallow interactive controls, enable javascript and allow playback without a user gesture.
   *
   * @param webView web view put into configuration
   */
  @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
  private void configureWebView(WebView webView) {
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setBuiltInZoomControls(false);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    }

    // evaluateJavascript exists from KitKat on, so only older builds get the bridge. Its name must
    // match the global that the polling script calls.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      _pollingEvaluator = new PollingJavascriptEvaluator();
      webView.addJavascriptInterface(_pollingEvaluator, "PollingJavascriptEvaluator");
    }
  }

  // super hacky way to execute javascript
  private class PollingJavascriptEvaluator {
    /**
     * A concurrent queue, because the page calls poll on the JavaScript bridge thread while eval
     * adds from the main thread.
     */
    private final Queue<String> _queue = new ConcurrentLinkedQueue<>();
    private final String _pollingScript;

    public PollingJavascriptEvaluator() {
      // Installs one 500 ms interval per page, guarded by a window flag; each run pulls scripts
      // through poll until it returns null and evals each.
      String js = "(function(){ if (window.PollingJavascriptEvaluatorTimer) return;" +
          " window.PollingJavascriptEvaluatorTimer = setInterval(function() {" +
          " var js;" +
          " while (js=PollingJavascriptEvaluator.poll()) eval(js); }," +
          " 500); })();";
      _pollingScript = "javascript:" + js;
      _webAdView.getWebView().loadUrl(_pollingScript);
    }

    @JavascriptInterface
    public String poll() {
      return _queue.poll();
    }

    public void eval(String js) {
      _queue.add(js);
      // Reloading the script on each eval installs the interval again if a new page dropped it,
      // and the flag stops a second one from starting.
      _webAdView.getWebView().loadUrl(_pollingScript);
    }
  }

  /**
   * Execute javascript in the web view on the main thread.
   * Older builds queue it for the polling evaluator.
   */
  public void execJS(final String js) {
    // Posting keeps every WebView call on the main thread, whatever thread execJS runs on.
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable runnable = new Runnable() {
      public void run() {
        WebView webView = _webAdView.getWebView();

        // Null after the view is disposed; the script is then dropped.
        if (webView != null) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
          } else if (_pollingEvaluator != null) {
            _pollingEvaluator.eval(js);
          }
        }
      }
    };

    mainHandler.post(runnable);
  }

  /**
   * Ad webview view
   */
  public interface View extends AdController.View {
    WebView getWebView();

    void dispose();

    boolean isVisible();
  }

  /**
   * These overrides only call the base methods, and VPAIDAdController extends several of them.
   */
  @Override
  public void load() {
    super.load();
  }

  @Override
  public void onClick(SpotXAd ad) {
    super.onClick(ad);
  }

  @Override
  public void onComplete(SpotXAd ad) {
    super.onComplete(ad);
  }

  @Override
  public void onError(SpotXAd ad, Error error) {
    super.onError(ad, error);
  }

  @Override
  public void onGroupComplete() {
    super.onGroupComplete();
  }

  @Override
  public void onGroupStart() {
    super.onGroupStart();
  }

  @Override
  public void onSkip(SpotXAd ad) {
    super.onSkip(ad);
  }

  @Override
  public void onStart(SpotXAd ad) {
    super.onStart(ad);
  }

  @Override
  public void onTimeUpdate(SpotXAd ad, int second) {
    super.onTimeUpdate(ad, second);
  }

  @Override
  public void pause() {
    super.pause();
  }

  @Override
  public void play() {
    super.play();
  }

  @Override
  public void skip() {
    super.skip();
  }
}
