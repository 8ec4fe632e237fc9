/*
 * Reads and taps a view tree in tests. texts walks the tree depth-first and gathers the non-empty
 * strings of its TextViews. tapText finds the first TextView whose text equals the given string,
 * climbs to the nearest ancestor with click listeners and clicks it, or fails the test when there
 * is none. Both walks skip a view and its whole subtree as soon as that view is not VISIBLE.
 */
package core2.maz.com.core2;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What a core2 screen shows: its visible texts, and taps on a row by its text. */
public final class Core2Views {
    private Core2Views() {
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * Visits a parent before its children, in child index order; an INVISIBLE or GONE view returns
     * before its children are visited, so texts inside a hidden group never appear.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Taps the nearest clickable view around the text. */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        // Starts at the matched TextView itself; when a parent is not a View, as at the root, the
        // climb ends with null and the test fails.
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            fail("Nothing to tap shows " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters only, so styled text still matches; with two equal
        // texts, the first in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
