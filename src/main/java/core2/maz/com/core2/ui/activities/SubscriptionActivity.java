/*
 * Hosts the membership purchase screen under a themed toolbar and returns to the caller as soon as
 * an active subscription is found. onCreate stores the caller's position, event type, identifier
 * and deep-link URL, colours the toolbar and status bar from the cached feed, and puts a
 * MembershipFragment in f_container. Each onResume reads BConnectPreference and, unless the screen
 * was opened from settings, finishes with RESULT_OK when a subscription is active. Purchase
 * broadcasts, activity results and the sub-login click are all passed to the fragment found in
 * f_container.
 */
package core2.maz.com.core2.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.audioplayer.audioutils.GlobalPlayerManager;
import core2.maz.com.core2.ui.fragments.MembershipFragment;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.BConnectPreference;

public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.toolBarHeader)
    MazImageView toolBarHeader;


    private Feed mFeed;

    private String eventType = "";
    private String identifier = "";
    private String deepLinkContentUrl = "";
    /**
     * -1 means the caller gave no position; in that case the success result carries no data
     * intent.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_layout);
        ButterKnife.bind(this);
        GoogleAnalyaticHandler.logScreenView("Subscribe Window", "");

        if (getIntent() != null && getIntent().getExtras() != null) {

            Bundle bundle = getIntent().getExtras();

            // getInt returns 0 for a missing key, so a caller that sends extras without "position"
            // ends up with 0, not -1.
            position = bundle.getInt("position");
            eventType = bundle.getString("event_type");
            identifier = bundle.getString("identifier");
            deepLinkContentUrl = bundle.getString("deep_link_content_url");
        }

        mFeed = CachingManager.getAppFeed();
        setStatusBarColor();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        if (!AppUtils.isEmpty(mFeed)) {
            toolbar.setBackgroundColor(CachingManager.getColor(mFeed.getPrimaryColor()));
        }
        if (!AppUtils.isEmpty(mFeed) && !AppUtils.isEmpty(mFeed.getLogo())) {
            toolBarHeader.loadImage(mFeed.getLogo());
        }

        init();
    }

    private void setStatusBarColor() {

        if (mFeed != null) {
            getWindow().setStatusBarColor(CachingManager.getPrimaryColor(mFeed, this));
        } else {
            getWindow().setStatusBarColor(ContextCompat.
                    getColor(this, R.color.kSplashBackgroundColor));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Drops the state the superclass just saved, so a recreated screen starts fresh from
        // onCreate.
        outState.clear();
    }

    private void init() {
        loadMembershipFragment();
    }

    private void loadMembershipFragment() {
        MembershipFragment membershipFragment = new MembershipFragment();
        // commitAllowingStateLoss lets the replacement go through even if state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.f_container, membershipFragment).commitAllowingStateLoss();
    }

    /**
     * Bound to tv_cancel. Finishing without setResult leaves the default RESULT_CANCELED for the
     * caller.
     */
    @OnClick(R.id.tv_cancel)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        // The receiver is only registered while the screen is resumed and is removed in onPause,
        // so "purchase-success" broadcasts sent while paused are not delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPurchaseUpdateReceiver, new IntentFilter("purchase-success"));
        GlobalPlayerManager.sendPausePlayer(this);

        Intent intent = getIntent();
        boolean isSettings = false;
        if(intent.hasExtra("isSettings"))
            isSettings = intent.getBooleanExtra("isSettings",false);
        BConnectPreference preference = BConnectPreference.get();
        // When the screen was opened from settings, it stays open even with an active
        // subscription.
        if (!isSettings && preference.getIsActiveSub()) {

            Intent returnIntent = null;

            // The stored extras are echoed back only when a position was supplied, so the caller
            // can resume what it was doing.
            if (position != -1) {
                returnIntent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putString("event_type", eventType);
                bundle.putString("identifier", identifier);
                bundle.putString("deep_link_content_url", deepLinkContentUrl);
                returnIntent.putExtras(bundle);
            }

            setResult(RESULT_OK, returnIntent);
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPurchaseUpdateReceiver);
        super.onPause();
    }

    private BroadcastReceiver mPurchaseUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Casting assumes the fragment in f_container is the MembershipFragment installed by
            // loadMembershipFragment.
            MembershipFragment membershipFragment = ((MembershipFragment) getSupportFragmentManager().findFragmentById(R.id.f_container));
            if (!AppUtils.isEmpty(membershipFragment)) {
                membershipFragment.purchaseUpdate();
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("SubscriptionActivity", "onActivityResult: ");

        MembershipFragment membershipFragment = ((MembershipFragment) getSupportFragmentManager().findFragmentById(R.id.f_container));

        if (membershipFragment != null) {
            // Results are passed to the fragment by hand so it sees requests that were delivered
            // to this activity.
            membershipFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes, giving the same cancelled result as the cancel button.
        finish();
    }

    public void printSubLoginCall(View view) {
        MembershipFragment membershipFragment = ((MembershipFragment) getSupportFragmentManager().findFragmentById(R.id.f_container));

        if (membershipFragment != null) {
            // Passes the clicked view to the fragment; nothing happens if no fragment is attached.
            membershipFragment.printSubLoginCall(view);
        }
    }
}
