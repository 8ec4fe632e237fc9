/*
 * Shows one article in an embedded web view, with toolbar buttons to clip, share, save and comment
 * on it. onCreate reads the page URL and item identifier from the launching intent. It resolves
 * the item's Menu from the feed, then from its parent's modular list, then from the stored
 * notification payload. It then wires the buttons and starts loading the page. Every click goes
 * through onClick, which ignores clicks while menu is null and otherwise checks metering, the lock
 * flag, sign-in and connectivity. Clipping screenshots the web view, crops it and opens a sharing
 * dialog; saving toggles the item in the cached save list and updates the save icon.
 */
package core2.maz.com.core2.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Feed;
import core2.maz.com.core2.model.ItemNotification;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.purchases.PurchaseHelper;
import core2.maz.com.core2.utills.AnswersWrapper;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.CustomDialog;
import core2.maz.com.core2.utills.DownloadZipAynkTask;
import core2.maz.com.core2.utills.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.ObservableWebView;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.List;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imageViewComment;
    private RelativeLayout relativeLayoutCommentIconContainer;
    private ImageView imageViewShareArticle;
    private ImageView imageViewCrop;
    private ImageView imageViewSaveArticle;
    private Toolbar toolbar;
    private RelativeLayout tablayout;
    /**
     * Progress overlay: onPageStarted shows it, and onPageFinished or an error on the main page
     * hides it.
     */
    private RelativeLayout progressContainer;
    /**
     * Bound only near the end of onCreate, after the toolbar is set up; startWebView and the clip
     * action both use it, so neither may run before that point.
     */
    public ObservableWebView webView;
    private RelativeLayout relativeLayoutShareIconContainer;
    private ImageView webViewBack;
    private LinearLayout linearInnerTabLayout;
    /**
     * Read once in onCreate; it supplies the secondary tint for the icons and the tab bar color,
     * and both steps fall back or are skipped when it is null.
     */
    protected Feed feed;
    private Context context;
    /**
     * Stays null when the intent has no extras, and then onCreate loads no page.
     */
    private String fileUrl;
    private Menu parent;
    /**
     * Lock state computed once in onCreate by PurchaseHelper; it decides clip, share and save only
     * when MeteringManager reports no metering.
     */
    public boolean isLocked;
    /**
     * Stays empty when the intent carries no extras; every item lookup in onCreate uses it.
     */
    private String identifier = "";
    /**
     * The item being shown. onClick ignores every click while it is null, and save, share, clip
     * and the crop dialog all read from it.
     */
    private Menu menu;



    /**
     * Captures the view passed in (onClick passes the web view) and starts the crop. A failed
     * capture returns null and only shows a long error toast.
     */
    private void cropArticle(View rootView) {

            File file = takeScreenshot(rootView);
            if (file != null)
                performCrop(file);
            else
                Toast.makeText(this, getResources().getString(R.string.error_message), Toast.LENGTH_LONG)
                        .show();

    }

    /**
     * Toggles the saved state: an item whose identifier is in the cached save list is unsaved, and
     * anything else is saved. Each branch starts a HandleSaveAsynkTask (mode 2 to unsave, mode 1
     * to save), updates the AppUtils save list, sets the icon and logs an event, without waiting
     * for the task to finish. For example, with the list holding only "a1", item "a1" is unsaved
     * and item "b2" is saved.
     */
    private void handleSaveAction(Menu currentMenu) {
        List<String> saveList = CachingManager.getSaveList();
        if(saveList!=null && !saveList.isEmpty()) {
            if (currentMenu == null || saveList.contains(currentMenu.getIdentifier())) {
                new HandleSaveAsynkTask(currentMenu, 2).execute();
                AppUtils.removeSaveitem(currentMenu);
                CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, false, R.drawable.img_save_white,this);
                MParticleHandler.logEventToMParticleServer("Content", "Archive", AppFeedManager.sectionTitle + "|" + currentMenu.getTitle());
            } else {
                //for zip
                if(currentMenu.getType()!=null && currentMenu.getType().equalsIgnoreCase("HPub")){
                    // HPub items also get their zip downloaded on the thread pool, so the download
                    // runs alongside the save task instead of queuing behind it on the serial
                    // executor.
                    new DownloadZipAynkTask(currentMenu.getSourceUrl(), currentMenu.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                new HandleSaveAsynkTask(currentMenu, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AppUtils.addSaveitem(currentMenu);
                CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, true, R.drawable.img_save_filled_icon,this);
                MParticleHandler.logEventToMParticleServer("Content", "Save", AppFeedManager.sectionTitle + "|" + currentMenu.getTitle());
            }
        }else{
           //List is empty or null . So save the item
            CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, true, R.drawable.img_save_filled_icon,this);
            // With an empty or missing list the item cannot already be saved, so this branch
            // always saves. It uses the default serial execute() and logs the content URL rather
            // than the title.
            new HandleSaveAsynkTask(currentMenu, 1).execute();
            AppUtils.addSaveitem(currentMenu);
            MParticleHandler.logEventToMParticleServer("Content", "Save", AppFeedManager.sectionTitle + "|" + currentMenu.getContentUrl());
        }
    }

    /**
     * Only reflects the current state on the icon: filled when the identifier is in the save list,
     * white otherwise, including for a null item or an empty list.
     */
    private void handleSaveStatus(Menu currentMenu){
        List<String> saveList = CachingManager.getSaveList();
        if(saveList!=null && !saveList.isEmpty()) {
            if (currentMenu != null && saveList.contains(currentMenu.getIdentifier())) {
                //item is already saved
                CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, true, R.drawable.img_save_filled_icon,this);
            } else {
                //item is not saved
                CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, false, R.drawable.img_save_white,this);
            }
        }else{
            //List is empty or null . So nothing is saved
            CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, false, R.drawable.img_save_white,this);
        }
    }


    /**
     * The same Uri is both crop source and destination, so the square crop overwrites the
     * screenshot file in place. The Crop library reports back through onActivityResult with
     * Crop.REQUEST_CROP. A device without a crop activity gets a short toast.
     */
    private void performCrop(File clip) {
        try {
            Uri imageUri = Uri.fromFile(clip);
            Crop.of(imageUri, imageUri).asSquare().start(this);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Every findViewById call in onCreate expects its id to exist in this layout.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.web_layout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished crop opens the sharing dialog with the item's content URL and title; a
        // cancelled crop does nothing. A result whose event_type is shave_click, the same tag
        // onClick passes to launchLoginActivity, replays the save the user tapped before signing
        // in.
        if (requestCode == Crop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                showDialog(menu.getContentUrl(), menu.getTitle());
            }
        } else if (requestCode == 60) {

            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && "shave_click".equalsIgnoreCase(data.getExtras().getString("event_type"))) {
                    if (menu != null)
                        handleSaveAction(menu);
                }
            }
        }
    }

    /**
     * The dialog gets the activity, the link, the current menu and the name; onActivityResult
     * passes the content URL as the link and the title as the name.
     */
    private void showDialog(String imageLink, String moduleName) {
        CustomDialog dialog = new CustomDialog(this, imageLink, menu, moduleName);
        dialog.show();
    }

    /**
     * Captures the given view into a temporary image file.
     *
     * @param mRootView view to capture
     * @return the image file, or null if the capture failed
     */
    private File takeScreenshot(View mRootView) {
        File imageFile = null;
        try {
            // The drawing cache is on only long enough to read it. createBitmap copies it, so the
            // image stays valid after the cache is disabled. Any Throwable, including running out
            // of memory, leaves imageFile null for the caller to handle.
            mRootView.setDrawingCacheEnabled(true);
            Bitmap image = Bitmap.createBitmap(mRootView.getDrawingCache());
            mRootView.setDrawingCacheEnabled(false);
            imageFile = FileManager.saveImageInTempFile(image, "screenshot");

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    @Override
    public void onClick(View view) {
        // Every button depends on a resolved item, so when all lookups in onCreate fail, no button
        // does anything.
        if (menu == null) {
            return;
        }
        switch (view.getId()) {

            // Clip and share use the same check. With metering on, MeteringManager decides per
            // identifier. Without it, a locked item gets the unable-to-crop alert and an unlocked
            // one goes ahead.
            case R.id.imageViewCrop:
                MParticleHandler.logEventToMParticleServer("App", "ClipButtonAction");
                if (MeteringManager.isMeteringExist()) {
                    if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false, menu.getIdentifier())) {
                        AnswersWrapper.logClipShareEvent(menu);
                        cropArticle(webView);
                    } else {
                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                    }
                } else {
                    if (isLocked)
                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                    else {
                        AnswersWrapper.logClipShareEvent(menu);
                        cropArticle(webView);
                    }
                }
                break;
            case R.id.imageViewShareArticle:

                // When sharing is refused, the alert reuses the crop message text.
                if (MeteringManager.isMeteringExist()) {
                    if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false, menu.getIdentifier())) {
                        AppUtils.shareArticle(menu,this);
                    } else {
                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                    }

                } else {
                    if (isLocked)
                        UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                    else {
                        AppUtils.shareArticle(menu,this);
                    }
                }
                break;

            case R.id.imageViewComment:
                //click on comment
                try {
                    // Only the position of the parameters counts: the first is taken as the
                    // category and the second as the article. For example, "x?c=12&a=34" sends
                    // catId 12 and articleId 34. A URL with no query, fewer than two parameters or
                    // a parameter without '=' throws inside the try and is only logged.
                    Intent intentCommentActivity = new Intent(WebActivity.this,GigyaCommentActivity.class);
                    String []arr = menu.getSourceUrl().split("\\?")[1].split("&");
                    String categoryId = arr[0];
                    String articleId = arr[1];
                    String catId = categoryId.split("=")[1];
                    String artId = articleId.split("=")[1];
                    intentCommentActivity.putExtra("catId",catId);
                    intentCommentActivity.putExtra("articleId",artId);
                    startActivity(intentCommentActivity);
                }catch (Exception e){
                    Log.e(getClass().getSimpleName(),"Exception");
                }
                break;

            case R.id.imageViewSaveArticle:
                // Saving needs a connection before any other check, and ad and header entries are
                // never saved.
                if (AppUtils.isInternetAvailableOnDevice()) {
                    if ("ad".equalsIgnoreCase(menu.getType()) || "header".equalsIgnoreCase(menu.getType())) {
                        return;
                    }
                    if (MeteringManager.isMeteringExist()) {
                        if (AppUtils.isInternetAvailableOnDevice()) {
                            // With metering, the user must be signed in first. Otherwise
                            // launchLoginActivity carries the shave_click tag and the identifier,
                            // which onActivityResult looks for to finish the save.
                            if (PersistentManager.isUserAuthenticationDone()) {
                                if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(false, menu.getIdentifier())) {
                                    handleSaveAction(menu);
                                } else {
                                    UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                                }
                            } else {
                                //Open Login Activity
                                launchLoginActivity(0, "shave_click", menu.getIdentifier(), "");
                            }
                        } else {
                            UiUtil.showAlertDialog(this, view.getContext().getString(R.string.no_internet_msg), false);
                        }
                    } else {
                        // Without metering, a locked item is refused. An unlocked one is saved
                        // when the user is signed in; otherwise LoginActivity opens under request
                        // code 10003.
                        if (isLocked) {
                            UiUtil.showAlertDialog(this, getString(R.string.msg_for_unable_to_crop), false);
                        } else {
                            //user is logged in
                            if (PersistentManager.isUserAuthenticationDone()) {
                                handleSaveAction(menu);
                            } else {
                                Intent intent = new Intent(this, LoginActivity.class);
                                startActivityForResult(intent, 10003);
                            }
                        }
                    }
                }else{
                    UiUtil.showAlertDialog(this,getString(R.string.no_internet_msg),false);
                }
                break;

            default:
                break;
        }

    }

    /**
     * The order matters: extras, then item lookup, then views, tints and listeners, then the save
     * icon state, and the page load comes last once the web view is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        if (getIntent() != null && getIntent().getExtras() != null) {
            fileUrl = (getIntent().getExtras().getString("web_url_key"));
            identifier = getIntent().getExtras().getString("identifier");
        }
        setTitle("");
        // Lookup order is the feed item first, then the modular list under its parent, compared
        // case-insensitively. The loop has no break, so the last match in that list wins.
        menu = AppFeedManager.getItem(identifier);
        if (menu == null) {
            Menu modularArticleParent = AppFeedManager.getParent(identifier);
            if (modularArticleParent != null) {
                List<Menu> modularArticleList = AppFeedManager.getModularMenuList(modularArticleParent.getIdentifier());
                for (Menu m : modularArticleList) {
                    if (identifier.equalsIgnoreCase(m.getIdentifier())) {
                        menu = m;
                    }
                }
            }
        }

        if (menu == null) {
            // As a last resort, the stored notification payload supplies a bare Menu with only
            // identifier, title, type and content URL set.
            ItemNotification itemNotification = PersistentManager.getItemNotificationPayLoad(this);
            if (itemNotification != null) {
                menu = new Menu();
                menu.setIdentifier(itemNotification.getIdentifier());
                menu.setTitle(itemNotification.getTitle());
                menu.setType(itemNotification.getType());
                menu.setContentUrl(itemNotification.getContentUrl());
            }
        }

        //check if this menu id part another menu is locked or not
        isLocked = PurchaseHelper.getInstance(this).isLocked(parent);
        feed = CachingManager.getAppFeed();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webViewBack = (ImageView) findViewById(R.id.webViewBack);
        progressContainer = (RelativeLayout) findViewById(R.id.progressBarDialog);
        tablayout = (RelativeLayout) findViewById(R.id.tablayout);
        relativeLayoutCommentIconContainer = (RelativeLayout) findViewById(R.id.relativeLayoutCommentIconContainer);
        relativeLayoutShareIconContainer = (RelativeLayout) findViewById(R.id.relativeLayoutShareIconContainer);
        linearInnerTabLayout = (LinearLayout) findViewById(R.id.linearInnerTabLayout);
        imageViewShareArticle = (ImageView) findViewById(R.id.imageViewShareArticle);
        imageViewCrop = (ImageView) findViewById(R.id.imageViewCrop);
        imageViewSaveArticle = (ImageView) findViewById(R.id.imageViewSaveArticle);
        imageViewComment = (ImageView)findViewById(R.id.imageViewComment);

        final int color;
        // The color stays final so the touch listeners below can capture it and restore the
        // resting tint. It falls back to colorSecondary when the feed has no secondary color.
        if (feed != null && !TextUtils.isEmpty(feed.getSecondaryColor()))
            color = Color.parseColor(feed.getSecondaryColor());
        else
            color = ContextCompat.getColor(this, R.color.colorSecondary);

        // When the AppConstants build flag checked here is set, the icons rest white instead of
        // the feed color, and each touch listener restores the same choice.
        if (AppConstants.isBloomberg()) {
            imageViewShareArticle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            imageViewCrop.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            imageViewSaveArticle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            imageViewComment.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        } else {
            imageViewShareArticle.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            imageViewCrop.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            imageViewSaveArticle.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            imageViewComment.setColorFilter(color,PorterDuff.Mode.MULTIPLY);

        }

        // Each icon's listener tints it gray while pressed and restores its resting tint on
        // release or cancel. Returning false leaves the event unconsumed, so the click still
        // reaches onClick.
        imageViewCrop.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        imageViewCrop.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        if (AppConstants.isBloomberg()) {
                            imageViewCrop.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        } else {
                            imageViewCrop.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });


        // Same press feedback for the share icon.
        imageViewShareArticle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        imageViewShareArticle.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        if (AppConstants.isBloomberg()) {
                            imageViewShareArticle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                        } else {
                            imageViewShareArticle.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same press feedback for the comment icon.
        imageViewComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        imageViewComment.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        if (AppConstants.isBloomberg()) {
                            imageViewComment.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        } else {
                            imageViewComment.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // Same press feedback for the save icon; handleSaveStatus sets its drawable separately
        // from this tint.
        imageViewSaveArticle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        imageViewSaveArticle.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        if (AppConstants.isBloomberg()) {
                            imageViewSaveArticle.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

                        } else {
                            imageViewSaveArticle.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }
                return false;
            }
        });

        // All four icons share onClick, which tells them apart by view id.
        imageViewCrop.setOnClickListener(this);
        imageViewShareArticle.setOnClickListener(this);
        imageViewSaveArticle.setOnClickListener(this);
        imageViewComment.setOnClickListener(this);

        // The comment icon shows only when the comment API key string is non-empty and parent
        // exists and has the flag checked here set; every other case hides it.
        if (getResources().getString(R.string.gigya_api_key) == null || getResources().getString(R.string.gigya_api_key).equalsIgnoreCase("")) {
            relativeLayoutCommentIconContainer.setVisibility(View.GONE);
        } else {
            if(parent!=null && parent.isShowGigyaAd()){
                relativeLayoutCommentIconContainer.setVisibility(View.VISIBLE);
            }else{
                relativeLayoutCommentIconContainer.setVisibility(View.GONE);
            }
        }

        // Must run after imageViewSaveArticle is bound, because it sets that icon's drawable from
        // the save list.
        handleSaveStatus(this.menu);


        // The back arrow finishes the activity rather than stepping back through web history.
        webViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        AppUtils.setToolBarAndStatusBarColor(toolbar, this);
        setSupportActionBar(toolbar);
        // The web view is bound only here, so startWebView below and any later clip action depend
        // on this line having run.
        webView = (ObservableWebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a feed, the tab strip keeps the background from its layout.
        if (feed != null)
            linearInnerTabLayout.setBackgroundColor(CachingManager.getColor(feed.getTabBarColor()));

        if (fileUrl != null) {
            startWebView(fileUrl);
        }

    }

    /**
     * Installs a client that keeps every navigation inside this view and drives the progress
     * overlay, then loads the URL.
     */
    private void startWebView(String url) {

        //Create new webview Client to show progress dialog
        //When opening a url or click on link

        webView.setWebViewClient(new WebViewClient() {
            // This older callback covers devices below API 23. The overload below covers API 23
            // and later. Both hide the progress overlay and replace the page with the bundled
            // error page; the newer one does so only for an error of the main page.
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressContainer.setVisibility(View.GONE);
                // Loading the bundled page fires onPageStarted and onPageFinished again, so the
                // overlay shows briefly and then hides.
                webView.loadUrl("file:///android_asset/myerrorpage.html");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @RequiresApi(api = 23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Failures of subresources such as images leave the page as it is; only a
                // main-page failure swaps in the error page.
                if (req.isForMainFrame()) {
                    progressContainer.setVisibility(View.GONE);
                    webView.loadUrl("file:///android_asset/myerrorpage.html");
                }
                super.onReceivedError(view, req, rerr);
            }
            // Showing progress dialog at the start of page load
            @Override
            public void onPageStarted(WebView view, String url, Bitmap options) {
                super.onPageStarted(view, url, options);
                // Runs for every navigation, including the error page and links followed inside
                // the view.
                progressContainer.setVisibility(View.VISIBLE);
            }

            // Hide progress dialog at the end of page Load
            public void onPageFinished(WebView view, String url) {
                // Hides the overlay that onPageStarted showed.
                progressContainer.setVisibility(View.GONE);
            }

            // Empty override, so individual resource loads trigger nothing here.
            @Override
            public void onLoadResource(WebView wv, String url) {
            }

            // Load url in webview itself
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // Every link is loaded in this same view, and returning true tells WebView that
                // this code has handled the navigation.
                wv.loadUrl(url);
                return true;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }


}
