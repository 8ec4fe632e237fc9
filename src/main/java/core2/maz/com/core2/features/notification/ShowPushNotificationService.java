/*
 * Carries out the Save and Dismiss actions of article notifications in the background. Work
 * arrives through enqueueWork, or on Android O and later through onStartCommand, which queues the
 * start intent as a job. onHandleWork clears the notification. For a save it checks whether the
 * article's parent menu is locked and whether the user may save: if so it calls the save API and
 * fetches saved articles; if not it shows the reason in a toast on the main thread and closes the
 * notification drawer.
 */
package core2.maz.com.core2.features.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.widget.Toast;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.managers.PersistentManager;

public class ShowPushNotificationService extends JobIntentService {

    /**
     * JobIntentService requires one fixed job id per service class, used by every enqueue call.
     */
    static final int JOB_ID = 1004;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ShowPushNotificationService.class, JOB_ID, work);
    }

    /**
     * The notification's Save and Cancel actions start this service directly; from Android O on a
     * JobIntentService ignores such starts, so the action is queued as its job.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent, or any start below Android O, goes to the default JobIntentService
        // handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent != null) {
            enqueueWork(this, intent);
            // Stops only this direct start; the queued job runs on its own.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            // Missing extras default to id 0 and to the save action.
            int notificationId = intent.getIntExtra("KEY_NOTIFICATION_ID", 0);
            boolean isDismissAction = intent.getBooleanExtra("KEY_IS_DISMISS_NOTIFICATION", false);
            if (isDismissAction) {
                NotificationManager.clearNotification(notificationId, this);
            } else {
                String articleId = intent.getStringExtra("articleId");
                intent.getStringExtra("title");
                String message = intent.getStringExtra("notification_msg");
                // The notification is cleared before the checks below, so it disappears whatever
                // their outcome.
                NotificationManager.clearNotification(notificationId, this);
                // With no article id, clearing the notification is the only effect.
                if (!TextUtils.isEmpty(articleId)) {
                    GoogleAnalyaticHandler.logEventToGA("Notifications", "Notification Save", message + " | ");
                    Menu menu = AppFeedManager.getParent(articleId);
                    // A menu that cannot be found counts as unlocked.
                    boolean locked = ((menu != null) && (PurchaseHelper.getInstance().isLocked(menu))) ? true : false;

                    // Defaults to true when no login metadata or first-save model is cached, so
                    // login is required only when that model forbids skipping it.
                    boolean allowSkip = (CachingManager.getLoginUiMetaData() != null && CachingManager.getLoginUiMetaData().getFirstSaveResponseModel() != null)
                            ? CachingManager.getLoginUiMetaData().getFirstSaveResponseModel().isAllowSkip() : true;
                    if (!locked) {
                        boolean isLoginDone = PersistentManager.isUserAuthenticationDone() ? true : false;
                        // For example: unlocked, not logged in and allowSkip false leads to the
                        // login toast, not a save.
                        if (isLoginDone || allowSkip) {
                            ApiManager.callSaveArticleApi(articleId);
                            // After the save call, the saved-articles list is requested from the
                            // server.
                            ApiManager.getSaveArticlesFromServer();
                        } else {
                            // onHandleWork runs on a worker thread, so the toast is posted to the
                            // main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ShowPushNotificationService.this.getApplicationContext(), "To save any article first need to login in app.", Toast.LENGTH_SHORT).show();
                                }
                            });

                            NotificationManager.closeNotificationDrawer(this);
                        }
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShowPushNotificationService.this.getApplicationContext(), "You must unlock this content in order to save it.", Toast.LENGTH_SHORT).show();
                            }
                        });

                        NotificationManager.closeNotificationDrawer(this);
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
}
