package com.torlelor.mobile.util.studies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlelor.mobile.util.SingleValueTimeseries;
import com.torlelor.mobile.util.Timeseries;

import org.junit.Test;

/**
 * The studies the stock chart plots, on short series worked out by hand. Points before a full
 * window are NaN.
 */
public class ChartStudiesTest {

    private static final double EPS = 1e-9;

    private static void assertSeries(double[] expected, Timeseries actual) {
        assertEquals(expected.length, actual.length());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("index " + i, expected[i], actual.get(i), EPS);
        }
    }

    @Test
    public void rsiAveragesGainsAndLossesOverAFullWindow() {
        // changes: +1, -0.5, +1, +0.5, -1
        RSI rsi = new RSI(new Timeseries(new double[]{10, 11, 10.5, 11.5, 12, 11}), 3);

        // index 3: gain (1 + 0 + 1) / 3 = 2/3, loss 0.5 / 3 = 1/6, so 100 * (2/3) / (5/6) = 80
        // index 4: gain (2/3 * 2 + 0.5) / 3 = 11/18, loss (1/6 * 2) / 3 = 2/18, so 1100 / 13
        // index 5: gain (11/18 * 2) / 3 = 11/27, loss (2/18 * 2 + 1) / 3 = 11/27, so 50
        assertSeries(new double[]{Double.NaN, Double.NaN, Double.NaN, 80, 1100.0 / 13, 50}, rsi.getRSI());
    }

    @Test
    public void rsiOfTheChartIsHundredWhenPricesOnlyRise() {
        double[] closes = new double[16];
        for (int i = 0; i < closes.length; i++) {
            closes[i] = 100 + i;
        }
        Timeseries values = new RSI(new Timeseries(closes), 14).getRSI();

        // 14 changes are needed, so the first value is at index 14
        for (int i = 0; i < 14; i++) {
            assertTrue("index " + i, Double.isNaN(values.get(i)));
        }
        assertEquals(100, values.get(14), EPS);
        assertEquals(100, values.get(15), EPS);
    }

    @Test
    public void aSingleValueSeriesCountsAtEveryIndex() {
        Timeseries series = new Timeseries(new double[]{10, 20, 30});
        Timeseries seventy = new SingleValueTimeseries(70, 3);

        assertSeries(new double[]{80, 90, 100}, series.add(seventy));
        assertSeries(new double[]{-60, -50, -40}, series.subtract(seventy));
    }

    @Test
    public void macdIsFastMinusSlowAverageWithItsSignal() {
        // fast c = 2/3, slow c = 1/2, signal c = 2/3; the averages start at the first value
        MACD macd = new MACD(new Timeseries(new double[]{10, 13, 7}), 2, 3, 2);

        // fast: 10, 12, 26/3; slow: 10, 11.5, 9.25
        assertSeries(new double[]{0, 0.5, 26.0 / 3 - 9.25}, macd.getMACD());
        // signal: 0, 0.5 * 2/3 = 1/3, -7/12 * 2/3 + 1/3 * 1/3 = -5/18
        assertSeries(new double[]{0, 1.0 / 3, -5.0 / 18}, macd.getSignal());
        assertSeries(new double[]{0, 1.0 / 6, -7.0 / 12 + 5.0 / 18}, macd.getDiff());
        assertEquals(-7.0 / 12, macd.getMinimum(), EPS);
        assertEquals(0.5, macd.getMaximum(), EPS);
    }

    @Test
    public void dmiSmoothsDirectionalMovementOverTheTrueRange() {
        Timeseries highs = new Timeseries(new double[]{10, 12, 11, 13, 14, 12, 15});
        Timeseries lows = new Timeseries(new double[]{8, 9, 7, 8, 11, 10, 11});
        Timeseries closes = new Timeseries(new double[]{9, 11, 8, 12, 13, 11, 14});
        DMI dmi = new DMI(highs, lows, closes, 2);

        // bars 1..6: up 2, 0, 2, 1, 0, 3; down 0, 2, 0, 0, 1, 0; true range 3, 4, 5, 3, 3, 4
        // Wilder smoothed (first the mean of 2, then (old + x) / 2):
        //   up 1, 1.5, 1.25, 0.625, 1.8125; down 1, 0.5, 0.25, 0.625, 0.3125;
        //   true range 3.5, 4.25, 3.625, 3.3125, 3.65625
        double nan = Double.NaN;
        assertSeries(new double[]{nan, nan, 100 / 3.5, 150 / 4.25, 125 / 3.625, 62.5 / 3.3125, 181.25 / 3.65625},
                dmi.getPlus());
        assertSeries(new double[]{nan, nan, 100 / 3.5, 50 / 4.25, 25 / 3.625, 62.5 / 3.3125, 31.25 / 3.65625},
                dmi.getMinus());

        // DX = 100 * |up - down| / (up + down): 0, 50, 200/3, 0, then dx6 below
        double dx6 = 100 * (1.8125 - 0.3125) / (1.8125 + 0.3125);
        double adx3 = (0 + 50) / 2.0;
        double adx4 = (adx3 + 200.0 / 3) / 2;
        double adx5 = (adx4 + 0) / 2;
        double adx6 = (adx5 + dx6) / 2;
        assertSeries(new double[]{nan, nan, nan, adx3, adx4, adx5, adx6}, dmi.getADX());
        // ADXR = (ADX + ADX two bars before) / 2
        assertSeries(new double[]{nan, nan, nan, nan, nan, (adx5 + adx3) / 2, (adx6 + adx4) / 2}, dmi.getADXR());
    }
}
