/*
 * Provides a plain preference row with a caret image in its trailing widget slot. The email, legal
 * and store preferences extend it and supply their own onClick.
 */
package com.torlelor.bbwa.config;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torlelor.bbwa.R;

public class StyledIntentPreference extends Preference {

    public StyledIntentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View prefView = super.onCreateView(parent);

        // If the row layout has no widget_frame, the caret is skipped. When the frame exists, it
        // is made visible so the added image shows, and a new caret is added each time a view is
        // created.
        ViewGroup widgetFrame = (ViewGroup) prefView.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            widgetFrame.setVisibility(View.VISIBLE);

            ImageView imageView = new ImageView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            imageView.setImageResource(R.drawable.ic_caret);

            widgetFrame.addView(imageView);
        }

        return prefView;
    }
}
