/*
 * Formats clipping timestamps as US-English date strings and sorts lists of Story clippings in
 * place, either by clipped time or by headline. The two formatters are static and reused across
 * calls.
 */
package com.torlelor.bbwa.clippings;

import com.torlelor.bbwa.dataobjects.Story;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ClippingsUtils {

	/**
	 * The patterns produce text like "March 5, 2014" for the long form and "Mar. 5, 2014" for the
	 * short form. Locale.US keeps English month names whatever the device language is.
	 */
	private static SimpleDateFormat pubLongDateText = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
	private static SimpleDateFormat pubShortDateText = new SimpleDateFormat("MMM. d, yyyy", Locale.US);

	public static String getLongDate(final long timestamp) {
		String dateString = null;

		// A timestamp of 0 is treated as absent and returns null, and so does a format failure, so
		// callers must handle a null result.
		if (timestamp != 0) {
			try {
				dateString = pubLongDateText.format(timestamp);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return dateString;
	}

	public static String getShortDate(final long timestamp) {
		String dateString = null;

		if (timestamp != 0) {
			try {
				dateString = pubShortDateText.format(timestamp);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return dateString;
	}

    /**
     * Sorts the given list in place and returns that same list. When ascending is true the
     * earliest clippedTime comes first, otherwise the latest comes first. Equal times keep their
     * existing order because Collections.sort is stable.
     */
    public static ArrayList<Story> sortByDate(ArrayList<Story> clippings, final boolean ascending) {
        Collections.sort(clippings, new Comparator<Story>() {
            @Override
            public int compare(Story lhs, Story rhs) {
                if (ascending) {
                    if (lhs.clippedTime - rhs.clippedTime > 0) {
                        return 1;
                    } else if (lhs.clippedTime - rhs.clippedTime < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if (lhs.clippedTime - rhs.clippedTime > 0) {
                        return -1;
                    } else if (lhs.clippedTime - rhs.clippedTime < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        return clippings;
    }

    public static ArrayList<Story> sortByTitle(ArrayList<Story> clippings) {
        Collections.sort(clippings, new Comparator<Story>() {
            @Override
            public int compare(Story lhs, Story rhs) {
                // Compares headlines ignoring case and reduces the result to -1, 0 or 1, so
                // "apple" and "Apple" count as equal and keep their existing order.
                return lhs.printHeadline.compareToIgnoreCase(rhs.printHeadline) > 0 ? 1 : (lhs.printHeadline.compareToIgnoreCase(rhs.printHeadline) < 0 ? -1 : 0);
            }
        });
        return clippings;
    }
}
