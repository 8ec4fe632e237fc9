/*
 * Shows a stacked chart view that turns open, high, low, close, time and volume series into a
 * MultiChart and handles touch on it. Each call to show() clears the MultiChart and adds a price
 * pane (second argument 3), then an optional study pane and an optional volume pane (second
 * argument 2 each). The shared date-time axis goes on whichever pane was added last. Touches pass
 * in turn to a drag detector (long-press tracking), a gesture detector (pan, fling, double-tap
 * zoom out, single tap) and an optional pinch detector. mLastX is shared by onScroll and
 * computeScroll so that a fling continues from the pan position. A settings provider must be set
 * before show(), because the build steps read it without a null check.
 */
package com.torlelor.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.torlelor.android.optional.interfaces.IOptionalOnScaleGestureListener;
import com.torlelor.android.optional.interfaces.IOptionalScaleGestureDetector;
import com.torlelor.android.pal.ui.AndroidFont;
import com.torlelor.android.pal.ui.AndroidRenderer;
import com.torlelor.mobile.chart.ChartType;
import com.torlelor.mobile.chart.IChartSettingsProvider;
import com.torlelor.mobile.chart.Study;
import com.torlelor.mobile.ui.Font;
import com.torlelor.mobile.ui.Point;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.chart.Axis;
import com.torlelor.mobile.ui.chart.Bars;
import com.torlelor.mobile.ui.chart.CandleSticks;
import com.torlelor.mobile.ui.chart.Chart;
import com.torlelor.mobile.ui.chart.DateTimeAxis;
import com.torlelor.mobile.ui.chart.DmiPlotView;
import com.torlelor.mobile.ui.chart.Gradient;
import com.torlelor.mobile.ui.chart.GridLines;
import com.torlelor.mobile.ui.chart.Histogram;
import com.torlelor.mobile.ui.chart.Legend;
import com.torlelor.mobile.ui.chart.Line;
import com.torlelor.mobile.ui.chart.MacdPlotView;
import com.torlelor.mobile.ui.chart.MultiChart;
import com.torlelor.mobile.ui.chart.MultiColourLine;
import com.torlelor.mobile.ui.chart.Plot;
import com.torlelor.mobile.ui.chart.RsiPlotView;
import com.torlelor.mobile.ui.chart.SelectionCrossHairs;
import com.torlelor.mobile.ui.chart.SessionBands;
import com.torlelor.mobile.ui.chart.ValueAxis;
import com.torlelor.mobile.ui.chart.VerticalSelectionLine;
import com.torlelor.mobile.util.Timeseries;
import com.torlelor.mobile.util.TradingSession;
import com.torlelor.mobile.util.studies.BollingerBands;
import com.torlelor.mobile.util.studies.DMI;
import com.torlelor.mobile.util.studies.ExponentialMovingAverage;
import com.torlelor.mobile.util.studies.ITimeseriesTransform;
import com.torlelor.mobile.util.studies.MACD;
import com.torlelor.mobile.util.studies.RSI;
import com.torlelor.mobile.util.studies.SimpleMovingAverage;

import java.lang.reflect.Constructor;

/**
 * The listener fields declared further down are assigned by field initialisers, which run before
 * the constructor body, so they are already non-null when the constructor hands them to the
 * detectors.
 */
public class ChartView extends View {

    /**
     * Called from onSingleTapConfirmed in both modes; in interactive mode it is called only when
     * no drag is in progress.
     */
    public interface OnSingleTapListener {
        public void onSingleTap();
    };

    /**
     * One MultiChart serves the view's whole life; show() empties and refills it instead of
     * replacing it.
     */
    private MultiChart mChart = new MultiChart();
    private final Font mFont;
    private IChartSettingsProvider mSettingsProvider;
    /**
     * Replaced by allowInteraction(), so it always matches the current mode.
     */
    private GestureDetector mGestureDetector;
    /**
     * Left null when the optional scale detector class cannot be loaded; pinch zoom is then
     * skipped in onTouchEvent.
     */
    private IOptionalScaleGestureDetector mScaleDetector;
    /**
     * Drives flings; computeScroll reads its absolute X and pans the chart by the change since
     * mLastX.
     */
    private Scroller mScroller;
    private int mLastX;
    /**
     * Gates the legend, study pane, volume pane, moving-average overlays, dragging and pinch zoom;
     * show() reads it, so change it before calling show().
     */
    private boolean mAllowInteraction = true;
    /**
     * Fed every touch event first while interaction is on; a long press starts it through
     * onLongPress.
     */
    private final DragDetector mDragDetector;

    //Line Chart gradient colors (top is high, bottom is low)
    private int mLineChartStartColor = 0xff868686;
    private int mLineChartEndColor = 0xff000000;

    /**
     * The same three periods are used for SMA and EMA overlays; each period takes its colour from
     * mMAColors at the same index, modulo the colour count.
     */
    private final int[] mMAPeriods = {5, 15, 45};
    private final int[] mMAColors = {0xffff1493, 0xff00ff00, 0xffffff00};

    /**
     * Passed to GridLines as the fine colour after coarseColour; the two share RGB and differ only
     * in the alpha byte.
     */
    private final static int fineColour = 0x80808080;
    private final static int coarseColour = 0xFF808080;

    /**
     * With no listener, single taps are not consumed, and in non-interactive mode the down event
     * is not claimed either.
     */
    private OnSingleTapListener mSingleTapListener = null;

    public ChartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Starts in interactive mode to match mAllowInteraction's initial true.
        setInteractiveGestureDetector(context);

        // The scale detector is loaded by reflection and used only through the optional
        // interfaces, so the view still builds when that class is absent.
        try {
            final Class<?> cls = Class.forName("com.torlelor.android.optional.api8.OptionalScaleGestureDetector");
            final Constructor<?> constructor = cls.getConstructor(Context.class, IOptionalOnScaleGestureListener.class);
            mScaleDetector = (IOptionalScaleGestureDetector)constructor.newInstance(context, mOptionalOnScaleGestureListener);
        }
        catch (Throwable e) {
            // Catching Throwable also covers class-loading and linkage errors, not just
            // exceptions; any failure only turns pinch zoom off.
            mScaleDetector = null;
        }

        mScroller = new Scroller(context);
        // Fling positions start from zero; onScroll and computeScroll then keep it in step with
        // the panning done so far.
        mLastX = 0;

        mDragDetector = new DragDetector(mDragListener);

        // This paint only backs the Font used for axes and legends; onDraw makes a fresh paint
        // each frame for rendering.
        final Paint paint = PaintFactory.makePaint(context);
        mFont = new AndroidFont(paint);
    }

    private void setInteractiveGestureDetector(final Context context) {
        // Interactive detector: long press starts a drag, scroll pans, fling scrolls, double tap
        // zooms out, single tap ends a drag or reports a tap.
        mGestureDetector = new GestureDetector(context, mInteractiveGestureListener);
        mGestureDetector.setOnDoubleTapListener(mInteractiveDoubleTapListener);
        mGestureDetector.setIsLongpressEnabled(true);
    }

    private void setNonInteractiveGestureDetector(final Context context) {
        // Non-interactive detector only reports confirmed single taps; scroll, fling and double
        // tap all return false.
        mGestureDetector = new GestureDetector(context, mNonInteractiveGestureListener);
        mGestureDetector.setOnDoubleTapListener(mNonInteractiveDoubleTapListener);
        mGestureDetector.setIsLongpressEnabled(true);
    }

    /**
     * Swaps only the gesture detector and the flag; panes already built keep their legend, study
     * and volume until the next show().
     */
    public void allowInteraction(final boolean enabled)
    {
        mAllowInteraction = enabled;

        if (enabled)
        {
            setInteractiveGestureDetector(getContext());
        }
        else
        {
            setNonInteractiveGestureDetector(getContext());
        }
    }

    /**
     * Read afresh on every show(); changing it has no effect on the drawn chart until show() runs
     * again.
     */
    public void setSettings(IChartSettingsProvider settings) {
        mSettingsProvider = settings;
    }

    /**
     * Used only when a LINE price chart is built, so new colours appear after the next show().
     */
    public void setLineChartColors(final int startColor, final int endColor) {
        mLineChartStartColor = startColor;
        mLineChartEndColor = endColor;
    }

    public void setOnSingleTapListener(final OnSingleTapListener onTapListener) {
        mSingleTapListener = onTapListener;
    }

    public void show(final Timeseries opens, final Timeseries highs, final Timeseries lows,
                     final Timeseries closes, final Timeseries times)
    {
        // Passes null volume and sessions, so no volume pane is built; sessions still reach
        // SessionBands if out-of-session display is on.
        show(opens, highs, lows, closes, times, null, null);
    }

    public void show(final Timeseries opens, final Timeseries highs, final Timeseries lows,
                     final Timeseries closes, final Timeseries times, final Timeseries volume,
                     final TradingSession[] sessions)
    {
        // Clearing comes first, so a price series too flat to chart leaves the view empty instead
        // of showing old data.
        mChart.clear();

        // One DateTimeAxis instance is shared by every pane's grid lines, which keeps the panes
        // aligned in time; only the last pane added gets it as a visible axis.
        final Axis dateTimeAxis = new DateTimeAxis(4, mFont, times);
        Chart activeChart;
        final Chart priceChart = buildPriceChart(opens, highs, lows, closes, times, dateTimeAxis, sessions);

        // buildPriceChart returns null when the price range is under 1e-4, for example when every
        // close is 100.0 on a line chart; nothing else is built then.
        if (priceChart == null)
        {
            return;
        }

        mChart.addChart(priceChart, 3);

        activeChart = priceChart;

        // A study pane is built only in interactive mode and only for a study other than NONE.
        if ((mAllowInteraction) && (Study.NONE != mSettingsProvider.getStudy()))
        {
            Chart studyChart = null;

            switch (mSettingsProvider.getStudy())
            {
                case MACD:
                    studyChart = buildMACDChart(closes, dateTimeAxis);
                    break;

                case DMI:
                    studyChart = buildDMIChart(highs, lows, closes, dateTimeAxis);
                    break;

                case RSI:
                    studyChart = buildRSIChart(closes, dateTimeAxis);
                    break;

                // Bollinger bands appear twice: buildPriceChart overlays the bands on prices, and
                // this pane plots band width and %B.
                case BOLLINGER_BANDS:
                    studyChart = buildBBChart(closes, dateTimeAxis);
                    break;

                case NONE:
                default:
                    break;
            }

            // Each builder returns null for a flat series, and the pane is then skipped instead of
            // being added empty.
            if (studyChart != null)
            {
                if (mSettingsProvider.shouldShowOutOfSession())
                {
                    // Uses the same colour and -1 argument as the price pane's session bands, so
                    // shading looks the same in every pane.
                    studyChart.add(new SessionBands(0xFF161616, times, sessions), -1);
                }

                activeChart = studyChart;
                mChart.addChart(activeChart, 2);
            }
        }

        // Needs interaction on, a non-null volume series and the volume setting; the two-argument
        // show() always fails the second test.
        final boolean isVolumeAvailable = (mAllowInteraction) && (volume != null) && (mSettingsProvider.shouldShowVolume());

        if (isVolumeAvailable) {
            final Chart volumeChart = buildVolumeChart(volume, dateTimeAxis);

            if (volumeChart != null) {
                if (mSettingsProvider.shouldShowOutOfSession()) {
                    volumeChart.add(new SessionBands(0xFF161616, times, sessions), -1);
                }
                activeChart = volumeChart;
                mChart.addChart(activeChart, 2);
            }
        }

        // activeChart is the volume pane if one was added, else the study pane, else the price
        // pane, so the time labels are attached only once, to the last pane added.
        activeChart.addAxis(dateTimeAxis);
    }

    /**
     * Draws closes as a MultiColourLine in white and blue; the caller passes the axis-adjusted
     * range so the line sits on the same scale as the plain line below it.
     */
    private void addOutOfSessionOverlays
            (final Chart priceChart, final double minimum, final double maximum, final Timeseries closes, final Timeseries times, final TradingSession[] sessions)
    {
        priceChart.add(
                new MultiColourLine
                        (Color.WHITE,
                         Color.BLUE,
                         closes,
                         times,
                         sessions,
                         minimum,
                         maximum));
    }

    private Chart buildPriceChart(final Timeseries opens, final Timeseries highs,
                                  final Timeseries lows, final Timeseries closes,
                                  final Timeseries times, final Axis dateTimeAxis,
                                  final TradingSession[] sessions)
    {
        // Builds the price pane in a fixed order: range check, value axis, session bands, grid
        // lines, the price plot, cross-hairs and axes, then at most one overlay set.
        final Chart priceChart = new Chart();

        final Axis valueAxis;
        final Legend legend = new Legend(mFont);

        final ChartType type = mSettingsProvider.getChartType();

        // The legend always collects items, but it is attached to the chart only in interactive
        // mode.
        if (mAllowInteraction) {
            priceChart.setLegend(legend);
        }

        final double minimum;
        final double maximum;

        // Line charts scale to the closes only; bars and candles draw highs and lows, so they
        // scale from the lowest low to the highest high.
        if (ChartType.LINE == type) {
            minimum = closes.getMinValue();
            maximum = closes.getMaxValue();
        } else {
            minimum = lows.getMinValue();
            maximum = highs.getMaxValue();
        }

        // A range under 1e-4 cannot give a usable axis; returning null makes show() stop with the
        // chart already cleared.
        if ((maximum - minimum) < 1e-4)
        {
            return(null);
        }

        // The axis gets the raw data range, and its own minimum and maximum are then read back and
        // passed to every plot, so the drawn values line up with the axis labels.
        valueAxis = new ValueAxis(2, mFont, minimum, maximum);

        final double min = valueAxis.getMinimum();
        final double max = valueAxis.getMaximum();

        // Session bands are added first with -1, ahead of grid lines and price plots.
        if (mSettingsProvider.shouldShowOutOfSession()) {
            priceChart.add(new SessionBands(0xFF161616, times, sessions), -1);
        }

        if (mSettingsProvider.shouldShowGridLines()) {
            priceChart.add(new GridLines(coarseColour, fineColour, valueAxis, dateTimeAxis));
        }

        if (ChartType.LINE == type) {
            final int lineColor = Color.WHITE;
            // The mask keeps RGB and clears the low four bits of alpha, so 0xff868686 becomes
            // 0xf0868686 and 0xff000000 becomes 0xf0000000.
            final int lineStart = mLineChartStartColor & 0xf0ffffff;  // add a bit of alpha into the color
            final int lineEnd = mLineChartEndColor & 0xf0ffffff;

            // A line chart has one legend entry, the closes; bars and candles list all four series
            // below.
            legend.addItem("Last Price", closes, 4, lineColor);

            priceChart.add(new Gradient(lineStart, lineEnd, closes, min, max));
            priceChart.add(new Line(lineColor, closes, min, max));

            if (mSettingsProvider.shouldShowOutOfSession()) {
                addOutOfSessionOverlays(priceChart, min, max, closes, times, sessions);
            }
        }
        else {
            // BARS gives Bars; any other non-LINE type falls through to CandleSticks.
            final Plot plot = (type == ChartType.BARS)
                    ? new Bars(Color.GREEN, Color.RED, opens, highs, lows, closes, min, max)
                    : new CandleSticks(Color.GREEN, Color.RED, opens, highs, lows, closes, min, max);
            legend.addItem("Open", opens, 4, Color.WHITE);
            legend.addItem("High", highs, 4, Color.WHITE);
            legend.addItem("Low", lows, 4, Color.WHITE);
            legend.addItem("Close", closes, 4, Color.WHITE);
            priceChart.add(plot);
        }

        // Cross-hairs track the closes on the same scale as the plot, and the value axis is
        // registered to hear their selection.
        final SelectionCrossHairs mCrossHairs = new SelectionCrossHairs(Color.WHITE, closes, min, max);
        mCrossHairs.addSelectionListener(valueAxis);
        priceChart.addAxis(valueAxis);
        priceChart.addAxis(new Axis(1, mFont));
        priceChart.add(mCrossHairs);

        // At most one overlay set is added, with Bollinger bands first, then SMA, then EMA; with
        // both SMA and EMA enabled only the SMA lines appear.
        if ((mAllowInteraction) && (Study.BOLLINGER_BANDS == mSettingsProvider.getStudy()))
        {
            addBollingerBands(priceChart, closes, min, max, legend);
        }
        else if ((mAllowInteraction) && (mSettingsProvider.shouldShowSMA()))
        {
            addSimpleMovingAverages(priceChart, closes, mMAPeriods, min, max, legend);
        }
        else if ((mAllowInteraction) && (mSettingsProvider.shouldShowEMA()))
        {
            addExponentialMovingAverages(priceChart, closes, mMAPeriods, min, max, legend);
        }

        return priceChart;
    }

    private void addBollingerBands(final Chart priceChart, final Timeseries closes, final double minimum, final double maximum, final Legend legend)
    {
        // Period 20 with multipliers 2.0 and 2.0, the same values buildBBChart uses for its study
        // pane.
        final BollingerBands bb = new BollingerBands(closes, 20, 2.0, 2.0);
        final Timeseries upper = bb.getUpperBand();
        final Timeseries mid = bb.getMiddleBand();
        final Timeseries lower = bb.getLowerBand();

        // The bands use the price axis range, so they share the price scale; the colours match
        // their legend entries below.
        priceChart.add(new Line(0xffff1493, upper, minimum, maximum));
        priceChart.add(new Line(0xff868686, mid, minimum, maximum));
        priceChart.add(new Line(0xff00ff00, lower, minimum, maximum));

        legend.addItem("UBB(2)", upper, 4, 0xffff1493);
        legend.addItem("BollMA(20)", mid, 4, 0xff868686);
        legend.addItem("LBB(2)", lower, 4, 0xff00ff00);
    }

    private void addSimpleMovingAverages
            (final Chart chart,
             final Timeseries data,
             final int[] periods,
             final double minimum,
             final double maximum,
             final Legend legend)
    {
        // Builds one line and one legend entry per period; with three periods and three colours
        // each period gets its own colour, and extra periods would reuse colours from the start.
        for (int i = 0; i < periods.length; i++)
        {
            // A new transform is made per period because the period is fixed when the transform is
            // constructed.
            final ITimeseriesTransform movingAverageTransform = new SimpleMovingAverage(periods[i]);
            final Timeseries ma = movingAverageTransform.transform(data);
            final int color = mMAColors[ i % mMAColors.length ];

            chart.add(new Line(color, ma, minimum, maximum));
            legend.addItem("SMA(" + periods[i] + ")", ma, 4, color);
        }
    }

    private void addExponentialMovingAverages
            (final Chart chart,
             final Timeseries data,
             final int[] periods,
             final double minimum,
             final double maximum,
             final Legend legend)
    {
        // Same shape as the SMA loop, with ExponentialMovingAverage and an "EMA(" legend label.
        for (int i = 0; i < periods.length; i++)
        {
            final ITimeseriesTransform movingAverageTransform = new ExponentialMovingAverage(periods[i]);
            final Timeseries ma = movingAverageTransform.transform(data);
            final int color = mMAColors[ i % mMAColors.length ];

            chart.add(new Line(color, ma, minimum, maximum));
            legend.addItem("EMA(" + periods[i] + ")", ma, 4, color);
        }
    }

    private Chart buildRSIChart(final Timeseries close, final Axis dateTimeAxis)
    {
        final Chart rsiChart;
        // RSI over 14 periods; the study's own minimum and maximum set the axis, and a range under
        // 1e-4 drops the pane.
        final RSI study = new RSI(close, 14);
        final Axis valueAxis;
        final Legend legend;

        final double minimum = study.getMinimum();
        final double maximum = study.getMaximum();

        if ((maximum - minimum) < 1e-4)
        {
            return(null);
        }

        valueAxis = new ValueAxis(2, mFont, minimum, maximum);

        //Use the correct min and max... the ones on the axis are scaled up
        final double min = valueAxis.getMinimum();
        final double max = valueAxis.getMaximum();

        rsiChart = new Chart();

        legend = new Legend(mFont);

        // The same three axes are added in the DMI, MACD and volume panes.
        rsiChart.addAxis(valueAxis);
        rsiChart.addAxis(new Axis(3, mFont));
        rsiChart.addAxis(new Axis(1, mFont));

        if (mSettingsProvider.shouldShowGridLines()) {
            rsiChart.add(new GridLines(coarseColour, fineColour, valueAxis, dateTimeAxis));
        }

        rsiChart.add(new RsiPlotView(min, max, study));
        legend.addItem("RSI(14)", study.getRSI(), 4, Color.WHITE);
        // The selection line follows the RSI series on the axis-adjusted scale.
        rsiChart.add(new VerticalSelectionLine(Color.WHITE, study.getRSI(), min, max));

        rsiChart.setLegend(legend);

        return rsiChart;
    }

    private Chart buildDMIChart(final Timeseries high, final Timeseries low, final Timeseries close, final Axis dateTimeAxis)
    {
        final Chart dmiChart;
        // DMI over 14 periods of high, low and close; only the axis range comes from the study,
        // and the plot view draws the four series listed in the legend.
        final DMI study = new DMI(high, low, close, 14);
        final Axis valueAxis;
        final Legend legend;

        final double minimum = study.getMinimum();
        final double maximum = study.getMaximum();

        if ((maximum - minimum) < 1e-4)
        {
            return(null);
        }

        valueAxis = new ValueAxis(2, mFont, minimum, maximum);

        //Use the correct min and max... the ones on the axis are scaled up
        final double min = valueAxis.getMinimum();
        final double max = valueAxis.getMaximum();

        dmiChart = new Chart();

        legend = new Legend(mFont);

        dmiChart.addAxis(valueAxis);
        dmiChart.addAxis(new Axis(3, mFont));
        dmiChart.addAxis(new Axis(1, mFont));
        if (mSettingsProvider.shouldShowGridLines()) {
            dmiChart.add(new GridLines(coarseColour, fineColour, valueAxis, dateTimeAxis));
        }
        dmiChart.add(new DmiPlotView(min, max, study));

        legend.addItem("+DMI(14)", study.getPlus(), 4, 0xff00ff00);
        legend.addItem("-DMI", study.getMinus(), 4, 0xffff0000);
        legend.addItem("ADX", study.getADX(), 4, Color.WHITE);
        legend.addItem("ADXR", study.getADXR(), 4, Color.YELLOW);

        // The selection line follows the +DMI series, one of the four series shown.
        dmiChart.add(new VerticalSelectionLine(Color.WHITE, study.getPlus(), min, max));

        dmiChart.setLegend(legend);

        return dmiChart;
    }

    private Chart buildMACDChart(final Timeseries data, final Axis dateTimeAxis)
    {
        final Chart macdChart;
        // MACD with fast 12, slow 26 and signal 9; diff is fetched once for the selection line,
        // while the legend calls getDiff() again.
        final MACD study = new MACD(data, 12, 26, 9);
        final Timeseries diff = study.getDiff();
        final Axis valueAxis;
        final Legend legend;

        final double minimum = study.getMinimum();
        final double maximum = study.getMaximum();

        if ((maximum - minimum) < 1e-4)
        {
            return(null);
        }

        valueAxis = new ValueAxis(2, mFont, minimum, maximum);

        //Use the correct min and max... the ones on the axis are scaled up
        final double min = valueAxis.getMinimum();
        final double max = valueAxis.getMaximum();

        macdChart = new Chart();

        legend = new Legend(mFont);

        macdChart.addAxis(valueAxis);
        macdChart.addAxis(new Axis(3, mFont));
        macdChart.addAxis(new Axis(1, mFont));
        if (mSettingsProvider.shouldShowGridLines()) {
            macdChart.add(new GridLines(coarseColour, fineColour, valueAxis, dateTimeAxis));
        }
        macdChart.add(new MacdPlotView(min, max, study));

        legend.addItem("MACD(12, 26)", study.getMACD(), 4, Color.WHITE);
        legend.addItem("Sig(9)", study.getSignal(), 4, 0xffff0000);
        legend.addItem("Diff", study.getDiff(), 4, 0xff00ff00);

        macdChart.add(new VerticalSelectionLine(Color.WHITE, diff, min, max));

        macdChart.setLegend(legend);

        return macdChart;
    }

    private Chart buildBBChart(final Timeseries data, final Axis dateTimeAxis)
    {
        final Chart bbChart;
        // This pane has two value axes: band width on one and %B on the other, each with its own
        // range.
        final BollingerBands study = new BollingerBands(data, 20, 2.0, 2.0);
        final Axis valueAxis;
        final Axis valueAxis2;
        final Legend legend;

        Timeseries width = study.getBandWidth();

        // A flat band width, for example a constant price series, drops the whole pane before %B
        // is looked at.
        double minimum = width.getMinValue();
        double maximum = width.getMaxValue();

        if ((maximum - minimum) < 1e-4)
        {
            return(null);
        }

        valueAxis = new ValueAxis(2, mFont, minimum, maximum);

        //Use the correct min and max... the ones on the axis are scaled up
        double min = valueAxis.getMinimum();
        double max = valueAxis.getMaximum();

        Timeseries percentB = study.getPercentB();

        // minimum and maximum are reused for %B; a flat %B also drops the pane, even though width
        // was usable.
        minimum = percentB.getMinValue();
        maximum = percentB.getMaxValue();

        if ((maximum - minimum) < 1e-4)
        {
            return(null);
        }

        valueAxis2 = new ValueAxis(1, mFont, minimum, maximum);

        //Use the correct min and max... the ones on the axis are scaled up
        final double min2 = valueAxis2.getMinimum();
        final double max2 = valueAxis2.getMaximum();

        bbChart = new Chart();

        legend = new Legend(mFont);

        bbChart.addAxis(valueAxis);
        bbChart.addAxis(valueAxis2);
        bbChart.addAxis(new Axis(3, mFont));
        if (mSettingsProvider.shouldShowGridLines()) {
            bbChart.add(new GridLines(coarseColour, fineColour, valueAxis, dateTimeAxis));
        }

        // Width is drawn on the first axis range (min, max) and %B on the second (min2, max2), so
        // each line fills its own scale.
        bbChart.add(new Line(0xffffffff, width, min, max));
        bbChart.add(new Line(0xffffff00, percentB, min2, max2));

        legend.addItem("BollW", width, 4, Color.WHITE);
        legend.addItem("%B", percentB, 4, Color.YELLOW);

        // The selection line follows %B on its own scale.
        bbChart.add(new VerticalSelectionLine(Color.WHITE, percentB, min2, max2));

        bbChart.setLegend(legend);

        return bbChart;
    }

    private Chart buildVolumeChart(final Timeseries volume, final Axis dateTimeAxis)
    {
        // Volume pane: histogram of volume with a 15-period SMA line on the same scale; flat
        // volume returns null and show() leaves the date axis on the previous pane.
        Chart volumeChart = new Chart();
        final Axis valueAxis;
        final Legend legend = new Legend(mFont);

        final double minimum = volume.getMinValue();
        final double maximum = volume.getMaxValue();

        if ((maximum - minimum) < 1e-4)
        {
            return(null);
        }

        valueAxis = new ValueAxis(2, mFont, minimum, maximum);

        //Use the correct min and max... the ones on the axis are scaled up
        final double min = valueAxis.getMinimum();
        final double max = valueAxis.getMaximum();

        if (mSettingsProvider.shouldShowGridLines()) {
            volumeChart.add(new GridLines(coarseColour, fineColour, valueAxis, dateTimeAxis));
        }

        volumeChart.addAxis(valueAxis);
        volumeChart.addAxis(new Axis(3, mFont));
        volumeChart.addAxis(new Axis(1, mFont));
        volumeChart.add(new Histogram(0xff868686, volume, min, max));

        // Volume legend entries pass 3 where the other panes pass 4.
        legend.addItem("Volume", volume, 3, 0xff868686);

        // The SMA is drawn with the histogram's min and max so the average lines up with the bars.
        ITimeseriesTransform movingAverageTransform = new SimpleMovingAverage(15);
        Timeseries ma = movingAverageTransform.transform(volume);

        volumeChart.add(new Line(0xff00ff00, ma , min, max));
        legend.addItem("SMA(15)", ma, 3, 0xff00ff00);

        // The selection line follows raw volume, not its average.
        volumeChart.add(new VerticalSelectionLine(Color.WHITE, volume, min, max));
        volumeChart.setLegend(legend);

        return volumeChart;
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        //Okay... at this point it is safe to query getWidth() and getHeight() on the View
        //so resize the chart to use all of the space (minus a pixel)
        mChart.setView(new Rectangle(0, 0, getWidth() - 1, getHeight() - 1));
        
        // The MultiChart is resized on every draw, so it follows any change in view size; the
        // renderer gets a new paint each frame.
        final Paint paint = PaintFactory.makePaint(getContext());
        mChart.render(new AndroidRenderer(canvas, paint));
    }

    @Override
    public void computeScroll()
    {
        // Runs during drawing; while a fling is active it turns the scroller's absolute X into a
        // pan step, for example mLastX 100 and currX 130 give pan(30) and mLastX becomes 130.
        if (mChart != null)
        {
            if (mScroller.computeScrollOffset())
            {
                int currX = mScroller.getCurrX();
                int deltaX = currX - mLastX;
                mLastX = currX;

                mChart.pan(deltaX);
                
                // Requests another frame so computeScroll runs again until computeScrollOffset
                // returns false at the end of the fling.
                postInvalidate();
            }
        }
    }

    /**
     * Non-interactive mode ignores double taps and reports only confirmed single taps.
     */
    private final GestureDetector.OnDoubleTapListener mNonInteractiveDoubleTapListener = new GestureDetector.OnDoubleTapListener()
    {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The tap counts as consumed only when a listener received it.
            boolean consumed = false;

            if (mSingleTapListener != null)
            {
                mSingleTapListener.onSingleTap();
                consumed = true;
            }
            return consumed;
        }
    };

    private final GestureDetector.OnGestureListener mNonInteractiveGestureListener = new GestureDetector.OnGestureListener()
    {
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down only when a listener exists lets the detector go on to confirm a
            // single tap; otherwise onTouchEvent falls through to the base View.
            return mSingleTapListener != null;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    };

    /**
     * Pinch zoom, reached only in interactive mode when the drag and gesture detectors decline the
     * event.
     */
    private final IOptionalOnScaleGestureListener mOptionalOnScaleGestureListener = new IOptionalOnScaleGestureListener()
    {
        @Override
        public boolean onScale(IOptionalScaleGestureDetector detector) {
            final float span = detector.getCurrentSpan();
            final float prevSpan = detector.getPreviousSpan();

            // The zoom step is the change in finger span in pixels, for example 220 after 200
            // gives 20, applied at the focus point with 0 as the third argument.
            final float zoom = span - prevSpan;

            final float x = detector.getFocusX();
            final float y = detector.getFocusY();

            mChart.zoom(new Point(x, y), zoom, 0);
            invalidate();

            return true;
        }

        @Override
        public boolean onScaleBegin(IOptionalScaleGestureDetector detector) {
            // Returning true lets the detector go on to deliver onScale calls for this pinch.
            return true;
        }

        @Override
        public void onScaleEnd(IOptionalScaleGestureDetector detector) {
        }
    };

    private final GestureDetector.OnGestureListener mInteractiveGestureListener = new GestureDetector.OnGestureListener()
    {
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press hands the event to the drag detector, whose listener shows tracking at
            // the touch point.
            mDragDetector.startDrag(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        // Stops any running fling so a new touch freezes the chart; returning true keeps the
        // detector delivering the scroll and fling callbacks that follow.
        @Override
        public boolean onDown(MotionEvent e) {

            //See if we are already flinging
            if (!mScroller.isFinished()) {
                //And if so, stop the fling.
                mScroller.forceFinished(true);
            }

            //Return true to ensure we get the onScroll()
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // The fling starts at mLastX with half the finger velocity, negated, bounded by the
            // chart's pan limits; for example velocityX 1000 gives an X velocity of -500.
            mScroller.fling(mLastX, 0, -(int) velocityX / 2, 0,
                    mChart.getMinPan(), mChart.getMaxPan(), 0, 0);

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            boolean consumed = false;

            //See if we are running two fingers
            if (e2.getPointerCount() > 1) {
                return consumed;   //Don't do panning with two fingers
            }

            consumed = true;

            // distanceX is truncated to whole pixels; mLastX is advanced by the amount pan()
            // reports, so a later fling starts where the drag left off.
            int oldOffset = (int) distanceX;

            if (mChart != null) {
                mLastX += (int) mChart.pan(oldOffset);
                invalidate();
            }

            return consumed;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    };

    private final GestureDetector.OnDoubleTapListener mInteractiveDoubleTapListener = new GestureDetector.OnDoubleTapListener()
    {
        // Ends any drag and zooms the chart out, then redraws; returning false leaves the event
        // unconsumed here.
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {

            if (mChart != null) {
                mDragDetector.endDrag(e);
                mChart.zoomOut();
                invalidate();
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean consumed = false;

            // While a drag is active, a tap ends it and counts as consumed instead of reaching the
            // tap listener.
            if (mDragDetector.isDragging())
            {
                mDragDetector.endDrag(e);
                consumed = true;
            }
            else
            {
                if (mSingleTapListener != null)
                {
                    mSingleTapListener.onSingleTap();
                    consumed = true;
                }
            }

            return consumed;

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

    };

    /**
     * Start and move both show tracking at the touch point, and end hides it; each redraws so the
     * tracking display follows the finger.
     */
    private final DragDetector.OnDragListener mDragListener = new DragDetector.OnDragListener() {
        @Override
        public void onDrag(final MotionEvent e) {
            mChart.showTracking(new Point(e.getX(), e.getY()));
            invalidate();
        }

        @Override
        public void onStartDrag(final MotionEvent e) {
            mChart.showTracking(new Point(e.getX(), e.getY()));
            invalidate();
        }

        @Override
        public void onEndDrag(final MotionEvent e) {
            mChart.stopTracking();
            invalidate();
        }
    };

    /**
     * Detectors are tried in order and the first to consume wins: the drag detector (interactive
     * only), the gesture detector (both modes, so taps still work), then the scale detector
     * (interactive and loaded).
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        //Let the drag detector look at the event
        if ((mAllowInteraction) && (mDragDetector.onTouchEvent(event)))
        {
            //see if drag detector consumed the event
            return true;
        }
        else if (mGestureDetector.onTouchEvent(event))
        {
            //Handle all other gestures
            return true;
        }
        else if ((mAllowInteraction) && (mScaleDetector != null && mScaleDetector.onTouchEvent(event)))
        {
            //see if scale detector consumed the event
            return true;
        }
        else //pass to base class
        {
            // Reached when no detector consumed the event, for example a down in non-interactive
            // mode with no tap listener.
            return super.onTouchEvent(event);
        }
    }
}
