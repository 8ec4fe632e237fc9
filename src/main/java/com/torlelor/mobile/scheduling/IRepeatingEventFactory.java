package com.torlelor.mobile.scheduling;

/**
 * A platform specific way to create instances of {@link RepeatingEvent}
 */
public interface IRepeatingEventFactory {

    /**
     * Get a new RepeatingEvent object, but does not schedule it.
     *
     * @param triggerAfterMillis - the number of milliseconds after which the event gets triggered for the first time
     * @param intervalMillis     - the number of milliseconds between each repeat.
     * @param listener           - what we want to happen when the event fires
     * @return An object that can be used to interact with the Repeating Event scheduler system
     */
    RepeatingEvent createRepeatingEvent(long triggerAfterMillis, long intervalMillis, IRepeatingEventListener listener);
}
