package com.torlelor.bbwa.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.customviews.ProgressCircle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A custom {@link ResultReceiver} that updates downloadProgress.
 */
public class DownloadReceiver extends ResultReceiver {

    // List of weak reference view flipper objects
    private WeakReferenceList<ViewFlipper> viewFlipperReferenceList;
    // List of weak reference custom view objects
    private WeakReferenceList<View> customViewReferenceList;
    /**
     * Overlays registered here are shown in every state except complete; they are hidden on the
     * complete child and on any index outside 0 to 5.
     */
    private WeakReferenceList<View> customOverlayReferenceList;

    /**
     * Last value received from the service, from 0 to 100 when valid; it is replayed onto progress
     * views registered later.
     */
    private int currentProgress;
    /**
     * Starts at the available child, index 0, so newly registered views show the download option
     * until a result arrives.
     */
    private int currentChildDisplayed = 0;

    /**
     * Constructor.
     *
     * @param handler
     */
    public DownloadReceiver(Handler handler) {
        super(handler);

        viewFlipperReferenceList = new WeakReferenceList<ViewFlipper>();
        customViewReferenceList = new WeakReferenceList<View>();
        customOverlayReferenceList = new WeakReferenceList<View>();
    }

    /**
     * Constructor
     *
     * @param handler
     * @param viewFlipper the {@link ViewFlipper} to be registered with receiver
     */
    public DownloadReceiver(Handler handler, ViewFlipper viewFlipper) {
        super(handler);

        viewFlipperReferenceList = new WeakReferenceList<ViewFlipper>();
        customViewReferenceList = new WeakReferenceList<View>();
        customOverlayReferenceList = new WeakReferenceList<View>();

        if (viewFlipper != null) {
            viewFlipperReferenceList.add(viewFlipper);
        }
    }

    /**
     * Constructor
     *
     * @param handler
     * @param viewFlipper             the {@link ViewFlipper} to be registered with receiver
     * @param customViewList          list of custom views to be registered with receiver
     * @param customOverlayViewList   list of overlay views to be registered with receiver
     */
    public DownloadReceiver(Handler handler, ViewFlipper viewFlipper,
                            ArrayList<View> customViewList,
                            ArrayList<View> customOverlayViewList) {

        super(handler);

        viewFlipperReferenceList = new WeakReferenceList<ViewFlipper>();
        customViewReferenceList = new WeakReferenceList<View>();
        customOverlayReferenceList = new WeakReferenceList<View>();

        if (viewFlipper != null) {
            viewFlipperReferenceList.add(viewFlipper);
        }

        if (customViewList != null) {
            customViewReferenceList.addAll(customViewList);
        }
        if (customOverlayViewList != null) {
            customOverlayReferenceList.addAll(customOverlayViewList);
        }

    }

    public void updateView(ViewFlipper viewFlipper) {
        updateView(viewFlipper, false);
    }

    /**
     * Passing true drops every earlier flipper so that only this one is driven. The custom and
     * overlay lists are kept.
     */
    public void updateView(ViewFlipper viewFlipper, boolean bClearCurrentList) {

        // need to clear list before adding new objects
        if (bClearCurrentList) {
            this.viewFlipperReferenceList.clear();
        }

        if (viewFlipper != null) {
            this.viewFlipperReferenceList.add(viewFlipper);
        }

        // The state is applied first, and progress is pushed only for the in-progress child, so a
        // view reused from an old row catches up to the current download at once.
        updateVisibility();

        if (currentChildDisplayed == DownloadViewFlipperState.FLIPPER_IN_PROGRESS_CHILD) {
            updateProgressBar();
        }
    }

    /**
     * Registers the view flipper and views and refreshes them to the current state.
     *
     * @param viewFlipper
     * @param customViewList
     * @param customOverlayViewList
     */
    public void updateView(ViewFlipper viewFlipper, ArrayList<View> customViewList,
                           ArrayList<View> customOverlayViewList) {
        updateView(viewFlipper, customViewList, customOverlayViewList, false);
    }

    /**
     * Registers the view flipper and views and refreshes them to the current state.
     *
     * @param viewFlipper
     * @param customViewList
     * @param customOverlayViewList
     * @param bClearCurrentList
     */
    public void updateView(ViewFlipper viewFlipper, ArrayList<View> customViewList,
                           ArrayList<View> customOverlayViewList, boolean bClearCurrentList) {
        // need to clear then update
        if (bClearCurrentList) {
            // All three lists are cleared together so that recycled views stop following this
            // receiver before the new set is added.
            this.viewFlipperReferenceList.clear();
            this.customViewReferenceList.clear();
            this.customOverlayReferenceList.clear();
        }

        if (viewFlipper != null) {
            this.viewFlipperReferenceList.add(viewFlipper);
        }

        if (customViewList != null) {
            this.customViewReferenceList.addAll(customViewList);
        }
        if (customOverlayViewList != null) {
            this.customOverlayReferenceList.addAll(customOverlayViewList);
        }

        updateVisibility();

        if (currentChildDisplayed == DownloadViewFlipperState.FLIPPER_IN_PROGRESS_CHILD) {
            updateProgressBar();
        }

    }

    /**
     * A null custom or overlay list is ignored. A null flipper is also a no-op, because remove
     * skips null.
     */
    public void removeView(ViewFlipper viewFlipper, ArrayList<View> customViewList, ArrayList<View> customOverlayList) {
        this.viewFlipperReferenceList.remove(viewFlipper);
        this.customViewReferenceList.removeAll(customViewList);
        this.customOverlayReferenceList.removeAll(customOverlayList);
    }

    /**
     * Retrieve current state.
     *
     * @return currently active view flipper child index
     */
    public int getCurrentState() {
        return currentChildDisplayed;
    }

    /**
     * Updates the progress shown in the in-progress child of each registered {@link ViewFlipper}.
     */
    private void updateProgressBar() {
        // getAll returns only the referents that are still alive, so flippers that have been
        // collected are skipped without being purged.
        ArrayList<ViewFlipper> viewFlipperList = viewFlipperReferenceList.getAll();
        for (ViewFlipper viewFlipper : viewFlipperList) {
            if (viewFlipper != null) {
                // In Progress child index is 2
                View flipperInProgressChild = viewFlipper.getChildAt(DownloadViewFlipperState.FLIPPER_IN_PROGRESS_CHILD);
                if (flipperInProgressChild != null) {
                    // In progress child may have a progress bar in it
                    if (flipperInProgressChild instanceof ProgressCircle) {
                        ProgressCircle progressCircle = (ProgressCircle) flipperInProgressChild;
                        progressCircle.setProgress(currentProgress);

                    } else if (flipperInProgressChild instanceof ProgressBar) {
                        ProgressBar pb = (ProgressBar) flipperInProgressChild;
                        pb.setProgress(currentProgress);
                    }
                }
            }
        }
    }

    /**
     * Helper method to control the visibility of various views.
     * Example usage - some types of views display a download button and it can be hidden
     * if a download is in progress.
     */
    private void updateVisibility() {

        ArrayList<ViewFlipper> viewFlippers = viewFlipperReferenceList.getAll();
        for (ViewFlipper viewFlipper : viewFlippers) {
            if (viewFlipper != null) {
                // Set the flipper to show only if it has a child for the current state
                if (currentChildDisplayed < viewFlipper.getChildCount()) {
                    viewFlipper.setVisibility(View.VISIBLE);
                    viewFlipper.setDisplayedChild(currentChildDisplayed);
                } else {
                    viewFlipper.setVisibility(View.INVISIBLE);
                }
            }
        }

        ArrayList<View> customViewList = customViewReferenceList.getAll();
        for (View customView : customViewList) {
            if (customView != null) {
                // Custom view (button, progress bar, etc.) should be visible only while
                // loading, downloading or in one of the custom states
                if (currentChildDisplayed == DownloadViewFlipperState.FLIPPER_LOADING_CHILD
                        ||
                        currentChildDisplayed == DownloadViewFlipperState.FLIPPER_IN_PROGRESS_CHILD
                        ||
                        currentChildDisplayed == DownloadViewFlipperState.FLIPPER_CUSTOM_CHILD_1
                        ||
                        currentChildDisplayed == DownloadViewFlipperState.FLIPPER_CUSTOM_CHILD_2) {
                    customView.setVisibility(View.VISIBLE);
                } else {
                    customView.setVisibility(View.GONE);
                }
            }
        }

        ArrayList<View> customOverlayList = customOverlayReferenceList.getAll();
        for (View customOverlay : customOverlayList) {
            if (customOverlay != null) {
                // Overlay dark layer should be visible in every state except complete
                if (currentChildDisplayed == DownloadViewFlipperState.FLIPPER_AVAILABLE_CHILD
                        ||
                        currentChildDisplayed == DownloadViewFlipperState.FLIPPER_LOADING_CHILD
                        ||
                        currentChildDisplayed == DownloadViewFlipperState.FLIPPER_IN_PROGRESS_CHILD
                        ||
                        currentChildDisplayed == DownloadViewFlipperState.FLIPPER_CUSTOM_CHILD_1
                        ||
                        currentChildDisplayed == DownloadViewFlipperState.FLIPPER_CUSTOM_CHILD_2) {
                    customOverlay.setVisibility(View.VISIBLE);
                } else {
                    customOverlay.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Method to set 'state' to "available download".
     */
    protected void setAvailable() {
        currentChildDisplayed = DownloadViewFlipperState.FLIPPER_AVAILABLE_CHILD;
        updateVisibility();
    }

    /**
     * Method to set 'state' to "loading".
     */
    protected void setLoading() {
        currentChildDisplayed = DownloadViewFlipperState.FLIPPER_LOADING_CHILD;
        updateVisibility();
    }

    /**
     * Method to set 'state' to "download in progress".
     */
    protected void setInProgress() {
        currentChildDisplayed = DownloadViewFlipperState.FLIPPER_IN_PROGRESS_CHILD;
        updateVisibility();
    }

    /**
     * Method to set 'state' to "downloaded".
     */
    protected void setComplete() {
        currentChildDisplayed = DownloadViewFlipperState.FLIPPER_COMPLETE_CHILD;
        updateVisibility();
    }

    /**
     * Method to set 'state' to "download queued".
     */
    protected void setQueued() {
        currentChildDisplayed = DownloadViewFlipperState.FLIPPER_CUSTOM_CHILD_1;
        updateVisibility();
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // 99100 reports progress and -99100 reports failure; other codes are ignored apart from
        // the superclass call.
        if (resultCode == DownloadService.DOWNLOAD_PROGRESS_UPDATE) {
            // A missing key reads as 0, which counts as valid progress and switches the views to
            // in progress.
            currentProgress = resultData.getInt("download_progress");

            // 100 means the download is complete, so the progress bar is not updated for that
            // final value.
            if (currentProgress == 100) {
                setComplete();

            } else if (currentProgress >= 0 && currentProgress <= 100) {
                // The state is switched only once, so repeated progress ticks do not re-run the
                // visibility pass; the bar itself is still updated on every tick.
                if (currentChildDisplayed != DownloadViewFlipperState.FLIPPER_IN_PROGRESS_CHILD) {
                    setInProgress();
                }

                updateProgressBar();
            }

        } else if (resultCode == DownloadService.DOWNLOAD_FAILED) {
            // if the download has failed, show the toast, and revert the view flipper back to available state
            int downloadFailedType = resultData.getInt("download_failed_type");
            // Type 1 shows the issue message and type 2 the podcast message. Any other type shows
            // no toast, but the views still revert to available.
            if (downloadFailedType == 1) {
                // The application context is used because the registered views may already be
                // gone.
                Context cx = BusinessweekApplication.getInstance().getApplicationContext();
                CustomToast.createStyledToast(cx, cx.getString(R.string.toast_issue_download_failed), true);

            } else if(downloadFailedType == 2) {
                Context cx = BusinessweekApplication.getInstance().getApplicationContext();
                CustomToast.createStyledToast(cx, cx.getString(R.string.toast_podcast_download_failed), true);
            }
            setAvailable();
        }
    }

    /**
     * An internal list holding weak references
     *
     * @param <T>
     */
    private class WeakReferenceList<T> {

        private ArrayList<WeakReference<T>> refs;

        /**
         * Constructor.
         */
        public WeakReferenceList() {
            refs = new ArrayList<WeakReference<T>>();
        }

        /**
         * Duplicates are rejected using equals against the live referents only, so each add costs
         * a pass over the whole list.
         */
        public void add(T obj) {
            ArrayList<T> objects = getAll();

            if (!objects.contains(obj)) {
                refs.add(new WeakReference<T>(obj));
            }
        }

        public void addAll(ArrayList<T> objList) {
            for (T obj : objList) {
                this.add(obj);
            }
        }

        public void remove(T object) {
            if (object != null) {
                // The loop breaks right after removing, which avoids a
                // ConcurrentModificationException from the for-each iterator. Only the first match
                // is removed.
                for (WeakReference<T> objRef : refs) {
                    T objCompare = objRef.get();
                    if (object.equals(objCompare)) {
                        refs.remove(objRef);
                        break;
                    }
                }
            }
        }

        public void removeAll(ArrayList<T> objList) {
            if (objList != null) {
                for (T obj : objList) {
                    this.remove(obj);
                }
            }
        }

        public ArrayList<T> getAll() {
            ArrayList<T> list = new ArrayList<T>();
            for (WeakReference<T> ref : refs) {
                T obj = ref.get();
                if (obj != null) {
                    list.add(obj);
                }
            }
            return list;
        }

        public void clear() {
            refs.clear();
        }

        /**
         * This count includes references whose referents have been collected.
         */
        public int getCount() {
            return refs.size();
        }
    }
}
