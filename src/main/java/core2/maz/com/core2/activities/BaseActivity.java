/*
 * Shared base for screens that show a call-to-action bar for metered content and that open content
 * items. Bar texts, colours and prices come from the cached feed's CTA model or from
 * string-resource defaults, split on "^" around a price label; onClick turns a label's click into
 * a purchase or a screen launch. Metering gates weigh view counts, subscription state and login
 * state to either open an item or start a login or subscription screen instead. Subclasses supply
 * the layout, call initialiseCtaVariable before any populate or show method, and set helper and
 * feed, which this class never assigns beyond a lazy feed load.
 */
package core2.maz.com.core2.activities;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

import core2.maz.com.core2.R;
import core2.maz.com.core2.casting.CastingManager;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Feed;
import core2.maz.com.core2.model.ItemNAd;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.model.SplitterBean;
import core2.maz.com.core2.model.SubscriptionInfo;
import core2.maz.com.core2.model.Subscriptions;
import core2.maz.com.core2.model.ViewModel;
import core2.maz.com.core2.purchases.PurchaseHelper;
import core2.maz.com.core2.usersync.RememberSpot;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DateUtils;
import core2.maz.com.core2.utills.UiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Outer container of the whole CTA bar. It stays null until initialiseCtaVariable binds it, so
     * showCta, hideCta and showCtaForSaveSection must not run before that call.
     */
    protected RelativeLayout rootCtaLayout;
    /**
     * Static, so it is shared by every activity instance. performIapAction and
     * populateSubscriptionFirstDetail overwrite it with the feed price of the product currently
     * offered, and the last writer wins.
     */
    public static double price = 0.0;
    public static String sku = null;
    /**
     * Each CTA row has a left text, a middle price label and a right text. The price labels are
     * the only clickable parts, and onClick tells them apart by view id.
     */
    protected TextView tv_time_view_right, tv_time_view_left, tv_time_view_price_text, tv_iap_left, tv_iap_price_text, tv_iap_right, tv_subscriptionFirst_left, tv_subscriptionFirst_price_text, tv_subscriptionFirst_right, tv_subscriptionSecond_left, tv_subscriptionSecond_right, tv_subscriptionSecond_price_text;
    /**
     * Purchase state and purchase flows. It is never assigned here, yet most CTA, metering and
     * click paths dereference it, so a subclass or caller must set it first.
     */
    public PurchaseHelper helper;
    /**
     * Read by the populate, display-price and perform methods through feed.getCtaModel() without a
     * null check. In this class it is filled only by the lazy load in
     * isViewedCountEqualToFreeViews and isViewedCountEqualToRegisterAfter.
     */
    protected Feed feed;
    /**
     * Item whose in-app product performIapAction buys. It is not assigned in this class, so
     * nothing is bought while it is null.
     */
    public Menu ctaMenu;
    /**
     * Thin strips above and below the bar. initialiseCtaVariable colours both with
     * getCtaBorderColor.
     */
    private View topView, bottomView;
    /**
     * Layout that onCreate inflates before any other setup, so every view id looked up later must
     * exist in it.
     */
    protected abstract int getLayoutResource();
    /**
     * Set to this in onCreate.
     */
    protected Context mContext;
    /**
     * Containers for the four CTA rows: in-app purchase, view meter, first subscription and second
     * subscription. The populate methods hide or show them as a whole.
     */
    protected RelativeLayout iap_layout, time_view_layout, subscriptionFirstLayout, subscriptionSecondLayout;
    /**
     * Set in onCreate only when CastingManager reports casting; null otherwise. onDestroy uses it
     * to unregister the listener.
     */
    private CastContext mCastContext;
    /**
     * Session checked by the video branch of both launch methods. It starts as whatever
     * CastingManager holds in onCreate and is replaced when the listener reports a start or
     * resume.
     */
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;

    /**
     * Counts a view for identifier through MeteringManager before starting WebActivity with the
     * URL and identifier as extras. The count is recorded even if the identifier was viewed
     * before, depending on how updateViewCount treats repeats.
     */
    public static void callInternalWebActivity(String url, MainActivity activity, String identifier) {
        MeteringManager.updateViewCount(identifier, activity);
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("web_url_key", url);
        intent.putExtra("identifier", identifier);
        activity.startActivity(intent);
    }

    /**
     * Fills the view-meter row from three cases. With freeViews 5: viewed 0 uses the full text and
     * a label of "5"; viewed 3 uses the remaining text and a label of "2"; viewed 5 or more (and
     * any case where freeViews is 0) uses the complete text. The chosen text's left and right
     * parts go through getMessageString before display.
     */
    protected void handleViewCount(ViewModel viewModel) {
        time_view_layout.setVisibility(View.VISIBLE);
        tv_time_view_price_text.setVisibility(View.VISIBLE);
        SplitterBean viewCountSplitterData = null;
        // A viewed count of 0 with freeViews of 0 does not match here or in the next branch, so it
        // falls through to the complete text.
        if (MeteringManager.getViewedCount() == 0 && viewModel.getFreeViews() > 0) {
            viewCountSplitterData = getFullTextData();
            tv_time_view_price_text.setText(String.valueOf(viewModel.getFreeViews()));
        } else if (MeteringManager.getViewedCount() > 0 && MeteringManager.getViewedCount() < viewModel.getFreeViews()) {
            viewCountSplitterData = getRemainingTextData();
            // This is always positive inside this branch because viewed is below freeViews, so the
            // check below never skips the label.
            int reMainingCount = (viewModel.getFreeViews() - MeteringManager.getViewedCount());
            if (reMainingCount > 0) {
                tv_time_view_price_text.setText(String.valueOf(reMainingCount));
            }
        } else {
            viewCountSplitterData = getCompleteTextData();
            // A complete text without "^" gets no left or right parts from splitContent, so the
            // whole text goes into the price label and the side texts stay as they were.
            if (!viewCountSplitterData.isDelimeterAvailable()) {
                tv_time_view_price_text.setText(viewCountSplitterData.getValue());
            } else {
                // A resetAfter of 0 means no reset date is known, so the label is cleared.
                // Otherwise it shows the start date plus resetAfter days.
                if (viewModel.getResetAfter() == 0) {
                    tv_time_view_price_text.setText("");
                } else {
                    tv_time_view_price_text.setText(getResetAfterDate(this, viewModel.getResetAfter()));
                }
            }
        }
        // These views are only switched on here, never off, so a side that is empty for this text
        // keeps whatever visibility it already had. showCtaForSaveSection is what clears all rows.
        if (!TextUtils.isEmpty(viewCountSplitterData.getLeftContentPart())) {
            tv_time_view_left.setVisibility(View.VISIBLE);
            tv_time_view_left.setText(getMessageString(viewCountSplitterData.getLeftContentPart(), viewModel));

        }
        if (!TextUtils.isEmpty(viewCountSplitterData.getRightContentPart())) {
            tv_time_view_right.setVisibility(View.VISIBLE);
            tv_time_view_right.setText(getMessageString(viewCountSplitterData.getRightContentPart(), viewModel));

        }
    }

    /**
     * Singularises the message when exactly one free view remains. With freeViews 5 and viewed 4,
     * diff is 1, so "2 articles left" becomes "2 article left". Only the first casing found among
     * lowercase, capitalised and uppercase is replaced, and any other diff returns msg unchanged.
     * The patterns contain only letters, so replaceAll acts literally.
     */
    private String getMessageString(String msg, ViewModel viewModel) {
        int diff = viewModel.getFreeViews() - MeteringManager.getViewedCount();
        if (diff == 1) {
            if (msg.contains("articles")) {
                msg = msg.replaceAll("articles", "article");
                return msg;
            } else if (msg.contains("Articles")) {
                msg = msg.replaceAll("Articles", "Article");
                return msg;
            } else if (msg.contains("ARTICLES")) {
                msg = msg.replaceAll("ARTICLES", "ARTICLE");
                return msg;
            }
        }
        return msg;
    }

    /**
     * Adds the viewed items that are not yet part of the list, giving them sort keys after the existing ones.
     */
    private ArrayList<ItemNAd> getUpdatedListForItemNdaMenu(ArrayList<ItemNAd> itemNAds) {
        HashMap<String, Integer> viewCountObject = MeteringManager.getViewCountObject();
        int sortKey;
        for (sortKey = 0; sortKey < itemNAds.size(); sortKey++) {
            itemNAds.get(sortKey).setIsItemSorted(sortKey);
        }
        ArrayList<ItemNAd> updatedList;
        if (viewCountObject == null) {
            updatedList = itemNAds;
        } else {
            ArrayList<ItemNAd> noHeaderList = AppUtils.getNoHeaderListWithAds(itemNAds, itemNAds.size()).getItemNAds();
            HashSet<ItemNAd> itemSet = new HashSet<>();
            itemSet.addAll(noHeaderList);
            for (String identifier : viewCountObject.keySet()) {
                Menu item = AppFeedManager.getItem(identifier);
                if (item != null && !MeteringManager.isItemMenuNadExistInList(itemSet, item.getIdentifier())) {
                    item.setIsItemSorted(sortKey);
                    itemSet.add(item);
                    sortKey++;
                }
                Menu modularMenu = MeteringManager.getModularMenuObject(identifier);
                if (modularMenu != null
                        && !MeteringManager.isItemMenuNadExistInList(itemSet, modularMenu.getIdentifier())) {
                    modularMenu.setIsItemSorted(sortKey);
                    itemSet.add(modularMenu);
                    sortKey++;
                }
            }
            updatedList = new ArrayList<>();
            int index = 0;
            for (ItemNAd itemNAd : itemSet) {
                updatedList.add(index, itemNAd);
                index++;
            }
        }
        return updatedList;
    }

    /**
     * Adds the viewed menus that are not yet part of the list, giving them sort keys after the existing ones.
     */
    private ArrayList<Menu> getUpdatedListForMenu(ArrayList<Menu> menus) {
        HashMap<String, Integer> viewCountObject = MeteringManager.getViewCountObject();
        int sortKey;
        for (sortKey = 0; sortKey < menus.size(); sortKey++) {
            menus.get(sortKey).setIsSortingKey(sortKey);
        }
        if (viewCountObject != null) {
            HashSet<Menu> menuSet = new HashSet<>();
            menuSet.addAll(menus);
            for (String identifier : viewCountObject.keySet()) {
                Menu item = AppFeedManager.getItem(identifier);
                if (item != null && !MeteringManager.isMenuExistInList(menuSet, item.getIdentifier())) {
                    item.setIsSortingKey(sortKey);
                    menuSet.add(item);
                    sortKey++;
                }
                Menu modularMenu = MeteringManager.getModularMenuObject(identifier);
                if (modularMenu != null
                        && !MeteringManager.isMenuExistInList(menuSet, modularMenu.getIdentifier())) {
                    modularMenu.setIsSortingKey(sortKey);
                    menuSet.add(modularMenu);
                    sortKey++;
                }
            }
            ArrayList<Menu> updatedList = new ArrayList<>();
            int index = 0;
            for (Menu menu : menuSet) {
                updatedList.add(index, menu);
                index++;
            }
            menus = updatedList;
        }
        return menus;
    }

    /**
     * Parses the stored start date with pattern "dd/MMM/yyyy", adds resetAfter days through
     * Calendar, which carries overflow into the next month or year, and returns the result as a
     * short month name followed by the day. The output formatter uses the default locale, so month
     * names follow the device language.
     */
    public String getResetAfterDate(Context mContext, int resetAfter) {
        String startingDate = PersistentManager.getFreeViewedCountStartingDate(mContext);
        Date dateObject = DateUtils.getDateObject(startingDate, "dd/MMM/yyyy");
        Calendar c = Calendar.getInstance();
        c.setTime(dateObject);
        c.add(Calendar.DATE, resetAfter);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
        return sdf.format(c.getTime());
    }

    /**
     * Return incomming cta complete text value
     *
     * @return complete text
     */
    protected String getCompleteText() {

        // Falls back to the resource default in three cases: no cached feed, no CTA model, or an
        // empty completed text. The getters below repeat this chain for their own fields.
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            return getResources().getString(R.string.default_complete_text_key);
        } else if (feed.getCtaModel() == null) {
            return getResources().getString(R.string.default_complete_text_key);
        } else if (TextUtils.isEmpty(feed.getCtaModel().getCompletedText())) {
            return getResources().getString(R.string.default_complete_text_key);
        } else {
            return feed.getCtaModel().getCompletedText();
        }
    }

    /**
     * Same fallback chain as getCompleteText, but the text is wrapped in a SplitterBean and split
     * on "^" so handleViewCount can place its parts around the price label.
     */
    public SplitterBean getCompleteTextData() {

        SplitterBean splitterBean = new SplitterBean();
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            splitterBean.setValue(getResources().getString(R.string.default_complete_text_key));
        } else if (feed.getCtaModel() == null) {
            splitterBean.setValue(getResources().getString(R.string.default_complete_text_key));
        } else if (TextUtils.isEmpty(feed.getCtaModel().getCompletedText())) {
            splitterBean.setValue(getResources().getString(R.string.default_complete_text_key));
        } else {
            splitterBean.setValue(feed.getCtaModel().getCompletedText());
        }
        splitContent(splitterBean);
        return splitterBean;

    }

    /**
     * CachingManager.getColor turns the colour string into a colour int, whether the string comes
     * from the CTA model or from the resource default.
     */
    protected int getCtaBackGroundColor() {
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            return CachingManager.getColor(getResources().getString(R.string.default_cta_background_color));

        } else if (feed.getCtaModel() == null) {
            return CachingManager.getColor(getResources().getString(R.string.default_cta_background_color));
        } else if (TextUtils.isEmpty(feed.getCtaModel().getBgColor())) {
            return CachingManager.getColor(getResources().getString(R.string.default_cta_background_color));
        } else {
            return CachingManager.getColor(feed.getCtaModel().getBgColor());
        }
    }

    /**
     * Used for the CTA text colour and, in setStrokeColor, for the outline of the price buttons.
     */
    public int getCtaTextColor() {
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            return CachingManager.getColor(getResources().getString(R.string.default_cta_text_color));

        } else if (feed.getCtaModel() == null) {
            return CachingManager.getColor(getResources().getString(R.string.default_cta_text_color));
        } else if (TextUtils.isEmpty(feed.getCtaModel().getTextColor())) {
            return CachingManager.getColor(getResources().getString(R.string.default_cta_text_color));
        } else {
            return CachingManager.getColor(feed.getCtaModel().getTextColor());
        }
    }

    /**
     * Unlike the other CTA getters, this reads the border colour from the feed itself rather than
     * from its CTA model, so only a missing feed or an empty border colour selects the default.
     */
    protected int getCtaBorderColor() {
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            return CachingManager.getColor(getResources().getString(R.string.default_cta_border_color));
        }
        else if (TextUtils.isEmpty(feed.getBorderColor())) {
            return CachingManager.getColor(getResources().getString(R.string.default_cta_border_color));
        } else {
            return CachingManager.getColor(feed.getBorderColor());
        }
    }

    /**
     * Text for the case where some free views remain, split on "^" for handleViewCount.
     */
    public SplitterBean getRemainingTextData() {

        SplitterBean splitterBean = new SplitterBean();
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            splitterBean.setValue(getResources().getString(R.string.default_remaining_text_key));
        } else if (feed.getCtaModel() == null) {
            splitterBean.setValue(getResources().getString(R.string.default_remaining_text_key));
        } else if (TextUtils.isEmpty(feed.getCtaModel().getRemainingText())) {
            splitterBean.setValue(getResources().getString(R.string.default_remaining_text_key));
        } else {
            splitterBean.setValue(feed.getCtaModel().getRemainingText());
        }
        splitContent(splitterBean);
        return splitterBean;
    }

    /**
     * Text for the case where no view has been counted yet.
     */
    public SplitterBean getFullTextData() {

        SplitterBean splitterBean = new SplitterBean();
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            splitterBean.setValue(getResources().getString(R.string.default_full_text_key));
        } else if (feed.getCtaModel() == null) {
            splitterBean.setValue(getResources().getString(R.string.default_full_text_key));
        } else if (TextUtils.isEmpty(feed.getCtaModel().getFullText())) {
            splitterBean.setValue(getResources().getString(R.string.default_full_text_key));
        } else {
            splitterBean.setValue(feed.getCtaModel().getFullText());
        }
        splitContent(splitterBean);
        return splitterBean;
    }

    /**
     * Text for the in-app purchase row in populateInAppPurchaseDetail.
     */
    protected SplitterBean getLockedText() {

        SplitterBean splitterBean = new SplitterBean();
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            splitterBean.setValue(getResources().getString(R.string.default_locked_content_text_key));
        } else if (feed.getCtaModel() == null) {
            splitterBean.setValue(getResources().getString(R.string.default_locked_content_text_key));

        } else if (TextUtils.isEmpty(feed.getCtaModel().getLockedText())) {
            splitterBean.setValue(getResources().getString(R.string.default_locked_content_text_key));
        } else {
            splitterBean.setValue(feed.getCtaModel().getLockedText());
        }
        splitContent(splitterBean);
        return splitterBean;
    }

    /**
     * Method to get Non Subscribed User Text.
     *
     * @return locked subscribted user text
     */
    public SplitterBean getLockedSub1Text() {

        // Every branch appends one space before splitting, so the last part keeps it. For example,
        // "Subscribe^now" becomes "Subscribe^now ", which splits into left "Subscribe" and right
        // "now ".
        SplitterBean splitterBean = new SplitterBean();
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            splitterBean.setValue(getResources().getString(R.string.default_locked_subscription_text_key) + " ");
        } else if (feed.getCtaModel() == null) {
            splitterBean.setValue(getResources().getString(R.string.default_locked_subscription_text_key) + " ");
        } else if (TextUtils.isEmpty(feed.getCtaModel().getLockedSub1Text())) {
            splitterBean.setValue(getResources().getString(R.string.default_locked_subscription_text_key) + " ");
        } else {
            splitterBean.setValue(feed.getCtaModel().getLockedSub1Text() + " ");
        }
        splitContent(splitterBean);
        return splitterBean;
    }

    /**
     * Method to get Subscriber Text.
     *
     * @return locked subscribter user text
     */
    protected SplitterBean getSub2Text() {

        SplitterBean splitterBean = new SplitterBean();
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            splitterBean.setValue(getResources().getString(R.string.default_sub2Text_key) + " ");

        } else if (feed.getCtaModel() == null) {
            splitterBean.setValue(getResources().getString(R.string.default_sub2Text_key) + " ");

        } else if (TextUtils.isEmpty(feed.getCtaModel().getSub2Text())) {
            splitterBean.setValue(getResources().getString(R.string.default_sub2Text_key) + " ");
        } else {
            splitterBean.setValue(feed.getCtaModel().getSub2Text() + " ");
        }
        splitContent(splitterBean);
        return splitterBean;
    }

    /**
     * Method to get Non Subscribed User Text.
     *
     * @return Subscribed user text
     */
    public SplitterBean getSub1Text() {

        SplitterBean splitterBean = new SplitterBean();
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            splitterBean.setValue(getResources().getString(R.string.default_subscription_text_key) + " ");

        } else if (feed.getCtaModel() == null) {
            splitterBean.setValue(getResources().getString(R.string.default_subscription_text_key) + " ");
        } else if (TextUtils.isEmpty(feed.getCtaModel().getSub1Text())) {
            splitterBean.setValue(getResources().getString(R.string.default_subscription_text_key) + " ");
        } else {
            splitterBean.setValue(feed.getCtaModel().getSub1Text() + " ");
        }
        splitContent(splitterBean);
        return splitterBean;
    }

    /**
     * Records whether "^" occurs and, if so, splits on it. A token that the whole value starts
     * with becomes the left part, and any other token becomes the right part, with later tokens
     * overwriting earlier ones. "Only ^ left" gives left "Only " and right " left". "^5 left"
     * gives only a right part, because StringTokenizer skips the empty leading token and the value
     * starts with "^". "5^" gives only a left part.
     */
    private void splitContent(SplitterBean splitterBean) {
        boolean isDelimeterPresent = isContains(splitterBean.getValue(), "^");
        splitterBean.setDelimeterAvailable(isDelimeterPresent);
        if (isDelimeterPresent) {
            StringTokenizer st = new StringTokenizer(splitterBean.getValue(), "^");
            while (st.hasMoreTokens()) {
                String contentString = st.nextToken();
                if (splitterBean.getValue().startsWith(contentString)) {
                    splitterBean.setLeftContentPart(contentString);
                } else {
                    splitterBean.setRightContentPart(contentString);
                }
            }
        }
    }

    /**
     * Throws on a null textValue. Every caller in this class sets a non-empty value before
     * splitting.
     */
    private boolean isContains(String textValue, String substring) {
        return textValue.contains(substring);
    }

    /**
     * Method to get  Subscribed/InApp Purchase localPrice at the place of actual price from
     * CTAModel based on the IAP.
     */
    private void displayLocalPricesForFirstSubcriptionRow(Subscriptions subscriptionBestValue) {
        // Runs only when the AppConstants flag is false and a cached price list exists. A
        // non-empty sub1 button title wins. Otherwise the store price from the price list, keyed
        // by the subscription's IAP identifier, replaces the feed price, and if the list has no
        // entry, the currency symbol plus the feed price is shown. Nothing changes for a null
        // subscription or IAP.
        if (!AppConstants.isAmazon) {
            String localPrice;
            if (CachingManager.getPriceList() != null) {
                if (CachingManager.getPriceList() != null && subscriptionBestValue != null) {
                    if (subscriptionBestValue != null) {
                        if (subscriptionBestValue.getIap() != null) {
                            if (!TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle())) {
                                tv_subscriptionFirst_price_text.setText(feed.getCtaModel().getSub1ButtonTitle());

                            } else {
                                localPrice = CachingManager.getPriceList().get(subscriptionBestValue.getIap().getIdentifier());
                                if (localPrice != null && subscriptionBestValue != null) {
                                    tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                                    tv_subscriptionFirst_price_text.setText(localPrice);
                                } else {
                                    tv_subscriptionFirst_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscriptionBestValue.getIap().getPrice());
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Second-row version of the first row's method, keyed the same way but reading sub2ButtonTitle
     * and writing the second price label. Like the first, it reads feed.getCtaModel(), so feed
     * must be set.
     */
    private void displayLocalPricesForSecondSubcriptionRow(Subscriptions subscriptionBestValue) {
        if (!AppConstants.isAmazon) {
            String localPrice;
            if (CachingManager.getPriceList() != null) {
                if (CachingManager.getPriceList() != null && subscriptionBestValue != null) {
                    if (subscriptionBestValue != null) {
                        if (subscriptionBestValue.getIap() != null) {
                            if (!TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle())) {
                                tv_subscriptionSecond_price_text.setText(feed.getCtaModel().getSub2ButtonTitle());

                            } else {
                                localPrice = CachingManager.getPriceList().get(subscriptionBestValue.getIap().getIdentifier());
                                if (localPrice != null && subscriptionBestValue != null) {
                                    tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                                    tv_subscriptionSecond_price_text.setText(localPrice);
                                } else {
                                    tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscriptionBestValue.getIap().getPrice());
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Method to get Subscribed Price from CTAModel.
     *
     * @return print or price
     */
    protected String getSub2Type() {
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            return "";
        } else if (feed.getCtaModel() == null) {
            return "";
        } else if (TextUtils.isEmpty(feed.getCtaModel().getAndroidSub2Type())) {
            return "";
        } else {
            return feed.getCtaModel().getAndroidSub2Type();
        }
    }

    /**
     * Method to get inapp/subscribed Price from CTAModel.
     *
     * @return string
     */
    public String getSub1Type() {
        Feed feed = CachingManager.getAppFeed();
        if (feed == null) {
            return "";
        } else if (feed.getCtaModel() == null) {
            return "";
        } else if (TextUtils.isEmpty(feed.getCtaModel().getAndroidSub1Type())) {
            return "";
        } else {
            return feed.getCtaModel().getAndroidSub1Type();
        }
    }

    /**
     * Method to perform action Subscribed CTA click.
     */
    protected void performFirstSubscriptionAction(Context context) {

        // Dispatches on the first row's type. "print" opens one of two print-subscriber screens
        // chosen by an AppConstants check. "default" buys the best-value subscription from the
        // feed. "subscribe" opens SubscriptionActivity with request code 60. Any other value is
        // passed to the purchase helper as a product identifier of kind "subs".
        String sub1Type = getSub1Type();
        if ("print".equals(sub1Type)) {
            if (AppConstants.isBloomberg()) {
                launchActivity(context, BloombergExistingSubscriberActivity.class, null);

            } else {
                launchActivity(context, PrintSubActivity.class, null);
            }
        } else if ("default".equals(sub1Type)) {
            Subscriptions subscriptionBestValue = AppUtils.getBestValue(feed.getSubscriptions());
            helper.startPurchaseProcess(this, subscriptionBestValue.getIap().getIdentifier(), "subs");
        } else if ("subscribe".equalsIgnoreCase(sub1Type)) {
            launchActivityForResult(this, SubscriptionActivity.class, null, 60);
        } else {
            helper.startPurchaseProcess(this, sub1Type, "subs");
        }
    }

    /**
     * Method to perform action Subscribed CTA click.
     */
    protected void performSecondSubscriptionAction(Context context) {
        // Same dispatch as performFirstSubscriptionAction, driven by the second row's type.
        String sub2Type = getSub2Type();
        if ("print".equals(sub2Type)) {
            if (AppConstants.isBloomberg()) {
                launchActivity(context, BloombergExistingSubscriberActivity.class, null);

            } else {
                launchActivity(context, PrintSubActivity.class, null);
            }
        } else if ("default".equals(sub2Type)) {
            Subscriptions subscriptionBestValue = AppUtils.getBestValue(feed.getSubscriptions());
            helper.startPurchaseProcess(this, subscriptionBestValue.getIap().getIdentifier(), "subs");
        } else if ("subscribe".equalsIgnoreCase(sub2Type)) {
            launchActivityForResult(this, SubscriptionActivity.class, null, 60);
        } else {
            helper.startPurchaseProcess(this, sub2Type, "subs");
        }
    }

    /**
     * Method to perform action on in-app purchase CTA click.
     */
    protected void performIapAction() {
        // Does nothing unless ctaMenu, its access data and its IAP are all present. The static
        // price is stored before the "inapp" purchase starts.
        if (ctaMenu != null) {
            if (ctaMenu.getMenuAccess() != null) {
                if (ctaMenu.getMenuAccess().getIap() != null) {
                    price = ctaMenu.getMenuAccess().getIap().getPrice();
                    helper.startPurchaseProcess(this, ctaMenu.getMenuAccess().getIap().getIdentifier(), "inapp");
                }
            }
        }
    }

    /**
     * Method to show Subscribed CTA.
     *
     * @param ctaMenu CTA Menu
     */
    protected void populateSubscriptionFirstDetail(boolean isMediaView, Menu ctaMenu) {
            // The whole row is hidden for an active print subscription or when the stored
            // all-access flag is on, and also when no sub1 type is configured.
            if (isActivePrintSubscription() || PersistentManager.getPrintSubAllAccessValue()) {
                subscriptionFirstLayout.setVisibility(View.GONE);
            } else {
                String sub1Type = getSub1Type();
                if (TextUtils.isEmpty(sub1Type)) {
                    subscriptionFirstLayout.setVisibility(View.GONE);
                } else {
                    // The tag lets onClick's save helpers know which item the purchase was for. A
                    // null ctaMenu leaves any earlier tag in place.
                    if (ctaMenu != null) {
                        tv_subscriptionFirst_price_text.setTag(ctaMenu);
                    }
                    subscriptionFirstLayout.setVisibility(View.VISIBLE);
                    // The label shows the feed price of the best-value subscription, prefixed with
                    // the currency symbol, unless a button title is set. Without a best value, the
                    // label is hidden.
                    if ("default".equals(sub1Type)) {
                        Subscriptions subscriptionBestValue = AppUtils.getBestValue(feed.getSubscriptions());
                        if (null != subscriptionBestValue) {
                            tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                            price = subscriptionBestValue.getIap().getPrice();
                            if (TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle())) {
                                tv_subscriptionFirst_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscriptionBestValue.getIap().getPrice());
                            } else {
                                tv_subscriptionFirst_price_text.setText(feed.getCtaModel().getSub1ButtonTitle());
                            }
                        } else {
                            tv_subscriptionFirst_price_text.setVisibility(View.GONE);
                        }
                        // Runs after the feed price is set, so a store-localised price or button
                        // title overwrites it.
                        displayLocalPricesForFirstSubcriptionRow(subscriptionBestValue);
                    } else if ("print".equals(sub1Type)) {
                        tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                        // Print and subscribe types have no price, so the label defaults to "Free"
                        // or "Login" when no button title is configured.
                        tv_subscriptionFirst_price_text.setText(TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle()) ? "Free" : feed.getCtaModel().getSub1ButtonTitle());
                    } else if ("subscribe".equalsIgnoreCase(sub1Type)) {
                        tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                        tv_subscriptionFirst_price_text.setText(TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle()) ? "Login" : feed.getCtaModel().getSub1ButtonTitle());
                    } else {
                        // Any other type names a product, so the matching subscription is looked
                        // up by that identifier and the static price is taken from its IAP.
                        Subscriptions subcription = AppUtils.getSubscritpionOnTheBasisOfIdentifier(feed.getSubscriptions(), sub1Type);
                        if (subcription != null) {
                            if (subcription.getIap() != null) {
                                price = subcription.getIap().getPrice();
                            }
                            tv_subscriptionFirst_price_text.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle())) {
                                tv_subscriptionFirst_price_text.setText(AppConstants.CURRENCY_SYMBOL + subcription.getIap().getPrice());
                            } else {
                                tv_subscriptionFirst_price_text.setText(feed.getCtaModel().getSub1ButtonTitle());
                            }
                        } else {
                            tv_subscriptionFirst_price_text.setVisibility(View.GONE);
                        }
                        displayLocalPricesForFirstSubcriptionRow(subcription);
                    }
                    SplitterBean splitterBean = null;
                    // Media views use the locked-subscription text; other screens use the plain
                    // sub1 text. Both are split on "^".
                    if (isMediaView) {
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
            }
    }

    /**
     * Mirrors populateSubscriptionFirstDetail for the second row, with two differences: it never
     * updates the static price, and it always uses the sub2 text.
     */
    protected void populateSubscriptionSecondDetail(Menu ctaMenu) {
        if (isActivePrintSubscription() || PersistentManager.getPrintSubAllAccessValue()) {
            subscriptionSecondLayout.setVisibility(View.GONE);
        } else {
            String sub2Type = getSub2Type();
            if (TextUtils.isEmpty(sub2Type)) {
                subscriptionSecondLayout.setVisibility(View.GONE);
            } else {
                if (ctaMenu != null) {
                    tv_subscriptionSecond_price_text.setTag(ctaMenu);
                }
                subscriptionSecondLayout.setVisibility(View.VISIBLE);
                // Best-value case. The label gets the feed price or the button title, and is
                // hidden when there is no best value. displayLocalPricesForSecondSubcriptionRow
                // then may overwrite it.
                if ("default".equals(sub2Type)) {
                    Subscriptions subscriptionBestValue = AppUtils.getBestValue(feed.getSubscriptions());
                    if (null != subscriptionBestValue) {
                        tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle())) {
                            tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + subscriptionBestValue.getIap().getPrice());
                        } else {
                            tv_subscriptionSecond_price_text.setText(feed.getCtaModel().getSub2ButtonTitle());
                        }
                    } else {
                        tv_subscriptionSecond_price_text.setVisibility(View.GONE);
                    }
                    displayLocalPricesForSecondSubcriptionRow(subscriptionBestValue);
                } else if ("print".equals(sub2Type)) {
                    tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                    tv_subscriptionSecond_price_text.setText(TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle()) ? "Free" : feed.getCtaModel().getSub2ButtonTitle());
                } else if ("subscribe".equalsIgnoreCase(sub2Type)) {
                    tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                    tv_subscriptionSecond_price_text.setText(TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle()) ? "Login" : feed.getCtaModel().getSub2ButtonTitle());
                } else {
                    // Product-identifier case. The subscription whose identifier equals sub2Type
                    // supplies the price.
                    Subscriptions subcription = AppUtils.getSubscritpionOnTheBasisOfIdentifier(feed.getSubscriptions(), sub2Type);
                    if (subcription != null) {
                        tv_subscriptionSecond_price_text.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(feed.getCtaModel().getSub2ButtonTitle())) {
                            tv_subscriptionSecond_price_text.setText(AppConstants.CURRENCY_SYMBOL + subcription.getIap().getPrice());
                        } else {
                            tv_subscriptionSecond_price_text.setText(feed.getCtaModel().getSub2ButtonTitle());
                        }
                    } else {
                        tv_subscriptionSecond_price_text.setVisibility(View.GONE);
                    }
                    displayLocalPricesForSecondSubcriptionRow(subcription);
                }
                SplitterBean splitterBean = null;
                    splitterBean = getSub2Text();
                if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                    tv_subscriptionSecond_left.setVisibility(View.VISIBLE);
                    tv_subscriptionSecond_left.setText(splitterBean.getLeftContentPart());
                }
                if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                    tv_subscriptionSecond_right.setVisibility(View.VISIBLE);
                    tv_subscriptionSecond_right.setText(splitterBean.getRightContentPart());
                }
            }
        }
    }

    protected void populateInAppPurchaseDetail(Menu ctaMenu) {
        // The row is hidden whenever ctaMenu, its access data or its IAP is missing.
        if (ctaMenu != null) {
            if (ctaMenu.getMenuAccess() != null) {
                if (ctaMenu.getMenuAccess().getIap() != null) {
                    String productLabel = helper.checkDatabase(ctaMenu.getMenuAccess().getIap().getIdentifier());
                    // to check is the inapp subscribed or not
                    if (!TextUtils.isEmpty(productLabel)) {
                        // A non-empty label from the purchase database means this product was
                        // already bought, so no purchase row is offered.
                        iap_layout.setVisibility(View.GONE);
                    } else {
                        iap_layout.setVisibility(View.VISIBLE);
                        tv_iap_price_text.setVisibility(View.VISIBLE);
                        if (ctaMenu != null) {
                            tv_iap_price_text.setTag(ctaMenu);
                        }
                        // The feed price is shown first, then replaced below by the
                        // store-localised price when the price list has one for this identifier.
                        tv_iap_price_text.setText(AppConstants.CURRENCY_SYMBOL + ctaMenu.getMenuAccess().getIap().getPrice());
                        SplitterBean splitterBean = getLockedText();
                        if (!TextUtils.isEmpty(splitterBean.getLeftContentPart())) {
                            tv_iap_left.setVisibility(View.VISIBLE);
                            tv_iap_left.setText(splitterBean.getLeftContentPart());
                        }
                        if (!TextUtils.isEmpty(splitterBean.getRightContentPart())) {
                            tv_iap_right.setVisibility(View.VISIBLE);
                            tv_iap_right.setText(splitterBean.getRightContentPart());
                        }
                        // The localised price is looked up only when the AppConstants flag is
                        // false.
                        if (!AppConstants.isAmazon) {
                            if (ctaMenu.getMenuAccess() != null) {
                                if (ctaMenu.getMenuAccess().getIap() != null) {
                                    String localPrice = CachingManager.getPriceList().get(ctaMenu.getMenuAccess().getIap().getIdentifier());
                                    if (localPrice != null) {
                                        tv_iap_price_text.setVisibility(View.VISIBLE);
                                        tv_iap_price_text.setText(localPrice);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    iap_layout.setVisibility(View.GONE);
                }
            } else {
                iap_layout.setVisibility(View.GONE);
            }
        } else {
            iap_layout.setVisibility(View.GONE);
        }
    }

    protected void setStrokeColor(View viewWithToolTip) {
        // Expects the view's background to be a StateListDrawable whose first state drawable is a
        // GradientDrawable; any other background throws ClassCastException. That first state gets
        // a 3-pixel outline in the CTA text colour and a fill in the CTA background colour.
        StateListDrawable stateListAnimator = (StateListDrawable) viewWithToolTip.getBackground();
        DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) stateListAnimator.getConstantState();
        Drawable[] children = drawableContainerState.getChildren();
        GradientDrawable selectedItem = (GradientDrawable) children[0];
        selectedItem.setStroke(3, getCtaTextColor());
        selectedItem.setColor(getCtaBackGroundColor());
    }

    private void openActivityOntheBasisOfType(Menu menu, int position, ArrayList<Menu> menuArrayList, boolean isComingFromDeepLinking) {
        // Maps the item to a launch code: "vid" opens video (30), "pdf" and "apdf" open the PDF
        // viewer (20) unless expired, an item whose title is "image" opens the image viewer (40),
        // and everything else opens the web view (10). Each call passes an empty extra key with
        // the deep-link and module flags off.
        if ("vid".equals(menu.getType())) {
            launchActivity(menuArrayList, position, 30, "", false, false, isComingFromDeepLinking);
        } else if ("pdf".equals(menu.getType()) || "apdf".equals(menu.getType())) {
            // An expired PDF is dropped silently, with no alert.
            if (AppUtils.isExpired(menu, helper)) {
                return;
            }
            launchActivity(menuArrayList, position, 20, "", false, false, isComingFromDeepLinking);
        } else {
            if ("image".equals(menu.getTitle())) {
                launchActivity(menuArrayList, position, 40, "", false, false, isComingFromDeepLinking);
            } else {
                launchActivity(menuArrayList, position, 10, "", false, false, isComingFromDeepLinking);
            }
        }
    }

    private void savedSectionHandling(ArrayList<Menu> menus, String identifier, int deepLinkingType, String bundleKeyForDeepLinking, boolean isDeepLinkingCall, boolean fromModule, Activity activity) {
        ArrayList savedViewList = MeteringManager.getViewArrayListFromTheSavedList(menus);
        if (savedViewList != null && savedViewList.size() != 0) {
            int position = MeteringManager.getPosition(savedViewList, identifier);
            if (position != -1) {
                ArrayList singleItemList = new ArrayList();
                singleItemList.add(savedViewList.get(position));
                ((MainActivity) activity).launchActivity(singleItemList, 0, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, fromModule, false);
            }
        }
    }

    /**
     * Returns 0 when nothing is stored or the identifier has no entry.
     */
    public int getCarouselFragmentPosition(String identifier) {
        HashMap<String, Integer> object = PersistentManager.getCarouselFragmentPosition();
        if (null != object && object.containsKey(identifier)) {
            return object.get(identifier);
        }
        return 0;
    }

    /**
     * Reads the whole stored map, adds or overwrites this identifier's position, and writes the
     * map back. A missing map starts empty.
     */
    public void UpdateCarouselPosition(String identifier, int position) {
        HashMap<String, Integer> object = PersistentManager.getCarouselFragmentPosition();
        if (null == object) {
            object = new HashMap<>();
            object.put(identifier, position);
        } else {
            object.put(identifier, position);
        }
        PersistentManager.setCarouselFragmentPosition(object);
    }

    /**
     * Loads the cached feed if none is set, and expects it to have a CTA model with metering data.
     * Returns true only when both counts are positive and exactly equal: with 5 free views, viewed
     * 5 gives true and viewed 6 gives false.
     */
    protected boolean isViewedCountEqualToFreeViews() {
        if (feed == null) {
            feed = CachingManager.getAppFeed();
        }
        if (MeteringManager.getViewedCount() > 0
                && feed.getCtaModel().getMetering().getFreeViews() > 0
                && MeteringManager.getViewedCount() == feed.getCtaModel().getMetering().getFreeViews()) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the free-views check, this uses at-or-above. With registerAfter 3 and no completed
     * login, viewed 3 and viewed 4 both give true, and a completed login makes it false.
     */
    protected boolean isViewedCountEqualToRegisterAfter() {
        if (feed == null) {
            feed = CachingManager.getAppFeed();
        }
        if (MeteringManager.getViewedCount() > 0
                && feed.getCtaModel().getMetering().getRegisterAfter() > 0
                && MeteringManager.getViewedCount() >= feed.getCtaModel().getMetering().getRegisterAfter() && !PersistentManager.isUserAuthenticationDone()) {
            return true;
        }
        return false;
    }

    /**
     * Counts a view for identifier through MeteringManager, with this activity as context.
     */
    protected void updateViewCounter(String identifier) {
        MeteringManager.updateViewCount(identifier, this);
    }

    /**
     * Method to get print sub settings and returns true if active.
     *
     * @return valid sub
     */
    public boolean isActivePrintSubscription() {
        // Any exception from the check, including a null helper, counts as no active print
        // subscription.
        boolean isValidSub = false;
        try {
            isValidSub = helper.isPrintSubActive();
        } catch (Exception e) {
            isValidSub = false;
        }
        return isValidSub;
    }

    public boolean isExpired(Menu menu) {
        return AppUtils.isExpired(menu, helper);
    }

    public boolean isLocked(Menu menu) {
        return helper.isLocked(menu);
    }

    public void hideCta() {
        // Hides only the outer container; the rows keep their text and visibility for the next
        // showCta.
        Log.e("cta", "BaseActivity hide cta");
        rootCtaLayout.setVisibility(View.GONE);
    }

    protected void showCta() {
        rootCtaLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setContentView, which onCreate already does, and before any populate or show
     * method, since those use the fields bound here. Colours are applied once at bind time. The
     * three price labels get this activity as their click listener, which routes to onClick.
     */
    protected void initialiseCtaVariable() {
        rootCtaLayout = (RelativeLayout) findViewById(R.id.cta);
        rootCtaLayout.setBackgroundColor(getCtaBackGroundColor());
        topView = findViewById(R.id.topView);
        bottomView = findViewById(R.id.bottomView);
        topView.setBackgroundColor(getCtaBorderColor());
        bottomView.setBackgroundColor(getCtaBorderColor());
        time_view_layout = (RelativeLayout) findViewById(R.id.time_view_layout);
        iap_layout = (RelativeLayout) findViewById(R.id.iap_layout);
        subscriptionFirstLayout = (RelativeLayout) findViewById(R.id.subscriptionFirstLayout);
        subscriptionSecondLayout = (RelativeLayout) findViewById(R.id.subscriptionSecondLayout);
        tv_time_view_right = (TextView) findViewById(R.id.tv_time_view_right);
        tv_time_view_left = (TextView) findViewById(R.id.tv_time_view_left);
        tv_time_view_price_text = (TextView) findViewById(R.id.tv_time_view_price_text);
        tv_iap_left = (TextView) findViewById(R.id.tv_iap_left);
        tv_iap_price_text = (TextView) findViewById(R.id.tv_iap_price_text);
        tv_iap_right = (TextView) findViewById(R.id.tv_iap_right);
        tv_subscriptionFirst_left = (TextView) findViewById(R.id.tv_subscriptionFirst_left);
        tv_subscriptionFirst_price_text = (TextView) findViewById(R.id.tv_subscriptionFirst_price_text);
        tv_subscriptionFirst_right = (TextView) findViewById(R.id.tv_subscriptionFirst_right);
        tv_subscriptionSecond_left = (TextView) findViewById(R.id.tv_subscriptionSecond_left);
        tv_subscriptionSecond_right = (TextView) findViewById(R.id.tv_subscriptionSecond_right);
        tv_subscriptionSecond_price_text = (TextView) findViewById(R.id.tv_subscriptionSecond_price_text);
        tv_iap_price_text.setOnClickListener(this);
        tv_subscriptionFirst_price_text.setOnClickListener(this);
        tv_subscriptionSecond_price_text.setOnClickListener(this);
    }

    /**
     * Shows the bar but clears the text of every row and hides every row and every part, leaving
     * only the coloured container and its border strips.
     */
    public void showCtaForSaveSection() {
        showCta();
        rootCtaLayout.setBackgroundColor(getCtaBackGroundColor());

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
    }


    /**
     * Method to handle metering on the basis of login section.
     *
     * @return boolean
     */
    public boolean isMeteringConditionVerify() {
        // The gate applies only when there is no active print subscription and no subscriber. The
        // login check runs before the free-views check, and the free-views check uses exact
        // equality. With registerAfter 3, freeViews 5 and no login: viewed 3 opens login. A
        // logged-in user at viewed 5 gets the subscription screen, and viewed 6 passes. A
        // registerAfter of 0 and viewed 0 also opens login.
        boolean meteringFlag = true;
        if (!(helper.isPrintSubActive()) && !(helper.checkSubscriber())) {//check If user is not completely authenticated.
            if (MeteringManager.getViewedCount() >= MeteringManager.getRegisterAfterCount() && !PersistentManager.isUserAuthenticationDone()) {
                meteringFlag = false;
                launchLoginActivity();
            } else if (MeteringManager.getViewedCount() == MeteringManager.getFreeViewsCount()) {
                meteringFlag = false;
                launchActivity(this, SubscriptionActivity.class, null);
            }
        }
        return meteringFlag;
    }

    public boolean isMeteringConditionVerify(String id, int position, String type, String cuurentEventForLogin, String contentUrl, boolean isFirstDeepLinking) {
        // Non-subscribers are gated in order. A free-views count of 0 fails at once without
        // launching anything. Next comes the login wall, which needs a positive registerAfter.
        // Last comes the subscription wall, started with request code 60 and carrying the item's
        // position, identifier, event and URL. Items already viewed and items of type "menu" skip
        // both walls.
        boolean meteringFlag = true;
        if (!(helper.isPrintSubActive()) && !(helper.checkSubscriber())) {//check If user is not completely authenticated.
            if (MeteringManager.getFreeViewsCount() == 0) {
                meteringFlag = false;
            } else if (MeteringManager.getRegisterAfterCount() > 0
                    && MeteringManager.getViewedCount() >= MeteringManager.getRegisterAfterCount()
                    && !PersistentManager.isUserAuthenticationDone() && !MeteringManager.isAlreadyContentViewed(id) && !"menu".equalsIgnoreCase(type)) {
                meteringFlag = false;
                launchLoginActivity(position, cuurentEventForLogin, id, contentUrl);
            } else if (MeteringManager.getViewedCount() >= MeteringManager.getFreeViewsCount()
                    && !MeteringManager.isAlreadyContentViewed(id) && !"menu".equalsIgnoreCase(type)) {
                meteringFlag = false;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRegistrationWall", true);
                bundle.putInt("position", position);
                bundle.putString("identifier", id);
                bundle.putString("event_type", cuurentEventForLogin);
                bundle.putString("deep_link_content_url", contentUrl);
                launchActivityForResult(this, SubscriptionActivity.class, bundle, 60);

            }
        }

        return meteringFlag;
    }

    public void launchLoginActivity(int position, String cuurentEventForCheckingViewBypass
            , String id, String contentUrl) {
        // The "shave_click" event marks the first save. Otherwise the registration-wall flag is
        // set only while viewed is at or below registerAfter: with registerAfter 3, viewed 3 sets
        // it and viewed 4 sends neither flag. The result comes back with request code 60.
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        if (cuurentEventForCheckingViewBypass.equalsIgnoreCase("shave_click"))
            bundle.putBoolean("isFirstSave", true);
        else if (MeteringManager.getViewedCount() <= MeteringManager.getRegisterAfterCount())
            bundle.putBoolean("isRegistrationWall", true);
        bundle.putInt("position", position);
        bundle.putString("identifier", id);
        bundle.putString("event_type", cuurentEventForCheckingViewBypass);
        bundle.putString("deep_link_content_url", contentUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent, 60);
    }

    public boolean isMeteringConditionVerificationAtInnerLevel() {
        // Same three steps as the item-level gate, but without the already-viewed and "menu"
        // exemptions. It sets the AppConstants flags recording that the registration wall, and for
        // the subscription case also the subscription wall, has been shown. The subscription
        // screen uses request code 80.
        boolean meteringFlag = true;
        if (!(helper.isPrintSubActive())&& !(helper.checkSubscriber())) {//check If user is not completely authenticated.
            if (MeteringManager.getFreeViewsCount() == 0) {
                meteringFlag = false;
            } else if (MeteringManager.getRegisterAfterCount() > 0
                    && MeteringManager.getViewedCount() >= MeteringManager.getRegisterAfterCount()
                    && !PersistentManager.isUserAuthenticationDone()) {
                meteringFlag = false;
                AppConstants.isAlreadyShowedRegisterationWall=true;
                launchLoginActivity(0, "", "", "");
            } else if (MeteringManager.getViewedCount() >= MeteringManager.getFreeViewsCount()) {
                meteringFlag = false;
                AppConstants.isAlreadyShowedRegisterationWall=true;
                AppConstants.isAlreadyShowedSubscritpionWall=true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRegistrationWall", true);
                launchActivityForResult(this, SubscriptionActivity.class, bundle, 80);

            }
        }

        return meteringFlag;
    }

    /**
     * The given context only builds the intent; this activity is the one that starts it. A null
     * bundle adds no extras.
     */
    public void launchActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void incrementViewCount(Menu ctaMenu, String identifier) {
        // Counts a view only for a locked item and only while metering is configured.
        if (helper.isLocked(ctaMenu)) {
            if (MeteringManager.isMeteringExist())
                updateViewCounter(identifier);
        }
    }

    /**
     * Login with the registration-wall flag, request code 60.
     */
    public void launchLoginActivity() {
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegistrationWall", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 60);
    }

    /**
     * Variant that also passes the event type and uses request code 70, so onActivityResult can
     * tell it apart from the code-60 calls.
     */
    public void launchLoginActivity(String cuurentEventForCheckingViewBypass) {
        Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegistrationWall", true);
        bundle.putString("event_type", cuurentEventForCheckingViewBypass);
        intent.putExtras(bundle);
        startActivityForResult(intent, 70);
    }

    public void launchActivityForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected String replaceTextInString(String mainText, String oldTextToReplace, String newText) {
        // String.replace is literal, not a regex, and replaces every occurrence: replacing "X"
        // with "5" in "X of X" gives "5 of 5".
        String finalText = mainText.replace(oldTextToReplace, newText);
        return finalText;
    }


    /**
     * Stores the item tagged on the clicked price label as a purchase record with category
     * "Purchases", price 0 and an empty label, for later reporting. An untagged view stores
     * nothing.
     */
    public void saveInAppPurchaseInfoToSendMparticle(View view) {
        Menu ctaMenu = (Menu) view.getTag();
        if (ctaMenu != null) {
            SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
            subscriptionInfo.setCategoryName("Purchases");
            subscriptionInfo.setPrice(0);
            subscriptionInfo.setIdentifier(ctaMenu.getIdentifier());
            subscriptionInfo.setLable("");
            PersistentManager.setSubscriptionInfo(subscriptionInfo);

        }
    }

    /**
     * Same as the in-app save, with category "Subscriptions". onClick calls it for both
     * subscription rows.
     */
    public void saveSubscriptionInfoToSendMParticle(View view) {
        Menu ctaMenu = (Menu) view.getTag();
        if (ctaMenu != null) {
            SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
            subscriptionInfo.setCategoryName("Subscriptions");
            subscriptionInfo.setPrice(0);
            subscriptionInfo.setIdentifier(ctaMenu.getIdentifier());
            subscriptionInfo.setLable("");
            PersistentManager.setSubscriptionInfo(subscriptionInfo);

        }
    }

    public void handleClickEvent(String identifier, final Activity activity, ArrayList<Menu> arrayList, int position, int deepLinkingType, String bundleKeyForDeepLinking, boolean isDeepLinkingCall, boolean fromModule, boolean isMenuList, ArrayList<ItemNAd> arrayList2, String cuurentEventForCheckingViewBypass, boolean isComingFromDeepLinking) {
        // Accepts either a Menu list or an ItemNAd list, chosen by isMenuList. The ItemNAd entry
        // at position is cast to Menu, so it must be one.
        String menuType;
        if (isMenuList) {
            menuType = arrayList.get(position).getType();
        } else {
            menuType = ((Menu) arrayList2.get(position)).getType();
        }
        // Lock and expiry are judged on this parent unless the item's own type decides otherwise.
        // Expiry checks the item itself for "pdf", and lock checks it for "menu".
        Menu ctaMenu = AppFeedManager.getParent(identifier);
        boolean isExpired;
        if (isMenuList) {
            isExpired = isExpired("pdf".equalsIgnoreCase(menuType) ? arrayList.get(position) : ctaMenu);
        } else {
            isExpired = isExpired("pdf".equalsIgnoreCase(menuType) ? (Menu) arrayList2.get(position) : ctaMenu);
        }
        // With metering configured, expiry is ignored and the lock plus the metering gate decide.
        // Without metering, only expiry decides.
        if (MeteringManager.isMeteringExist()) {
            boolean isLockedFlag;

            if (isMenuList) {
                isLockedFlag = isLocked("menu".equalsIgnoreCase(menuType) ? arrayList.get(position) : ctaMenu);
            } else {
                isLockedFlag = isLocked("menu".equalsIgnoreCase(menuType) ? (Menu) arrayList2.get(position) : ctaMenu);
            }
            // The subscription checks below use this instance from getInstance;
            // isMeteringConditionVerify still uses the helper field.
            PurchaseHelper helper = PurchaseHelper.getInstance(activity);
            // The gate runs only for locked items, so unlocked items never trigger a wall. When
            // the gate fails, nothing opens here, because the gate has already started its own
            // screen or declined silently.
            if (isLockedFlag && isMeteringConditionVerify(identifier, position, menuType, cuurentEventForCheckingViewBypass, "", isDeepLinkingCall)) {
                if (isMenuList) {
                    // Subscribers open the full list. Non-subscribers get an alert for "pdf",
                    // "apdf" and "hpub" items.
                    if (helper.isAnySubcriptionPurchasedByUser()) {
                        launchActivity(arrayList, position, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, fromModule, isComingFromDeepLinking);
                    } else if ("pdf".equalsIgnoreCase(menuType) || "apdf".equalsIgnoreCase(menuType) || "hpub".equalsIgnoreCase(menuType)) {
                        //check if a  user open the pdf

                        UiUtil.showAlertDialog(activity, activity.getString(R.string.feed_locked_msg), false);
                    } else {
                        // fill menu list without locked menu
                        ArrayList<Menu> newList = MeteringManager.getPostListOfMenuItem(arrayList, position);
                        // getPostListOfMenuItem may return a different list than arrayList, so the
                        // position is found again by identifier instead of reusing position.
                        int position1 = MeteringManager.getPositionForMenu(newList, identifier);

                        launchActivity(newList, position1, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, fromModule, isComingFromDeepLinking);
                    }
                } else {
                    if (helper.isAnySubcriptionPurchasedByUser()) {
                        launchActivityWithKey(arrayList2, position, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, isComingFromDeepLinking);
                    } else if ("pdf".equalsIgnoreCase(menuType) || "apdf".equalsIgnoreCase(menuType) || "hpub".equalsIgnoreCase(menuType)) {
                        //check if a  user open the pdf
                        UiUtil.showAlertDialog(activity, activity.getString(R.string.feed_locked_msg), false);
                    } else {
                        // launch detail activity  locked not pdf or html
                        launchActivityWithKey(arrayList2, position, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, isComingFromDeepLinking);
                    }
                }

            } else if (!isLockedFlag) {
                if (isMenuList) {
                    if (helper.isAnySubcriptionPurchasedByUser()) {
                        launchActivity(arrayList, position, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, fromModule, isComingFromDeepLinking);
                    } else {
                        // fill menu list without locked menu
                        ArrayList<Menu> newList = MeteringManager.getPostListOfMenuItem(arrayList, position);
                        int position1 = MeteringManager.getPositionForMenu(newList, identifier);

                        launchActivity(newList, position1, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, fromModule, isComingFromDeepLinking);
                    }
                } else {
                    // Both branches open the item list unchanged; for item lists the subscription
                    // state makes no difference here.
                    if (helper.isAnySubcriptionPurchasedByUser()) {
                        launchActivityWithKey(arrayList2, position, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, isComingFromDeepLinking);
                    } else {
                        launchActivityWithKey(arrayList2, position, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, isComingFromDeepLinking);
                    }
                }

            }
        }else {
            // Without metering, an expired item shows the locked alert instead of opening.
            if (!isExpired) {
                if (isMenuList) {
                    launchActivity(arrayList, position, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, fromModule, isComingFromDeepLinking);
                } else {
                    launchActivityWithKey(arrayList2, position, deepLinkingType, bundleKeyForDeepLinking, isDeepLinkingCall, isComingFromDeepLinking);
                }
            } else {
                UiUtil.showAlertDialog(activity, activity.getString(R.string.feed_locked_msg), false);
            }
        }
    }

    /**
     * Launch codes: 10 web view, 20 pdf, 30 video or cast, 40 image viewer, and 50 also the image
     * viewer. Any other code does nothing. Only code 10 receives the full list and the
     * module and deep-link extras.
     */
    public void launchActivity(ArrayList<Menu> menus, int position, int deepLinkingType, String bundleKeyForDeepLinking, boolean isDeepLinkingCall, boolean fromModule, boolean isComingFromDeepLinking) {
        if (deepLinkingType == 10) {
            // Only the web view gets the whole list, so it can page through items; the module and
            // deep-link flags are added only when set.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("menus", menus);
            intent.putExtra("menu", menus.get(position));
            intent.putExtra("position", position);
            intent.setAction(Intent.ACTION_VIEW);
            if (isDeepLinkingCall) {
                intent.putExtra(bundleKeyForDeepLinking, isDeepLinkingCall);
            }
            if (fromModule) {
                intent.putExtra("isFromModule", true);
            }
            if (isComingFromDeepLinking) {
                intent.putExtra("isComingFromDeepLink", isComingFromDeepLinking);
            }
            startActivity(intent);
        } else if (deepLinkingType == 20) {
            // The PDF viewer reads the item under the capitalised key "Menu", unlike the other
            // screens.
            Intent intent = new Intent(this, PdfViewerActivity.class);
            intent.putExtra("Menu", menus.get(position));
            intent.putExtra("position", position);
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (deepLinkingType == 30) {
            Menu menu;
            // A "fake" item is replaced by its child menus from the feed, and playback starts at
            // index 0. For any other item, the lock is judged on its parent.
            if ("fake".equalsIgnoreCase(menus.get(position).getType())) {
                menu = menus.get(position);
                ArrayList<Menu> arrayList = AppFeedManager.getMenus(menu.getIdentifier());
                menus = new ArrayList<>(arrayList);
                position = 0;
            } else {
                menu = AppFeedManager.getParent(menus.get(position).getIdentifier());
            }
            // A null menu, whether from a missing parent or a "fake" item that was not found,
            // starts nothing.
            if (menu != null) {
                Boolean isLockedFlag = false;
                if (menu != null && helper != null) {
                    isLockedFlag = helper.isLocked(menu);
                }
                // Plays locally when the item is locked or no cast session is connected; otherwise
                // it sends the list to the cast device.
                if (isLockedFlag || (mCastSession == null || !mCastSession.isConnected())) {
                    Intent intent = new Intent(this, VideoActivity.class);
                    intent.putExtra("list", menus);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } else {
                    RememberSpot rememberSpot = RememberSpot.getInstance(this);
                    float currentSeconds = rememberSpot.getCurrentTimeInSeconds(menus.get(position));
                    double percentage = rememberSpot.getPercentage(menus.get(position));
                    // A percentage of 1.0 or more means the item was watched to the end, so
                    // playback restarts from 0. Otherwise the saved seconds become milliseconds:
                    // 12.5 s gives a seek of 12500.
                    if (percentage >= 1.0) {
                        currentSeconds = 0.0f;
                    }
                    int seekto = 0;
                    if (currentSeconds > 0) {
                        seekto = (int) (1000 * currentSeconds);
                    }
                    ArrayList<Menu> menuArrayList = new ArrayList<>(menus);
                    if (CastingManager.getInstance(this).hasCasting())
                        CastingManager.getInstance(this).loadRemoteMedia(seekto, menuArrayList, position, false);
                }
            }

        } else if (deepLinkingType == 40) {
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("menu", menus.get(position));
            intent.putExtra("position", position);
            intent.setAction(Intent.ACTION_VIEW);
            if (isDeepLinkingCall) {
                intent.putExtra(bundleKeyForDeepLinking, isDeepLinkingCall);
            }
            startActivity(intent);
        } else if (deepLinkingType == 50) {
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("menu", menus.get(position));
            intent.putExtra("position", position);
            intent.setAction(Intent.ACTION_VIEW);
            if (isDeepLinkingCall) {
                intent.putExtra(bundleKeyForDeepLinking, isDeepLinkingCall);
            }
            startActivity(intent);
        }
    }

    public void launchActivityWithKey(ArrayList<ItemNAd> menus, int position, int deepLinkingType, String bundleKeyForDeepLinking, boolean isDeepLinkingCall, boolean isComingFromDeepLinking) {
        // Item-list twin of launchActivity. The web view gets only the single item. The video
        // branch has no null-menu guard, so a missing parent just counts as unlocked, and it adds
        // the deep-link flag. The image branch receives the whole list. There is no code 50.
        if (deepLinkingType == 10) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("menu", menus.get(position));
            intent.putExtra("position", position);
            intent.setAction(Intent.ACTION_VIEW);
            if (isDeepLinkingCall) {
                intent.putExtra(bundleKeyForDeepLinking, isDeepLinkingCall);
            }
            if (isComingFromDeepLinking) {
                intent.putExtra("isComingFromDeepLink", isComingFromDeepLinking);
            }
            startActivity(intent);
        } else if (deepLinkingType == 20) {
            Intent intent = new Intent(this, PdfViewerActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("Menu", menus.get(position));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        } else if (deepLinkingType == 30) {
            Menu menu;
            // The video branch casts the entry to Menu, so only Menu entries can take this path.
            if ("fake".equalsIgnoreCase(((Menu) menus.get(position)).getType())) {
                menu = (Menu) menus.get(position);
                ArrayList<Menu> arrayList = AppFeedManager.getMenus(menu.getIdentifier());
                menus = new ArrayList<>(arrayList);
                position = 0;
            } else {
                menu = AppFeedManager.getParent(((Menu) menus.get(position)).getIdentifier());
            }
            Boolean isLockedFlag = false;
            if (menu != null && helper != null) {
                isLockedFlag = helper.isLocked(menu);
            }
            // Same local-versus-cast choice as in launchActivity: local playback when locked or
            // without a connected session.
            if (isLockedFlag || (mCastSession == null || !mCastSession.isConnected())) {
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("list", menus);
                intent.putExtra("position", position);
                if (isDeepLinkingCall) {
                    intent.putExtra(bundleKeyForDeepLinking, isDeepLinkingCall);
                }
                startActivity(intent);
            } else {
                RememberSpot rememberSpot = RememberSpot.getInstance(this);
                float currentSeconds = rememberSpot.getCurrentTimeInSeconds((Menu) menus.get(position));
                double percentage = rememberSpot.getPercentage((Menu) menus.get(position));
                // Same resume rule as launchActivity: finished items restart at 0, and other items
                // resume at the saved seconds times 1000.
                if (percentage >= 1.0) {
                    currentSeconds = 0.0f;
                }
                int seekto = 0;
                if (currentSeconds > 0) {
                    seekto = (int) (1000 * currentSeconds);
                }
                if (CastingManager.getInstance(this).hasCasting())
                    CastingManager.getInstance(this).loadRemoteMedia(seekto, menus, position, false);
            }
        } else if (deepLinkingType == 40) {
            Intent intent = new Intent(this, ImageViewActivity.class);
            intent.putExtra("menu", menus.get(position));
            intent.putExtra("menus", menus);
            intent.putExtra("position", position);
            intent.setAction(Intent.ACTION_VIEW);
            if (isDeepLinkingCall) {
                intent.putExtra(bundleKeyForDeepLinking, isDeepLinkingCall);
            }
            startActivity(intent);
        }
    }

    public int getDefaultMenuPosition(ArrayList<Menu> menus) {
        // Returns the index of the first non-ad item flagged as default, or -1 if none. For
        // example, [ad marked default, item, default item] gives 2.
        for (int i = 0; i < menus.size(); i++) {
            if (!menus.get(i).isDfpAd()) {
                if (menus.get(i).isDefault()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Method to check whether the menu's custom url points to a register page.
     *
     * @return boolean
     */
    public boolean isRegisterTypeCustomUrl(Menu menu) {
        // Matches "register" anywhere in the URL, case-sensitively, so a URL with "Register" does
        // not match.
        return (!TextUtils.isEmpty(menu.getCustomUrl()) && menu.getCustomUrl().contains("register"));
    }

    public void sendLoginUserDetailToFabricCrashAnalytics() {
        // Attaches the stored user id, email and display name to crash reports only after login;
        // otherwise any earlier values are left as they are.
        if (PersistentManager.isUserAuthenticationDone()) {
            Crashlytics.setUserIdentifier(String.valueOf(PersistentManager.getUserId()));
            Crashlytics.setUserEmail(PersistentManager.getFBEmail());
            Crashlytics.setUserName(PersistentManager.getDisplayName());
        }
    }

    public void shareFeature(Menu ctaMenu, Context context) {
        boolean isLockedFlag;
        // Lock is judged on the parent for non-menu items and on the item itself for "menu" items,
        // but it only matters when metering is off.
        if (!"menu".equalsIgnoreCase(ctaMenu.getType())) {
            isLockedFlag = isLocked(AppFeedManager.getParent(ctaMenu.getIdentifier()));
        } else {
            isLockedFlag = isLocked(ctaMenu);
        }
        // With metering configured, MeteringManager alone decides whether sharing is allowed.
        // "menu" items share the app under the item title, and other items share the article.
        // context must be an Activity for the alert cast.
        if (MeteringManager.isMeteringExist()) {
            if (MeteringManager.isAllowedSavedAndSharingInCaseOfMetereing(true, ctaMenu.getIdentifier())) {
                if ("menu".equalsIgnoreCase(ctaMenu.getType())) {
                    AppUtils.shareApp(context, ctaMenu.getTitle());
                } else {
                    AppUtils.shareArticle(ctaMenu, context);
                }
            } else {
                UiUtil.showAlertDialog((Activity) context, context.getString(R.string.feed_locked_share_msg), false);
            }
        } else if (!isLockedFlag) {
            if ("menu".equalsIgnoreCase(ctaMenu.getType())) {
                AppUtils.shareApp(context, ctaMenu.getTitle());
            } else {
                AppUtils.shareArticle(ctaMenu, context);
            }
        } else {
            UiUtil.showAlertDialog((Activity) context, context.getString(R.string.feed_locked_share_msg), false);
        }
    }

    public void openUrlInExternalBrowser(String url) {
        try {
            // Only ActivityNotFoundException is caught and logged. If no app can open the URL,
            // nothing else happens.
            Intent web = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(web);
        } catch (ActivityNotFoundException e) {
            Log.e(getClass().getSimpleName(), "Exception in mainPageDeepLinkingActivity");
        }

    }

    public String prepareTabUrl(String url) {
        // Inserts the tab_icon_size resource text just before the last dot: with a suffix S,
        // "icons/home.png" becomes "icons/homeS.png". A null or empty URL, or one without a dot,
        // gives "".
        StringBuilder builder = new StringBuilder();
        if (url != null && url.length() > 0) {
            int lastDotIndex = url.lastIndexOf(".");
            if (lastDotIndex != -1) {
                builder = new StringBuilder(url);
                // insert the tab icon size right before the file extension
                builder.insert(lastDotIndex, getResources().getString(R.string.tab_icon_size));
            }
        }
        return builder.toString();
    }

    public void innerPageDeepLinkingHandling(Bundle bundle,
                                             ArrayList<Menu> menus, Context context) {
        //check is there any content to be open in deep linking.
        if (bundle.containsKey("articleId")) {
            // The AppUtils.isArticle flag is consumed only after a non-empty menu list is known,
            // so an empty list leaves it set for a later call. Once consumed, an identifier that
            // cannot be found still clears it.
            String articleIdentifier = bundle.getString("articleId");
            if (AppUtils.isArticle && !TextUtils.isEmpty(articleIdentifier)) {
                if (menus == null || menus.size() == 0)
                    return;
                AppUtils.isArticle = false;
                int position = MeteringManager.getPositionForMenu(menus, articleIdentifier);
                if (position != -1) {
                    Menu ctaMenu = menus.get(position);
                    if (ctaMenu != null) {
                        // context must be a MainActivity. With metering configured, a locked item
                        // must pass the item gate with the "row_click" event; otherwise the item
                        // opens as a deep link.
                        if (MeteringManager.isMeteringExist()) {
                            Boolean isLockedFlag = ((MainActivity) context).isLocked(ctaMenu);
                            if (isLockedFlag) {
                                if (((MainActivity) context).isMeteringConditionVerify(
                                        articleIdentifier, position, ctaMenu.getType(), "row_click", "", false)) {
                                    openActivityOntheBasisOfType(ctaMenu, position, menus, true);
                                }
                            } else {
                                openActivityOntheBasisOfType(ctaMenu, position, menus, true);
                            }

                        } else {
                            // Without metering, the item opens only if its parent is not expired.
                            if (!AppUtils.isExpired(AppFeedManager.getParent(ctaMenu.getIdentifier()), helper))
                                openActivityOntheBasisOfType(ctaMenu, position, menus, true);
                        }
                    }
                }
            }
        }
    }

    public void deepLinkHandlingForHPub(Menu menu, int position1, Context context) {
        // Opens the item's content URL through AppUtils.handleDeeplink. With metering configured,
        // a locked item must first pass the gate, which also receives the URL so the wall screens
        // can resume it. Lock is judged on the parent for non-menu items.
        if (MeteringManager.isMeteringExist()) {
            boolean  isLockedFlag;
            if (!"menu".equalsIgnoreCase(menu.getType())){
                Menu ctaMenu = AppFeedManager.getParent(menu.getIdentifier());
                isLockedFlag = ((MainActivity) context).isLocked(ctaMenu);
            }else{
                isLockedFlag = ((MainActivity) context).isLocked(menu);
            }
            if (isLockedFlag) {
                if (((MainActivity) context).isMeteringConditionVerify(
                        menu.getIdentifier(), position1, menu.getType(), "deep_link_event_for_hpub_type", menu.getContentUrl(), false)) {
                    AppUtils.handleDeeplink((MainActivity) context, menu.getContentUrl());
                }
            } else {
                AppUtils.handleDeeplink((MainActivity) context, menu.getContentUrl());
            }
        } else {
            AppUtils.handleDeeplink((MainActivity) context, menu.getContentUrl());
        }
    }

    public void specialHandlingInCaseOfBloomberg(){
        boolean bloombergFlag = AppConstants.isBloomberg();
        // this special handling is currently switched off
        bloombergFlag = false;
        if (bloombergFlag && MeteringManager.isMeteringExist() && AppConstants.isComeFromWebvieActivity) {
            if (!(helper.isPrintSubActive()) && !(helper.checkSubscriber()) && MeteringManager.getFreeViewsCount() != 0) {
                if (MeteringManager.getRegisterAfterCount() > 0 && MeteringManager.getViewedCount() >= MeteringManager.getRegisterAfterCount() && !PersistentManager.isUserAuthenticationDone()) {
                    if (!AppConstants.isAlreadyShowedRegisterationWall)
                    launchLoginActivity(0, "", "", "");

                } else if (MeteringManager.getViewedCount() >= MeteringManager.getFreeViewsCount()&& !AppConstants.isAlreadyShowedSubscritpionWall) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRegistrationWall", true);
                    launchActivityForResult(this, SubscriptionActivity.class, bundle, 80);
                }
            }
            AppConstants.isAlreadyShowedSubscritpionWall = false;
            AppConstants.isAlreadyShowedRegisterationWall=false;
            AppConstants.isComeFromWebvieActivity =false;
        }
    }


    @Override
    public void onClick(View v) {
        // Each price label first stores the tagged item for reporting, then starts its purchase or
        // screen. Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.tv_iap_price_text:
                saveInAppPurchaseInfoToSendMparticle(v);
                performIapAction();
                break;
            case R.id.tv_subscriptionFirst_price_text:
                saveSubscriptionInfoToSendMParticle(v);
                performFirstSubscriptionAction(v.getContext());
                break;
            case R.id.tv_subscriptionSecond_price_text:
                saveSubscriptionInfoToSendMParticle(v);
                performSecondSubscriptionAction(v.getContext());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout is inflated first, so initialiseCtaVariable can be called right
        // after super.onCreate.
        setContentView(getLayoutResource());
        // A missing cached feed triggers a refresh. Any exception is printed and ignored, so the
        // getters below fall back to resource defaults if the feed is still absent.
        if (CachingManager.getAppFeed() == null) {
            try {
                AppFeedManager.refreshFeed(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.mContext = this;
        // Cast setup runs only when CastingManager reports casting. The listener must exist before
        // it is registered, which is why setupCastListener is called first.
        if (CastingManager.getInstance(this).hasCasting()) {
            mCastContext = CastingManager.getInstance(this).getmCastContext(BaseActivity.this);
            mCastSession = CastingManager.getInstance(this).getmCastSession(BaseActivity.this);
            setupCastListener();
            if (mCastContext != null)
                mCastContext.getSessionManager().addSessionManagerListener(
                        mSessionManagerListener, CastSession.class);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the feed refresh on every resume while the cache is still empty, with the same
        // exception handling as onCreate.
        if (CachingManager.getAppFeed() == null) {
            try {
                AppFeedManager.refreshFeed(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate before the activity is torn down.
        if (mCastContext != null && mSessionManagerListener != null)
            mCastContext.getSessionManager().removeSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        super.onDestroy();
    }

    private void setupCastListener() {
        // Keeps mCastSession current: starts and resumes store the new session. Ends and failures
        // call onApplicationDisconnected, which does nothing, so the old session stays stored, and
        // the launch methods rely on isConnected() to treat it as unusable.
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
                // The session is stored both here, for the launch methods' checks, and in
                // CastingManager, which it shares with other screens.
                mCastSession = castSession;
                CastingManager.getInstance(BaseActivity.this).setmCastSession(castSession);

            }

            private void onApplicationDisconnected() {
            }
        };

    }
}
