/*
 * Shows a single article page in a WebView and adds a toolbar for clipping, sharing, saving and
 * commenting on it. onCreate resolves the article's Menu item from the identifier in the launch
 * intent, works out the locked state and theme tint, wires the buttons and then loads the URL
 * through startWebView. Button taps go to onClick, which checks metering or the lock before it
 * crops, shares, saves or opens comments. Crop, login and storage-permission results come back
 * through onActivityResult and onRequestPermissionsResult, which resume the crop dialog, a save or
 * an image save. The menu field is shared by all of these paths.
 */
package core2.maz.com.core2.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.ItemNotification;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PermissionManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.customviews.CustomDialog;
import core2.maz.com.core2.utills.customviews.ObservableWebView;

import java.io.File;

/**
 * Activity that hosts the article WebView. It also acts as the click listener for its four toolbar
 * icons and as the CustomDialog callback that saves a cropped image.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener, CustomDialog.OnSaveCroppedImage {

    private ImageView mWebViewBack;
    private RelativeLayout progressContainer;
    /**
     * Set once in onCreate from the parent item. It gates crop, share and save whenever no
     * metering rule exists.
     */
    public boolean isLocked;
    public ObservableWebView mWebView;
    /**
     * Article item the buttons act on. It stays null if no source can supply it, and then onClick
     * ignores every tap.
     */
    private Menu menu;
    protected Feed feed;
    private Toolbar mToolbar;
    private LinearLayout mLinearInnerTabLayout;
    private RelativeLayout mRelativeLayoutCommentIconContainer, mRelativeLayoutShareIconContainer;
    private ImageView mImageViewCrop, mImageViewShareArticle, mImageViewSaveArticle, mImageViewComment;
    /**
     * Parent of the article in the feed. It drives the locked state and whether the comment icon
     * is shown.
     */
    private Menu parent;
    /**
     * Starts empty so the lookup in onCreate still has a value when the intent carries no extras.
     */
    private String identifier = "";
    /**
     * URL to load. If it is null, onCreate never calls startWebView and the page stays blank.
     */
    private String fileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            fileUrl = getIntent().getExtras().getString("web_url_key");
            identifier = getIntent().getExtras().getString("identifier");
        }
        setTitle("");
        // Resolves the article in three steps: first a direct feed lookup, then a scan of the
        // parent's modular list, then the last notification payload.
        menu = AppFeedManager.getItem(identifier);
        parent = AppFeedManager.getParent(identifier);
        if (menu == null) {
            if (parent != null) {
                // The scan has no break, so if several entries match the identifier
                // case-insensitively, the last one wins.
                for (Menu menuItem : AppFeedManager.getModularMenuList(parent.getIdentifier())) {
                    if (identifier.equalsIgnoreCase(menuItem.getIdentifier())) {
                        menu = menuItem;
                    }
                }
            }
        }
        if (menu == null) {
            // Last fallback, used for items opened from a notification. Only identifier, title,
            // type and content URL are copied, so other fields such as the source URL stay at the
            // Menu defaults.
            ItemNotification itemNotification = PersistentManager.getItemNotificationPayLoad(this);
            if (itemNotification != null) {
                menu = new Menu();
                menu.setIdentifier(itemNotification.getIdentifier());
                menu.setTitle(itemNotification.getTitle());
                menu.setType(itemNotification.getType());
                menu.setContentUrl(itemNotification.getContentUrl());
            }
        }

        // Computed from the parent rather than from the article itself, so every item under a
        // locked parent counts as locked.
        isLocked = PurchaseHelper.getInstance().isLocked(parent);
        feed = CachingManager.getAppFeed();

        mToolbar = findViewById(R.id.toolbar);
        mWebViewBack = findViewById(R.id.webViewBack);
        progressContainer = findViewById(R.id.progressBarDialog);
        mRelativeLayoutCommentIconContainer = findViewById(R.id.relativeLayoutCommentIconContainer);
        mRelativeLayoutShareIconContainer = findViewById(R.id.relativeLayoutShareIconContainer);
        mLinearInnerTabLayout = findViewById(R.id.linearInnerTabLayout);
        mImageViewCrop = findViewById(R.id.imageViewCrop);
        mImageViewShareArticle = findViewById(R.id.imageViewShareArticle);
        mImageViewSaveArticle = findViewById(R.id.imageViewSaveArticle);
        mImageViewComment = findViewById(R.id.imageViewComment);



        // Tint for the toolbar icons: the feed's secondary colour string when the feed gives one,
        // otherwise the app's theme resource. It is final so the touch listeners below can capture
        // it.
        final int secondary;
        if (feed != null && !TextUtils.isEmpty(feed.getSecondaryColor())) {
            secondary=Color.parseColor(feed.getSecondaryColor());
        } else {
            secondary = ContextCompat.getColor(this, R.color.kSecondaryAppThemeColor);
        }

        // When the AppConstants flag is set, the icons are tinted white instead of the theme
        // colour. The touch listeners restore the same choice after a press.
        if (AppConstants.isBloomberg()) {
            mImageViewShareArticle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            mImageViewCrop.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            mImageViewSaveArticle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            mImageViewComment.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        } else {
            mImageViewShareArticle.setColorFilter(secondary, PorterDuff.Mode.MULTIPLY);
            mImageViewCrop.setColorFilter(secondary, PorterDuff.Mode.MULTIPLY);
            mImageViewSaveArticle.setColorFilter(secondary, PorterDuff.Mode.MULTIPLY);
            mImageViewComment.setColorFilter(secondary, PorterDuff.Mode.MULTIPLY);
        }

        // Gives press feedback. ACTION_DOWN turns the icon gray, and ACTION_UP falls through to
        // ACTION_CANCEL so both restore the normal tint. Returning false leaves the event
        // unconsumed, so the click listener still fires. The three listeners that follow repeat
        // this pattern for their own icons.
        mImageViewCrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        mImageViewCrop.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        if (AppConstants.isBloomberg()) {
                            mImageViewCrop.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        } else {
                            mImageViewCrop.setColorFilter(secondary, PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });

        mImageViewShareArticle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        mImageViewShareArticle.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        if (AppConstants.isBloomberg()) {
                            mImageViewShareArticle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        } else {
                            mImageViewShareArticle.setColorFilter(secondary, PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });

        mImageViewComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        mImageViewComment.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        if (AppConstants.isBloomberg()) {
                            mImageViewComment.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        } else {
                            mImageViewComment.setColorFilter(secondary, PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });

        mImageViewSaveArticle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        mImageViewSaveArticle.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:

                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        if (AppConstants.isBloomberg()) {
                            mImageViewSaveArticle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        } else {
                            mImageViewSaveArticle.setColorFilter(secondary, PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });

        // All four icons share one click handler, which tells them apart by view id.
        mImageViewCrop.setOnClickListener(this);
        mImageViewShareArticle.setOnClickListener(this);
        mImageViewSaveArticle.setOnClickListener(this);
        mImageViewComment.setOnClickListener(this);

        // The comment icon is shown only when the comment API key string resource is non-empty and
        // the parent item asks for it. In every other case it stays GONE.
        if (getResources().getString(R.string.kGigyaAPIKey) != null
                && !getResources().getString(R.string.kGigyaAPIKey).equalsIgnoreCase("")) {
            if (parent != null && parent.isShowGigyaAd()) {
                mRelativeLayoutCommentIconContainer.setVisibility(View.VISIBLE);
            } else {
                mRelativeLayoutCommentIconContainer.setVisibility(View.GONE);
            }
        } else {
            mRelativeLayoutCommentIconContainer.setVisibility(View.GONE);
        }
        // Sets the save icon's initial filled or empty state before any user action.
        handleSaveStatus(menu);

        mWebViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppUtils.setToolBarAndStatusBarColor(mToolbar, this);
        setSupportActionBar(mToolbar);

        mWebView = findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        if (feed != null) {
            // The bar behind the icons takes the feed's tab-bar colour, through CachingManager's
            // colour conversion, only when a feed is cached.
            mLinearInnerTabLayout.setBackgroundColor(CachingManager.getColor(feed.getTabBarColor()));
        }

        if (fileUrl != null) {
            startWebView(fileUrl);

        }
    }

    // On load errors the bundled error page is shown instead
    private void startWebView(String url) {

        mWebView.setWebViewClient(new WebViewClient() {

            // Loads every navigated link in this same WebView and returns true, so links never
            // leave the app for an external browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressContainer.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            // This overload is used on API 23 and later, and the int-based overload below on older
            // versions. Both replace the page with the bundled error asset when the main page fails.
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Sub-resource failures such as images or scripts are ignored here. Only a failed
                // main document swaps in the error page.
                if (request.isForMainFrame()) {
                    progressContainer.setVisibility(View.GONE);
                    mWebView.loadUrl("file:///android_asset/myerrorpage.html");
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The legacy callback reports only main-page failures, so it needs no frame check.
                progressContainer.setVisibility(View.GONE);
                mWebView.loadUrl("file:///android_asset/myerrorpage.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // JavaScript is enabled again on the same settings object as in onCreate before the URL is
        // loaded.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        mWebView.loadUrl(url);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.web_layout;
    }

    @Override
    public void onClick(View v) {
        // With no resolved article there is nothing to clip, share, save or comment on, so every
        // tap is dropped.
        if (menu == null) {
            return;
        }
        switch (v.getId()) {

            case R.id.imageViewCrop:
                GoogleAnalyaticHandler.logEventToGA("Share", "Clippings (Scissors) Button");
                // When metering is active, its per-item rule decides access and isLocked is not
                // consulted. Otherwise isLocked alone decides. The share case below uses the same
                // two-way gate.
                if (MeteringManager.isMeteringExist()) {
                    if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false, menu.getIdentifier())) {
                        AnswersWrapper.logClipShareEvent(menu);
                        // Screenshots the WebView's current visible state, so the clip shows what
                        // is on screen, not the whole page.
                        cropArticle(mWebView);
                    } else {
                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                    }
                } else {
                    if (isLocked) {
                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                    } else {
                        AnswersWrapper.logClipShareEvent(menu);
                        cropArticle(mWebView);
                    }
                }
                break;

            case R.id.imageViewShareArticle:
                if (MeteringManager.isMeteringExist()) {
                    if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false, menu.getIdentifier())) {
                        AppUtils.shareArticle(menu, this, true);
                    } else {
                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                    }
                } else {
                    if (isLocked) {
                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                    } else {
                        AppUtils.shareArticle(menu, this, true);
                    }
                }
                break;

            case R.id.imageViewSaveArticle:
                if (AppUtils.isInternetAvailableOnDevice()) {
                    // Items of type ad or header cannot be saved, and the tap does nothing for
                    // them.
                    if (!"ad".equalsIgnoreCase(menu.getType()) && !"header".equalsIgnoreCase(menu.getType())) {
                        if (MeteringManager.isMeteringExist()) {
                            if (AppUtils.isInternetAvailableOnDevice()) {
                                // When sync is on but the user is not signed in, a login starts
                                // first. The shave_click event type lets onActivityResult resume
                                // the save once login succeeds.
                                if (!PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn()) {
                                    launchLoginActivity(0, "shave_click", menu.getIdentifier(), "");
                                } else {
                                    if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false,
                                            menu.getIdentifier())) {
                                        handleSaveAction(menu);
                                    } else {
                                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                                    }
                                }

                            } else {
                                UiUtil.showAlertDialog(this, v.getContext().getString(R.string.no_internet_msg), false);
                            }
                        } else {
                            if (isLocked) {
                                UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                            } else {
                                if (!PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn()) {
                                    // This non-metered login path starts LoginActivity with
                                    // request code 10003.
                                    startActivityForResult(new Intent(this, LoginActivity.class), 10003);

                                } else {
                                    handleSaveAction(menu);
                                }
                            }
                        }
                    }
                } else {
                    UiUtil.showAlertDialog(this, getString(R.string.no_internet_msg), false);
                }
                break;

            case R.id.imageViewComment:
                try {
                    Intent intent = new Intent(this, GigyaCommentActivity.class);
                    // Takes the two IDs from the source URL's query string by position. For
                    // example, ...?cat=5&article=9 splits on ? and then on & to give catId 5 and
                    // articleId 9. Only the order of the parameters matters, not their names.
                    String[] splitUrl = menu.getSourceUrl().split("\\?");
                    String url = splitUrl[1];
                    String[] urlSting = url.split("&");
                    String catId = urlSting[0].split("=")[1];
                    String articleId = urlSting[1].split("=")[1];
                    intent.putExtra("catId", catId);
                    intent.putExtra("articleId", articleId);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "Exception");
                }
                break;

        }
    }

    /**
     * A null file means the screenshot failed, and the user gets the generic error toast instead
     * of the crop screen.
     */
    private void cropArticle(View v) {
        File file = takeScreenshot(v);
        if (file != null) {
            performCrop(file);
        } else {
            Toast.makeText(this, getResources().getString(R.string.error_message),
                    Toast.LENGTH_LONG).show();
        }
    }

    private File takeScreenshot(View mView) {
        File Screenshot = null;
        try {
            // The drawing cache is enabled just long enough to copy it into a new Bitmap.
            // Disabling it right after frees the cache, and the copy stays valid.
            mView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(mView.getDrawingCache());
            mView.setDrawingCacheEnabled(false);
            Screenshot = FileManager.saveImageInTempFile(bitmap, "screenshot");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Screenshot;
    }

    private void performCrop(File file) {
        try {
            Uri fileUri = Uri.fromFile(file);
            // Uses the same URI as source and destination, so the crop result overwrites the
            // screenshot file. asSquare forces a 1:1 crop.
            Crop.of(fileUri, fileUri)
                    .asSquare()
                    .start(this);
        } catch (ActivityNotFoundException anfe) {
            Toast toast = Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful crop opens the share dialog with the article's content URL and title. A
        // cancelled crop does nothing.
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                showDialog(menu.getContentUrl(), menu.getTitle());
            }
        } else if ((requestCode == 60) && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            if ("shave_click".equalsIgnoreCase(data.getExtras().getString("event_type"))) {
                if (menu != null) {
                    handleSaveAction(menu);
                }
            }
        }
    }


    private void showDialog(String url, String title) {
        CustomDialog dialog = new CustomDialog(this, url, menu, title, this);
        // The dialog is shown only while the activity is still running, which avoids showing a
        // window for a finishing activity.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The icon is filled only when the save list exists, is non-empty and contains this article's
     * identifier. A null menu or an empty list gives the empty icon.
     */
    private void handleSaveStatus(Menu menu) {
        if (CachingManager.getSaveList() == null || CachingManager.getSaveList().isEmpty()) {
            CachingManager.setSaveOrUnSavedIcon(mImageViewSaveArticle, false, R.drawable.img_save_white, this);
        } else if (menu != null && CachingManager.getSaveList().contains(menu.getIdentifier())) {
            CachingManager.setSaveOrUnSavedIcon(mImageViewSaveArticle, true, R.drawable.img_save_filled_icon, this);
        } else {
            CachingManager.setSaveOrUnSavedIcon(mImageViewSaveArticle, false, R.drawable.img_save_white, this);
        }
    }

    /**
     * Toggles the saved state. The first two branches save (task mode 1 plus addSaveitem) and the
     * third removes (mode 2 plus removeSaveitem). In every branch the icon updates at once, before
     * the background task has finished.
     */
    private void handleSaveAction(Menu menu) {
        // An empty or missing save list means the article cannot already be saved, so this branch
        // saves without a membership check.
        if (CachingManager.getSaveList() == null || CachingManager.getSaveList().isEmpty()) {
            CachingManager.setSaveOrUnSavedIcon(mImageViewSaveArticle, true, R.drawable.img_save_filled_icon, this);
            HandleSaveAsynkTask handleSaveAsynkTask = new HandleSaveAsynkTask(menu, 1);
            handleSaveAsynkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.addSaveitem(menu);
            GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
        } else if (menu != null && !CachingManager.getSaveList().contains(menu.getIdentifier())) {
            // hpub items also start a background zip download from their source URL as part of the
            // save.
            if (menu.getType() != null && menu.getType().equalsIgnoreCase("hpub")) {
                DownloadZipAynkTask downloadZipAynkTask = new DownloadZipAynkTask(menu.getSourceUrl(), menu.getIdentifier(), true);
                downloadZipAynkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            HandleSaveAsynkTask handleSaveAsynkTask = new HandleSaveAsynkTask(menu, 1);
            handleSaveAsynkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.addSaveitem(menu);
            CachingManager.setSaveOrUnSavedIcon(mImageViewSaveArticle, true, R.drawable.img_save_filled_icon, this);
            GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
        } else {
            HandleSaveAsynkTask removeextremeAsyncTask = new HandleSaveAsynkTask(menu, 2);
            removeextremeAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.removeSaveitem(menu);
            CachingManager.setSaveOrUnSavedIcon(mImageViewSaveArticle, false, R.drawable.img_save_white, this);
            GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", menu.getTitle());
        }
    }


    @Override
    public void saveImage() {
        if (PermissionManager.isStoragePermissionGranted(this, 411)) {
            FileManager.saveCropImageInGallery(this);
            GoogleAnalyaticHandler.logEventToGA("Share", "Clippings Share", GoogleAnalyaticHandler.getItemPath(menu));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and only for request 411. A denial leaves the cropped
        // image unsaved, with no message to the user.
        if ((requestCode == 411) && (grantResults.length > 0)
                && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            saveImage();
        }
    }
}
