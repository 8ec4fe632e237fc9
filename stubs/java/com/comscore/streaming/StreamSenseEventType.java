// Stand-in for the comScore streaming SDK (not served by any registry): only the members this app calls.
package com.comscore.streaming;

/** The player events StreamSense is told about. */
public enum StreamSenseEventType {
    BUFFER,
    PLAY,
    PAUSE,
    END
}
