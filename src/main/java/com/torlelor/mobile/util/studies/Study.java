package com.torlelor.mobile.util.studies;

/**
 * Chart study that reports the value range it needs plotted.
 */
public abstract class Study
{
    public abstract double getMinimum();
    public abstract double getMaximum();
}
