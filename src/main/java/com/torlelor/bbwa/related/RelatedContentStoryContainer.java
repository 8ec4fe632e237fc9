/*
 * Process-wide store, reached through getInstance, of the related stories loaded for one ticker at
 * a time. add accepts a batch only when its ticker equals the one set with setTicker, skips story
 * ids already held, tracks the oldest story date and then notifies listeners. clear empties the
 * store and notifies too. Listeners are held weakly, so each must be kept reachable elsewhere to
 * keep receiving calls. The store also carries paging state: current position, whether more can be
 * loaded, and the selected company.
 */
package com.torlelor.bbwa.related;

import com.torlelor.bbwa.dataobjects.RelatedContentStories;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RelatedContentStoryContainer {
    private static RelatedContentStoryContainer instance;

    /**
     * Long.MAX_VALUE while no story is held; add only ever lowers it and clear resets it.
     */
    private Long oldestStoryTime;
    private boolean canLoadMore;
    private int currentPosition;

    private List<RelatedContentStories.RelatedContentStory> stories;
    /**
     * Holds the same ids as stories, so each id is added at most once.
     */
    private Set<String> storyIds;

    /**
     * Entries are never removed; cleared references are skipped when listeners are notified.
     */
    private List<WeakReference<DataSetChangedListener>> listeners;

    private String company;
    private String currentTicker;

    public interface DataSetChangedListener {
        public void onDataSetChanged();
    }

    private RelatedContentStoryContainer() {
        oldestStoryTime = Long.MAX_VALUE;
        canLoadMore = true;
        stories = new ArrayList<>();
        storyIds = new HashSet<>();
        listeners = new ArrayList<>();
    }

    public static RelatedContentStoryContainer getInstance() {
        if (instance == null) {
            instance = new RelatedContentStoryContainer();
        }
        return instance;
    }

    public void addListener(DataSetChangedListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void setCompany(String company) {
        // A null company is ignored, so only clear can reset it to null.
        if (company != null) {
            this.company = company;
        }
    }

    public void setTicker(String ticker) {
        currentTicker = ticker;
    }

    public String getCompany() {
        return company;
    }

    public String getTicker() {
        return currentTicker;
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getCurrentStoryId() {
        // If the current position is past the end of the list, step it back
        // to the last available story
        String storyId = null;
        // Example: with 3 stories and position 5, position drops to 2 and that story's id is
        // returned; with no stories it drops to -1 and null is returned.
        while (currentPosition >= 0) {
            if (currentPosition < stories.size()) {
                RelatedContentStories.RelatedContentStory story = stories.get(currentPosition);
                if (story != null && story.identifier != null) {
                    storyId = story.identifier.id;
                }
                break;
            } else {
                currentPosition--;
            }
        }
        return storyId;
    }

    public void add(String ticker, List<RelatedContentStories.RelatedContentStory> newStories) {
        // Batches for any other ticker are dropped without notifying anyone.
        if (ticker != null && ticker.equals(currentTicker)) {
            for (RelatedContentStories.RelatedContentStory story : newStories) {
                // Each story here needs a non-null identifier, since its id is read without a
                // check.
                if (!storyIds.contains(story.identifier.id)) {
                    stories.add(story);
                    storyIds.add(story.identifier.id);
                    if (story.date < oldestStoryTime) {
                        oldestStoryTime = story.date;
                    }
                }
            }
            notifyListeners();
        }
    }

    public List<RelatedContentStories.RelatedContentStory> getAll() {
        // Returns the live list itself, so callers that need a stable view copy it.
        return stories;
    }

    public long getOldestStoryTime() {
        return oldestStoryTime;
    }

    public void clear() {
        stories.clear();
        storyIds.clear();
        // The ticker is left as is, so a later add for the same ticker is still accepted.
        company = null;
        oldestStoryTime = Long.MAX_VALUE;
        currentPosition = 0;
        canLoadMore = true;
        notifyListeners();
    }

    private void notifyListeners() {
        for (WeakReference<DataSetChangedListener> listenerWeakReference : listeners) {
            DataSetChangedListener listener = listenerWeakReference.get();
            if (listener != null) {
                listener.onDataSetChanged();
            }
        }
    }
}
