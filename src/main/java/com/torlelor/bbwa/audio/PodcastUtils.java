package com.torlelor.bbwa.audio;

import java.util.Locale;

/**
 * Formatting helpers for podcast and video durations.
 */
public class PodcastUtils {

	/**
	 * Formats a duration in whole seconds as m:ss, or h:mm:ss from one hour on; for example 125
	 * gives "2:05" and 3725 gives "1:02:05". Negative values count as 0.
	 */
	public static String getTimeFormattedString(int seconds) {
		// Math.max clamps negatives, so -5 formats as "0:00".
		int total = Math.max(seconds, 0);
		int hours = total / 3600;
		int minutes = (total % 3600) / 60;
		int secs = total % 60;
		if (hours > 0) {
			// Locale.US keeps ASCII digits whatever the device language.
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%d:%02d", minutes, secs);
	}
}
