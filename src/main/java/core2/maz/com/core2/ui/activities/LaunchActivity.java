package core2.maz.com.core2.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.features.autocache.AutoCacheUtils;
import core2.maz.com.core2.features.secretunlock.SecretUnlock;

import java.lang.ref.WeakReference;

/**
 * The start of the core2 half: loads the app feed and its item feeds (AppFeedManager, through the
 * MazConnect client, into CachingManager), starts caching the sections' articles for offline
 * reading, then opens SponsorActivity. When the server cannot be reached the copy kept by the last
 * load is used; with none, SponsorActivity and MainActivity show their no-feed handling.
 */
public class LaunchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.kSplashBackgroundColor));
        // A stored secret code is checked with the server again (a refused one is revoked) before
        // the feed loads, as both tasks run one after the other.
        SecretUnlock.getInstance(getApplicationContext()).requestSecretCode();
        new LoadFeedAsyncTask(this).execute();
    }

    private static class LoadFeedAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference, so a pending task does not keep a closed launcher alive; onPostExecute
         * must handle a cleared reference.
         */
        private final WeakReference<Activity> activity;

        LoadFeedAsyncTask(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The network load is tried first. If it throws, the stored copy from the last
                // load is used. If that fails too, the task still ends and the next screen opens.
                AppFeedManager.refreshFeed(false);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    AppFeedManager.refreshFeed(true);
                } catch (Exception storageException) {
                    storageException.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Auto-caching starts before the launcher check, so it runs even when the launcher is
            // gone or finishing.
            AutoCacheUtils.autoCacheFeed(AppFeedManager.autoCacheFeedList);
            Activity launcher = activity.get();
            // A launcher that was closed or is finishing starts nothing more.
            if (launcher == null || launcher.isFinishing())
                return;
            launcher.startActivity(new Intent(launcher, SponsorActivity.class));
            launcher.finish();
        }
    }
}
