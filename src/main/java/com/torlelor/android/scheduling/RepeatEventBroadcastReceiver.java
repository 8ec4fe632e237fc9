/*
 * Receives the alarm broadcasts scheduled by AndroidRepeatingEventRegistry and passes the event id
 * to the shared registry.
 */
package com.torlelor.android.scheduling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torlelor.mobile.scheduling.RepeatingEventRegistry;

public class RepeatEventBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The value -1 marks a missing extra; RepeatingEventRegistryFactory.initialise must have
        // run in this process, or get() throws.
        int eventId = intent.getIntExtra("EVENT_ID", -1);

        if (eventId != -1) {
            RepeatingEventRegistry repeatRegistry = RepeatingEventRegistryFactory.get().resolveRegistry();
            repeatRegistry.onInterval(eventId);
        }
    }
}
