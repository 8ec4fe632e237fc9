/*
 * Parses a line-based bar data response into open, high, low, close, volume and time series for
 * charting. parseResponse reads a tick count from the first line and fills parallel arrays from
 * each following row. It then either trims them to the last one or six months through
 * createGraphDataForOneAndSixMonth or stores them whole, and both paths pass times through
 * formatTime to turn milliseconds into seconds. The series live in the inherited fields of
 * HistoricalDataResponse, and getData wraps them, with any sessions given through setSessions,
 * into one OHLCData.
 */
package com.torlelor.bbwa.graph;

import android.util.Log;

import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.mobile.chart.OHLCData;
import com.torlelor.mobile.util.Timeseries;
import com.torlelor.mobile.util.TradingSession;

import java.util.Calendar;
import java.util.Date;

public class BarDataResponse extends HistoricalDataResponse {

    private static final String TAG = BarDataResponse.class.getSimpleName();
    private static final int NORMALIZATION_TIME_FACTOR = 1000; // milliseconds per second
    private String rawData;
    /**
     * Wall-clock time in milliseconds at which parseResponse built this object.
     */
    private long date;
    private ChartTimeRange range;
    /**
     * Stays null unless setSessions is called, and is passed as is into OHLCData by getData.
     */
    private TradingSession[] mSessions;

    public BarDataResponse(ChartTimeRange range) {
        this.range = range;
    }

    public void setSessions(TradingSession[] sessions) {
        mSessions = sessions;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Override
    public Object getData() {
        // The series are null until parseResponse sets them.
        return new OHLCData(mOpens, mHighs, mLows, mCloses, mDates, mVolume, mSessions);
    }

    public ChartTimeRange getRange() {
        return range;
    }

    public static BarDataResponse parseResponse(String response, ChartTimeRange range) {
        DebugUtils.Log.i(TAG, "parseResponse entered");
        // Null is the result for an empty response or for a header with no usable tick count.
        BarDataResponse barDataResp = null;
        if (response == null || response.length() == 0) {
            return barDataResp;
        }
        // Splitting on runs of CR and LF drops blank lines, so the header sits at index 0 and data
        // row k sits at index k.
        String[] responses = response.split("[\\r\\n]+");
        // The header count is capped by the rows actually present: a header of 10 with only 7 data
        // lines gives 7, so the loop never indexes past the split.
        int tickCount = Math.min(getTickCount(responses[0]), responses.length - 1);
        if (tickCount <= 0) {
            return barDataResp;
        }
        barDataResp = new BarDataResponse(range);
        double[] opens = new double[tickCount];
        double[] highs = new double[tickCount];
        double[] lows = new double[tickCount];
        double[] closes = new double[tickCount];
        double[] volume = new double[tickCount];
        double[] times = new double[tickCount];
        int count = 1;
        for (; count < responses.length && count <= tickCount; count++) {
            String[] values = null;
            String singleResp = responses[count];
            // A row that contains '=' or does not split into exactly six quote-separated pieces is
            // skipped, which leaves zeros at that slot in every array.
            if (singleResp.indexOf("=") < 0) {
                values = singleResp.split("\"");
                if (values.length == 6) {
                    // The Date's millisecond time is stored here and only converted to seconds
                    // later, by formatTime.
                    times[count - 1] = ChartUtils
                            .getDateFromGraphTime(values[ChartConstants.DATE_PARAM_NO])
                            .getTime();
                    closes[count - 1] = ChartUtils.getDoubleVal(values[ChartConstants.CLOSE_PARAM_NO]);
                    opens[count - 1] = ChartUtils.getDoubleVal(values[ChartConstants.OPEN_PARAM_NO]);
                    highs[count - 1] = ChartUtils.getDoubleVal(values[ChartConstants.HIGH_PARAM_NO]);
                    lows[count - 1] = ChartUtils.getDoubleVal(values[ChartConstants.LOW_PARAM_NO]);
                    volume[count - 1] = ChartUtils.getDoubleVal(values[ChartConstants.VOLUME_PARAM_NO]);
                }
            }
        }
        barDataResp.setRawData(response);
        barDataResp.setDate(new Date().getTime());
        // The -1 or -6 is the month offset applied to the last bar's time to find the cutoff.
        if (range == ChartTimeRange.CHART_MONTH || range == ChartTimeRange.CHART_6MONTH) {
            createGraphDataForOneAndSixMonth(barDataResp,
                    opens,
                    highs,
                    lows,
                    closes,
                    volume,
                    times,
                    range == ChartTimeRange.CHART_MONTH ? -1 : -6);
        } else {
            // Other ranges keep every parsed row.
            barDataResp.setOpens(new Timeseries(opens));
            barDataResp.setHighs(new Timeseries(highs));
            barDataResp.setLows(new Timeseries(lows));
            barDataResp.setCloses(new Timeseries(closes));
            barDataResp.setTimes(formatTime(times));
            barDataResp.setVolume(new Timeseries(volume));
        }
        DebugUtils.Log.i(TAG, "parseResponse return");
        return barDataResp;
    }

    /**
     * Extract tickcount from header.
     *
     * @return 0 if unsuccessful parse
     */

    private static int getTickCount(String header) {
        // The count comes from the text after '=' in the last quote-separated piece of the header.
        // A missing '=' or non-numeric text is caught and gives 0.
        String[] headerArr = header.split("\"");
        String totalMemberString = headerArr[headerArr.length - 1];
        int tickCount = 0;
        if (totalMemberString != null) {
            try {
                tickCount = Integer.parseInt(totalMemberString.split("=")[1].trim());
            } catch (Exception e) {
                Log.e(TAG, "exception while fetching tick Count");
            }
        }
        return tickCount;
    }


    /**
     * @param noOfMonths -1 for one month and -6 for six month
     * @return No of valid values in output array
     */
    private static int createGraphDataForOneAndSixMonth(BarDataResponse response,
            double[] opens,
            double[] highs,
            double[] lows,
            double[] closes,
            double[] volume,
            double[] times,
            int noOfMonths) {

        // parseResponse never reaches this with zero ticks, since it returns null first.
        if (opens.length == 0) {
            return 0;
        }

        Calendar calMonth = Calendar.getInstance();
        // The last time is already in milliseconds.
        Date date = new Date((long) times[times.length - 1]);
        calMonth.setTime(date);

        calMonth.add(Calendar.MONTH, noOfMonths);

        int validIndexStart = times.length - 1;
        int validIndexEnd = times.length - 1;
        double thresholdTime = calMonth.getTime().getTime();

        // Counts the rows newer than the cutoff and moves the start back from the last index by
        // that many. For example, 5 rows with 3 newer give a start of 4-3=1, so indices 1 to 4 are
        // kept.
        for (int count = opens.length - 1; count >= 0; count--) {
            if (times[count] > thresholdTime) {
                validIndexStart--;
            }
        }
        // If every row is newer, the start would be -1, and clamping it to 0 keeps all rows.
        validIndexStart = Math.max(validIndexStart, 0);

        response.setOpens(new Timeseries(copyArray(opens, validIndexStart, validIndexEnd)));
        response.setHighs(new Timeseries(copyArray(highs, validIndexStart, validIndexEnd)));
        response.setLows(new Timeseries(copyArray(lows, validIndexStart, validIndexEnd)));
        response.setCloses(new Timeseries(copyArray(closes, validIndexStart, validIndexEnd)));
        response.setTimes(formatTime(copyArray(times, validIndexStart, validIndexEnd)));
        response.setVolume(new Timeseries(copyArray(volume, validIndexStart, validIndexEnd)));

        // Count of rows kept, which parseResponse does not use.
        return validIndexEnd - validIndexStart + 1;

    }

    /**
     * Return a copy of arr from indexStart to indexEnd, inclusive.
     */

    private static double[] copyArray(double[] arr, int indexStart, int indexEnd) {
        // The length counts both ends, so a start of 1 and an end of 4 give four elements.
        double[] newArr = new double[indexEnd - indexStart + 1];
        for (int idx = 0; idx < indexEnd - indexStart + 1; idx++) {
            newArr[idx] = arr[idx + indexStart];
        }
        return newArr;
    }

    private static Timeseries formatTime(double[] times) {
        // Divides the given array in place, so the caller's array changes as well as being
        // wrapped.
        for (int count = 0; count < times.length; count++) {
            times[count] = times[count] / NORMALIZATION_TIME_FACTOR; //normalise time in seconds
        }
        return new Timeseries(times);
    }

}
