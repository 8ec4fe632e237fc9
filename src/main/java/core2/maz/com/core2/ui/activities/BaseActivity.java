/*
 * Drives a paywall strip (the call-to-action, or CTA) for metered free views, one-time purchases
 * and subscriptions, and routes clicks on content items to the screen that fits each content
 * format. onCreate inflates the subclass layout and, when casting is available, registers a Cast
 * session listener that onDestroy removes; connected sessions are kept in mCastSession and handed
 * to CastingManager. handleClickEvent weighs metering, lock and expiry state, then either opens
 * content through launchActivity (Menu lists) or launchActivityWithKey (ItemNAd lists) or shows a
 * locked alert. initialiseCtaVariable must run before the CTA methods, because they dereference
 * the views it binds. onResume reloads the feed whenever the cache holds none.
 */
package core2.maz.com.core2.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.constants.Constant;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.ApplicationCache;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.ItemNAd;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.SplitterBean;
import core2.maz.com.core2.data.model.ViewModel;
import core2.maz.com.core2.features.apprate.AppRate;
import core2.maz.com.core2.features.casting.CastingManager;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.ui.webview.WebViewActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DateUtils;
import core2.maz.com.core2.utills.UiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply the layout through getLayoutResource. Clicks on the three CTA price buttons
 * arrive here through View.OnClickListener, because initialiseCtaVariable registers this activity
 * as their listener.
 */
public abstract class BaseActivity extends BaseClass  implements View.OnClickListener{

    public static String sku;
    /**
     * Set to this in onCreate. launchActivity and launchActivityWithKey test its runtime type to
     * reach the player fragment of MainActivity or SearchActivity.
     */
    protected Context mContext;
    private CastContext mCastContext ;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    /**
     * Starts as the session CastingManager already holds and is replaced when a session starts or
     * resumes. A non-null, connected session makes format 30 content play on the cast device
     * instead of opening VideoActivity.
     */
    private CastSession mCastSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call, such as those in
        // initialiseCtaVariable, or those lookups return null.
        setContentView(getLayoutResource());
        mContext = this;
        // When casting is unavailable, mCastContext stays null, no listener is registered, and
        // onDestroy skips the removal.
        if(CastingManager.getInstance().hasCasting()) {
            mCastContext = CastingManager.getInstance().getmCastContext(MyApplication.getAppContext());
            mCastSession = CastingManager.getInstance().getmCastSession();
            // The listener object must exist before it is registered on the next line; otherwise a
            // null listener would be passed to the session manager.
            setupCastListener();
            if (mCastContext != null) {
                // The listener is added to the session manager and removed in onDestroy.
                mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
            }
        }
    }

    protected abstract int getLayoutResource();

    /**
     * Refreshes only when CachingManager has no cached feed. Any exception from the refresh is
     * printed and swallowed, so onResume still completes.
     */
    private void fetchFeed() {
        if(null == CachingManager.getAppFeed()){
            try {
                AppFeedManager.refreshFeed(true);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything the framework just saved, including view
        // hierarchy state. A recreated activity therefore receives an empty bundle and rebuilds
        // its views from scratch.
        outState.clear();
    }

    /**
     * Binds every CTA view by id and applies the configured background and border colours. The
     * layout from getLayoutResource must contain all these ids, or the setter calls that follow
     * throw on a null view.
     */
    protected void initialiseCtaVariable() {
        mRootCtaLayout = findViewById(R.id.cta);
        mRootCtaLayout.setBackgroundColor(getCtaBackGroundColor());
        mTopView = findViewById(R.id.topView);
        mBottomView = findViewById(R.id.bottomView);
        mTopView.setBackgroundColor(getCtaBorderColor());
        mBottomView.setBackgroundColor(getCtaBorderColor());

        time_view_layout = findViewById(R.id.time_view_layout);
        iap_layout = findViewById(R.id.iap_layout);
        subscriptionFirstLayout = findViewById(R.id.subscriptionFirstLayout);
        subscriptionSecondLayout = findViewById(R.id.subscriptionSecondLayout);

        tv_time_view_right = findViewById(R.id.tv_time_view_right);
        tv_time_view_left = findViewById(R.id.tv_time_view_left);
        tv_time_view_price_text = findViewById(R.id.tv_time_view_price_text);

        tv_iap_left = findViewById(R.id.tv_iap_left);
        tv_iap_price_text = findViewById(R.id.tv_iap_price_text);
        tv_iap_right = findViewById(R.id.tv_iap_right);

        tv_subscriptionFirst_left = findViewById(R.id.tv_subscriptionFirst_left);
        tv_subscriptionFirst_price_text = findViewById(R.id.tv_subscriptionFirst_price_text);
        tv_subscriptionFirst_right = findViewById(R.id.tv_subscriptionFirst_right);

        tv_subscriptionSecond_left = findViewById(R.id.tv_subscriptionSecond_left);
        tv_subscriptionSecond_right = findViewById(R.id.tv_subscriptionSecond_right);
        tv_subscriptionSecond_price_text = findViewById(R.id.tv_subscriptionSecond_price_text);


        // Only the three price texts get this activity as their click listener. onClick tells them
        // apart by view id, and the time-view price text is not clickable.
        tv_iap_price_text.setOnClickListener(this);
        tv_subscriptionFirst_price_text.setOnClickListener(this);
        tv_subscriptionSecond_price_text.setOnClickListener(this);
    }

    /**
     * An item carries an IAP when its menu access has an IAP entry. If checkDatabase returns a
     * non-empty value for that identifier, the IAP row is hidden, and for special items the whole
     * CTA is hidden too. Otherwise the row shows the price. A null item, or an item with no IAP,
     * just hides the row.
     */
    protected void populateInAppPurchaseDetail(Menu menuItem) {
        if (menuItem != null && menuItem.getMenuAccess() != null && menuItem.getMenuAccess().getIap() != null) {
            String skuProduct = mPurchaseHelper.checkDatabase(menuItem.getMenuAccess().getIap().getIdentifier());
            if (!TextUtils.isEmpty(skuProduct)) {
                iap_layout.setVisibility(View.GONE);
                if (menuItem.isSpecial()) {
                    mRootCtaLayout.setVisibility(View.GONE);
                }
            } else {
                iap_layout.setVisibility(View.VISIBLE);
                tv_iap_price_text.setVisibility(View.VISIBLE);
                if (menuItem != null) {
                    // The menu is stored as the view's tag, and that view is what onClick passes
                    // to performIapAction.
                    tv_iap_price_text.setTag(menuItem);
                }
                // The feed price is shown first, prefixed with the currency symbol. Non-Amazon
                // builds may overwrite it just below.
                tv_iap_price_text.setText(AppConstants.CURRENCY_SYMBOL + menuItem.getMenuAccess().getIap().getPrice());
                SplitterBean splitterBeanIap = getLockedText();
                // The locked text's left and right parts are shown only when non-empty. An empty
                // part leaves that view's visibility and text as they were.
                if (!TextUtils.isEmpty(splitterBeanIap.getLeftContentPart())) {
                    tv_iap_left.setVisibility(View.VISIBLE);
                    tv_iap_left.setText(splitterBeanIap.getLeftContentPart());
                }

                if (!TextUtils.isEmpty(splitterBeanIap.getRightContentPart())) {
                    tv_iap_right.setVisibility(View.VISIBLE);
                    tv_iap_right.setText(splitterBeanIap.getRightContentPart());
                }
                // On non-Amazon builds, a price found in CachingManager's price list under the IAP
                // identifier replaces the feed price, without the symbol prefix. If the list has
                // no entry for that identifier, the currency symbol plus feed price stays on
                // screen.
                if (!AppConstants.isAmazon) {
                    if (menuItem.getMenuAccess() != null
                            && menuItem.getMenuAccess().getIap() != null) {
                        String price = CachingManager.getPriceList()
                                .get(menuItem.getMenuAccess().getIap().getIdentifier());
                        if (price != null) {
                            tv_iap_price_text.setVisibility(View.VISIBLE);
                            tv_iap_price_text.setText(price);
                        }
                    }
                }
            }
        } else {
            iap_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Ids other than the three price texts are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_iap_price_text) {
            performIapAction(view);
        } else if (id == R.id.tv_subscriptionFirst_price_text) {
            performFirstSubscriptionAction(view.getContext(), view);
        } else if (id == R.id.tv_subscriptionSecond_price_text) {
            performSecondSubscriptionAction(view.getContext(), view);
        }
    }

    /**
     * Picks one of three texts from the stored viewed count. For example, with freeViews 5: a
     * count of 0 gives the full text with "5" in the price slot; a count of 2 gives the remaining
     * text with "3"; a count of 5 or more gives the complete text. When freeViews is 0, both
     * earlier conditions fail, so the complete text is always chosen.
     */
    protected void handleViewCount(ViewModel viewModel) {
        time_view_layout.setVisibility(View.VISIBLE);

        tv_time_view_price_text.setVisibility(View.VISIBLE);
        SplitterBean splitterBeanView;
        final int freeViews = viewModel.getFreeViews();

        // A count of 0 with freeViews 0 falls through both conditions and lands in the final
        // branch.
        if (MeteringManager.getViewedCount() == 0 && freeViews > 0) {
            splitterBeanView = getFullTextData();
            tv_time_view_price_text.setText(String.valueOf(freeViews));
        } else if (MeteringManager.getViewedCount() > 0 && MeteringManager.getViewedCount() < freeViews) {
            splitterBeanView = getRemainingTextData();
            final int count = freeViews - MeteringManager.getViewedCount();
            if (count > 0) {
                tv_time_view_price_text.setText(String.valueOf(count));
            }

        } else {
            splitterBeanView = getCompleteTextData();
            // Without a delimiter, the whole complete text goes into the price slot. With one, the
            // slot holds the reset date, or stays empty when resetAfter is 0.
            if (!splitterBeanView.isDelimeterAvailable()) {
                tv_time_view_price_text.setText(splitterBeanView.getValue());
            } else {
                int resetAfter = viewModel.getResetAfter();
                if (resetAfter == 0) {
                    tv_time_view_price_text.setText("");
                } else {
                    // resetAfter is passed as the number of days to add to the stored free-view
                    // start date.
                    tv_time_view_price_text.setText(getResetAfterDate(this, resetAfter));
                }
            }
        }
        // Both parts pass through getMessageString, so the wording becomes singular when exactly
        // one free view is left.
        if (!TextUtils.isEmpty(splitterBeanView.getLeftContentPart())) {
            tv_time_view_left.setVisibility(View.VISIBLE);
            tv_time_view_left.setText(getMessageString(splitterBeanView.getLeftContentPart(), viewModel));
        }
        if (!TextUtils.isEmpty(splitterBeanView.getRightContentPart())) {
            tv_time_view_right.setVisibility(View.VISIBLE);
            tv_time_view_right.setText(getMessageString(splitterBeanView.getRightContentPart(), viewModel));
        }
    }

    /**
     * Singularises "articles" only when freeViews minus the viewed count is exactly 1. For
     * example, with 5 free views and 4 viewed, "1 more articles" becomes "1 more article". The
     * casings are tried in order (lower, title, upper), and only the first one found is replaced;
     * any other count returns the text unchanged.
     */
    private String getMessageString(String textPart, ViewModel viewModel) {
        int availableCount = viewModel.getFreeViews() - MeteringManager.getViewedCount();
        if (availableCount == 1) {
            if (textPart.contains("articles")) {
                return textPart.replaceAll("articles", "article");
            } else if (textPart.contains("Articles")) {
                return textPart.replaceAll("Articles", "Article");
            } else if (textPart.contains("ARTICLES")) {
                return textPart.replaceAll("ARTICLES", "ARTICLE");
            } else {
                return textPart;
            }
        }
        return textPart;
    }

    @Override
    protected void showCta() {
        mRootCtaLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCta() {
        // Logged at error level under the tag "cta" each time the strip is hidden.
        Log.e("cta", "BaseActivity hide cta");
        mRootCtaLayout.setVisibility(View.GONE);
    }

    @Override
    protected void updateViewCounter(String menuIdentifier) {
        // Both the recording and any de-duplication are handled by MeteringManager, keyed by the
        // menu identifier.
        MeteringManager.updateViewCount(menuIdentifier);
    }

    @Override
    public String getResetAfterDate(Context context, int note) {
        String date1 = "dd/MMM/yyyy";
        Date freeViewDate = DateUtils.getDateObject(PersistentManager.getFreeViewedCountStartingDate(), date1);
        Calendar c = Calendar.getInstance();
        c.setTime(freeViewDate);
        c.add(Calendar.DATE, note);
        SimpleDateFormat df = new SimpleDateFormat("MMM dd");
        return df.format(c.getTime());
    }

    @Override
    public void incrementViewCount(Menu menuPostItem, String menuIdentifier) {
       // Only locked items consume a free view, and only when metering is configured. Free items
       // and setups without metering leave the counter untouched.
       if (mPurchaseHelper.isLocked(menuPostItem)) {
            if (MeteringManager.isMeteringExist()) {
                updateViewCounter(menuIdentifier);
            }
        }
    }

    /**
     * True only when all of these hold: at least one view is recorded, registerAfter is positive,
     * the count has reached registerAfter, this item has not been viewed before, and the user is
     * not authenticated. For example, with registerAfter 3 and 3 views, opening a new article
     * returns true, while reopening an already viewed one returns false.
     */
    protected boolean isViewedCountEqualToRegisterAfter(String menuIdentifier) {
        // mFeed is filled lazily from the cache. If the cache is also empty, the chained
        // getCtaModel call below throws.
        if (mFeed == null) {
            mFeed = CachingManager.getAppFeed();
        }
        return MeteringManager.getViewedCount() > 0 &&
                mFeed.getCtaModel().getMetering().getRegisterAfter() > 0 &&
                ( MeteringManager.getViewedCount() >= mFeed.getCtaModel().getMetering().getRegisterAfter()) &&
                !MeteringManager.isAlreadyContentViewed(menuIdentifier) &&
                !PersistentManager.isUserAuthenticationDone();
    }
    @Override
    protected boolean isViewedCountEqualToFreeViews() {
        if (mFeed == null) {
            mFeed = CachingManager.getAppFeed();
        }
        return MeteringManager.getViewedCount() > 0 &&
                mFeed.getCtaModel().getMetering().getFreeViews() > 0 &&
                MeteringManager.getViewedCount() == mFeed.getCtaModel().getMetering().getFreeViews();
    }

    /**
     * Does nothing unless user sync is on. The result comes back with request code 60, while the
     * three-argument overload uses 10003. eventType must be non-null because equalsIgnoreCase is
     * called on it.
     */
    public void launchLoginActivity(int viewCount, String eventType,
                                    String imageUrl, String write_ups) {
        if (AppUtils.isUserSyncOn()) {
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            Bundle bundle = new Bundle();
            // A "shave_click" event marks the first-save flow. Any other event sets the
            // registration-wall flag only while the viewed count is at most the register-after
            // count; otherwise neither flag is sent.
            if (eventType.equalsIgnoreCase("shave_click")) {
                bundle.putBoolean("isFirstSave", true);
            } else if (MeteringManager.getViewedCount()
                    <= MeteringManager.getRegisterAfterCount()) {
                bundle.putBoolean("isRegistrationWall", true);
            }

            bundle.putInt("position", viewCount);
            bundle.putString("identifier", imageUrl);
            bundle.putString("event_type", eventType);
            bundle.putString("deep_link_content_url", write_ups);
            intent.putExtras(bundle);
            startActivityForResult(intent, 60);
        }
    }

    /**
     * Same flag rules as the four-argument overload, but without a "position" extra and with
     * request code 10003.
     */
    public void launchLoginActivity(String eventType, String message, String articleId) {
        if (AppUtils.isUserSyncOn()) {
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            Bundle bundle = new Bundle();

            if (eventType.equalsIgnoreCase("shave_click")) {
                bundle.putBoolean("isFirstSave", true);
            } else if (MeteringManager.getViewedCount()
                    <= MeteringManager.getRegisterAfterCount()) {
                bundle.putBoolean("isRegistrationWall", true);
            }

            bundle.putString("identifier", message);
            bundle.putString("event_type", eventType);
            bundle.putString("deep_link_content_url", articleId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 10003);
        }
    }

    /**
     * Dispatches on the content format code: 10 opens the web view with the whole list, 20 the PDF
     * viewer, 30 video (cast or VideoActivity), 70 the in-screen player fragment, and 40 or 50 the
     * image viewer. Any other code opens nothing. mPositionOfClickedItem must be a valid index
     * into menuList.
     */
    public void launchActivity(String identifier, ArrayList<Menu> menuList, int mPositionOfClickedItem,
                               int contentFormatIn, String handleClickEventConstant, boolean isImageViewInContent, boolean isRightCtaInContent, boolean fromDeepLink) {
        // Nothing is launched when AppUtils.isEmpty reports the list empty.
        if (AppUtils.isEmpty(menuList)) {
            return;
        }

        if (contentFormatIn == 10) {

            Intent intentHtml = new Intent(BaseActivity.this, WebViewActivity.class);
            intentHtml.putExtra("menus", menuList);
            intentHtml.putExtra("menu", menuList.get(mPositionOfClickedItem));
            intentHtml.putExtra("position", mPositionOfClickedItem);
            intentHtml.setAction(Intent.ACTION_VIEW);

            // The extra's key is the caller-supplied handleClickEventConstant, and it is added
            // only when the flag is true. The same pattern applies to every format below.
            if (isImageViewInContent) {
                intentHtml.putExtra(handleClickEventConstant, isImageViewInContent);
            }
            if (isRightCtaInContent) {
                intentHtml.putExtra("isFromModule", isRightCtaInContent);
            }
            if (fromDeepLink) {
                intentHtml.putExtra("isComingFromDeepLink", fromDeepLink);
            }
            startActivity(intentHtml);

        } else if (contentFormatIn == 20) {
            Intent intentPdf = new Intent(BaseActivity.this, PdfViewerActivity.class);
            intentPdf.putExtra("Menu", menuList.get(mPositionOfClickedItem));
            intentPdf.putExtra("position", mPositionOfClickedItem);
            intentPdf.setAction(Intent.ACTION_VIEW);

            if (isImageViewInContent) {
                intentPdf.putExtra(handleClickEventConstant, isImageViewInContent);
            }
            startActivity(intentPdf);
        } else if (contentFormatIn == 30) {
            Menu parentMenu;
            // A "fake" item stands for a group. Its child menus from AppFeedManager.getMenus
            // replace the list, the position resets to 0 so the first child plays, and the fake
            // item itself becomes the parent for the lock check.
            if ("fake".equalsIgnoreCase(menuList.get(mPositionOfClickedItem).getType())) {
                Menu menuFake = menuList.get(mPositionOfClickedItem);
                List<Menu> clickedParent = AppFeedManager.getMenus(menuFake.getIdentifier());
                menuList = new ArrayList<>(clickedParent);
                mPositionOfClickedItem = 0;
                parentMenu = menuFake;
            } else {
                parentMenu = AppFeedManager.getParent(menuList.get(mPositionOfClickedItem).getIdentifier());
            }
            // Without a parent menu, no video is opened.
            if (parentMenu == null) {
                return;
            }
            // A missing purchase helper counts as unlocked.
            Boolean isparentLocked = parentMenu != null && mPurchaseHelper != null ? mPurchaseHelper.isLocked(parentMenu) : false;
            if (!isparentLocked) {
                // An unlocked item with a connected cast session is sent to the cast device, and
                // the method returns without opening VideoActivity.
                if (mCastSession != null && mCastSession.isConnected()) {
                    RememberSpot mRememberSpot = RememberSpot.getInstance(this);
                    float time = mRememberSpot.getCurrentTimeInSeconds(menuList.get(mPositionOfClickedItem));
                    // A saved percentage of 1.0 or more means the item was finished, so playback
                    // restarts at 0. Otherwise saved seconds become milliseconds: 42.5 s gives
                    // startpos 42500.
                    if (mRememberSpot.getPercentage(menuList.get(mPositionOfClickedItem)) >= 1.0) {
                        time = 0;
                    }

                    int startpos = 0;

                    if (time > 0) {
                        startpos = (int) (time * 1000);
                    }
                    // The cast call receives a new list built from menuList rather than menuList
                    // itself.
                    ArrayList<Menu> menuList1 = new ArrayList<>(menuList);
                    if(CastingManager.getInstance().hasCasting()) {
                        CastingManager.getInstance().loadRemoteMedia(
                                startpos, menuList1, mPositionOfClickedItem, false);
                    }
                    // The return also happens when hasCasting is false, in which case neither
                    // casting nor VideoActivity starts.
                    return;
                }
            }
            // The embedded player fragment is removed before the full-screen video opens.
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).removePlayerFragment();
            } else if (mContext instanceof SearchActivity) {
                ((SearchActivity) mContext).removePlayerFragment();
            }

            Intent intentVideo = new Intent(BaseActivity.this, VideoActivity.class);
            intentVideo.putExtra("menu", menuList.get(mPositionOfClickedItem));
            intentVideo.putExtra("position", mPositionOfClickedItem);
            if (isImageViewInContent) {
                intentVideo.putExtra(handleClickEventConstant, isImageViewInContent);
            }
            startActivity(intentVideo);

        } else if (contentFormatIn == 70) {
            // Format 70 plays inside the hosting MainActivity or SearchActivity. The handle-click
            // key is passed only when isImageViewInContent is true, and an empty string otherwise.
            // Other hosts do nothing.
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).loadPlayerFragment(identifier, mPositionOfClickedItem, !isImageViewInContent ? "" : handleClickEventConstant);
            } else if (mContext instanceof SearchActivity) {
                ((SearchActivity) mContext).loadPlayerFragment(identifier, mPositionOfClickedItem, !isImageViewInContent ? "" : handleClickEventConstant);
            }
        } else if (contentFormatIn == 40) {
            // Formats 40 and 50 open the same viewer with identical extras.
            Intent intent = new Intent(BaseActivity.this, ImageViewActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("menu", menuList.get(mPositionOfClickedItem));
            intent.putExtra("position", mPositionOfClickedItem);
            if (isImageViewInContent) {
                intent.putExtra(handleClickEventConstant, isImageViewInContent);
            }
            startActivity(intent);
        } else if (contentFormatIn == 50) {
            Intent intent = new Intent(BaseActivity.this, ImageViewActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("menu", menuList.get(mPositionOfClickedItem));
            intent.putExtra("position", mPositionOfClickedItem);
            if (isImageViewInContent) {
                intent.putExtra(handleClickEventConstant, isImageViewInContent);
            }
            startActivity(intent);
        }
    }

    /**
     * Mirrors launchActivity for mixed item-and-ad lists, with these differences: there is no
     * empty-list guard, the web view gets no "menus" extra, format 40 gets the whole list as
     * "menus", and format 50 opens nothing. For format 30, the clicked item is cast to Menu, so it
     * must be a Menu.
     */
    public void launchActivityWithKey(String idenifier, ArrayList<ItemNAd> mList, int mPositionOfClickedItem,
                                      int contentFormatIn, String handleClickEventConstant, boolean isImageViewInContent, boolean isFromDeepLink) {
        if (contentFormatIn == 10) {

            Intent intentHtml = new Intent(BaseActivity.this, WebViewActivity.class);
            intentHtml.putExtra("menu", mList.get(mPositionOfClickedItem));
            intentHtml.putExtra("position", mPositionOfClickedItem);
            intentHtml.setAction(Intent.ACTION_VIEW);

            if (isImageViewInContent) {
                intentHtml.putExtra(handleClickEventConstant, isImageViewInContent);
            }

            if (isFromDeepLink) {
                intentHtml.putExtra("isComingFromDeepLink", isFromDeepLink);
            }
            startActivity(intentHtml);

        } else if (contentFormatIn == 20) {
            Intent intentPdf = new Intent(BaseActivity.this, PdfViewerActivity.class);
            intentPdf.putExtra("position", mPositionOfClickedItem);
            intentPdf.putExtra("Menu", mList.get(mPositionOfClickedItem));
            intentPdf.setAction(Intent.ACTION_VIEW);

            if (isImageViewInContent) {
                intentPdf.putExtra(handleClickEventConstant, isImageViewInContent);
            }
            startActivity(intentPdf);
        } else if (contentFormatIn == 30) {
            Menu parentMenu;
            if ("fake".equalsIgnoreCase(((Menu) mList.get(mPositionOfClickedItem)).getType())) {
                Menu menuFake = (Menu) mList.get(mPositionOfClickedItem);
                List<Menu> clickedParent = AppFeedManager.getMenus(menuFake.getIdentifier());
                mList = new ArrayList<>(clickedParent);
                mPositionOfClickedItem = 0;
                parentMenu = menuFake;

            } else {
                parentMenu = AppFeedManager.getParent(((Menu) mList.get(mPositionOfClickedItem)).getIdentifier());
            }
            // A null parent is treated as unlocked, and the code continues to casting or
            // VideoActivity instead of returning.
            Boolean isparentLocked = parentMenu != null && mPurchaseHelper != null ? mPurchaseHelper.isLocked(parentMenu) : false;

            if (!isparentLocked) {
                if (mCastSession != null && mCastSession.isConnected()) {
                    RememberSpot mRememberSpot = RememberSpot.getInstance(this);
                    float time = mRememberSpot.getCurrentTimeInSeconds((Menu) mList.get(mPositionOfClickedItem));
                    if (mRememberSpot.getPercentage((Menu) mList.get(mPositionOfClickedItem)) >= 1.0) {
                        time = 0;
                    }

                    int startpos = 0;

                    if (time > 0) {
                        startpos = (int) (time * 1000);
                    }
                    if(CastingManager.getInstance().hasCasting()) {
                        // Unlike launchActivity, mList itself is passed to the cast call, not a
                        // new list.
                        CastingManager.getInstance().loadRemoteMedia(
                                startpos, mList, mPositionOfClickedItem, false);
                    }
                    return;
                }
            }
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).removePlayerFragment();
            } else if (mContext instanceof SearchActivity) {
                ((SearchActivity) mContext).removePlayerFragment();
            }

            Intent intentVideo = new Intent(BaseActivity.this, VideoActivity.class);
            intentVideo.putExtra("menu", mList.get(mPositionOfClickedItem));
            intentVideo.putExtra("position", mPositionOfClickedItem);

            if (isImageViewInContent) {
                intentVideo.putExtra(handleClickEventConstant, isImageViewInContent);
            }
            startActivity(intentVideo);
        }else if (contentFormatIn == 70) {
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).loadPlayerFragment(idenifier, mPositionOfClickedItem, !isImageViewInContent ? "" : handleClickEventConstant);
            } else if (mContext instanceof SearchActivity) {
                ((SearchActivity) mContext).loadPlayerFragment(idenifier, mPositionOfClickedItem, !isImageViewInContent ? "" : handleClickEventConstant);
            }
        } else if (contentFormatIn == 40) {
            Intent intent = new Intent(BaseActivity.this, ImageViewActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("menu", mList.get(mPositionOfClickedItem));
            intent.putExtra("menus", mList);
            intent.putExtra("position", mPositionOfClickedItem);
            if (isImageViewInContent) {
                intent.putExtra(handleClickEventConstant, isImageViewInContent);
            }
            startActivity(intent);
        }

    }

    /**
     * Started and resumed sessions are stored in both mCastSession and CastingManager. Ended and
     * failed sessions go to an empty handler, so mCastSession still holds the old session. This is
     * why launchActivity also checks isConnected.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                CastingManager.getInstance().setmCastSession(castSession);
            }

            private void onApplicationDisconnected() {

            }
        };

    }

    /**
     * viewCount is the clicked item's position. eventType is used both as the identifier whose
     * parent is looked up and as the identifier passed on to the launch methods. With metering, a
     * locked item opens only when isMeteringConditionVerify passes. If the item is locked and that
     * check fails, this method launches nothing. Without metering, expiry alone decides between
     * launching and the locked alert.
     */
    public void handleClickEvent(String eventType, Activity context, ArrayList<Menu> cms_menuList,
                                 int viewCount, int contentFormatIn, String handleClickEventConstant,
                                 boolean isImageViewInContent, boolean isRightCtaInContent,
                                 boolean fromMenu, ArrayList<ItemNAd> mList, String mRequiredParentId, boolean fromDeepLink) {
        // fromMenu selects which list the clicked item is read from. The index must be valid in
        // that list.
        String clickType = fromMenu ? cms_menuList.get(viewCount).getType() : ((Menu) mList.get(viewCount)).getType();
        Menu parent = AppFeedManager.getParent(eventType);
        Menu menu;
        final boolean isExpired;
        if (fromMenu) {
            // Expiry is judged on the clicked item only for "pdf" items; every other type uses the
            // parent looked up by eventType.
            menu = "pdf".equalsIgnoreCase(clickType) ? cms_menuList.get(viewCount) : parent;
            isExpired = isExpired(menu);
        } else {
            menu = "pdf".equalsIgnoreCase(clickType) ? (Menu) mList.get(viewCount) : parent;
            isExpired = isExpired(menu);
        }

        if (MeteringManager.isMeteringExist()) {
            boolean isLocked = false;
            if (fromMenu) {
                // For the lock check, the clicked item is used only when its type is "menu";
                // otherwise the parent is used.
                menu = "menu".equalsIgnoreCase(clickType) ? cms_menuList.get(viewCount) : parent;
                isLocked = isLocked(menu);
            } else {
                menu = "menu".equalsIgnoreCase(clickType) ? (Menu) mList.get(viewCount) : parent;
                isLocked = isLocked(menu);
            }
            PurchaseHelper purchaseHelper;
            purchaseHelper = PurchaseHelper.getInstance();
            // The fifth argument is always passed as an empty string here.
            if (isLocked && isMeteringConditionVerify(eventType, viewCount, clickType, mRequiredParentId, "", isImageViewInContent)) {
                if (fromMenu) {
                    // Subscribers open the item with the full list. Non-subscribers get the locked
                    // alert for pdf, apdf and hpub items.
                    if (purchaseHelper.isAnySubcriptionPurchasedByUser()) {
                        launchActivity(eventType, cms_menuList, viewCount, contentFormatIn, handleClickEventConstant,
                                isImageViewInContent, isRightCtaInContent, fromDeepLink);
                    } else if ("pdf".equalsIgnoreCase(clickType)
                            || "apdf".equalsIgnoreCase(clickType)
                            || "hpub".equalsIgnoreCase(clickType)) {
                        UiUtil.showAlertDialog(context, context.getString(R.string.feed_locked_msg), false);
                    } else {
                        // Non-media formats are opened over MeteringManager's post list for the
                        // item, with the position found again by eventType. Media formats (30 and
                        // 70) keep the full list and the original position.
                        ArrayList<Menu> postList = MeteringManager.getPostListOfMenuItem(cms_menuList, viewCount);
                        launchActivity(eventType, isTypeMedia(contentFormatIn) ? cms_menuList : postList,
                                isTypeMedia(contentFormatIn) ? viewCount : MeteringManager.getPositionForMenu(postList, eventType),
                                contentFormatIn,
                                handleClickEventConstant, isImageViewInContent, isRightCtaInContent, fromDeepLink);
                    }

                } else {
                    // In the item-and-ad path, subscribers and non-subscribers with non-PDF items
                    // make the same launch call. Only pdf, apdf and hpub items differ, showing the
                    // alert.
                    if (purchaseHelper.isAnySubcriptionPurchasedByUser()) {
                        launchActivityWithKey(eventType, mList, viewCount, contentFormatIn, handleClickEventConstant,
                                isImageViewInContent, fromDeepLink);
                    } else if ("pdf".equalsIgnoreCase(clickType)
                            || "apdf".equalsIgnoreCase(clickType)
                            || "hpub".equalsIgnoreCase(clickType)) {
                        UiUtil.showAlertDialog(context, context.getString(R.string.feed_locked_msg), false);
                    } else {
                        launchActivityWithKey(eventType, mList, viewCount, contentFormatIn, handleClickEventConstant,
                                isImageViewInContent, fromDeepLink);
                    }

                }
            } else if (!isLocked) {
                if (fromMenu) {
                    if (purchaseHelper.isAnySubcriptionPurchasedByUser()) {
                        launchActivity(eventType, cms_menuList, viewCount, contentFormatIn, handleClickEventConstant,
                                isImageViewInContent, isRightCtaInContent, fromDeepLink);
                    } else {
                        // Same list narrowing as in the locked branch: post list and re-found
                        // position for non-media formats, full list for media formats.
                        ArrayList<Menu> postList = MeteringManager.getPostListOfMenuItem(cms_menuList, viewCount);
                        launchActivity(eventType, isTypeMedia(contentFormatIn) ? cms_menuList : postList,
                                isTypeMedia(contentFormatIn) ? viewCount : MeteringManager.getPositionForMenu(postList, eventType),
                                contentFormatIn, handleClickEventConstant,
                                isImageViewInContent, isRightCtaInContent, fromDeepLink);
                    }
                } else {
                    // Both branches make the identical call, so subscription status does not
                    // change the outcome here.
                    if (purchaseHelper.isAnySubcriptionPurchasedByUser()) {
                        launchActivityWithKey(eventType, mList, viewCount, contentFormatIn, handleClickEventConstant,
                                isImageViewInContent, fromDeepLink);
                    } else {
                        launchActivityWithKey(eventType, mList, viewCount, contentFormatIn, handleClickEventConstant,
                                isImageViewInContent, fromDeepLink);
                    }
                }
            }
        } else {
            // Without metering, expiry is the only gate: unexpired items open, expired ones show
            // the locked alert.
            if (!isExpired) {
                if (fromMenu) {
                    launchActivity(eventType, cms_menuList, viewCount, contentFormatIn, handleClickEventConstant,
                            isImageViewInContent, isRightCtaInContent, fromDeepLink);
                } else {
                    launchActivityWithKey(eventType, mList, viewCount, contentFormatIn, handleClickEventConstant,
                            isImageViewInContent, fromDeepLink);
                }

            } else {
                UiUtil.showAlertDialog(context, context.getString(R.string.feed_locked_msg), false);

            }
        }
    }

    // Formats 30 and 70 are opened with the full list rather than the metered post list
    private boolean isTypeMedia (final int contentFormatIn) {
        return ((contentFormatIn == 70) ||  (contentFormatIn == 30));
    }

    /**
     * Shows the strip, resets all four rows to hidden and empty, and reapplies colours and bold
     * type. It then repopulates the view-count row from the cached feed's metering and both
     * subscription rows with a null argument. Of the rows hidden here, only the time-view row is
     * reopened by code in this method.
     */
    public void showCtaForSaveSection() {

        showCta();
        mRootCtaLayout.setBackgroundColor(getCtaBackGroundColor());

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
        // Price buttons take the strip's background colour as their text colour, unlike the left
        // and right labels, which use the CTA text colour.
        tv_iap_price_text.setTextColor(getCtaBackGroundColor());
        tv_iap_right.setTextColor(getCtaTextColor());
        setStrokeColor(tv_iap_price_text);
        tv_iap_price_text.setTypeface(Typeface.DEFAULT_BOLD);

        tv_subscriptionFirst_left.setTextColor(getCtaTextColor());
        AppUtils.setCTAColorForTap(tv_subscriptionFirst_price_text);
        tv_subscriptionFirst_price_text.setTextColor(getCtaBackGroundColor());
        tv_subscriptionFirst_right.setTextColor(getCtaTextColor());
        setStrokeColor(tv_subscriptionFirst_price_text);
        tv_subscriptionFirst_price_text.setTypeface(Typeface.DEFAULT_BOLD);

        tv_subscriptionSecond_left.setTextColor(getCtaTextColor());
        AppUtils.setCTAColorForTap(tv_subscriptionSecond_price_text);
        tv_subscriptionSecond_price_text.setTextColor(getCtaBackGroundColor());
        tv_subscriptionSecond_right.setTextColor(getCtaTextColor());
        setStrokeColor(tv_subscriptionSecond_price_text);
        tv_subscriptionSecond_price_text.setTypeface(Typeface.DEFAULT_BOLD);

        // Requires ApplicationCache to hold a feed with a CTA metering model; otherwise this
        // chained call throws.
        handleViewCount(ApplicationCache.getInstance().getFeed().getCtaModel().getMetering());
        populateSubscriptionFirstDetail(null);
        populateSubscriptionSecondDetail(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but fetchFeed only refreshes when no feed is cached.
        fetchFeed();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate. Both checks cover the case where casting was
        // unavailable and nothing was registered.
        if (mCastContext != null && mSessionManagerListener != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        super.onDestroy();
    }

    public void callRateUsDialog() {
        // A new AppRate helper is created on each call.
        new AppRate(this).init();
    }

    public void callRateUsBroadCastIntent() {
        // The event goes through LocalBroadcastManager, so only receivers registered with it in
        // this process get it.
        Intent futureDataRefreshintent = new Intent(Constant.RATE_US_DIALOG_BROADCAST_EVENT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(futureDataRefreshintent);
    }
}
