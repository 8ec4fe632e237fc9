/*
 * Holds a single process-wide AndroidRepeatingEventRegistry, created by initialise and returned
 * through get and resolveRegistry.
 */
package com.torlelor.android.scheduling;

import android.content.Context;

import com.torlelor.mobile.logging.ILogger;
import com.torlelor.mobile.scheduling.RepeatingEventFactory;
import com.torlelor.mobile.scheduling.RepeatingEventRegistry;

public class RepeatingEventRegistryFactory {

    private final RepeatingEventRegistry mRegistry;

    private static RepeatingEventRegistryFactory mInstance;


    private RepeatingEventRegistryFactory(Context context, ILogger logger) {
        mRegistry = new AndroidRepeatingEventRegistry(context, logger, new RepeatingEventFactory());
    }

    public static void initialise(Context context, ILogger logger) {
        // Only the first call creates the instance; later calls change nothing, even when they
        // pass another context or logger.
        if (mInstance == null) {
            mInstance = new RepeatingEventRegistryFactory(context, logger);
        }
    }

    public static RepeatingEventRegistryFactory get() {
        // Calling before initialise throws here instead of returning null.
        if (mInstance == null) {
            throw new IllegalStateException("RepeatingEventRegistryFactory not initialised");
        }
        return mInstance;
    }

    public RepeatingEventRegistry resolveRegistry() {
        return mRegistry;
    }
}
