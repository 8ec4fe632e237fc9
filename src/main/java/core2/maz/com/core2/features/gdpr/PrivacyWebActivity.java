/*
 * Shows a web page whose address comes from the launching intent's "url" extra, inside a WebView
 * with a tinted status bar and toolbar. onCreate binds the views first, then styles both bars and
 * hides the header image. It configures and loads the WebView only when the url is non-empty. The
 * inner client keeps navigation inside the WebView and shows a progress dialog from each page
 * start to its finish, keeping that dialog in the shared dialog field.
 */
package core2.maz.com.core2.features.gdpr;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.ui.activities.PrintSubActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;

/**
 * It is used to load privacy policy
 */
public class PrivacyWebActivity extends AppCompatActivity {

    public static final String TAG = PrintSubActivity.class.getSimpleName();
    @BindView(R.id.toolBarHeader)
    ImageView toolBarHeader;
    @BindView(R.id.tv_cancel)
    TextView tv_cancel;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.webView)
    WebView webView;
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        // Binding must follow setContentView and come before setToolbar and the header change,
        // because both read the bound fields.
        ButterKnife.bind(this);
        setStatusBarColor();
        setToolbar();
        toolBarHeader.setVisibility(View.GONE);
        // Yields null when there is no intent or no extras; a non-String "url" extra would fail on
        // the cast.
        String url = getIntent() != null && getIntent().getExtras()!= null ?(String) getIntent().getExtras().get("url"): null;
        // A null or empty url leaves the WebView unconfigured and blank, with no progress dialog
        // shown.
        if(!AppUtils.isEmpty(url)) {
            initWebView();
            webView.loadUrl(url);
        }
    }

    /*
       @Description : This will set status bar according to primary color.
        */
    private void setStatusBarColor() {
        // updating status bar color according to primary color
        Feed appFeed = CachingManager.getAppFeed();
        // The colour comes from the cached app feed; when no feed is cached yet, the splash
        // background colour is used instead.
        if (appFeed != null) {
            getWindow().setStatusBarColor(CachingManager.getPrimaryColor(appFeed,this));
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.kSplashBackgroundColor));
        }
    }

    /**
     * @description setting the configuration of the toolbar
     */
    private void setToolbar() {

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Without a cached feed the toolbar keeps whatever background the layout gives it.
        if (!AppUtils.isEmpty(CachingManager.getAppFeed()))
            toolbar.setBackgroundColor(CachingManager.getColor(CachingManager.getAppFeed().getPrimaryColor()));

    }

    /**
     * @description set property for webview
     */
    private void initWebView() {

        // JavaScript and DOM storage serve pages that need script or local storage; overview mode
        // with a wide viewport scales the page to fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // The client is set before loadUrl in onCreate, so the first page's start already raises
        // the progress dialog.
        webView.setWebViewClient(new MyWebViewClient());
    }

    @OnClick(R.id.tv_cancel)
    void cancelClick(View view) {
        // Only tv_cancel is wired to this method, and its back press closes the screen the same
        // way the system back button does.
        switch (view.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;
        }
    }
    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false lets the WebView itself load every link the user follows, so the
            // pages stay inside this screen.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          // Each page start dismisses any earlier dialog before showing a new one, so only the
          // latest one stays until that page finishes.
          if (dialog != null) {
              UiUtil.dismissDialog(dialog);
          }
          dialog = UiUtil.showProgressDialog(PrivacyWebActivity.this);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Closes the dialog stored by onPageStarted for the page that has just finished.
            UiUtil.dismissDialog(dialog);
        }
    }
}
