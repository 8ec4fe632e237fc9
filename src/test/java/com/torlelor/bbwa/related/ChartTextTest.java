/*
 * Tests BarDataResponse.parseResponse on chart text. Each test builds a header ending in a bar
 * count, followed by bar lines. The tests read the returned close, open, high, low and volume
 * series back as arrays and compare them exactly, with a delta of 0. They cover field order, a
 * count larger than the lines present, a missing count, and the one-month range's trimming.
 */
package com.torlelor.bbwa.related;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.torlelor.bbwa.graph.BarDataResponse;
import com.torlelor.bbwa.graph.ChartTimeRange;
import com.torlelor.mobile.util.Timeseries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chart text rules: a header ending "=N" gives the bar count, then one bar a line as
 * date"close"open"high"low"volume.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTextTest {
    /**
     * Ends in "=" so that each test appends its own bar count.
     */
    private static final String HEADER = "\"ACME\"ACME:US\"bars\"=";

    /**
     * Copies a series into an array of the same length so it can be compared with
     * assertArrayEquals.
     */
    private static double[] values(Timeseries series) {
        double[] values = new double[series.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = series.get(i);
        }
        return values;
    }

    @Test
    public void barsAreReadFieldByField() {
        BarDataResponse bars = BarDataResponse.parseResponse(HEADER + "2\n"
                + "20240102\"10.5\"10.0\"11.0\"9.5\"1000\n"
                + "20240103\"11.5\"10.5\"12.0\"10.0\"2000\n", ChartTimeRange.CHART_1YEAR);
        assertArrayEquals(new double[] {10.5, 11.5}, values(bars.getCloses()), 0);
        assertArrayEquals(new double[] {10.0, 10.5}, values(bars.getOpens()), 0);
        assertArrayEquals(new double[] {11.0, 12.0}, values(bars.getHighs()), 0);
        assertArrayEquals(new double[] {9.5, 10.0}, values(bars.getLows()), 0);
        assertArrayEquals(new double[] {1000, 2000}, values(bars.getVolume()), 0);
    }

    @Test
    public void headerCountIsCappedAtTheLinesPresentAndBadLinesAreSkipped() {
        // The header claims 5 bars but only 2 lines follow; the result has 2 closes, and the short
        // second line leaves its close at 0.
        BarDataResponse bars = BarDataResponse.parseResponse(HEADER + "5\n"
                + "20240102\"10.5\"10.0\"11.0\"9.5\"1000\n"
                + "20240103\"11.5\"10.5\n", ChartTimeRange.CHART_5YEAR);
        assertArrayEquals(new double[] {10.5, 0}, values(bars.getCloses()), 0);
    }

    @Test
    public void noChartWithoutABarCount() {
        // A header without "=N" gives null even with a bar line present, as does empty text.
        assertNull(BarDataResponse.parseResponse("\"ACME\"ACME:US\"bars\"\n20240102\"1\"1\"1\"1\"1\n", ChartTimeRange.CHART_1YEAR));
        assertNull(BarDataResponse.parseResponse("", ChartTimeRange.CHART_1YEAR));
    }

    @Test
    public void oneMonthKeepsTheLastMonthOfBars() {
        StringBuilder text = new StringBuilder(HEADER + "4\n");
        String[] dates = {"20231001", "20231201", "20231215", "20240102"};
        for (int i = 0; i < dates.length; i++) {
            // Each bar's close is its position plus one, so the closes that remain show which bars
            // were kept.
            text.append(dates[i]).append("\"").append(i + 1).append("\"10\"10\"10\"100\n");
        }
        BarDataResponse bars = BarDataResponse.parseResponse(text.toString(), ChartTimeRange.CHART_MONTH);
        // The bars after 2023-12-02, and the one bar before them where the line starts.
        assertArrayEquals(new double[] {2, 3, 4}, values(bars.getCloses()), 0);
    }

    @Test
    public void oneMonthKeepsEveryBarWhenAllAreInTheLastMonth() {
        // Both bars fall within the last month, so none are trimmed and no earlier bar is added.
        BarDataResponse bars = BarDataResponse.parseResponse(HEADER + "2\n"
                + "20231215\"1\"10\"10\"10\"100\n"
                + "20240102\"2\"10\"10\"10\"100\n", ChartTimeRange.CHART_MONTH);
        assertArrayEquals(new double[] {1, 2}, values(bars.getCloses()), 0);
    }
}
