/*
 * Builds the settings screen from views bound in onCreate and routes every row tap through
 * onClick, which branches on the view id. The two switches save the user's choice as soon as they
 * change, together with a flag that the user has chosen, and that flag decides whether the stored
 * value or a default is used when the screen opens. The sign-in rows are recomputed in onResume,
 * so returning from LoginActivity or finishing a logout shows the current state. Web pages open
 * through openPage, which ignores empty URLs. Clearing PDFs empties the folder PdfViewerActivity
 * reads, so the next open downloads the file again.
 */
package core2.maz.com.core2.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.api.responsemodel.GdprData;
import core2.maz.com.core2.data.model.UnifiedLoginUrls;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.autocache.ClearAutoCacheAsyncTask;
import core2.maz.com.core2.features.debug.DebugAnalyticsActivity;
import core2.maz.com.core2.features.gdpr.PrivacyWebActivity;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.ui.login.LoginActivity;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.OnApiSuccessListener;
import core2.maz.com.core2.utills.Utils;

/**
 * Settings: sign in or out, restore purchases, the subscription screen, the offline-cache and
 * captions switches, clear cache and downloaded PDFs, the legal pages and, on staging builds, the
 * testing options. Views are bound by SettingActivity_ViewBinding.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * These fields are package-private because ButterKnife's generated binder assigns them
     * directly. All of them are null until ButterKnife.bind runs in onCreate.
     */
    Toolbar toolbarContainer;
    LinearLayout linLaySettings;
    TextView toolbar_title;
    LinearLayout linLayLogin;
    TextView tv_save_content;
    View view_create_account;
    RelativeLayout rel_create_account;
    TextView login;
    TextView logout;
    TextView tv_subscriptions;
    View viewSubHeader;
    LinearLayout linLaySubscription;
    TextView tv_subscription_settings;
    TextView tvSubscriptionHelp;
    TextView restore;
    TextView tv_help;
    TextView tvFAQ;
    View viewFAQ;
    TextView tvAppHelp;
    View line_view;
    TextView deletePdf;
    SwitchCompat scAutoCache;
    TextView tvClearCache;
    LinearLayout linLay_data;
    LinearLayout linLay_location;
    LinearLayout linLay_cations;
    TextView tv_captions_on;
    SwitchCompat sc_captions;
    TextView tv_data;
    TextView tv_location;
    TextView tv_countryName;
    TextView tv_legal;
    TextView privacyPolicy;
    TextView terms;
    LinearLayout linLay_testing;
    TextView tv_testing_option;
    TextView tv_maz;
    RelativeLayout progressContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come after setContentView and before any field is used; setSupportActionBar below
        // would otherwise get a null toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbarContainer);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AppUtils.setToolBarAndStatusBarColor(toolbarContainer, this);

        // The stored value counts once the user has chosen; until then auto-cache is on and
        // captions follow the system setting (AutoCacheUtils, Utils.isCaptionEnabled).
        scAutoCache.setChecked(!PersistentManager.isAutoCacheUserEnabled() || PersistentManager.isAutoCacheEnabled());
        // The listener is attached after setChecked so that setting the initial state does not
        // write a choice. For example, with the chosen flag unset the switch shows on; with it set
        // and the stored value false, it shows off.
        scAutoCache.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the flag makes the stored value, not the default, count from now on.
                PersistentManager.setIsAutoCacheUserEnabled(true);
                PersistentManager.setIsAutoCacheEnabled(isChecked);
            }
        });
        // As with auto-cache, the state is set before the listener is attached.
        sc_captions.setChecked(Utils.isCaptionEnabled(this));
        sc_captions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PersistentManager.setIsCaptionUserEnabled(true);
                PersistentManager.setIsCaptionsEnabled(isChecked);
            }
        });
        // The testing row appears only on staging builds, and the location row is always hidden.
        linLay_testing.setVisibility(AppConfig.IS_STAGING ? View.VISIBLE : View.GONE);
        linLay_location.setVisibility(View.GONE);
        setFaqAndHelpRows();
        GdprData gdprData = CachingManager.getGdprData();
        // Every level of the GDPR data may be missing. The row's text is replaced only when the
        // text is non-empty; otherwise the layout's own text stays.
        if (gdprData != null && gdprData.getPrivacy() != null && gdprData.getPrivacy().getMaz() != null
                && !AppUtils.isEmpty(gdprData.getPrivacy().getMaz().getText())) {
            tv_maz.setText(gdprData.getPrivacy().getMaz().getText());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because signing in or out can happen on another screen.
        updateLoginRows();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Sign in shows for a signed-out user and sign out for a signed-in one; both need user sync.
     */
    private void updateLoginRows() {
        boolean isUserSync = AppUtils.isUserSyncOn();
        boolean isLoggedIn = PersistentManager.isUserAuthenticationDone();
        // Example: with user sync on and the user signed in, the section and the logout row show
        // while sign-in and create-account hide. With sync off, the whole section hides whatever
        // the login state.
        linLayLogin.setVisibility(isUserSync ? View.VISIBLE : View.GONE);
        login.setVisibility(isUserSync && !isLoggedIn ? View.VISIBLE : View.GONE);
        rel_create_account.setVisibility(isUserSync && !isLoggedIn ? View.VISIBLE : View.GONE);
        logout.setVisibility(isUserSync && isLoggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * FAQ and help rows show only when their page is configured.
     */
    private void setFaqAndHelpRows() {
        tvFAQ.setVisibility(AppUtils.isEmpty(getString(R.string.kFAQUrl)) ? View.GONE : View.VISIBLE);
        // The divider copies the FAQ row's visibility, so it must be set after tvFAQ.
        viewFAQ.setVisibility(tvFAQ.getVisibility());
        tvAppHelp.setVisibility(AppUtils.isEmpty(getString(R.string.kAppHelpUrl)) ? View.GONE : View.VISIBLE);
        tvSubscriptionHelp.setVisibility(AppUtils.isEmpty(getString(R.string.kSubscriptionHelpUrl)) ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles taps for every actionable row by view id. Ids without a branch are ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textViewSettingLogIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            // The extra key is spelled as LoginActivity expects.
            intent.putExtra("is_comimg_from_setting", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        } else if (id == R.id.textViewSettingLogout) {
            // The spinner is hidden only in onSuccess, which also refreshes the sign-in rows.
            progressContainer.setVisibility(View.VISIBLE);
            ApiManager.logoutFromApp(this, new OnApiSuccessListener() {
                @Override
                public void onSuccess() {
                    progressContainer.setVisibility(View.GONE);
                    updateLoginRows();
                }
            });
        } else if (id == R.id.tv_subscription_settings) {
            Intent intent = new Intent(this, SubscriptionActivity.class);
            intent.putExtra("isSettings", true);
            startActivity(intent);
        } else if (id == R.id.restore) {
            PurchaseHelper.getInstance().fetchAllPurchases("Settings");
            // The toast appears right after the fetch is started, without waiting for its outcome.
            Toast.makeText(this, getString(R.string.setting_restore_done), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.tvClearCache) {
            new ClearAutoCacheAsyncTask(this, true).execute();
        } else if (id == R.id.deletePdf) {
            // Removes the downloaded PDFs, so PdfViewerActivity will fetch each one again on its
            // next open.
            AppUtils.deleteRecursiveCache(FileManager.getFolderOnExternalDirectory("Pdfs"));
            Toast.makeText(this, getString(R.string.setting_pdfs_deleted), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.tvFAQ) {
            openPage(getString(R.string.kFAQUrl));
        } else if (id == R.id.tvAppHelp) {
            openPage(getString(R.string.kAppHelpUrl));
        } else if (id == R.id.tvSubscriptionHelp) {
            openPage(getString(R.string.kSubscriptionHelpUrl));
        } else if (id == R.id.textViewSettingPrivacyPolicy) {
            UnifiedLoginUrls urls = CachingManager.getUnifiedLoginUrls();
            // A missing URL config passes null, which openPage ignores.
            openPage(urls != null ? urls.getPolicyUrl() : null);
        } else if (id == R.id.textViewSettingTermsAndCondition) {
            UnifiedLoginUrls urls = CachingManager.getUnifiedLoginUrls();
            openPage(urls != null ? urls.getTermsUrl() : null);
        } else if (id == R.id.tv_maz) {
            GdprData gdprData = CachingManager.getGdprData();
            openPage(gdprData != null && gdprData.getPrivacy() != null && gdprData.getPrivacy().getMaz() != null
                    ? gdprData.getPrivacy().getMaz().getUrl() : null);
        } else if (id == R.id.tv_testing_option) {
            startActivity(new Intent(this, DebugAnalyticsActivity.class));
        }
    }

    private void openPage(String url) {
        // URLs that AppUtils.isEmpty flags open nothing, so a row without a page does nothing when
        // tapped.
        if (!AppUtils.isEmpty(url)) {
            Intent intent = new Intent(this, PrivacyWebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
