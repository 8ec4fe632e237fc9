/*
 * Checks the home-screen widget that ShadowAppWidgetManager hosts and that WidgetProvider fills
 * from the rule's widget feed. Creating the widget runs the provider's update. The test waits for
 * the served date, checks which of the two views is shown, then loads WidgetService's
 * RemoteViewsFactory directly and inflates one of its rows.
 */
package com.torlelor.bbwa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Home-screen widget: Android's update fills the widget from the served widget feed, and its list
 * shows the feed's stories.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void updateShowsTheServedIssueAndItsStories() {
        Application app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance(app).initialize();
        ConfigManager.getInstance(app).setDataUsageDisclaimerAccepted(true);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        server.waitFor("the widget's issue date", 15000,
                () -> "January 12, 2024".contentEquals(((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_date)).getText()));
        View widget = widgets.getViewFor(widgetId);
        // Once the feed has loaded, the online view is shown and the default view is hidden.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_online_view).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_default_view).getVisibility());

        Intent adapterIntent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(adapterIntent);
        factory.onCreate();
        // onDataSetChanged loads the rows; getCount is only meaningful after it.
        factory.onDataSetChanged();
        assertEquals("a header and two stories", 3, factory.getCount());
        RemoteViews row = factory.getViewAt(1);
        // apply() inflates the row's RemoteViews into a real view; the FrameLayout only serves as
        // its parent.
        View rowView = row.apply(app, new FrameLayout(app));
        assertEquals("A New Chip Plant", ((TextView) rowView.findViewById(R.id.widget_item_headline)).getText().toString());
        // contains() is used because the section text may hold more than the section name.
        assertTrue(((TextView) rowView.findViewById(R.id.widget_item_section_name)).getText().toString().contains("Technology"));
    }
}
