package com.torlelor.mobile.scheduling;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids from a per-instance counter, so ids are unique only among events made by the same
 * factory.
 */
public class RepeatingEventFactory implements IRepeatingEventFactory {

    private final AtomicInteger mNextId = new AtomicInteger();

    /**
     * Get a new RepeatingEvent object, but does not schedule it.
     *
     * @param triggerAfterMillis - the number of milliseconds after which the event gets triggered for the first time
     * @param intervalMillis     - the number of milliseconds between each repeat.
     * @param listener           - what we want to happen when the event fires
     * @return An object that can be used to interact with the Repeating Event scheduler system
     */
    @Override
    public synchronized RepeatingEvent createRepeatingEvent(long triggerAfterMillis, long intervalMillis, IRepeatingEventListener listener) {
        // incrementAndGet makes the first id 1, and after Integer.MAX_VALUE events the counter
        // wraps to negative values.
        return new RepeatingEvent(mNextId.incrementAndGet(), triggerAfterMillis, intervalMillis, listener);
    }

}
