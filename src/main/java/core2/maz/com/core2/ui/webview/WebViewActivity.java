/*
 * Pages through feed items, one WebView per page, taking the list from the "menus" extra or, when
 * only one item arrives, building it from that item's readable siblings and trimming it by the
 * meter. Every page shown runs onArticleShown, which counts the view, refreshes the save icon and
 * logs a screen event. The menus list and the pager's current index are the shared state:
 * getSelectedMenu indexes one by the other, so crop, share, save, comments, login and link
 * handling all act on the page now selected. Toolbar clicks and the back key go to the presenter,
 * which is built with this activity as its IWebView; crop, login and storage-permission replies
 * come back through onActivityResult and onRequestPermissionsResult.
 */
package core2.maz.com.core2.ui.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.Book;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PermissionManager;
import core2.maz.com.core2.ui.activities.BaseActivity;
import core2.maz.com.core2.ui.activities.GigyaCommentActivity;
import core2.maz.com.core2.ui.activities.WebActivity;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;
import core2.maz.com.core2.utills.asynctasks.DownloadZipAynkTask;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.customviews.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The article pager: extras "menus" (the list to page through), "menu" and "position" (the item
 * opened first). Each page shows its item's content URL; links to the web open WebActivity,
 * links inside the app go through WebViewPresenter.
 */
public class WebViewActivity extends BaseActivity implements IWebView, CustomDialog.OnSaveCroppedImage {

    /** The item types the themes open in this pager. */
    private static final List<String> READABLE_TYPES = Arrays.asList("gallery", "article", "video", "hpub", "extra");

    /**
     * Receives every toolbar click and the back key; it is created first in onCreate, before any
     * listener can fire.
     */
    private IWebViewPresenter presenter;
    private ViewPager viewPager;
    /**
     * The pages in order; the pager's current item is an index into this list. It is set once in
     * onCreate, and the adapter's count reads it, so it must not change size while the pager shows
     * it.
     */
    private ArrayList<Menu> menus;
    private ImageView mImageViewSaveArticle;
    /**
     * A single spinner shared by the WebViewClient of every page, shown when any page starts
     * loading and hidden when any page finishes or fails.
     */
    private View progressContainer;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WebViewPresenter(this);
        // Inherited fields, set before the metering check below and before isLocked can read
        // mPurchaseHelper.
        mPurchaseHelper = PurchaseHelper.getInstance();
        mFeed = CachingManager.getAppFeed();
        Menu menu = (Menu) getIntent().getSerializableExtra("menu");
        int position = getIntent().getIntExtra("position", 0);
        // Unchecked cast; null when the extra is absent, which selects the sibling-building
        // branch.
        menus = (ArrayList<Menu>) getIntent().getSerializableExtra("menus");
        // Opened without a list: page through the item's readable siblings and, under metering
        // without a subscription, only those the meter allows (as BaseActivity.handleClickEvent).
        if (menus == null && menu != null) {
            // With no parent, siblings stay null and the list falls back to the opened item alone.
            Menu parent = AppFeedManager.getParent(menu.getIdentifier());
            ArrayList<Menu> siblings = parent != null ? AppFeedManager.getMenus(parent.getIdentifier()) : null;
            menus = new ArrayList<>();
            if (siblings != null) {
                for (Menu sibling : siblings) {
                    // The opened item is kept even when its type is not readable, so its position
                    // can always be found. Example: siblings [article A, section S, video V];
                    // opening S gives [A, S, V], opening A gives [A, V].
                    if (READABLE_TYPES.contains(sibling.getType()) || sibling.getIdentifier().equals(menu.getIdentifier()))
                        menus.add(sibling);
                }
            }
            if (menus.isEmpty()) {
                menus.add(menu);
            }
            // A negative result is clamped to the first page.
            position = Math.max(0, AppUtils.getPositionByIdentifierForMenus(menus, menu.getIdentifier()));
            if (MeteringManager.isMeteringExist() && !mPurchaseHelper.isAnySubcriptionPurchasedByUser()) {
                // The meter may shorten the list, which shifts indexes, so the position is looked
                // up again in the new list.
                menus = MeteringManager.getPostListOfMenuItem(menus, position);
                position = MeteringManager.getPositionForMenu(menus, menu.getIdentifier());
            }
        }
        // Also covers an explicit but empty "menus" extra.
        if (menus == null || menus.isEmpty()) {
            finish();
            // Returning stops the view setup on an activity that is already finishing.
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, since setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        AppUtils.setToolBarAndStatusBarColor(toolbar, this);
        progressContainer = findViewById(R.id.progressBarDialog);
        mImageViewSaveArticle = findViewById(R.id.imageViewSaveArticle);
        findViewById(R.id.webViewBack).setOnClickListener(this);
        findViewById(R.id.imageViewCrop).setOnClickListener(this);
        findViewById(R.id.imageViewShareArticle).setOnClickListener(this);
        mImageViewSaveArticle.setOnClickListener(this);
        findViewById(R.id.imageViewComment).setOnClickListener(this);

        viewPager = findViewById(R.id.articlePager);
        // The adapter reads menus, so it is attached only after the list is final.
        viewPager.setAdapter(new ArticlePagerAdapter());
        // Added before setCurrentItem, so jumping straight to a later page already reports that
        // page through this listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onArticleShown();
            }
        });
        // An out-of-range position opens the first page; for example position 5 with 3 items gives
        // page 0.
        viewPager.setCurrentItem(position < menus.size() ? position : 0);
        // Moving off the first page already told the listener above.
        if (viewPager.getCurrentItem() == 0) {
            onArticleShown();
        }
    }

    /**
     * Counts the view for metering and updates the save icon of the article now shown.
     */
    private void onArticleShown() {
        // Always the page the pager currently shows, not necessarily the one opened first.
        Menu selected = getSelectedMenu();
        // Metering is keyed by the item's parent together with its own identifier.
        incrementViewCount(AppFeedManager.getParent(selected.getIdentifier()), selected.getIdentifier());
        handleSaveStatus(selected);
        // The locked flag sent with the screen event comes from isLocked, decided by the parent
        // item.
        GoogleAnalyaticHandler.screenNameLogEvent(selected, isLocked());
    }

    @Override
    public void onClick(View v) {
        // Ids not handled here fall through to BaseActivity's click handling.
        int id = v.getId();
        if (id == R.id.webViewBack) {
            presenter.performClickOnHomeMenuOption();
        } else if (id == R.id.imageViewCrop) {
            presenter.performClickOnImageCropOption();
        } else if (id == R.id.imageViewShareArticle) {
            presenter.performClickOnShareArticle();
        } else if (id == R.id.imageViewSaveArticle) {
            presenter.performClickOnSaveArticle();
        } else if (id == R.id.imageViewComment) {
            presenter.performClickToGoGigyaActivity();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does the same as the toolbar back button; super.onBackPressed is not
        // called, so the activity closes only if the presenter's handling makes it.
        presenter.performClickOnHomeMenuOption();
    }

    @Override
    public void cropArticle() {
        // Finds the current page's WebView by the identifier tag set in instantiateItem.
        View page = viewPager.findViewWithTag(getSelectedMenu().getIdentifier());
        File file = null;
        try {
            page.setDrawingCacheEnabled(true);
            // The cache is copied into a new bitmap before it is turned off again on the next
            // line.
            Bitmap bitmap = Bitmap.createBitmap(page.getDrawingCache());
            page.setDrawingCacheEnabled(false);
            file = FileManager.saveImageInTempFile(bitmap, "screenshot");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (file == null) {
            Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Uri fileUri = Uri.fromFile(file);
            // Input and output are the same Uri, so the cropped square overwrites the screenshot;
            // the result arrives in onActivityResult as Crop.REQUEST_CROP.
            Crop.of(fileUri, fileUri).asSquare().start(this);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareArticle() {
        AppUtils.shareArticle(getSelectedMenu(), this, true);
    }

    /**
     * Saves the article shown, or removes it when it is already saved.
     */
    @Override
    public void handleSaveAction() {
        Menu menu = getSelectedMenu();
        // A missing save list counts as nothing saved, so the item is saved.
        if (CachingManager.getSaveList() == null || !CachingManager.getSaveList().contains(menu.getIdentifier())) {
            if ("hpub".equalsIgnoreCase(menu.getType())) {
                // hpub items also fetch their zip, besides the save task below.
                new DownloadZipAynkTask(menu.getSourceUrl(), menu.getIdentifier(), true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The save task gets 1 on this path and 2 on the removal path.
            new HandleSaveAsynkTask(menu, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.addSaveitem(menu);
            GoogleAnalyaticHandler.logEventToGA("Save", "Save", GoogleAnalyaticHandler.getItemPath(menu));
        } else {
            new HandleSaveAsynkTask(menu, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AppUtils.removeSaveitem(menu);
            GoogleAnalyaticHandler.logEventToGA("Save", "Archive from Saved/Queue", menu.getTitle());
        }
        // Refreshes the icon from the save list after either branch.
        handleSaveStatus(menu);
    }

    private void handleSaveStatus(Menu menu) {
        // A null save list shows the item as not saved.
        boolean isSaved = CachingManager.getSaveList() != null && CachingManager.getSaveList().contains(menu.getIdentifier());
        CachingManager.setSaveOrUnSavedIcon(mImageViewSaveArticle, isSaved,
                isSaved ? R.drawable.img_save_filled_icon : R.drawable.img_save_white, this);
    }

    @Override
    public void showAlertDialog(int message) {
        UiUtil.showAlertDialog(this, getString(message), false);
    }

    @Override
    public boolean isLocked() {
        // The lock is decided by the parent of the current page's item.
        return mPurchaseHelper.isLocked(AppFeedManager.getParent(getSelectedMenu().getIdentifier()));
    }

    @Override
    public Menu getSelectedMenu() {
        // Valid only after onCreate passed its empty check; an empty list would make this throw.
        return menus.get(viewPager.getCurrentItem());
    }

    @Override
    public ArrayList<Menu> getMenuList() {
        return menus;
    }

    @Override
    public void setCurrentItem(int position) {
        // A change of page fires onPageSelected and so onArticleShown.
        viewPager.setCurrentItem(position);
    }

    @Override
    public void setWebResult(int resultCode) {
        setResult(resultCode);
        // Finishing right after setResult hands the code to the caller.
        finish();
    }

    @Override
    public SharedPreferences getSharedPreferenceObject(String name) {
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    @Override
    public void goToBaseActivityLoginMethod() {
        // Sends the "shave_click" event, the same value onActivityResult checks on request 60
        // before running handleSaveAction again.
        launchLoginActivity(viewPager.getCurrentItem(), "shave_click", getSelectedMenu().getIdentifier(), "");
    }

    @Override
    public void goToLoginActivity() {
        // Request 10003 has no branch of its own below, so its result reaches only
        // super.onActivityResult.
        startActivityForResult(new Intent(this, LoginActivity.class), 10003);
    }

    /**
     * The comment thread is named by the first two query values of the item's source URL
     * (category, then article).
     */
    @Override
    public void goToGigyaActivity() {
        try {
            // Example: a source URL ending "?cat=5&art=9" gives catId "5" and articleId "9". A URL
            // without '?', with fewer than two pairs or a pair without '=' throws, is caught
            // below, and no screen opens.
            String[] query = getSelectedMenu().getSourceUrl().split("\\?")[1].split("&");
            Intent intent = new Intent(this, GigyaCommentActivity.class);
            intent.putExtra("catId", query[0].split("=")[1]);
            intent.putExtra("articleId", query[1].split("=")[1]);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The dialog gets the current page's item; it is not shown on a finishing activity, where
        // showing a window fails.
        if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            Menu menu = getSelectedMenu();
            CustomDialog dialog = new CustomDialog(this, menu.getContentUrl(), menu, menu.getTitle(), this);
            if (!isFinishing()) {
                dialog.show();
            }
        } else if (requestCode == 60 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                && "shave_click".equalsIgnoreCase(data.getExtras().getString("event_type"))) {
            // Repeats the save the user attempted before being sent to sign in.
            handleSaveAction();
        }
    }

    @Override
    public void saveImage() {
        // When this returns false nothing is saved now; a grant reported for request 411 calls
        // saveImage again.
        if (PermissionManager.isStoragePermissionGranted(this, 411)) {
            FileManager.saveCropImageInGallery(this);
            GoogleAnalyaticHandler.logEventToGA("Share", "Clippings Share", GoogleAnalyaticHandler.getItemPath(getSelectedMenu()));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission in the reply is checked.
        if (requestCode == 411 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage();
        }
    }

    /**
     * A saved copy of the article is shown when there is one; a chapter of a downloaded hpub issue
     * is shown from the unzipped issue (the file its book.json names at the chapter's place among
     * the issue's items); otherwise its content URL with the URL signature.
     */
    private String getArticleUrl(Menu menu) {
        // A saved copy lives in the Archive folder, named after the item's identifier plus
        // ".html".
        File saved = new File(FileManager.getFolderOnExternalDirectory("Archive"), menu.getIdentifier() + ".html");
        if (saved.exists()) {
            return Uri.fromFile(saved).toString();
        }
        Menu issue = AppFeedManager.getParent(menu.getIdentifier());
        if (issue != null && !TextUtils.isEmpty(issue.getHpubUrl())) {
            File folder = FileManager.getFolderOnExternalDirectory("Hpubs/" + issue.getIdentifier());
            Book book = AppUtils.getBook(folder.getAbsolutePath());
            // The chapter is matched by position: issue items [c1, c2, c3] and item c2 give index
            // 1, so the second chapter's URL, relative to the issue folder, is used.
            int index = AppUtils.getPositionByIdentifierForMenus(AppFeedManager.getMenus(issue.getIdentifier()), menu.getIdentifier());
            // A missing book, missing chapters or an index outside the chapter list falls through
            // to the content URL.
            File chapter = book != null && book.getChapters() != null && index >= 0 && index < book.getChapters().size()
                    ? new File(folder, book.getChapters().get(index).getUrl()) : null;
            if (chapter != null && chapter.exists()) {
                return Uri.fromFile(chapter).toString();
            }
        }
        // The signature is appended straight onto the content URL.
        return menu.getContentUrl() + AppFeedManager.getSignature();
    }

    private class ArticlePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page object returned by instantiateItem is the WebView itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new WebView per page; a page removed by destroyItem is rebuilt and reloaded when
            // the user comes back to it.
            WebView webView = new WebView(WebViewActivity.this);
            webView.getSettings().setJavaScriptEnabled(true);
            // The tag is how cropArticle finds this page again.
            webView.setTag(menus.get(position).getIdentifier());
            webView.setWebViewClient(new ArticleWebViewClient());
            webView.loadUrl(getArticleUrl(menus.get(position)));
            container.addView(webView);
            return webView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private class ArticleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // http and https links open in WebActivity with the identifier of the page currently
            // selected; any other scheme goes to the presenter.
            String url = request.getUrl().toString();
            if (url.startsWith("http:") || url.startsWith("https:")) {
                Intent intent = new Intent(WebViewActivity.this, WebActivity.class);
                intent.putExtra("web_url_key", url);
                intent.putExtra("identifier", getSelectedMenu().getIdentifier());
                startActivity(intent);
            } else {
                presenter.performClickOnContentMenuOption(url);
            }
            // Returning true means the page's WebView never navigates away on its own.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressContainer.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            progressContainer.setVisibility(View.GONE);
            // Only a main-frame failure swaps in the bundled error page; a failed image or script
            // just hides the spinner.
            if (request.isForMainFrame()) {
                view.loadUrl("file:///android_asset/myerrorpage.html");
            }
        }
    }
}
