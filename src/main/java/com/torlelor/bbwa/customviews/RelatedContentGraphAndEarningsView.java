/*
 * Shows a chart above a collapsible earnings table made of a header row and data rows. populate
 * fills the table and, when the view is showing, measures the data table before its first draw.
 * setGraphData fills the chart or shows an error in the loading view. Clicking the first header
 * cell flips an open or closed state held in a static field and shared by every instance. It then
 * finds the enclosing TabHost and redraws each instance in its content frame, so all tabs collapse
 * or expand together. Visible instances animate their data table's height, while hidden ones
 * switch straight to the new state.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torlelor.android.chart.ChartSettingsProvider;
import com.torlelor.android.chart.ChartView;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.RelatedContentEarnings;
import com.torlelor.bbwa.graph.BarDataResponse;
import com.torlelor.bbwa.issue.ResizeAnimation;
import com.torlelor.mobile.chart.OHLCData;

import java.util.ArrayList;
import java.util.List;

/**
 * A combined graph and earnings table view.
 */
public class RelatedContentGraphAndEarningsView extends LinearLayout {

    /**
     * setTableHeader puts this on the first header cell, so toggling is only possible once
     * populate has run with data.
     */
    private TabHost.OnClickListener _tableClickListener;
    /**
     * Static, so one value is shared by every instance in the process; each constructor resets it
     * to OPEN, which existing views pick up on their next redraw.
     */
    private static TABLE_STATE _tableState = TABLE_STATE.OPEN;
    /**
     * Per instance, as each tab's table has its own rows. 0 until measured: by the pre-draw
     * listener, or on the first toggle for a tab that was hidden when that listener ran.
     */
    private int _tableHeight;
    private ChartView _chartView;
    private TableLayout _dataTable;
    private TableLayout _headerTable;
    private TableRow _headerRow;

    private static final int ANIMATION_DURATION_MILLIS = 250;
    /**
     * Header cells in use: the title cell plus up to four column names.
     */
    private static final int NUM_TABLE_COLUMNS = 5;
    /**
     * Values per data row; with the row title a row also fills five cells.
     */
    private static final int NUM_DATA_CELLS = 4;

    private enum TABLE_STATE { OPEN, CLOSED }

    public RelatedContentGraphAndEarningsView(Context context) {
        this(context, null);
    }

    public RelatedContentGraphAndEarningsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedContentGraphAndEarningsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this view adds the chart, loading view and both tables as children.
        inflater.inflate(R.layout.related_content_graph_and_earnings_layout, this);

        this.setOrientation(LinearLayout.VERTICAL);

        _tableClickListener = new TabHost.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The shared state flips before any redraw, so every instance reads the new
                    // value.
                    toggleVisibility();

                    ViewParent parent = getParent();
                    // The climb starts from this view's parent rather than from the clicked cell;
                    // with no TabHost above, only the state changes and nothing is redrawn.
                    while (parent != null && !(parent instanceof TabHost)) {
                        parent = parent.getParent();
                    }

                    if (parent != null) {
                        TabHost tabHost = (TabHost) parent;
                        FrameLayout frame = tabHost.getTabContentView();

                        // This view is itself a child of the content frame, so it is redrawn here
                        // along with its sibling tab.
                        for(int i = 0; i < frame.getChildCount(); i++) {
                            View child = frame.getChildAt(i);
                            if (child instanceof RelatedContentGraphAndEarningsView) {
                                // Redraw the tab
                                ((RelatedContentGraphAndEarningsView) child).redrawTables();
                            }
                        }
                    }

                }
            };

        _tableState = TABLE_STATE.OPEN;
    }

    private void toggleVisibility() {
        _tableState = _tableState == TABLE_STATE.CLOSED ? TABLE_STATE.OPEN : TABLE_STATE.CLOSED;
    }

    /**
     * Applies the current shared state to this view's header and data table; does nothing until
     * populate has run with data.
     */
    private void redrawTables() {
        if (_headerRow == null) {
            return;
        }

        // Only animate when the view itself is visible
        boolean isVisible = getVisibility() == View.VISIBLE;

        List<View> viewsToToggle = new ArrayList<View>();

        // Cell 0 is the clickable title and always stays shown; cells 1 and up hold column names,
        // which collapse along with the data.
        for (int i = 0; i < _headerRow.getChildCount(); i++) {

            if (i == 0) {

                int paddingLeft;

                TextView cell = (TextView) _headerRow.getChildAt(0);

                // The padding is read before the background change, because setBackgroundResource
                // can replace it with the drawable's own padding. The left padding is then
                // restored and the other sides set to 0.
                paddingLeft = cell.getPaddingLeft();

                if (_tableState == TABLE_STATE.CLOSED) {
                    cell.setBackgroundResource(R.color.DarkGrey);
                    cell.setCompoundDrawablesWithIntrinsicBounds(R.drawable.table_arrow_closed, 0, 0, 0);
                } else {
                    cell.setBackgroundResource(R.drawable.related_content_cell_bottom_right_border);
                    cell.setCompoundDrawablesWithIntrinsicBounds(R.drawable.table_arrow_open, 0, 0, 0);
                }

                cell.setPadding(paddingLeft, 0, 0, 0);

            } else {
                // A hidden tab does not animate, so its column headers switch at once; a visible
                // tab hands them to the animation listener instead.
                if (!isVisible) {
                    _headerRow.getChildAt(i).setVisibility(_tableState == TABLE_STATE.OPEN ? View.VISIBLE : View.GONE);
                } else {
                    viewsToToggle.add(_headerRow.getChildAt(i));
                }
            }
        }

        if (isVisible) {
            // The data table goes in the same list, so it is made visible before it grows and gone
            // after it shrinks.
            viewsToToggle.add(_dataTable);
            if (_tableHeight == 0) {
                // Hidden when its pre-draw ran, so its rows are measured here instead.
                _dataTable.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // Measuring at this view's exact width with unbounded height gives the table's
                // full height with all rows; for example, five rows of 40 px give 200.
                _tableHeight = _dataTable.getMeasuredHeight();
            }
            if (_tableState == TABLE_STATE.CLOSED) {
                // Shrinks from the remembered height to 0 on close, or grows from 0 back to it on
                // open.
                animateView(_dataTable, _tableHeight, 0, viewsToToggle);
            } else {
                animateView(_dataTable, 0, _tableHeight, viewsToToggle);
            }
        } else {
            if (_tableState == TABLE_STATE.OPEN) {
                _dataTable.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams p = _dataTable.getLayoutParams();
                // A hidden tab is given its remembered height directly, because it does not
                // animate; with none yet it wraps its rows.
                p.height = _tableHeight > 0 ? _tableHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
                _dataTable.setLayoutParams(p);
            } else {
                _dataTable.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null table or missing data hides the header and empties the data table; the cached header
     * row is left unset, so redrawTables then skips this view.
     */
    public void populate(RelatedContentEarnings.Table data) {
        // Setup the table header
        if(data != null && data.data != null) {
            _headerTable = (TableLayout) findViewById(R.id.related_content_table_header);
            // Shown again in case an earlier populate without data hid it.
            _headerTable.setVisibility(View.VISIBLE);
            _headerRow = (TableRow) _headerTable.findViewById(R.id.related_content_header_row);
            // Column names fill the header cells after the title; setTableHeader decides how many
            // are used.
            setTableHeader(_headerRow, data.data.columns);

            // Setup the rows of data
            _dataTable = (TableLayout) findViewById(R.id.related_content_earnings_data_table);
            // Old rows are dropped so a repeat populate does not stack new rows under them.
            _dataTable.removeAllViews();

            int numRows = data.data.rows.size();

            for (int i = 0; i < numRows; i++) {
                // Only the final row is inflated from the separate last-row layout.
                setTableData(_dataTable, data.data.rows.get(i), i == numRows - 1);
            }

            // Set the open/closed arrow on the title of the table
            TextView titleCell = (TextView) _headerRow.getChildAt(0);
            // Only the arrow follows the shared state here; the column cells and rows keep their
            // current visibility until redrawTables runs.
            titleCell.setCompoundDrawablesWithIntrinsicBounds(_tableState == TABLE_STATE.OPEN ? R.drawable.table_arrow_open : R.drawable.table_arrow_closed, 0, 0, 0);

            // Remember the measured height of the data table for the open/close animation
            if (getVisibility() == View.VISIBLE) {
                final ViewTreeObserver vto = getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // By pre-draw the table has been measured with all its rows; a height of 0
                        // is not stored, which leaves the measuring to the first toggle.
                        final int height = _dataTable.getMeasuredHeight();
                        if(height > 0) {
                            _tableHeight = height;
                        }

                        ViewTreeObserver _vto = getViewTreeObserver();
                        // The listener removes itself after one call, so the height is captured
                        // once per populate; returning true lets the frame draw.
                        _vto.removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
        } else {
            _headerTable = (TableLayout) findViewById(R.id.related_content_table_header);
            _headerTable.setVisibility(View.GONE);
            // Rows from an earlier populate with data would otherwise stay on screen.
            ((TableLayout) findViewById(R.id.related_content_earnings_data_table)).removeAllViews();
        }
    }

    public void setGraphData(BarDataResponse data) {
        LoadingView loadingView = (LoadingView) findViewById(R.id.related_content_graph_loading_view);

        // Draw the graph
        if (data != null && data.getData() != null) {

            Resources res = getContext().getResources();

            // The payload is cast to OHLCData, so any non-null data passed here must hold that
            // type.
            OHLCData ohlcData = (OHLCData) data.getData();

            // Chart View setup
            _chartView = (ChartView) findViewById(R.id.related_content_chart_view);
            // Interaction is turned off, settings come from the app's shared preferences, and the
            // two colors go to the line chart.
            _chartView.allowInteraction(false);
            _chartView.setSettings(new ChartSettingsProvider(ConfigManager.getInstance(getContext()).getSharedPreferences()));
            _chartView.setLineChartColors(res.getColor(R.color.Orange), res.getColor(R.color.Black));

            _chartView.setOnSingleTapListener(new ChartView.OnSingleTapListener() {
                @Override
                public void onSingleTap() {
                    // Empty implementation to override default tooltips
                }
            });

            // The seven series are passed in the order show takes them: opens, highs, lows,
            // closes, times, volume, sessions.
            _chartView.show(ohlcData.getOpens(),
                    ohlcData.getHighs(),
                    ohlcData.getLows(),
                    ohlcData.getCloses(),
                    ohlcData.getTimes(),
                    ohlcData.getVolume(),
                    ohlcData.getSessions());

            _chartView.invalidate();

            // Ensure chart movements are picked up by the correct scroll view
            _chartView.setOnTouchListener(new GraphTouchListener());

            // Tells the loading view the graph is ready, replacing its loading state.
            loadingView.success();
        }
        // If no data is available, show an error message.
        else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent, since the loading view adopts it as its error view.
            View error = inflater.inflate(R.layout.related_content_error_layout, null);

            TextView errorText = (TextView) error.findViewById(R.id.related_content_error_text);
            errorText.setText(R.string.related_content_error_loading_graph);

            loadingView.setCustomErrorView(error);
        }
    }

    /**
     * Lets the chart handle drags inside an ExpandableListView: on touch down the list is told not
     * to intercept the gesture, and on touch up it may again.
     */
    private class GraphTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ViewParent parent = null;

            // parent starts as null in every call, so the list is searched for on each event
            // rather than cached.
            if (null == parent) {
                // Find the enclosing ExpandableListView, if there is one
                parent = v.getParent();
                while (parent != null && !(parent instanceof ExpandableListView)) {
                    parent = parent.getParent();
                }
            }

            // Other actions, such as moves, leave the interception setting unchanged.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (null != parent) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (null != parent) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }

                    break;
                }
            }

            // Let the touched view process the event as well
            v.onTouchEvent(event);

            // Returning true claims the gesture, so its later events keep reaching this listener.
            return true;
        }
    }

    private void setTableHeader(TableRow rowContainer, List<String> columns) {
        TextView cell;

        int numCols = columns.size();

        // Example: 3 columns fill cells 0 to 3, with columns 0 to 2 after the title; 7 columns are
        // capped at cells 0 to 4, so only the first four names show.
        for (int i = 0; i < (numCols < NUM_TABLE_COLUMNS ? numCols + 1 : NUM_TABLE_COLUMNS); i++) {
            cell = getHeaderCell(rowContainer, i);

            if (cell != null) {
                if (i == 0) {
                    cell.setText(getContext().getString(R.string.related_content_earnings));
                    // Only the title cell gets the listener that toggles every table.
                    cell.setOnClickListener(_tableClickListener);
                } else {
                    cell.setText(columns.get(i - 1));
                }
            }
        }
    }

    private void setTableData(TableLayout tableLayout, RelatedContentEarnings.Table.Data.Row row, boolean isLastRow) {

        TextView cell;
        int i;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent; addView at the end attaches it to the table.
        TableRow rowContainer = (TableRow) inflater.inflate(isLastRow ?
                R.layout.related_content_earnings_table_data_last_row_layout :
                R.layout.related_content_earnings_table_data_row_layout, null, false);

        i = 0;

        cell = getDataCell(rowContainer, i++);
        cell.setText(row.title);

        int numCols = row.data.size();

        // Example: a row with 6 values fills cells 1 to 4 with the first four and drops the rest;
        // with 2 values, cells 3 and 4 keep the layout's text.
        for (int j = 0; j < (numCols < NUM_DATA_CELLS ? numCols : NUM_DATA_CELLS); j++, i++) {
            cell = getDataCell(rowContainer, i);
            if (cell != null) {
                cell.setText(row.data.get(j));
            }
        }

        tableLayout.addView(rowContainer);
    }

    /**
     * Maps indexes 0 to 4 to the five header cell ids; any other index gives null, which
     * setTableHeader skips.
     */
    private TextView getHeaderCell(TableRow rowContainer, int index) {
        TextView result = null;
        switch (index) {
            case 0:
                result = (TextView) rowContainer.findViewById(R.id.related_content_header_cell1);
                break;
            case 1:
                result = (TextView) rowContainer.findViewById(R.id.related_content_header_cell2);
                break;
            case 2:
                result = (TextView) rowContainer.findViewById(R.id.related_content_header_cell3);
                break;
            case 3:
                result = (TextView) rowContainer.findViewById(R.id.related_content_header_cell4);
                break;
            case 4:
                result = (TextView) rowContainer.findViewById(R.id.related_content_header_cell5);
                break;
        }

        return result;
    }

    /**
     * Same mapping for data cells: the row title goes in index 0 and the values go in 1 to 4.
     */
    private TextView getDataCell(TableRow rowContainer, int index) {
        TextView result = null;
        switch (index) {
            case 0:
                result = (TextView) rowContainer.findViewById(R.id.related_content_data_cell1);
                break;
            case 1:
                result = (TextView) rowContainer.findViewById(R.id.related_content_data_cell2);
                break;
            case 2:
                result = (TextView) rowContainer.findViewById(R.id.related_content_data_cell3);
                break;
            case 3:
                result = (TextView) rowContainer.findViewById(R.id.related_content_data_cell4);
                break;
            case 4:
                result = (TextView) rowContainer.findViewById(R.id.related_content_data_cell5);
                break;
        }

        return result;
    }

    private void animateView(View view, int start, int end, final List<View> viewsToToggle) {
        ResizeAnimation resizeAnimation = new ResizeAnimation(view, start, end, true);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The shared state is read when the animation starts, so when opening, the listed
                // views are shown before the table grows.
                if (_tableState == TABLE_STATE.OPEN && viewsToToggle != null) {
                    for (View v : viewsToToggle) {
                        v.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When closing, the listed views stay visible until the table has finished
                // shrinking, then are removed from layout.
                if (_tableState == TABLE_STATE.CLOSED && viewsToToggle != null) {
                    for (View v : viewsToToggle) {
                        v.setVisibility(GONE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Each open or close animation takes 250 ms.
        resizeAnimation.setDuration(ANIMATION_DURATION_MILLIS);
        view.startAnimation(resizeAnimation);
    }
}
