/*
 * Common contract for operations that map one time series to another of the same length.
 */
package com.torlelor.mobile.util.studies;

import com.torlelor.mobile.util.Timeseries;

public interface ITimeseriesTransform
{
    Timeseries transform(Timeseries series);
}
