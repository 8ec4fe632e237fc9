/*
 * Base activity for the paywall and call-to-action (CTA) screens. Its CTA text and colors come
 * from the cached app feed, with string resources as the fallback. Its metering checks use view
 * counts and subscription state to decide whether to open content, show the login wall or show the
 * subscription screen. Subclasses must assign mPurchaseHelper, mFeed and the CTA row views before
 * calling the populate, perform and metering methods, which use these fields without null checks.
 * Some flags in AppConstants are shared across activities; the inner-level metering check sets
 * them, and specialHandlingInCaseOfBloomberg reads and then clears them.
 */
package core2.maz.com.core2.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.SplitterBean;
import core2.maz.com.core2.data.model.SubscriptionInfo;
import core2.maz.com.core2.data.model.Subscriptions;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DateUtils;
import core2.maz.com.core2.utills.UiUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Has no layout of its own. Subclasses inflate the CTA views and bind the protected fields so the
 * show, hide and populate methods have something to act on.
 */
public class BaseClass extends AppCompatActivity {

    /**
     * Read directly by the populate and perform methods, so it must hold a feed with a CTA model
     * before they run. Only the two isViewedCount checks load it lazily from CachingManager.
     */
    protected Feed mFeed;
    /**
     * Every lock, subscriber and purchase check goes through this helper. Most methods call it
     * without a null check.
     */
    public PurchaseHelper mPurchaseHelper;
    /**
     * The menu whose in-app purchase performIapAction buys. Nothing happens there unless it has
     * menu access with an IAP.
     */
    public Menu mCtaMenu;

    protected RelativeLayout time_view_layout;
    protected TextView tv_time_view_price_text, tv_time_view_left, tv_time_view_right;

    protected RelativeLayout iap_layout;
    protected TextView tv_iap_price_text, tv_iap_left, tv_iap_right;

    /**
     * Each subscription row is a container plus a price label and left and right text labels. The
     * labels are filled from a feed option and the split CTA text.
     */
    protected RelativeLayout subscriptionFirstLayout;
    protected TextView tv_subscriptionFirst_price_text, tv_subscriptionFirst_left, tv_subscriptionFirst_right;

    protected RelativeLayout subscriptionSecondLayout;
    protected TextView tv_subscriptionSecond_price_text, tv_subscriptionSecond_left, tv_subscriptionSecond_right;


    protected View mBottomView;
    protected View mTopView;

    /**
     * Container for the whole CTA. The populate methods also hide it when the row is hidden and
     * the menu's IAP is already recorded as purchased.
     */
    protected RelativeLayout mRootCtaLayout;


    public boolean isExpired(Menu menu) {
        return AppUtils.isExpired(menu, mPurchaseHelper);
    }

    /**
     * Throws a NullPointerException if mPurchaseHelper has not been assigned yet.
     */
    public boolean isLocked(Menu menu) {
        return mPurchaseHelper.isLocked(menu);
    }


    /**
     * Assumes mRootCtaLayout is already bound, as hideCta does too.
     */
    protected void showCta() {
        mRootCtaLayout.setVisibility(View.VISIBLE);
    }

    public void hideCta() {
        Log.e("cta","BaseActivity hide cta");
        mRootCtaLayout.setVisibility(View.GONE);
    }

    /**
     * Clearing the bundle after the super call throws away everything put in it, including the
     * framework's saved view and fragment state. A recreated activity therefore starts with an
     * empty saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * Any exception, including a missing helper, is swallowed and reported as no print
     * subscription.
     */
    public boolean isActivePrintSubscription() {

        boolean isActive = false;

        try {
            isActive = mPurchaseHelper.isPrintSubActive();
        } catch (Exception e) {

        }

        return isActive;

    }

    /**
     * True only when the menu offers an IAP and checkDatabase returns a non-empty string for that
     * IAP's identifier.
     */
    public boolean checkIAPExistAndPruchasedBoth(Menu menu) {

        return AppFeedManager.isIapAvail(menu) && !TextUtils.isEmpty(mPurchaseHelper.checkDatabase(menu.getMenuAccess().getIap().getIdentifier()));

    }

    /**
     * The colors come from the feed's CTA model, with the matching resource string used when the
     * feed, the model or the value is missing. CachingManager.getColor turns the chosen string
     * into an int color.
     */
    public int getCtaBackGroundColor() {

        String ctaBgColor = null;

        Feed feed = CachingManager.getAppFeed();

        if(feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getBgColor())){
            ctaBgColor =   getResources().getString(R.string.default_cta_background_color);
        }else{

            ctaBgColor =   feed.getCtaModel().getBgColor();
        }

        return CachingManager.getColor(ctaBgColor);
    }

    /**
     * Unlike the other color getters, this reads the border color from the feed itself rather than
     * from its CTA model.
     */
    protected int getCtaBorderColor() {

        String ctaBorderColor = null;

        Feed feed = CachingManager.getAppFeed();

        if(feed == null || TextUtils.isEmpty(feed.getBorderColor())){
            ctaBorderColor =   getResources().getString(R.string.default_cta_border_color);
        }else{
            ctaBorderColor =   feed.getBorderColor();
        }


        return CachingManager.getColor(ctaBorderColor);
    }

    /**
     * Same fallback chain as the background color, but it reads the text color field and resource.
     */
    public int getCtaTextColor() {

        String ctaTextColor = null;

        Feed feed = CachingManager.getAppFeed();

        if(feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getTextColor())){
            ctaTextColor =   getResources().getString(R.string.default_cta_text_color);
        }else{

            ctaTextColor =   feed.getCtaModel().getTextColor();
        }

        return CachingManager.getColor(ctaTextColor);
    }

    /**
     * With no feed, the default CTA text color resource is used. Otherwise a missing
     * button color falls back to the default CTA text color resource.
     */
    public int getCtaButtonBackgroundColor() {


        Feed feed = CachingManager.getAppFeed();

        String buttonColor = feed != null ? feed.getPrimaryColor() : getResources().getString(R.string.default_cta_text_color);

        if(feed != null){
            if(feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getButtonColor())){
                buttonColor =   getResources().getString(R.string.default_cta_text_color);
            }else{

                buttonColor =   feed.getCtaModel().getButtonColor();
            }
        }

        return CachingManager.getColor(buttonColor);
    }


    /**
     * Assumes the view's background is a StateListDrawable whose first child is a
     * GradientDrawable. Any other background throws a ClassCastException. Only that first child's
     * fill color is changed, to the CTA button color.
     */
    public void setStrokeColor(final View button){
        StateListDrawable stateListDrawable = (StateListDrawable) button.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        GradientDrawable gradientDrawableNormal = (GradientDrawable) children[0];
        gradientDrawableNormal.setColor(getCtaButtonBackgroundColor());
    }


    /**
     * String.replace swaps every literal occurrence. For example, replacing "X" by "2" in "X of X"
     * gives "2 of 2".
     */
    protected String replaceTextInString(String text, String contains, String replaceBy) {

        return text.replace(contains, replaceBy);

    }

    private boolean isContains(String content, String delemeter) {

        return content.contains(delemeter);

    }

    /**
     * Splits a CTA string at "^" into a left part and a right part for two labels. For example,
     * "Read^more" gives left "Read" and right "more". Without a "^", the delimiter flag is false
     * and both parts stay unset.
     */
    private void splitContent(SplitterBean splitterBean) {

        boolean isAvail = isContains(splitterBean.getValue(), "^");

        splitterBean.setDelimeterAvailable(isAvail);

        if (isAvail) {

            // StringTokenizer skips empty tokens, so "a^^b" still yields just "a" and "b".
            StringTokenizer tokens = new StringTokenizer(splitterBean.getValue(), "^");

            while (tokens.hasMoreTokens()) {

                String content = tokens.nextToken();

                // A token goes left only if the whole value starts with it; every other token goes
                // right, and each later one overwrites the previous. So "^abc" puts "abc" on the
                // right and leaves the left part unset. In "a^b^c" the right part ends as "c".
                if (splitterBean.getValue().startsWith(content))
                    splitterBean.setLeftContentPart(content);
                else
                    splitterBean.setRightContentPart(content);

            }

        }

    }

    /**
     * The value comes from the feed's CTA full text, or the default resource when the feed, its
     * CTA model or the text is missing, and is then split on "^".
     */
    public SplitterBean getFullTextData() {

        SplitterBean splitterBean = new SplitterBean();


        Feed feed = CachingManager.getAppFeed();


        if (feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getFullText())) {
            splitterBean.setValue(getResources().getString(R.string.default_full_text_key));
        } else {
            splitterBean.setValue(feed.getCtaModel().getFullText());
        }


        splitContent(splitterBean);

        return splitterBean;

    }

    /**
     * Same pattern as getFullTextData, using the remaining-text field and resource.
     */
    public SplitterBean getRemainingTextData() {

        SplitterBean splitterBean = new SplitterBean();

        Feed feed = CachingManager.getAppFeed();

        if (feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getRemainingText())) {
            splitterBean.setValue(getResources().getString(R.string.default_remaining_text_key));
        } else {
            splitterBean.setValue(feed.getCtaModel().getRemainingText());
        }


        splitContent(splitterBean);

        return splitterBean;

    }

    /**
     * Same pattern, using the completed-text field and resource.
     */
    public SplitterBean getCompleteTextData() {

        SplitterBean splitterBean = new SplitterBean();

        Feed feed = CachingManager.getAppFeed();

        if (feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getCompletedText())) {
            splitterBean.setValue(getResources().getString(R.string.default_complete_text_key));
        } else {
            splitterBean.setValue(feed.getCtaModel().getCompletedText());
        }

        splitContent(splitterBean);

        return splitterBean;

    }

    /**
     * The same string getCompleteTextData chooses, returned whole without splitting.
     */
    protected String getCompleteText() {

        String text = null;

        Feed feed = CachingManager.getAppFeed();

        if (feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getCompletedText())) {
            text = getResources().getString(R.string.default_complete_text_key);
        } else {
            text = feed.getCtaModel().getCompletedText();
        }

        return text;

    }


    /**
     * A space is appended in every branch, so after splitting it ends up on the last part. For
     * example, "Go^now" becomes "Go^now " and gives right part "now ".
     */
    public SplitterBean getLockedSub1Text() {

        SplitterBean splitterBean = new SplitterBean();

        Feed feed = CachingManager.getAppFeed();

        String contentValue = null;


        if (feed == null) {

            contentValue = getResources().getString(R.string.default_locked_subscription_text_key) + " ";

        } else if (feed.getCtaModel() == null) {

            contentValue = getResources().getString(R.string.default_locked_subscription_text_key) + " ";

        } else if (!TextUtils.isEmpty(feed.getCtaModel().getLockedSub1Text())) {

            contentValue = feed.getCtaModel().getLockedSub1Text() + " ";

        } else {

            contentValue = getResources().getString(R.string.default_locked_subscription_text_key) + " ";

        }


        splitterBean.setValue(contentValue);

        splitContent(splitterBean);

        return splitterBean;

    }

    /**
     * Same three-way fallback and trailing space as getLockedSub1Text, using the subscription-1
     * text field and resource.
     */
    public SplitterBean getSub1Text() {

        SplitterBean splitterBean = new SplitterBean();

        Feed feed = CachingManager.getAppFeed();

        String contentValue = null;


        if (feed == null) {

            contentValue = getResources().getString(R.string.default_subscription_text_key) + " ";

        } else if (feed.getCtaModel() == null) {

            contentValue = getResources().getString(R.string.default_subscription_text_key) + " ";

        } else if (!TextUtils.isEmpty(feed.getCtaModel().getSub1Text())) {

            contentValue = feed.getCtaModel().getSub1Text() + " ";

        } else {

            contentValue = getResources().getString(R.string.default_subscription_text_key) + " ";

        }


        splitterBean.setValue(contentValue);

        splitContent(splitterBean);

        return splitterBean;

    }


    /**
     * Returns "" when nothing is configured; the populate methods treat that as "hide the first
     * row". Other values are "default", "print", "subscribe" or, in any other case, a subscription
     * identifier.
     */
    public String getSub1Type() {

        Feed feed = CachingManager.getAppFeed();

        if (feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getAndroidSub1Type())) {
            return "";
        }
        return feed.getCtaModel().getAndroidSub1Type();

    }

    /**
     * Same fallback and split as the other CTA text getters, with no appended space.
     */
    public SplitterBean getLockedText() {

        SplitterBean splitterBean = new SplitterBean();

        Feed feed = CachingManager.getAppFeed();

        if (feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getLockedText())) {
            splitterBean.setValue(getResources().getString(R.string.default_locked_content_text_key));
        } else {
            splitterBean.setValue(feed.getCtaModel().getLockedText());
        }
        splitContent(splitterBean);
        return splitterBean;

    }

    /**
     * Same pattern as getSub1Text for the second row, including the trailing space.
     */
    public SplitterBean getSub2Text() {

        SplitterBean splitterBean = new SplitterBean();

        Feed feed = CachingManager.getAppFeed();

        String contentValue = null;


        if (feed == null) {
            contentValue = getResources().getString(R.string.default_sub2Text_key) + " ";
        } else if (feed.getCtaModel() == null) {
            contentValue = getResources().getString(R.string.default_sub2Text_key) + " ";
        } else if (!TextUtils.isEmpty(feed.getCtaModel().getSub2Text())) {
            contentValue = feed.getCtaModel().getSub2Text() + " ";
        } else {
            contentValue = getResources().getString(R.string.default_sub2Text_key) + " ";
        }


        splitterBean.setValue(contentValue);
        splitContent(splitterBean);
        return splitterBean;

    }


    /**
     * Same contract as getSub1Type, for the second subscription row.
     */
    public String getSub2Type() {

        Feed feed = CachingManager.getAppFeed();

        if (feed == null || feed.getCtaModel() == null || TextUtils.isEmpty(feed.getCtaModel().getAndroidSub2Type())) {
            return "";
        }
        return feed.getCtaModel().getAndroidSub2Type();

    }


    /**
     * Counts a metered view for the identifier before the web screen opens. WebActivity receives
     * the URL and identifier under the "web_url_key" and "identifier" extras.
     */
    public static void callInternalWebActivity(String url, MainActivity mainActivity, String identifier) {

        MeteringManager.updateViewCount(identifier);

        Intent in = new Intent(mainActivity, WebActivity.class);
        in.putExtra("web_url_key", url);
        in.putExtra("identifier", identifier);
        mainActivity.startActivity(in);

    }


    /**
     * Case-sensitive substring test: "/register-now" matches but "/Register" does not. An empty or
     * null custom URL gives false.
     */
    public boolean isRegisterTypeCustomUrl(Menu menu) {


        if (!TextUtils.isEmpty(menu.getCustomUrl()) && menu.getCustomUrl().contains("register")) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * If no installed app handles ACTION_VIEW for the URL, the exception is only logged and
     * nothing opens.
     */
    public void openUrlInExternalBrowser(String url) {

        try {

            Intent deepLinkingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(deepLinkingIntent);

        } catch (ActivityNotFoundException anfe) {

            Log.e(getClass().getSimpleName(), "Exception in mainPageDeepLinkingActivity");
        }

    }


    /**
     * Reads the whole persisted map, updates the entry for this identifier and writes the whole
     * map back. A repeated identifier overwrites its earlier position.
     */
    public void UpdateCarouselPosition(String identifier, int position) {

        HashMap<String, Integer> map = PersistentManager.getCarouselFragmentPosition();
        if (map == null) {

            map = new HashMap<>();
            map.put(identifier, position);

        } else {

            map.put(identifier, position);
        }

        PersistentManager.setCarouselFragmentPosition(map);

    }

    /**
     * Falls back to position 0 when nothing is stored yet or this identifier has no entry.
     */
    public int getCarouselFragmentPosition(String identifier) {

        HashMap<String, Integer> map = PersistentManager.getCarouselFragmentPosition();

        if (map == null) {
            return 0;
        } else {

            return map.containsKey(identifier) ? map.get(identifier) : 0;

        }

    }


    /**
     * Sets id, email and display name on Crashlytics only once the user has authenticated;
     * anonymous sessions set none of them.
     */
    public void sendLoginUserDetailToFabricCrashAnalytics() {

        if (PersistentManager.isUserAuthenticationDone()) {


            Crashlytics.setUserIdentifier(String.valueOf(PersistentManager.getUserId()));
            Crashlytics.setUserEmail(PersistentManager.getFBEmail());
            Crashlytics.setUserName(PersistentManager.getDisplayName());
        }

    }


    /**
     * A null bundle just starts the activity with no extras.
     */
    public void launchActivity(Context from, Class<?> to, Bundle bundle) {
        Intent intent = new Intent(from, to);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The request code is returned in onActivityResult; the metering paths here pass 60 or 80.
     */
    public void launchActivityForResult(Context from, Class<?> to, Bundle bundle, int requestCode) {
        Intent intent = new Intent(from, to);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }


    /**
     * The context must be a MainActivity, since it is cast without a check. Without metering, the
     * deep link always opens. With metering, locked content opens only if MainActivity's metering
     * check passes, and that check may show a wall instead.
     */
    public void deepLinkHandlingForHPub(Menu menu, int position, Context context) {


        if (MeteringManager.isMeteringExist()) {

            boolean isLocked = false;

            // A non-"menu" item has no lock of its own here, so its parent menu's lock decides.
            if (!"menu".equalsIgnoreCase(menu.getType())) {

                Menu parentMenu = AppFeedManager.getParent(menu.getIdentifier());

                isLocked = ((MainActivity) context).isLocked(parentMenu);

            } else {
                isLocked = ((MainActivity) context).isLocked(menu);
            }

            if (isLocked) {

                if (((MainActivity) context).isMeteringConditionVerify(menu.getIdentifier(), position, menu.getType(), "deep_link_event_for_hpub_type", menu.getContentUrl(), false)) {
                    AppUtils.handleDeeplink((MainActivity) context, menu.getContentUrl());
                }

            } else {
                if (!isLocked)
                    AppUtils.handleDeeplink((MainActivity) context, menu.getContentUrl());
            }


        } else {
            AppUtils.handleDeeplink((MainActivity) context, menu.getContentUrl());
        }


    }


    /**
     * The view's tag must be a Menu or null; a null tag stores nothing. The saved SubscriptionInfo
     * replaces whatever was stored before.
     */
    public  void saveInAppPurchaseInfoToSendGA(View v,float price) {

        Menu menu = (Menu) v.getTag();

        if (menu == null) {
            return;
        }

        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        subscriptionInfo.setCategoryName("Purchases");
        subscriptionInfo.setPrice(price);
        subscriptionInfo.setIdentifier(menu.getIdentifier());
        subscriptionInfo.setLable("");

        PersistentManager.setSubscriptionInfo(subscriptionInfo);

    }

    /**
     * Same as saveInAppPurchaseInfoToSendGA, except that the category is "Subscriptions".
     */
    public  void saveSubscriptionInfoToSendGA(View v, float price) {

        Menu menu = (Menu) v.getTag();

        if (menu == null) {
            return;
        }

        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        subscriptionInfo.setCategoryName("Subscriptions");
        subscriptionInfo.setPrice(price);
        subscriptionInfo.setIdentifier(menu.getIdentifier());
        subscriptionInfo.setLable("");

        PersistentManager.setSubscriptionInfo(subscriptionInfo);
    }


    /**
     * Inserts the tab_icon_size resource string just before the last dot. For example,
     * "a/logo.png" becomes "a/logo" + size + ".png". It returns "" for null, empty or dot-less
     * input.
     */
    public String prepareTabUrl(String logoUrl) {
        StringBuilder url = new StringBuilder();
        if (logoUrl != null && logoUrl.length() > 0) {
            int position = logoUrl.lastIndexOf(".");

            if (position != -1) {
                url = new StringBuilder(logoUrl);
                url.insert(position, getResources().getString(R.string.tab_icon_size));
            }
        }
        return url.toString();
    }


    /**
     * Runs only when AppConstants.isBloomberg() and metering both hold, and only after a return
     * from the web activity. Active print or store subscribers and a zero free-view count get no
     * wall. Otherwise the login wall wins over the subscription wall, and each is skipped if its
     * "already showed" flag is set.
     */
    public void specialHandlingInCaseOfBloomberg() {

        if (AppConstants.isBloomberg() && MeteringManager.isMeteringExist()) {

            if (AppConstants.isComeFromWebvieActivity) {

                if (mPurchaseHelper.isPrintSubActive() || mPurchaseHelper.checkSubscriber()) {

                } else {

                    if (MeteringManager.getFreeViewsCount() == 0) {

                    } else {

                        if (MeteringManager.getRegisterAfterCount() > 0 && MeteringManager.getViewedCount() >= MeteringManager.getRegisterAfterCount() && !PersistentManager.isUserAuthenticationDone()) {

                            if (!AppConstants.isAlreadyShowedRegisterationWall) {
                                launchLoginActivity(0, "shave_click", "", "", true, false);
                            }
                        } else if (MeteringManager.getViewedCount() >= MeteringManager.getFreeViewsCount()) {

                            if (!AppConstants.isAlreadyShowedSubscritpionWall) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isRegistrationWall",true);
                                // Request code 80 matches the one used by
                                // isMeteringConditionVerificationAtInnerLevel for the same
                                // subscription wall.
                                launchActivityForResult(BaseClass.this,SubscriptionActivity.class,bundle,80);

                            }
                        }
                    }
                }

                // Clearing all three flags, whatever branch ran, makes this check fire once per
                // return from the web activity.
                AppConstants.isAlreadyShowedSubscritpionWall = false;
                AppConstants.isAlreadyShowedRegisterationWall = false;
                AppConstants.isComeFromWebvieActivity = false;

            }

        }

    }

    /**
     * Does nothing unless user sync is on. Opens login as a registration wall with request code 60
     * and a slide-up animation.
     */
    public void launchLoginActivity() {

        if(AppUtils.isUserSyncOn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle args = new Bundle();
            args.putBoolean("isRegistrationWall", true);
            intent.putExtras(args);
            startActivityForResult(intent, 60);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

    }

    /**
     * eventType must not be null, because equalsIgnoreCase is called on it.
     */
    public void launchLoginActivity(int position, String eventType, String identifier, String contentUrl, boolean isBb, boolean isFromCheckBox) {


        if(AppUtils.isUserSyncOn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle args = new Bundle();

            // Save, row and audio clicks open login in first-save mode. Other events get the
            // registration-wall flag only while viewed count is at most registerAfter; for
            // example, with registerAfter 3, a viewed count of 4 sets neither flag.
            if (eventType.equalsIgnoreCase("shave_click") || eventType.equalsIgnoreCase("row_click") || eventType.equalsIgnoreCase("audio_click")) {
                args.putBoolean("isFirstSave", true);
            } else if (MeteringManager.getViewedCount() <= MeteringManager.getRegisterAfterCount()) {
                args.putBoolean("isRegistrationWall", true);
            }

            args.putBoolean("isBb", isBb);
            args.putInt("position", position);
            args.putString("identifier", identifier);
            args.putString("event_type", eventType);
            args.putString("deep_link_content_url", contentUrl);

            intent.putExtras(args);
            // 65 marks a launch from a checkbox and 60 any other. The caller's onActivityResult
            // can use this code to tell them apart.
            startActivityForResult(intent, isFromCheckBox ? 65 : 60);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

        }
    }

    /**
     * Always a registration wall, returned under request code 70 and tagged with the event type.
     */
    public void launchLoginActivity(String eventType) {

        if(AppUtils.isUserSyncOn()) {
            Intent intent = new Intent(this, LoginActivity.class);
            Bundle args = new Bundle();

            args.putBoolean("isRegistrationWall", true);
            args.putString("event_type", eventType);

            intent.putExtras(args);
            startActivityForResult(intent, 70);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

    }

    /**
     * Parses the stored start date with pattern "dd/MMM/yyyy", adds resetAfter days and formats
     * the result as "MMM dd". Calendar.add carries into the next month or year; for example, day
     * 28 plus 5 days falls early in the following month.
     */
    public String getResetAfterDate(Context context, int resetAfter) {

        String strResetAfter = null;
        String time = PersistentManager.getFreeViewedCountStartingDate();
        Date d = DateUtils.getDateObject(time, "dd/MMM/yyyy");

        Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        cal.add(Calendar.DATE, resetAfter);

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");

        strResetAfter = dateFormat.format(cal.getTime());

        return strResetAfter;

    }

    /**
     * Only locked content counts toward metering. The eventType string is the key passed to
     * MeteringManager.updateViewCount.
     */
    protected void incrementViewCount(Menu menu, String evenType) {

        if (mPurchaseHelper.isLocked(menu) && MeteringManager.isMeteringExist()) {
            updateViewCounter(evenType);
        }


    }

    /**
     * Despite the name, this is true at or past the threshold, for an unauthenticated user with at
     * least one view. The feed's CTA model and metering must be non-null.
     */
    protected boolean isViewedCountEqualToRegisterAfter() {
        if (mFeed == null) {
            mFeed = CachingManager.getAppFeed();
        }


        // Example with registerAfter 3: a viewed count of 3 or 4 gives true when logged out. A
        // registerAfter of 0 always gives false.
        return MeteringManager.getViewedCount() > 0 && mFeed.getCtaModel().getMetering().getRegisterAfter() > 0 && MeteringManager.getViewedCount() >= mFeed.getCtaModel().getMetering().getRegisterAfter() && !PersistentManager.isUserAuthenticationDone();

    }

    /**
     * An exact match: with freeViews 5, a viewed count of 5 gives true and 6 gives false.
     */
    protected boolean isViewedCountEqualToFreeViews() {
        if (mFeed == null) {
            mFeed = CachingManager.getAppFeed();
        }

        return MeteringManager.getViewedCount() > 0 && mFeed.getCtaModel().getMetering().getFreeViews() > 0 && MeteringManager.getViewedCount() == mFeed.getCtaModel().getMetering().getFreeViews();

    }

    protected void updateViewCounter(String eventType) {

        MeteringManager.updateViewCount(eventType);
    }


    /**
     * Print subscribers, store subscribers and secret-code holders always pass. Unlike the
     * overloads below, there is no zero check on the thresholds here.
     */
    public boolean isMeteringConditionVerify() {

        if (mPurchaseHelper.isPrintSubActive()) {

            return true;

        } else if (mPurchaseHelper.checkSubscriber() || mPurchaseHelper.hasSecretCode()) {

            return true;

        } else {

            // Example with registerAfter 3 and freeViews 5: a logged-out user at 3 views gets
            // login and false. A logged-in user at exactly 5 gets the subscription screen and
            // false; at 4, the check returns true.
            if ((MeteringManager.getViewedCount() >= MeteringManager.getRegisterAfterCount()) && !PersistentManager.isUserAuthenticationDone() && AppUtils.isUserSyncOn()) {

                launchLoginActivity();

                return false;

            } else if (MeteringManager.getViewedCount() == MeteringManager.getFreeViewsCount()) {

                launchActivity(BaseClass.this, SubscriptionActivity.class, null);

                return false;

            }

            return true;

        }
    }

    /**
     * Content the user has already viewed, and "menu" items, never trigger a wall here. Each wall
     * launch returns false so the caller stops opening the content.
     */
    public boolean isMeteringConditionVerify(String identifier, int bbTOCIndex, String menuType, String eventType, String contentUrl, boolean isFromCheckBox) {

        if (mPurchaseHelper.isPrintSubActive()) {

            return true;

        } else if (mPurchaseHelper.checkSubscriber() || mPurchaseHelper.hasSecretCode()) {

            return true;

        } else if (MeteringManager.getFreeViewsCount() == 0) {

            // With no free views configured, non-subscribers are refused with no wall launched.
            return false;

        } else if (MeteringManager.getRegisterAfterCount() > 0 && MeteringManager.getViewedCount() >= MeteringManager.getRegisterAfterCount() && !PersistentManager.isUserAuthenticationDone()
                && !MeteringManager.isAlreadyContentViewed(identifier) && !"menu".equalsIgnoreCase(menuType) && AppUtils.isUserSyncOn()) {

            // Reached only for a new, non-menu item when the user is logged out and past
            // registerAfter. The login result is returned under request code 60, carrying the
            // position, identifier and URL.
            launchLoginActivity(bbTOCIndex, eventType, identifier, contentUrl, true, false);

            return false;

        } else if (MeteringManager.getViewedCount() >= MeteringManager.getFreeViewsCount()) {

            // Past the free views, only unseen non-menu content gets the subscription screen. For
            // example, with freeViews 5 and 6 views, re-opening an article already seen returns
            // true.
            if (!MeteringManager.isAlreadyContentViewed(identifier)) {

                if (!"menu".equalsIgnoreCase(menuType)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRegistrationWall", true);
                    bundle.putInt("position", bbTOCIndex);
                    bundle.putString("identifier", identifier);
                    bundle.putString("event_type", eventType);
                    bundle.putString("deep_link_content_url", contentUrl);

                    launchActivityForResult(this, SubscriptionActivity.class, bundle, 60);

                    return false;
                }

            }

            return true;

        }

        return true;
    }

    /**
     * A stricter version for inner content. It does not skip already-viewed items or "menu" types,
     * and it sets the AppConstants "already showed" flags so specialHandlingInCaseOfBloomberg does
     * not show the same wall again.
     */
    public boolean isMeteringConditionVerificationAtInnerLevel(String identifier, int postion) {

        if (mPurchaseHelper.isPrintSubActive()) {

            return true;

        } else if (mPurchaseHelper.checkSubscriber() || mPurchaseHelper.hasSecretCode()) {

            return true;

        } else if (MeteringManager.getFreeViewsCount() == 0) {

            return false;

        } else if (MeteringManager.getRegisterAfterCount() > 0 && MeteringManager.getViewedCount() >= MeteringManager.getRegisterAfterCount() && !PersistentManager.isUserAuthenticationDone()
                && AppUtils.isUserSyncOn()) {

            // The flag is set before launching so the later web-return check sees that a wall was
            // already shown.
            AppConstants.isAlreadyShowedRegisterationWall = true;

            launchLoginActivity(postion, "shave_click", identifier, "", true, false);

            return false;

        } else if (MeteringManager.getViewedCount() >= MeteringManager.getFreeViewsCount()) {

            // Both flags are set because a subscription wall also covers registration. The result
            // comes back under request code 80.
            AppConstants.isAlreadyShowedRegisterationWall = true;
            AppConstants.isAlreadyShowedSubscritpionWall = true;

            Bundle bundle = new Bundle();
            bundle.putBoolean("isRegistrationWall", true);
            bundle.putInt("position", postion);
            bundle.putString("identifier", identifier);

            launchActivityForResult(this, SubscriptionActivity.class, bundle, 80);

            return false;

        }

        return true;
    }

    /**
     * The context must be an Activity for the alert. The lock rule follows
     * deepLinkHandlingForHPub: non-"menu" items use their parent's lock.
     */
    public void shareFeature(Menu menu, Context context) {


        boolean isLocked = false;

        if (!"menu".equalsIgnoreCase(menu.getType())) {
            Menu parent = AppFeedManager.getParent(menu.getIdentifier());
            isLocked = isLocked(parent);
        } else {
            isLocked = isLocked(menu);
        }

        // Locked content can be shared only when metering exists and allows sharing for this
        // identifier. Otherwise the locked-share message is shown.
        if (isLocked && (!MeteringManager.isMeteringExist() || !MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, menu.getIdentifier()))) {
            String message = context.getString(R.string.feed_locked_share_msg);
            UiUtil.showAlertDialog((Activity) context, message, false);
        } else {
            if ("menu".equalsIgnoreCase(menu.getType())) {
                AppUtils.shareApp(context, menu.getTitle(), menu, false);
            } else {
                AppUtils.shareArticle(menu, context, false);
            }
        }


    }

    /**
     * Shows, hides or fills the second subscription row. Precondition: mFeed and its CTA model are
     * set whenever a non-empty option is configured.
     */
    protected void populateSubscriptionSecondDetail(Menu menu) {
        // Users with an active subscription, an active print subscription or print all-access see
        // no second row.
        if (!MainActivity.isActiveSubscription && !isActivePrintSubscription() && !PersistentManager.getPrintSubAllAccessValue()) {
            String option = getSub2Type();
            if (TextUtils.isEmpty(option)) {
                subscriptionSecondLayout.setVisibility(View.GONE);

                if (checkIAPExistAndPruchasedBoth(menu)) {
                    mRootCtaLayout.setVisibility(View.GONE);
                }

            } else {
                if (menu != null) {
                    // The tag lets save*InfoToSendGA read this menu if this label is the view
                    // passed to them.
                    tv_subscriptionSecond_price_text.setTag(menu);
                }
                subscriptionSecondLayout.setVisibility(View.VISIBLE);

                // In "default" the best-value subscription is shown, and an identifier option
                // looks up that subscription. In both, a non-empty sub-2 button title replaces the
                // currency-plus-price text, and the label is hidden when no subscription is found.
                if ("default".equals(option)) {
                    Subscriptions bestValueMenu = AppUtils.getBestValue(mFeed.getSubscriptions());
                    if (bestValueMenu != null) {
                        tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(mFeed.getCtaModel().getSub2ButtonTitle())) {
                            tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + bestValueMenu.getIap().getPrice());
                        } else {
                            tv_subscriptionSecond_price_text.setText(mFeed.getCtaModel().getSub2ButtonTitle());
                        }
                    }else{
                        tv_subscriptionSecond_price_text.setVisibility(View.GONE);
                    }
                    // Runs after the fallback text so that, when allowed, a store-local price can
                    // replace the feed price.
                    displayLocalPricesForSecondSubcriptionRow(bestValueMenu);
                } else if ("print".equals(option)) {
                    tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                    tv_subscriptionSecond_price_text.setText(TextUtils.isEmpty(mFeed.getCtaModel().getSub2ButtonTitle()) ? "Free" : mFeed.getCtaModel().getSub2ButtonTitle());
                } else if ("subscribe".equalsIgnoreCase(option)) {
                    tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                    tv_subscriptionSecond_price_text.setText(TextUtils.isEmpty(mFeed.getCtaModel().getSub2ButtonTitle()) ? "Login" : mFeed.getCtaModel().getSub2ButtonTitle());
                } else {
                    Subscriptions subscriptions = AppUtils.getSubscritpionOnTheBasisOfIdentifier(mFeed.getSubscriptions(), option);

                    if (subscriptions != null) {
                        tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(mFeed.getCtaModel().getSub2ButtonTitle())) {
                            tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscriptions.getIap().getPrice());
                        } else {
                            tv_subscriptionSecond_price_text.setText(mFeed.getCtaModel().getSub2ButtonTitle());
                        }
                    }else{
                        tv_subscriptionSecond_price_text.setVisibility(View.GONE);
                    }
                    displayLocalPricesForSecondSubcriptionRow(subscriptions);
                }

                // The left and right labels are only made visible here, never set back to GONE, so
                // an empty part keeps the layout's starting visibility.
                SplitterBean splitterBean = getSub2Text();

                if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                    tv_subscriptionSecond_left.setVisibility(View.VISIBLE);
                    tv_subscriptionSecond_left.setText(splitterBean.getLeftContentPart());
                }

                if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                    tv_subscriptionSecond_right.setVisibility(View.VISIBLE);
                    tv_subscriptionSecond_right.setText(splitterBean.getRightContentPart());
                }

            }
        } else {
            subscriptionSecondLayout.setVisibility(View.GONE);
            if (checkIAPExistAndPruchasedBoth(menu)) {
                Log.d("BaseClass", "populateSubscriptionSecondDetail: ");
                mRootCtaLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Records analytics info from the view's tag before starting a one-time "inapp" purchase of
     * mCtaMenu's IAP.
     */
    protected void performIapAction(View v) {
        if(mCtaMenu != null && mCtaMenu.getMenuAccess() != null && mCtaMenu.getMenuAccess().getIap() != null) {
            saveInAppPurchaseInfoToSendGA(v,mCtaMenu.getMenuAccess().getIap().getPrice());
            mPurchaseHelper.startPurchaseProcess(BaseClass.this, mCtaMenu.getMenuAccess().getIap().getIdentifier(), "inapp");
        }
    }

    /**
     * Dispatches on the sub-1 option. "print" opens the existing-subscriber screen or login,
     * "default" buys the best-value subscription and "subscribe" opens the subscription screen.
     * Any other value is taken as the subscription product identifier to buy.
     */
    protected void performFirstSubscriptionAction(Context context,View v) {
        String subscriptionOption = getSub1Type();
        if ("print".equals(subscriptionOption)) {
            if (AppConstants.isBloomberg()) {
                launchActivity(context, BloombergExistingSubscriberActivity.class, null);
            } else {
                if(AppUtils.isUserSyncOn()) {
                    startActivity(new Intent(BaseClass.this, LoginActivity.class));
                }
            }
        } else if ("default".equals(subscriptionOption)) {
            Subscriptions bestValueMenu = AppUtils.getBestValue(mFeed.getSubscriptions());
            // getBestValue must return a subscription with an IAP here, because its price and
            // identifier are read without checks.
            saveSubscriptionInfoToSendGA(v,bestValueMenu.getIap().getPrice());
            mPurchaseHelper.startPurchaseProcess(BaseClass.this, bestValueMenu.getIap().getIdentifier(), "subs");
        } else if ("subscribe".equalsIgnoreCase(subscriptionOption)) {
            launchActivityForResult(BaseClass.this, SubscriptionActivity.class, null, 60);
        } else {
            // The analytics price is looked up from the option string itself, which is also the
            // product id given to the purchase flow.
            saveSubscriptionInfoToSendGA(v,GoogleAnalyaticHandler.getSubscriptionPrice(subscriptionOption));
            mPurchaseHelper.startPurchaseProcess(BaseClass.this, subscriptionOption, "subs");
        }
    }

    /**
     * Mirror of performFirstSubscriptionAction, driven by the sub-2 option.
     */
    protected void performSecondSubscriptionAction(Context context, View v) {
        String subscriptionOption = getSub2Type();
        if ("print".equals(subscriptionOption)) {
            if (AppConstants.isBloomberg()) {
                launchActivity(context, BloombergExistingSubscriberActivity.class, null);
            } else {
                if(AppUtils.isUserSyncOn()) {
                    startActivity(new Intent(BaseClass.this, LoginActivity.class));
                }
            }
        } else if ("default".equals(subscriptionOption)) {
            Subscriptions bestValueMenu = AppUtils.getBestValue(mFeed.getSubscriptions());
            saveSubscriptionInfoToSendGA(v,bestValueMenu.getIap().getPrice());
            mPurchaseHelper.startPurchaseProcess(BaseClass.this, bestValueMenu.getIap().getIdentifier(), "subs");
        } else if ("subscribe".equalsIgnoreCase(subscriptionOption)) {
            launchActivityForResult(BaseClass.this, SubscriptionActivity.class, null, 60);
        } else {
            saveSubscriptionInfoToSendGA(v,GoogleAnalyaticHandler.getSubscriptionPrice(subscriptionOption));
            mPurchaseHelper.startPurchaseProcess(BaseClass.this, subscriptionOption, "subs");
        }
    }


    /**
     * Skipped when AppConstants.isAmazon is set, when there is no cached price list or when there
     * is no subscription. A configured button title still wins; otherwise a store price keyed by
     * the IAP identifier replaces the feed price.
     */
    private void displayLocalPricesForSecondSubcriptionRow(Subscriptions subscription) {

        if (!AppConstants.isAmazon && CachingManager.getPriceList() != null && CachingManager.getPriceList() != null && subscription != null) {

            if (subscription.getIap() != null) {

                if (!TextUtils.isEmpty(mFeed.getCtaModel().getSub2ButtonTitle())) {
                    tv_subscriptionSecond_price_text.setText(mFeed.getCtaModel().getSub2ButtonTitle());
                } else {
                    String localPrice = CachingManager.getPriceList().get(subscription.getIap().getIdentifier());
                    if (localPrice != null && subscription != null) {
                        tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                        tv_subscriptionSecond_price_text.setText(localPrice);
                    } else {
                        // If no local price is cached for this identifier, it falls back to the
                        // currency symbol plus the feed price.
                        tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscription.getIap().getPrice());
                    }
                }
            }

        }
    }

    /**
     * Same structure as populateSubscriptionSecondDetail, using the sub-1 option, title and text.
     * It also chooses between the locked and the regular sub-1 wording.
     */
    protected void populateSubscriptionFirstDetail(Menu menu) {
        if (!MainActivity.isActiveSubscription && !isActivePrintSubscription() && !PersistentManager.getPrintSubAllAccessValue()) {
            String option = getSub1Type();

            if (TextUtils.isEmpty(option)) {
                subscriptionFirstLayout.setVisibility(View.GONE);
                if (checkIAPExistAndPruchasedBoth(menu)) {
                    mRootCtaLayout.setVisibility(View.GONE);
                }
            } else {

                if (menu != null) {
                    tv_subscriptionFirst_price_text.setTag(menu);
                }

                subscriptionFirstLayout.setVisibility(View.VISIBLE);

                if ("default".equals(option)) {
                    Subscriptions bestValueMenu = AppUtils.getBestValue(mFeed.getSubscriptions());
                    if (bestValueMenu != null) {
                        tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(mFeed.getCtaModel().getSub1ButtonTitle())) {
                            tv_subscriptionFirst_price_text.setText(AppConstants.CURRENCY_SYMBOL + bestValueMenu.getIap().getPrice());
                        } else {
                            tv_subscriptionFirst_price_text.setText(mFeed.getCtaModel().getSub1ButtonTitle());
                        }

                    } else {
                        tv_subscriptionFirst_price_text.setVisibility(View.GONE);
                    }

                    displayLocalPricesForFirstSubcriptionRow(bestValueMenu);
                } else if ("print".equals(option)) {
                    tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                    tv_subscriptionFirst_price_text.setText(TextUtils.isEmpty(mFeed.getCtaModel().getSub1ButtonTitle()) ? "Free" : mFeed.getCtaModel().getSub1ButtonTitle());
                } else if ("subscribe".equalsIgnoreCase(option)) {
                    tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                    tv_subscriptionFirst_price_text.setText(TextUtils.isEmpty(mFeed.getCtaModel().getSub1ButtonTitle()) ? "Login" : mFeed.getCtaModel().getSub1ButtonTitle());
                } else {

                    Subscriptions subscriptions = AppUtils.getSubscritpionOnTheBasisOfIdentifier(mFeed.getSubscriptions(), option);

                    if (subscriptions != null) {
                        tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(mFeed.getCtaModel().getSub1ButtonTitle())) {
                            tv_subscriptionFirst_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscriptions.getIap().getPrice());
                        } else {
                            tv_subscriptionFirst_price_text.setText(mFeed.getCtaModel().getSub1ButtonTitle());
                        }

                    } else {
                        tv_subscriptionFirst_price_text.setVisibility(View.GONE);
                    }

                    displayLocalPricesForFirstSubcriptionRow(subscriptions);
                }

                // Locked wording is used only when metering is off and the menu offers an IAP.
                // checkDatabase must also return an empty id for that IAP, as it does when the
                // menu has no IAP data.
                SplitterBean splitterBean;

                boolean isIapAvail = AppFeedManager.isIapAvail(menu);

                // Reads menu access and the IAP directly, so a menu without them yields "" rather
                // than a database lookup.
                String purchasedId = menu != null && menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null ? mPurchaseHelper.checkDatabase(menu.getMenuAccess().getIap().getIdentifier()) : "";

                boolean isPurchased = TextUtils.isEmpty(purchasedId);

                if (!MeteringManager.isMeteringExist() && isIapAvail && isPurchased) {
                    splitterBean = getLockedSub1Text();
                } else {
                    splitterBean = getSub1Text();
                }

                if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {

                    tv_subscriptionFirst_left.setVisibility(View.VISIBLE);
                    tv_subscriptionFirst_left.setText(splitterBean.getLeftContentPart());

                }

                if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {

                    tv_subscriptionFirst_right.setVisibility(View.VISIBLE);
                    tv_subscriptionFirst_right.setText(splitterBean.getRightContentPart());
                }

            }
        } else {


            subscriptionFirstLayout.setVisibility(View.GONE);
            if (checkIAPExistAndPruchasedBoth(menu)) {
                Log.d("BaseClass", "populateSubscriptionSecondDetail: ");
                mRootCtaLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Same price-override rules as displayLocalPricesForSecondSubcriptionRow, applied to the first
     * row's label and the sub-1 button title.
     */
    private void displayLocalPricesForFirstSubcriptionRow(Subscriptions subscription) {

        if (!AppConstants.isAmazon && CachingManager.getPriceList() != null && CachingManager.getPriceList() != null && subscription != null) {

            if (subscription.getIap() != null) {
                if (!TextUtils.isEmpty(mFeed.getCtaModel().getSub1ButtonTitle())) {
                    tv_subscriptionFirst_price_text.setText(mFeed.getCtaModel().getSub1ButtonTitle());
                } else {
                    String localPrice = CachingManager.getPriceList().get(subscription.getIap().getIdentifier());

                    if (localPrice != null && subscription != null) {
                        tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                        tv_subscriptionFirst_price_text.setText(localPrice);
                    } else {
                        tv_subscriptionFirst_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscription.getIap().getPrice());
                    }
                }

            }
        }
    }


}
