package com.torlelor.bbwa.dataobjects;

public class StoryWrapper {
    private Story story;

    /**
     * Return story or null if story is not available
     */
    public Story getStory() {
        // May be null when the payload had no story.
        return story;
    }
}
