/*
 * Runs AppFeedManager.refreshFeed(false) on the IntentService worker thread for each intent it
 * gets. The static isIntentServiceRunning flag lets other code see that the service is active.
 */
package core2.maz.com.core2.utills;

import android.app.IntentService;
import android.content.Intent;

import core2.maz.com.core2.data.api.AppFeedManager;

public class RefreshFeedService extends IntentService {
    public static boolean isIntentServiceRunning = false;
    public RefreshFeedService() {
        super("RefreshFeedService");
    }

    @Override
    public void onDestroy() {
        // The flag is cleared only here, after the service's work is done and it is destroyed.
        isIntentServiceRunning = false;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(!isIntentServiceRunning){ isIntentServiceRunning = true; }
        try {
            AppFeedManager.refreshFeed(false);
        } catch (Exception e) {
            // A failed refresh is only logged, and the flag stays set until onDestroy.
            e.printStackTrace();
        }
    }

}
