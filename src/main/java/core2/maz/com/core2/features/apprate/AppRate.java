/*
 * Decides on each init call whether to show the rate-us dialog, using the state kept in
 * AppRatePreference. If the user agrees, it opens the app's Play Store listing. Each init call
 * adds one launch, so it should run once per launch. Rating or declining sets the don't-show flag,
 * which stops every later prompt; choosing Later stores nothing.
 */
package core2.maz.com.core2.features.apprate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * The rate-us prompt: asked once the user has bought a subscription or opened it
 * LAUNCHES_UNTIL_PROMPT times, until the user rates or declines.
 */
public class AppRate {
    /**
     * Once the count reaches this value, every later init shows the prompt until the user rates or
     * declines.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private final Activity activity;

    public AppRate(Activity activity) {
        this.activity = activity;
    }

    public void init() {
        if (AppRatePreference.isDontShowAgain()) {
            return;
        }
        // Counts this launch before the check, so the fifth call is the first to prompt when no
        // subscription has been bought.
        int launches = AppRatePreference.incrementLaunchCount();
        // A bought subscription triggers the prompt at once, whatever the launch count.
        if (AppRatePreference.isSubscriptionPurchase() || launches >= LAUNCHES_UNTIL_PROMPT) {
            showDialog();
        }
    }

    private void showDialog() {
        // Skips the dialog on an activity that is finishing; the launch has already been counted.
        if (activity.isFinishing()) {
            return;
        }
        // Of the three buttons, Rate now and No, thanks both stop future prompts. Later has no
        // listener, so it only closes the dialog and the prompt returns on the next init.
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before leaving for the store, so the prompt stays off even if the
                        // store cannot be opened.
                        AppRatePreference.setDontShowAgain();
                        openStore();
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppRatePreference.setDontShowAgain();
                    }
                })
                .show();
    }

    private void openStore() {
        String packageName = activity.getPackageName();
        try {
            // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
            // sends the user to the web listing built from the same package name.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
