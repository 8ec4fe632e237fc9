package com.torlelor.mobile.scheduling;

import com.torlelor.mobile.logging.ILogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Causes code to be called on an periodic basis.
 *
 * This registry contains a map of every scheduled event, each one associated with an instance of IRepeatingEventListener.
 *
 * When the event fires the registry can find the listener associated with the event
 * and then call its onInterval() method.
 *
 * This class is thread-safe, any method can be called in any order.
 */
public abstract class RepeatingEventRegistry {

    private final Object mRegistryMutex = new Object();
    /**
     * Keyed by event id, so two events with the same id share one slot, and the later one replaces
     * the earlier.
     */
    private final Map<Integer, RepeatingEvent> mScheduledEventRegistry = new HashMap<Integer, RepeatingEvent>();
    private final IRepeatingEventFactory mEventFactory;
    private final ILogger mLogger;

    public RepeatingEventRegistry(IRepeatingEventFactory eventFactory, ILogger logger) {
        super();
        mEventFactory = eventFactory;
        mLogger = logger;
    }

    /**
     * Call the onInterval() method on the listener associated with this event id
     *
     * @param eventId the eventId that will be looked up in the registry to find the listener
     */
    public void onInterval(int eventId) {
        // The map is read under the lock, but the listener runs outside it, so a slow listener
        // never blocks scheduling or cancelling.
        mLogger.info("RepeatingEventRegistry onInterval(" + eventId + ")");
        RepeatingEvent event;
        synchronized (mRegistryMutex) {
            event = mScheduledEventRegistry.get(eventId);
        }
        // An id that was cancelled or never scheduled is ignored, which covers a timer that fires
        // after cancelEvent.
        if (event != null) {
            event.getListener().onInterval();
        }
    }

    /**
     * Create an event, but does not schedule it
     *
     * @param triggerAfterMillis - the number of milliseconds after which the event gets triggered for the first time
     * @param intervalMillis     - the number of milliseconds between each repeat.
     * @param listener           - what we want to happen when the event fires
     * @return An object that can be used to interact with the Repeating Event scheduler system
     */
    public RepeatingEvent createEvent(long triggerAfterMillis, long intervalMillis, IRepeatingEventListener listener) {
        // The event is only created here; nothing is recorded in the registry until scheduleEvent
        // is called.
        RepeatingEvent event = mEventFactory.createRepeatingEvent(triggerAfterMillis, intervalMillis, listener);
        mLogger.info("RepeatingEventRegistry createEvent(" + event + ")");
        return event;
    }

    /**
     * Add an event to the system and start it up
     *
     * @param event the event you want to schedule
     */
    public void scheduleEvent(RepeatingEvent event) {
        mLogger.info("RepeatingEventRegistry scheduleEvent(" + event + ")");
        boolean alreadyScheduled;
        // The check and the insert share one lock, so two threads scheduling the same event cannot
        // both pass the check.
        synchronized (mRegistryMutex) {
            alreadyScheduled = isScheduled(event);
            if (!alreadyScheduled) {
                mScheduledEventRegistry.put(event.getId(), event);
            }
        }
        // doScheduleEvent runs after the lock is released and only for the first caller;
        // scheduling an event twice is a no-op.
        if (!alreadyScheduled) {
            doScheduleEvent(event);
        }
    }

    /**
     * Called outside the registry lock, once per registration of an event id.
     */
    protected abstract void doScheduleEvent(RepeatingEvent event);

    /**
     * Remove an event from the system and clean up
     *
     * @param event the event you want to cancel
     */
    public void cancelEvent(RepeatingEvent event) {
        mLogger.info("RepeatingEventRegistry cancelEvent(" + event + ")");
        // The entry is removed before the platform cancel, so a firing that races with
        // doCancelEvent finds no listener.
        synchronized (mRegistryMutex) {
            mScheduledEventRegistry.remove(event.getId());
        }
        // This runs even when the event was never scheduled, so implementations must tolerate
        // cancelling an unknown event.
        doCancelEvent(event);
    }

    protected abstract void doCancelEvent(RepeatingEvent event);

    /**
     * Test to see if the event is scheduled, or not
     *
     * @param event the event to look up
     * @return is this event currently scheduled?
     */
    public boolean isScheduled(RepeatingEvent event) {
        synchronized (mRegistryMutex) {
            return mScheduledEventRegistry.containsKey(event.getId());
        }
    }

}
