/*
 * Fetches and caches related content for a stock symbol (items, earnings, stories and graph data)
 * through a process-wide singleton. Public getters return a cached value when they can. Otherwise
 * they queue a runnable on a single-thread executor and return null, and the runnable calls
 * WebServiceManager, parses the JSON with Gson and reports through FetchListener on that executor
 * thread. Clients pair getInstance with release; a shared counter guarded by the static lock
 * decides when a queued ReleaseResourcesRunnable shuts the executor down. restartExecutorIfNeeded
 * brings back a fresh executor before each submit, and shutdown tears everything down at once.
 */
package com.torlelor.bbwa.related;

import android.content.Context;

import com.torlelor.bbwa.dataobjects.RelatedContentEarnings;
import com.torlelor.bbwa.dataobjects.RelatedContentEarningsWrapper;
import com.torlelor.bbwa.dataobjects.RelatedContentItems;
import com.torlelor.bbwa.dataobjects.RelatedContentStories;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.graph.BarDataResponse;
import com.torlelor.bbwa.graph.ChartTimeRange;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class RelatedContentDataFetcher {
    private static final String TAG = RelatedContentDataFetcher.class.getSimpleName();

    // Value handed along with the queued release task.
    private static final int SHUTDOWN_DELAY = 60 * 1000;

    /**
     * Null until the first getInstance call, and null again after shutdown or after a release task
     * finds the counter at zero.
     */
    private static RelatedContentDataFetcher instance;

    // Instance counter is used to keep track of how many requests are using this runner. When it
    // reaches zero the resources used by it will be released.
    private static int instanceCounter;

    /**
     * Taken from whichever getInstance call creates the instance; the contexts passed to later
     * calls are not stored.
     */
    private Context context;

    // Interface used when we finish fetching the data asynchronously. It is called on the
    // fetch thread.
    public interface FetchListener {
        void onFetchComplete(boolean success, Object object);
    }

    /**
     * Caches keyed by symbol, written on the executor thread and read by callers; shutdown sets
     * both to null, after which the item and earnings getters return null without queuing
     * anything.
     */
    private Map<String, RelatedContentItems.Item> itemsMap;
    private Map<String, RelatedContentEarnings> earningsMap;

    /**
     * Static, so one lock guards the counter, the executor swaps and the instance reference across
     * instance lifetimes.
     */
    private static Object lock = new Object();

    // Executor service that serializes the fetch requests.
    private ExecutorService executorService;

    private Gson gson;

    private RelatedContentDataFetcher(Context context) {
        this.context = context;
        itemsMap = new HashMap<String, RelatedContentItems.Item>();
        earningsMap = new HashMap<String, RelatedContentEarnings>();

        // A single thread runs requests one at a time in submit order, so a release task queued
        // behind fetches runs only after they finish.
        executorService = Executors.newSingleThreadExecutor();

        gson = new GsonBuilder().create();
    }

    // Gets the singleton instance and increments the instance counter
    public static RelatedContentDataFetcher getInstance(Context context) {
        // The instance is created before the lock is taken; only the counter increment is locked,
        // and each call is expected to be matched by one release.
        if (instance == null) {
            instance = new RelatedContentDataFetcher(context);
        }

        synchronized (RelatedContentDataFetcher.lock) {
            instanceCounter++;
            DebugUtils.Log.d(TAG, "getInstance, counter: " + instanceCounter);
        }

        return instance;
    }

    // Shuts down the singleton instance.
    public static void shutdown() {
        DebugUtils.Log.d(TAG, "shutdown now");

        synchronized (RelatedContentDataFetcher.lock) {
            if (instance != null) {
                // Prevent any more operations on the data structures that will potentially be deleted
                // if something falls out of the queue.
                instance.itemsMap = null;
                instance.earningsMap = null;

                // Clear the executor queue
                instance.executorService.shutdownNow();
                instance = null;
            }

            // The counter goes back to 0 no matter how many getInstance calls are still unmatched.
            instanceCounter = 0;
        }
    }

    // Provide a way for client code to release references to this so it can be GCed.
    public void release() {
        synchronized (RelatedContentDataFetcher.lock) {
            // Decrement and release related resources if needed
            instanceCounter--;

            DebugUtils.Log.d(TAG, "release, counter: " + instanceCounter);

            // Example: two getInstance calls raise the counter to 2; the first release leaves it
            // at 1 and queues nothing, and the second brings it to 0 and queues the release task.
            if (instanceCounter == 0) {
                // Queue the release behind any pending fetches; it only shuts down if the
                // counter is still zero when it runs.
                DebugUtils.Log.d(TAG, "release, queueing message");
                executorService.submit(new ReleaseResourcesRunnable(), SHUTDOWN_DELAY);
            }
        }
    }

    // Get the items for the given symbol.
    public RelatedContentItems.Item getRelatedContentItems(String symbol, FetchListener listener) {
        return getRelatedContentItems(symbol, listener, true);
    }

    // Get the items for the given symbol, from the cache if allowed and available.
    public RelatedContentItems.Item getRelatedContentItems(String symbol, FetchListener listener,
                                                           boolean preferCachedResult) {
        // Null maps mean shutdown already ran, so null is returned with nothing queued and the
        // listener is never called in that case.
        if (itemsMap == null) {
            return null;
        }

        // With preferCachedResult false the cached entry is ignored, and a new fetch replaces it
        // if that fetch succeeds.
        RelatedContentItems.Item item = itemsMap.get(symbol);
        if (preferCachedResult && item != null) {
            return item;
        }

        restartExecutorIfNeeded();
        executorService.submit(new ItemsRunnable(symbol, listener));

        return null;
    }

    // Get earnings data for the given symbol
    public RelatedContentEarnings getRelatedContentEarnings(String symbol, FetchListener listener) {
        if (earningsMap == null) {
            return null;
        }

        // Earnings have no bypass flag, so any entry already cached for the symbol is returned as
        // it is.
        RelatedContentEarnings data = earningsMap.get(symbol);
        if (data != null) {
            return data;
        }

        restartExecutorIfNeeded();
        executorService.submit(new EarningsRunnable(symbol, listener));

        return null;
    }

    // Get at most counter related stories older than timestamp, based on the given symbol.
    public List<RelatedContentStories.RelatedContentStory> getRelatedStories(String symbol,
                                                                             long timestamp,
                                                                             int counter,
                                                                             FetchListener listener) {
        // Stories and graph data are never cached, so every call queues a request; the null return
        // only means the answer will come through the listener.
        restartExecutorIfNeeded();
        executorService.submit(new StoriesRunnable(symbol, timestamp, counter, listener));
        return null;
    }

    // Get the graph data for the given time range.
    public BarDataResponse getRelatedContentGraphData(String symbol, ChartTimeRange timeRange,
                                                      FetchListener listener) {
        restartExecutorIfNeeded();
        executorService.submit(new GraphRunnable(symbol, timeRange, listener));
        return null;
    }

    /**
     * Needed because ReleaseResourcesRunnable may shut the executor while callers still hold this
     * object, and a shut-down ExecutorService rejects new tasks.
     */
    private void restartExecutorIfNeeded() {
        synchronized (lock) {
            if (executorService.isShutdown()) {
                DebugUtils.Log.w(TAG, "Executor was shut down, restarting. Instance counter: " +
                        instanceCounter);
                executorService = Executors.newSingleThreadExecutor();
            }
        }
    }

    private class ItemsRunnable implements Runnable {
        private String symbol;
        private FetchListener listener;

        public ItemsRunnable(String symbol, FetchListener listener) {
            this.symbol = symbol;
            this.listener = listener;
        }

        @Override
        public void run() {
            RelatedContentItems.Item item = null;

            ResponseEntity<String> response =
                    WebServiceManager.getInstance(context).getRelatedContentItems(symbol);
            // Only a 200 response is parsed; a null response, any other status or a parse failure
            // leaves item null, and the listener gets false.
            if (response != null && response.getStatusCode() == HttpStatus.OK) {
                String resultString = response.getBody();

                try {
                    RelatedContentItems resultObject =
                            gson.fromJson(resultString, RelatedContentItems.class);
                    if (resultObject != null && resultObject.items != null &&
                            resultObject.items.size() > 0) {
                        // Only the first entry of the returned list is kept, and that entry is
                        // what gets cached for the symbol.
                        item = resultObject.items.get(0);
                        itemsMap.put(symbol, item);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }
            }

            listener.onFetchComplete((item != null), item);
        }
    }

    private class EarningsRunnable implements Runnable {
        private String symbol;
        private FetchListener listener;

        public EarningsRunnable(String symbol, FetchListener listener) {
            this.symbol = symbol;
            this.listener = listener;
        }

        @Override
        public void run() {
            RelatedContentEarnings item = null;

            ResponseEntity<String> response =
                    WebServiceManager.getInstance(context).getRelatedContentEarnings(symbol);
            if (response != null && response.getStatusCode() == HttpStatus.OK) {
                String resultString = response.getBody();

                try {
                    RelatedContentEarningsWrapper earningsWrapper =
                            gson.fromJson(resultString, RelatedContentEarningsWrapper.class);
                    item = earningsWrapper.getRelatedContentEarnings();
                    earningsMap.put(symbol, item);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }
            }

            // Success also needs item.isValid(); an invalid object is reported as a failure with a
            // null payload.
            boolean isValid = (item != null && item.isValid());
            listener.onFetchComplete(isValid, isValid ? item : null);
        }

    }

    private class StoriesRunnable implements Runnable {
        private String symbol;
        private long oldestStoryTime;
        private int limit;
        private FetchListener listener;

        public StoriesRunnable(String symbol, long oldestStoryTime, int limit,
                               FetchListener listener) {
            // Slashes and dots are stripped before the request, e.g. "BRK/A" becomes "BRKA" and
            // "VOD.L" becomes "VODL".
            this.symbol = symbol.replace("/", "");
            this.symbol = this.symbol.replace(".", "");
            this.oldestStoryTime = oldestStoryTime;
            this.limit = limit;
            this.listener = listener;
        }

        @Override
        public void run() {
            ResponseEntity<String> response;
            // Long.MAX_VALUE means no upper time bound, so the overload without a timestamp is
            // used; any other value is sent as its decimal string.
            if (oldestStoryTime == Long.MAX_VALUE) {
                response = WebServiceManager.getInstance(context).getRelatedContentStories(symbol,
                                                                                           limit);
            } else {
                response = WebServiceManager.getInstance(context).getRelatedContentStories(symbol,
                                                                                           String.valueOf(
                                                                                                   oldestStoryTime),
                                                                                           limit);
            }

            if (response != null && response.getStatusCode() == HttpStatus.OK) {
                String responseBody = response.getBody();

                try {
                    RelatedContentStories earningsWrapper =
                            gson.fromJson(responseBody, RelatedContentStories.class);
                    // On success the stories list itself is the payload; each failure path below
                    // still calls the listener exactly once, with false and null.
                    if (earningsWrapper != null && earningsWrapper.isValid()) {
                        listener.onFetchComplete(true, earningsWrapper.stories);
                    } else {
                        listener.onFetchComplete(false, null);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    listener.onFetchComplete(false, null);
                } catch  (Throwable e) {
                    listener.onFetchComplete(false, null);
                }
            } else {
                listener.onFetchComplete(false, null);
            }
        }
    }

    private class GraphRunnable implements Runnable {
        private String symbol;
        private ChartTimeRange timeRange;
        private FetchListener listener;

        public GraphRunnable(String symbol, ChartTimeRange timeRange, FetchListener listener) {
            this.symbol = symbol;
            this.timeRange = timeRange;
            this.listener = listener;
        }

        @Override
        public void run() {
            ResponseEntity<String> response = WebServiceManager.getInstance(context)
                    .getRelatedCompanyGraph(symbol, timeRange);

            // Unlike the other runnables this checks no HTTP status; success depends only on
            // BarDataResponse.parseResponse returning non-null.
            if (response != null) {
                BarDataResponse data = BarDataResponse.parseResponse(response.getBody(), timeRange);
                listener.onFetchComplete((data != null), data);
            } else {
                listener.onFetchComplete(false, null);
            }
        }
    }

    private class ReleaseResourcesRunnable implements Runnable {
        @Override
        public void run() {
            synchronized (lock) {
                if (instanceCounter == 0) {
                    DebugUtils.Log.d(TAG, "Shutting down");

                    // Tasks already queued still run before the executor terminates.
                    executorService.shutdown();
                    // With the instance cleared, the next getInstance builds a new fetcher with
                    // empty caches and its own executor.
                    instance = null;
                }
            }
        }
    }
}
