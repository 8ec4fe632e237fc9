package com.torlelor.mobile.scheduling;

/**
 * Encapsulates the id, timing and listener of a repeating event.
 */
public class RepeatingEvent {

    /**
     * The EVENT_ID String is used in all implementations as a key to tell one event intent from another.
     */
    public final static String EVENT_ID = "EVENT_ID";

    /**
     * All four fields are final, so an event's id, timing and listener never change after
     * creation; rescheduling with new timing needs a new event.
     */
    private final int mId;
    private final long mTriggerAfterMillis;
    private final long mIntervalMillis;
    private final IRepeatingEventListener mListener;

    /**
     * Package-private so that events are made through a factory, which is where the id is
     * assigned.
     */
    RepeatingEvent(int id, long triggerAfterMillis, long intervalMillis, IRepeatingEventListener listener) {
        mId = id;
        mTriggerAfterMillis = triggerAfterMillis;
        mIntervalMillis = intervalMillis;
        mListener = listener;
    }

    /**
     * Get the unique ID for this repeating event
     *
     * @return the event id
     */
    public int getId() {
        return mId;
    }

    public IRepeatingEventListener getListener() {
        return mListener;
    }

    public long getTriggerAfter() {
        return mTriggerAfterMillis;
    }

    public long getInterval() {
        return mIntervalMillis;
    }

    @Override
    public String toString() {
        return "[id=" + mId + ", triggerAfter=" + mTriggerAfterMillis + ", interval=" + mIntervalMillis + "]";
    }
}
