/*
 * Holds the six parallel series of a historical chart response, which subclasses fill from parsed
 * data. getData lets each subclass package them for the chart.
 */
package com.torlelor.bbwa.graph;

import com.torlelor.mobile.util.Timeseries;

public abstract class HistoricalDataResponse {
    protected Timeseries mOpens;
    protected Timeseries mHighs;
    protected Timeseries mLows;
    protected Timeseries mCloses;
    /**
     * Read and written through getTimes and setTimes. In BarDataResponse it holds times in
     * seconds.
     */
    protected Timeseries mDates;
    protected Timeseries mVolume;

    public Timeseries getOpens() {
        return mOpens;
    }

    public void setOpens(Timeseries opens) {
        this.mOpens = opens;
    }

    public Timeseries getHighs() {
        return mHighs;
    }

    public void setHighs(Timeseries highs) {
        this.mHighs = highs;
    }

    public Timeseries getLows() {
        return mLows;
    }

    public void setLows(Timeseries lows) {
        this.mLows = lows;
    }

    public Timeseries getCloses() {
        return mCloses;
    }

    public void setCloses(Timeseries closes) {
        this.mCloses = closes;
    }

    public Timeseries getTimes() {
        return mDates;
    }

    public void setTimes(Timeseries times) {
        this.mDates = times;
    }

    public void setVolume(Timeseries volumes) {
        this.mVolume = volumes;
    }

    public Timeseries getVolume() {
        return mVolume;
    }

    /**
     * BarDataResponse returns an OHLCData built from these fields.
     */
    public abstract Object getData();

}
