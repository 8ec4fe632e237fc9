/*
 * Tests the related-content panel in two ways. The first test goes through the reader with served
 * data. It opens the panel, taps a company, waits for the quote, news and earnings texts and for
 * both chart loading views to hide, then redraws the chart once for each study written to the
 * chart preferences. The other tests build RelatedContentGraphAndEarningsTabhostView alone in a
 * bare Activity and feed it hand-made earnings. They check that repeated populate calls replace
 * tabs and rows instead of adding to them, and that each tab keeps its own table height through
 * collapse and expand. RealTabHostShadow is installed only where real tab switching is needed.
 */
package com.torlelor.bbwa.related;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;
import static com.torlelor.bbwa.LibraryViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.torlelor.android.chart.ChartView;
import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.RealTabHostShadow;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.RelatedContentGraphAndEarningsTabhostView;
import com.torlelor.bbwa.dataobjects.RelatedContentEarnings;
import com.torlelor.bbwa.issue.IssuePhoneStoryActivity;
import com.torlelor.bbwa.issue.ReaderScreens;
import com.torlelor.bbwa.issue.Taps;
import com.torlelor.mobile.chart.Study;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Related content: the story's company button opens the company's quote, earnings, news and its
 * 1-year and 5-year price charts, drawn with each study.
 */
@RunWith(RobolectricTestRunner.class)
public class RelatedContentTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void companyShowsQuoteEarningsStoriesAndCharts() {
        IssuePhoneStoryActivity story = ReaderScreens.openStory(server, "s-20240105-1");
        story.findViewById(R.id.related_button).performClick();
        server.waitFor("the story's companies", 5000, () -> texts(story).contains("Acme Corp"));
        // withText can return several views; the first one showing the company name is tapped.
        Taps.tap(withText(story, "Acme Corp").get(0));

        server.waitFor("the company's quote and news", 15000,
                () -> texts(story).contains("52.40") && texts(story).contains("Acme Raises Its Outlook"));
        assertTrue(texts(story).toString(), texts(story).contains("Quarterly Earnings"));
        assertTrue(texts(story).toString(), texts(story).contains("12.40B"));
        // Both charts (one year, five years) replace their loading views once the served bars are in.
        server.waitFor("the price charts", 15000, () -> withId(story, R.id.related_content_graph_loading_view).size() == 2
                && withId(story, R.id.related_content_graph_loading_view).stream().allMatch(v -> v.getVisibility() == View.GONE));

        ChartView chart = (ChartView) withId(story, R.id.related_content_chart_view).get(0);
        // Each pass writes a study and a moving-average choice to the preferences, then measures,
        // lays out and draws the chart; the test passes as long as every draw completes without
        // throwing.
        for (Study study : new Study[] {Study.MACD, Study.DMI, Study.RSI, Study.BOLLINGER_BANDS}) {
            ConfigManager.getInstance(story).getSharedPreferences().edit()
                    .putString("quote_chart_study_key", "" + study.getValue())
                    .putString("quote_chart_moving_average_key", study == Study.RSI ? "2" : "1").commit();
            drawn(chart);
        }
    }

    @Test
    @Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.Spec.class})
    public void earningsPopulatedAgainKeepOneTabPerTable() {
        RelatedContentGraphAndEarningsTabhostView tabs = tabs();
        // Populating twice with the same two tables must leave two tabs, not four.
        tabs.populate(earnings(2, 3));
        tabs.populate(earnings(2, 3));
        assertEquals(2, tabs.getTabWidget().getTabCount());
    }

    @Test
    public void earningsPopulatedAgainShowOnlyTheNewTable() {
        RelatedContentGraphAndEarningsTabhostView tabs = tabs();
        // Null, then two rows, then null again checks both directions: the header shows once data
        // arrives, and the old rows are removed when the data goes away.
        tabs.populate(null);
        tabs.populate(earnings(2));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.related_content_table_header).getVisibility());
        tabs.populate(null);
        assertEquals(0, ((ViewGroup) tabs.findViewById(R.id.related_content_earnings_data_table)).getChildCount());
    }

    @Test
    public void tableTitleTapWithOneEarningsTableLeavesTheEmptyTabAlone() {
        RelatedContentGraphAndEarningsTabhostView tabs = tabs();
        tabs.populate(earnings(2));
        // With one table the second tab stays empty; this test has no assertion and passes as long
        // as tapping the first table's title throws nothing.
        tabs.findViewById(R.id.related_content_header_cell1).performClick();
    }

    @Test
    @Config(shadows = {RealTabHostShadow.class, RealTabHostShadow.Spec.class})
    public void eachTabReopensItsTableAtItsOwnHeight() {
        RelatedContentGraphAndEarningsTabhostView tabs = tabs();
        // Four rows in the first table and one in the second give the tabs different heights, so a
        // height carried from one tab to the other would show.
        tabs.populate(earnings(4, 1));
        showTab(tabs, 0);
        View second = tabs.findViewById(R.id.related_content_second_tab);
        View table = second.findViewById(R.id.related_content_earnings_data_table);
        showTab(tabs, 1);
        // The second tab's height is recorded while that tab is shown and before any collapse or
        // expand on the first tab.
        int height = table.getHeight();
        showTab(tabs, 0);
        tapTwice(tabs.findViewById(R.id.related_content_header_cell1));

        showTab(tabs, 1);
        assertEquals(height, table.getHeight());
        tapTwice(second.findViewById(R.id.related_content_header_cell1));
        assertEquals(height, table.getHeight());
    }

    private static void showTab(RelatedContentGraphAndEarningsTabhostView tabs, int tab) {
        tabs.setCurrentTab(tab);
        // Idling after the switch lets the pending layout run, so heights read next belong to the
        // shown tab.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes and reopens the earnings table, letting each animation finish. */
    private static void tapTwice(View title) {
        for (int i = 0; i < 2; i++) {
            title.performClick();
            // Advancing the clock one second after each click lets the collapse or expand
            // animation finish before the next click or height check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static RelatedContentGraphAndEarningsTabhostView tabs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelatedContentGraphAndEarningsTabhostView tabs = new RelatedContentGraphAndEarningsTabhostView(activity);
        activity.setContentView(tabs);
        return tabs;
    }

    /** One earnings table a count, with that many one-value rows. */
    private static RelatedContentEarnings earnings(int... rowCounts) {
        RelatedContentEarnings earnings = new RelatedContentEarnings();
        earnings.tables = new ArrayList<>();
        for (int rows : rowCounts) {
            RelatedContentEarnings.Table.Data.Row row = new RelatedContentEarnings.Table.Data.Row();
            row.title = "EPS";
            row.data = Arrays.asList("1.00");
            RelatedContentEarnings.Table table = new RelatedContentEarnings.Table();
            table.title = rows + " rows";
            table.data = new RelatedContentEarnings.Table.Data();
            table.data.columns = Arrays.asList("Q1");
            table.data.rows = Collections.nCopies(rows, row);
            earnings.tables.add(table);
        }
        return earnings;
    }

    /**
     * Measures and lays out at exactly 600 by 400 before drawing into a bitmap of that size, so
     * the chart has a size to draw into.
     */
    private static void drawn(View chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
    }
}
