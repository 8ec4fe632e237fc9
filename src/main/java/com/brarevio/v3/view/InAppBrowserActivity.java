/*
 * Shows a URL passed in the launching intent in a WebView that fills the activity, with JavaScript
 * on and database and DOM storage off. Back first steps through the page history. When there is no
 * history left, it leaves the activity, clears history and cache, and loads a blank page. A second
 * client destroys the WebView when that blank page finishes, and the pause and resume hooks then
 * skip the null field.
 */
package com.brarevio.v3.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InAppBrowserActivity extends Activity
{
    /**
     * Intent extra key that onCreate reads to get the URL to open; ad views put the click-through
     * address under it.
     */
    public static final String URL = "in_app_browser_url";

    private WebView _webView;

    @Override
    public void onBackPressed()
    {
        // Null once the blank page has finished loading and the WebView has been destroyed.
        if (_webView == null)
        {
            super.onBackPressed();
            return;
        }

        if (_webView.canGoBack())
        {
            _webView.goBack();
        }
        else
        {
            super.onBackPressed();
            _webView.clearHistory();
            _webView.clearCache(true);
            // The destroying client goes in before the blank page loads, so that page's
            // onPageFinished destroys the WebView and clears the field.
            _webView.setWebViewClient(new DestroyWVClient());
            _webView.loadUrl("about:blank");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _webView = new WebView(this);
        _webView.setWebViewClient(new InAppWVClient());
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setDatabaseEnabled(false);
        _webView.getSettings().setDomStorageEnabled(false);
        _webView.loadUrl(getIntent().getStringExtra(URL));
        setContentView(_webView);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (_webView != null)
        {
            _webView.onPause();
            _webView.pauseTimers();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (_webView != null)
        {
            _webView.onResume();
            _webView.resumeTimers();
        }
    }

    private class InAppWVClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Followed links are loaded in this same WebView.
            view.loadUrl(url);
            return false;
        }
    }

    private class DestroyWVClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (_webView != null)
            {
                _webView.destroy();
                _webView = null;
            }
        }
    }
}
