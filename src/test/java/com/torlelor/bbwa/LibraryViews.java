/*
 * Walks the activity's view tree depth-first from the decor view, parents before children in child
 * index order, and collects matches into a new list. Only texts prunes by visibility: it skips a
 * view that is not VISIBLE along with all its children, while withText and withId return matching
 * views whatever their visibility.
 */
package com.torlelor.bbwa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a screen shows: the texts of its visible views, and its visible views with a given id.
 */
public final class LibraryViews {
    private LibraryViews() {
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Each visible TextView adds its text, including an empty string, so blanks and
            // duplicates can appear.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    public static List<View> withText(Activity activity, String text) {
        List<View> views = new ArrayList<View>();
        collectWithText(activity.getWindow().getDecorView(), text, views);
        return views;
    }

    private static void collectWithText(View view, String text, List<View> views) {
        // contentEquals compares the characters of any CharSequence, so styled or spanned text
        // still matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWithText(group.getChildAt(i), text, views);
            }
        }
    }

    public static List<View> withId(Activity activity, int id) {
        List<View> views = new ArrayList<View>();
        collectWithId(activity.getWindow().getDecorView(), id, views);
        return views;
    }

    private static void collectWithId(View view, int id, List<View> views) {
        // Every view with the id is kept, so a layout repeated in the tree yields several entries.
        if (view.getId() == id) {
            views.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWithId(group.getChildAt(i), id, views);
            }
        }
    }
}
