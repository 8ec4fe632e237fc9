/*
 * Builds the subscription window: it reads the cached app feed and login UI metadata in
 * onCreateView, fills up to four purchase rows and a list of login-option rows, and applies
 * metadata colours over built-in defaults. Purchase clicks store a SubscriptionInfo in
 * PersistentManager and hand the product identifier to the PurchaseHelper singleton. Login-option
 * and print-subscription actions launch PrintSubActivity, LoginActivity or a logout call, and
 * onActivityResult chains the login flow onward. On every onResume,
 * updatePrintSubscriptionStatusOnUI works out the subscription and login state again and toggles
 * which blocks are visible. mPurchaseHelper is set in initializeView, so any code that uses it
 * must run after the view has been created.
 */
package core2.maz.com.core2.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.api.responsemodel.LoginUiMetaData;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.IAP;
import core2.maz.com.core2.data.model.SubscriptionInfo;
import core2.maz.com.core2.data.model.Subscriptions;
import core2.maz.com.core2.data.model.UnifiedLoginColor;
import core2.maz.com.core2.data.model.UnifiedLoginUrls;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.audioplayer.view.PlayerFragment;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.PurchaseSynUtils;
import core2.maz.com.core2.managers.FacebookManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.activities.BloombergExistingSubscriberActivity;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.activities.PrintSubActivity;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;
import core2.maz.com.core2.utills.OnApiSuccessListener;

import java.util.ArrayList;

/**
 * Fragment that renders purchase and login options and acts as the shared click listener for the
 * price buttons, the policy and terms links and the restore button.
 */
public class MembershipFragment extends Fragment implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Notice shown by setSubscriptionActive in place of the purchase rows; it is hidden again
     * after a single-sign-on print logout.
     */
    public TextView mTextViewSubActive;
    /**
     * linearLayout holds one inflated row per subscriber login type; several status checks in this
     * class show or hide it.
     */
    private LinearLayout linearLayout, mRootLayout;
    private TextView mPrintSubLoginButton;
    /**
     * restore triggers handleRestorePurchases; its text can be replaced from the newSub strings in
     * the metadata.
     */
    private TextView loginHeaderTextView, restore;
    /**
     * Set from the "isSubSection" argument; when true, the scroll view keeps a 56dp bottom margin
     * unless a player fragment is present.
     */
    private boolean isSubSection = false;

    /**
     * Container 1 holds the price1 button, which maps to the default-subscription purchase path
     * (index -1); containers 2 to 5 receive subscriptions 0 to 3 from updateSubscriptionView.
     */
    private RelativeLayout mRelativeLayoutSubsRootContainer,
            mRelativeLayoutSubsContainer1,
            mRelativeLayoutSubsContainer2,
            mRelativeLayoutSubsContainer3,
            mRelativeLayoutSubsContainer4,
            mRelativeLayoutSubsContainer5,
            mPrintSubLayout;

    private TextView mTextViewMembershipPrivacyPolicy,
            mTextViewMembershipTermsOfUse,
            mTextViewMembershipOptions,
            mTextViewSubscriptionInfo,
            mTextViewMembershipInfo
            ;

    /**
     * Left labels show "duration + subscription label"; right labels show free-trial or best-value
     * text. All of them get purNameColor in setColors.
     */
    private TextView mTextViewSubsLeftLabel1,
            mTextViewSubsRightLabel1,
            mTextViewSubsLeftLabel2,
            mTextViewSubsRightLabel2,
            mTextViewSubsLeftLabel3,
            mTextViewSubsRightLabel3,
            mTextViewSubsLeftLabel4,
            mTextViewSubsRightLabel4,
            mTextViewSubsLeftLabel5,
            mTextViewSubsRightLabel5;



    /**
     * Price buttons carry their IAP as the view tag, and onClick reads it back when starting a
     * purchase.
     */
    private TextView mTextViewSubsPrice1,
            mTextViewSubsPrice2,
            mTextViewSubsPrice3,
            mTextViewSubsPrice4,
            mTextViewSubsPrice5;

    private MazImageView mImageViewLogo;

    /**
     * Assigned in initializeView; onResume, purchaseUpdate, restore and the activity-result
     * handlers depend on it.
     */
    private PurchaseHelper mPurchaseHelper;
    /**
     * Cached app feed, read once per view creation; it may be null, and updateSubscriptionsInUI
     * then adds no rows.
     */
    private Feed mFeed;
    private ScrollView mScrollView;
    private int sectionIdentifier;
    private BConnectPreference bConnectPreference;
    private boolean isLogin;
    private View restoreBorderTop ;
    private View restoreBorderBottom ;
    private TextView margin1;
    private TextView margin2;
    /**
     * Cached login UI metadata; every use below checks each level for null or empty before reading
     * strings or colours from it.
     */
    private LoginUiMetaData loginUiMetaData;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached state is loaded before initializeView because that method reads both mFeed and
        // loginUiMetaData.
        View v = inflater.inflate(R.layout.membership_frag_layout, container, false);
        mFeed = CachingManager.getAppFeed();
        loginUiMetaData =CachingManager.getLoginUiMetaData();

        // Logs a screen view each time the view is created, not each time the fragment becomes
        // visible.
        GoogleAnalyaticHandler.logScreenView("Subscribe Window", "");
        if (getArguments() != null) {
            sectionIdentifier = getArguments().getInt("sectionIdentifier");
        }
        // Binds the views, fills the rows and colours them; this must finish before onResume calls
        // updatePrintSubscriptionStatusOnUI.
        initializeView(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only when the argument is true, so isSubSection stays false when arguments are
        // missing or the flag is false.
        if (getArguments() != null && getArguments().getBoolean("isSubSection")) {
            isSubSection = getArguments().getBoolean("isSubSection");
            // A 56dp bottom margin on the scroll view; fixTopBar later sets it to 0 if a player
            // fragment is showing.
            setBottomMargin(Math.round(AppUtils.dipToPixels(getActivity(), 56f)));
        }
    }

    /**
     * Binds every view, sets text and colours from the metadata, inflates the login-option rows
     * and applies the visibility rules. setColors is called only after the views it colours have
     * been found.
     */
    private void initializeView(View v) {
        restoreBorderBottom = v.findViewById(R.id.restore_border_bottom);
        restoreBorderTop = v.findViewById(R.id.restore_border_top);

        linearLayout = (LinearLayout) v.findViewById(R.id.listViewLoginOptions);
        mScrollView = (ScrollView) v.findViewById(R.id.backgroundScrollView);
        mRootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
        mRelativeLayoutSubsContainer1 = (RelativeLayout) v.findViewById(R.id.relativeLayoutSubsContainer1);
        mRelativeLayoutSubsContainer2 = (RelativeLayout) v.findViewById(R.id.relativeLayoutSubsContainer2);
        mRelativeLayoutSubsContainer3 = (RelativeLayout) v.findViewById(R.id.relativeLayoutSubsContainer3);
        mRelativeLayoutSubsContainer4 = (RelativeLayout) v.findViewById(R.id.relativeLayoutSubsContainer4);
        mRelativeLayoutSubsContainer5 = (RelativeLayout) v.findViewById(R.id.relativeLayoutSubsContainer5);
        mRelativeLayoutSubsRootContainer = (RelativeLayout) v.findViewById(R.id.relativeLayoutSubsRootContainer);

        mTextViewSubActive = (TextView) v.findViewById(R.id.activeSubText);

        mTextViewSubsPrice1 = (TextView) v.findViewById(R.id.textViewSubsPrice1);
        mTextViewSubsPrice2 = (TextView) v.findViewById(R.id.textViewSubsPrice2);
        mTextViewSubsPrice3 = (TextView) v.findViewById(R.id.textViewSubsPrice3);
        mTextViewSubsPrice4 = (TextView) v.findViewById(R.id.textViewSubsPrice4);
        mTextViewSubsPrice5 = (TextView) v.findViewById(R.id.textViewSubsPrice5);

        mTextViewSubsLeftLabel1 = (TextView) v.findViewById(R.id.textViewSubsLeftLabel1);
        mTextViewSubsLeftLabel2 = (TextView) v.findViewById(R.id.textViewSubsLeftLabel2);
        mTextViewSubsLeftLabel3 = (TextView) v.findViewById(R.id.textViewSubsLeftLabel3);
        mTextViewSubsLeftLabel4 = (TextView) v.findViewById(R.id.textViewSubsLeftLabel4);
        mTextViewSubsLeftLabel5 = (TextView) v.findViewById(R.id.textViewSubsLeftLabel5);

        mTextViewSubsRightLabel1 = (TextView) v.findViewById(R.id.textViewSubsRightLabel1);
        mTextViewSubsRightLabel2 = (TextView) v.findViewById(R.id.textViewSubsRightLabel2);
        mTextViewSubsRightLabel3 = (TextView) v.findViewById(R.id.textViewSubsRightLabel3);
        mTextViewSubsRightLabel4 = (TextView) v.findViewById(R.id.textViewSubsRightLabel4);
        mTextViewSubsRightLabel5 = (TextView) v.findViewById(R.id.textViewSubsRightLabel5);

        mTextViewMembershipPrivacyPolicy = (TextView) v.findViewById(R.id.textViewMembershipPrivacyPolicy);
        mTextViewMembershipTermsOfUse = (TextView) v.findViewById(R.id.textViewMembershipTermsOfUse);
        mTextViewMembershipOptions = (TextView) v.findViewById(R.id.textViewMembershipOptions);
        mTextViewSubscriptionInfo = (TextView) v.findViewById(R.id.textViewSubscriptionInfo);
        mTextViewMembershipInfo = (TextView) v.findViewById(R.id.textViewMembershipInfo);

        // The restore text from newSub strings replaces the layout default only when each level of
        // the chain is non-empty.
        restore = (TextView) v.findViewById(R.id.tvRestore);
        if (!AppUtils.isEmpty(loginUiMetaData) && !AppUtils.isEmpty(loginUiMetaData.getNewSub()) && !AppUtils.isEmpty(loginUiMetaData.getNewSub().getStrings()) &&
                !AppUtils.isEmpty(loginUiMetaData.getNewSub().getStrings().getRestorePurchaseButtonText())) {
            restore.setText(loginUiMetaData.getNewSub().getStrings().getRestorePurchaseButtonText());
        }


        restore.setOnClickListener(this);
        margin1 = (TextView) v.findViewById(R.id.border1);
        margin2 = (TextView) v.findViewById(R.id.border2);

        // This fragment's onClick dispatches on view id for the links, the price buttons and
        // restore.
        mTextViewMembershipPrivacyPolicy.setOnClickListener(this);
        mTextViewMembershipTermsOfUse.setOnClickListener(this);
        mImageViewLogo = (MazImageView) v.findViewById(R.id.imageViewLogo);

        // A null feed counts as not all-access, so the duration-based text is shown.
        boolean isAllAccess = mFeed != null ? mFeed.isSubscriptionAllAccess() : false;
        if(isAllAccess){
            mTextViewSubscriptionInfo.setText(getResources().getString(R.string.text_subs_all_access));
        }else{
            mTextViewSubscriptionInfo.setText(getResources().getString(R.string.text_subs_duraion_based));
        }

        // Fills the rows before the subscriber check, so setSubscriptionActive can hide them again
        // right after.
        updateSubscriptionsInUI();

        mPurchaseHelper = PurchaseHelper.getInstance();
         // A digital subscriber sees the active notice instead of purchase rows.
         if(mPurchaseHelper.checkOnlyDigitalSubscriber()) {
            setSubscriptionActive();
        }

        mPrintSubLayout = (RelativeLayout) v.findViewById(R.id.printSubLogin);


        // Visibility here is an initial state; updatePrintSubscriptionStatusOnUI applies the same
        // rules again on resume.
        if(AppUtils.isUserSyncOn()) {
            // If User sync is on, show the print subscription login button.
            mPrintSubLayout.setVisibility(View.VISIBLE);
        } else {
            mPrintSubLayout.setVisibility(View.GONE);
        }

        // With unified login on, the inline login-type list is hidden.
        if (!PersistentManager.isUnifiedLogin()) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }

        // Both views are searched inside mPrintSubLayout, not the whole root, so they must be
        // children of that layout.
        mPrintSubLoginButton = (TextView) mPrintSubLayout.findViewById(R.id.printSubLoginButton);
        loginHeaderTextView=(TextView) mPrintSubLayout.findViewById(R.id.loginText);

        if (!AppUtils.isEmpty(loginUiMetaData) && !AppUtils.isEmpty(loginUiMetaData.getFirstSaveResponseModel()) && !AppUtils.isEmpty(loginUiMetaData.getFirstSaveResponseModel().getUnifiedLoginStrings())
                && !AppUtils.isEmpty(loginUiMetaData.getFirstSaveResponseModel().getUnifiedLoginStrings().getSubscriberHeader())) {
            loginHeaderTextView.setText(loginUiMetaData.getFirstSaveResponseModel().getUnifiedLoginStrings().getSubscriberHeader());
        }

        // setColors needs restore, margin1, margin2, mPrintSubLoginButton and loginHeaderTextView,
        // all bound above.
        setColors();

        String imageUrl = null;
        if (loginUiMetaData != null && loginUiMetaData.getNewSub() != null) {
            imageUrl = loginUiMetaData.getNewSub().getHeaderImage();
        }

        // A header image URL longer than one character wins; otherwise the feed logo is used, and
        // if neither exists the logo view is hidden.
        if (imageUrl != null && imageUrl.length() > 1) {
            mImageViewLogo.loadImage(imageUrl);
        } else if (!AppUtils.isEmpty(CachingManager.getAppFeed()) && CachingManager.getAppFeed().getLogo() != null) {
            mImageViewLogo.loadImage(CachingManager.getAppFeed().getLogo());
        } else {
            mImageViewLogo.setVisibility(View.GONE);
        }

        bConnectPreference = BConnectPreference.get();
        isLogin = PersistentManager.isUserAuthenticationDone();

        if (!AppUtils.isEmpty(loginUiMetaData) && !AppUtils.isEmpty(loginUiMetaData.getNewSub()) && !AppUtils.isEmpty(loginUiMetaData.getNewSub().getStrings()) &&
                !AppUtils.isEmpty(loginUiMetaData.getNewSub().getStrings().getLoginHeader())) {
            mTextViewMembershipOptions.setText(loginUiMetaData.getNewSub().getStrings().getLoginHeader());
        }

        // Rows are built only when both login-type lists are present and non-empty.
        if((CachingManager.getSubscriberTypeMetaData() != null) &&
                (CachingManager.getSubscriberTypeMetaData().getLoginTypeNames() != null) &&
                (!CachingManager.getSubscriberTypeMetaData().getLoginTypeNames().isEmpty()) &&
                (CachingManager.getSubscriberTypeMetaData().getLoginTypes() != null) &&
                (!CachingManager.getSubscriberTypeMetaData().getLoginTypes().isEmpty())){
            ArrayList<Integer> loginTypes = CachingManager.getSubscriberTypeMetaData().getLoginTypes();
            ArrayList<String> subscriberLoginTypeNames = CachingManager.getSubscriberTypeMetaData().getLoginTypeNames();
            // Only the size of loginTypes and the loop index are used; names are read by the same
            // index, so getLoginTypeNames() must have at least as many entries as getLoginTypes().
            for(int i=0; i < loginTypes.size(); i++){

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                // Each row is inflated without a parent and then appended, so rows appear in list
                // order.
                View optionList = inflater.inflate(R.layout.login_option_items, null);
                TextView titleText =(TextView)optionList.findViewById(R.id.login_title);
                View border =(View)optionList.findViewById(R.id.border);
                // Title and border colours are applied only when the metadata supplies them;
                // otherwise the layout colours stay.
                if (loginUiMetaData != null) {
                    if (loginUiMetaData.getUnifiedLoginColor() != null) {
                        titleText.setTextColor(CachingManager.getColor(loginUiMetaData.getUnifiedLoginColor().getTxtButtonColor()));
                    }
                    if (loginUiMetaData.getUnifiedLoginColor() != null && loginUiMetaData.getUnifiedLoginColor().getBorderColor() != null) {
                        border.setBackgroundColor(CachingManager.getColor(loginUiMetaData.getUnifiedLoginColor().getBorderColor()));
                    }
                }
                titleText.setText(subscriberLoginTypeNames.get(i));
                // The login type name is stored as the row's tag.
                optionList.setTag(subscriberLoginTypeNames.get(i));
                linearLayout.addView(optionList);
                // Copied into a final local so the click listener can read the index.
                final int finalI = i;
                optionList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With single sign-on, the generic login activity opens; otherwise
                        // PrintSubActivity opens with the row index as "type".
                        if(CachingManager.isSingleSignOn()){
                            AppUtils.launchLoginActivity(getActivity(),false,true);
                        }else {
                            Intent intent = new Intent(getActivity(), PrintSubActivity.class);
                            intent.putExtra("type", finalI);
                            intent.putExtra("header", subscriberLoginTypeNames.get(finalI));
                            Bundle bundle = new Bundle();
                            bundle.putString("headerTitle", "Print");
                            intent.putExtras(bundle);
                            // Request code 1000 is answered in onActivityResult, which may go on
                            // to open LoginActivity.
                            startActivityForResult(intent, 1000);
                        }
                    }
                });
            }

            // The highlight background is applied only when a non-empty colour string exists.
            if(CachingManager.getLoginUiMetaData()!=null && CachingManager.getLoginUiMetaData().getUnifiedLoginColor()!=null &&
                    !TextUtils.isEmpty(CachingManager.getLoginUiMetaData().getUnifiedLoginColor().getBgHighlightColor())){
                linearLayout.setBackgroundColor(CachingManager.getColor(CachingManager.getLoginUiMetaData().getUnifiedLoginColor().getBgHighlightColor()));
            }
        }

        // Under the AppConstants brand check, the login list and top restore border are hidden; in
        // any other build, the print login button is hidden instead.
        if(AppConstants.isBloomberg()){
            linearLayout.setVisibility(View.GONE);
            restoreBorderTop.setVisibility(View.GONE);
        }
        else{
            mPrintSubLoginButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shows up to four subscription rows from the feed, with the default subscription first.
     */
    private void updateSubscriptionsInUI() {

        // A missing feed leaves all rows in their layout state.
        if(AppUtils.isEmpty(mFeed))
            return;

        ArrayList<Subscriptions> arrayListSubscriptions = mFeed.getSubscriptions();

        if( arrayListSubscriptions != null && arrayListSubscriptions.size() > 0 ) {

            mRelativeLayoutSubsRootContainer.setVisibility(View.VISIBLE);

            // The size is saved before the reorder; remove plus add keeps it unchanged, so the
            // bound stays valid.
            int subscriptionsSize = arrayListSubscriptions.size();
            // Only the first default is moved. Example: [A, B, C] with C default becomes [C, A, B]
            // after remove(2) and add(0, C).
            for(int index = 0; index < subscriptionsSize; index++) {
                if(arrayListSubscriptions.get(index).isDefault()) {
                    Subscriptions subscriptions = arrayListSubscriptions.get(index);
                    // Removing and re-adding mutates the list returned by getSubscriptions().
                    arrayListSubscriptions.remove(index);
                    arrayListSubscriptions.add(0, subscriptions); //Put this default one in the first place
                    break;
                }
            }

            // Indices above 3 fall through the switch in updateSubscriptionView, so a fifth or
            // later subscription gets no row.
            for (int subsIndx = 0; subsIndx < subscriptionsSize; ++subsIndx) {
                updateSubscriptionView(subsIndx, arrayListSubscriptions.get(subsIndx));
            }
        }
    }

    /**
     * Replaces only the bottom margin of the scroll view's existing margin params, which must be
     * MarginLayoutParams.
     */
    private void setBottomMargin(int margin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams();
        params.bottomMargin = margin;
        mScrollView.setLayoutParams(params);
    }

    /**
     * Starts from built-in defaults and overrides each colour the metadata supplies, then paints
     * the backgrounds, borders, labels and price buttons in one pass.
     */
    private void setColors() {
        int border =(int) AppUtils.dipToPixels(getActivity(),1f);
        // The highlight and border colours default to the same white; the background defaults to a
        // light grey passed through CachingManager.getColor.
        int bgHighlight = Color.parseColor("#FFFFFF");
        int bg = CachingManager.getColor("#F1F1F5");
        int borderColor = Color.parseColor("#FFFFFF");
        int selectedRadioButton = Color.parseColor("#000000");
        int subscriptionText = Color.parseColor("#929292");
        int purButtonColor = Color.parseColor("#929292");
        int printTextColor = Color.parseColor("#000000");
        // The subscription labels and headers keep their layout text colors unless the metadata
        // provides purNameColor and headerTextColor.
        int purNameColor = mTextViewSubsLeftLabel1.getCurrentTextColor();
        // Header colour starts as the options header's current layout colour.
        int htColor = mTextViewMembershipOptions.getCurrentTextColor();
        // Without metadata colours, the empty branch keeps every default.
        if (AppUtils.isEmpty(loginUiMetaData) || AppUtils.isEmpty(loginUiMetaData.getUnifiedLoginColor())) {
        } else {
            UnifiedLoginColor colors = loginUiMetaData.getUnifiedLoginColor();
            UnifiedLoginColor colorsOld = null;
            if (colors.getTxtButtonColor() != null) {
                mPrintSubLoginButton.setTextColor(CachingManager.getColor(colors.getTxtButtonColor()));
                restore.setTextColor(CachingManager.getColor(colors.getTxtButtonColor()));
                mTextViewMembershipTermsOfUse.setTextColor(CachingManager.getColor(colors.getTxtButtonColor()));
                mTextViewMembershipPrivacyPolicy.setTextColor(CachingManager.getColor(colors.getTxtButtonColor()));
            }
            if (colors.getBgHighlightColor() != null) {
                restore.setBackgroundColor(CachingManager.getColor(colors.getBgHighlightColor()));
            }
            // The newSub colours supply the three purchase-related colours, which have no
            // unified-colour override.
            if (loginUiMetaData.getNewSub() != null) {
                colorsOld = loginUiMetaData.getNewSub().getColors();
            }
            if (!AppUtils.isEmpty(colors.getBgColor())) {
                bg = CachingManager.getColor(colors.getBgColor());
            }
            if (!AppUtils.isEmpty(colors.getBgHighlightColor())) {
                bgHighlight = CachingManager.getColor(colors.getBgHighlightColor());
            }
            if (!AppUtils.isEmpty(colors.getBorderColor())) {
                borderColor = CachingManager.getColor(colors.getBorderColor());
            }
            if (!AppUtils.isEmpty(colors.getHeaderTextColor())) {
                htColor = CachingManager.getColor(colors.getHeaderTextColor());
            }
            if(!AppUtils.isEmpty(colors.getButtonTextColor())){
                printTextColor = CachingManager.getColor(colors.getButtonTextColor());
            }

            // When newSub colours exist, all three values are taken from them, even if some of
            // their fields are empty.
            if (colorsOld != null) {
                purNameColor = CachingManager.getColor(colorsOld.getPurNameColor());
                purButtonColor = CachingManager.getColor(colorsOld.getPurButtonColor());
                subscriptionText = CachingManager.getColor(colorsOld.getDisclaimerText());
            }
        }

        // The root gets bg while the subscription block and the print button fill get bgHighlight,
        // so the rows stand out against the page.
        mRootLayout.setBackgroundColor(bg);
        mRelativeLayoutSubsRootContainer.setBackgroundColor(bgHighlight);
        // getCurrent() must be a GradientDrawable, or the cast throws.
        GradientDrawable background = (GradientDrawable) mPrintSubLoginButton.getBackground().getCurrent();
        background.setStroke(border, borderColor);
        background.setColor(bgHighlight);
        margin1.setBackgroundColor(borderColor);
        margin2.setBackgroundColor(borderColor);
        mTextViewMembershipOptions.setTextColor(htColor);
        loginHeaderTextView.setTextColor(htColor);

        // All ten labels share purNameColor, including the right labels that show free-trial text.
        mTextViewSubsLeftLabel1.setTextColor(purNameColor);
        mTextViewSubsRightLabel1.setTextColor(purNameColor);
        mTextViewSubsLeftLabel2.setTextColor(purNameColor);
        mTextViewSubsRightLabel2.setTextColor(purNameColor);
        mTextViewSubsLeftLabel3.setTextColor(purNameColor);
        mTextViewSubsRightLabel3.setTextColor(purNameColor);
        mTextViewSubsLeftLabel4.setTextColor(purNameColor);
        mTextViewSubsRightLabel4.setTextColor(purNameColor);
        mTextViewSubsLeftLabel5.setTextColor(purNameColor);
        mTextViewSubsRightLabel5.setTextColor(purNameColor);
        mTextViewSubscriptionInfo.setTextColor(subscriptionText);
        mTextViewMembershipInfo.setTextColor(subscriptionText);

        // setColorForTap runs before setStrokeColor, so purButtonColor is the last colour applied
        // to each button.
        AppUtils.setColorForTap(mTextViewSubsPrice1);
        setStrokeColor(mTextViewSubsPrice1, purButtonColor);
        AppUtils.setColorForTap(mTextViewSubsPrice2);
        setStrokeColor(mTextViewSubsPrice2, purButtonColor);
        AppUtils.setColorForTap(mTextViewSubsPrice3);
        setStrokeColor(mTextViewSubsPrice3, purButtonColor);
        AppUtils.setColorForTap(mTextViewSubsPrice4);
        setStrokeColor(mTextViewSubsPrice4, purButtonColor);
        AppUtils.setColorForTap(mTextViewSubsPrice5);
        setStrokeColor(mTextViewSubsPrice5, purButtonColor);

        // The restore borders use the same colour as margin1 and margin2.
        restoreBorderBottom.setBackgroundColor(borderColor);
        restoreBorderTop.setBackgroundColor(borderColor);
    }
    /**
     * Calls setColor, which sets the fill, on the first child drawable of the view's
     * StateListDrawable background. The background must be a StateListDrawable whose child 0 is a
     * GradientDrawable.
     */
    public void setStrokeColor(View view, int color) {
        GradientDrawable gd =
                (GradientDrawable) ((DrawableContainer.DrawableContainerState)
                        ((StateListDrawable) view.getBackground()).getConstantState())
                        .getChildren()[0];
        gd.setColor(color);
    }

    /**
     * Fills the row for position index from one subscription. Index 0 to 3 map to containers 2 to
     * 5; other indices change nothing.
     */
    public void updateSubscriptionView(int index, Subscriptions subscriptions) {
        // The label reads as the duration string, a space and the feed's subscription label.
        String durationName = AppUtils.getDurationStringForMembership(subscriptions.getDuration());
        IAP iap = subscriptions.getIap();
        String productIdentifier = iap.getIdentifier();
        boolean isMarkedDefault = subscriptions.isDefault();
        String freeTrialText = AppUtils.getFreeTrialText(subscriptions.getFreeTrial());
        // The USD price is used only when no local price is found.
        float usdPrice = iap.getPrice();
        String localPrice = null;
        // Local store prices are looked up unless the AppConstants store flag is set.
        if (!AppConstants.isAmazon) {
            localPrice = getLocalPrice(subscriptions);
        }
        // Example: with no local price and a price of 4.99f, the button shows "$ 4.99".
        if (null == localPrice) {
            localPrice = "$ " + usdPrice;
        }
        switch (index) {
            // The default row's right label shows the free-trial text when the trial length is
            // above 0, else the best-value text. A non-default row shows the trial text only if it
            // is non-empty.
            case 0:
                mRelativeLayoutSubsContainer2.setVisibility(View.VISIBLE);
                mTextViewSubsLeftLabel2.setText(durationName + " " + mFeed.getSubscriptionLabel());

                mTextViewSubsPrice2.setText(localPrice);
                mTextViewSubsPrice2.setTag(iap);
                mTextViewSubsPrice2.setOnClickListener(this);


                int freeTrial = subscriptions.getFreeTrial();
                if (isMarkedDefault) {
                    mTextViewSubsRightLabel2.setVisibility(View.VISIBLE);
                    String label = freeTrial > 0 ? freeTrialText : getBestValue();
                    mTextViewSubsRightLabel2.setText(label);
                } else if (freeTrialText != null && !freeTrialText.isEmpty()) {
                    mTextViewSubsRightLabel2.setVisibility(View.VISIBLE);
                    mTextViewSubsRightLabel2.setText(freeTrialText);
                }
                break;
            // Same rules as case 0, but the trial text is computed again from freeTrial1.
            case 1:
                mRelativeLayoutSubsContainer3.setVisibility(View.VISIBLE);
                mTextViewSubsLeftLabel3.setText(durationName + " " + mFeed.getSubscriptionLabel());

                mTextViewSubsPrice3.setText(localPrice);
                mTextViewSubsPrice3.setTag(iap);
                mTextViewSubsPrice3.setOnClickListener(this);

                int freeTrial1 = subscriptions.getFreeTrial();
                if (isMarkedDefault) {
                    String freeTrialLabel = AppUtils.getFreeTrialText(freeTrial1);
                    mTextViewSubsRightLabel3.setVisibility(View.VISIBLE);
                    String label = freeTrial1 > 0 ? freeTrialLabel : getBestValue();
                    mTextViewSubsRightLabel3.setText(label);
                } else if (freeTrialText != null && !freeTrialText.isEmpty()) {
                    mTextViewSubsRightLabel3.setVisibility(View.VISIBLE);
                    mTextViewSubsRightLabel3.setText(freeTrialText);
                }
                break;
            // Same rules as case 1, applied to container 4.
            case 2:
                mRelativeLayoutSubsContainer4.setVisibility(View.VISIBLE);
                mTextViewSubsLeftLabel4.setText(durationName + " " + mFeed.getSubscriptionLabel());

                mTextViewSubsPrice4.setText(localPrice);
                mTextViewSubsPrice4.setTag(iap);
                mTextViewSubsPrice4.setOnClickListener(this);

                int freeTrial2 = subscriptions.getFreeTrial();

                if (isMarkedDefault) {
                    String freeTrialLabel = AppUtils.getFreeTrialText(freeTrial2);
                    mTextViewSubsRightLabel4.setVisibility(View.VISIBLE);
                    String label = freeTrial2 > 0 ? freeTrialLabel : getBestValue();
                    mTextViewSubsRightLabel4.setText(label);
                } else if (freeTrialText != null && !freeTrialText.isEmpty()) {
                    mTextViewSubsRightLabel4.setVisibility(View.VISIBLE);
                    mTextViewSubsRightLabel4.setText(freeTrialText);
                }
                break;
            // Same rules as case 1, applied to container 5; this is the last row that can be
            // filled.
            case 3:
                mRelativeLayoutSubsContainer5.setVisibility(View.VISIBLE);
                mTextViewSubsLeftLabel5.setText(durationName + " " + mFeed.getSubscriptionLabel());

                mTextViewSubsPrice5.setText(localPrice);
                mTextViewSubsPrice5.setTag(iap);
                mTextViewSubsPrice5.setOnClickListener(this);

                int freeTrial3 = subscriptions.getFreeTrial();
                if (isMarkedDefault) {
                    String freeTrialLabel = AppUtils.getFreeTrialText(freeTrial3);
                    mTextViewSubsRightLabel5.setVisibility(View.VISIBLE);
                    String label = freeTrial3 > 0 ? freeTrialLabel : getBestValue();
                    mTextViewSubsRightLabel5.setText(label);
                } else if (freeTrialText != null && !freeTrialText.isEmpty()) {
                    mTextViewSubsRightLabel5.setVisibility(View.VISIBLE);
                    mTextViewSubsRightLabel5.setText(freeTrialText);
                }
                break;
        }
    }

    /**
     * Price buttons pass -1 for price1 and 0 to 3 for price2 to price5, matching the positions
     * used in updateSubscriptionView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewSubsPrice1: {
                handlePurchaseSubsClick((IAP) view.getTag(), -1);
            }
            break;
            case R.id.textViewSubsPrice2: {
                handlePurchaseSubsClick((IAP) view.getTag(), 0);
            }
            break;
            case R.id.textViewSubsPrice3: {
                handlePurchaseSubsClick((IAP) view.getTag(), 1);
            }
            break;
            case R.id.textViewSubsPrice4: {
                handlePurchaseSubsClick((IAP) view.getTag(), 2);
            }
            break;
            case R.id.textViewSubsPrice5: {
                handlePurchaseSubsClick((IAP) view.getTag(), 3);
            }
            break;

            // Opens the policy URL in an external handler.
            case R.id.textViewMembershipPrivacyPolicy: {
                // A missing metadata or URL block, or an empty URL, is skipped.
                UnifiedLoginUrls urls = CachingManager.getUnifiedLoginUrls();
                String url = urls != null ? urls.getPolicyUrl() : null;
                if (!AppUtils.isEmpty(url)) {
                    AppUtils.openIntentForURL(getActivity(), url);
                }
            }
            break;

            case R.id.textViewMembershipTermsOfUse: {
                UnifiedLoginUrls urls = CachingManager.getUnifiedLoginUrls();
                String url = urls != null ? urls.getTermsUrl() : null;
                if (!AppUtils.isEmpty(url)) {
                    AppUtils.openIntentForURL(getActivity(), url);
                }
            }
            break;
            // A short toast is shown right after the fetch call returns, whatever its result, and
            // also when mPurchaseHelper is null.
            case R.id.tvRestore:

                handleRestorePurchases();
                Toast.makeText(getActivity(),"Restore operation finished",Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Asks PurchaseHelper to fetch all purchases, tagged with the screen name; nothing happens
     * before initializeView has set the helper.
     */
    private void handleRestorePurchases() {
        if (mPurchaseHelper != null) {
            mPurchaseHelper.fetchAllPurchases("Sub Window");
        }
    }


    /**
     * Keeps the subscription block visible but swaps every purchase row and the info text for the
     * active notice.
     */
    public void setSubscriptionActive() {
        mRelativeLayoutSubsRootContainer.setVisibility(View.VISIBLE);
        mTextViewSubActive.setVisibility(View.VISIBLE);
        mTextViewSubscriptionInfo.setVisibility(View.GONE);
        mRelativeLayoutSubsContainer1.setVisibility(View.GONE);
        mRelativeLayoutSubsContainer2.setVisibility(View.GONE);
        mRelativeLayoutSubsContainer3.setVisibility(View.GONE);
        mRelativeLayoutSubsContainer4.setVisibility(View.GONE);
        mRelativeLayoutSubsContainer5.setVisibility(View.GONE);
    }
    /**
     * Records what was chosen in PersistentManager, then starts a "subs" purchase for the IAP's
     * identifier.
     */
    private void handlePurchaseSubsClick(IAP iap, int index) {


        SubscriptionInfo subscriptionInfo=new SubscriptionInfo();
        subscriptionInfo.setCategoryName("Subscriptions");
        subscriptionInfo.setScreenName("Sub Window");
        // The identifier field is set empty here, while the real product identifier goes straight
        // to startPurchaseProcess.
        subscriptionInfo.setIdentifier("");

        // Clicked DEFAULT button
        if (index == -1) {
            // For the default button the label is the free-trial text; it stays "" when no default
            // exists.
            String freeTrialText = "";
            if (mFeed != null && mFeed.getSubscriptions() != null && mFeed.getSubscriptions().size() > 0) {
                // Each default subscription overwrites the price and text, so the last default in
                // the list wins.
                for (Subscriptions subscriptions : mFeed.getSubscriptions()) {
                    // Check for marked default one
                    if (subscriptions.isDefault()) {
                        subscriptionInfo.setPrice(subscriptions.getIap().getPrice());
                        freeTrialText = AppUtils.getFreeTrialText(subscriptions.getFreeTrial());
                    }
                }
            }

            subscriptionInfo.setLable(freeTrialText);
        } else {
            // For rows 0 to 3 the price comes from the tapped IAP, and the label is the duration
            // read from the subscription at the same index.
            subscriptionInfo.setPrice(iap.getPrice());
            if (mFeed != null && mFeed.getSubscriptions() != null) {
                // This reads the feed list after the reorder, so index 0 is the default
                // subscription if one exists.
                Subscriptions subscriptions = mFeed.getSubscriptions().get(index);
                String durationName = AppUtils.getDuration(subscriptions.getDuration());
                subscriptionInfo.setLable(durationName);
            }
        }

        // Stored before the purchase starts, so it is already in place when the purchase flow
        // runs.
        PersistentManager.setSubscriptionInfo(subscriptionInfo);

        PurchaseHelper.getInstance().startPurchaseProcess(getActivity(), iap.getIdentifier(), "subs");
    }

    /**
     * Adjusts toolbar and margin depending on whether a PlayerFragment sits in playerFrameLayout.
     * The host must be a MainActivity when that fragment exists.
     */
    private void fixTopBar() {
        if (getActivity() != null) {
            // With a player present, the margin drops to 0 for sub-sections; without one, it goes
            // back to 56dp.
            if (((PlayerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout)) != null) {
                if (isSubSection) {
                    setBottomMargin(Math.round(AppUtils.dipToPixels(getActivity(), 0)));
                }
                ((MainActivity) getActivity()).fixToolbar(true);
                ((MainActivity) getActivity()).fixedCoordinatorLayout(false);
            } else if (isSubSection) {
                setBottomMargin(Math.round(AppUtils.dipToPixels(getActivity(), 56)));
            }
        }
    }

    /**
     * Runs fixTopBar on every visibility change, as well as on resume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        fixTopBar();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Public form that applies the 56dp margin only for sub-sections.
     */
    public void setBottomMargin() {
        if (isSubSection) {
            setBottomMargin(Math.round(AppUtils.dipToPixels(getActivity(), 56f)));
        }

    }

    /**
     * Status and layout are refreshed before super.onResume.
     */
    @Override
    public void onResume() {
        updatePrintSubscriptionStatusOnUI();
        fixTopBar();
        super.onResume();
    }

    /*Updates the print subscription status shown on this window.*/
    public void updatePrintSubscriptionStatusOnUI(){
        // isSub is true for a digital subscriber or when the print all-access value is set; if
        // true, the purchase rows are swapped for the notice further down.
        boolean isSub = mPurchaseHelper.checkOnlyDigitalSubscriber()
                || PersistentManager.getPrintSubAllAccessValue();
        // Under the AppConstants brand check, a non-subscriber whose BConnectPreference reports an
        // active sub gets a disabled notice button.
        if (AppConstants.isBloomberg()) {
            BConnectPreference b = BConnectPreference.get();
            if (!isSub && b != null && b.getIsActiveSub()) {
                TextView button = (TextView) mPrintSubLayout.findViewById(R.id.printSubLoginButton);
                button.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                // Defaults to black; a metadata button colour shorter than seven characters also
                // falls back to black.
                String color="#000000";

                if (!AppUtils.isEmpty(loginUiMetaData) && !AppUtils.isEmpty(loginUiMetaData.getUnifiedLoginColor())
                        && !AppUtils.isEmpty(loginUiMetaData.getUnifiedLoginColor().getButtonTextColor())) {
                    color = loginUiMetaData.getUnifiedLoginColor().getButtonTextColor();
                }
                if(color.length() < 7){
                    color = "#000000";
                }
                // Prefixes "#55" as the alpha. Example: "#FF336699" keeps "336699" after dropping
                // two digits, giving "#55336699"; "#336699" gives the same result.
                String st2[] = color.split("#");
                String res= st2[1].length()>6?"#55"+st2[1].substring(2):"#55"+st2[1];

                button.setTextColor(Color.parseColor(res));
                button.setText("YOU HAVE AN ACTIVE SUBSCRIPTION");
            }
        } else {
            // Tag "2" makes printSubLoginCall treat the next tap as a logout.
            if (mPurchaseHelper.isPrintSubActive()) {
                TextView button = (TextView) mPrintSubLayout.findViewById(R.id.printSubLoginButton);
                button.setVisibility(View.VISIBLE);
                button.setTag("2");
                button.setText("LOG OUT");
            } else if ((AppUtils.isSingleSignOn() || PersistentManager.isUnifiedLogin()) && PersistentManager.isUserAuthenticationDone()) {
                TextView button = (TextView) mPrintSubLayout.findViewById(R.id.printSubLoginButton);
                button.setVisibility(View.VISIBLE);
                button.setTag("2");
                button.setText("LOG OUT");
            } else {
                // When logged out, the print layout and login list are restored only if the layout
                // was hidden; a cached all-access print value is cleared.
                if (mPrintSubLayout.getVisibility() == View.GONE) {
                    if (AppUtils.isUserSyncOn()) {
                        mPrintSubLayout.setVisibility(View.VISIBLE);
                    } else {
                        mPrintSubLayout.setVisibility(View.GONE);
                    }
                    if (!PersistentManager.isUnifiedLogin()) {
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        linearLayout.setVisibility(View.GONE);
                    }
                }
                if(PersistentManager.getPrintSubAllAccessValue()){
                    // Clear print validity.
                    mPurchaseHelper.logOutPrintSub();
                }
            }
        }

        // Rows are rebuilt on each resume, then hidden again if isSub is true.
        updateSubscriptionsInUI();
        if (isSub) {
            setSubscriptionActive();
        }
        // The following checks run in order, and the last one that matches decides whether the
        // login list and button are visible.
        if (PurchaseSynUtils.isPrintSubActive()) {
            linearLayout.setVisibility(View.GONE);
        }
        if (PersistentManager.isUnifiedLogin() && PersistentManager.isUserAuthenticationDone()) {
            linearLayout.setVisibility(View.GONE);
            mPrintSubLoginButton.setVisibility(View.VISIBLE);
        }

        // Single sign-on with authentication hides both the list and the button, overriding the
        // unified-login case above.
        if (CachingManager.isSingleSignOn() && PersistentManager.isUserAuthenticationDone()){
            linearLayout.setVisibility(View.GONE);
            mPrintSubLoginButton.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the cached local price for the IAP identifier, or null when the price list has no
     * entry.
     */
    private String getLocalPrice(Subscriptions subscriptions) {
        String localPrice = CachingManager.getPriceList().get(subscriptions.getIap().getIdentifier());
        return localPrice;
    }

    //Opens the print subscription login, or logs out of the print subscription.
    public void printSubLoginCall(View view) {
        // Tag "1" opens PrintSubActivity, tag "2" logs out, and any other tag does nothing. Under
        // the AppConstants brand check, an existing-subscriber screen opens instead.
        if (!AppConstants.isBloomberg()) {
            if (view.getTag().equals("1")) {
                Intent intent = new Intent(getActivity(), PrintSubActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("headerTitle", "Print");
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (view.getTag().equals("2")) {
                // The print logout comes first; the tag then switches to "1" so the next tap opens
                // the login screen.
                mPurchaseHelper.logOutPrintSub();
                TextView button = (TextView) view;
                button.setTransformationMethod(null);
                view.setTag("1");
                // Single sign-on logout also clears stored login data, the print-sub records, the
                // save file named from AppConfig.AppId and the cached save lists, then rebuilds
                // the rows.
                if (AppUtils.isSingleSignOn()) {
                    PersistentManager.clearFBData();
                    mPurchaseHelper.deleteAllRecordFromPrintSubTable();
                    MyApplication.getAppContext().deleteFile("Save" + AppConfig.AppId);
                    if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
                        CachingManager.getSaveItemList().clear();
                        CachingManager.getSaveList().clear();
                    }
                    mTextViewSubActive.setVisibility(View.GONE);
                    updateSubscriptionsInUI();
                } else if (PersistentManager.isUserAuthenticationDone()) {
                    // For an authenticated user, the button hides and the list shows only once the
                    // logout API reports success.
                    ApiManager.logoutFromApp(getActivity(), new OnApiSuccessListener() {
                        @Override
                        public void onSuccess() {
                            mPrintSubLoginButton.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    mPrintSubLoginButton.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                }

            }
        } else {
            Intent intent = new Intent(getActivity(), BloombergExistingSubscriberActivity.class);
            startActivity(intent);
        }
    }



    /**
     * Results 1001 and 1002 are handled the same way; 1000 comes from the login-option rows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK is forwarded: first to the Facebook SDK callback manager, then to
        // PurchaseHelper, and to super if the helper does not handle it.
        if (requestCode == 1001) {
            // Pass on the activity result to the helper for handling
            if (resultCode == Activity.RESULT_OK) {
                if (mPurchaseHelper == null) {
                    return;
                }

                CallbackManager callbackManager = FacebookManager.getCallbackManager();
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }

                if (!mPurchaseHelper.handleActivityResultForGoogle(requestCode, resultCode, data, getActivity())) {
                    // not handled, so handle it ourselves (here's where you'd
                    // perform any handling of activity results not related to in-app
                    // billing...
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d(this.getClass().getSimpleName(), "onActivityResult handled by GoogleIABHelper.");
                }
            }

        } else if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (mPurchaseHelper == null) {
                    return;
                }

                CallbackManager callbackManager = FacebookManager.getCallbackManager();
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }

                if (!mPurchaseHelper.handleActivityResultForGoogle(requestCode, resultCode, data, getActivity())) {
                    // not handled, so handle it ourselves (here's where you'd
                    // perform any handling of activity results not related to in-app
                    // billing...
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d(this.getClass().getSimpleName(), "onActivityResult handled by GoogleIABHelper.");
                }
            }
        }else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // After a login-option screen returns OK, an unauthenticated user is sent to
                // LoginActivity as a registration wall.
                if (!PersistentManager.isUserAuthenticationDone()){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    Bundle bundle = new Bundle();
                    // Three extras are copied from the returned intent when it has extras; missing
                    // keys become false, null or 0.
                    if (!AppUtils.isEmpty(data) && !AppUtils.isEmpty(data.getExtras())) {
                        Bundle extraBundle = data.getExtras();
                        bundle.putBoolean("isFromPrintSub", extraBundle.getBoolean("isFromPrintSub"));
                        bundle.putString("headerTitle",extraBundle.getString("headerTitle"));
                        bundle.putInt("viewPagerItem",extraBundle.getInt("viewPagerItem"));
                    }
                    bundle.putBoolean("isRegistrationWall", true);
                    bundle.putBoolean("isFromPrintSubs", true);
                    intent.putExtras(bundle);
                    // Uses request code 10003, which no branch of onActivityResult handles.
                    startActivityForResult(intent, 10003);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Returns the metadata best-value string, or "(best value)" when any part of the chain is null
     * or the string is empty.
     */
    private String getBestValue() {
        if (CachingManager.getLoginUiMetaData() == null
                || CachingManager.getLoginUiMetaData().getNewSub() == null
                || CachingManager.getLoginUiMetaData().getNewSub().getStrings() == null
                || TextUtils.isEmpty(CachingManager.getLoginUiMetaData().getNewSub().getStrings().getBestVal()))
            return "(best value)";
        else
            return CachingManager.getLoginUiMetaData().getNewSub().getStrings().getBestVal();
    }

    /**
     * Called after a purchase changes. It runs PurchaseHelper's login-wall step for the host
     * activity, then shows the active notice if the user now counts as subscribed. The rows are
     * not rebuilt here.
     */
    public void purchaseUpdate() {
        PurchaseHelper.getInstance().callLoginWallInCaseOfBloomberg(getActivity());
        boolean isSub = mPurchaseHelper.checkOnlyDigitalSubscriber()
                || PersistentManager.getPrintSubAllAccessValue();
        if (isSub) {
            setSubscriptionActive();
        }
    }
}
