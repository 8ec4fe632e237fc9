/*
 * Hosts two RelatedContentGraphAndEarningsView tabs, one per earnings table, with tab titles taken
 * from the tables or from default one-year and five-year strings. populate rebuilds the tabs from
 * scratch and hands each table to its tab view. setTabGraphData later routes chart data to the
 * first or second tab. Both tab views come from the inflated layout and are found by id, so they
 * are reused across repeated populate calls rather than recreated.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.dataobjects.RelatedContentEarnings;
import com.torlelor.bbwa.graph.BarDataResponse;

import java.util.ArrayList;
import java.util.List;

public class RelatedContentGraphAndEarningsTabhostView
    extends TabHost {

    private List<RelatedContentGraphAndEarningsView> children;
    /**
     * Kept so buildTabIndicator can inflate indicator views after construction.
     */
    private LayoutInflater _inflater;

    public RelatedContentGraphAndEarningsTabhostView(Context context) {
        this(context, null);
    }

    public RelatedContentGraphAndEarningsTabhostView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _inflater = LayoutInflater.from(context);
        // Inflating into this view adds the tab layout, including both tab views, as children.
        _inflater.inflate(R.layout.related_content_graph_earnings_tabhost_layout, this);

        children = new ArrayList<>();
    }

    public void populate(RelatedContentEarnings data) {
        // setupTab refills this list on every populate, so it only holds the tabs of the latest
        // call.
        children.clear();

        // TabHost needs setup before tabs can be added; it finds the tab widget and content frame
        // in the inflated layout.
        setup();
        // A repeat populate drops the old tabs first. clearAllTabs also empties the content frame,
        // so the two tab views are put back for the new tabs to find.
        View firstTab = findViewById(R.id.related_content_first_tab);
        View secondTab = findViewById(R.id.related_content_second_tab);
        // The two views must be found before this call, because afterwards they are no longer in
        // the content frame to be found by id.
        clearAllTabs();
        getTabContentView().addView(firstTab);
        getTabContentView().addView(secondTab);

        // With a single table only the first tab is built; the second tab's view is back in the
        // frame but gets no tab of its own.
        if(data != null && data.tables != null && data.tables.size() > 0) {
            setupTab(data.tables.get(0), data.tables.get(0).title, R.id.related_content_first_tab);
            if(data.tables.size() > 1)
            setupTab(data.tables.get(1), data.tables.get(1).title, R.id.related_content_second_tab);
            this.setCurrentTab(0);
        } else {
            // Default to 1 year/5 years names
            setupTab(null, getContext().getString(R.string.related_content_1_year), R.id.related_content_first_tab);
            // With no tables both tabs still appear, each populated with null, so their views hide
            // the table header and clear old rows.
            setupTab(null, getContext().getString(R.string.related_content_5_years), R.id.related_content_second_tab);
        }

    }

    private void setupTab(RelatedContentEarnings.Table table, String tabTitle, int tabId) {

        // The view must already be in the content frame, which populate ensures by adding it back
        // after clearAllTabs.
        RelatedContentGraphAndEarningsView view = (RelatedContentGraphAndEarningsView) findViewById(tabId);
        children.add(view);

        view.populate(table);

        // The title also serves as the tab's tag, and setContent by id makes TabHost show and hide
        // that existing view when tabs switch.
        TabSpec spec = RelatedContentGraphAndEarningsTabhostView.this.newTabSpec(tabTitle);
        spec.setContent(tabId);
        spec.setIndicator(buildTabIndicator(tabTitle));
        addTab(spec);
    }

    public void setTabGraphData(BarDataResponse data, boolean oneYear) {

        RelatedContentGraphAndEarningsView view;

        // true goes to the first tab and false to the second, matching the default tab order; the
        // view is found by id whether or not its tab was added.
        if (oneYear) {
            view = (RelatedContentGraphAndEarningsView) findViewById(R.id.related_content_first_tab);
        } else {
            view = (RelatedContentGraphAndEarningsView) findViewById(R.id.related_content_second_tab);
        }

        view.setGraphData(data);
    }

    private View buildTabIndicator(String tabName) {
        // Inflated against the tab widget for its layout params but not attached, since addTab
        // attaches it.
        View view = _inflater.inflate(R.layout.related_content_tab_indicator, getTabWidget(), false);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(tabName);

        return view;
    }


}
