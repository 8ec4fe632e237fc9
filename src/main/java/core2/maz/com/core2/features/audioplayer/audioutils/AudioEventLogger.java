/*
 * Turns audio player events into GoogleAnalyaticHandler calls. The start, end and screen events
 * also send whether the item's parent is locked, found through AudioUtil.isLocked. The start and
 * end events split saveSearch into separate saved and search flags.
 */
package core2.maz.com.core2.features.audioplayer.audioutils;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;

/**
 * Analytics for audio playback. saveSearch is "isSave" when playing from the saved list, "isSearch"
 * from search results, anything else from a section.
 */
public class AudioEventLogger {

    /**
     * menu must not be null, because its identifier is read first to look up the lock state.
     */
    public static void logAudioStartTimedEvent(Menu menu, int position, boolean isAutoPlay, String saveSearch) {
        // The match ignores case, so "ISSAVE" counts as saved. A null or any other value sets both
        // flags false, which marks a play from a section.
        GoogleAnalyaticHandler.setAudioStartTimeEvent(AudioUtil.isLocked(menu.getIdentifier()), menu, position,
                "isSave".equalsIgnoreCase(saveSearch), isAutoPlay, "isSearch".equalsIgnoreCase(saveSearch));
    }

    public static void logAudioEndTimedEvent(Menu menu, int position, boolean isAutoPlay, String saveSearch) {
        GoogleAnalyaticHandler.setAudioEndTimeEvent(AudioUtil.isLocked(menu.getIdentifier()), menu, position,
                "isSave".equalsIgnoreCase(saveSearch), isAutoPlay, "isSearch".equalsIgnoreCase(saveSearch));
    }

    public static void logAudioPlayedInPercentageEvent(Menu menu, int playedPercent, String saveSearch) {
        // Reports the item's full path from getCompletePath, not the item itself, along with the
        // percentage as given.
        GoogleAnalyaticHandler.sendAudioPlayedInPercentageEvent(GoogleAnalyaticHandler.getCompletePath(menu), playedPercent);
    }

    public static void logMazInternalEvent(Menu menu) {
        GoogleAnalyaticHandler.sendMazInternalEvent(menu);
    }

    public static void logScreenEvents(Menu menu, String saveSearch) {
        // Sends the screen name together with the lock state of the item's parent.
        GoogleAnalyaticHandler.screenNameLogEvent(menu, AudioUtil.isLocked(menu.getIdentifier()));
    }
}
