package com.torlelor.android.chart;

import android.content.SharedPreferences;

import com.torlelor.android.util.ReflectionUtils;
import com.torlelor.mobile.chart.ChartPeriod;
import com.torlelor.mobile.chart.ChartType;
import com.torlelor.mobile.chart.IChartSettingsProvider;
import com.torlelor.mobile.chart.Study;

/**
 * Chart settings backed by SharedPreferences. Enum-like values are stored as decimal strings and
 * parsed back on each read. A stored value that is not numeric makes the getters throw
 * NumberFormatException.
 */
public class ChartSettingsProvider implements IChartSettingsProvider {
    private static final String CHART_TYPE_KEY = "quote_chart_type_key";
    private static final String CHART_PERIOD_KEY = "quote_chart_period_key";
    private static final String CHART_STUDY_KEY = "quote_chart_study_key";
    private static final String CHART_GRIDLINES_KEY = "quote_chart_gridlines_key";
    private static final String CHART_VOLUME_KEY = "quote_chart_volume_key";
    private static final String CHART_MOVING_AVERGAGE_KEY = "quote_chart_moving_average_key";
    private static final String CHART_OUT_OF_SESSION_KEY = "quote_chart_show_out_of_session";

    private static final String CHART_PERIOD_DEFAULT = "5";

    private final SharedPreferences mPreferences;
    private long mStartTime;
    private long mEndTime;
    private boolean mShowLegend = false;
    private boolean mShowBollyBands = false;

    public ChartSettingsProvider(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Retrieves a {@link com.torlelor.mobile.chart.ChartType ChartType} from Shared Preferences.
     *
     * @return the chart type.
     */
    @Override
    public ChartType getChartType() {
        // With no saved value, "0" is passed to ChartType.fromInt.
        int typeInt = Integer.parseInt(mPreferences.getString(CHART_TYPE_KEY, "0"));
        return ChartType.fromInt(typeInt);
    }

    /**
     * Sets the {@link com.torlelor.mobile.chart.ChartType ChartType} in the supplied
     * Shared Preferences.
     *
     * @param type the chart type.
     */
    @Override
    public void setChartType(ChartType type) {
        SharedPreferences.Editor editor = mPreferences.edit();
        // A null editor makes the call a silent no-op, and nothing is stored.
        if (editor != null) {
            // Stored as a string, not an int, so getChartType can read it back with getString and
            // parseInt.
            editor.putString(CHART_TYPE_KEY, "" + type.getValue());
            ReflectionUtils.commitOrApply(editor);
        }
    }

    /**
     * Retrieves a {@link com.torlelor.mobile.chart.ChartPeriod ChartPeriod} from Shared
     * Preferences.
     *
     * @return the chart period.
     */
    @Override
    public ChartPeriod getChartPeriod() {
        // With no saved value, CHART_PERIOD_DEFAULT "5" is passed to ChartPeriod.fromInt.
        int periodInt = Integer.parseInt(mPreferences.getString(CHART_PERIOD_KEY, CHART_PERIOD_DEFAULT));
        return ChartPeriod.fromInt(periodInt);
    }

    /**
     * Sets the {@link com.torlelor.mobile.chart.ChartPeriod ChartPeriod} in the supplied
     * Shared Preferences.
     *
     * @param period the chart period.
     */
    @Override
    public void setChartPeriod(ChartPeriod period) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (editor != null) {
            // Stored in the same decimal-string form that getChartPeriod parses.
            editor.putString(CHART_PERIOD_KEY, "" + period.getValue());
            ReflectionUtils.commitOrApply(editor);
        }
    }

    /**
     * Retrieves the overridden start time.
     *
     * @return start time.
     */
    @Override
    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    /**
     * Retrieves the show legend setting.
     *
     * @return show legend, @True will show it and @False will not
     */
    public boolean shouldShowLegend() {
        return mShowLegend;
    }

    /**
     * Retrieves the grid lines setting from Shared Preferences.
     *
     * @return show grid lines @True shows them and @False will not.
     */
    @Override
    public boolean shouldShowGridLines() {
        // Grid lines default to shown when the preference has never been written.
        return mPreferences.getBoolean(CHART_GRIDLINES_KEY, true);
    }

    /**
     * Retrieves the show volume setting from Shared Preferences.
     *
     * @return show volume @True will show it and @False will not
     */
    public boolean shouldShowVolume() {
        // Volume defaults to shown when the preference has never been written.
        return mPreferences.getBoolean(CHART_VOLUME_KEY, true);
    }

    /**
     * Retrieves the show bollinger bands setting.
     *
     * @return show bollinger bands @True will show it and @False will not
     */
    public boolean shouldShowBollingerBands() {
        return mShowBollyBands;
    }

    /**
     * Retrieves the show SMA setting from Shared Preferences.
     *
     * @return show SMA @True will show it and @False will not
     */
    public boolean shouldShowSMA() {
        //default is simple moving average
        return "1".equals(mPreferences.getString(CHART_MOVING_AVERGAGE_KEY, "1"));
    }

    /**
     * Retrieves the show EMA setting from Shared Preferences.
     *
     * @return show EMA @True will show it and @False will not
     */
    public boolean shouldShowEMA() {
        //default is simple moving average
        return "2".equals(mPreferences.getString(CHART_MOVING_AVERGAGE_KEY, "1"));
    }

    /**
     * Retrieve the enumerated value of the study to apply to the chart from preferences.
     *
     * @return the study.
     */
    public Study getStudy() {
        // With no saved value, "1" is passed to Study.fromInt.
        return Study.fromInt(Integer.parseInt(mPreferences.getString(CHART_STUDY_KEY, "1")));
    }

    /**
     * Sets the study in the supplied shared preferences.
     *
     * @param study the study to store.
     */
    public void setStudy(Study study) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (editor != null) {
            // Stored in the same decimal-string form that getStudy parses.
            editor.putString(CHART_STUDY_KEY, "" + study.getValue());
            ReflectionUtils.commitOrApply(editor);
        }
    }

    /**
     * Retrieves the show out of session setting from Shared Preferences.
     *
     * @return out of session points setting
     */
    public boolean shouldShowOutOfSession() {
        // Out-of-session points default to hidden.
        return mPreferences.getBoolean(CHART_OUT_OF_SESSION_KEY, false);
    }
}
