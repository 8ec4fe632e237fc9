/*
 * Contract for reading and changing a chart's style, study and period, reading its start and end
 * times, and asking which on/off display options, such as volume, grid lines or moving averages,
 * to draw.
 */
package com.torlelor.mobile.chart;

/**
 * Bloomberg for Android
 *
 * Allows query or set of chart configurations
 */
public interface IChartSettingsProvider {

    public void setChartType(ChartType type);

    public ChartType getChartType();

    public void setStudy(Study study);

    public Study getStudy();

    public void setChartPeriod(ChartPeriod chartPeriod);

    public ChartPeriod getChartPeriod();

    public long getEndTime();

    public long getStartTime();

    public boolean shouldShowOutOfSession();

    public boolean shouldShowVolume();

    public boolean shouldShowGridLines();

    public boolean shouldShowSMA();

    public boolean shouldShowEMA();

    public boolean shouldShowBollingerBands();

    public boolean shouldShowLegend();

}
