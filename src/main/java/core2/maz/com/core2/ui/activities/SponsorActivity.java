/*
 * Shows a timed sponsor splash screen built from the cached app feed, then moves on to
 * MainActivity, sometimes through a data-privacy consent screen first. onCreate reads a
 * notification flag from the intent, and initializeView fills in the header, logo, background and
 * an optional action button. onResume starts a timer that lasts the sponsor's duration in seconds.
 * When the timer ends or the action button is pressed, checkDataPrivacyConditions runs with
 * request code 614 or 615. It either launches DataPrivacyActivity for a result or calls
 * handleStatusBasedCall directly, and onActivityResult maps the returned code back onto the same
 * two exits.
 */
package core2.maz.com.core2.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torritra.customLayouts.image.MazImageView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.responsemodel.GdprData;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.SectionGradient;
import core2.maz.com.core2.data.model.Sponsor;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.gdpr.DataPrivacyActivity;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.utills.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SponsorActivity extends AppCompatActivity {

    private MazImageView sponsorImage;
    private TextView sponsorHeader;
    private LinearLayout sponsorContainer;
    private TextView textViewSponsorAction;
    private ImageView backgroundImage;

    Sponsor sponsor;
    private Timer timer;
    /**
     * Seconds to stay on screen; -1 means no timer, and it is only replaced when a sponsor exists,
     * so onResume schedules nothing without one.
     */
    private int time = -1;

    /**
     * When true, both exits copy the notification extras from getBundle into the MainActivity
     * intent.
     */
    boolean isComeFromNotification = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsor );
        // getBoolean returns false when the "notification" key is absent, so the flag stays off
        // for ordinary launches.
        if (getIntent() != null && getIntent().getExtras() != null)
            isComeFromNotification = getIntent().getExtras().getBoolean("notification");
        initializeView();
        AppUtils.setStatusBarColor(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards the state the superclass just saved, so a recreated screen
        // rebuilds everything from the feed in onCreate.
        outState.clear();
    }

    private void initializeView () {

        sponsorImage = findViewById(R.id.sponsorLogo);
        sponsorHeader = findViewById(R.id.sponsorHeader);
        sponsorContainer = findViewById(R.id.sponsorContainer);
        textViewSponsorAction = findViewById(R.id.textViewSponsorAction);
        backgroundImage = findViewById(R.id.backgroundImage);
        Feed feed = CachingManager.getAppFeed();
        if ((feed != null) && (feed.getSponsor() != null)) {
            sponsor = feed.getSponsor();
            if (sponsor != null) {
                sponsorHeader.setText(sponsor.getHeader());
                setSponsorImage(sponsor.getImage());
                // Stored here because onResume, which runs after onCreate, reads it to schedule
                // the exit; a duration of 5 gives a 5000 ms delay.
                time = sponsor.getDuration();
                setSponsorBackground();
                String buttonText = sponsor.getActionText();
                // The button is set up only when the text is non-empty and the action URL is
                // non-null and non-empty; otherwise setSponsorActionButton is never called, so
                // code 615 cannot arise.
                if (!AppUtils.isEmpty(buttonText) && sponsor.getActionUrl() != null &&
                        !sponsor.getActionUrl().isEmpty())
                    setSponsorActionButton(buttonText);

            }
            GoogleAnalyaticHandler.logEventToGA("Ads", "Sponsor Screen View", sponsor.getName());
        } else {
            // With no feed or no sponsor, time stays -1 and no timer will fire, so the screen
            // leaves at once through the privacy check using the plain-exit code.
            checkDataPrivacyConditions(614);
        }
    }

    /**
     * Only authenticated users are checked. Missing first-party consent with partner data present
     * opens the consent screen with type 0; otherwise, missing third-party consent with
     * third-party data present opens it with type 2. In every other case the matching exit runs at
     * once. The consent screen is opened with skip=true, and its result comes back to
     * onActivityResult under the same request code.
     */
    private void checkDataPrivacyConditions(int requestCode) {
        if (PersistentManager.isUserAuthenticationDone()) {
            boolean isDataPrivacyToShow = false;
            Intent dataPrivacyView = new Intent(this, DataPrivacyActivity.class);
            GdprData gdprData = CachingManager.getGdprData();
            int type = 0;
            if (!PersistentManager.isGdprConsent() && !AppUtils.isEmpty(gdprData) &&
                    !AppUtils.isEmpty(gdprData.getPrivacy()) && !AppUtils.isEmpty(gdprData.getPrivacy().getPartner())) {
                isDataPrivacyToShow = true;
                type = 0;
            } else if (!PersistentManager.isThirdPartyGdprConsent() && !AppUtils.isEmpty(gdprData) &&
                    !AppUtils.isEmpty(gdprData.getPrivacy()) && !AppUtils.isEmpty(gdprData.getPrivacy().getThird_party())) {
                isDataPrivacyToShow = true;
                type = 2;
            } else {
                handleStatusBasedCall(requestCode);
            }
            if (isDataPrivacyToShow) {
                dataPrivacyView.putExtra("type", type);
                dataPrivacyView.putExtra("skip", true);
                startActivityForResult(dataPrivacyView, requestCode);
            }
        } else {
            handleStatusBasedCall(requestCode);
        }
    }

    /**
     * 614 is the plain exit and 615 the sponsor-action exit; any other code does nothing.
     */
    private void handleStatusBasedCall(int requestCode) {
        if (requestCode == 614) {
            handleSponsorNullCase();
        } else if (requestCode == 615) {
            handleSponsorActionCase();
        }

    }

    private void handleSponsorNullCase() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (isComeFromNotification) {
            intent.putExtras(getBundle());
        }
        startActivity(intent);
        // Finishing removes the sponsor screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();

    }

    private void handleSponsorActionCase() {
        Intent intent = new Intent(this, MainActivity.class);
        if (isComeFromNotification) {
            intent.putExtras(getBundle());
        }
        // Passes the sponsor's action URL to MainActivity under the deeplinkAction flag; sponsor
        // is non-null here because 615 only comes from the button, which exists only when a
        // sponsor was loaded.
        intent.putExtra("deeplinkAction", true);
        intent.putExtra("actionUrl", sponsor.getActionUrl());

        startActivity(intent);
        finish();
    }

    // 1 = gradient, 0 = solid colour, 2 = background image
    private int getSponsorBackground() {
        // A gradient wins over a colour: if both are set the result is 1, and if neither is set it
        // is 2.
        SectionGradient gradient = sponsor.getSponsorBGGradient();
        String bgColor = sponsor.getBgColor();
        return (gradient != null) ? 1 : (!AppUtils.isEmpty(bgColor)) ? 0 : 2;
    }

    private void setSponsorActionButton(String buttonText) {
        textViewSponsorAction.setVisibility(View.VISIBLE);
        textViewSponsorAction.setText(buttonText);
        textViewSponsorAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The catch covers the activity launch that checkDataPrivacyConditions may start
                // on this click, showing a toast instead of crashing.
                try {
                    GoogleAnalyaticHandler.logEventToGA("Ads", "Sponsor Screen Action", sponsor.getName() + " | " + sponsor.getActionText());
                    checkDataPrivacyConditions(615);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SponsorActivity.this, "No application can handle this request.\n" +
                            " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    private void setSponsorBackground() {
        int gradientAvailable = getSponsorBackground();
        if (gradientAvailable == 1) {
            sponsorContainer.setBackground(getGradientShape(sponsor.getSponsorBGGradient()));
        }
        else if (gradientAvailable == 0){
            // The colour string is turned into a colour int by CachingManager.getColor before it
            // is applied.
            sponsorContainer.setBackgroundColor(CachingManager.getColor(sponsor.getBgColor()));
        } else {
            // The fallback reads a locally stored image; if that file cannot be loaded, the
            // background is left unchanged.
            Drawable drawable = FileManager.getDrawableFromImageName("sponsorbgimage.png");
            if (drawable != null) {
                backgroundImage.setImageDrawable(drawable);
            }
         }
    }

    private GradientDrawable getGradientShape (SectionGradient gradient) {

        // Color.parseColor throws IllegalArgumentException on an unparseable string; the top
        // colour is drawn at the top and the bottom colour at the bottom.
        int[] gradientColors = {Color.parseColor(gradient.getTop()),
                Color.parseColor(gradient.getBottom())};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                gradientColors);
        return gradientDrawable;
    }

    private void setSponsorImage(String imageUrl) {
        // A locally stored bitmap is preferred; the remote image URL is only loaded when no such
        // file is available.
        Bitmap bitmap = FileManager.getBitmapFromImageName("sponsorimage.png");
        if (bitmap != null) {
            sponsorImage.setImageBitmap(bitmap);
        } else {

            sponsorImage.loadImage(imageUrl);
        }

    }

   @Override
    protected void onResume() {
        super.onResume();
       if (time != -1) {
           // A new Timer is made on each resume because the one cancelled in onPause cannot be
           // reused; the task runs on the timer's background thread after time*1000 ms.
           timer = new Timer();
           timer.schedule(new TimerTask() {
               @Override
               public void run() {
                   checkDataPrivacyConditions(614);
               }
           }, (time * 1000));
       }
    }

    @Override
    protected void onPause() {
        // Cancelling on pause stops the screen from leaving while it is in the background; when
        // the user returns, onResume starts the full duration again.
        if (timer != null)
            timer.cancel();
        super.onPause();
    }

    private Bundle getBundle() {
        // Only three notification keys are forwarded. This is called only when
        // isComeFromNotification is true, which needs non-null extras.
        String articleId = getIntent().getExtras().getString("articleId");
        String url = getIntent().getExtras().getString("content_url");
        String lurl = getIntent().getExtras().getString("notification_lurl");

        Bundle bundle = new Bundle();
        bundle.putBoolean("notification", true);
        bundle.putString("articleId", articleId);
        bundle.putString("content_url", url);
        bundle.putString("notification_lurl", lurl);
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK continues by request code. RESULT_CANCELED always takes the plain exit, even
        // after the action button was pressed, and any other result code does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 614:{
                    handleSponsorNullCase();
                    break;
                }
                case 615: {
                    handleSponsorActionCase();
                    break;
                }
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            handleSponsorNullCase();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
