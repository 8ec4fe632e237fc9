package com.torlelor.bbwa;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.torlelor.bbwa.config.ValueConfig;
import com.torlelor.bbwa.debug.DebugUtils;
import com.google.android.gcm.GCMRegistrar;

/**
 * Entry point for device registration with the Google Cloud Messaging system.
 */
public class GCMManager {
	
	/**
	 * Default ID for the account related to the app, used as a fallback if the value is
	 * unavailable in the config file.
	 */
	protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Request object for registration against the GCM service.
	 */
	private static AsyncTask<Void, Void, Void> registerTask;
	
	/**
	 * Debug tag
	 */
	private static final String TAG = GCMManager.class.getSimpleName();
	
	/**
	 * Main method for registration, performs device checks and does device registration
	 * if required.
	 * 
	 * @param activity - the calling activity.
	 */
	public static void register(Activity activity) {
		try {
			// Make sure the device has the proper dependencies.
			GCMRegistrar.checkDevice(activity);
			
			// Make sure the manifest was properly set - comment out this line
			// while developing the app, then uncomment it when it's ready.
			GCMRegistrar.checkManifest(activity);
	                    
			// Get GCM registration id
			String regId = GCMRegistrar.getRegistrationId(activity);
			
			// Check if regid already presents
			if (regId.equals("")) {
				// Registration is not present, register now with GCM  
				String senderId = ValueConfig.getString("string_gcm_sender_id");
				// Null from the config falls back to the constant; an empty string is still used.
				if (senderId == null) {
					// fall back to the default sender id
					senderId = SENDER_ID;
				}
				GCMRegistrar.register(activity, senderId);
			} else {
				// Device is already registered on GCM, check server.
				if (GCMRegistrar.isRegisteredOnServer(activity)) {
					// Skips registration.
					DebugUtils.Log.i(TAG,"Already registered for GCM!");
				} else {
					// Try to register again, but not on the UI thread.
					// It's also necessary to cancel the thread onDestroy(),
					// hence the use of AsycnTask instead of a raw thread.
					final Context context = activity;
					// Only one task reference is kept; a second register call overwrites it, so
					// cleanup cancels just the latest.
					registerTask = new AsyncTask<Void, Void, Void>() {
			            @Override
			            protected Void doInBackground(Void... params) {
			            	boolean registered = 
		                            ServerUtilities.register(context, regId);
			            	
			                // At this point all attempts to register with the app
			                // server failed, so we need to unregister the device
			                // from GCM - the app will try to register again when
			                // it is restarted. Note that GCM will send an
			                // unregistered callback upon completion, but
			                // GCMIntentService.onUnregistered() will ignore it.
			                if (!registered) {
			                    GCMRegistrar.unregister(context);
			                }
			                return null;
			            }

						@Override
						protected void onPostExecute(Void result) {
							registerTask = null;
						}
			        };
			        // Runs on the thread pool so the blocking retries in ServerUtilities do not
			        // hold up other AsyncTasks.
			        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		} catch (Exception e) {
			// Something went wrong, let's log what happened.
			DebugUtils.Log.e(TAG, "Failed to register device: " + e.getMessage());
		}
	}
	
	public static void cleanup(Activity activity) {
		if (registerTask != null) {
			// Interrupting the task makes ServerUtilities stop retrying and return false.
			registerTask.cancel(true);
		}
        // called on destroy to unregister 
        try {
			GCMRegistrar.onDestroy(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
