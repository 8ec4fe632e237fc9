// Stand-in for the comScore SDK (not served by any registry): only the members this app calls.
package com.comscore.metrics;

/** The kinds of comScore measurement events. */
public enum EventType {
    VIEW,
    HIDDEN
}
