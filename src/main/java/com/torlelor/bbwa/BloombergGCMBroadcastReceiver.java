package com.torlelor.bbwa;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Provides basic implementation for processing incoming Google Cloud Messaging messages.
 * 
 */
public class BloombergGCMBroadcastReceiver extends GCMBroadcastReceiver {
	
	@Override
	protected String getGCMIntentServiceClassName(Context context)
	{
		// Expects the service class to be named in the app's package, whatever package the class
		// is compiled into.
		return context.getPackageName() + "." + GCMIntentService.class.getSimpleName();
	}
}
