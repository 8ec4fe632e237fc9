/*
 * Deletes the auto-cache "Archive" folder on a background thread. It then optionally tells the
 * user and refills the cache from the stored feed list.
 */
package core2.maz.com.core2.features.autocache;

import android.app.Activity;
import android.os.AsyncTask;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;

public class ClearAutoCacheAsyncTask extends AsyncTask<Void, Void, Void> {
    private Activity activity;
    private boolean isDialog;

    public ClearAutoCacheAsyncTask(Activity activity, boolean isDialog) {
        this.activity = activity;
        this.isDialog = isDialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Any failure, including one while locating the folder, is printed and swallowed, so
        // onPostExecute still runs and re-caches.
        try {
            File file = FileManager.getFolderOnExternalDirectory("Archive");
            if (file.exists()) {
                AppUtils.deleteRecursiveCache(file);
            }
        } catch (Exception mException) {
            mException.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // onPostExecute runs on the UI thread after deletion. The dialog needs the activity, so it
        // is shown before the reference is cleared.
        if (isDialog) {
            UiUtil.showAlertDialog(activity, "Cache Deleted", false);
        }
        activity = null;
        // autoCacheFeed runs synchronously here and does nothing when offline or when caching is
        // off.
        if (AppFeedManager.autoCacheFeedList != null)
            AutoCacheUtils.autoCacheFeed(AppFeedManager.autoCacheFeedList);
    }
}
