// Stand-in for the comScore streaming SDK (not served by any registry): only the members this app calls.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the streaming measurement state (labels, playlist, clip, last event and position). No
 * comScore server is reachable, so nothing is sent.
 */
public class StreamSense {
    private final Map<String, String> labels = new HashMap<>();
    private Map<String, String> playlist;
    private Clip clip;
    private StreamSenseEventType lastEvent;
    private long lastPosition;

    public void reset() {
        labels.clear();
        playlist = null;
        clip = null;
        lastEvent = null;
        lastPosition = 0;
    }

    public void setLabels(Map<String, String> newLabels) {
        if (newLabels != null) {
            labels.putAll(newLabels);
        }
    }

    public void setLabel(String name, String value) {
        if (value == null) {
            labels.remove(name);
        } else {
            labels.put(name, value);
        }
    }

    public boolean setPlaylist(Map<String, String> playlistLabels) {
        playlist = playlistLabels == null ? null : new HashMap<>(playlistLabels);
        clip = null;
        return true;
    }

    public boolean setClip(Map<String, String> clipLabels) {
        // A clip cannot change while it is playing.
        if (lastEvent == StreamSenseEventType.PLAY) {
            return false;
        }
        clip = new Clip(clipLabels);
        return true;
    }

    public Clip getClip() {
        return clip;
    }

    public boolean notify(StreamSenseEventType type, long position) {
        return notify(type, null, position);
    }

    public boolean notify(StreamSenseEventType type, Map<String, String> eventLabels, long position) {
        if (type == lastEvent && type != StreamSenseEventType.BUFFER) {
            return false;
        }
        lastEvent = type;
        lastPosition = position;
        return true;
    }
}
