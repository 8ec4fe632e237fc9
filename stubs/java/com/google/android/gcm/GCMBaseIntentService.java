// Stand-in for the GCM client library (gcm.jar, not served by any registry): only the members this app calls.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the intents GCM delivers (registration results and messages) on a worker thread and
 * turns them into the callbacks below.
 */
public abstract class GCMBaseIntentService extends IntentService {
    private static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_SPECIAL_MESSAGE = "message_type";
    private static final String VALUE_DELETED_MESSAGES = "deleted_messages";
    private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected String[] getSenderIds(Context context) {
        throw new IllegalStateException("sender id not set on constructor");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            handleRegistration(context, intent);
        } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_SPECIAL_MESSAGE))) {
                String total = intent.getStringExtra("total_deleted");
                try {
                    onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
                } catch (NumberFormatException e) {
                    onDeletedMessages(context, 0);
                }
            } else {
                onMessage(context, intent);
            }
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else if (unregistered != null) {
            onUnregistered(context, GCMRegistrar.clearRegistrationId(context));
        } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
            // The returned value is ignored and no retry is scheduled here; the GCM library
            // retries registration with backoff when this returns true.
            onRecoverableError(context, error);
        } else if (error != null) {
            onError(context, error);
        }
    }

    /** Starts the named service (the app's GCMIntentService) with the intent GCM delivered. */
    static void runIntentInService(Context context, Intent intent, String className) {
        // No wake lock is taken here; the GCM library acquires one before starting the service and
        // releases it when handling ends.
        intent.setClassName(context, className);
        context.startService(intent);
    }
}
