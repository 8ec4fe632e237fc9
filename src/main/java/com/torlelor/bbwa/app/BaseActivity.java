package com.torlelor.bbwa.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.debug.DebugUtils;

/**
 * Base of the app's screens. It knows whether it is visible, and while visible it tells the user
 * when the download service stopped for lack of space or lost its connection.
 */
public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    private boolean activityVisible;

    /**
     * The broadcast that makes the download service abort its downloads for lack of space.
     */
    public static Intent createLowMemoryIntent() {
        // Reads the application singleton, so it needs BusinessweekApplication.onCreate to have
        // run first.
        return new Intent(BusinessweekApplication.getInstance().getString(R.string.ACTION_LOW_DISK_DETECTED));
    }

    private final BroadcastReceiver downloadNoticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dialog fragments are shown only on a visible screen that is not finishing; a notice
            // arriving otherwise is dropped, not queued.
            if (!isActivityVisible() || isFinishing()) {
                return;
            }
            String action = intent.getAction();
            if (context.getString(R.string.ACTION_NOTIFY_USER_LOW_DISK_DETECTED).equals(action)) {
                // getStringExtra gives null when the extra is absent, and that null goes to the
                // dialog.
                String issueTitle = intent.getStringExtra(context.getString(R.string.tag_download_issue_title));
                LowOnSpaceDialogFragment.newInstance(issueTitle).show(getFragmentManager(), LowOnSpaceDialogFragment.class.getSimpleName());
            } else if (context.getString(R.string.ACTION_NOTIFY_USER_CONNECTION_LOST).equals(action)) {
                NoWiFiDialogFragment.newInstance().show(getFragmentManager(), NoWiFiDialogFragment.class.getSimpleName());
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        IntentFilter filter = new IntentFilter(getString(R.string.ACTION_NOTIFY_USER_LOW_DISK_DETECTED));
        filter.addAction(getString(R.string.ACTION_NOTIFY_USER_CONNECTION_LOST));
        // Registered on each resume and removed on each pause, so only the screen in front shows
        // notices.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadNoticeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityVisible = false;
        try {
            // An IllegalArgumentException here is only logged, so onPause always completes.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadNoticeReceiver);
        } catch (IllegalArgumentException e) {
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Closes the screen, e.g. after a forced update or a blocking subscription dialog.
     */
    public void endActivity() {
        finish();
    }
}
