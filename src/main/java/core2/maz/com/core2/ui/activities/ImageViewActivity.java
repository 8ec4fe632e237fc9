/*
 * Shows a swipeable gallery of image items taken from a feed section, the saved list or search
 * results, with save, share, crop and comment actions and a purchase call-to-action when the
 * section is locked. onCreate picks the item list and starting index, initializeView wires the
 * pager and toolbar, and each page change reloads the image through addImage and updates metering,
 * analytics timers and the save icon. For timed access, showCounterForLockedFeed and FeedCountDown
 * count down the remaining time, which is stored on pause or destroy and closes the screen when it
 * runs out. Tapping the pager or the image slides the top bar and tab bar in or out.
 */
package core2.maz.com.core2.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.soundcloud.android.crop.Crop;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.ApplicationCache;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.analytics.GoogleAnalyticConstant;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MenuAccess;
import core2.maz.com.core2.data.model.SplitterBean;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.customviews.CustomDialog;
import core2.maz.com.core2.utills.customviews.CustomViewPager;
import core2.maz.com.core2.utills.asynctasks.HandleSaveAsynkTask;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements OnClickListener so one onClick handles back, crop, share, comment, save and the CTA
 * price buttons by view id.
 */
public class ImageViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Together with MAX_HEIGHT these only feed size below; neither is applied as a separate width
     * or height bound.
     */
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = 768;
    CustomPagerAdapter mCustomPagerAdapter;
    CustomViewPager mViewPager;
    View rememberSpot;
    RelativeLayout topBar;
    private ImageView imageViewCrop;
    private ImageView imageViewShareArticle;
    private ImageView imageViewSaveArticle;
    private ImageView imageViewComment;
    private ImageButton backButton;
    private RelativeLayout relativeLayoutCommentIconContainer;
    /**
     * Set once in onCreate from the parent section's lock state; crop, share and save check it and
     * show an alert instead of acting when it is true.
     */
    public boolean isLocked;
    private boolean isComeFromSaveFragment = false;
    private boolean isSearch = false;
    private ArrayList<Menu> menus;
    /**
     * Index of the shown item within menus; the intent value indexes the unfiltered list, and
     * onlyImageMenu replaces it with the index in the image-only list when the passed item is
     * found.
     */
    private int position;
    private Menu menu;
    private Menu parent;
    private FeedCountDown feedCountDown;
    /**
     * Remaining milliseconds from the last FeedCountDown tick, stored by
     * persistTimeOnSharedPreference; it stays 0 until the first tick.
     */
    private long persistTime;
    ProgressBar progressBar = null;
    /**
     * Tracks whether the top and tab bars are showing; showView and hideView flip it and do
     * nothing if the bars are already in the wanted state.
     */
    private boolean mBarsVisible = true;
    private RelativeLayout tablayout;
    /**
     * Item passed in the intent under the menu key; onlyImageMenu looks it up by identifier to
     * find the starting page.
     */
    Menu menu1;
    /**
     * ceil(sqrt(768 * 1024)) = ceil(sqrt(786432)) = 887, so Glide is asked for an 887 x 887
     * override, about the pixel budget of 1024 x 768 without fixing an aspect ratio.
     */
    int size = (int) Math.ceil(Math.sqrt(MAX_HEIGHT * MAX_WIDTH));

    /**
     * Loads the image for the given index into the page now shown. The page view is found by its
     * myview-plus-index tag, so it must already exist, and the URL falls back from the content URL
     * to the image field. Success saves the remember spot, shows it and starts a timed analytics
     * event; failure closes the activity.
     */
    private void addImage(int position) {
        // Hidden until the new image finishes loading, when onResourceReady shows it again.
        rememberSpot.setVisibility(View.GONE);

        // The view is found by current item while the URL uses position; callers pass the current
        // item, so both point at the same page. A missing page makes the next line throw, which is
        // why the first call is delayed.
        View view = mViewPager.findViewWithTag("myview"
                + mViewPager.getCurrentItem());
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // Tapping the image toggles the bars, the same toggle the pager's touch listener performs.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mBarsVisible) {
                    showView();
                } else {
                    hideView();
                }
            }
        });
        String url = menus.get(position).getContentUrl();
        // When neither URL is set, nothing is loaded and the progress bar is not shown.
        if (url == null) {
            url = menus.get(position).getImage();
        }
        if (url != null) {
            AppUtils.showProgressBar(progressBar);

            Glide.with(view.getContext())
                    .load(url)
                    .apply(new RequestOptions().override(size, size))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object s, Target<Drawable> target, boolean b) {
                            AppUtils.hideProgressBar(progressBar);
                            // A failed load ends the whole screen: a toast is shown and the
                            // activity finishes rather than leaving an empty page.
                            Toast.makeText(ImageViewActivity.this,
                                    "Error Loading Image!!",
                                    Toast.LENGTH_LONG)
                                    .show();
                            ImageViewActivity.this.finish();

                            // Returning false lets Glide go on with its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable glideDrawable, Object s, Target<Drawable> target, DataSource b, boolean b1) {
                            AppUtils.hideProgressBar(progressBar);
                            // Uses the position captured when addImage was called, so the spot is
                            // saved for that item even if the user swiped on before the load
                            // finished.
                            setRememberSpot(menus.get(position));
                            rememberSpot.setVisibility(View.VISIBLE);
                            AnswersWrapper.logContentViewEvent(menu, "ImageOpen");
                            // The screen name depends on the entry point: saved items log under
                            // the saved section title, other entries log through
                            // screenNameLogEvent with the item's lock state.
                            if (isComeFromSaveFragment) {
                                GoogleAnalyaticHandler.logScreenView(GoogleAnalyticConstant.SAVED_SECTION_TEXT + " | " + menu.getTitle(), "");
                            } else {
                                GoogleAnalyaticHandler.screenNameLogEvent(menu, mPurchaseHelper.isLocked(menu));
                            }

                            // The event started here is ended in onPageSelected and onStop under
                            // the matching name, so the two names must stay in step.
                            if (mPurchaseHelper.isLocked(menu)) {
                                GoogleAnalyaticHandler.startTimedEvent("Content", "ImageOpenTimedAccess", AppFeedManager.sectionTitle + "|" + menu.getTitle());
                            } else {
                                GoogleAnalyaticHandler.startTimedEvent("Content", "ImageOpen", AppFeedManager.sectionTitle + "|" + menu.getTitle());
                            }

                            // Returning false lets Glide set the drawable into imageView as usual.
                            return false;
                        }
                    })
                    .into(imageView);
        }
    }


    /**
     * Builds the pager and toolbar from the list and position chosen in onCreate, applies feed
     * colours, attaches listeners, then sets the save icon and CTA for the first item.
     * setCurrentItem runs before the page listener is attached, so opening the screen does not
     * count as a page change or a metered view.
     */
    private void initializeView() {
        mCustomPagerAdapter = new CustomPagerAdapter(this, menus);
        mViewPager = (CustomViewPager) findViewById(R.id.pager);
        topBar = (RelativeLayout) findViewById(R.id.topBarImage);

        // The primary colour is optional; without it the top bar keeps its layout background.
        if (CachingManager.getAppFeed().getPrimaryColor() != null) {
            topBar.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getPrimaryColor()));
        }

        AppUtils.setStatusBarColor(this);
        mViewPager.setAdapter(mCustomPagerAdapter);
        mViewPager.setCurrentItem(position);
        rememberSpot = findViewById(R.id.rememberSpot);
        // Color.parseColor throws IllegalArgumentException on a malformed string, so the feed's
        // secondary and tab bar colours must be valid colour strings.
        rememberSpot.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));

        // When this AppConstants check holds, the remember spot is forced to black instead of the
        // secondary colour.
        if (AppConstants.isBloomberg()) {
            rememberSpot.setBackgroundColor(Color.parseColor("#000000"));
        }

        //Load first image.
        AppUtils.showProgressBar(progressBar);
        // The 100 ms delay gives the pager a layout pass to create the tagged page that addImage
        // looks up; calling it directly here would find no page view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideProgressBar(progressBar);
                addImage(position);
            }
        }, 100);


        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each swipe counts a metered view against the new item's parent; once the count
                // reaches the register-after or free-view limit, paging is turned off so the user
                // cannot swipe further. onActivityResult turns it back on for request code 60 with
                // RESULT_OK.
                if (MeteringManager.isMeteringExist()) {
                    if (menus != null) {
                        Menu menu = menus.get(mViewPager.getCurrentItem());
                        Menu parent = AppFeedManager.getParent(menu.getIdentifier());
                        ImageViewActivity.this.incrementViewCount(parent, menu.getIdentifier());
                        if (MeteringManager.isViewedCountEqualToRegisterAfter()) {
                            mViewPager.setPagingEnabled(false);
                        } else if (MeteringManager.isViewedCountEqualToFreeViews()) {
                            mViewPager.setPagingEnabled(false);
                        }
                    }
                }

                // This check uses the menu field, the item first opened, not the local declared
                // inside the metering block above, so the ended event name follows that item.
                if (mPurchaseHelper != null && mPurchaseHelper.isLocked(menu)) {
                    GoogleAnalyaticHandler.endTimedEvent("ImageOpenTimedAccess");
                } else {
                    GoogleAnalyaticHandler.endTimedEvent("ImageOpen");
                }

                // The previous timed event is ended above before addImage starts a new one for the
                // selected page.
                addImage(mViewPager.getCurrentItem());

                // Search results can come from different sections, so the CTA is recomputed for
                // each page's own parent; the other entry points keep the CTA set in
                // initializeView.
                if (isSearch) {
                    Menu ctaMenu = menus.get(mViewPager.getCurrentItem());
                    Menu parent = AppFeedManager.getParent(ctaMenu.getIdentifier());
                    handleCta(parent);
                }

                handleSaveStatus(menus.get(mViewPager.getCurrentItem()));
                // The title stored here is cleared again in onDestroy.
                PersistentManager.setItemTitle(menus.get(mViewPager.getCurrentItem()).getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Toggles the bars on each ACTION_DOWN that reaches the pager; returning false leaves the
        // event to the pager so swiping still works.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!mBarsVisible) {
                            showView();

                        } else {
                            hideView();
                        }
                        break;
                }
                return false;
            }
        });

        initialiseCtaVariable();

        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        imageViewShareArticle = (ImageView) findViewById(R.id.imageViewShareArticle);
        imageViewCrop = (ImageView) findViewById(R.id.imageViewCrop);
        imageViewSaveArticle = (ImageView) findViewById(R.id.imageViewSaveArticle);
        imageViewComment = (ImageView) findViewById(R.id.imageViewComment);

        // Resolved once and captured by the touch listeners below to restore each icon's tint
        // after a press.
        final int secondary = Color.parseColor(CachingManager.getAppFeed().getSecondaryColor());

        // -1 is the colour int 0xFFFFFFFF, opaque white; multiplying by white leaves the icon's
        // own colours, so this branch shows the icons untinted.
        if (AppConstants.isBloomberg()) {
            imageViewShareArticle.setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            imageViewShareArticle.setColorFilter(secondary, android.graphics.PorterDuff.Mode.MULTIPLY);

        }

        if (AppConstants.isBloomberg()) {
            imageViewCrop.setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            imageViewCrop.setColorFilter(secondary, android.graphics.PorterDuff.Mode.MULTIPLY);

        }

        if (AppConstants.isBloomberg()) {
            imageViewSaveArticle.setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            imageViewSaveArticle.setColorFilter(secondary, android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        if (AppConstants.isBloomberg()) {
            imageViewComment.setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            imageViewComment.setColorFilter(secondary, android.graphics.PorterDuff.Mode.MULTIPLY);
        }

        // Each action icon gets the same press feedback: grey tint on ACTION_DOWN, original tint
        // on ACTION_UP or ACTION_CANCEL. Returning false keeps the event flowing so the click
        // listeners set below still fire.
        imageViewCrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        imageViewCrop.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //restore the normal tint
                        if (AppConstants.isBloomberg()) {
                            imageViewCrop.setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);
                        } else {
                            imageViewCrop.setColorFilter(secondary, android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });
        // Same press tint handling as the crop icon, for the share icon.
        imageViewShareArticle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        imageViewShareArticle.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //restore the normal tint
                        if (AppConstants.isBloomberg()) {
                            imageViewShareArticle.setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);
                        } else {
                            imageViewShareArticle.setColorFilter(secondary, android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });

        // Same press tint handling, for the comment icon.
        imageViewComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        imageViewComment.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //restore the normal tint
                        if (AppConstants.isBloomberg()) {
                            imageViewComment.setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);
                        } else {
                            imageViewComment.setColorFilter(secondary, android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });
        // Same press tint handling, for the save icon.
        imageViewSaveArticle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        imageViewSaveArticle.setColorFilter(Color.GRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;

                        if (AppConstants.isBloomberg()) {
                            imageViewSaveArticle.setColorFilter(-1, android.graphics.PorterDuff.Mode.MULTIPLY);
                        } else {
                            imageViewSaveArticle.setColorFilter(secondary, android.graphics.PorterDuff.Mode.MULTIPLY);
                        }
                        view.invalidate();
                        break;
                    }
                }

                return false;
            }
        });

        tablayout = (RelativeLayout) findViewById(R.id.tablayout);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.innerTabLayout);
        // The outer tab layout and its inner row both take the feed's tab bar colour.
        tablayout.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getTabBarColor()));
        linearLayout.setBackgroundColor(Color.parseColor(CachingManager.getAppFeed().getTabBarColor()));
        relativeLayoutCommentIconContainer = (RelativeLayout) findViewById(R.id.relativeLayoutCommentIconContainer);

        imageViewCrop.setOnClickListener(this);
        imageViewShareArticle.setOnClickListener(this);
        imageViewSaveArticle.setOnClickListener(this);
        imageViewComment.setOnClickListener(this);

        // The comment icon shows only when the key string resource is non-empty and the parent
        // section's flag tested here is set; a null parent also hides it.
        if (getResources().getString(R.string.gigya_api_key) != null && !getResources().getString(R.string.gigya_api_key).equalsIgnoreCase("")) {
            if (parent != null && parent.isShowGigyaAd()) {
                relativeLayoutCommentIconContainer.setVisibility(View.VISIBLE);
            } else {
                relativeLayoutCommentIconContainer.setVisibility(View.GONE);
            }
        } else
            relativeLayoutCommentIconContainer.setVisibility(View.GONE);

        // menu is the opened item, while handleCta gets its parent section, whose lock state
        // drives the CTA; the CTA is skipped when the image-only list is empty.
        handleSaveStatus(menu);
        if (menus != null && !menus.isEmpty())
            handleCta(parent);

    }


    /**
     * Shows the filled save icon when the saved-identifier list contains this item's identifier,
     * and the outline icon otherwise, including when the list is null or empty.
     */
    private void handleSaveStatus(Menu menu) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (CachingManager.getSaveList().contains(menu.getIdentifier())) {
                CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, true, R.drawable.img_save_filled_icon, this);
            } else {
                CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, false, R.drawable.img_save_white, this);
            }
        } else
            CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, false, R.drawable.img_save_white, this);

    }

    /**
     * Captures the given view as a bitmap file and hands it to the square crop screen.
     */
    private void cropArticle(View view) {
        performCrop(takeScreenshot(view));
    }

    /**
     * Toggles the item's saved state: if the saved list lacks its identifier the item is saved
     * (task argument 1, added locally, filled icon, Save event), otherwise removed (argument 2,
     * outline icon, Archive event). A null or empty list always takes the save path. The icon
     * changes at once while the task runs in the background.
     */
    private void handleSaveAction(Menu model) {
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {

            if (!CachingManager.getSaveList().contains(model.getIdentifier())) {

                new HandleSaveAsynkTask(model.getIdentifier(), 1).execute();
                AppUtils.addSaveitem(model);
                CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, true, R.drawable.img_save_filled_icon, this);
                // The secondary colour is set as a colour filter after the icon is swapped,
                // replacing the filter set earlier.
                imageViewSaveArticle.setColorFilter(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));

                GoogleAnalyaticHandler.logEventToGA("Content", "Save",
                        AppFeedManager.sectionTitle + "|" + model.getTitle());

            } else {
                new HandleSaveAsynkTask(model.getIdentifier(), 2).execute();
                AppUtils.removeSaveitem(model);
                CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, false, R.drawable.img_save_white, this);
                imageViewSaveArticle.setColorFilter(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));

                GoogleAnalyaticHandler.logEventToGA("Content", "Archive",
                        AppFeedManager.sectionTitle + "|" + model.getTitle());
            }
        } else {
            CachingManager.setSaveOrUnSavedIcon(imageViewSaveArticle, true, R.drawable.img_save_filled_icon, this);
            new HandleSaveAsynkTask(model.getIdentifier(), 1).execute();
            imageViewSaveArticle.setColorFilter(Color.parseColor(CachingManager.getAppFeed().getSecondaryColor()));
            AppUtils.addSaveitem(model);

            GoogleAnalyaticHandler.logEventToGA("Content", "Save",
                    AppFeedManager.sectionTitle + "|" + model.getContentUrl());
        }


    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_image_view;
    }

    /**
     * Chooses the item list from intent extras: isSave uses cached saved items, isSearch copies
     * cached search results, otherwise the children of the passed item's parent section. Each list
     * is narrowed to images by onlyImageMenu before menu is taken at position. With neither extra
     * and no menu extra it returns right after super.onCreate, leaving the views unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = AppUtils.addProgressBar(this);
        Intent intent = getIntent();
        menu1 = (Menu) getIntent().getSerializableExtra("menu");
        position = intent.getIntExtra("position", 0);
        if (intent.hasExtra("isSave")) {
            isComeFromSaveFragment = true;
            menus = CachingManager.getSaveItemList();
            onlyImageMenu();
            menu = menus.get(position);
        } else if (intent.hasExtra("isSearch")) {
            menus = new ArrayList<>();
            isSearch = true;
            menus.addAll(CachingManager.getSearchResult());
            onlyImageMenu();
            menu = menus.get(position);
        } else {
            if (menu1 == null)
                return;
            Menu parent = AppFeedManager.getParent(menu1.getIdentifier());
            menus = AppFeedManager.getMenus(parent.getIdentifier());
            onlyImageMenu();
            menu = menus.get(position);
        }
        mPurchaseHelper = PurchaseHelper.getInstance();
        mFeed = CachingManager.getAppFeed();
        // parent is looked up from the item actually shown and may be null; the title, lock state
        // and comment icon depend on it.
        parent = AppFeedManager.getParent(menu.getIdentifier());
        if (parent != null)
            this.setTitle(parent.getTitle());

        // Computed once; a later purchase reaches this screen through mPurchaseUpdateReceiver,
        // which redraws the CTA without recomputing isLocked.
        isLocked = mPurchaseHelper.isLocked(parent);
        initializeView();

        // Listens for the local purchase-success broadcast and reruns handleCta for the section
        // last stored by handleCta.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPurchaseUpdateReceiver,
                new IntentFilter("purchase-success"));
        // A section the feed marks locked but the purchase helper reports open is recorded as
        // consumed: its identifier is appended to the comma-separated string unless the string
        // already contains it. Example: a stored value of a,b with parent c becomes a,b,c.
        if (parent != null && parent.isLocked() && !isLocked) {
            if (!PersistentManager.getConsumedFeed().contains(parent.getIdentifier()))
                PersistentManager.setConsumedFeed(PersistentManager.getConsumedFeed()
                        + "," + parent.getIdentifier());
        }
    }

    /**
     * Returns the item on the page now shown; share and the dialog opened from onActivityResult
     * use it.
     */
    public Menu getModel() {
        return menus.get(mViewPager.getCurrentItem());
    }

    /**
     * Keeps only items whose type equals image, case-sensitively, and resets position to the index
     * of the intent item. Example: types article, image, image with the passed item third give a
     * two-item list and position 1. With no identifier match, position keeps its earlier value.
     * menu1 must be non-null whenever the image list is non-empty.
     */
    private void onlyImageMenu() {

        ArrayList<Menu> currentList = new ArrayList<>();
        currentList.addAll(menus);
        Menu currentMenu = menu1;

        // menus is replaced rather than cleared in place, so the list it came from (the feed's
        // children or the saved items) keeps its contents.
        menus = new ArrayList<>();

        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).getType().equals("image")) {
                menus.add(currentList.get(i));
            }
        }

        for (int i = 0; i < menus.size(); i++) {

            if (menus.get(i).getIdentifier().equals(currentMenu.getIdentifier())) {
                position = i;
                break;
            }

        }
    }

    /**
     * Routes results by request code: 60 re-enables paging on success, 10003 refreshes the saved
     * list from the server on success, 6709 opens CustomDialog for the current item on success,
     * and 1001 and 1002 go to the purchase helper. Other codes are dropped without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 60) {

            if (resultCode == RESULT_OK)
                mViewPager.setPagingEnabled(true);

        } else if (requestCode == 10003) {
            if (resultCode == RESULT_OK)
                new getSaveFeedAsynkTask().execute();
        } else if (requestCode == 6709) {
            if (resultCode == RESULT_OK) {

                showDialog(getModel().getContentUrl(), getModel().getTitle());
            }
        } else if (requestCode == 1001) {
            handlingOnCancelEvent(requestCode, resultCode, data);
        } else if (requestCode == 1002) {
            handlingOnCancelEvent(requestCode, resultCode, data);
        }
    }

    /**
     * Gives the purchase helper the first chance at the result; super.onActivityResult runs only
     * when the helper does not handle it. With no helper, the result is dropped.
     */
    private void handlingOnCancelEvent(int requestCode, int resultCode, Intent data) {
        if (mPurchaseHelper != null) {
            if (!mPurchaseHelper.handleActivityResultForGoogle(requestCode, resultCode, data,
                    ImageViewActivity.this)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(getClass().getSimpleName(), "onActivityResult handled by GoogleIABHelper.");
            }
        }
    }

    /**
     * Dispatches by view id. Crop, share and save are refused with the same alert while isLocked
     * is true; crop logs ClipButtonAction before that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.imageViewCrop:

                GoogleAnalyaticHandler.logEventToGA("App", "ClipButtonAction");
                if (isLocked) {
                    UiUtil.showAlertDialog(ImageViewActivity.this, getString(R.string.msg_for_unable_to_crop), false);
                } else {

                    // Passes the whole pager, so the screenshot is of the pager's current drawing,
                    // not only the image view.
                    cropArticle(mViewPager);

                }

                break;
            case R.id.imageViewShareArticle:

                if (isLocked) {
                    UiUtil.showAlertDialog(ImageViewActivity.this, getString(R.string.msg_for_unable_to_crop), false);
                } else {

                    AppUtils.shareArticle(getModel(), ImageViewActivity.this, true);

                }

                break;
            case R.id.imageViewComment:

                // Opens the comment screen with no extras.
                Intent commentIntent = new Intent(ImageViewActivity.this, GigyaCommentActivity.class);
                startActivity(commentIntent);
                break;
            case R.id.imageViewSaveArticle: {
                // Ad and header items are ignored, compared case-insensitively; an unauthenticated
                // user is sent to login instead of saving.
                Menu menuModel1 = menus.get(mViewPager.getCurrentItem());
                if (!menuModel1.getType().equalsIgnoreCase("ad")) {
                    if (!menuModel1.getType().equalsIgnoreCase("header")) {
                        if (isLocked) {
                            UiUtil.showAlertDialog(ImageViewActivity.this, getString(R.string.msg_for_unable_to_crop), false);

                        } else if (PersistentManager.isUserAuthenticationDone()) {
                            handleSaveAction(menus.get(mViewPager.getCurrentItem()));
                        } else {
                            AppUtils.launchLoginActivity(this, false, isComeFromSaveFragment);
                        }
                    }
                }
                break;
            }
            // The price texts in the CTA rows share this listener and start the purchase or
            // subscription flows.
            case R.id.tv_iap_price_text:
                performIapAction(v);
                break;
            case R.id.tv_subscriptionFirst_price_text:
                performFirstSubscriptionAction(v.getContext(), v);
                break;
            case R.id.tv_subscriptionSecond_price_text:
                performSecondSubscriptionAction(v.getContext(), v);
                break;

        }
    }


    /**
     * For a locked section, stops the countdown so its onFinish cannot close the screen while
     * paused, then stores the last tick's remaining milliseconds unless access has expired;
     * showCounterForLockedFeed reads it back to resume. Called from onPause and onDestroy; on the
     * second call the timer is already null and only the store runs.
     */
    private void persistTimeOnSharedPreference() {
        if (parent != null && parent.isLocked()) {
            if (feedCountDown != null) {
                feedCountDown.cancel();
                feedCountDown = null;
            }
            if (!AppUtils.isExpired(parent, mPurchaseHelper))
                PersistentManager.setFeedUnLockedTime(parent.getIdentifier(), String.valueOf(persistTime));
        }
    }

    @Override
    protected void onDestroy() {
        // Stores the remaining time before the activity goes, then clears the title set on page
        // changes.
        persistTimeOnSharedPreference();
        PersistentManager.setItemTitle("");
        super.onDestroy();
    }

    /**
     * Starts a square crop with the same URI as input and output, so the cropped result replaces
     * the screenshot file; the outcome returns through onActivityResult. A device with no crop
     * activity gets a short toast.
     */
    private void performCrop(File screeenShotUri) {
        try {
            Uri uri = Uri.fromFile(screeenShotUri);
            Crop.of(uri, uri)
                    .asSquare()
                    .start(this);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "This device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Renders the view through its drawing cache into a temp file named screenshot. The bitmap is
     * copied before the cache is disabled, since disabling it frees the cached bitmap. Any
     * Throwable is printed and null is returned.
     */
    private File takeScreenshot(View view) {
        File file = null;

        try {

            view.setDrawingCacheEnabled(true);
            Bitmap screenShot = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            file = FileManager.saveImageInTempFile(screenShot, "screenshot");
        } catch (Throwable e) {
            e.printStackTrace();

        }

        return file;
    }

    private void setRememberSpot(Menu menu) {
        RememberSpot.getInstance(this).setRememberSpotForItem(menu, 1f, 1f, null);
    }
    /**
     * Drives the timed-access counter from the value stored per section: empty or Locked starts a
     * fresh timer from the section's timed seconds, Expired shows the complete text, and anything
     * else is read as remaining milliseconds and resumed. The left and right labels stay hidden
     * unless the remaining-text data has a delimiter and non-empty parts.
     */
    private void showCounterForLockedFeed(Menu menu) {
        String currentTime = PersistentManager.getFeedUnLockedTime(menu.getIdentifier());
        MenuAccess menuAccess = menu.getMenuAccess();
        time_view_layout.setVisibility(View.VISIBLE);
        tv_time_view_left.setVisibility(View.GONE);
        tv_time_view_right.setVisibility(View.GONE);
        tv_time_view_price_text.setVisibility(View.GONE);
        if (currentTime.equals("") || currentTime.equals("Locked")) {
            if (menuAccess != null) {
                // Seconds become milliseconds: a timed value of 300 gives 300000 ms, stored at
                // once so a later visit resumes instead of restarting. A zero value marks the
                // section Locked and hides the counter.
                long time = menuAccess.getTimed() * 1000;
                if (time != 0) {
                    {
                        tv_time_view_price_text.setVisibility(View.VISIBLE);
                        PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), String.valueOf(time));

                        String timeString = AppUtils.convertSecondsToMinutes(time);
                        SplitterBean splitterBean = getRemainingTextData();
                        if (splitterBean != null && splitterBean.isDelimeterAvailable()) {
                            if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                                tv_time_view_left.setVisibility(View.VISIBLE);
                                tv_time_view_left.setText(splitterBean.getLeftContentPart());
                            }
                            if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                                tv_time_view_right.setVisibility(View.VISIBLE);
                                tv_time_view_right.setText(splitterBean.getRightContentPart());
                            }
                        }
                        tv_time_view_price_text.setText(timeString);
                        // An existing timer is restarted rather than replaced, so it keeps the
                        // duration it was created with.
                        if (feedCountDown == null)
                            feedCountDown = new FeedCountDown(time, 1000);
                        feedCountDown.start();

                    }
                } else {
                    PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), "Locked");
                    time_view_layout.setVisibility(View.GONE);
                    tv_time_view_left.setVisibility(View.GONE);
                    tv_time_view_right.setVisibility(View.GONE);
                    tv_time_view_price_text.setVisibility(View.GONE);
                }
            }
        } else if (currentTime.equals("Expired")) {
            tv_time_view_left.setVisibility(View.GONE);
            tv_time_view_right.setVisibility(View.GONE);
            tv_time_view_price_text.setVisibility(View.VISIBLE);
            tv_time_view_price_text.setText(getCompleteText());
        } else {
            GoogleAnalyaticHandler.meteringStartLogEvent(menu, menus.get(mViewPager.getCurrentItem()));
            // Throws NumberFormatException if the stored value is neither a number nor one of the
            // three markers.
            long time = Long.valueOf(currentTime);
            String timeString = AppUtils.convertSecondsToMinutes(time);
            SplitterBean splitterBean = getRemainingTextData();
            if (splitterBean != null && splitterBean.isDelimeterAvailable()) {
                if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                    tv_time_view_left.setVisibility(View.VISIBLE);
                    tv_time_view_left.setText(splitterBean.getLeftContentPart());
                }
                if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                    tv_time_view_right.setVisibility(View.VISIBLE);
                    tv_time_view_right.setText(splitterBean.getRightContentPart());
                }
            }
            tv_time_view_price_text.setVisibility(View.VISIBLE);
            tv_time_view_price_text.setText(timeString);
            PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), String.valueOf(time));
            if (feedCountDown == null)
                feedCountDown = new FeedCountDown(time, 1000);
            feedCountDown.start();
            // The last minute shows in red: 60000 ms or less turns red, 60001 ms keeps the CTA
            // text colour; FeedCountDown.onTick applies the same rule.
            if (time <= 60000) {
                tv_time_view_left.setTextColor(Color.RED);
                tv_time_view_right.setTextColor(Color.RED);
                tv_time_view_price_text.setTextColor(Color.RED);
            } else {
                tv_time_view_left.setTextColor(getCtaTextColor());
                tv_time_view_right.setTextColor(getCtaTextColor());
                tv_time_view_price_text.setTextColor(getCtaTextColor());
            }
        }

    }

    /**
     * Opens CustomDialog for the current item with a callback that saves the cropped image to the
     * gallery.
     */
    private void showDialog(String imageUrl, String articleTitle) {
        CustomDialog customDialog = new CustomDialog(this, imageUrl, getModel(), articleTitle, () -> FileManager.saveCropImageInGallery(this));
        customDialog.show();
    }

    @Override
    protected void onPause() {
        // Storing the remaining time here covers the case where the backgrounded process is killed
        // and onDestroy never runs.
        persistTimeOnSharedPreference();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Time-in-feed tracking starts only when no metering category info is stored and an item
        // was set; the label follows the section's current lock state.
        if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo()) &&
                menu != null) {
            Menu parent = AppFeedManager.getParent(menu.getIdentifier());
            GoogleAnalyaticHandler.TimeInFeedStartLogEvent(parent, mPurchaseHelper.isLocked(parent) ? "Time in Feed (locked)" : "Time in Feed (unlocked)");
        }
        MeteringManager.resetDate(this);
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Time-in-feed ends only when the whole app goes to the background, so opening another
        // screen of the app keeps it running. The image timed event is ended either way, under the
        // name matching the first item's lock state.
        if (AppUtils.isApplicationSentToBackground()) {
            GoogleAnalyaticHandler.endTimeInFeedEvent();
        }
        if (mPurchaseHelper != null && mPurchaseHelper.isLocked(menu)) {
            GoogleAnalyaticHandler.endTimedEvent("ImageOpenTimedAccess");
        } else {
            GoogleAnalyaticHandler.endTimedEvent("ImageOpen");
        }
        super.onStop();
    }


    public void receivedBroadcast() {

    }

    /**
     * Counts down timed access in one-second ticks, updating the labels and persistTime. On finish
     * it marks the parent section Expired, logs the expiry for the current page, returns
     * RESULT_CANCELED and closes the screen; the Expired marker makes the next
     * showCounterForLockedFeed show the complete text instead of a timer.
     */
    private class FeedCountDown extends CountDownTimer {

        public FeedCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            PersistentManager.setFeedUnLockedTime(AppFeedManager.getParent(menu.getIdentifier()).getIdentifier(), "Expired");
            GoogleAnalyaticHandler.meteringExpiredLogEvent(menus.get(mViewPager.getCurrentItem()));
            setResult(RESULT_CANCELED);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Kept so that a pause can store exactly what is left.
            persistTime = millisUntilFinished;
            String timeString = AppUtils.convertSecondsToMinutes(millisUntilFinished);
            SplitterBean splitterBean = getRemainingTextData();
            if (splitterBean != null && splitterBean.isDelimeterAvailable()) {
                if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                    tv_time_view_left.setVisibility(View.VISIBLE);
                    tv_time_view_left.setText(splitterBean.getLeftContentPart());
                }
                if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                    tv_time_view_right.setVisibility(View.VISIBLE);
                    tv_time_view_right.setText(splitterBean.getRightContentPart());
                }
            }
            tv_time_view_price_text.setText(timeString);

            // Same last-minute red rule as showCounterForLockedFeed.
            if (millisUntilFinished <= 60000) {
                tv_time_view_left.setTextColor(Color.RED);
                tv_time_view_right.setTextColor(Color.RED);
                tv_time_view_price_text.setTextColor(Color.RED);
            } else {
                tv_time_view_left.setTextColor(getCtaTextColor());
                tv_time_view_right.setTextColor(getCtaTextColor());
                tv_time_view_price_text.setTextColor(getCtaTextColor());
            }
        }
    }

    /**
     * Started from onActivityResult for request code 10003; fetches saved articles off the main
     * thread, drops any exception and posts nothing back to the UI.
     */
    class getSaveFeedAsynkTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ApiManager.getSaveArticlesFromServer();
            } catch (Exception ex) {

            }
            return null;
        }

    }


    /**
     * mCtaMenu is set only when handleCta meets a locked section, so a broadcast before that
     * passes whatever value it holds.
     */
    private BroadcastReceiver mPurchaseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleCta(mCtaMenu);
            String message = intent.getStringExtra("message");

        }
    };

    /**
     * Slides the top bar down from one bar-height above and the tab bar up from one bar-height
     * below over 200 ms, and shows the remember spot. The top bar becomes visible as its animation
     * starts.
     */
    private void showView() {
        if (!mBarsVisible) {
            mBarsVisible = true;
            Animation animation = new TranslateAnimation(0, 0, -topBar.getHeight(), 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    topBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topBar.startAnimation(animation);
            // clearAnimation drops any tab slide still running from a quick previous toggle before
            // the new one starts.
            tablayout.clearAnimation();
            Animation tabAnimation = new TranslateAnimation(0, 0, tablayout.getHeight(), 0);
            tabAnimation.setDuration(200);
            tablayout.startAnimation(tabAnimation);
            tablayout.setVisibility(View.VISIBLE);
            rememberSpot.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Mirror of showView: the top bar slides up and becomes INVISIBLE only when its animation
     * ends, so it stays drawn while moving. The tab bar is set INVISIBLE right after its slide
     * starts; a parent still draws a child with a running animation, so the slide stays visible.
     */
    private void hideView() {
        if (mBarsVisible) {
            mBarsVisible = false;

            Animation animation = new TranslateAnimation(0, 0, 0, -topBar.getHeight());
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topBar.startAnimation(animation);
            tablayout.clearAnimation();
            Animation tabAnimation = new TranslateAnimation(0, 0, 0, tablayout.getHeight());
            tabAnimation.setDuration(200);

            tablayout.startAnimation(tabAnimation);
            tablayout.setVisibility(View.INVISIBLE);
            rememberSpot.setVisibility(View.INVISIBLE);

        }
    }
    /**
     * Decides the call-to-action for a section. If the purchase helper reports it unlocked, the
     * CTA root is hidden. If locked, a view is counted for the activity's own item, the section is
     * kept in mCtaMenu, and with metering the CTA root is hidden and paging stops at the
     * register-after limit. Without metering every CTA row is reset, restyled and refilled: timed
     * counter, in-app purchase details and the first subscription row.
     */
    public void handleCta(Menu menu) {

        if (mPurchaseHelper.isLocked(menu)) {
            incrementViewCount(menu, this.menu.getIdentifier());
            mCtaMenu = menu;

            if (MeteringManager.isMeteringExist()) {
                if (isViewedCountEqualToRegisterAfter()) {
                    mViewPager.setPagingEnabled(false);
                }
                mRootCtaLayout.setVisibility(View.GONE);
            } else {
                showCta();
                mRootCtaLayout.setBackgroundColor(getCtaBackGroundColor());

                // Every row is cleared and hidden first so values from an earlier section or page
                // cannot linger; the populate calls below show only the rows that apply.
                time_view_layout.setVisibility(View.GONE);
                tv_time_view_left.setText("");
                tv_time_view_right.setText("");
                tv_time_view_price_text.setText("");
                tv_time_view_left.setVisibility(View.GONE);
                tv_time_view_right.setVisibility(View.GONE);
                tv_time_view_price_text.setVisibility(View.GONE);

                iap_layout.setVisibility(View.GONE);
                tv_iap_left.setText("");
                tv_iap_right.setText("");
                tv_iap_price_text.setText("");
                tv_iap_left.setVisibility(View.GONE);
                tv_iap_right.setVisibility(View.GONE);
                tv_iap_price_text.setVisibility(View.GONE);

                subscriptionFirstLayout.setVisibility(View.GONE);
                tv_subscriptionFirst_left.setText("");
                tv_subscriptionFirst_right.setText("");
                tv_subscriptionFirst_price_text.setText("");
                tv_subscriptionFirst_left.setVisibility(View.GONE);
                tv_subscriptionFirst_right.setVisibility(View.GONE);
                tv_subscriptionFirst_price_text.setVisibility(View.GONE);

                subscriptionSecondLayout.setVisibility(View.GONE);
                tv_subscriptionSecond_left.setText("");
                tv_subscriptionSecond_right.setText("");
                tv_subscriptionSecond_price_text.setText("");
                tv_subscriptionSecond_left.setVisibility(View.GONE);
                tv_subscriptionSecond_right.setVisibility(View.GONE);
                tv_subscriptionSecond_price_text.setVisibility(View.GONE);

                tv_time_view_left.setTextColor(getCtaTextColor());
                tv_time_view_left.setTypeface(Typeface.DEFAULT_BOLD);
                tv_time_view_right.setTextColor(getCtaTextColor());
                tv_time_view_right.setTypeface(Typeface.DEFAULT_BOLD);
                tv_time_view_price_text.setTextColor(getCtaTextColor());
                tv_time_view_price_text.setTypeface(Typeface.DEFAULT_BOLD);

                tv_iap_left.setTextColor(getCtaTextColor());
                AppUtils.setCTAColorForTap(tv_iap_price_text);
                tv_iap_right.setTextColor(getCtaTextColor());
                setStrokeColor(tv_iap_price_text);
                tv_iap_price_text.setTypeface(Typeface.DEFAULT_BOLD);

                tv_subscriptionFirst_left.setTextColor(getCtaTextColor());
                AppUtils.setCTAColorForTap(tv_subscriptionFirst_price_text);
                tv_subscriptionFirst_right.setTextColor(getCtaTextColor());
                setStrokeColor(tv_subscriptionFirst_price_text);
                tv_subscriptionFirst_price_text.setTypeface(Typeface.DEFAULT_BOLD);

                tv_subscriptionSecond_left.setTextColor(getCtaTextColor());
                AppUtils.setCTAColorForTap(tv_subscriptionSecond_price_text);
                tv_subscriptionSecond_right.setTextColor(getCtaTextColor());
                setStrokeColor(tv_subscriptionSecond_price_text);
                tv_subscriptionSecond_price_text.setTypeface(Typeface.DEFAULT_BOLD);

                if (MeteringManager.isMeteringExist()) {
                    handleViewCount(ApplicationCache.getInstance().getFeed().getCtaModel().getMetering());
                    populateSubscriptionSecondDetail(mCtaMenu);
                } else {
                    showCounterForLockedFeed(menu);
                }
                // Special sections skip the availability check and never get the first
                // subscription row; other sections always get it, plus in-app purchase details
                // when AppFeedManager reports one available.
                if (menu.isSpecial()) {
                    if (!MeteringManager.isMeteringExist())
                        populateInAppPurchaseDetail(menu);
                } else {
                    boolean isNeedToHandle = AppFeedManager.isIapAvail(menu);
                    if (isNeedToHandle)
                        if (!MeteringManager.isMeteringExist())
                            populateInAppPurchaseDetail(menu);
                    populateSubscriptionFirstDetail(menu);

                }
            }
        } else {
            mRootCtaLayout.setVisibility(View.GONE);
        }
    }
}
