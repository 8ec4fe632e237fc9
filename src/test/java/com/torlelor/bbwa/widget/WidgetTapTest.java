/*
 * Follows a tap on a widget story row all the way to the library. ShadowAppWidgetManager hosts the
 * widget, which WidgetProvider fills from the rule's server. The test then plays the launcher: it
 * feeds the WidgetService factory's rows into the widget's ListView through an adapter, clicks the
 * second row and reads the intent it starts. That intent is replayed into SplashScreenActivity,
 * whose next started intent must target CoverFlowActivity with the widget's date and headline.
 */
package com.torlelor.bbwa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.SplashScreenActivity;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Widget tap: a tap on a story row of the home-screen widget opens the splash screen with the
 * widget's issue and story, and the splash routes it on; the widget's issue is not downloaded, so
 * it goes to the issue library, which gets the widget's date and headline.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTapTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void storyRowTapOpensTheSplashWhichRoutesToTheLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance(app).initialize();
        ConfigManager.getInstance(app).setDataUsageDisclaimerAccepted(true);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        // The served issue date appearing in the widget shows the provider has loaded the feed
        // before the rows are built.
        server.waitFor("the widget's issue date", 15000,
                () -> "January 12, 2024".contentEquals(((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widget_date)).getText()));

        // The launcher's part: its list shows the rows of the app's RemoteViewsFactory.
        Intent adapterIntent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(adapterIntent);
        // onCreate comes before onDataSetChanged, which loads the rows, so getCount and getViewAt
        // have data.
        factory.onCreate();
        factory.onDataSetChanged();
        ListView list = (ListView) widgets.getViewFor(widgetId).findViewById(R.id.widget_listview);
        // The adapter needs only views and positions; getItem can return null because nothing here
        // reads items.
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return factory.getCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                // Marks the row as a collection child, the way a launcher applies list rows,
                // before it is inflated into the list.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(app, parent);
            }
        });
        // Exact 480 by 800 measure specs give the list a real size so it creates its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 1 holds the first story, as the headline check confirms; WidgetUpdateTest
        // counts a header ahead of the two stories.
        View storyRow = list.getChildAt(1);
        assertEquals("A New Chip Plant", ((TextView) storyRow.findViewById(R.id.widget_item_headline)).getText().toString());
        // The id argument matches getItemId, which returns the position.
        list.performItemClick(storyRow, 1, 1);

        // The row's click starts the activity through the application context, so the intent is
        // read from the application's shadow.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("intent_tag_from_widget", false));
        assertEquals("20240112", tap.getStringExtra("intent_tag_issue_id"));
        assertEquals("s-20240112-1", tap.getStringExtra("intent_tag_story_id"));

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // The splash routes the tap and finishes, which is what the wait watches for.
        server.waitFor("the splash to route the tap", 15000, splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CoverFlowActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(app.getString(R.string.tag_from_widget), false));
        assertEquals("January 12, 2024", next.getStringExtra(app.getString(R.string.tag_issue_date)));
        assertEquals("A New Chip Plant", next.getStringExtra(app.getString(R.string.tag_article_headline)));
    }
}
