/*
 * Builds a subscription purchase screen from the cached app feed and the cached subscription UI
 * metadata, and turns taps into purchase, restore or legal-page actions. onCreateView reads the
 * feed and calls initializeView, which looks up every view, fills up to four duration rows plus a
 * free-trial row, hides the offers for existing subscribers, then applies colors, texts and the
 * logo. A price button carries its IAP as the view tag, and onClick maps the button to a feed
 * index so purchaseSubscription can record what is being bought before purchasing starts. onResume
 * and setUserVisibleHint both call updatePrintSubscriptionStatusOnUI, which resets the
 * print-subscriber login button and hides the offers again when a subscription is active.
 */
package core2.maz.com.core2.fragments;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.BaseActivity;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Feed;
import core2.maz.com.core2.model.IAP;
import core2.maz.com.core2.model.SubscriptionInfo;
import core2.maz.com.core2.model.Subscriptions;
import core2.maz.com.core2.purchases.PurchaseHelper;
import core2.maz.com.core2.responsemodel.SubscriptionUiMetaData;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;

import java.util.ArrayList;

public class MembershipFragment extends Fragment implements View.OnClickListener {
    public static IAP curretIap = new IAP();
    public static boolean isRestoreAvailable = false;
    /**
     * Taken from the cache when the fragment object is created, not when its view is built, so it
     * may be null; each use in this class checks for null first.
     */
    private SubscriptionUiMetaData subscriptionUiMetaData = CachingManager.getSubscriptionUiMetaData();
    private TextView margin1, margin2;

    private Feed feed;
    private RelativeLayout relativeLayoutSubsRootContainer,
            relativeLayoutSubsContainer1, relativeLayoutSubsContainer2,
            relativeLayoutSubsContainer3, relativeLayoutSubsContainer4,
            relativeLayoutSubsContainer5;
    private ScrollView scrollView;
    private TextView textViewSubsPrice1, textViewSubsPrice2,
            textViewSubsPrice3, textViewSubsPrice4, textViewSubsPrice5,
            textViewSubsLeftLabel1, textViewSubsLeftLabel2,
            textViewSubsLeftLabel3, textViewSubsLeftLabel4,
            textViewSubsLeftLabel5, textViewSubsRightLabel1,
            textViewSubsRightLabel2, textViewSubsRightLabel3,
            textViewSubsRightLabel4, textViewSubsRightLabel5;
    private TextView textViewMembershipPrivacyPolicy, textViewMembershipTermsOfUse,
            textViewMembershipOptions, textViewSubscriptionInfo,
            textViewMembershipInfo;
    private TextView textViewSubActive;
    private TextView restore;
    private PurchaseHelper helper;
    private RelativeLayout printSubLayout;
    private TextView printSubLoginButton;
    private TextView loginHeaderTextView;
    private BConnectPreference bConnectPreference;
    private boolean isLogin;
    private ImageView imageViewLogo;
    /**
     * Read from the "sectionIdentifier" argument and stays 0 when the fragment has no arguments;
     * it is only sent with the screen-view log.
     */
    private int sectionIdentifier;

    /**
     * Looks up the cached price list by the IAP identifier; a null result makes
     * updateSubscriptionView fall back to a dollar price built from the IAP's float price.
     */
    private String getLocalPrice(Subscriptions subs) {
        return CachingManager.getPriceList().get(subs.getIap().getIdentifier());
    }


    /**
     * This method is used to handle click event of purchase subscription and it
     * is called in below onClick method
     *
     * @param iap IAP object through which we get id of Subscription option
     */
    private void handlePurchaseSubsClick(IAP iap) {
        // Starts the purchase for this IAP identifier with the product type "subs", using the
        // helper obtained for the host activity.
        PurchaseHelper.getInstance(getActivity()).startPurchaseProcess(getActivity(), iap.getIdentifier(), "subs");
    }

    /**
     * Casts the host to MainActivity and uses that activity's helper field, so this fragment must
     * be hosted by MainActivity.
     */
    private void handleRestorePurchases() {
        ((MainActivity) getActivity()).helper.fetchAllPurchases();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.membership_frag_layout, container, false);
        // initializeView calls feed.isSubscriptionAllAccess() without checking for null, so the
        // cache must already hold a feed when this view is created.
        feed = CachingManager.getAppFeed();

        if (getArguments() != null) {
            sectionIdentifier = getArguments().getInt("sectionIdentifier");
        }

        // All view setup happens here, so the returned view already shows prices, colors and
        // button states.
        initializeView(v);

        return v;
    }

    /**
     * This is utility method to initialize all views
     *
     * @param v reference to the root screen
     */
    private void initializeView(View v) {
        scrollView = (ScrollView) v.findViewById(R.id.backgroundScrollView);
        relativeLayoutSubsContainer1 = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutSubsContainer1);
        relativeLayoutSubsContainer2 = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutSubsContainer2);
        relativeLayoutSubsContainer3 = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutSubsContainer3);
        relativeLayoutSubsContainer4 = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutSubsContainer4);
        relativeLayoutSubsContainer5 = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutSubsContainer5);

        relativeLayoutSubsRootContainer = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutSubsRootContainer);
        textViewSubActive = (TextView) v.findViewById(R.id.activeSubText);
        textViewSubsPrice1 = (TextView) v.findViewById(R.id.textViewSubsPrice1);
        textViewSubsPrice2 = (TextView) v.findViewById(R.id.textViewSubsPrice2);
        textViewSubsPrice3 = (TextView) v.findViewById(R.id.textViewSubsPrice3);
        textViewSubsPrice4 = (TextView) v.findViewById(R.id.textViewSubsPrice4);
        textViewSubsPrice5 = (TextView) v.findViewById(R.id.textViewSubsPrice5);
        textViewSubsLeftLabel1 = (TextView) v
                .findViewById(R.id.textViewSubsLeftLabel1);
        textViewSubsLeftLabel2 = (TextView) v
                .findViewById(R.id.textViewSubsLeftLabel2);
        textViewSubsLeftLabel3 = (TextView) v
                .findViewById(R.id.textViewSubsLeftLabel3);
        textViewSubsLeftLabel4 = (TextView) v
                .findViewById(R.id.textViewSubsLeftLabel4);
        textViewSubsLeftLabel5 = (TextView) v
                .findViewById(R.id.textViewSubsLeftLabel5);
        textViewSubsRightLabel1 = (TextView) v
                .findViewById(R.id.textViewSubsRightLabel1);
        textViewSubsRightLabel2 = (TextView) v
                .findViewById(R.id.textViewSubsRightLabel2);
        textViewSubsRightLabel3 = (TextView) v
                .findViewById(R.id.textViewSubsRightLabel3);
        textViewSubsRightLabel4 = (TextView) v
                .findViewById(R.id.textViewSubsRightLabel4);
        textViewSubsRightLabel5 = (TextView) v
                .findViewById(R.id.textViewSubsRightLabel5);

        textViewMembershipPrivacyPolicy = (TextView) v
                .findViewById(R.id.textViewMembershipPrivacyPolicy);
        textViewMembershipTermsOfUse = (TextView) v
                .findViewById(R.id.textViewMembershipTermsOfUse);
        textViewMembershipOptions = (TextView) v
                .findViewById(R.id.textViewMembershipOptions);
        textViewSubscriptionInfo = (TextView) v.findViewById(R.id.textViewSubscriptionInfo);
        textViewMembershipInfo = (TextView) v.findViewById(R.id.textViewMembershipInfo);

        margin1 = (TextView) v.findViewById(R.id.border1);
        margin2 = (TextView) v.findViewById(R.id.border2);
        restore = (TextView) v.findViewById(R.id.tvRestore);

        textViewMembershipPrivacyPolicy.setOnClickListener(this);
        textViewMembershipTermsOfUse.setOnClickListener(this);
        restore.setOnClickListener(this);

        imageViewLogo = (ImageView) v.findViewById(R.id.imageViewLogo);


        // Color.parseColor throws IllegalArgumentException if the feed's primary color string is
        // not a valid color.
        if (CachingManager.getAppFeed() != null)
            restore.setTextColor(Color.parseColor(CachingManager.getAppFeed().getPrimaryColor()));

        if (AppConstants.isAmazon) {
            restore.setText("Restore Amazon Purchases");

        }
        // The disclaimer text is either the all-access string or the duration-based string, chosen
        // by the feed flag.
        if (feed.isSubscriptionAllAccess()) {
            textViewSubscriptionInfo.setText(getResources().getString(R.string.text_subs_all_access));
        } else {
            textViewSubscriptionInfo.setText(getResources().getString(R.string.text_subs_duraion_based));
        }
        // Each subscription goes to updateSubscriptionView with its index; only indices 0 to 3
        // have a row, so any later entries are not shown.
        ArrayList<Subscriptions> subscriptions = feed.getSubscriptions();
        if (subscriptions != null && subscriptions.size() > 0) {
            int len = subscriptions.size();
            for (int i = 0; i < len; i++) {
                updateSubscriptionView(i, subscriptions.get(i));

            }
        }
        // The helper is kept in a field because setTextFromFeed reads it, so it must be assigned
        // before setTextFromFeed is called below.
        helper = PurchaseHelper.getInstance(getActivity());
        boolean isOnlyDigital = helper.checkOnlyDigitalSubscriber();

        // Runs after the rows are filled, so for a digital-only subscriber or a single-sign-on
        // print all-access user the rows just made visible are hidden again.
        if (isOnlyDigital || (AppUtils.isSingleSignOn() && PersistentManager.getPrintSubAllAccessValue())) {
            setSubscriptionActive();
        }


        // These views must be looked up before setColors, which reads the login button's
        // background, and before setTextFromFeed.
        printSubLayout = (RelativeLayout) v.findViewById(R.id.printSubLogin);
        printSubLoginButton = (TextView) printSubLayout.findViewById(R.id.printSubLoginButton);
        loginHeaderTextView = (TextView) printSubLayout.findViewById(R.id.loginText);
        setColors();
        setTextFromFeed();
        String logo = null;
        if (subscriptionUiMetaData != null) {
            logo = subscriptionUiMetaData.getHeaderImageUrl();
        }
        // The header image URL wins only if it is longer than one character; for example "" or "x"
        // falls through to the feed logo, and the logo view is hidden when the feed has no logo
        // either.
        if (logo != null && logo.length() > 1) {
            Glide.with(getContext()).load(logo).into(imageViewLogo);
        } else {
            if (CachingManager.getAppFeed().getLogo() != null) {
                Glide.with(getContext()).load(CachingManager.getAppFeed().getLogo()).into(imageViewLogo);
            } else {
                imageViewLogo.setVisibility(View.GONE);
            }
        }

        bConnectPreference = BConnectPreference.get();
        isLogin = PersistentManager.isUserAuthenticationDone();
        if (subscriptionUiMetaData != null) {

            // The title and login header are replaced only by non-empty metadata values; otherwise
            // the layout's own text stays.
            if (subscriptionUiMetaData.getMembershipTitle() != null && !subscriptionUiMetaData.getMembershipTitle().isEmpty())
                textViewMembershipOptions.setText(subscriptionUiMetaData.getMembershipTitle());
            if (subscriptionUiMetaData.getLoginHeader() != null && !subscriptionUiMetaData.getLoginHeader().isEmpty()) {
                loginHeaderTextView.setText(subscriptionUiMetaData.getLoginHeader());
            }
        }
        // This build type gets fixed right-hand label text, but whether a label is visible is
        // still set only for the default subscription's row in updateSubscriptionView.
        if (AppConstants.isBloomberg()) {
            textViewSubsRightLabel1.setText("BEST DEAL");
            textViewSubsRightLabel2.setText("BEST DEAL");
            textViewSubsRightLabel3.setText("BEST DEAL");
            textViewSubsRightLabel4.setText("BEST DEAL");
            textViewSubsRightLabel5.setText("BEST DEAL");

        }
    }

    /**
     * The tag must be the IAP set by updateSubscriptionView or setDefaultViewFreeTrial; its price
     * is stored in the static BaseActivity.price and also copied into the SubscriptionInfo.
     */
    private void purchaseSubscription(View v, int itemPos) {
        BaseActivity.price = ((IAP) v.getTag()).getPrice();
        SubscriptionInfo subscriptionInfo = new SubscriptionInfo();
        subscriptionInfo.setCategoryName("Subscriptions");
        subscriptionInfo.setScreenName("Sub Section");
        subscriptionInfo.setPrice(BaseActivity.price);
        subscriptionInfo.setIdentifier("");

        // -1 marks the free-trial row: the label is the free-trial text of the default
        // subscription, the last one found if several are flagged, and stays empty if none is.
        if (itemPos == -1) {
            String label = "";
            if (feed != null && feed.getSubscriptions() != null && feed.getSubscriptions().size() > 0) {
                for (Subscriptions subscriptions : feed.getSubscriptions()) {
                    if (subscriptions.isDefault()) {
                        label = AppUtils.getFreeTrialText(subscriptions.getFreeTrial());
                    }
                }
            }
            subscriptionInfo.setLable(label);
        } else {
            // Any other position indexes the feed list directly; for example the third price
            // button passes 1, so the label is the duration of feed subscription 1.
            subscriptionInfo.setLable(AppUtils.getDuration(feed.getSubscriptions().get(itemPos).getDuration()));
        }
        // The info is persisted before the purchase flow starts, so it is already stored when the
        // purchase begins.
        PersistentManager.setSubscriptionInfo(subscriptionInfo);
        handlePurchaseSubsClick((IAP) v.getTag());
    }

    @Override
    public void onClick(View v) {
        // The first price button is the free-trial row (-1), and buttons 2 to 5 map to feed
        // indices 0 to 3, matching the positions used in updateSubscriptionView.
        switch (v.getId()) {
            case R.id.textViewSubsPrice1:
                purchaseSubscription(v, -1);
                break;
            case R.id.textViewSubsPrice2:
                purchaseSubscription(v, 0);
                break;
            case R.id.textViewSubsPrice3:
                purchaseSubscription(v, 1);
                break;
            case R.id.textViewSubsPrice4:
                purchaseSubscription(v, 2);
                break;
            case R.id.textViewSubsPrice5:
                purchaseSubscription(v, 3);
                break;

            /**
             * When user pressed in restore button and it call method
             * handleRestorePurchases.
             */
            case R.id.tvRestore:
                handleRestorePurchases();
                // The toast is shown right after fetchAllPurchases is called, without checking
                // what it returned.
                Toast.makeText(getActivity().getApplicationContext(), "Restore operation finished", Toast.LENGTH_SHORT).show();
                break;

            case R.id.textViewMembershipTermsOfUse:

                // A non-empty string resource is used first; otherwise the URL constant from
                // AppConstants is opened.
                String kTOSUrl = getString(R.string.kTOSUrl);
                if (kTOSUrl != null && !kTOSUrl.isEmpty()) {
                    AppUtils.openIntentForURL(getActivity(), kTOSUrl);
                } else {
                    AppUtils.openIntentForURL(getActivity(), AppConstants.TERMS_AND_CONDITION);
                }
                break;
            case R.id.textViewMembershipPrivacyPolicy:

                // Same order as the terms link: the resource URL first, then the AppConstants
                // privacy URL.
                String kprivacyUrl = getString(R.string.kprivacyUrl);
                if (kprivacyUrl != null && !kprivacyUrl.isEmpty()) {
                    AppUtils.openIntentForURL(getActivity(), kprivacyUrl);
                } else {
                    AppUtils.openIntentForURL(getActivity(), AppConstants.PRIVACY_POLICY);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The screen view is logged only while attached to an activity; the button state is
        // refreshed on every resume, before super.onResume.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).logScreenView("Subscribe Section", sectionIdentifier);
        }
        updatePrintSubscriptionStatusOnUI();
        super.onResume();
    }

    /**
     * Shows the active-subscription text and hides the disclaimer and all five offer rows; no code
     * in this class makes the rows visible again afterwards.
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

    /**
     * Starts from fixed defaults and replaces each color that the metadata supplies; the
     * background color only needs to be non-null, while every other override must also be
     * non-empty.
     */
    private void setColors() {

        /**
         * set screen colors
         */

        int borderWidth = (int) AppUtils.dipToPixels(getContext(), 1F);
        int backgroundColor = CachingManager.getColor("#F1F1F5");
        int boxBackgroundColor = Color.parseColor("#FFFFFF");
        int borderColor = Color.parseColor("#FFFFFF");

        // 0 is fully transparent in ARGB, and the header text gets this value unless the metadata
        // supplies a header text color.
        int headerTextColor = 0;
        int buttonTextColor = Color.parseColor("#000000");
        int disclaimerTextColor = Color.parseColor("#929292");

        if (subscriptionUiMetaData != null) {

            if (subscriptionUiMetaData.getBgColor() != null)
                backgroundColor = (CachingManager.getColor(subscriptionUiMetaData.getBgColor()));
            if (subscriptionUiMetaData.getHighlightColor() != null && !subscriptionUiMetaData.getHighlightColor().isEmpty())
                boxBackgroundColor = (Color.parseColor(subscriptionUiMetaData.getHighlightColor()));

            if (subscriptionUiMetaData.getBorderColor() != null && !subscriptionUiMetaData.getBorderColor().isEmpty())
                borderColor = (Color.parseColor(subscriptionUiMetaData.getBorderColor()));

            if (subscriptionUiMetaData.getHeaderTextColor() != null && !subscriptionUiMetaData.getHeaderTextColor().isEmpty())
                headerTextColor = (Color.parseColor(subscriptionUiMetaData.getHeaderTextColor()));

            if (subscriptionUiMetaData.getButtonTextColor() != null && !subscriptionUiMetaData.getButtonTextColor().isEmpty())
                buttonTextColor = (Color.parseColor(subscriptionUiMetaData.getButtonTextColor()));
            if (subscriptionUiMetaData.getDisclaimerTextColor() != null && !subscriptionUiMetaData.getDisclaimerTextColor().isEmpty())
                disclaimerTextColor = (Color.parseColor(subscriptionUiMetaData.getDisclaimerTextColor()));

        }


        scrollView.setBackgroundColor(backgroundColor);
        relativeLayoutSubsRootContainer.setBackgroundColor(boxBackgroundColor);
        // Casting the current background to GradientDrawable requires the layout backgrounds of
        // these buttons to be shape drawables, or selectors whose current state is one; anything
        // else throws ClassCastException.
        GradientDrawable button = (GradientDrawable) printSubLoginButton.getBackground().getCurrent();
        button.setStroke(borderWidth, borderColor);
        button.setColor(boxBackgroundColor);

        GradientDrawable buttonRestore = (GradientDrawable) restore.getBackground().getCurrent();
        buttonRestore.setStroke(borderWidth, borderColor);
        buttonRestore.setColor(boxBackgroundColor);


        margin1.setBackgroundColor(borderColor);
        margin2.setBackgroundColor(borderColor);
        textViewMembershipOptions.setTextColor(headerTextColor);
        loginHeaderTextView.setTextColor(headerTextColor);
        // Each price button becomes an outlined box: a stroke in the button text color with a
        // transparent fill.
        GradientDrawable buttonSub1 = (GradientDrawable) textViewSubsPrice1
                .getBackground().getCurrent();
        buttonSub1.setStroke(borderWidth, buttonTextColor);
        buttonSub1.setColor(Color.TRANSPARENT);
        GradientDrawable buttonSub2 = (GradientDrawable) textViewSubsPrice2
                .getBackground().getCurrent();
        buttonSub2.setStroke(borderWidth, buttonTextColor);
        buttonSub2.setColor(Color.TRANSPARENT);
        GradientDrawable buttonSub3 = (GradientDrawable) textViewSubsPrice3
                .getBackground().getCurrent();
        buttonSub3.setStroke(borderWidth, buttonTextColor);
        buttonSub3.setColor(Color.TRANSPARENT);
        GradientDrawable buttonSub4 = (GradientDrawable) textViewSubsPrice4
                .getBackground().getCurrent();
        buttonSub4.setStroke(borderWidth, buttonTextColor);
        buttonSub4.setColor(Color.TRANSPARENT);
        GradientDrawable buttonSub5 = (GradientDrawable) textViewSubsPrice5
                .getBackground().getCurrent();
        buttonSub5.setStroke(borderWidth, buttonTextColor);
        buttonSub5.setColor(Color.TRANSPARENT);
        textViewSubsLeftLabel1.setTextColor(buttonTextColor);
        AppUtils.setColorForTap(textViewSubsPrice1);
        textViewSubsRightLabel1.setTextColor(buttonTextColor);
        textViewSubsLeftLabel2.setTextColor(buttonTextColor);
        textViewSubsRightLabel2.setTextColor(buttonTextColor);
        textViewSubsLeftLabel3.setTextColor(buttonTextColor);
        textViewSubsRightLabel3.setTextColor(buttonTextColor);
        textViewSubsLeftLabel4.setTextColor(buttonTextColor);
        textViewSubsRightLabel4.setTextColor(buttonTextColor);
        textViewSubsLeftLabel5.setTextColor(buttonTextColor);
        textViewSubsRightLabel5.setTextColor(buttonTextColor);
        textViewMembershipTermsOfUse.setTextColor(buttonTextColor);
        textViewMembershipPrivacyPolicy.setTextColor(buttonTextColor);
        textViewSubscriptionInfo.setTextColor(disclaimerTextColor);
        textViewMembershipInfo.setTextColor(disclaimerTextColor);
        AppUtils.setColorForTap(textViewSubsPrice1);
        AppUtils.setColorForTap(textViewSubsPrice2);
        AppUtils.setColorForTap(textViewSubsPrice3);
        AppUtils.setColorForTap(textViewSubsPrice4);
        AppUtils.setColorForTap(textViewSubsPrice5);
        AppUtils.setColorForTap(printSubLoginButton);
        AppUtils.setColorForTap(restore);


    }

    /**
     * A free trial of 0 leaves row 1 without a tag or listener; otherwise row 1 shows the trial
     * text and carries the default subscription's own IAP, so tapping it buys the same product.
     */
    private void setDefaultViewFreeTrial(Subscriptions subscriptions) {
        int freeTrial = subscriptions.getFreeTrial();
        if (freeTrial != 0) {
            String text = AppUtils.getFreeTrialText(freeTrial);
            textViewSubsLeftLabel1.setText(text);
            relativeLayoutSubsContainer1.setVisibility(View.VISIBLE);
            // The tag is set before the listener so that purchaseSubscription always finds an IAP
            // when it casts the tag.
            textViewSubsPrice1.setTag(subscriptions.getIap());
            textViewSubsPrice1.setOnClickListener(this);

        }
    }

    private void setTextFromFeed() {

        // The login block is hidden when the feed hides subscriber login or the app has no print
        // subscription; otherwise it is shown.
        if ((CachingManager.getAppFeed().isHideSubscriberLogin()) || (!AppUtils.hasPrintSubscription())) {

            //Subscriber login hidden or no print subscription
            printSubLayout.setVisibility(View.GONE);
        } else {

            printSubLayout.setVisibility(View.VISIBLE);

            // Tag "2" goes with the "Log Out" text, as it does in
            // updatePrintSubscriptionStatusOnUI; it is set when a print subscription is active or
            // a single-sign-on user is authenticated.
            if (helper.isPrintSubActive()) {
                printSubLoginButton.setTag("2");
                printSubLoginButton.setText("Log Out");
            } else {

                if (AppUtils.isSingleSignOn() && PersistentManager.isUserAuthenticationDone()) {
                    printSubLoginButton.setTag("2");
                    printSubLoginButton.setText("Log Out");
                }
            }
        }
    }


    /**
     * Fills the row for one feed position (0 to 3, rows 2 to 5) with its duration label, price,
     * IAP tag and click listener; any other position is ignored.
     */
    private void updateSubscriptionView(int position, Subscriptions subscriptions) {
        String duration = AppUtils.getDurationStringForMembership(subscriptions.getDuration());
        IAP iap = subscriptions.getIap();
        iap.getIdentifier();
        String price = null;
        float floatPrice = iap.getPrice();

        // Amazon builds skip the local price lookup and always show the fallback price.
        if (!AppConstants.isAmazon) {
            price = getLocalPrice(subscriptions);
        }

        // Fallback price, for example 4.99f becomes "$ 4.99" through float-to-string conversion.
        if (price == null) {
            price = "$ " + floatPrice;
        }
        switch (position) {
            case 0:
                relativeLayoutSubsContainer2.setVisibility(View.VISIBLE);
                textViewSubsLeftLabel2.setText(duration + " " + feed.getSubscriptionLabel());
                textViewSubsPrice2.setText(price);
                textViewSubsPrice2.setTag(iap);
                textViewSubsPrice2.setOnClickListener(this);
                // The default subscription's row shows its right label and also sets up the
                // free-trial row 1.
                if (subscriptions.isDefault()) {
                    textViewSubsRightLabel2.setVisibility(View.VISIBLE);
                    setDefaultViewFreeTrial(subscriptions);
                }
                break;
            case 1:
                relativeLayoutSubsContainer3.setVisibility(View.VISIBLE);
                textViewSubsLeftLabel3.setText(duration + " " + feed.getSubscriptionLabel());
                textViewSubsPrice3.setText(price);
                textViewSubsPrice3.setTag(iap);
                textViewSubsPrice3.setOnClickListener(this);

                if (subscriptions.isDefault()) {
                    textViewSubsRightLabel3.setVisibility(View.VISIBLE);
                    setDefaultViewFreeTrial(subscriptions);
                }
                break;
            case 2:
                relativeLayoutSubsContainer4.setVisibility(View.VISIBLE);
                textViewSubsLeftLabel4.setText(duration + " " + feed.getSubscriptionLabel());
                textViewSubsPrice4.setText(price);
                textViewSubsPrice4.setTag(iap);
                textViewSubsPrice4.setOnClickListener(this);
                if (subscriptions.isDefault()) {
                    textViewSubsRightLabel4.setVisibility(View.VISIBLE);
                    setDefaultViewFreeTrial(subscriptions);
                }
                break;
            case 3:
                relativeLayoutSubsContainer5.setVisibility(View.VISIBLE);
                textViewSubsLeftLabel5.setText(duration + " " + feed.getSubscriptionLabel());
                textViewSubsPrice5.setText(price);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {


            // When the page becomes visible it ends the "FeedOpen" timed event, logs the screen
            // view and refreshes the login button state.
            MParticleHandler.endTimedEvent("FeedOpen");
            if (getActivity() != null) {
                ((MainActivity) getActivity()).logScreenView("Subscribe Section", sectionIdentifier);
            }
            updatePrintSubscriptionStatusOnUI();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Resets the print-subscriber login button from the purchase helper's state and the
     * single-sign-on login, then hides the offer rows for existing subscribers, using the same
     * check as initializeView.
     */
    public void updatePrintSubscriptionStatusOnUI() {

        PurchaseHelper purchase = PurchaseHelper.getInstance(getActivity());
        boolean isOnlyDigital = purchase.checkOnlyDigitalSubscriber();
        boolean printSubActive = purchase.isPrintSubActive();
        if (AppConstants.isBloomberg()) {
            BConnectPreference bConnectPreference = BConnectPreference.get();
            // For this build type, a non-digital-only user with an active subscription in
            // BConnectPreference gets a disabled button with a faded text color.
            if (!isOnlyDigital && bConnectPreference != null && bConnectPreference.getIsActiveSub()) {
                TextView button = (TextView) printSubLayout.findViewById(R.id.printSubLoginButton);
                button.setEnabled(false);
                String colorMain = "#000000";
                if (subscriptionUiMetaData != null && subscriptionUiMetaData.getButtonTextColor() != null)
                    colorMain = subscriptionUiMetaData.getButtonTextColor();
                // Any color string shorter than 7 characters is replaced by black, so the split
                // below always has text after the '#'.
                if (colorMain.length() < 7) {
                    colorMain = "#000000";
                }
                String[] parts = colorMain.split("#");
                int textColor;
                // For an 8-digit ARGB color the first two alpha digits are dropped, and "55" (85
                // of 255, about one third opaque) is put in front; for example "#FF112233" and
                // "#112233" both become "#55112233".
                if (parts[1].length() > 6)
                    textColor = Color.parseColor("#55" + parts[1].substring(2));
                else
                    textColor = Color.parseColor("#55" + parts[1]);
                button.setTextColor(textColor);
                button.setText("YOU HAVE AN ACTIVE SUBSCRIPTION");

            } else {
                TextView button = (TextView) printSubLayout.findViewById(R.id.printSubLoginButton);
                AppUtils.setColorForTap(button);
                button.setEnabled(true);
                // Removing the transformation method drops any transform such as all caps, so the
                // login text is shown exactly as given.
                button.setTransformationMethod(null);
                button.setTag("1");
                // The button text comes from the metadata when that is non-empty, otherwise from
                // the kSubscriberLoginButtonText string resource.
                if (subscriptionUiMetaData != null) {
                    if (subscriptionUiMetaData.getLoginButtonText() != null && !subscriptionUiMetaData.getLoginButtonText().isEmpty()) {
                        button.setText(subscriptionUiMetaData.getLoginButtonText());
                    } else {
                        button.setText(getActivity().getResources().getString(R.string.kSubscriberLoginButtonText));
                    }
                } else {
                    button.setText(getActivity().getResources().getString(R.string.kSubscriberLoginButtonText));
                }
            }
        } else {
            // Outside that build type the button says "Log Out" with tag "2" when a print
            // subscription is active or a single-sign-on user is authenticated; otherwise it gets
            // the login text with tag "1".
            if (printSubActive) {

                TextView button = (TextView) printSubLayout.findViewById(R.id.printSubLoginButton);

                button.setTag("2");
                button.setText("Log Out");

            } else if (AppUtils.isSingleSignOn() && PersistentManager.isUserAuthenticationDone()) {

                /* Handle if user is logged in and he is print/dual subscriber */
                TextView button = (TextView) printSubLayout.findViewById(R.id.printSubLoginButton);
                button.setTag("2");
                button.setText("Log Out");

            } else {

                /* Handle if user is not logged in */
                if (PersistentManager.getPrintSubAllAccessValue()) {
                    purchase.logOutPrintSub();
                }
                TextView button = (TextView) printSubLayout.findViewById(R.id.printSubLoginButton);
                button.setTransformationMethod(null);
                button.setTag("1");
                if (subscriptionUiMetaData != null) {
                    if (subscriptionUiMetaData.getLoginButtonText() != null && !subscriptionUiMetaData.getLoginButtonText().isEmpty()) {
                        button.setText(subscriptionUiMetaData.getLoginButtonText());
                    } else {
                        button.setText(getActivity().getResources().getString(R.string.kSubscriberLoginButtonText));
                    }
                } else {
                    button.setText(getActivity().getResources().getString(R.string.kSubscriberLoginButtonText));
                }

            }

        }
        // This check runs after the button update, so a digital-only subscriber or a
        // single-sign-on print all-access user always ends with the offer rows hidden.
        if (isOnlyDigital || (AppUtils.isSingleSignOn() && PersistentManager.getPrintSubAllAccessValue())) {
            setSubscriptionActive();
        }

    }
}
