/*
 * Shows a timed sponsor splash screen built from the cached app feed, then hands off to
 * MainActivity. onCreate reads the notification flag before initializeView, which either redirects
 * straight to MainActivity when the feed has no sponsor or fills the header, logo, background and
 * optional action button from the Sponsor. onResume starts a Timer that opens MainActivity after
 * the sponsor's duration, and onPause cancels it, so leaving and returning restarts the full
 * countdown. Each exit path forwards the notification extras through getBundle when the screen was
 * opened from a notification.
 */
package core2.maz.com.core2.activities;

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

import core2.maz.com.core2.R;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.model.Feed;
import core2.maz.com.core2.model.SectionGradient;
import core2.maz.com.core2.model.Sponsor;
import core2.maz.com.core2.utills.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SponsorActivity extends AppCompatActivity
{

    private ImageView      sponsorImage;
    private TextView       sponsorHeader;
    private LinearLayout   sponsorContainer;
    private Timer          timer;
    /**
     * Display time in seconds taken from the sponsor's duration; onResume multiplies it by 1000
     * for the Timer delay.
     */
    private int            time;
    Sponsor sponsor;
    /**
     * Set in onCreate before initializeView runs, so even the early redirect to MainActivity
     * already knows whether to forward notification extras.
     */
    boolean isComeFromNotification=false;
    private TextView textViewSponsorAction;

    private ImageView backgroundImage;
    /**
     * Rebuilds the extras with "notification" forced to true plus the three notification strings;
     * it reads getExtras() directly, so callers only use it when isComeFromNotification is true,
     * which onCreate sets only when extras exist.
     */
    private Bundle getBundle(){
        String articleId=getIntent().getExtras().getString("articleId");
        String contentUrl=getIntent().getExtras().getString("content_url");
        String notificationUrl=getIntent().getExtras().getString("notification_lurl");
        Bundle bundle=new Bundle();
        bundle.putBoolean("notification",true);
        bundle.putString("articleId",articleId);
        bundle.putString("content_url",contentUrl);
        bundle.putString("notification_lurl",notificationUrl);
        return bundle;
    }

    /**
     * It will create gradient drawable with colors TOP to Bottom
     * @param sg gradient holding the top and bottom colors
     * @return drawable with the gradient
     */
    private GradientDrawable getGradientShape(SectionGradient sg)
    {
        // Index 0 is the top color and index 1 the bottom; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        int[] gradientColors = {Color.parseColor(sg.getTop()), Color.parseColor(sg.getBottom())};

        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
    }

    /**
     * This will check which type of background sponsor has
     * 1. Gradient
     * 2. Solid Color
     * 3. Poster
     * @return int 1 for gradient , 0 for color solid , 2 for poster
     */
    private int getSponsorBackground()
    {
        // The gradient takes priority over a solid color even when both are set; for example, a
        // null gradient with an empty bgColor returns 2 and falls through to the poster image.
        SectionGradient sectionGradient = sponsor.getSponsorBGGradient();
        String color = sponsor.getBgColor();
        if (sectionGradient != null)
        {
            //gradient
            return 1;
        }
        else if (!AppUtils.isEmpty(color))
        {
            //solid background
            return 0;
        }
        //Image Background
        return 2;
    }

    /**
     * This will initialize view from Layout file
     */
    private void initializeView()
    {
        sponsorImage = (ImageView) findViewById(R.id.sponsorLogo);
        sponsorHeader = (TextView) findViewById(R.id.sponsorHeader);
        sponsorContainer = (LinearLayout) findViewById(R.id.sponsorContainer);
        textViewSponsorAction = (TextView) findViewById(R.id.textViewSponsorAction);
        backgroundImage=(ImageView)findViewById(R.id.backgroundImage);

        Feed feed = CachingManager.getAppFeed();
        // Clearing the task means Back from MainActivity cannot return to this empty sponsor
        // screen.
        if(feed ==null|| feed.getSponsor()==null){
            Intent intent=new Intent(this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if(isComeFromNotification){
                intent.putExtras(getBundle());
            }
            startActivity(intent);
            finish();
        }
        else
        {
            sponsor = feed.getSponsor();
            // Always non-null here because the branch above handles a missing sponsor, which is
            // why the logging call below can dereference sponsor.
            if (sponsor != null)
            {
                sponsorHeader.setText(sponsor.getHeader());
                setSponsorImage();
                time = sponsor.getDuration();
                setSponsorBackground();
                String actionText = sponsor.getActionText();
                // The button is shown only when both the action text and the action URL are
                // non-empty; otherwise it keeps the visibility set in the layout.
                if(!AppUtils.isEmpty(actionText) && sponsor.getActionUrl()!=null && !sponsor.getActionUrl().isEmpty()) {
                    setSponsorActionButton(actionText);
                }
            }
            MParticleHandler.logEventToMParticleServer("Ads", "SponsorScreen", sponsor
                    .getName());
        }
    }

    private void setSponsorActionButton(String actionText) {
        textViewSponsorAction.setVisibility(View.VISIBLE);
        textViewSponsorAction.setText(actionText);
        final String actionUrl = sponsor.getActionUrl();
        textViewSponsorAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MParticleHandler.logEventToMParticleServer("Ads", "SponsorScreenAction", sponsor
                            .getName());

                    // Unlike the timer and redirect paths, this intent sets no task-clearing
                    // flags; MainActivity receives the action URL with the deeplinkAction flag.
                    Intent intent = new Intent(SponsorActivity.this, MainActivity.class);
                    if (isComeFromNotification) {
                        intent.putExtras(getBundle());
                    }
                    intent.putExtra("deeplinkAction",true);
                    intent.putExtra("actionUrl",actionUrl);
                    startActivity(intent);
                    finish();
                }
                catch (ActivityNotFoundException e){
                    Toast.makeText(SponsorActivity.this,"No application can handle this request.\n Please install a webbrowser",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This will set background of Sponsor Screen Gradient , Poster & Solid Color
     */
    private void setSponsorBackground()
    {
        int type = getSponsorBackground();
        if (type == 1)
        {
            sponsorContainer.setBackground(getGradientShape(sponsor.getSponsorBGGradient()));
        }
        else if (type == 0)
        {
            sponsorContainer.setBackgroundColor(Color.parseColor(sponsor.getBgColor()));
        }
        else
        {
            // BG Image
            Drawable drawable = FileManager.getDrawableFromImageName("sponsorbgimage.png");
            if (drawable != null)
                backgroundImage.setImageDrawable(drawable);
        }
    }

    private void setSponsorImage()
    {
        // The logo is read from a fixed file name and left unchanged when no bitmap is returned.
        Bitmap bitmap = FileManager.getBitmapFromImageName("sponsorimage.png");
        if (bitmap != null)
            sponsorImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsor);
        if (getIntent()!=null && getIntent().getExtras()!=null) {
            isComeFromNotification=getIntent().getExtras().getBoolean("notification");
        }
        initializeView();
        AppUtils.setStatusBarColor(SponsorActivity.this);
    }

    @Override
    protected void onPause()
    {
        // Cancelling here stops the countdown from launching MainActivity while the screen is in
        // the background.
        if (timer != null)
            timer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
            // A fresh Timer is created on every resume because a cancelled Timer cannot schedule
            // new tasks; with a duration of 5, the task fires after 5000 ms.
            timer = new Timer();
            timer.schedule(new TimerTask()
            {

                @Override
                public void run()
                {
                    // Runs on the Timer's background thread, not the UI thread; it clears the task
                    // so the sponsor screen is not left on the back stack.
                    Intent intent = new Intent(SponsorActivity.this, MainActivity.class);
                    if(isComeFromNotification){
                        intent.putExtras(getBundle());
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }, time * 1000);
            // Logged on every resume, so returning to the screen records another screen view.
            MParticleHandler.logScreenView("SponsorScreen|"+sponsor
                    .getName(), "Screen Views for SponsorScreen");
    }
}
