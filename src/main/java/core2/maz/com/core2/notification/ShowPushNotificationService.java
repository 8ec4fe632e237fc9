/*
 * Handles taps and dismissals of push notifications. Every intent clears its notification by ID. A
 * tap that carries an articleId logs an mParticle event, then either saves the article to the
 * server for a signed-in user or shows a login toast.
 */
package core2.maz.com.core2.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import core2.maz.com.core2.managers.LoginAndRegistrationManger;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.PersistentManager;

public class ShowPushNotificationService extends IntentService {

	public ShowPushNotificationService() {
		super("ShowPushNotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Get notification ID
		try {
			// Defaults to 0 when the extra is missing, and that value is still passed to
			// clearNotification.
			int id = intent.getIntExtra("KEY_NOTIFICATION_ID", 0);

			if (intent.getBooleanExtra("KEY_IS_DISMISS_NOTIFICATION", false)) {
				// Just cancel notification
				NotificationManager.clearNotification(id, this);
			} else {
				String articleId = intent.getStringExtra("articleId");
				String title = intent.getStringExtra("title");
				// Cancel notification since user actually clicked/tapped it
				NotificationManager.clearNotification(id, this);

				if (!TextUtils.isEmpty(articleId)) {
					//Logging Analytics Event for Save from notification
					MParticleHandler.logEventToMParticleServer("Content",
							"SaveFromNotification",
							"FromNotification|" + title);

					if (PersistentManager
							.isUserAuthenticationDone()){
						// Saves the article first, then reloads the saved list from the server.
						LoginAndRegistrationManger.saveArticleToServer(articleId);
						LoginAndRegistrationManger.getSaveArticlesFromServer();
					}else {
						// onHandleIntent runs on a worker thread, so the toast is posted to the
						// main looper to be shown.
						Handler handler = new Handler(Looper.getMainLooper());
						Runnable myRun =new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "To save any article first need to login in app", Toast.LENGTH_SHORT).show();
							}
						} ;
						handler.post(myRun);
						NotificationManager.closeNotificationDrawer(this);
					}

				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}

	}

}
