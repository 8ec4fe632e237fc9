/*
 * Shows a subscription paywall built from the cached app feed. Each feed subscription fills one of
 * four plan slots with a duration label and a price, and the default plan can also fill a
 * free-trial slot at the top. onCreate reads the launch extras and the feed, then initializeView
 * finds the views, fills the slots, colors them from the cached UI metadata and loads a header
 * image. Tapping a price view passes the IAP held in its tag to handlePurchaseSubsClick, which
 * saves a SubscriptionInfo record and starts the purchase through the PurchaseHelper singleton.
 * onResume sets up the print-subscriber button and hides the plans for subscribers. When the
 * screen was not opened from settings, onResume also closes it with RESULT_OK once the preference
 * reports an active subscription.
 */
package core2.maz.com.core2.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Feed;
import core2.maz.com.core2.model.SubscriptionInfo;
import core2.maz.com.core2.model.Subscriptions;
import core2.maz.com.core2.purchases.PurchaseHelper;
import core2.maz.com.core2.responsemodel.SubscriptionUiMetaData;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;

import java.util.ArrayList;

public class SubscriptionActivity extends Activity implements
        DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Static, so this one instance is shared by every SubscriptionActivity and anything else that
     * reads it.
     */
    public static core2.maz.com.core2.model.IAP curretIap = new core2.maz.com.core2.model.IAP();
    public ImageView cancelIcon;
    private BConnectPreference bConnectPreference;
    /**
     * Container 1 is the free-trial slot for the default plan, and containers 2 to 5 hold feed
     * subscriptions 0 to 3. Each container is made visible only when it gets content, and
     * setSubscriptionActive hides all five.
     */
    private RelativeLayout relativeLayoutSubsContainer1, relativeLayoutSubsContainer2, relativeLayoutSubsContainer3, relativeLayoutSubsContainer4, relativeLayoutSubsContainer5, printSubLayout;

    private TextView textViewMembershipTermsOfUse, textViewMembershipPrivacyPolicy, textViewMembershipOptions,
            textViewSubsPrice1, textViewSubsLeftLabel1, textViewSubsRightLabel1;
    private TextView textViewSubsLeftLabel2, textViewSubsRightLabel2, textViewSubsPrice2;
    private TextView textViewSubsLeftLabel3, textViewSubsRightLabel3, textViewSubsPrice3;
    private TextView textViewSubsLeftLabel4, textViewSubsRightLabel4, textViewSubsPrice4;
    private TextView textViewSubsLeftLabel5, textViewSubsRightLabel5, textViewSubsPrice5;
    private TextView textViewMembershipInfo, textViewSubscriptionInfo;
    private TextView textViewSubActive;
    private TextView margin1, margin2;
    private TextView printSubLoginButton;
    private RelativeLayout relativeLayoutSubsRootContainer;
    private LinearLayout rootLayout;
    private ScrollView scrollView;
    private ImageView imageViewLogo;
    private PurchaseHelper helper;
    private SubscriptionUiMetaData subscriptionUiMetaData;
    private boolean isLogin;
    /**
     * The launch extras are kept so onResume can echo them back in the result intent when it
     * finishes on an active subscription.
     */
    private String eventType = "";
    private String identifier = "";
    private String deepLinkContentUrl = "";
    /**
     * Stays -1 only when the launch intent has no extras, and onResume builds a result intent only
     * when it is not -1. Bundle.getInt returns 0 for a missing key, so extras without "position"
     * still set it to 0.
     */
    private int position = -1;
    private Feed feed;

    /**
     * Looks up the cached price string by the plan's IAP identifier. A null result makes
     * updateSubscriptionView fall back to a dollar string built from the feed price.
     */
    private String getLocalPrice(Subscriptions subscriptions) {
        return CachingManager.getPriceList().get(subscriptions.getIap().getIdentifier());
    }

    /**
     * The duration argument is the feed subscription index that the tapped slot was filled from,
     * or -1 for the free-trial slot. It decides whether the stored label is a free-trial text or a
     * duration text.
     */
    private void handlePurchaseSubsClick(core2.maz.com.core2.model.IAP iap, int duration) {
        // The price goes into a static field on BaseActivity so it outlives this screen, as well
        // as into the SubscriptionInfo record.
        BaseActivity.price = iap.getPrice();
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        String label = "";
        subscriptionInfo.setCategoryName("Subscriptions");
        subscriptionInfo.setScreenName("Sub Window");
        subscriptionInfo.setPrice(BaseActivity.price);
        subscriptionInfo.setIdentifier("");
        // The free-trial slot has no index of its own, so the label comes from the feed's default
        // subscription. If several are marked default, the last one in list order wins, and if
        // none is, the label stays empty.
        if (duration == -1) {
            if (feed != null && feed.getSubscriptions() != null && feed.getSubscriptions().size() > 0) {
                for (Subscriptions subscriptions : feed.getSubscriptions()) {
                    if (subscriptions.isDefault()) {
                        label = AppUtils.getFreeTrialText(subscriptions.getFreeTrial());
                    }
                }
            }

        } else {
            // Uses the same index that updateSubscriptionView used to fill the slot. For example,
            // a tap on price view 3 arrives as 1 and reads feed.getSubscriptions().get(1), the
            // plan drawn into that slot.
            label = AppUtils.getDuration(feed.getSubscriptions().get(duration).getDuration());
        }
        subscriptionInfo.setLable(label);
        // The record is persisted before the purchase starts, so code that handles the purchase
        // result can read the screen, label and price.
        PersistentManager.setSubscriptionInfo(subscriptionInfo);
        // Starts the store flow for the tapped plan's identifier with the "subs" product type.
        // Results come back through onActivityResult.
        PurchaseHelper.getInstance(SubscriptionActivity.this).startPurchaseProcess(SubscriptionActivity.this, iap.getIdentifier(), "subs");

    }

    private void handleRestorePurchases() {
        // helper is assigned in initializeView, so a call made before onCreate finishes does
        // nothing.
        if (helper != null) {
            helper.fetchAllPurchases();
        }
    }

    /**
     * Needs feed to be set before it runs, because it reads feed.getSubscriptions() directly after
     * the all-access check.
     */
    private void initializeView() {
        scrollView = findViewById(R.id.backgroundScrollView);
        rootLayout = findViewById(R.id.rootLayout);

        relativeLayoutSubsContainer1 = findViewById(R.id.relativeLayoutSubsContainer1);
        relativeLayoutSubsContainer2 = findViewById(R.id.relativeLayoutSubsContainer2);
        relativeLayoutSubsContainer3 = findViewById(R.id.relativeLayoutSubsContainer3);
        relativeLayoutSubsContainer4 = findViewById(R.id.relativeLayoutSubsContainer4);
        relativeLayoutSubsContainer5 = findViewById(R.id.relativeLayoutSubsContainer5);
        relativeLayoutSubsRootContainer = findViewById(R.id.relativeLayoutSubsRootContainer);

        textViewSubActive = findViewById(R.id.activeSubText);

        textViewSubsPrice1 = findViewById(R.id.textViewSubsPrice1);
        textViewSubsPrice2 = findViewById(R.id.textViewSubsPrice2);
        textViewSubsPrice3 = findViewById(R.id.textViewSubsPrice3);
        textViewSubsPrice4 = findViewById(R.id.textViewSubsPrice4);
        textViewSubsPrice5 = findViewById(R.id.textViewSubsPrice5);

        textViewSubsLeftLabel1 = findViewById(R.id.textViewSubsLeftLabel1);
        textViewSubsLeftLabel2 = findViewById(R.id.textViewSubsLeftLabel2);
        textViewSubsLeftLabel3 = findViewById(R.id.textViewSubsLeftLabel3);
        textViewSubsLeftLabel4 = findViewById(R.id.textViewSubsLeftLabel4);
        textViewSubsLeftLabel5 = findViewById(R.id.textViewSubsLeftLabel5);

        textViewSubsRightLabel1 = findViewById(R.id.textViewSubsRightLabel1);
        textViewSubsRightLabel2 = findViewById(R.id.textViewSubsRightLabel2);
        textViewSubsRightLabel3 = findViewById(R.id.textViewSubsRightLabel3);
        textViewSubsRightLabel4 = findViewById(R.id.textViewSubsRightLabel4);
        textViewSubsRightLabel5 = findViewById(R.id.textViewSubsRightLabel5);

        textViewMembershipPrivacyPolicy = findViewById(R.id.textViewMembershipPrivacyPolicy);
        textViewMembershipTermsOfUse = findViewById(R.id.textViewMembershipTermsOfUse);
        textViewMembershipOptions = findViewById(R.id.textViewMembershipOptions);
        textViewSubscriptionInfo = findViewById(R.id.textViewSubscriptionInfo);
        textViewMembershipInfo = findViewById(R.id.textViewMembershipInfo);

        margin1 = findViewById(R.id.border1);
        margin2 = findViewById(R.id.border2);
        cancelIcon = findViewById(R.id.cancelIcon);
        cancelIcon.setOnClickListener(this);

        textViewMembershipPrivacyPolicy.setOnClickListener(this);
        textViewMembershipTermsOfUse.setOnClickListener(this);

        imageViewLogo = findViewById(R.id.imageViewLogo);

        // A null feed counts as not all-access and gets the duration-based text.
        if (feed != null ? feed.isSubscriptionAllAccess() : false) {
            textViewSubscriptionInfo.setText(getResources().getString(R.string.text_subs_all_access));
        } else {
            textViewSubscriptionInfo.setText(getResources().getString(R.string.text_subs_duraion_based));
        }

        ArrayList<Subscriptions> subscriptions = feed.getSubscriptions();
        // Each subscription goes to updateSubscriptionView with its list index. Only indices 0 to
        // 3 have a slot, so any plans beyond the fourth are not shown.
        if (subscriptions != null && subscriptions.size() > 0) {
            int numberSubs = subscriptions.size();
            for (int i = 0; i < numberSubs; i++) {
                updateSubscriptionView(i, subscriptions.get(i));
            }
        }
        // helper must be assigned here, before setTextFromFeed and the subscriber check, because
        // both call it.
        helper = PurchaseHelper.getInstance(SubscriptionActivity.this);

        // A digital subscriber sees the active-subscription text instead of the plan slots.
        // onResume repeats this check with extra conditions.
        if (helper.checkOnlyDigitalSubscriber()) {
            setSubscriptionActive();
        }
        // The print login button has to be found before setColors, which restyles its background
        // drawable.
        printSubLayout = findViewById(R.id.printSubLogin);
        printSubLoginButton = printSubLayout.findViewById(R.id.printSubLoginButton);

        setColors();
        setTextFromFeed();

        String headerImage = null;
        if (subscriptionUiMetaData != null) {
            headerImage = subscriptionUiMetaData.getHeaderImageUrl();
        }
        // A header URL of one character or less is ignored, and the app feed logo is used instead.
        // With no logo either, the image view is removed from the layout.
        if (headerImage != null && headerImage.length() > 1) {
            Glide.with(SubscriptionActivity.this).load(headerImage).into(imageViewLogo);
        } else if ((CachingManager.getAppFeed().getLogo() != null)) {
            Glide.with(SubscriptionActivity.this).load(CachingManager.getAppFeed().getLogo()).into(imageViewLogo);
        } else {
            imageViewLogo.setVisibility(View.GONE);
        }
        bConnectPreference = BConnectPreference.get();
        isLogin = PersistentManager.isUserAuthenticationDone();
        if (subscriptionUiMetaData != null && subscriptionUiMetaData.getMembershipTitle() != null && !subscriptionUiMetaData.getMembershipTitle().isEmpty()) {
            textViewMembershipOptions.setText(subscriptionUiMetaData.getMembershipTitle());
        }

        // In the mode selected by this AppConstants check, all five right-hand badges get the same
        // fixed text. A badge is only visible for the default plan's slot, which
        // updateSubscriptionView sets.
        if (AppConstants.isBloomberg()) {
            textViewSubsRightLabel1.setText("BEST DEAL");
            textViewSubsRightLabel2.setText("BEST DEAL");
            textViewSubsRightLabel3.setText("BEST DEAL");
            textViewSubsRightLabel4.setText("BEST DEAL");
            textViewSubsRightLabel5.setText("BEST DEAL");
        }
    }

    /**
     * Starts from built-in defaults and replaces each color that the cached UI metadata supplies,
     * then applies them to the root, buttons, separators and labels.
     */
    private void setColors() {

        int outlineWidth = (int) AppUtils.dipToPixels(SubscriptionActivity.this, 1);
        int colorPrimary = Color.parseColor("#FFFFFF");
        // The background goes through CachingManager.getColor, while the other metadata colors go
        // straight to Color.parseColor. Color.parseColor throws IllegalArgumentException on a
        // string it cannot parse.
        int colorBack = CachingManager.getColor("#F1F1F5");
        int colorBorder = Color.parseColor("#FFFFFF");
        int colorText = Color.parseColor("#000000");
        int colorDisclaimerText = Color.parseColor("#929292");
        // Stays 0, which is fully transparent as an ARGB int, unless the metadata supplies a
        // non-empty header text color.
        int colorHeaderText = 0;


        if (subscriptionUiMetaData != null) {
            // The background color is only null-checked, while every other metadata color must
            // also be non-empty before it replaces the default.
            if (subscriptionUiMetaData.getBgColor() != null) {
                colorBack = CachingManager.getColor(subscriptionUiMetaData.getBgColor());
            }
            if (subscriptionUiMetaData.getHighlightColor() != null && !subscriptionUiMetaData.getHighlightColor().isEmpty()) {
                colorPrimary = Color.parseColor(subscriptionUiMetaData.getHighlightColor());
            }
            if (subscriptionUiMetaData.getBorderColor() != null && !subscriptionUiMetaData.getBorderColor().isEmpty()) {
                colorBorder = Color.parseColor(subscriptionUiMetaData.getBorderColor());
            }
            if (subscriptionUiMetaData.getHeaderTextColor() != null && !subscriptionUiMetaData.getHeaderTextColor().isEmpty()) {
                colorHeaderText = Color.parseColor(subscriptionUiMetaData.getHeaderTextColor());
            }
            if (subscriptionUiMetaData.getButtonTextColor() != null && !subscriptionUiMetaData.getButtonTextColor().isEmpty()) {
                colorText = Color.parseColor(subscriptionUiMetaData.getButtonTextColor());
            }

            if (subscriptionUiMetaData.getDisclaimerTextColor() != null && !subscriptionUiMetaData.getDisclaimerTextColor().isEmpty()) {
                colorDisclaimerText = Color.parseColor(subscriptionUiMetaData.getDisclaimerTextColor());
            }
        }

        rootLayout.setBackgroundColor(colorBack);
        relativeLayoutSubsRootContainer.setBackgroundColor(colorPrimary);
        // getCurrent returns the drawable for the view's current state. The cast needs that
        // drawable to be a GradientDrawable, or this line throws ClassCastException.
        GradientDrawable gradientDrawable = (GradientDrawable) printSubLoginButton.getBackground().getCurrent();
        gradientDrawable.setStroke(outlineWidth, colorBorder);
        gradientDrawable.setColor(colorPrimary);
        margin1.setBackgroundColor(colorBorder);
        margin2.setBackgroundColor(colorBorder);
        textViewMembershipOptions.setTextColor(colorHeaderText);
        // Each price button becomes an outline: a 1dp stroke in the button text color over a
        // transparent fill.
        GradientDrawable gradientDrawable1 = (GradientDrawable) textViewSubsPrice1.getBackground().getCurrent();
        gradientDrawable1.setStroke(outlineWidth, colorText);
        gradientDrawable1.setColor(Color.TRANSPARENT);
        GradientDrawable gradientDrawable2 = (GradientDrawable) textViewSubsPrice2.getBackground().getCurrent();
        gradientDrawable2.setStroke(outlineWidth, colorText);
        gradientDrawable2.setColor(Color.TRANSPARENT);
        GradientDrawable gradientDrawable3 = (GradientDrawable) textViewSubsPrice3.getBackground().getCurrent();
        gradientDrawable3.setStroke(outlineWidth, colorText);
        gradientDrawable3.setColor(Color.TRANSPARENT);
        GradientDrawable gradientDrawable4 = (GradientDrawable) textViewSubsPrice4.getBackground().getCurrent();
        gradientDrawable4.setStroke(outlineWidth, colorText);
        gradientDrawable4.setColor(Color.TRANSPARENT);
        GradientDrawable gradientDrawable5 = (GradientDrawable) textViewSubsPrice5.getBackground().getCurrent();
        gradientDrawable5.setStroke(outlineWidth, colorText);
        gradientDrawable5.setColor(Color.TRANSPARENT);
        textViewSubsLeftLabel1.setTextColor(colorText);
        textViewSubsRightLabel1.setTextColor(colorText);
        textViewSubsLeftLabel2.setTextColor(colorText);
        textViewSubsRightLabel2.setTextColor(colorText);
        textViewSubsLeftLabel3.setTextColor(colorText);
        textViewSubsRightLabel3.setTextColor(colorText);
        textViewSubsLeftLabel4.setTextColor(colorText);
        textViewSubsRightLabel4.setTextColor(colorText);
        textViewSubsLeftLabel5.setTextColor(colorText);
        textViewSubsRightLabel5.setTextColor(colorText);
        textViewMembershipTermsOfUse.setTextColor(colorText);
        textViewMembershipPrivacyPolicy.setTextColor(colorText);
        textViewSubscriptionInfo.setTextColor(colorDisclaimerText);
        textViewMembershipInfo.setTextColor(colorDisclaimerText);
        // setColorForTap is applied after the backgrounds are styled, to the five price buttons
        // and the print login button.
        AppUtils.setColorForTap(textViewSubsPrice1);
        AppUtils.setColorForTap(textViewSubsPrice2);
        AppUtils.setColorForTap(textViewSubsPrice3);
        AppUtils.setColorForTap(textViewSubsPrice4);
        AppUtils.setColorForTap(textViewSubsPrice5);
        AppUtils.setColorForTap(printSubLoginButton);


    }

    /**
     * Fills slot 1 only when the default plan has a non-zero free-trial value. Its tag holds the
     * same IAP as the default plan's own slot, so both buy the same identifier and differ only in
     * the label saved on purchase.
     */
    private void setDefaultViewFreeTrial(Subscriptions subscriptions) {
        int freeTrial = subscriptions.getFreeTrial();
        if (freeTrial != 0) {
            String label = AppUtils.getFreeTrialText(freeTrial);
            textViewSubsLeftLabel1.setText(label);
            relativeLayoutSubsContainer1.setVisibility(View.VISIBLE);
            textViewSubsPrice1.setTag(subscriptions.getIap());
            textViewSubsPrice1.setOnClickListener(this);
        }
    }

    private void setStatusBarColor() {
        if (feed != null) {

            // With a feed, the status bar takes the feed's primary color; without one it takes the
            // splash background color resource.
            getWindow().setStatusBarColor(CachingManager.getPrimaryColor(feed, this));
        } else {
            getWindow().setStatusBarColor(ContextCompat.getColor(SubscriptionActivity.this, R.color.splashBackgroundColor));
        }
    }

    private void setTextFromFeed() {
        // The print-subscriber area shows only when the app feed does not hide subscriber login
        // and a print subscription exists. Tag "2" marks the button as a log-out action for
        // printSubLoginCall.
        if ((!CachingManager.getAppFeed().isHideSubscriberLogin()) &&
                AppUtils.hasPrintSubscription()) {
            printSubLayout.setVisibility(View.VISIBLE);
            if (helper.isPrintSubActive()) {
                printSubLoginButton.setTag("2");
                printSubLoginButton.setText("Log Out");
            }
        } else {
            printSubLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the slot for list index i, which is slot i+2. The left label is the duration text plus
     * the feed's subscription label, the price view shows the price and holds the IAP as its tag,
     * and a default plan also shows its badge and the free-trial slot.
     */
    private void updateSubscriptionView(int i, Subscriptions subscriptions) {
        String duration = AppUtils.getDurationStringForMembership(subscriptions.getDuration());
        core2.maz.com.core2.model.IAP iap = subscriptions.getIap();
        iap.getIdentifier();
        float price = iap.getPrice();
        String localprice = null;
        // On the store variant flagged by AppConstants.isAmazon, the cached local price is skipped
        // and the feed price is always used.
        if (!AppConstants.isAmazon) {
            localprice = getLocalPrice(subscriptions);
        }
        if (localprice == null) {
            // Fallback text joins the float price to a dollar sign. For example, 9.99f gives "$
            // 9.99" and 4.0f gives "$ 4.0".
            localprice = "$ " + price;
        }
        // Indices above 3 match no case and leave the view unchanged.
        switch (i) {
            case 0:
                relativeLayoutSubsContainer2.setVisibility(View.VISIBLE);
                textViewSubsLeftLabel2.setText(duration+" "+feed.getSubscriptionLabel());
                textViewSubsPrice2.setText(localprice);
                textViewSubsPrice2.setTag(iap);
                textViewSubsPrice2.setOnClickListener(this);
                if (subscriptions.isDefault()) {
                    textViewSubsRightLabel2.setVisibility(View.VISIBLE);
                    setDefaultViewFreeTrial(subscriptions);
                }
                break;
            case 1:
                relativeLayoutSubsContainer3.setVisibility(View.VISIBLE);
                textViewSubsLeftLabel3.setText(duration+" "+feed.getSubscriptionLabel());
                textViewSubsPrice3.setText(localprice);
                textViewSubsPrice3.setTag(iap);
                textViewSubsPrice3.setOnClickListener(this);
                if (subscriptions.isDefault()) {
                    textViewSubsRightLabel3.setVisibility(View.VISIBLE);
                    setDefaultViewFreeTrial(subscriptions);
                }
                break;
            case 2:
                relativeLayoutSubsContainer4.setVisibility(View.VISIBLE);
                textViewSubsLeftLabel4.setText(duration+" "+feed.getSubscriptionLabel());
                textViewSubsPrice4.setText(localprice);
                textViewSubsPrice4.setTag(iap);
                textViewSubsPrice4.setOnClickListener(this);
                if (subscriptions.isDefault()) {
                    textViewSubsRightLabel4.setVisibility(View.VISIBLE);
                    setDefaultViewFreeTrial(subscriptions);
                }
                break;
            case 3:
                relativeLayoutSubsContainer5.setVisibility(View.VISIBLE);
                textViewSubsLeftLabel5.setText(duration+" "+feed.getSubscriptionLabel());
                textViewSubsPrice5.setText(localprice);
                textViewSubsPrice5.setTag(iap);
                textViewSubsPrice5.setOnClickListener(this);
                if (subscriptions.isDefault()) {
                    textViewSubsRightLabel5.setVisibility(View.VISIBLE);
                    setDefaultViewFreeTrial(subscriptions);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1001 and 1002 are handled the same way. Results that are not RESULT_OK, or
        // that arrive before helper is set, are dropped without calling super. Results the helper
        // declines are passed to super.
        if (requestCode == 1001) {
            // Pass on the activity result to the helper for handling
            if (!(resultCode == Activity.RESULT_OK) || helper == null) {
                // not handling activity result

            } else if (!helper.handleActivityResultForGoogle(requestCode, resultCode, data, SubscriptionActivity.this)) {
                // not handling activity result
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(getClass().getSimpleName(), "onActivityResult handled by GoogleIABHelper.");
            }
        } else if (requestCode == 1002) {
            if (!(resultCode == Activity.RESULT_OK) || helper == null) {

            } else if (!helper.handleActivityResultForGoogle(requestCode, resultCode, data, SubscriptionActivity.this)) {
                // not handling activity result
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(getClass().getSimpleName(), "onActivityResult handled by GoogleIABHelper.");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each price view maps to the feed index its slot was filled from, slot 2 to 0 up to slot
        // 5 to 3. Slot 1 maps to -1, which handlePurchaseSubsClick reads as the free-trial plan.
        switch (view.getId()) {
            case R.id.textViewSubsPrice1:
                handlePurchaseSubsClick((core2.maz.com.core2.model.IAP) view.getTag(), -1);
                break;
            case R.id.textViewSubsPrice2:
                handlePurchaseSubsClick((core2.maz.com.core2.model.IAP) view.getTag(), 0);
                break;
            case R.id.textViewSubsPrice3:
                handlePurchaseSubsClick((core2.maz.com.core2.model.IAP) view.getTag(), 1);
                break;
            case R.id.textViewSubsPrice4:
                handlePurchaseSubsClick((core2.maz.com.core2.model.IAP) view.getTag(), 2);
                break;
            case R.id.textViewSubsPrice5:
                handlePurchaseSubsClick((core2.maz.com.core2.model.IAP) view.getTag(), 3);
                break;

            case R.id.tvRestore:
                handleRestorePurchases();
                // The toast is shown as soon as fetchAllPurchases returns, whatever that call did.
                Toast.makeText(this, "Restore operation finished", Toast.LENGTH_SHORT).show();
                break;
            case R.id.textViewMembershipTermsOfUse:

                String url = getString(R.string.kTOSUrl);
                // A non-empty URL string resource is opened first; otherwise the fixed URL in
                // AppConstants is used. The privacy link below follows the same rule.
                if (url != null && !url.isEmpty())
                    AppUtils.openIntentForURL(SubscriptionActivity.this, url);
                else
                    AppUtils.openIntentForURL(SubscriptionActivity.this, AppConstants.TERMS_AND_CONDITION);

                break;
            case R.id.textViewMembershipPrivacyPolicy:

                String url2 = getString(R.string.kprivacyUrl);
                if (url2 != null && !url2.isEmpty())
                    AppUtils.openIntentForURL(SubscriptionActivity.this, url2);
                else
                    AppUtils.openIntentForURL(SubscriptionActivity.this, AppConstants.PRIVACY_POLICY);

                break;

            case R.id.cancelIcon:
                finish();
                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_layout);
        // The UI metadata and the launch extras are read before initializeView, which uses the
        // metadata for colors, texts and the header image.
        subscriptionUiMetaData = CachingManager.getSubscriptionUiMetaData();
        MParticleHandler.logScreenView("Subscribe Window", "");
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            position = bundle.getInt("position");
            eventType = bundle.getString("event_type");
            identifier = bundle.getString("identifier");
            deepLinkContentUrl = bundle.getString("deep_link_content_url");

        }
        // The feed must be set before setStatusBarColor and initializeView, which both read it.
        this.feed = CachingManager.getAppFeed();
        setStatusBarColor();
        initializeView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onResume() {
        // A user counts as a subscriber when the helper reports a digital subscription, or when
        // single sign-on is on and the stored print all-access flag is set.
        boolean isSubscriber = false;
        if (helper.checkOnlyDigitalSubscriber() || (AppUtils.isSingleSignOn() && PersistentManager.getPrintSubAllAccessValue())) {
            isSubscriber = true;
        }
        if (AppConstants.isBloomberg()) {
            BConnectPreference bConnectPreference = BConnectPreference.get();
            // In this mode, a non-subscriber whose preference shows an active subscription gets a
            // disabled, faded button with fixed text. Everyone else gets an enabled login button
            // with tag "1" and the metadata or resource text.
            if (!isSubscriber && bConnectPreference != null && bConnectPreference.getIsActiveSub()) {
                TextView textView = printSubLayout.findViewById(R.id.printSubLoginButton);
                textView.setEnabled(false);
                String colorText = "#000000";
                if (subscriptionUiMetaData != null && subscriptionUiMetaData.getButtonTextColor() != null) {
                    colorText = subscriptionUiMetaData.getButtonTextColor();
                }
                // Any value shorter than 7 characters is replaced by black before the alpha is
                // added.
                if (colorText.length() < 7) {
                    colorText = "#000000";
                }
                // The text after '#' has an 8-digit value's first two digits (its alpha) dropped,
                // and the result is rebuilt with 55 as the alpha byte in #AARRGGBB form. For
                // example, "#FF112233" and "#112233" both become "#55112233".
                String color[] = colorText.split("#");
                if (color[1].length() > 6) {
                    color[1] = color[1].substring(2);
                    textView.setTextColor(Color.parseColor("#55" + color[1]));
                } else {
                    textView.setTextColor(Color.parseColor("#55" + color[1]));
                }
                textView.setText("YOU HAVE AN ACTIVE SUBSCRIPTION");
            } else {
                TextView textView = printSubLayout.findViewById(R.id.printSubLoginButton);
                AppUtils.setColorForTap(textView);
                textView.setTransformationMethod(null);
                textView.setTag("1");
                if (subscriptionUiMetaData != null) {
                    if (subscriptionUiMetaData.getLoginButtonText() != null && !subscriptionUiMetaData.getLoginButtonText().isEmpty()) {
                        textView.setText(subscriptionUiMetaData.getLoginButtonText());
                    } else {
                        textView.setText(getResources().getString(R.string.kSubscriberLoginButtonText));
                    }
                } else {
                    textView.setText(getResources().getString(R.string.kSubscriberLoginButtonText));
                }
            }
        } else if (helper.isPrintSubActive()) {
            TextView textView = printSubLayout.findViewById(R.id.printSubLoginButton);
            textView.setTag("2");
            textView.setText("Log Out");
        } else if(AppUtils.isSingleSignOn() && PersistentManager.isUserAuthenticationDone()){
            TextView textView = printSubLayout.findViewById(R.id.printSubLoginButton);
            textView.setTag("2");
            textView.setText("Log Out");
        }else {
            // With neither, a stored print all-access flag is cleared by logging out of the print
            // subscription before the login button is restored.
            if (PersistentManager.getPrintSubAllAccessValue()){
                helper.logOutPrintSub();
            }
            TextView textView = printSubLayout.findViewById(R.id.printSubLoginButton);
            textView.setTransformationMethod(null);
            textView.setTag("1");
            if (subscriptionUiMetaData != null) {
                if (subscriptionUiMetaData.getLoginButtonText() != null && !subscriptionUiMetaData.getLoginButtonText().isEmpty()) {
                    textView.setText(subscriptionUiMetaData.getLoginButtonText());
                } else {
                    textView.setText(getResources().getString(R.string.kSubscriberLoginButtonText));
                }
            } else {
                textView.setText(getResources().getString(R.string.kSubscriberLoginButtonText));
            }
        }

        if (isSubscriber) {
            setSubscriptionActive();
        }

        Intent intent = getIntent();
        boolean isSettings = false;
        // isSettings defaults to false, so any launch without this extra can auto-close below.
        if (intent.hasExtra("isSettings")) {
            isSettings = getIntent().getBooleanExtra("isSettings", false);
        }

        BConnectPreference bConnectPreference = BConnectPreference.get();
        // if the flow did not start from settings, close with a result once the subscription is active
        if (!isSettings && bConnectPreference.getIsActiveSub()) {
            Intent intentResult = null;
            if (position != -1) {
                intentResult = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("event_type", eventType);
                bundle.putString("identifier", identifier);
                bundle.putString("deep_link_content_url", deepLinkContentUrl);
                intentResult.putExtras(bundle);
            }
            setResult(Activity.RESULT_OK, intentResult);
            finish();
        }
        super.onResume();
    }

    /**
     * The tapped view's tag picks the action. "1" opens the print-subscriber login screen and "2"
     * logs out and turns the button back into a login button. In the mode checked by AppConstants,
     * the existing-subscriber screen always opens and the tag is not read.
     */
    public void printSubLoginCall(View view) {
        if (!AppConstants.isBloomberg()) {
            if (view.getTag().equals("1")) {
                Intent intent = new Intent(SubscriptionActivity.this, PrintSubActivity.class);
                startActivity(intent);
            } else if (view.getTag().equals("2")) {
                helper.logOutPrintSub();
                TextView textView = (TextView) view;
                textView.setText(MyApplication.getAppContext().getResources().getString(R.string.kSubscriberLoginButtonText));
                textView.setTransformationMethod(null);
                view.setTag("1");
                // Under single sign-on, log-out also clears the stored social login data, the
                // print-sub table and the saved-items file named from the app id, and logs a
                // LogOut event. The saved lists are cleared only when the save list is non-null
                // and non-empty.
                if (AppUtils.isSingleSignOn()) {
                    PersistentManager.clearFBData();
                    helper.deleteAllRecordFromPrintSubTable();
                    MyApplication.getAppContext().deleteFile("Save" + MyApplication.getAppContext().getString(R.string.CoreAppId));
                    MParticleHandler.logEventToMParticleServer("App", "LogOut");
                    if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
                        CachingManager.getSaveItemList().clear();
                        CachingManager.getSaveList().clear();
                    }
                }

            }
        } else {
            Intent intent = new Intent(SubscriptionActivity.this, BloombergExistingSubscriberActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Hides the info text and all five plan slots and shows the active-subscription text. This
     * screen has no path that shows the slots again afterwards.
     */
    public void setSubscriptionActive() {
        textViewSubActive.setVisibility(View.VISIBLE);
        textViewSubscriptionInfo.setVisibility(View.GONE);
        relativeLayoutSubsContainer1.setVisibility(View.GONE);
        relativeLayoutSubsContainer2.setVisibility(View.GONE);
        relativeLayoutSubsContainer3.setVisibility(View.GONE);
        relativeLayoutSubsContainer4.setVisibility(View.GONE);
        relativeLayoutSubsContainer5.setVisibility(View.GONE);
    }
}
