/*
 * Reads the widget_default.json asset bundled with the app and returns its text. Failures are
 * printed rather than thrown, so the result is null when the asset cannot be opened or read.
 */
package com.torlelor.bbwa.widget;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.reader.ReaderUtils;

import java.io.IOException;
import java.io.InputStream;

public class WidgetUtils {
	public static String getOfflineWidgetDetails() {

		String json = null;
		InputStream is = null;
		try {
			is = BusinessweekApplication.getInstance().getApplicationContext()
					.getAssets().open("widget_default.json");
			if (is != null) {
				json = ReaderUtils.readInputStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the asset stream whether or not the read succeeded.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}
}
