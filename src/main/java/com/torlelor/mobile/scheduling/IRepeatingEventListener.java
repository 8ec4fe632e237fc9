package com.torlelor.mobile.scheduling;

/**
 * When the event fires this is what should happen
 */
public interface IRepeatingEventListener {

    /**
     * Is called every "Interval"
     */
    void onInterval();

}
