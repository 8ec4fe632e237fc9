package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.dataobjects.RelatedContentEarnings;
import com.torlelor.bbwa.dataobjects.RelatedContentItems;
import com.torlelor.bbwa.graph.BarDataResponse;
import com.torlelor.bbwa.graph.ChartTimeRange;
import com.torlelor.bbwa.related.RelatedContentDataFetcher;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Custom view that will handle the population and fetching necessary data to populate the RelatedContent header view.
 *
 */
public class RelatedContentHeaderView extends LinearLayout implements RelatedContentDataFetcher.FetchListener {
    /**
     * Steps of the fetch chain, in order. onFetchComplete reads this to decide what an
     * asynchronous result holds, so the state must be set before each fetch is started.
     */
    private enum FETCH_STATE {
        ITEMS, EARNINGS, ONE_YEAR_GRAPH, FIVE_YEAR_GRAPH
    }

    private FETCH_STATE fetchState = FETCH_STATE.ITEMS;
    private RelatedContentDataFetcher.FetchListener chainListener;
    private RelatedContentDataFetcher dataFetcher;
    private BarDataResponse oneYearData;
    private BarDataResponse fiveYearData;

    private RelatedContentItems.Item item;
    private RelatedContentEarnings earnings;

    /**
     * Thresholds for formatValue; a value of at least one milliard is shown with "B", otherwise at
     * least one million with "M".
     */
    private static final long ONE_MILLIARD = 1000000000;
    private static final long ONE_MILLION = 1000000;
    private static final String MILLIARD_MARKER = "B";
    private static final String MILLION_MARKER = "M";

    /**
     * Handler that will post data to the main UI thread on the calling thread.
     */
    private Handler handler;

    /**
     * String identifier for the current company on screen
     */
    private String ticker;

    /**
     * Listener that tracks when this view loads its data
     */
    private LoadCompleteListener listener;

    /**
     * Runnable that populates all of the data from the data objects ({@link #item}) and ({@link #earnings})
     */
    private Runnable populateRunnable = new Runnable() {
        @Override
        public void run() {
            populate();
        }
    };

    /**
     * Runnable that populates just the changing stock data
     */
    private Runnable refreshStockRunnable = new Runnable() {
        @Override
        public void run() {
            populateItem();
        }
    };

    /**
     * Runnable that populates the graph of the RelatedContentGraphAndEarningsTabhostView with one year of data
     */
    private Runnable setOneYearGraphData = new Runnable() {
        @Override
        public void run() {
            populateGraphData(oneYearData, true);
        }
    };

    /**
     * Runnable that populates the graph of the RelatedContentGraphAndEarningsTabhostView with five years of data
     */
    private Runnable setFiveYearGraphData = new Runnable() {
        @Override
        public void run() {
            populateGraphData(fiveYearData, false);
        }
    };

    public RelatedContentHeaderView(Context context) {
        this(context, null);
    }

    public RelatedContentHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelatedContentHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.related_content_header_layout, this);
        setOrientation(LinearLayout.VERTICAL);

        handler = new Handler();
    }

    public interface LoadCompleteListener {
        /**
         * Callback that is called when populate has been called, and all of its "immediate" fetches
         * have completed.  Note that graph data will not populate immediately and therefore will not have
         * this guarantee.
         */
        void OnLoadComplete(boolean success);
    }

    /**
     * Refreshes the items in the header that may change from second to second.
     */
    public void refreshStock() {
        // A synchronous cache hit is stored here, but the view is only redrawn from the
        // asynchronous callback. The trailing false is passed straight through to the fetcher.
        item = dataFetcher.getRelatedContentItems(ticker, new RelatedContentDataFetcher.FetchListener() {
            @Override
            public void onFetchComplete(boolean success, Object data) {
                // Failed or unexpected results leave the last shown values in place.
                if (success && data instanceof RelatedContentItems.Item) {
                    item = (RelatedContentItems.Item)data;
                    // populateItem touches views, so it is posted to the handler's thread rather
                    // than run on the fetch callback's thread.
                    handler.post(refreshStockRunnable);
                }
            }
        }, false);
    }

    /**
     * Populates the data into the view.
     */
    public void populate(Context context, String ticker) {
        populate(context, ticker, null);
    }

    /**
     * Requests the one-year graph; a cached result goes on through onFetchComplete at once. Only
     * the one-year graph starts here; the five-year fetch is chained from its completion in
     * onFetchComplete.
     */
    private void fetchOneYearGraph() {
        this.fetchState = FETCH_STATE.ONE_YEAR_GRAPH;
        oneYearData = dataFetcher.getRelatedContentGraphData(ticker, ChartTimeRange.CHART_1YEAR, chainListener);
        if (oneYearData != null) {
            onFetchComplete(true, oneYearData);
        }
    }

    /**
     * Populates the data into the view.
     */
    public synchronized void populate(Context context, String ticker, LoadCompleteListener listener) {
        // Resets the chain to ITEMS on every call, so a new populate restarts from stock items
        // even if graph fetches are still running; their late results are dropped.
        this.ticker = ticker;
        this.listener = listener;
        chainListener = new RelatedContentDataFetcher.FetchListener() {
            @Override
            public void onFetchComplete(boolean success, Object data) {
                synchronized (RelatedContentHeaderView.this) {
                    if (this == chainListener) {
                        RelatedContentHeaderView.this.onFetchComplete(success, data);
                    }
                }
            }
        };

        this.fetchState = FETCH_STATE.ITEMS;
        if (dataFetcher == null) {
            dataFetcher = RelatedContentDataFetcher.getInstance(context);
        }
        // A non-null return is a cached result; null means the data will arrive later through
        // onFetchComplete.
        item = dataFetcher.getRelatedContentItems(ticker, chainListener);
        if (item != null) {
            this.fetchState = FETCH_STATE.EARNINGS;
            earnings = dataFetcher.getRelatedContentEarnings(ticker, chainListener);
            if (earnings != null) {
                // Runs on the calling thread because every value used is already in hand. Graph
                // fetches start only after items and earnings are both present.
                populate();

                // Start with populating the 1 year data set
                fetchOneYearGraph();
            }
        }
    }

    /**
     * Populates all of the items into the view
     */
    private void populate() {
        if (item != null) {
            populateItem();
        }

        RelatedContentGraphAndEarningsTabhostView graphAndEarnings =
                (RelatedContentGraphAndEarningsTabhostView) findViewById(R.id.related_content_graph_earnings);
        graphAndEarnings.populate(earnings);

        if (listener != null) {
            // Reports success if either data object is present, or if the device is online even
            // when both are missing.
            listener.OnLoadComplete(item != null || earnings != null || BusinessweekApplication.isConnectivityAvailable());
        }
    }

    /**
     * Populates the non-graph items into the view
     */
    private void populateItem() {
        Resources r = getContext().getResources();
        int green = r.getColor(R.color.Green);
        int red = r.getColor(R.color.Red);

        // Each field is written only when present, so an empty value leaves the previous text on
        // screen.
        if (!TextUtils.isEmpty(item.lastprice)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_last_price);
            textView.setText(item.lastprice);
        }

        if (!TextUtils.isEmpty(item.netdaychange)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_day_change);
            // An unparsable change falls back to 0 and is shown as "+0.00" in green.
            float change = 0;
            try {
                change = Float.valueOf(item.netdaychange);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            textView.setText(formatWithSign(change));
            // Zero counts as a gain and is coloured green.
            textView.setTextColor(change >= 0 ? green : red);
        }

        if (!TextUtils.isEmpty(item.percentchange)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_percent_change);
            float change = 0;
            try {
                change = Float.valueOf(item.percentchange);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            textView.setText(formatPercentageWithSign(change));
            textView.setTextColor(change >= 0 ? green : red);
        }

        if (!TextUtils.isEmpty(item.highprice)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_today_high);
            textView.setText(item.highprice);
        }

        if (!TextUtils.isEmpty(item.lowprice)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_today_low);
            textView.setText(item.lowprice);
        }

        if (!TextUtils.isEmpty(item.openprice)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_today_open);
            textView.setText(item.openprice);
        }

        if (!TextUtils.isEmpty(item.volume)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_today_volume);
            textView.setText(item.volume);
        }

        if (!TextUtils.isEmpty(item.lasttradetime)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_today_time);
            String date = formatTime(item.lasttradetime);
            if (date != null) {
                textView.setText(date);
            }
        }

        if (!TextUtils.isEmpty(item.fiftytwoweekhigh)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_52w_high);
            textView.setText(item.fiftytwoweekhigh);
        }

        if (!TextUtils.isEmpty(item.fiftytwoweeklow)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_52w_low);
            textView.setText(item.fiftytwoweeklow);
        }

        if (!TextUtils.isEmpty(item.peratio)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_52w_pe);
            textView.setText(item.peratio);
        }

        if (!TextUtils.isEmpty(item.yearreturn)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_52w_return);
            float change = 0;
            try {
                change = Float.valueOf(item.yearreturn);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            textView.setText(formatPercentageWithSign(change));
            textView.setTextColor(change >= 0 ? green : red);
        }

        if (!TextUtils.isEmpty(item.marketcap)) {
            CustomFontTextView textView = (CustomFontTextView) findViewById(R.id.related_content_52w_mktcap);
            textView.setText(formatValue(item.marketcap));
        }
    }

    /**
     * Populate the graph/tabhost element with the given data
     */
    private void populateGraphData(BarDataResponse barDataResponse, boolean doCategoryLabels) {
        RelatedContentGraphAndEarningsTabhostView graphAndEarnings =
                (RelatedContentGraphAndEarningsTabhostView) findViewById(R.id.related_content_graph_earnings);
        // Null-checked because this may run from a posted runnable after the layout has changed.
        if (graphAndEarnings != null) {
            graphAndEarnings.setTabGraphData(barDataResponse, doCategoryLabels);
        }
    }

    /**
     * Gets a formatted String of a given time.
     *
     * @param dataTime The String of the Unix date/time to obtain the formatted String for.
     * @return A formatted date/time String.
     */
    private String formatDate(String dataTime) {
        String formattedDate="";

        try {
            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(Long.parseLong(dataTime));

            formattedDate=DateFormat.format("h:mmaa", cal).toString();
        } catch (NumberFormatException e) {

        }

        return formattedDate;
    }

    /**
     * Example: "2500000000" gives "2.50B", "3400000" gives "3.40M", and anything under one million
     * comes back unchanged. Unparsable input is treated as 0 and returned as given.
     */
    private String formatValue(String value) {
        float totalValue = 0;

        try {
            totalValue = Float.parseFloat(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // float holds only about seven significant digits, so very large caps lose precision in
        // the lower digits before they are divided.
        if (totalValue >= ONE_MILLIARD) {
            float displayVal = (float)totalValue / (float)ONE_MILLIARD;
            value = String.format(Locale.US, "%.2f" + MILLIARD_MARKER, displayVal);

        } else if (totalValue >= ONE_MILLION) {
            float displayVal = (float)totalValue / (float)ONE_MILLION;
            value = String.format(Locale.US, "%.2f" + MILLION_MARKER, displayVal);
        }

        return value;
    }

    /**
     * Gets a formatted time String of the given Unix date/time.  The format will be the 12-hour time
     * in the device's default timezone.
     *
     * @param unixTimeInSeconds The String of the Unix date/time to obtain the formatted String for.
     * @return A formatted time String, or null if the value could not be parsed.
     */
    private String formatTime(String unixTimeInSeconds) {
        // Returns null on bad input so the caller keeps the old text.
        long time;
        try {
            time = Long.parseLong(unixTimeInSeconds);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
        // The input is in seconds. Example: "1700000000" becomes 1700000000000 ms.
        long unixTimeInMilliseconds = time * 1000L;
        // Uses a 12-hour clock without an AM/PM marker, in Locale.US with the device time zone.
        String format = "h:mm";

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(unixTimeInMilliseconds));
    }

    /**
     * Gets a String that represents the given value, plus the appropriate sign (+ or -).  The trivial case will
     * result in "+0.00"
     *
     * @param value The value to get the formatted String of.
     * @return A formatted String of a given value with sign.
     */
    private String formatWithSign(float value) {
        // The explicit negative subpattern gives "+1.50" or "-1.50"; zero formats as "+0.00".
        DecimalFormat decimalFormatter = new DecimalFormat("+0.00;-0.00");
        return decimalFormatter.format(value);
    }

    private String formatPercentageWithSign(float value) {
        return formatWithSign(value) + "%";
    }

    @Override
    public void onFetchComplete(boolean success, Object data) {
        // Callbacks are assumed to arrive one at a time in chain order; each case starts the next
        // fetch after moving fetchState forward.
        switch (fetchState) {
            case ITEMS:
                // An item failure while online continues to the earnings step with data cast as an
                // item, which may be null.
                if (!success && !BusinessweekApplication.isConnectivityAvailable()) {
                    if (listener != null) {
                        // Posted so the listener is called on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.OnLoadComplete(false);
                            }
                        });
                    }
                    break;
                }

                // This cast assumes data is an item or null on this path.
                item = (RelatedContentItems.Item)data;
                fetchState = FETCH_STATE.EARNINGS;
                earnings = dataFetcher.getRelatedContentEarnings(ticker, chainListener);
                // If earnings come back null, the EARNINGS case picks up the chain when they
                // arrive.
                if (earnings != null) {
                    handler.post(populateRunnable);

                    // Start with populating the 1 year data set
                    fetchOneYearGraph();
                }
                break;
            case EARNINGS:
                earnings = (RelatedContentEarnings)data;
                handler.post(populateRunnable);

                // Start with populating the 1 year data set
                fetchOneYearGraph();
                break;
            case ONE_YEAR_GRAPH:
                if (success) {
                    oneYearData = (BarDataResponse)data;
                } else {
                    oneYearData = null;
                }
                // Posted even when the fetch failed, so the graph receives null and can clear
                // itself.
                handler.post(setOneYearGraphData);

                this.fetchState = FETCH_STATE.FIVE_YEAR_GRAPH;
                // The five-year set is requested only after the one-year result, whether it
                // succeeded or not.
                fiveYearData = dataFetcher.getRelatedContentGraphData(ticker, ChartTimeRange.CHART_5YEAR, chainListener);
                if (fiveYearData != null) {
                    handler.post(setFiveYearGraphData);
                }
                break;
            case FIVE_YEAR_GRAPH:
                if (success) {
                    fiveYearData = (BarDataResponse)data;
                } else {
                    fiveYearData = null;
                }
                handler.post(setFiveYearGraphData);
                break;
        }
    }
}
