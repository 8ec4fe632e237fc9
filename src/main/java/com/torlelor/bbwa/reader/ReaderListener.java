/*
 * Callbacks a reader raises to its host for story links, taps, galleries, video, audio, tickers
 * and moving to the next page.
 */
package com.torlelor.bbwa.reader;

public interface ReaderListener {
    void handleStory(String storyUrl);

    void handleTap(String cleanUrl, int index);

    void handleGallery(String cleanUrl, int size);

    void handleVideo(String cleanUrl);

    void handleAudio(String cleanUrl);

    void handleTicker(String ticker);

    void handleNextPage();
}
