/*
 * Handles hover events on a cover-flow view. On hover enter it shows a ContentHoverDialog for the
 * stored issue and position and logs the analytics value. On hover exit it dismisses the dialog
 * for the same view. The popup appears only when ConfigManager reports areSpenFeaturesEnabled and
 * the issue is not null.
 */
package com.torlelor.bbwa.coverflow;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.hover.ContentHoverDialog;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CoverFlowHighlightsHoverListener implements View.OnHoverListener {
    private Issue issue;
    private int position;
    private String analyticsValue;

    public CoverFlowHighlightsHoverListener(Issue issue, int position, String analyticsValue) {
        this.issue = issue;
        this.position = position;
        this.analyticsValue = analyticsValue;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // Starts as consumed. It becomes false for hover enter with the feature off and for every
        // action other than enter and exit, so those events reach other handlers. Enter with a
        // null issue still counts as handled.
        boolean handled = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                ConfigManager config = ConfigManager.getInstance(v.getContext());
                if (config.areSpenFeaturesEnabled()) {
                    if (issue != null) {
                        // Add the hover popup if the issue is available
                        ContentHoverDialog.show(v, issue, position);
                        AnalyticsManager.logHoverEvent(analyticsValue);
                    }
                } else {
                    handled = false;
                }
                break;

            case MotionEvent.ACTION_HOVER_EXIT:
                // Remove the hover popup
                ContentHoverDialog.dismiss(v);
                break;

            default:
                handled = false;
                break;
        }
        return handled;
    }
}
