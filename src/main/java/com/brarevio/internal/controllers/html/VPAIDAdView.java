/*
 * Android view that hosts a VPAID ad. It creates a WebView as its content and a VPAIDAdController
 * bound to itself, then forwards load, play, pause and skip to that controller. dispose blanks and
 * destroys the WebView and drops the controller; after that, getWebView returns null and the
 * forwarding methods do nothing.
 */
package com.brarevio.internal.controllers.html;

import android.content.Context;
import android.webkit.WebView;

import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;
import com.brarevio.v3.view.SpotXAdView;

public class VPAIDAdView extends SpotXAdView implements HTMLAdController.View {
  private static final String TAG = VPAIDAdView.class.getSimpleName();
  private WebView _webview;
  private VPAIDAdController _controller;

  public VPAIDAdView(Context ctx, SpotXAd ad, SpotXAdGroup adGroup) {
    super(ctx, ad, adGroup);
    _webview = new WebView(ctx);
    setContentView(_webview);
    // The controller is created last, because its constructor configures the WebView through
    // getWebView.
    _controller = new VPAIDAdController(ad, adGroup, this);
  }

  @Override
  public void dispose() {
    // Detaching the WebView from the layout comes before it is destroyed.
    removeAllViews();

    if (_webview != null) {
      _webview.loadUrl("about:blank");
      _webview.destroy();
      _webview = null;
    }

    // Once this is cleared, later forwarding calls become no-ops instead of reaching a controller
    // whose WebView is gone.
    _controller = null;
  }

  @Override
  public WebView getWebView() {
    return _webview;
  }

  @Override
  public boolean isVisible() {
    return super.isVisible();
  }

  @Override
  public void load() {
    if (_controller != null) {
      _controller.load();
    }
  }

  @Override
  public void pause() {
    if (_controller != null) {
      _controller.pause();
    }
  }

  @Override
  public void play() {
    if (_controller != null) {
      _controller.play();
    }
  }

  @Override
  public void setCloseButtonVisible(boolean visible) {
    showCloseButton(visible);
  }

  @Override
  public void skip() {
    if (_controller != null) {
      _controller.skip();
    }
  }
}
