/*
 * Hands the widget framework a BusinessweekRemoteViewsFactory built from the application context
 * and the intent that asked for it.
 */
package com.torlelor.bbwa.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new BusinessweekRemoteViewsFactory(getApplicationContext(),
				intent);

	}
}
