/*
 * Runs as a started service that downloads issue lists, issue content, cover images, cover videos,
 * podcast lists, podcasts and video lists on background worker threads, and reports progress and
 * results through local broadcasts and ResultReceivers. onStartCommand picks the task from the
 * first intent extra it recognises and records a task key in runningTaskIds under runningTaskLock.
 * It then creates the worker thread or pool for that kind of task on first use, appends the intent
 * to that worker's queue and wakes the workers with notifyAll on the queue's lock. Each worker
 * loops: it takes an item, fetches it over HTTP, records the status in the cache manager, removes
 * its task key and calls stopSelf once no keys remain. A worker that finds no network pushes its
 * item back and waits on networkLock, which the connectivity receiver notifies when a connection
 * returns. The static service reference lets static helpers inspect and cancel queued or running
 * work while an instance exists.
 */
package com.torlelor.bbwa.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheRecord;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.CustomToast;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.IssueList;
import com.torlelor.bbwa.dataobjects.IssueWrapper;
import com.torlelor.bbwa.dataobjects.PodcastList;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.dataobjects.StoryWrapper;
import com.torlelor.bbwa.dataobjects.Video;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.notifications.BloombergNotificationManager;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.reader.ReaderWebView;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.torlelor.bbwa.widget.WidgetProvider;
import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();

    /**
     * One parser instance is shared by every worker thread that turns issue, story, list and
     * podcast JSON into objects; Gson instances are thread-safe, so no lock is taken around
     * fromJson.
     */
    private static final Gson gson = WebServiceManager.getGsonInstance();
    /**
     * Assigned as the last step of onCreate and cleared as the first step of onDestroy. The static
     * helpers check it for null, so other classes can call them whether or not a service instance
     * exists.
     */
    private static DownloadService service;

    /**
     * Measured in megabytes and compared with the free space that SpaceMonitorRunnable computes.
     * Below this value the monitor broadcasts the low-memory intent.
     */
    static final long MINIMUM_SPACE_FOR_DOWNLOAD = 25;
    /**
     * 1024 * 1024 bytes. It turns a byte count into whole megabytes by integer division; for
     * example 122,880,000 free bytes / 1,048,576 gives 117.
     */
    static final long ONE_MEGABYTE = 1048576;

    /**
     * Result code sent through a DownloadReceiver with a DOWNLOAD_PROGRESS percentage in the
     * bundle. DOWNLOAD_FAILED is sent once when a download ends in failure, with
     * DOWNLOAD_FAILED_TYPE set to one of the three type constants below.
     */
    protected static final int DOWNLOAD_PROGRESS_UPDATE = 99100;
    protected static final int DOWNLOAD_FAILED = -99100;
    protected static final String DOWNLOAD_PROGRESS = "download_progress";
    protected static final String DOWNLOAD_FAILED_TYPE = "download_failed_type";
    protected static final int DOWNLOAD_FAILED_TYPE_ISSUE = 1;
    protected static final int DOWNLOAD_FAILED_TYPE_PODCAST = 2;
    protected static final int DOWNLOAD_FAILED_TYPE_VIDEO = 3;

    /**
     * Intent extra keys. onStartCommand tests them in a fixed order, and the first one it finds
     * decides the task. An intent carrying several of them is handled only as the first match.
     */
    protected static final String DOWNLOAD_ISSUE_LIST = "download_issue_list";
    protected static final String DOWNLOAD_ISSUE_LIST_LATEST_ID = "download_issue_list_latest_id";

    /**
     * A repair request has its own key, so it is routed to the separate repair thread and queue
     * rather than to the main issue pool.
     */
    protected static final String DOWNLOAD_ISSUE_ID_REPAIR = "download_issue_id_repair";
    protected static final String DOWNLOAD_ISSUE_ID = "download_issue_id";
    protected static final String DOWNLOAD_ISSUE_TITLE = "download_issue_title";
    protected static final String DOWNLOAD_ISSUE_PUBLICATION_DATE = "download_issue_publication_date";
    protected static final String DOWNLOAD_ISSUE_IS_AUTO_DOWNLOAD = "download_issue_is_auto_download";
    /**
     * Holds a serializable DownloadSource. DownloadIssueThread maps it to an analytics label and
     * logs analytics events only when it is present.
     */
    protected static final String DOWNLOAD_ISSUE_SOURCE = "download_source";

    protected static final String DOWNLOAD_ISSUE_COVER_IMAGE_URL = "download_issue_cover_image_url";

    /**
     * A podcast list is requested by publication date. That date string also serves as the podcast
     * list's task key in runningTaskIds.
     */
    protected static final String DOWNLOAD_PODCAST_LIST_PUBDATE = "download_podcast_list_pubdate";
    protected static final String DOWNLOAD_PODCAST_LIST_AUTO_DOWNLOAD = "download_podcast_list_auto_download";
    protected static final String DOWNLOAD_PODCAST_ISSUE_ID = "download_podcast_issue_id";

    protected static final String DOWNLOAD_PODCAST_URL = "download_podcast_url";

    protected static final String DOWNLOAD_VIDEO_URL = "download_video_url";
    protected static final String DOWNLOAD_VIDEO_ISSUE_ID = "download_video_issue_id";
    protected static final String DOWNLOAD_VIDEO_STORY_ID = "download_video_story_id";

    /**
     * Passed to setPriority on the render threads. On Java's 1 to 10 scale this is below the
     * normal priority of 5, so rendering yields to the download threads.
     */
    private static final int CACHING_THREAD_PRIORITY = 3;
    /**
     * Delay before abortAllDownloads cancels the issues that are already downloading, which gives
     * the queued-issue removal a moment to settle first.
     */
    private static final long CLEAN_UP_DELAY = 1000;
    /**
     * Used both as the delay before re-reading the sticky low-storage state after an abort and as
     * the interval between SpaceMonitorRunnable checks.
     */
    private static final long REFRESH_DELAY = 2000;

    /**
     * Number of threads in each pool. Issues download one at a time, because MAX_ISSUE_REQUESTS is
     * 1, while each issue fans out to six story threads and two render threads.
     */
    private static final int MAX_ISSUE_COVER_IMAGE_REQUESTS = 2;
    private static final int MAX_ISSUE_REQUESTS = 1;
    private static final int MAX_STORY_REQUESTS = 6;

    private static final int MAX_PODCAST_REQUESTS = 2;
    private static final int MAX_RENDER_STORY_THREADS = 2;
    /**
     * Upper bound in milliseconds on waiting for one hidden web view render. The polling loops
     * sleep 100 ms per step, so they check at most 100 times before moving on.
     */
    private static final int MAX_RENDERING_TIMEOUT = 10000;
    /**
     * Negative codes that cannot clash with any HTTP status. The download helpers return them when
     * an IOException occurs, and the workers wait for the network on RESPONSE_NETWORK_UNAVAILABLE
     * and treat RESPONSE_DOWNLOAD_FAILED as a failed item.
     */
    private static final int RESPONSE_NETWORK_UNAVAILABLE = -1;
    private static final int RESPONSE_DOWNLOAD_FAILED = -2;
    /**
     * A retry after a 408 sleeps BACKOFF_SLEEP_TIME * 2^attempt milliseconds. The attempt counter
     * starts at 1 for each new item, so the retries wait 2000 ms and then 4000 ms. After that the
     * counter reaches MAX_NUMBER_OF_ATTEMPTS and the next 408 is treated as a failure, which makes
     * three requests in total.
     */
    private static final long BACKOFF_SLEEP_TIME = 1000;
    private static final int MAX_NUMBER_OF_ATTEMPTS = 3;

    /**
     * Static and shared by all instances. It maps an issue ID, podcast URL or video URL to the
     * ResultReceiver that gets progress for that download. Hashtable methods are synchronized, so
     * worker threads and the static helpers can touch it without extra locking. onDestroy clears
     * it.
     */
    private static Hashtable<String, DownloadReceiver> downloadReceivers = new Hashtable<String, DownloadReceiver>();

    /**
     * Guards runningTaskIds. Wherever the code nests locks, it takes this lock first and a queue
     * lock second, as onStartCommand and the cancel helpers do.
     */
    private final Object runningTaskLock = new Object();
    private final Object issueCoverImageThreadLock = new Object();
    private final Object issueThreadLock = new Object();
    private final Object issueRepairThreadLock = new Object();
    private final Object issueVideoThreadLock = new Object();
    private final Object podcastListThreadLock = new Object();
    private final Object videoListThreadLock = new Object();
    private final Object podcastThreadLock = new Object();
    /**
     * Workers that see the network down wait on this lock. The connectivity receiver's notifyAll
     * wakes all of them at once when a connection returns.
     */
    private final Object networkLock = new Object();

    private boolean isTablet;
    private LinkedList<String> issueCoverImageUrlQueue;
    private LinkedList<Intent> issueIntentsQueue;
    private LinkedList<Intent> issueRepairIntentsQueue;
    private LinkedList<Intent> issueVideoIntentsQueue;
    private LinkedList<Intent> podcastListIntentsQueue;
    private LinkedList<Intent> podcastIntentsQueue;
    private LinkedList<Intent> videoListIntentsQueue;
    /**
     * Task keys of all work that has been accepted and not yet finished: issue IDs, cover image
     * URLs, the DOWNLOAD_ISSUE_LIST constant, podcast list publication dates, podcast and video
     * URLs, and the video-story-/video-issue- keys. The value is the startId, or -1 for work
     * queued internally by DownloadIssueThread. A key already present makes onStartCommand drop a
     * duplicate request, and an empty table triggers stopSelf.
     */
    private Hashtable<String, Integer> runningTaskIds;

    private Handler uiThreadHandler;
    /**
     * Set from the sticky low-storage broadcast in checkLowStorage, set true when an abort runs,
     * and cleared by ACTION_DEVICE_STORAGE_OK. While it is true, further low-storage signals do
     * not abort again.
     */
    private boolean storageIsLow;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Both locks are created without reference counting, so one release frees them however many
     * times they were acquired. onCreate acquires them, the connectivity receiver releases and
     * re-acquires them, and onDestroy releases them.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Lets a caller register its receiver before starting a download, so the worker reuses it
     * instead of creating its own. Null arguments are ignored because Hashtable rejects null keys
     * and values with a NullPointerException.
     */
    protected static void addDownloadReceiver(String refId, DownloadReceiver receiver) {
        if (refId != null && receiver != null) {
            downloadReceivers.put(refId, receiver);
        }
    }

    protected static DownloadReceiver getDownloadReceiver(String refId) {
        DownloadReceiver receiverToRetrieve = null;
        if (refId != null) {
            receiverToRetrieve = downloadReceivers.get(refId);
        }
        return receiverToRetrieve;
    }

    /**
     * Returns true when no service or no issue pool exists yet. Otherwise it returns true only if
     * some pool thread has no current issue and nothing is queued. For example, with the single
     * pool thread busy on an issue, or idle with one intent still queued, the result is false.
     */
    protected static boolean idleIssueThreadAvailable() {
        boolean result = false;
        if (service == null || service.issueThreadPool == null) {
            return true;
        }
        if (service.issueThreadPool != null) {
            for (int i = 0; i < service.issueThreadPool.length; i++) {
                DownloadIssueThread t = service.issueThreadPool[i];
                String issueId = t.getIssueId();
                if (issueId == null && service.issueIntentsQueue.size() == 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when no service exists or the queue is empty.
     * Otherwise it lists the issue IDs of the queued intents in queue order.
     */
    protected static ArrayList<String> getQueuedIssueIds() {
        ArrayList<String> result = null;
        if (service != null && service.issueIntentsQueue.size() > 0) {
            result = new ArrayList<String>();
            for (Intent intent : service.issueIntentsQueue) {
                String issueId = intent.getStringExtra(DOWNLOAD_ISSUE_ID);
                result.add(issueId);
            }
        }
        return result;
    }

    /**
     * Removes only the first queued intent whose issue ID matches. The loop breaks straight after
     * the removal, so the for-each iterator is never advanced over the changed list, which would
     * throw ConcurrentModificationException.
     */
    protected static void removeIssueFromQueue(String issueId) {
        if (issueId != null && service != null && service.issueIntentsQueue.size() > 0) {
            for (Intent intent : service.issueIntentsQueue) {
                String storedIssueId = intent.getStringExtra(DOWNLOAD_ISSUE_ID);
                if (issueId.equals(storedIssueId)) {
                    service.issueIntentsQueue.remove(intent);
                    break;
                }
            }
        }
    }

    /**
     * Same contract as getQueuedIssueIds: null when nothing is queued, otherwise the podcast URLs
     * in queue order.
     */
    protected static ArrayList<String> getQueuedPodcastUrls() {
        ArrayList<String> result = null;
        if (service != null && service.podcastIntentsQueue.size() > 0) {
            result = new ArrayList<String>();
            for (Intent intent : service.podcastIntentsQueue) {
                String podcastUrl = intent.getStringExtra(DOWNLOAD_PODCAST_URL);
                result.add(podcastUrl);
            }
        }
        return result;
    }

    /**
     * The cache manager is told to cancel even when no service exists. The in-memory work is
     * touched only when the ID is a registered task: a queued intent is dropped, or the pool
     * thread working on the issue is terminated and replaced. After that, the cover video, podcast
     * and repair work for the same issue is cancelled, and the service stops if no task keys
     * remain.
     */
    protected static void cancelIssueDownload(final Context context, String issueId) {
        CacheManager.getInstance(context).cancelIssueDownload(issueId);

        if (issueId != null && service != null) {
            Crittercism.leaveBreadcrumb("DownloadService.cancelIssueDownload(): IssueId=" + issueId);

            synchronized (service.runningTaskLock) {
                // Remove intent from queue.  Remove detected task.
                if (service.runningTaskIds.containsKey(issueId)) {
                    synchronized (service.issueThreadLock) {
                        // An index loop is used so that remove(i) can be followed at once by
                        // break, with no iterator left over the changed list.
                        for (int i = 0; i < service.issueIntentsQueue.size(); i++) {
                            Intent intent = service.issueIntentsQueue.get(i);
                            String intentIssueId = intent.getStringExtra(DOWNLOAD_ISSUE_ID);
                            if (issueId.equals(intentIssueId)) {
                                service.issueIntentsQueue.remove(i);

                                // Free up the receivers.  The receiver for the detected task will be set to available.
                                DownloadReceiver receiver = downloadReceivers.remove(issueId);
                                if (receiver != null) {
                                    receiver.setAvailable();
                                }
                                service.runningTaskIds.remove(issueId);
                                break;
                            }
                        }
                    }

                    // Terminate detected running task and restart.
                    if (service.issueThreadPool != null) {
                        for (int i = 0; i < service.issueThreadPool.length; i++) {
                            DownloadIssueThread t = service.issueThreadPool[i];
                            String issueThreadId = t.getIssueId();
                            if (issueId.equals(issueThreadId)) {
                                // Set the user receiver to available.
                                DownloadReceiver receiver = downloadReceivers.remove(issueId);
                                if (receiver != null) {
                                    receiver.setAvailable();
                                }
                                // A Java Thread cannot be started twice, so the terminated worker
                                // is replaced by a new DownloadIssueThread in the same slot and
                                // started. This keeps the pool at its fixed size, ready for the
                                // next queued intent.
                                service.issueThreadPool[i].terminate();
                                service.issueThreadPool[i] = service.new DownloadIssueThread(service, false);
                                service.issueThreadPool[i].execute();
                                service.runningTaskIds.remove(issueId);
                                break;
                            }
                        }
                    }
                }
            }

            // Called after the outer runningTaskLock block ends. cancelAuxIssueDownloads takes
            // runningTaskLock again itself, and Java monitors are reentrant, so it is also safe to
            // call from inside the lock.
            cancelAuxIssueDownloads(issueId);

            // Checked again after the auxiliary cancellations, since they may have removed the
            // last remaining task keys.
            synchronized (service.runningTaskLock) {
                if (service.runningTaskIds.size() == 0) {
                    service.stopSelf();
                }
            }
        } // end if issueId
    }

    /**
     * Clears all secondary work tied to one issue: the repair queue and thread, the podcast list
     * queue and thread, the podcast queue and pool, and the cover video queue and thread. Each
     * queued item is matched by its issue ID extra. Each running worker is matched through
     * getIssueId, terminated and replaced by a fresh started thread. The matching receivers and
     * task keys are removed as it goes.
     */
    protected static void cancelAuxIssueDownloads(String issueId) {
        if (issueId != null && service != null) {
            Crittercism.leaveBreadcrumb("DownloadService.cancelAuxIssueDownloads(): IssueId=" + issueId);

            synchronized (service.runningTaskLock) {
                // Remove intent from issue repair queue.  Removed detected task.
                synchronized (service.issueRepairThreadLock) {
                    for (int i = 0; i < service.issueRepairIntentsQueue.size(); i++) {
                        Intent intent = service.issueRepairIntentsQueue.get(i);
                        String intentIssueId = intent.getStringExtra(DOWNLOAD_ISSUE_ID_REPAIR);
                        if (issueId.equals(intentIssueId)) {
                            service.issueRepairIntentsQueue.remove(i);
                            downloadReceivers.remove(issueId);
                            service.runningTaskIds.remove(issueId);
                            break;
                        }
                    }
                }

                // Terminate detected running task and restart.
                if (service.issueRepairThread != null) {
                    String issueThreadId = service.issueRepairThread.getIssueId();
                    if (issueId.equals(issueThreadId)) {
                        // The repair worker's terminate and constructor remove and add web views
                        // through the WindowManager, so the replacement is posted to the main
                        // looper's handler rather than done on the calling thread.
                        service.uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                service.issueRepairThread.terminate();
                                DebugUtils.Log.i(TAG, "Recreating repair thread.");
                                service.issueRepairThread = service.new DownloadIssueThread(service, true);
                                service.issueRepairThread.execute();
                            }
                        });
                        // The receiver and task key are removed at once, before the posted
                        // replacement runs, so a new repair request for the same issue is accepted
                        // straight away.
                        downloadReceivers.remove(issueId);
                        service.runningTaskIds.remove(issueId);
                    }
                }

                // Remove intent from podcast list queue.  Remove detected task.
                synchronized (service.podcastListThreadLock) {
                    for (int i = 0; i < service.podcastListIntentsQueue.size(); i++) {
                        Intent intent = service.podcastListIntentsQueue.get(i);
                        String intentIssueId = intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID);
                        if (issueId.equals(intentIssueId)) {
                            service.podcastListIntentsQueue.remove(i);
                            // The podcast list task is keyed by its publication date, not by the
                            // issue ID, so the date is read from the removed intent to find the
                            // key to drop.
                            String intentPubDate = intent.getStringExtra(DOWNLOAD_PODCAST_LIST_PUBDATE);
                            if (intentPubDate != null) {
                                service.runningTaskIds.remove(intentPubDate);
                            }
                            break;
                        }
                    }
                }

                // Terminate detected running task and restart.
                if (service.podcastListThread != null) {
                    String issueThreadId = service.podcastListThread.getIssueId();
                    if (issueId.equals(issueThreadId)) {
                        // The publication date is read before terminate so the task key can still
                        // be removed after the thread is replaced.
                        String pubDate = service.podcastListThread.getPubDate();
                        service.podcastListThread.terminate();
                        DebugUtils.Log.i(TAG, "Recreating podcast list thread.");
                        service.podcastListThread = service.new DownloadPodcastListThread();
                        service.podcastListThread.execute();
                        if (pubDate != null) {
                            service.runningTaskIds.remove(pubDate);
                        }
                    }
                }

                // Remove intent from podcast queue.  Remove tasks for matching issue id.
                synchronized (service.podcastThreadLock) {
                    // Matches are collected first and removed in a second pass, because one issue
                    // can have several podcasts queued and the list must not change while the
                    // first loop walks it.
                    ArrayList<Intent> intentsToRemove = new ArrayList<Intent>();
                    for (int i = 0; i < service.podcastIntentsQueue.size(); i++) {
                        Intent intent = service.podcastIntentsQueue.get(i);
                        String intentIssueId = intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID);
                        if (issueId.equals(intentIssueId)) {
                            intentsToRemove.add(intent);
                        }
                    }
                    for (Intent intent : intentsToRemove) {
                        service.podcastIntentsQueue.remove(intent);
                        String intentPodcastUrl = intent.getStringExtra(DOWNLOAD_PODCAST_URL);
                        if (intentPodcastUrl != null) {
                            downloadReceivers.remove(intentPodcastUrl);
                            service.runningTaskIds.remove(intentPodcastUrl);
                        }
                        DebugUtils.Log.i(TAG, "Removed podcast url from queue: " + intentPodcastUrl);
                    }
                }

                // Terminate detected running tasks and restart.
                if (service.podcastThreadPool != null) {
                    // Every pool slot whose thread is working on this issue is replaced, keeping
                    // the slot index as the new thread's ID, because two podcast threads may be
                    // serving the same issue.
                    for (int i = 0; i < service.podcastThreadPool.length; i++) {
                        DownloadPodcastThread t = service.podcastThreadPool[i];
                        String issueThreadId = t.getIssueId();
                        if (issueId.equals(issueThreadId)) {
                            String threadPodcastUrl = t.getPodcastUrl();
                            service.podcastThreadPool[i].terminate();
                            DebugUtils.Log.i(TAG, "Recreating podcast thread #" + i);
                            service.podcastThreadPool[i] = service.new DownloadPodcastThread(i);
                            service.podcastThreadPool[i].execute();
                            if (threadPodcastUrl != null) {
                                downloadReceivers.remove(threadPodcastUrl);
                                service.runningTaskIds.remove(threadPodcastUrl);
                            }
                        }
                    }
                }

                // Remove intent from issue video queue.  Remove tasks for matching issue id.
                synchronized (service.issueVideoThreadLock) {
                    // Same two-pass removal as for podcasts, because an issue's cover video intent
                    // may have been queued more than once under different URLs.
                    ArrayList<Intent> intentsToRemove = new ArrayList<Intent>();
                    for (int i = 0; i < service.issueVideoIntentsQueue.size(); i++) {
                        Intent intent = service.issueVideoIntentsQueue.get(i);
                        String intentIssueId = intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID);
                        if (issueId.equals(intentIssueId)) {
                            intentsToRemove.add(intent);
                        }
                    }
                    for (Intent intent : intentsToRemove) {
                        service.issueVideoIntentsQueue.remove(intent);
                        String intentVideoUrl = intent.getStringExtra(DOWNLOAD_VIDEO_URL);
                        if (intentVideoUrl != null) {
                            downloadReceivers.remove(intentVideoUrl);
                            service.runningTaskIds.remove(intentVideoUrl);
                        }
                    }
                }

                // Terminate detected running task and restart.
                if (service.issueVideoThread != null) {
                    String issueThreadId = service.issueVideoThread.getIssueId();
                    if (issueId.equals(issueThreadId)) {
                        String threadVideoUrl = service.issueVideoThread.getVideoUrl();
                        service.issueVideoThread.terminate();
                        DebugUtils.Log.i(TAG, "Recreating video thread.");
                        service.issueVideoThread = service.new DownloadIssueVideoThread();
                        service.issueVideoThread.execute();
                        if (threadVideoUrl != null) {
                            downloadReceivers.remove(threadVideoUrl);
                            service.runningTaskIds.remove(threadVideoUrl);
                        }
                    }
                }

                // Final stop check after all auxiliary work for the issue has been dropped.
                if (service.runningTaskIds.size() == 0) {
                    service.stopSelf();
                }
            }
        } // end if issueId
    }

    /**
     * Always returns a list, which is empty for null or empty input, holding each detail's URL in
     * the same order. Callers pass it straight to addMedia to register the files before
     * downloading them.
     */
    private ArrayList<String> getListUrls(List<Image.ImageDetail> imageDetails) {
        ArrayList<String> imageUrls;

        if (imageDetails == null || imageDetails.size() == 0) {
            imageUrls = new ArrayList<String>();
        } else {
            imageUrls = new ArrayList<String>(imageDetails.size());
            for (Image.ImageDetail item : imageDetails) {
                imageUrls.add(item.url);
            }
        }

        return imageUrls;
    }

    /**
     * Downloads a URL into filesDir[/folderName/[storyId/]]filename and returns the HTTP status.
     * It returns 0 when the URL or filename is null, RESPONSE_* codes for network errors, 408 for
     * timeouts, RESPONSE_DOWNLOAD_FAILED when a 200 transfer breaks off, and leaves the last status
     * set for other IOExceptions.
     */
    protected static int downloadMedia(String urlString, String folderName, String storyId, String filename) {
        int responseCode = 0;

        if (urlString != null && filename != null) {
            InputStream is = null;
            FileOutputStream os = null;

            try {
                // Builds the target directory. With folderName "123" and storyId "s9" the file
                // ends up at <filesDir>/123/s9/<filename>. A null folderName writes into filesDir
                // itself, and storyId is ignored unless folderName is set.
                StringBuilder filesDirPath = new StringBuilder();
                filesDirPath.append(CacheUtils.getFilesDir().getAbsolutePath());
                if (folderName != null) {
                    filesDirPath.append(File.separator).append(folderName).append(File.separator);
                    if (storyId != null) {
                        filesDirPath.append(storyId).append(File.separator);
                    }
                }
                String fileDirPathName = filesDirPath.toString();
                File fileDirPath = new File(fileDirPathName);
                // Creates any missing parent directories. Its false result, returned when the
                // directory already exists, is deliberately ignored.
                fileDirPath.mkdirs();
                File file = new File(fileDirPathName + File.separator + filename);

                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");
                // getResponseCode performs the request. The status is kept in responseCode so that
                // the catch block can tell a failure during the body transfer (status already 200)
                // from one before any status arrived.
                responseCode = connection.getResponseCode();

                // Any status other than 200 writes no file and is returned as is; for example a
                // 404 comes back as 404, and the workers treat it as a failure.
                if (responseCode == 200) {
                    is = connection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    os = new FileOutputStream(file);

                    byte data[] = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = bis.read(data)) != -1) {
                        os.write(data, 0, bytesRead);
                    }
                }
            } catch (IOException e) {
                // The exception message classifies the failure. A null message, an unreachable
                // network or an unresolvable host leads to the application's connectivity check.
                // If the network is up, the item is marked RESPONSE_DOWNLOAD_FAILED. If it is
                // down, the result is RESPONSE_NETWORK_UNAVAILABLE, which makes the workers park
                // until a connection returns.
                String message = e.getMessage();
                if (message == null || message.contains("Network is unreachable") || message.contains("Unable to resolve host")) {
                    boolean result = BusinessweekApplication.isConnectivityAvailable();
                    if (result) {
                        responseCode = RESPONSE_DOWNLOAD_FAILED;
                    } else {
                        responseCode = RESPONSE_NETWORK_UNAVAILABLE;
                    }
                } else if (message.contains("Connection timed out")) {
                    // A connect or read timeout is reported as HTTP 408, so it takes the same
                    // backoff-and-retry path in the workers as a server's own 408.
                    responseCode = 408;
                } else if (responseCode == 200) {
                    responseCode = RESPONSE_DOWNLOAD_FAILED;
                }
                DebugUtils.Log.i(TAG, "Download media: " + urlString + ", IOException: " + message + ", responseCode: " + responseCode);
            } finally {
                // Both streams are closed whatever the outcome. Bytes already written before an
                // error stay in the file.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return responseCode;
    }

    /**
     * Works like downloadMedia, but writes into the cache directory with no folder or story
     * subdirectory. It is used for widget images, and it applies the same message-based mapping of
     * IOExceptions to negative codes and 408.
     */
    protected static int downloadWidgetMedia(String urlString, String filename) {
        int responseCode = 0;

        if (urlString != null && filename != null) {
            InputStream is = null;
            FileOutputStream os = null;

            try {
                StringBuilder filesDirPath = new StringBuilder();
                filesDirPath.append(CacheUtils.getCacheDir().getAbsolutePath());
                String fileDirPathName = filesDirPath.toString();
                File fileDirPath = new File(fileDirPathName);
                fileDirPath.mkdirs();
                File file = new File(fileDirPathName + File.separator + filename);

                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");
                responseCode = connection.getResponseCode();

                if (responseCode == 200) {
                    is = connection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    os = new FileOutputStream(file);

                    byte data[] = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = bis.read(data)) != -1) {
                        os.write(data, 0, bytesRead);
                    }
                }
            } catch (IOException e) {
                String message = e.getMessage();
                if (message == null || message.contains("Network is unreachable") || message.contains("Unable to resolve host")) {
                    boolean result = BusinessweekApplication.isConnectivityAvailable();
                    if (result) {
                        responseCode = RESPONSE_DOWNLOAD_FAILED;
                    } else {
                        responseCode = RESPONSE_NETWORK_UNAVAILABLE;
                    }
                } else if (message.contains("Connection timed out")) {
                    responseCode = 408;
                }
                DebugUtils.Log.i(TAG, "Download media: " + urlString + ", IOException: " + message + ", responseCode: " + responseCode);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return responseCode;
    }

    /**
     * Saves a podcast or cover video to <filesDir>/<issueId>/<filename> and sends
     * DOWNLOAD_PROGRESS_UPDATE to the receiver as the bytes arrive. It returns 0 when the URL,
     * issue ID or filename is null, and otherwise the status or one of the mapped error codes.
     */
    private static int downloadPodcastOrVideo(String urlString, String issueId, String filename, DownloadReceiver receiver) {
        int responseCode = 0;

        if (urlString != null && issueId != null && filename != null) {
            InputStream is = null;
            FileOutputStream os = null;

            try {
                String filesDir = CacheUtils.getFilesDir().getAbsolutePath();
                File fileDirPath = new File(filesDir + File.separator + issueId);
                fileDirPath.mkdirs();
                File file = new File(filesDir + File.separator + issueId + File.separator + filename);

                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");
                responseCode = connection.getResponseCode();

                if (responseCode == 200) {
                    int count;
                    int downloaded = 0;
                    // getContentLength returns -1 when the server gives no length. In that case no
                    // per-chunk percentages can be computed, and a single 100 is sent after the
                    // loop instead.
                    int fileLength = connection.getContentLength();
                    DebugUtils.Log.i(TAG, "Podcast/Video URL: " + urlString + ", Filename: " + filename + ", Content Length: " + fileLength);

                    is = connection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    os = new FileOutputStream(file);

                    byte data[] = new byte[8192];
                    while ((count = bis.read(data)) != -1) {
                        os.write(data, 0, count);

                        downloaded += count;
                        // Sent after every chunk of up to 8192 bytes. For example, with a content
                        // length of 1,000,000 bytes and 500,000 bytes read so far, the bundle
                        // carries 500,000 * 100 / 1,000,000 = 50.
                        if (receiver != null && fileLength != -1) {
                            Bundle resultData = new Bundle();
                            int percentage = downloaded * 100 / fileLength;
                            resultData.putInt(DOWNLOAD_PROGRESS, percentage);
                            receiver.send(DOWNLOAD_PROGRESS_UPDATE, resultData);
                        }
                    }
                    if (fileLength == -1 && receiver != null) {
                        Bundle resultData = new Bundle();
                        int percentage = 100;
                        resultData.putInt(DOWNLOAD_PROGRESS, percentage);
                        receiver.send(DOWNLOAD_PROGRESS_UPDATE, resultData);
                    }
                }
            } catch (IOException e) {
                String message = e.getMessage();
                if (message == null || message.contains("Network is unreachable") || message.contains("Unable to resolve host")) {
                    boolean result = BusinessweekApplication.isConnectivityAvailable();
                    if (result) {
                        responseCode = RESPONSE_DOWNLOAD_FAILED;
                    } else {
                        responseCode = RESPONSE_NETWORK_UNAVAILABLE;
                    }
                } else if (message.contains("unexpected end of stream")) {
                    responseCode = RESPONSE_DOWNLOAD_FAILED;
                } else if (message.contains("Connection timed out")) {
                    responseCode = 408;
                } else if (responseCode == 200) {
                    responseCode = RESPONSE_DOWNLOAD_FAILED;
                }
                DebugUtils.Log.i(TAG, "Download podcast/video: " + urlString + ", IOException: " + message + ", responseCode: " + responseCode);
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return responseCode;
    }

    /**
     * All result broadcasts go through LocalBroadcastManager with action strings from resources,
     * so only receivers inside this app see them. The issue list and issue broadcasts also refresh
     * the home-screen widget.
     */
    private void broadcastIssueListDownloaded(boolean success) {
        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        Intent intent;
        if (success) {
            intent = new Intent(getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED));
        } else {
            intent = new Intent(getString(R.string.ACTION_ISSUE_LIST_DOWNLOAD_FAILED));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Update widget.
        WidgetProvider.updateWidget();
    }

    /**
     * The URL is attached so a listener can tell which cover finished. Nothing is sent for a null
     * URL.
     */
    private void broadcastIssueCoverImageDownloaded(String urlString) {
        if (urlString != null) {
            Context context = BusinessweekApplication.getInstance().getApplicationContext();
            Intent intent = new Intent(getString(R.string.ACTION_ISSUE_COVER_IMAGE_DOWNLOADED));
            intent.putExtra(DOWNLOAD_ISSUE_COVER_IMAGE_URL, urlString);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    private void broadcastIssueDownloaded() {
        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(getString(R.string.ACTION_ISSUE_DOWNLOADED));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Update widget.
        WidgetProvider.updateWidget();
    }

    /**
     * The issue ID extra is attached only on success. A failure broadcast carries no extras.
     */
    private void broadcastPodcastListDownloaded(boolean success, String issueId) {
        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        Intent intent;
        if (success) {
            intent = new Intent(getString(R.string.ACTION_PODCAST_LIST_DOWNLOADED));
            if (issueId != null) {
                intent.putExtra(DOWNLOAD_ISSUE_ID, issueId);
            }
        } else {
            intent = new Intent(getString(R.string.ACTION_PODCAST_LIST_DOWNLOAD_FAILED));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * On success both IDs are attached as given, even when one is null: the story ID is null for
     * an issue request, and the issue ID may be null for a clipping request.
     */
    private void broadcastVideoListDownloaded(boolean success, String issueId, String storyId) {
        Context context = BusinessweekApplication.getInstance().getApplicationContext();
        Intent intent;
        if (success) {
            intent = new Intent(getString(R.string.ACTION_VIDEO_DATA_DOWNLOADED));
            intent.putExtra(DOWNLOAD_VIDEO_ISSUE_ID, issueId);
            intent.putExtra(DOWNLOAD_VIDEO_STORY_ID, storyId);
        } else {
            intent = new Intent(getString(R.string.ACTION_VIDEO_DATA_DOWNLOAD_FAILED));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastPodcastDownloaded(String issueId) {
        if (issueId != null) {
            Context context = BusinessweekApplication.getInstance().getApplicationContext();
            Intent intent = new Intent(getString(R.string.ACTION_PODCAST_DOWNLOADED));
            intent.putExtra(DOWNLOAD_PODCAST_ISSUE_ID, issueId);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Only image wrappers with an issue ID get a placeholder. The file is written to
     * <filesDir>/<issueId>[/<storyId>]/ under the name getMediaFilename gives for the URL, which
     * is the same name downloadMedia would have used, at the image's recorded width and height.
     */
    private void generatePlaceholderImage(MediaWrapper mediaWrapper, String issueId, String storyId) {
        if (issueId != null && mediaWrapper.isImage()) {
            // Generate a placeholder image for when article images fail to download.
            StringBuilder filesDirPath = new StringBuilder();
            filesDirPath.append(CacheUtils.getFilesDir().getAbsolutePath())
                    .append(File.separator)
                    .append(issueId).append(File.separator);
            if (storyId != null) {
                filesDirPath.append(storyId).append(File.separator);
            }
            ReaderUtils.generatePlaceholderImage(mediaWrapper.getImageWidth(), mediaWrapper.getImageHeight(), filesDirPath.toString(), CacheUtils.getMediaFilename(mediaWrapper.getUrl()));
        }
    }

    /**
     * A null receiver is skipped, for example in a repair run that nobody registered for.
     * Otherwise DOWNLOAD_FAILED is sent with the failure type in the bundle.
     */
    private void notifyDownloadFailed(ResultReceiver receiver, int type) {
        if (receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putInt(DOWNLOAD_FAILED_TYPE, type);
            receiver.send(DOWNLOAD_FAILED, resultData);
        }
    }

    /**
     * Returning null means binding is refused; clients can only start the service with intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // only need this when we want to be able to bind to the service.
        return null;
    }

    /**
     * The steps run in order: build the receiver, take the wake and Wi-Fi locks, create the task
     * table and every queue, read the storage state, and only then publish the instance. This way
     * the static helpers never see a service whose queues are still null.
     */
    @Override
    public void onCreate() {
        Crittercism.leaveBreadcrumb("DownloadService.onCreate()");
        DebugUtils.Log.i(TAG, "DownloadService onCreate()");

        isTablet = BusinessweekApplication.isTablet();

        uiThreadHandler = new Handler();

        // Handles four actions: connectivity changes, the system's storage-low and storage-ok
        // broadcasts, and the app's own low-disk action. onStartCommand registers it with both the
        // system and LocalBroadcastManager.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    DebugUtils.Log.i(TAG, "Received connectivity action intent!");
                    // When a connection returns, the wake and Wi-Fi locks are re-acquired and
                    // every thread parked on networkLock is woken. Each woken worker retries the
                    // item it pushed back to the front of its queue.
                    if (info != null && info.isConnected()) {
                        DebugUtils.Log.i(TAG, "Network connected and issue downloads enabled.");
                        if (!wakeLock.isHeld()) {
                            // Acquire wake lock.
                            wakeLock.acquire();
                            DebugUtils.Log.i(TAG, "WakeLock acquired.");
                        }
                        if (!wifiLock.isHeld()) {
                            // Acquire wifi lock.
                            wifiLock.acquire();
                            DebugUtils.Log.i(TAG, "WifiLock acquired.");
                        }
                        synchronized (networkLock) {
                            networkLock.notifyAll();
                        }
                    } else {
                        DebugUtils.Log.i(TAG, "Network disconnected.");
                        if (wakeLock.isHeld()) {
                            // Release wake lock.
                            wakeLock.release();
                            DebugUtils.Log.i(TAG, "WakeLock released.");
                        }
                        if (wifiLock.isHeld()) {
                            // Release wifi lock.
                            wifiLock.release();
                            DebugUtils.Log.i(TAG, "WifiLock released.");
                        }
                        List<String> downloadingIssueIds = getDownloadingIssueIds();
                        if (downloadingIssueIds.size() > 0) {
                            Intent downloadIntent = new Intent(getString(R.string.ACTION_NOTIFY_USER_CONNECTION_LOST));
                            LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(downloadIntent);
                        }
                    }
                } else if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                    abortDownloadsAndNotifyUser();
                } else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(action)) {
                    storageIsLow = false;
                } else if (action.equals(getString(R.string.ACTION_LOW_DISK_DETECTED))) {
                    abortDownloadsAndNotifyUser();
                }
            }

            // Acts only on the first signal while storageIsLow is false, which stops the system
            // broadcast and the in-app low-disk broadcast from aborting twice. After
            // REFRESH_DELAY, checkLowStorage re-reads the sticky state, so the flag goes back to
            // false if storage recovered and a later low signal can abort again.
            private void abortDownloadsAndNotifyUser() {
                if (!storageIsLow) {
                    DebugUtils.Log.w(TAG, "Received low storage intent");
                    abortAllDownloads();
                    storageIsLow = true;

                    uiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkLowStorage();
                        }
                    }, REFRESH_DELAY);
                }
            }
        };

        // Acquire wake lock.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. The tag is only a label
        // for debugging.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        // Acquire wifi lock.
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL keeps the Wi-Fi radio active so downloads are not stalled by Wi-Fi power
        // saving.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, TAG);
        wifiLock.setReferenceCounted(false);
        wifiLock.acquire();

        runningTaskIds = new Hashtable<String, Integer>();
        issueCoverImageUrlQueue = new LinkedList<String>();
        issueIntentsQueue = new LinkedList<Intent>();
        issueRepairIntentsQueue = new LinkedList<Intent>();
        issueVideoIntentsQueue = new LinkedList<Intent>();
        podcastListIntentsQueue = new LinkedList<Intent>();
        videoListIntentsQueue = new LinkedList<Intent>();
        podcastIntentsQueue = new LinkedList<Intent>();

        // Records whether the device is already low on storage when the service starts.
        checkLowStorage();

        service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        registerReceiver(broadcastReceiver, filter);

        IntentFilter lowDiskFilter = new IntentFilter(getString(R.string.ACTION_LOW_DISK_DETECTED));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, lowDiskFilter);

        if (intent != null) {
            // The issue list request runs on a one-off DownloadIssueListThread rather than a
            // pooled worker. The DOWNLOAD_ISSUE_LIST constant is its task key, so only one list
            // request is in flight at a time.
            if (intent.getStringExtra(DOWNLOAD_ISSUE_LIST) != null) {
                synchronized (runningTaskLock) {
                    if (!runningTaskIds.containsKey(DOWNLOAD_ISSUE_LIST)) {
                        Crittercism.leaveBreadcrumb("DownloadService.onStartCommand(): DownloadIssueList");

                        runningTaskIds.put(DOWNLOAD_ISSUE_LIST, startId);

                        String latestDownloadedId = intent.getStringExtra(DOWNLOAD_ISSUE_LIST_LATEST_ID);
                        Thread t = new DownloadIssueListThread(latestDownloadedId);
                        t.start();
                    }
                }
            } else if (intent.getStringExtra(DOWNLOAD_ISSUE_COVER_IMAGE_URL) != null) {
                String imageUrl = intent.getStringExtra(DOWNLOAD_ISSUE_COVER_IMAGE_URL);
                synchronized (runningTaskLock) {
                    if (imageUrl != null) {
                        // A cover image URL already in runningTaskIds is ignored, so repeated
                        // requests for the same cover do not queue duplicate downloads.
                        if (!runningTaskIds.containsKey(imageUrl)) {
                            runningTaskIds.put(imageUrl, startId);
                            synchronized (issueCoverImageThreadLock) {
                                // The two cover image threads are created and started on the first
                                // request and then reused. Each waits on issueCoverImageThreadLock
                                // until notifyAll signals a new URL.
                                if (issueCoverImageThreadPool == null) {
                                    issueCoverImageThreadPool = new DownloadIssueCoverImageThread[MAX_ISSUE_COVER_IMAGE_REQUESTS];
                                    for (int i = 0; i < issueCoverImageThreadPool.length; i++) {
                                        issueCoverImageThreadPool[i] = new DownloadIssueCoverImageThread();
                                        issueCoverImageThreadPool[i].execute();
                                    }
                                }
                                issueCoverImageUrlQueue.add(imageUrl);
                                issueCoverImageThreadLock.notifyAll();
                            }
                        }
                    }
                }
            } else if (intent.getStringExtra(DOWNLOAD_ISSUE_ID) != null) {
                String issueId = intent.getStringExtra(DOWNLOAD_ISSUE_ID);
                synchronized (runningTaskLock) {
                    if (issueId != null && !runningTaskIds.containsKey(issueId)) {
                        Crittercism.leaveBreadcrumb("DownloadService.onStartCommand(): DownloadIssueId=" + issueId);

                        runningTaskIds.put(issueId, startId);
                        // An issue download also makes sure the podcast list and cover video
                        // workers exist, because DownloadIssueThread later adds items to their
                        // queues directly without going through onStartCommand.
                        synchronized (podcastListThreadLock) {
                            if (podcastListThread == null) {
                                podcastListThread = new DownloadPodcastListThread();
                                podcastListThread.execute();
                            }
                        }
                        synchronized (issueVideoThreadLock) {
                            if (issueVideoThread == null) {
                                issueVideoThread = new DownloadIssueVideoThread();
                                issueVideoThread.execute();
                            }
                        }
                        synchronized (issueThreadLock) {
                            if (issueThreadPool == null) {
                                // With MAX_ISSUE_REQUESTS at 1, the pool has one thread, so issues
                                // download one after another and the others wait in
                                // issueIntentsQueue.
                                issueThreadPool = new DownloadIssueThread[MAX_ISSUE_REQUESTS];
                                for (int i = 0; i < issueThreadPool.length; i++) {
                                    issueThreadPool[i] = new DownloadIssueThread(this, false);
                                    issueThreadPool[i].execute();
                                }
                            }
                            // The whole intent is queued because the worker later reads the title,
                            // publication date, download source and auto-download flag from it.
                            issueIntentsQueue.add(intent);
                            issueThreadLock.notifyAll();
                        }
                    }
                }
            } else if (intent.getStringExtra(DOWNLOAD_ISSUE_ID_REPAIR) != null) {
                String issueId = intent.getStringExtra(DOWNLOAD_ISSUE_ID_REPAIR);
                synchronized (runningTaskLock) {
                    if (issueId != null && !runningTaskIds.containsKey(issueId)) {
                        Crittercism.leaveBreadcrumb("DownloadService.onStartCommand(): RepairIssueId=" + issueId);

                        runningTaskIds.put(issueId, startId);
                        synchronized (podcastListThreadLock) {
                            if (podcastListThread == null) {
                                podcastListThread = new DownloadPodcastListThread();
                                podcastListThread.execute();
                            }
                        }
                        synchronized (issueVideoThreadLock) {
                            if (issueVideoThread == null) {
                                issueVideoThread = new DownloadIssueVideoThread();
                                issueVideoThread.execute();
                            }
                        }
                        synchronized (issueRepairThreadLock) {
                            if (issueRepairThread == null) {
                                // Repairs get their own DownloadIssueThread with isRepair true and
                                // their own queue, so a repair can run alongside a normal issue
                                // download.
                                issueRepairThread = new DownloadIssueThread(this, true);
                                issueRepairThread.execute();
                            }
                            issueRepairIntentsQueue.add(intent);
                            issueRepairThreadLock.notifyAll();
                        }
                    }
                }
            } else if (intent.getStringExtra(DOWNLOAD_VIDEO_URL) != null && intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID) != null) {
                String videoUrl = intent.getStringExtra(DOWNLOAD_VIDEO_URL);
                String videoIssueId = intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID);
                synchronized (runningTaskLock) {
                    if (!runningTaskIds.containsKey(videoUrl)) {
                        Crittercism.leaveBreadcrumb("DownloadService.onStartCommand(): DownloadVideoUrl=" + videoUrl +
                                ", IssueId=" + videoIssueId);

                        runningTaskIds.put(videoUrl, startId);
                        synchronized (issueVideoThreadLock) {
                            if (issueVideoThread == null) {
                                issueVideoThread = new DownloadIssueVideoThread();
                                issueVideoThread.execute();
                            }
                            issueVideoIntentsQueue.add(intent);
                            issueVideoThreadLock.notifyAll();
                        }
                    }
                }
            } else if (intent.getStringExtra(DOWNLOAD_PODCAST_LIST_PUBDATE) != null && intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID) != null) {
                String pubdate = intent.getStringExtra(DOWNLOAD_PODCAST_LIST_PUBDATE);
                String podcastIssueId = intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID);
                synchronized (runningTaskLock) {
                    if (!runningTaskIds.containsKey(pubdate)) {
                        Crittercism.leaveBreadcrumb("DownloadService.onStartCommand(): DownloadPodcastList=" + pubdate +
                                ", IssueId=" + podcastIssueId);

                        runningTaskIds.put(pubdate, startId);
                        synchronized (podcastListThreadLock) {
                            if (podcastListThread == null) {
                                podcastListThread = new DownloadPodcastListThread();
                                podcastListThread.execute();
                            }
                            podcastListIntentsQueue.add(intent);
                            podcastListThreadLock.notifyAll();
                        }
                    }
                }
            } else if (intent.getStringExtra(DOWNLOAD_PODCAST_URL) != null && intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID) != null) {
                String podcastUrl = intent.getStringExtra(DOWNLOAD_PODCAST_URL);
                synchronized (runningTaskLock) {
                    if (!runningTaskIds.containsKey(podcastUrl)) {
                        Crittercism.leaveBreadcrumb("DownloadService.onStartCommand(): DownloadPodcastUrl=" + podcastUrl);
                        DebugUtils.Log.i(TAG, "Queued podcast URL: " + podcastUrl);

                        runningTaskIds.put(podcastUrl, startId);
                        synchronized (podcastThreadLock) {
                            // The two podcast threads are created on first use and then all take
                            // from the same podcastIntentsQueue.
                            if (podcastThreadPool == null) {
                                podcastThreadPool = new DownloadPodcastThread[MAX_PODCAST_REQUESTS];
                                for (int i = 0; i < podcastThreadPool.length; i++) {
                                    podcastThreadPool[i] = new DownloadPodcastThread(i);
                                    podcastThreadPool[i].execute();
                                }
                            }
                            podcastIntentsQueue.add(intent);
                            podcastThreadLock.notifyAll();
                        }
                    }
                }
            } else if (intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID) != null) {
                String videoIssueId = intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID);
                String videoStoryId = intent.getStringExtra(DOWNLOAD_VIDEO_STORY_ID);
                // A story ID marks a clippings request. The task key is then
                // "video-story-<storyId>", for example "video-story-42"; otherwise it is
                // "video-issue-<issueId>". DownloadVideoListThread rebuilds the same key to remove
                // it when done.
                boolean isClipping = (videoStoryId != null);
                String id = (isClipping ?
                        "video-story-" + videoStoryId :
                        "video-issue-" + videoIssueId);
                synchronized (runningTaskLock) {
                    if (!runningTaskIds.containsKey(id)) {
                        Crittercism.leaveBreadcrumb("DownloadService.onStartCommand(): DownloadVideoList " +
                                (videoIssueId != null ? "IssueId=" + videoIssueId : "StoryId=" + videoStoryId));

                        runningTaskIds.put(id, startId);
                        synchronized (videoListThreadLock) {
                            if (videoListThread == null) {
                                videoListThread = new DownloadVideoListThread();
                                videoListThread.execute();
                            }
                            videoListIntentsQueue.add(intent);
                            videoListThreadLock.notifyAll();
                        }
                    }
                }
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after killing it, so work
        // queued at that moment is not restarted on its own.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so the static helpers stop reaching into this instance while its threads
        // are being torn down.
        service = null;

        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException.
            // That case is logged and ignored, and the local unregister swallows any exception for
            // the same reason.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        } catch (Exception ignored) {
            // Nothing.
        }

        // Every worker is told to stop and its slot cleared. Threads blocked in a wait or sleep
        // see the interrupt at once, and others stop at their next isRun check.
        if (issueCoverImageThreadPool != null) {
            for (int i = 0; i < issueCoverImageThreadPool.length; i++) {
                issueCoverImageThreadPool[i].terminate();
                issueCoverImageThreadPool[i] = null;
            }
        }

        if (issueThreadPool != null) {
            for (int i = 0; i < issueThreadPool.length; i++) {
                issueThreadPool[i].terminate();
                issueThreadPool[i] = null;
            }
        }

        if (issueRepairThread != null) {
            issueRepairThread.terminate();
            issueRepairThread = null;
        }

        if (issueVideoThread != null) {
            issueVideoThread.terminate();
            issueVideoThread = null;
        }

        if (podcastListThread != null) {
            podcastListThread.terminate();
            podcastListThread = null;
        }

        if (videoListThread != null) {
            videoListThread.terminate();
            videoListThread = null;
        }

        if (podcastThreadPool != null) {
            for (int i = 0; i < podcastThreadPool.length; i++) {
                podcastThreadPool[i].terminate();
                podcastThreadPool[i] = null;
            }
        }

        // Receivers registered by clients are dropped, since no worker will send to them after
        // this point.
        downloadReceivers.clear();

        // Release wake lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Release wifi lock.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        Crittercism.leaveBreadcrumb("DownloadService.onDestroy()");
        DebugUtils.Log.i(TAG, "DownloadService onDestroy()");
    }

    /**
     * Calling registerReceiver with a null receiver registers nothing and only returns the current
     * sticky intent for the filter. A non-null result means the system's storage-low broadcast is
     * still in force.
     */
    private void checkLowStorage() {
        IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        Intent sticky = registerReceiver(null, lowstorageFilter);
        storageIsLow = (sticky != null);
        DebugUtils.Log.i(TAG, "Low storage: " + storageIsLow);
    }

    /**
     * Returns the current issue ID of each issue pool thread, in slot order, and an empty list
     * before the pool exists.
     */
    private List<String> getDownloadingIssueIds() {
        List<String> result = new ArrayList<String>();
        if (issueThreadPool != null) {
            for (int i = 0; i < issueThreadPool.length; i++) {
                DownloadIssueThread t = issueThreadPool[i];
                String issueId = t.getIssueId();
                result.add(issueId);
            }
        }

        return result;
    }

    /**
     * Runs in two stages. First, under issueThreadLock, every queued issue is dequeued: its
     * receiver is set available, its download is cancelled in the cache, and its task key is
     * dropped. Then, after CLEAN_UP_DELAY on the main thread, the user is told about the first
     * issue still downloading and every downloading issue is cancelled through
     * cancelIssueDownload.
     */
    private void abortAllDownloads() {
        synchronized (issueThreadLock) {
            List<String> queuedIssueIds = getQueuedIssueIds();
            if (queuedIssueIds != null) {
                for (String issueId : queuedIssueIds) {
                    DebugUtils.Log.i(TAG, "Dequeuing issue: " + issueId);
                    DownloadReceiver receiver = downloadReceivers.get(issueId);
                    if (receiver != null) {
                        receiver.setAvailable();
                    }
                    DownloadService.removeIssueFromQueue(issueId);
                    CacheManager.getInstance(this).cancelIssueDownload(issueId);
                    synchronized (runningTaskLock) {
                        if (runningTaskIds != null) {
                            runningTaskIds.remove(issueId);
                        }
                    }
                }
            }
        }

        // After a short delay, notify the user and cancel the issues that are currently downloading.
        uiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<String> downloadingIssueIds = getDownloadingIssueIds();
                if (downloadingIssueIds.size() > 0) {
                    String downloadingIssueId = downloadingIssueIds.get(0);
                    DebugUtils.Log.i(TAG, "Currently downloading issue: " + downloadingIssueId);
                    // Stays empty if the issue cannot be looked up, so the low-disk notice is
                    // still broadcast, just without a title.
                    String issueTitle = "";
                    try {
                        Issue issueToDownload = CacheManager.getInstance(DownloadService.this).getIssue(downloadingIssueId);
                        issueTitle = issueToDownload.title;
                    } catch (Exception exc) {
                        // Nothing.
                    }
                    Intent lowMemIntent = new Intent(getString(R.string.ACTION_NOTIFY_USER_LOW_DISK_DETECTED));
                    lowMemIntent.putExtra(getString(R.string.tag_download_issue_title), issueTitle);
                    LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(lowMemIntent);
                }

                for (String downloadingIssueId : downloadingIssueIds) {
                    DebugUtils.Log.i(TAG, "Cancelling download of issue: " + downloadingIssueId);
                    DownloadService.cancelIssueDownload(DownloadService.this, downloadingIssueId);
                }
            }
        }, CLEAN_UP_DELAY);
    }

    /**
     * One of the podcast pool's workers. podcastUrl and podcastIssueId hold the item in hand, and
     * cancelAuxIssueDownloads reads them to decide whether this thread must be replaced. threadId
     * is used only in log lines.
     */
    private class DownloadPodcastThread extends Thread {
        private int threadId;
        private String podcastUrl;
        private String podcastIssueId;
        private boolean isRun;

        public DownloadPodcastThread(int threadId) {
            this.threadId = threadId;
        }

        /**
         * isRun is set before start so the run loop does not see false and exit at once.
         */
        public void execute() {
            isRun = true;
            start();
        }

        /**
         * The interrupt breaks a wait or sleep right away. A blocking socket read is not
         * interrupted by Thread.interrupt, so run checks isRun again after each download returns
         * and exits without updating any status.
         */
        public void terminate() {
            isRun = false;
            interrupt();
        }

        public String getPodcastUrl() {
            return podcastUrl;
        }

        public String getIssueId() {
            return podcastIssueId;
        }

        @Override
        public void run() {
            DebugUtils.Log.i(TAG, "DownloadPodcastThread #" + threadId);

            // Local to the thread. It is reset to 1 only when a different URL comes off the queue,
            // so a pushed-back URL keeps its count across retries.
            int attempt = 0;
            while (isRun) {
                Intent intent = null;
                synchronized (podcastThreadLock) {
                    if (podcastIntentsQueue.size() > 0) {
                        intent = podcastIntentsQueue.removeFirst();
                    } else {
                        try {
                            podcastThreadLock.wait();
                        } catch (InterruptedException ignored) {
                            break;
                        }
                        continue;
                    }
                }

                boolean attempting = false;
                if (intent != null && intent.getStringExtra(DOWNLOAD_PODCAST_URL) != null && intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID) != null) {
                    String url = intent.getStringExtra(DOWNLOAD_PODCAST_URL);
                    if (url != null && !url.equals(podcastUrl)) {
                        attempt = 1;
                    }
                    podcastUrl = url;
                    podcastIssueId = intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID);
                    // A receiver a client registered earlier with addDownloadReceiver is reused.
                    // Otherwise one is created on the main thread's handler so that progress and
                    // failures still have a target.
                    DownloadReceiver receiver = downloadReceivers.get(podcastUrl);
                    if (receiver == null) {
                        receiver = new DownloadReceiver(uiThreadHandler);
                        downloadReceivers.put(podcastUrl, receiver);
                    }

                    CacheManager.getInstance(DownloadService.this).updatePodcastStatus(podcastUrl, DownloadStatus.IN_PROGRESS);

                    String filename = CacheUtils.getPodcastFilename(podcastUrl);
                    int responseCode = DownloadService.downloadPodcastOrVideo(podcastUrl, podcastIssueId, filename, receiver);
                    if (!isRun) {
                        return;
                    }

                    // On API levels below 14, a half-second pause comes before the connectivity
                    // check. A timeout that turns out to be a lost connection is changed into
                    // RESPONSE_NETWORK_UNAVAILABLE, so it waits for the network instead of using
                    // up retries.
                    if (responseCode == 408) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            try {
                                sleep(500);
                            } catch (Exception ignored) {
                                // Nothing.
                            }
                        }
                        boolean result = BusinessweekApplication.isConnectivityAvailable();
                        if (!result) {
                            responseCode = RESPONSE_NETWORK_UNAVAILABLE;
                        }
                    }

                    // push puts the intent at the head of the queue, so the same podcast is tried
                    // first once the connection returns. Its task key and receiver are kept while
                    // it waits.
                    if (responseCode == RESPONSE_NETWORK_UNAVAILABLE) {
                        synchronized (podcastThreadLock) {
                            podcastIntentsQueue.push(intent);
                        }
                        synchronized (networkLock) {
                            try {
                                networkLock.wait();
                            } catch (InterruptedException ignored) {
                                break;
                            }
                        }
                        continue;
                    } else if (responseCode == 408 && attempt < MAX_NUMBER_OF_ATTEMPTS) {
                        try {
                            // attempt++ inside the expression uses the old value and then
                            // increments. For a new URL, the first 408 sleeps 1000 * 2^1 = 2000 ms
                            // and leaves attempt at 2, and the second sleeps 4000 ms and leaves it
                            // at 3. The third 408 then fails the check and falls to the FAILED
                            // branch.
                            sleep((long) (BACKOFF_SLEEP_TIME * Math.pow(2, attempt++)));
                        } catch (InterruptedException ignored) {
                            break;
                        }
                        synchronized (podcastThreadLock) {
                            podcastIntentsQueue.push(intent);
                        }
                        attempting = true;
                    } else if (responseCode == 200) {
                        CacheManager.getInstance(DownloadService.this).updatePodcastStatus(podcastUrl, DownloadStatus.DOWNLOADED);
                        broadcastPodcastDownloaded(podcastIssueId);
                    } else {
                        CacheManager.getInstance(DownloadService.this).updatePodcastStatus(podcastUrl, DownloadStatus.FAILED);
                        notifyDownloadFailed(receiver, DOWNLOAD_FAILED_TYPE_PODCAST);
                    }
                }

                // During a retry the receiver and task key stay in place, so the client keeps
                // receiving progress and a duplicate start request is still rejected.
                if (!attempting) {
                    downloadReceivers.remove(podcastUrl);
                }

                synchronized (runningTaskLock) {
                    if (!attempting) {
                        runningTaskIds.remove(podcastUrl);
                    }
                    if (runningTaskIds.size() == 0) {
                        stopSelf();
                    }
                }
            }
        }
    }

    /**
     * The single worker for podcast lists. It requests the list for a publication date, checks
     * with Gson that it is non-empty, stores the parsed cache records against the issue, marks the
     * issue, refreshes the cached list and broadcasts the result. podcastListPubDate and
     * podcastIssueId identify the request in hand for cancelAuxIssueDownloads.
     */
    private class DownloadPodcastListThread extends Thread {
        private String podcastListPubDate;
        private String podcastIssueId;
        private boolean isRun;

        public void execute() {
            isRun = true;
            start();
        }

        public void terminate() {
            isRun = false;
            interrupt();
        }

        public String getPubDate() {
            return podcastListPubDate;
        }

        public String getIssueId() {
            return podcastIssueId;
        }

        @Override
        public void run() {
            while (isRun) {
                Intent intent = null;
                synchronized (podcastListThreadLock) {
                    if (podcastListIntentsQueue.size() > 0) {
                        intent = podcastListIntentsQueue.removeFirst();
                    } else {
                        try {
                            podcastListThreadLock.wait();
                        } catch (InterruptedException ignored) {
                            break;
                        }
                        continue;
                    }
                }

                if (intent != null && intent.getStringExtra(DOWNLOAD_PODCAST_LIST_PUBDATE) != null && intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID) != null) {
                    podcastListPubDate = intent.getStringExtra(DOWNLOAD_PODCAST_LIST_PUBDATE);
                    podcastIssueId = intent.getStringExtra(DOWNLOAD_PODCAST_ISSUE_ID);
                    WebServiceManager manager = WebServiceManager.getInstance(DownloadService.this);
                    ResponseEntity<String> responseEntity = manager.requestPodcastList(podcastListPubDate);

                    // A null response with no connectivity means the device is offline. The intent
                    // is pushed back and the thread parks on networkLock until a connection
                    // returns.
                    if (responseEntity == null) {
                        boolean result = BusinessweekApplication.isConnectivityAvailable();
                        if (!result) {
                            podcastListIntentsQueue.push(intent);
                            synchronized (networkLock) {
                                try {
                                    networkLock.wait();
                                } catch (InterruptedException ignored) {
                                    break;
                                }
                                continue;
                            }
                        }
                    } else if (responseEntity.getStatusCode() == HttpStatus.OK) {
                        String rawJson = responseEntity.getBody();
                        PodcastList podcastList = null;
                        try {
                            podcastList = gson.fromJson(rawJson, PodcastList.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (podcastList != null && podcastList.size() > 0) {
                            ArrayList<CacheRecord> cacheRecords = PodcastList.parseRawJson(rawJson);
                            CacheManager.getInstance(DownloadService.this).addPodcasts(podcastList, cacheRecords, podcastIssueId);
                            CacheManager.getInstance(DownloadService.this).updateIssue(podcastIssueId, null, null, null, true, null, null);
                            Context context = DownloadService.this;
                            // The auto-download flag is set only by requesters that pass it; the
                            // list DownloadIssueThread queues itself leaves it unset, so no
                            // notification is posted for it.
                            boolean autoDownload = intent.getBooleanExtra(DOWNLOAD_PODCAST_LIST_AUTO_DOWNLOAD, false);
                            if (autoDownload && context != null) {
                                BloombergNotificationManager.getInstance(context).postNewPodcastListAvailableNotification(podcastIssueId);
                            }
                            CacheManager.getInstance(DownloadService.this).getPodcastList(podcastIssueId, true);
                            broadcastPodcastListDownloaded(true, podcastIssueId);
                        } else {
                            broadcastPodcastListDownloaded(false, podcastIssueId);
                        }
                    } else {
                        broadcastPodcastListDownloaded(false, podcastIssueId);
                    }
                }

                // The key removed is the publication date, which is the same key used both by
                // onStartCommand and by the issue thread when it queues a list.
                synchronized (runningTaskLock) {
                    runningTaskIds.remove(podcastListPubDate);
                    if (runningTaskIds.size() == 0) {
                        stopSelf();
                    }
                }
            }
        }
    }

    /**
     * The single worker for video lists. For an issue, or for one clipped story, it gathers the
     * stories' video related items and registers their embed codes. For each video it loads or
     * fetches the JSON and downloads its images, then marks the video complete. When everything
     * succeeded it caches the list, and it always broadcasts the result once per request.
     */
    private class DownloadVideoListThread extends Thread {
        private String videoStoryId;
        private String videoIssueId;
        private Hashtable<String, DownloadStatus> videoStatuses;
        private Hashtable<String, DownloadStatus> mediaStatuses;
        private boolean isClipping;
        private boolean isRun;

        public void execute() {
            isRun = true;
            start();
        }

        public void terminate() {
            isRun = false;
            interrupt();
        }

        @Override
        public void run() {
            while (isRun) {
                Intent intent = null;
                synchronized (videoListThreadLock) {
                    if (videoListIntentsQueue.size() > 0) {
                        intent = videoListIntentsQueue.removeFirst();
                    } else {
                        try {
                            videoListThreadLock.wait();
                        } catch (InterruptedException ignored) {
                            break;
                        }
                        continue;
                    }
                }

                if (intent != null && intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID) != null) {
                    videoIssueId = intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID);
                    videoStoryId = intent.getStringExtra(DOWNLOAD_VIDEO_STORY_ID);
                    isClipping = (videoStoryId != null);

                    CacheManager manager = CacheManager.getInstance(DownloadService.this);
                    ArrayList<Story.RelatedItem> relatedItems;
                    // A clippings request reads the clipped story, and its status snapshots are
                    // keyed by story ID instead of issue ID.
                    if (videoStoryId != null) {
                        relatedItems = getClippedRelatedVideoEmbedCodes(DownloadService.this, videoStoryId);
                        mediaStatuses = manager.getMediaStatuses(null, videoStoryId, DownloadStatus.DOWNLOADED);
                        videoStatuses = manager.getVideoStatuses(null, videoStoryId, DownloadStatus.DOWNLOADED);
                    } else {
                        Issue issue = manager.getIssue(videoIssueId);
                        relatedItems = getRelatedVideoEmbedCodes(DownloadService.this, issue);
                        mediaStatuses = manager.getMediaStatuses(videoIssueId, null, DownloadStatus.DOWNLOADED);
                        videoStatuses = manager.getVideoStatuses(videoIssueId, null, DownloadStatus.DOWNLOADED);
                    }
                    boolean success = true;

                    // An issue or story with no video related items counts as a failure, so
                    // listeners receive the failed broadcast.
                    if (!relatedItems.isEmpty()) {
                        ArrayList<String> relatedVideoEmbedCodes = new ArrayList<String>();
                        for (Story.RelatedItem relatedItem : relatedItems) {
                            relatedVideoEmbedCodes.add(relatedItem.embedCode);
                        }
                        // Register the videos for this issue.
                        manager.addVideos(relatedVideoEmbedCodes, videoIssueId);

                        LinkedList<Story.RelatedItem> videoRelatedItemQueue = new LinkedList<Story.RelatedItem>(relatedItems);
                        while (isRun && videoRelatedItemQueue.size() > 0) {
                            Video video = null;
                            Story.RelatedItem relatedItem = videoRelatedItemQueue.removeFirst();
                            boolean videoContentComplete = true;

                            // An embed code already in videoStatuses as DOWNLOADED is read from
                            // the cache rather than requested again.
                            if (videoStatuses.containsKey(relatedItem.embedCode)) {
                                // This video was previously downloaded.
                                video = manager.getVideo(relatedItem.embedCode);
                            } else {
                                WebServiceManager webServiceManager = WebServiceManager.getInstance(DownloadService.this);
                                ResponseEntity<String> responseEntity = webServiceManager.requestVideo(relatedItem.embedCode);
                                if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
                                    String rawVideoJson = responseEntity.getBody();
                                    try {
                                        Gson gson = WebServiceManager.getGsonInstance();
                                        video = gson.fromJson(rawVideoJson, Video.class);
                                        // Only a video whose item carries a story ID is stored.
                                        // The check after this treats a missing story ID as a
                                        // failure anyway.
                                        if (video != null && relatedItem.storyId != null) {
                                            manager.updateVideo(relatedItem.embedCode,
                                                    relatedItem.storyId,
                                                    rawVideoJson,
                                                    isClipping,
                                                    DownloadStatus.DOWNLOADED,
                                                    false);
                                        }
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // A missing, invalid or untagged video is marked FAILED and skipped.
                            // The other videos still proceed, but the request as a whole is
                            // reported as unsuccessful.
                            if (video == null || !video.isValid() || relatedItem.storyId == null) {
                                success = false;
                                manager.updateVideo(relatedItem.embedCode,
                                        null,
                                        null,
                                        null,
                                        DownloadStatus.FAILED,
                                        false);
                                continue;
                            }

                            ArrayList<MediaWrapper> videoMediaUrls = new ArrayList<MediaWrapper>();
                            ArrayList<Image.ImageDetail> videoImageDetails = video.getImageDetails();
                            manager.addMedia(getListUrls(videoImageDetails), videoIssueId, relatedItem.storyId, "image");
                            for (Image.ImageDetail item : videoImageDetails) {
                                videoMediaUrls.add(new MediaWrapper(item));
                            }

                            LinkedList<MediaWrapper> videoMediaUrlQueue = new LinkedList<MediaWrapper>(videoMediaUrls);
                            while (isRun && videoMediaUrlQueue.size() > 0) {
                                MediaWrapper mediaWrapper = videoMediaUrlQueue.removeFirst();
                                // In clippings mode every image is fetched, because the status
                                // snapshot there is keyed by story. In issue mode an image already
                                // marked DOWNLOADED is skipped; for example, a URL present in
                                // mediaStatuses causes no request.
                                if (videoStoryId != null || mediaStatuses == null || !mediaStatuses.containsKey(mediaWrapper.getUrl())) {
                                    // If we are downloading an issue or clippings that have yet to be downloaded then continue to check the image files.
                                    String filename = CacheUtils.getMediaFilename(mediaWrapper.getUrl());
                                    String folderName;
                                    // Clipping images go under Clippings/<issueId>/<storyId>/ and
                                    // issue images under <issueId>/<storyId>/, because
                                    // downloadMedia appends the story ID as a subfolder.
                                    if (isClipping) {
                                        folderName = "Clippings" + File.separator + videoIssueId;
                                    } else {
                                        folderName = videoIssueId;
                                    }
                                    DebugUtils.Log.i(TAG, "DownloadVideoListThread downloading image: " + mediaWrapper.getUrl());
                                    int returnCode = DownloadService.downloadMedia(mediaWrapper.getUrl(), folderName, relatedItem.storyId, filename);
                                    if (returnCode == 200) {
                                        DebugUtils.Log.i(TAG, "DownloadVideoListThread image download succeeded.");
                                        // Media status is updated only in issue mode; the status
                                        // of clipping images is not recorded.
                                        if (videoStoryId == null) {
                                            manager.updateMedia(mediaWrapper.getUrl(), DownloadStatus.DOWNLOADED);
                                        }
                                    } else {
                                        DebugUtils.Log.i(TAG, "DownloadVideoListThread image download failed.");
                                        success = false;
                                        videoContentComplete = false;
                                        // The first failed image stops this video's remaining
                                        // images. The video is then left without its complete
                                        // flag, and the request reports failure.
                                        break;
                                    }
                                }
                            }

                            if (videoContentComplete) {
                                manager.updateVideo(relatedItem.embedCode,
                                        null,
                                        null,
                                        null,
                                        null,
                                        true);
                            }
                        }
                    } else {
                        success = false;
                    }

                    if (success) {
                        if (isClipping) {
                            manager.cacheClippedVideos();
                        } else {
                            manager.cacheVideoList(videoIssueId);
                            manager.updateIssue(videoIssueId, true);
                        }
                    }
                    broadcastVideoListDownloaded(success, videoIssueId, videoStoryId);
                }

                synchronized (runningTaskLock) {
                    // The key is rebuilt from the fields of the last handled intent, using the
                    // same formula as onStartCommand, so the matching task key is removed.
                    runningTaskIds.remove(isClipping ? "video-story-" + videoStoryId : "video-issue-" + videoIssueId);
                    if (runningTaskIds.size() == 0) {
                        stopSelf();
                    }
                }
            }
        }

        /**
         * Collects video related items from every cached story in the issue and tags each with its
         * story ID. A story missing from the cache is skipped.
         */
        public ArrayList<Story.RelatedItem> getRelatedVideoEmbedCodes(Context context, Issue issue) {
            ArrayList<Story.RelatedItem> results = new ArrayList<Story.RelatedItem>();
            if (context != null && issue != null && issue.sections != null) {
                for (Issue.Section section : issue.sections) {
                    if (section != null && section.items != null) {
                        for (Issue.Section.Item item : section.items) {
                            if (item != null && !TextUtils.isEmpty(item.id)) {
                                CacheManager cacheManager = CacheManager.getInstance(context);
                                Story story = cacheManager.getStory(item.id);
                                if (story != null && story.relatedItems != null) {
                                    for (Story.RelatedItem relatedItem : story.relatedItems) {
                                        if (relatedItem != null && relatedItem.type.equalsIgnoreCase("video") && !TextUtils.isEmpty(relatedItem.embedCode)) {
                                            // Each item is tagged with the ID of the story it came
                                            // from. That ID later decides the download folder and
                                            // the updateVideo call for the video.
                                            relatedItem.storyId = story.id;
                                            results.add(relatedItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return results;
        }

        /**
         * Same filter as getRelatedVideoEmbedCodes (video type, non-empty embed code), applied to
         * a single story looked up among the clippings. An unknown story gives an empty list.
         */
        private ArrayList<Story.RelatedItem> getClippedRelatedVideoEmbedCodes(Context context, String videoStoryId) {
            ArrayList<Story.RelatedItem> results = new ArrayList<Story.RelatedItem>();
            CacheManager cacheManager = CacheManager.getInstance(context);
            Story story = cacheManager.getClippedStory(videoStoryId);
            if (story != null && story.relatedItems != null) {
                for (Story.RelatedItem relatedItem : story.relatedItems) {
                    if (relatedItem != null && relatedItem.type.equalsIgnoreCase("video") && !TextUtils.isEmpty(relatedItem.embedCode)) {
                        relatedItem.storyId = story.id;
                        results.add(relatedItem);
                    }
                }
            }
            return results;
        }
    }

    /**
     * The single worker for cover videos. It saves each video through downloadPodcastOrVideo into
     * the issue folder, with progress going to the URL's receiver. attempting lives outside the
     * loop because it must survive until the end-of-pass cleanup, and it is reset there on every
     * pass.
     */
    private class DownloadIssueVideoThread extends Thread {
        private String videoIssueId;
        private String videoUrl;
        private boolean isRun;

        public void execute() {
            isRun = true;
            start();
        }

        public void terminate() {
            isRun = false;
            interrupt();
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getIssueId() {
            return videoIssueId;
        }

        @Override
        public void run() {
            int attempt = 0;
            boolean attempting = false;
            while (isRun) {
                Intent intent = null;
                synchronized (issueVideoThreadLock) {
                    if (issueVideoIntentsQueue.size() > 0) {
                        intent = issueVideoIntentsQueue.removeFirst();
                    } else {
                        try {
                            DebugUtils.Log.i(TAG, "DownloadIssueVideoThread sleeping.");
                            issueVideoThreadLock.wait();
                            DebugUtils.Log.i(TAG, "DownloadIssueVideoThread woke up.");
                        } catch (InterruptedException ignored) {
                            break;
                        }
                        continue;
                    }
                }

                if (intent != null && intent.getStringExtra(DOWNLOAD_VIDEO_URL) != null && intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID) != null) {
                    String url = intent.getStringExtra(DOWNLOAD_VIDEO_URL);
                    if (url != null && !url.equals(videoUrl)) {
                        attempt = 1;
                    }
                    videoUrl = url;
                    videoIssueId = intent.getStringExtra(DOWNLOAD_VIDEO_ISSUE_ID);

                    // The video is registered as AVAILABLE first and then moved to IN_PROGRESS, so
                    // a record exists even for a video queued internally by DownloadIssueThread.
                    CacheManager.getInstance(DownloadService.this).addCoverVideo(videoUrl, videoIssueId, DownloadStatus.AVAILABLE);

                    DownloadReceiver receiver = downloadReceivers.get(videoUrl);
                    if (receiver == null) {
                        receiver = new DownloadReceiver(uiThreadHandler);
                        downloadReceivers.put(videoUrl, receiver);
                    }

                    CacheManager.getInstance(DownloadService.this).updateCoverVideo(videoUrl, DownloadStatus.IN_PROGRESS);

                    String filename = CacheUtils.getMediaFilename(videoUrl);
                    DebugUtils.Log.i(TAG, "DownloadIssueVideoThread downloading: " + videoUrl);
                    int responseCode = DownloadService.downloadPodcastOrVideo(videoUrl, videoIssueId, filename, receiver);
                    if (!isRun) {
                        return;
                    }

                    // The intent goes back to the head of the queue, and the thread parks until a
                    // connection returns. Its task key stays in place, so a duplicate request is
                    // still ignored.
                    if (responseCode == RESPONSE_NETWORK_UNAVAILABLE) {
                        DebugUtils.Log.i(TAG, "DownloadIssueVideoThread waiting for network connection.");
                        synchronized (issueVideoThreadLock) {
                            issueVideoIntentsQueue.push(intent);
                        }
                        synchronized (networkLock) {
                            try {
                                networkLock.wait();
                            } catch (InterruptedException ignored) {
                                break;
                            }
                            continue;
                        }
                    } else if (responseCode == 408 && attempt < MAX_NUMBER_OF_ATTEMPTS) {
                        attempting = true;
                        try {
                            sleep((long) (BACKOFF_SLEEP_TIME * Math.pow(2, attempt++)));
                        } catch (InterruptedException ignored) {
                            break;
                        }
                        synchronized (issueVideoThreadLock) {
                            issueVideoIntentsQueue.push(intent);
                        }
                        DebugUtils.Log.i(TAG, "DownloadIssueVideoThread timed out. Retrying. - Attempt #" + attempt);
                    } else if (responseCode == 200) {
                        CacheManager.getInstance(DownloadService.this).updateCoverVideo(videoUrl, DownloadStatus.DOWNLOADED);
                        DebugUtils.Log.i(TAG, "DownloadIssueVideoThread download succeeded.");
                    } else {
                        CacheManager.getInstance(DownloadService.this).updateCoverVideo(videoUrl, DownloadStatus.FAILED);
                        notifyDownloadFailed(receiver, DOWNLOAD_FAILED_TYPE_VIDEO);
                        DebugUtils.Log.i(TAG, "DownloadIssueVideoThread download failed.");
                    }
                }

                if (!attempting) {
                    downloadReceivers.remove(videoUrl);
                }

                synchronized (runningTaskLock) {
                    if (!attempting) {
                        runningTaskIds.remove(videoUrl);
                    }
                    if (runningTaskIds.size() == 0) {
                        stopSelf();
                    }
                    // Reset here so that the next item starts with the receiver and key cleanup
                    // enabled.
                    attempting = false;
                }
            }
        }
    }

    /**
     * One of the two cover image workers. A cover already marked DOWNLOADED is only announced
     * again. Otherwise it is saved into the root of the files directory and, on 200, recorded and
     * broadcast. Any other result is neither recorded nor broadcast, but the task key is still
     * removed, so a later request can try again.
     */
    private class DownloadIssueCoverImageThread extends Thread {
        private boolean isRun;

        public void execute() {
            isRun = true;
            start();
        }

        public void terminate() {
            isRun = false;
            interrupt();
        }

        @Override
        public void run() {
            while (isRun) {
                String url = null;
                synchronized (issueCoverImageThreadLock) {
                    if (issueCoverImageUrlQueue.size() > 0) {
                        url = issueCoverImageUrlQueue.removeFirst();
                    } else {
                        try {
                            issueCoverImageThreadLock.wait();
                        } catch (InterruptedException ignored) {
                            break;
                        }
                        continue;
                    }
                }
                String filename = CacheUtils.getMediaFilename(url);
                DownloadStatus coverImageStatus = CacheManager.getInstance(DownloadService.this).getMediaStatus(url);
                if (coverImageStatus != null && coverImageStatus == DownloadStatus.DOWNLOADED) {
                    broadcastIssueCoverImageDownloaded(url);
                } else {
                    int responseCode = DownloadService.downloadMedia(url, null, null, filename);
                    if (responseCode == 200) {
                        CacheManager.getInstance(DownloadService.this).addCoverImageMedia(url, DownloadStatus.DOWNLOADED);
                        broadcastIssueCoverImageDownloaded(url);
                    }
                }

                synchronized (runningTaskLock) {
                    runningTaskIds.remove(url);
                    if (runningTaskIds.size() == 0) {
                        stopSelf();
                    }
                }
            }
        }
    }

    /**
     * Worker handles, created on first use in onStartCommand, swapped for fresh threads by the
     * cancel helpers, and terminated and cleared in onDestroy.
     */
    private DownloadIssueCoverImageThread[] issueCoverImageThreadPool;
    private DownloadIssueThread[] issueThreadPool;
    private DownloadIssueThread issueRepairThread;
    private DownloadIssueVideoThread issueVideoThread;
    private DownloadPodcastListThread podcastListThread;
    private DownloadVideoListThread videoListThread;
    private DownloadPodcastThread[] podcastThreadPool;

    /**
     * Downloads one issue at a time. Each instance owns one media thread, six story threads, two
     * render threads with a hidden web view each, and a space monitor. Its run loop takes an
     * intent, loads the issue JSON, queues issue images and story IDs for the helpers, and then
     * waits on progressCountLock. When progress equals contentTotal it starts rendering, and when
     * it equals contentTotal + renderTotal it records the issue as downloaded or failed.
     */
    private class DownloadIssueThread extends Thread {
        private String issueId;
        private Issue issue;
        /**
         * Snapshots taken when each issue starts: a key present in one of these tables means that
         * item is already DOWNLOADED, and the helpers skip it.
         */
        private Hashtable<String, DownloadStatus> storyJsonStatuses;
        private Hashtable<String, DownloadStatus> mediaStatuses;
        private Hashtable<String, DownloadStatus> videoStatuses;
        private DownloadStatus issueJsonStatus;
        /**
         * Written by the media and story threads and read by this thread when it finishes. It
         * starts true for each issue, and any failed image, story or video clears it.
         */
        private volatile boolean issueContentComplete;
        /**
         * Progress units for the current issue. For example, on a phone an issue with 3 images and
         * 5 stories has contentTotal 3*2 + 5*2*2 = 26 and renderTotal 5*1 = 5, so 31 units in all.
         * The media thread adds 2 per image, each story thread adds 2 after the JSON and 2 after
         * the media, and each render pass adds 1.
         */
        private int contentTotal;
        private int renderTotal;
        private int progressCount;

        /**
         * Each lock guards its own queue, and the coordinator waits on progressCountLock for
         * updates from the helpers.
         */
        private final Object issueMediaThreadLock = new Object();
        private final Object storyThreadLock = new Object();
        private final Object renderHTMLThreadLock = new Object();
        private final Object progressCountLock = new Object();

        private LinkedList<MediaWrapper> issueMediaQueue;
        private DownloadIssueMediaThread issueMediaThread;
        private LinkedList<String> storyIdQueue;
        private DownloadStoryThread[] storyThreadPool;
        private LinkedList<Story> renderStoryQueue;
        private LinkedList<String> renderSectionQueue;
        private RenderHTMLThread[] renderHTMLThreadPool;
        private ReaderWebView[] readerWebViews;

        private SpaceMonitorRunnable spaceMonitorRunnable;

        private boolean isRepair;
        private boolean isRun;

        /**
         * Builds the helper threads without starting them. The hidden web views are added as
         * invisible TYPE_SYSTEM_ALERT windows so they have a window to lay out in while rendering
         * off screen. Adding such a window needs the system-alert-window permission.
         */
        public DownloadIssueThread(Context context, boolean isRepair) {
            issueMediaQueue = new LinkedList<MediaWrapper>();
            issueMediaThread = new DownloadIssueMediaThread();
            storyIdQueue = new LinkedList<String>();
            storyThreadPool = new DownloadStoryThread[MAX_STORY_REQUESTS];
            for (int i = 0; i < storyThreadPool.length; i++) {
                storyThreadPool[i] = new DownloadStoryThread(i);
            }

            if (spaceMonitorRunnable == null) {
                spaceMonitorRunnable = new SpaceMonitorRunnable();
            }

            renderStoryQueue = new LinkedList<Story>();
            renderSectionQueue = new LinkedList<String>();
            renderHTMLThreadPool = new RenderHTMLThread[MAX_RENDER_STORY_THREADS];
            readerWebViews = new ReaderWebView[MAX_RENDER_STORY_THREADS];
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            for (int i = 0; i < MAX_RENDER_STORY_THREADS; i++) {
                renderHTMLThreadPool[i] = new RenderHTMLThread(i);
                // Set before start so that both render threads run below normal priority from
                // their first instruction.
                renderHTMLThreadPool[i].setPriority(CACHING_THREAD_PRIORITY);
                readerWebViews[i] = new ReaderWebView(context);
                readerWebViews[i].setVisibility(View.INVISIBLE);
                wm.addView(readerWebViews[i], layoutParams);
            }

            this.isRepair = isRepair;
        }

        /**
         * isRun is set first because every helper loops on the outer thread's isRun. The helpers
         * are started before the coordinator so they are already waiting when the first issue's
         * work is queued.
         */
        public void execute() {
            isRun = true;
            issueMediaThread.start();
            for (int i = 0; i < storyThreadPool.length; i++) {
                storyThreadPool[i].start();
            }
            for (int i = 0; i < renderHTMLThreadPool.length; i++) {
                renderHTMLThreadPool[i].start();
            }
            start();
        }

        /**
         * Interrupting breaks the helpers out of their waits, and isRun false ends their loops.
         * The loop clears two slots, the size of both the render thread and web view arrays, and
         * removes each web view from the window.
         */
        public void terminate() {
            isRun = false;
            issueMediaThread.interrupt();
            issueMediaThread = null;
            for (int i = 0; i < storyThreadPool.length; i++) {
                storyThreadPool[i].interrupt();
                storyThreadPool[i] = null;
            }
            if (spaceMonitorRunnable != null) {
                if (spaceMonitorRunnable.isRunning()) {
                    spaceMonitorRunnable.stop();
                }
                spaceMonitorRunnable = null;
            }
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            for (int i = 0; i < 2; i++) {
                renderHTMLThreadPool[i].interrupt();
                renderHTMLThreadPool[i] = null;
                wm.removeView(readerWebViews[i]);
                readerWebViews[i] = null;
            }
            interrupt();
        }

        public String getIssueId() {
            return issueId;
        }

        /**
         * Adds the units and wakes the coordinator, which recomputes the percentage and checks
         * whether a phase has just completed.
         */
        private void updateDownloadProgress(int units) {
            synchronized (progressCountLock) {
                progressCount += units;
                progressCountLock.notifyAll();
            }
        }

        @Override
        public void run() {
            DebugUtils.Log.i(TAG + "Thread", "DownloadIssueThread (repair=" + isRepair + "): " + getId());
            while (isRun) {
                // Per-issue state is reset at the top of each pass, so nothing carries over from
                // the previous issue.
                issueId = null;
                issue = null;
                contentTotal = 0;
                renderTotal = 0;
                progressCount = 0;
                boolean sectionsGenerated = false;
                issueContentComplete = true;
                String errorMessage = "";

                Intent intent = null;
                // A repair thread reads only the repair queue and a normal thread only the issue
                // queue. The thread blocks on the matching lock when its queue is empty.
                if (!isRepair) {
                    synchronized (issueThreadLock) {
                        if (issueIntentsQueue.size() > 0) {
                            intent = issueIntentsQueue.removeFirst();
                        } else {
                            try {
                                issueThreadLock.wait();
                            } catch (InterruptedException ignored) {
                                break;
                            }
                            continue;
                        }
                    }
                } else {
                    synchronized (issueRepairThreadLock) {
                        if (issueRepairIntentsQueue.size() > 0) {
                            intent = issueRepairIntentsQueue.removeFirst();
                        } else {
                            try {
                                issueRepairThreadLock.wait();
                            } catch (InterruptedException ignored) {
                                break;
                            }
                            continue;
                        }
                    }
                }

                if (intent != null && (intent.getStringExtra(DOWNLOAD_ISSUE_ID) != null || intent.getStringExtra(DOWNLOAD_ISSUE_ID_REPAIR) != null)) {
                    // Storage is monitored while an issue downloads. A monitor that is already
                    // running is left alone, and a missing one is created.
                    if (spaceMonitorRunnable != null) {
                        if (!spaceMonitorRunnable.isRunning()) {
                            spaceMonitorRunnable.start();
                        }
                    } else {
                        spaceMonitorRunnable = new SpaceMonitorRunnable();
                        spaceMonitorRunnable.start();
                    }
                    if (!isRepair) {
                        issueId = intent.getStringExtra(DOWNLOAD_ISSUE_ID);
                    } else {
                        issueId = intent.getStringExtra(DOWNLOAD_ISSUE_ID_REPAIR);
                    }

                    Crittercism.leaveBreadcrumb("DownloadService.DownloadIssueThread.run(): Download IssueId=" + issueId + ", isRepair=" + isRepair);

                    DownloadSource downloadSource = (DownloadSource) intent.getSerializableExtra(DOWNLOAD_ISSUE_SOURCE);
                    boolean isAutoDownload = intent.getBooleanExtra(DOWNLOAD_ISSUE_IS_AUTO_DOWNLOAD, false);
                    final String title = intent.getStringExtra(DOWNLOAD_ISSUE_TITLE);
                    final String publishDate = intent.getStringExtra(DOWNLOAD_ISSUE_PUBLICATION_DATE);
                    String type = null;
                    // Maps the download source to the label used in analytics events. With no
                    // source, type stays null, and the started and completed events are not logged
                    // at all.
                    if (downloadSource != null) {
                        switch (downloadSource) {
                            case MY_DOWNLOADS_PANEL:
                                type = "Drawer";
                                break;
                            case AUTOMATIC:
                                type = "Push";
                                break;
                            case SUBSCRIPTION:
                                type = "Subscription";
                                break;
                            default:
                                type = "Issue";
                                break;
                        }
                    }
                    final String downloadType = type;
                    final String downloadMethod = (isAutoDownload ? "Automatic" : "Manual");
                    if (!isRepair && downloadSource != null) {
                        uiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AnalyticsManager.logIssueDownloadEvent("Issue Download Started", publishDate, title, downloadType, downloadMethod, "issue.download.attempt");
                            }
                        });
                    }

                    // A repair with no registered receiver keeps a null receiver, so no progress
                    // or failure is sent for it.
                    DownloadReceiver receiver = downloadReceivers.get(issueId);
                    if (!isRepair && receiver == null) {
                        receiver = new DownloadReceiver(uiThreadHandler);
                        downloadReceivers.put(issueId, receiver);
                    }

                    CacheManager cacheManager = CacheManager.getInstance(DownloadService.this);
                    issueJsonStatus = cacheManager.getIssueStatusFromDatabase(issueId);
                    storyJsonStatuses = cacheManager.getStoryStatuses(issueId, DownloadStatus.DOWNLOADED);
                    mediaStatuses = cacheManager.getMediaStatuses(issueId, null, DownloadStatus.DOWNLOADED);
                    videoStatuses = cacheManager.getVideoStatuses(issueId, null, DownloadStatus.DOWNLOADED);

                    // An issue whose JSON is already IN_PROGRESS or DOWNLOADED is loaded from the
                    // cache, so a resumed or repair run makes no issue request.
                    if (issueJsonStatus != null && (issueJsonStatus == DownloadStatus.IN_PROGRESS || issueJsonStatus == DownloadStatus.DOWNLOADED)) {
                        issue = cacheManager.getIssue(issueId);
                    } else {
                        WebServiceManager apiRequest = WebServiceManager.getInstance(DownloadService.this);
                        ResponseEntity<String> responseEntity = null;
                        try {
                            responseEntity = apiRequest.requestIssue(issueId);
                        } catch (Exception e) {
                            errorMessage = e.getMessage();
                        }

                        // A null response while offline pushes the intent back to its own queue
                        // and parks the thread. A null response while online falls through with
                        // issue still null and ends as a failed download.
                        if (responseEntity == null) {
                            boolean result = BusinessweekApplication.isConnectivityAvailable();
                            if (!result) {
                                // A repair intent goes back into the repair queue, and any other
                                // intent into the main issue queue, each under its own lock.
                                if (isRepair) {
                                    synchronized (issueRepairThreadLock) {
                                        issueRepairIntentsQueue.push(intent);
                                    }
                                } else {
                                    synchronized (issueThreadLock) {
                                        issueIntentsQueue.push(intent);
                                    }
                                }
                                synchronized (networkLock) {
                                    try {
                                        networkLock.wait();
                                    } catch (InterruptedException ignored) {
                                        break;
                                    }
                                    continue;
                                }
                            }
                        } else if (responseEntity.getStatusCode() == HttpStatus.OK) {
                            String rawIssueJson = responseEntity.getBody();
                            // An issue not yet in the database gets a record first, marked
                            // IN_PROGRESS. The issue list is then refreshed and broadcast so it
                            // shows the new entry.
                            if (cacheManager.getIssue(issueId) == null) {
                                DebugUtils.Log.i(TAG, "Record for issue ID: " + issueId + " doesn't exist.  Creating entry in database.");
                                ArrayList<CacheRecord> cacheRecords = new ArrayList<CacheRecord>();
                                CacheRecord cacheRecord = Issue.parseRawJson(issueId, rawIssueJson);
                                if (cacheRecord != null) {
                                    cacheRecords.add(cacheRecord);
                                    // Create database entry for the issue and update the status.
                                    cacheManager.updateIssueStatus(issueId, DownloadStatus.IN_PROGRESS);
                                    cacheManager.addIssues(cacheRecords, false);
                                    cacheManager.getIssueList(true);
                                    broadcastIssueListDownloaded(true);
                                }
                            }

                            IssueWrapper issueWrapper = null;
                            try {
                                issueWrapper = gson.fromJson(rawIssueJson, IssueWrapper.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (issueWrapper != null) {
                                issue = issueWrapper.getIssue();
                                if (issue != null) {
                                    // Assign ID if issue is accessed by issue ID.
                                    issue.id = issueId;
                                    cacheManager.updateIssue(issueId,
                                            rawIssueJson,
                                            DownloadStatus.IN_PROGRESS,
                                            false,
                                            false,
                                            false,
                                            null);
                                    // For auto downloads, broadcast so that the issue status can be refreshed.
                                    if (isAutoDownload) {
                                        Context context = DownloadService.this;
                                        if (context != null) {
                                            Intent downloadIntent = new Intent(context.getString(R.string.ACTION_REFRESH_ISSUE_STATUS));
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(downloadIntent);
                                        }
                                    }
                                }
                            }
                        } else {
                            errorMessage = responseEntity.getStatusCode().toString();
                        }
                    }

                    // If the issue was retrieved, download its content, cover video and podcast list.
                    if (issue != null) {
                        DebugUtils.Log.i(TAG, "Issue ID: " + issueId);

                        // Prepares the issue's special-section indexes before the images and story
                        // IDs are read from it.
                        issue.initSpecialSectionIndexes();

                        // Download all issue images.
                        ReaderManager.getInstance(DownloadService.this).prepareIssueImages(issue);
                        ArrayList<Image.ImageDetail> issueMediaUrls = issue.getImageDetails();
                        cacheManager.addMedia(getListUrls(issueMediaUrls), issueId, null, "image");
                        // Each issue image is worth PROGRESS_UNIT_DOWNLOAD (2) units, credited by
                        // the media thread whether the image was skipped, saved or replaced by a
                        // placeholder.
                        contentTotal = issueMediaUrls.size() * DownloadIssueMediaThread.PROGRESS_UNIT_DOWNLOAD;

                        for (Image.ImageDetail item : issueMediaUrls) {
                            issueMediaQueue.add(new MediaWrapper(item));
                        }
                        DebugUtils.Log.i(TAG, "Number of issue media files: " + issueMediaQueue.size());
                        synchronized (issueMediaThreadLock) {
                            issueMediaThreadLock.notifyAll();
                        }

                        // Only normal downloads queue the podcast list. The task key is the
                        // publication date with -1 as the value, and the intent goes straight onto
                        // the podcast list queue, skipping onStartCommand.
                        if (!isRepair) {
                            String pubDate = DownloadUtils.getNumericalDate(issue.date);
                            synchronized (runningTaskLock) {
                                if (!runningTaskIds.containsKey(pubDate)) {
                                    runningTaskIds.put(pubDate, -1);
                                    Intent podcastListIntent = new Intent();
                                    podcastListIntent.putExtra(DOWNLOAD_PODCAST_LIST_PUBDATE, pubDate);
                                    podcastListIntent.putExtra(DOWNLOAD_PODCAST_ISSUE_ID, issueId);
                                    synchronized (podcastListThreadLock) {
                                        podcastListIntentsQueue.add(podcastListIntent);
                                        podcastListThreadLock.notifyAll();
                                    }
                                }
                            }
                        }

                        // Download all story JSONs and images.
                        ArrayList<String> storyIds = issue.getStoryIds();
                        cacheManager.addStories(storyIds, issueId, null);
                        // The story ID queue is replaced with the new issue's IDs before the story
                        // threads are woken, so they read this issue's list.
                        storyIdQueue = new LinkedList<String>(storyIds);
                        DebugUtils.Log.i(TAG, "Number of stories: " + storyIdQueue.size());
                        /*
                            The total number of content tasks to complete is equal to the sum of the following:
                            1. The number of issue media files * 2.
                            2. The number of stories * 2 * 2.  Represents the units for the story JSON and the story media.
                        */
                        contentTotal += storyIdQueue.size() * DownloadStoryThread.PROGRESS_UNIT_CONTENT * 2;

                        /*
                            The total number of render tasks to complete is equal to the sum of the following:
                            1. The number of stories (including child stories).
                            2. The number of sections.
                        */
                        if (!isTablet) {
                            renderTotal = storyIdQueue.size() * RenderHTMLThread.PROGRESS_UNIT_RENDER;
                        } else {
                            renderTotal = storyIdQueue.size() * 4 * RenderHTMLThread.PROGRESS_UNIT_RENDER;
                            int sectionCount = 0;
                            if (issue.sections != null) {
                                for (Issue.Section section : issue.sections) {
                                    if (section.name != null) {
                                        sectionCount++;
                                    }
                                }
                            }
                            renderTotal += sectionCount * 2 * RenderHTMLThread.PROGRESS_UNIT_RENDER;
                        }

                        synchronized (storyThreadLock) {
                            storyThreadLock.notifyAll();
                        }

                        // Each wake recomputes the percentage with integer division. For example,
                        // 13 of 31 units gives 1300 / 31 = 41.
                        while (isRun) {
                            synchronized (progressCountLock) {
                                DebugUtils.Log.i(TAG, "Progress: " + progressCount + "/" + (contentTotal + renderTotal) + " (content=" + contentTotal + ", render=" + renderTotal + ")");
                                if (receiver != null && (contentTotal + renderTotal) > 0) {
                                    Bundle resultData = new Bundle();
                                    int percentage = progressCount * 100 / (contentTotal + renderTotal);
                                    resultData.putInt(DOWNLOAD_PROGRESS, percentage);
                                    receiver.send(DOWNLOAD_PROGRESS_UPDATE, resultData);
                                }

                                // Content is done when progress equals contentTotal exactly. That
                                // is when rendering is started, and the cover video is queued
                                // first if the cover video is not streamed or has no embed code.
                                if (progressCount == contentTotal) {
                                    if (!ConfigManager.getInstance(DownloadService.this).isStreamCoverVideo() || issue.getVideoEmbedCode() == null) {
                                        // Video Download.
                                        DebugUtils.Log.i(TAG, "Start video download.");
                                        String videoUrl = issue.getVideoUrl();
                                        if (videoUrl != null) {
                                            // Don't repair the cover video if it is already downloaded.
                                            DownloadStatus coverVideoStatus;
                                            coverVideoStatus = cacheManager.getMediaStatus(videoUrl);
                                            // A repair skips a cover video that is already
                                            // downloaded. A normal download queues it unless its
                                            // URL is already a running task.
                                            if (isRepair && coverVideoStatus != null && (coverVideoStatus == DownloadStatus.DOWNLOADED)) {
                                                // Already downloaded.  Do nothing here.
                                            } else {
                                                Crittercism.leaveBreadcrumb("DownloadService.DownloadIssueThread.run(): Download VideoUrl=" + videoUrl +
                                                        ", IssueId=" + issueId + ", isRepair=" + isRepair);
                                                synchronized (runningTaskLock) {
                                                    if (!runningTaskIds.containsKey(videoUrl)) {
                                                        runningTaskIds.put(videoUrl, -1);
                                                        Intent videoIntent = new Intent();
                                                        videoIntent.putExtra(DOWNLOAD_VIDEO_URL, videoUrl);
                                                        videoIntent.putExtra(DOWNLOAD_VIDEO_ISSUE_ID, issueId);
                                                        synchronized (issueVideoThreadLock) {
                                                            issueVideoIntentsQueue.add(videoIntent);
                                                            issueVideoThreadLock.notifyAll();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    DebugUtils.Log.i(TAG, "Start rendering.");
                                    Crittercism.leaveBreadcrumb("DownloadService.DownloadIssueThread.run(): Render IssueId=" + issueId + ", isRepair=" + isRepair);
                                    // Content tasks are complete.  Begin rendering.
                                    ReaderManager.getInstance(DownloadService.this).initializeCss(uiThreadHandler);
                                    // Because the web view loads asynchronously, create the section JSON then create the story HTML.
                                    if (!sectionsGenerated) {
                                        Hashtable<String, Story> storyLookups = new Hashtable<String, Story>();
                                        for (int i = 0; i < renderStoryQueue.size(); i++) {
                                            Story s = renderStoryQueue.get(i);
                                            if (s != null && s.id != null) {
                                                storyLookups.put(s.id, s);
                                            }
                                        }
                                        DebugUtils.Log.i(TAG, "Creating section JSON.");
                                        sectionsGenerated = ReaderManager.getInstance(DownloadService.this).generateSectionsOfIssue(issue, storyLookups);
                                    }

                                    // Create HTML and properties JSON for stories.
                                    // Stories that fail are saved in a list and later removed from the render queue.
                                    DebugUtils.Log.i(TAG, "Creating story HTML and properties JSON.");
                                    // On a tablet the named sections are queued ahead of the
                                    // stories, since the render threads take sections first.
                                    synchronized (renderHTMLThreadLock) {
                                        if (isTablet && issue.sections != null) {
                                            for (Issue.Section section : issue.sections) {
                                                if (section.name != null) {
                                                    renderSectionQueue.add(section.name);
                                                }
                                            }
                                        }

                                        // Story file generation runs for every queued story. A
                                        // story whose files fail to generate is taken out of the
                                        // render queue, and its render units are credited at once
                                        // so the total can still be reached.
                                        ArrayList<Story> failedRenderStories = new ArrayList<Story>();
                                        for (Story s : renderStoryQueue) {
                                            if (s == null) {
                                                continue;
                                            }
                                            DebugUtils.Log.i(TAG, "Generating JSON files for story ID: " + s.id);
                                            boolean generated = ReaderManager.getInstance(DownloadService.this).generateStoryFiles(issue, s);
                                            if (!generated) {
                                                failedRenderStories.add(s);
                                            }
                                        }

                                        synchronized (renderHTMLThreadLock) {
                                            for (Story s : failedRenderStories) {
                                                renderStoryQueue.remove(s);
                                                int units = (isTablet ? 4 * RenderHTMLThread.PROGRESS_UNIT_RENDER : 1 * RenderHTMLThread.PROGRESS_UNIT_RENDER);
                                                updateDownloadProgress(units);
                                            }
                                            // Wakes both render threads to start on the sections
                                            // and stories now queued.
                                            renderHTMLThreadLock.notifyAll();
                                        }
                                    }
                                } else if (progressCount == (contentTotal + renderTotal)) {
                                    DebugUtils.Log.i(TAG, "Finished rendering.");
                                    if (sectionsGenerated) {
                                        Crittercism.leaveBreadcrumb("DownloadService.DownloadIssueThread.run(): Download Succeeded for IssueId=" + issueId + ", isRepair=" + isRepair);

                                        cacheManager.updateIssue(issueId,
                                                null,
                                                DownloadStatus.DOWNLOADED,
                                                issueContentComplete,
                                                null,
                                                true,
                                                (isRepair ? null : true));  // Update the issue
                                        cacheManager.initDownloadedIssueList();
                                        if (issueContentComplete) {
                                            DebugUtils.Log.i(TAG, "Issue ID: " + issueId + " content is complete.");
                                        }

                                        Context context = DownloadService.this;
                                        final String issueDateString = issue.date;
                                        if (!isRepair && context != null) {
                                            // A manual download of an issue other than the latest
                                            // shows a toast. An automatic download, or one of the
                                            // latest issue, posts a notification instead.
                                            if (!isAutoDownload && !isLatestIssue(issueId)) {
                                                uiThreadHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        int messageId = R.string.toast_issue_downloaded;
                                                        CustomToast.createStyledToast(context, String.format(getString(messageId), issueDateString), true);
                                                    }
                                                });
                                            } else {
                                                BloombergNotificationManager.getInstance(context).postNewIssueAvailableNotification(issueId, title, publishDate, true);
                                            }
                                        }
                                        broadcastIssueDownloaded();
                                        if (!isRepair && downloadSource != null) {
                                            uiThreadHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AnalyticsManager.logIssueDownloadEvent("Issue Download Completed", publishDate, title, downloadType, downloadMethod, "issue.download.complete");
                                                }
                                            });
                                        }
                                    } else {
                                        // Section generation failed.
                                        Crittercism.leaveBreadcrumb("DownloadService.DownloadIssueThread.run(): Download Failed for IssueId=" + issueId + ", isRepair=" + isRepair);
                                        cacheManager.updateIssue(issueId, null, DownloadStatus.FAILED, false, null, null, null);
                                        BloombergNotificationManager.getInstance(DownloadService.this).postNewIssueAvailableNotification(issueId, title, publishDate, false);
                                    }
                                    // Leaves the progress loop after the final outcome is
                                    // recorded.
                                    break;
                                }
                                try {
                                    progressCountLock.wait();
                                } catch (InterruptedException ignored) {
                                    break;
                                }
                            } // end synchronized
                        } // end while check progress completion.
                    } else { // end if issue wasn't null
                        // Notify receivers that this download failed.
                        notifyDownloadFailed(receiver, DOWNLOAD_FAILED_TYPE_ISSUE);
                        // Send issue request failed analytics event for auto downloads.
                        if (intent.getBooleanExtra(DOWNLOAD_ISSUE_IS_AUTO_DOWNLOAD, false)) {
                            AnalyticsManager.logIssueAutoDownloadFailedEvent(errorMessage);
                        }
                    }
                }

                // Runs after every intent, whatever the outcome: the receiver and task key are
                // dropped, and the service stops once nothing else is running.
                downloadReceivers.remove(issueId);

                synchronized (runningTaskLock) {
                    runningTaskIds.remove(issueId);
                    if (runningTaskIds.size() == 0) {
                        stopSelf();
                    }
                }
            }
        }

        /**
         * Downloads the current issue's images into <filesDir>/<issueId>/ and credits
         * PROGRESS_UNIT_DOWNLOAD units per image. A wrapper equal to the previous one is treated
         * as a retry, so its attempt count is kept; a different one resets it to 1.
         */
        private class DownloadIssueMediaThread extends Thread {
            private static final int PROGRESS_UNIT_DOWNLOAD = 2;

            @Override
            public void run() {
                DebugUtils.Log.i(TAG + "Thread", "DownloadIssueMediaThread (repair=" + isRepair + "): " + getId());
                MediaWrapper mediaWrapper = null;
                int attempt = 0;
                while (isRun) {
                    synchronized (issueMediaThreadLock) {
                        if (issueMediaQueue.size() > 0) {
                            MediaWrapper mw = issueMediaQueue.removeFirst();
                            if (mw != null && !mw.equals(mediaWrapper)) {
                                attempt = 1;
                            }
                            mediaWrapper = mw;
                        } else {
                            try {
                                issueMediaThreadLock.wait();
                            } catch (InterruptedException ignored) {
                                break;
                            }
                            continue;
                        }
                    } // synchronized

                    String urlString = mediaWrapper.getUrl();
                    // An image already marked DOWNLOADED is credited without any request.
                    if (mediaStatuses.containsKey(urlString)) {
                        // This image file was previously downloaded.
                        updateDownloadProgress(PROGRESS_UNIT_DOWNLOAD);
                    } else {
                        // This image file has not yet been downloaded.  Attempt to download it now.
                        String filename = CacheUtils.getMediaFilename(urlString);
                        int responseCode = DownloadService.downloadMedia(urlString, issueId, null, filename);
                        if (responseCode == RESPONSE_NETWORK_UNAVAILABLE) {
                            // The wrapper is pushed back only if it is not already in the queue,
                            // so a retry never duplicates an item.
                            if (!issueMediaQueue.contains(mediaWrapper)) {
                                issueMediaQueue.push(mediaWrapper);
                            }
                            synchronized (networkLock) {
                                try {
                                    networkLock.wait();
                                } catch (InterruptedException ignored) {
                                    break;
                                }
                                continue;
                            }
                        } else if (responseCode == 408 && attempt < MAX_NUMBER_OF_ATTEMPTS) {
                            try {
                                // attempt is not incremented inside the sleep expression here, so
                                // the first retry waits 1000 * 2^1 = 2000 ms and the second 4000
                                // ms. The counter rises only when the wrapper is actually pushed
                                // back.
                                sleep((long) (BACKOFF_SLEEP_TIME * Math.pow(2, attempt)));
                            } catch (InterruptedException ignored) {
                                break;
                            }
                            if (!issueMediaQueue.contains(mediaWrapper)) {
                                issueMediaQueue.push(mediaWrapper);
                                attempt++;
                            }
                            continue;
                        } else if (responseCode == 200) {
                            CacheManager.getInstance(DownloadService.this).updateMedia(urlString, DownloadStatus.DOWNLOADED);
                        } else {
                            // A failed image clears issueContentComplete and gets a placeholder,
                            // but is still credited, so progress can reach contentTotal.
                            issueContentComplete = false;
                            CacheManager.getInstance(DownloadService.this).updateMedia(urlString, DownloadStatus.FAILED);
                            // Image file download failed.  Generate a placeholder image that will be used instead.
                            generatePlaceholderImage(mediaWrapper, issueId, null);
                        }
                        updateDownloadProgress(PROGRESS_UNIT_DOWNLOAD);
                    }
                }
            } // end run
        }

        /**
         * One of the six story workers. It downloads a story's JSON and search text, then its
         * images, audio, videos and related child stories, and queues the story for rendering.
         * Each story is credited PROGRESS_UNIT_CONTENT twice: once after the JSON and once after
         * the media.
         */
        private class DownloadStoryThread extends Thread {
            private static final int PROGRESS_UNIT_CONTENT = 2;

            private int threadId;
            private String storyId;
            private Story story;
            private volatile boolean storyContentComplete;
            private LinkedList<MediaWrapper> storyMediaQueue;

            public DownloadStoryThread(int threadId) {
                this.threadId = threadId;
                storyMediaQueue = new LinkedList<MediaWrapper>();
            }

            @Override
            public void run() {
                DebugUtils.Log.i(TAG + "Thread", "DownloadStoryThread #" + threadId + " (repair=" + isRepair + "): " + getId());
                while (isRun) {
                    storyId = null;
                    story = null;
                    storyContentComplete = true;
                    synchronized (storyThreadLock) {
                        if (storyIdQueue.size() > 0) {
                            storyId = storyIdQueue.removeFirst();
                        } else {
                            DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " sleeping. Queue empty.");
                            try {
                                storyThreadLock.wait();
                            } catch (InterruptedException ignored) {
                                break;
                            }
                            continue;
                        }
                    } // synchronized

                    CacheManager cacheManager = CacheManager.getInstance(DownloadService.this);
                    // An empty story ID gets its first two units here. It then reaches the render
                    // queue as a null story and gets its second two below, so it still adds the
                    // full four content units.
                    if (TextUtils.isEmpty(storyId)) {
                        // Unavailable story and image JSON.  Update number of files downloaded.
                        updateDownloadProgress(PROGRESS_UNIT_CONTENT);
                    } else {
                        if (storyJsonStatuses.containsKey(storyId)) {
                            // Some of the story JSON files are already downloaded.
                            story = cacheManager.getStory(storyId);
                        } else {
                            WebServiceManager apiRequest = WebServiceManager.getInstance(DownloadService.this);
                            ResponseEntity<String> responseEntity = apiRequest.requestStory(storyId);
                            // With no network the story ID goes back to the head of the queue and
                            // the thread parks. With the network up, a null response leaves the
                            // story null and it is marked FAILED below.
                            if (responseEntity == null) {
                                boolean result = BusinessweekApplication.isConnectivityAvailable();
                                if (!result) {
                                    synchronized (storyThreadLock) {
                                        storyIdQueue.push(storyId);
                                    }
                                    synchronized (networkLock) {
                                        try {
                                            networkLock.wait();
                                        } catch (InterruptedException ignored) {
                                            break;
                                        }
                                        continue;
                                    }
                                }
                            } else if (responseEntity.getStatusCode() == HttpStatus.OK) {
                                String rawStoryJson = responseEntity.getBody();

                                // generate raw file if in debug mode
                                if (BusinessweekApplication.isDebugBuild()) {
                                    ReaderUtils.generateRawFile(issueId, storyId, rawStoryJson, CacheUtils.getFilesDir().getAbsolutePath());
                                }

                                DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " downloading: " + storyId);
                                StoryWrapper storyWrapper = null;
                                try {
                                    storyWrapper = gson.fromJson(rawStoryJson, StoryWrapper.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if (storyWrapper != null) {
                                    story = storyWrapper.getStory();
                                    if (story != null) {
                                        // The normalized article text feeds both the word count
                                        // and the search text stored with the story.
                                        String text = ReaderUtils.normalizeText(story.articleContent);
                                        // Process text to find the word count.
                                        int wordCount = ReaderUtils.countWords(text);
                                        // Build searchable content.
                                        String searchResultContent = normalizeStory(story, text);
                                        // Update the existing record and mark it as DOWNLOADED.
                                        cacheManager.updateStory(storyId, rawStoryJson, searchResultContent, wordCount, DownloadStatus.DOWNLOADED, false);
                                    }
                                }
                            }
                        }

                        // Update progress since the JSON request is complete.
                        updateDownloadProgress(PROGRESS_UNIT_CONTENT);

                        if (story != null && story.id != null) {
                            long t1 = System.currentTimeMillis();
                            // Stream and download all story images.
                            ReaderManager.getInstance(DownloadService.this).prepareStoryImages(story);
                            long t2 = System.currentTimeMillis();
                            DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " time to prepare story images (ms): " + (t2 - t1));

                            ArrayList<MediaWrapper> storyMediaUrls = new ArrayList<MediaWrapper>();
                            ArrayList<Image.ImageDetail> storyImageDetails = story.getImageDetails();
                            ArrayList<String> storyRelatedAudioUrls = story.getRelatedAudioUrls();
                            cacheManager.addMedia(getListUrls(storyImageDetails), issueId, storyId, "image");
                            cacheManager.addMedia(storyRelatedAudioUrls, issueId, storyId, "audio");
                            for (Image.ImageDetail item : storyImageDetails) {
                                storyMediaUrls.add(new MediaWrapper(item));
                            }
                            for (String audioUrl : storyRelatedAudioUrls) {
                                storyMediaUrls.add(new MediaWrapper(audioUrl));
                            }

                            // The story's images come first, then its audio files, in a fresh
                            // queue for each story. Any item already DOWNLOADED is skipped.
                            storyMediaQueue = new LinkedList<MediaWrapper>(storyMediaUrls);
                            MediaWrapper mediaWrapper = null;
                            int attempt = 0;
                            while (isRun && storyMediaQueue.size() > 0) {
                                MediaWrapper mw = storyMediaQueue.removeFirst();
                                if (mw != null && !mw.equals(mediaWrapper)) {
                                    attempt = 1;
                                }
                                mediaWrapper = mw;
                                if (mediaStatuses.containsKey(mediaWrapper.getUrl())) {
                                    // Skip media that was previously downloaded.
                                    continue;
                                }

                                String filename = CacheUtils.getMediaFilename(mediaWrapper.getUrl());
                                int responseCode = DownloadService.downloadMedia(mediaWrapper.getUrl(), issueId, storyId, filename);
                                DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " downloading media: " + mediaWrapper.getUrl() + " - Attempt #" + attempt);
                                if (responseCode == RESPONSE_NETWORK_UNAVAILABLE) {
                                    // Check if already in the queue (Might happen if the timeout and no network check occur at the same time).
                                    // Re-queue the media wrapper.
                                    if (!storyMediaQueue.contains(mediaWrapper)) {
                                        storyMediaQueue.push(mediaWrapper);
                                    }
                                    DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " waiting for network connection. Media: " + mediaWrapper.getUrl() + " returned RESPONSE_NETWORK_UNAVAILABLE.");
                                    synchronized (networkLock) {
                                        try {
                                            networkLock.wait();
                                        } catch (InterruptedException ignored) {
                                            break;
                                        }
                                        continue;
                                    }
                                } else if (responseCode == 408 && attempt < MAX_NUMBER_OF_ATTEMPTS) {
                                    try {
                                        // Same backoff as the media thread: 2000 ms, then 4000 ms.
                                        // A third 408 falls through to the failure branch.
                                        sleep((long) (BACKOFF_SLEEP_TIME * Math.pow(2, attempt)));
                                    } catch (InterruptedException ignored) {
                                        break;
                                    }
                                    // Check if already in the queue (Might happen if the timeout and no network check occur at the same time).
                                    // Re-queue the media wrapper.
                                    if (!storyMediaQueue.contains(mediaWrapper)) {
                                        storyMediaQueue.push(mediaWrapper);
                                        attempt++;
                                    }
                                    DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " timed out. Retrying. - Attempt #" + attempt);
                                    continue;
                                } else if (responseCode == 200) {
                                    DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " download succeeded.");
                                    cacheManager.updateMedia(mediaWrapper.getUrl(), DownloadStatus.DOWNLOADED);
                                } else {
                                    DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " download failed.");
                                    // A failed story item clears both the issue and story
                                    // completeness flags and leaves a placeholder, so the reader
                                    // still finds a file.
                                    issueContentComplete = storyContentComplete = false;
                                    cacheManager.updateMedia(mediaWrapper.getUrl(), DownloadStatus.FAILED);
                                    // Image file download failed.  Generate a placeholder image that will be used instead.
                                    generatePlaceholderImage(mediaWrapper, issueId, storyId);
                                }
                            }

                            // Download video data if any.
                            if (story.hasVideo()) {
                                ArrayList<String> relatedVideoEmbedCodes = story.getRelatedVideoEmbedCodes();
                                if (relatedVideoEmbedCodes != null && relatedVideoEmbedCodes.size() > 0) {
                                    // Assign video embed codes to this issue.
                                    cacheManager.addVideos(relatedVideoEmbedCodes, issueId);
                                    // Download video JSON and media files.
                                    downloadStoryVideoData(story.id, relatedVideoEmbedCodes);
                                }
                            }

                            // Download related stories.  Back stories reference only one level.
                            ArrayList<String> relatedStoryIds = story.getRelatedStoryIds();
                            if (relatedStoryIds.size() > 0) {
                                cacheManager.addStories(relatedStoryIds, issueId, storyId);
                                downloadChildStories(new LinkedList<String>(relatedStoryIds));
                            }

                            // If the story content is complete, mark it as complete in the database.
                            if (storyContentComplete) {
                                DebugUtils.Log.i(TAG, "Story ID: " + storyId + " content is complete.");
                                cacheManager.updateStory(storyId, null, null, null, null, true);
                            }
                        } else {
                            // The story JSON file could not be downloaded, therefore the story images can't be downloaded.
                            issueContentComplete = storyContentComplete = false;
                            cacheManager.updateStory(storyId, null, null, null, DownloadStatus.FAILED, false);
                        }
                    }

                    // Finished loading all media files.
                    synchronized (renderHTMLThreadLock) {
                        // The story is queued even when null; a render thread then credits its
                        // render units without rendering.
                        renderStoryQueue.add(story);
                    }

                    // Update progress since the media files are downloaded; the story is queued
                    // first, so the count never completes before every story can be rendered.
                    updateDownloadProgress(PROGRESS_UNIT_CONTENT);
                }
            } // end run

            /**
             * For each embed code, a cached DOWNLOADED video is reused, or otherwise its JSON is
             * fetched. A valid video's images are then downloaded into the story folder and the
             * video is tagged complete. An invalid or missing video is marked FAILED.
             */
            private void downloadStoryVideoData(String storyId, ArrayList<String> relatedVideoEmbedCodes) {
                final CacheManager cacheManager = CacheManager.getInstance(DownloadService.this);
                LinkedList<String> videoEmbedCodeQueue = new LinkedList<String>(relatedVideoEmbedCodes);
                while (isRun && videoEmbedCodeQueue.size() > 0) {
                    Video video = null;
                    String xmlVideoEmbedCode = videoEmbedCodeQueue.removeFirst();
                    boolean videoContentComplete = true;

                    if (videoStatuses.containsKey(xmlVideoEmbedCode)) {
                        // This video was previously downloaded.
                        video = cacheManager.getVideo(xmlVideoEmbedCode);
                    } else {
                        WebServiceManager webServiceManager = WebServiceManager.getInstance(DownloadService.this);
                        ResponseEntity<String> responseEntity = webServiceManager.requestVideo(xmlVideoEmbedCode);
                        // Offline, the embed code goes back to the head of this method's local
                        // queue and the thread parks until a connection returns.
                        if (responseEntity == null) {
                            boolean result = BusinessweekApplication.isConnectivityAvailable();
                            if (!result) {
                                synchronized (storyThreadLock) {
                                    videoEmbedCodeQueue.push(xmlVideoEmbedCode);
                                }
                                synchronized (networkLock) {
                                    try {
                                        networkLock.wait();
                                    } catch (InterruptedException ignored) {
                                        break;
                                    }
                                    continue;
                                }
                            }
                        } else if (responseEntity != null && responseEntity.getStatusCode() == HttpStatus.OK) {
                            String rawVideoJson = responseEntity.getBody();
                            try {
                                Gson gson = WebServiceManager.getGsonInstance();
                                video = gson.fromJson(rawVideoJson, Video.class);
                                if (video != null) {
                                    cacheManager.updateVideo(xmlVideoEmbedCode, storyId, rawVideoJson, false, DownloadStatus.DOWNLOADED, false);
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (video != null && video.isValid()) {
                        ArrayList<MediaWrapper> videoMediaUrls = new ArrayList<MediaWrapper>();
                        ArrayList<Image.ImageDetail> videoImageDetails = video.getImageDetails();
                        cacheManager.addMedia(getListUrls(videoImageDetails), issueId, storyId, "image");
                        if (videoImageDetails != null) {
                            for (Image.ImageDetail item : videoImageDetails) {
                                videoMediaUrls.add(new MediaWrapper(item));
                            }
                        }

                        LinkedList<MediaWrapper> videoMediaUrlQueue = new LinkedList<MediaWrapper>(videoMediaUrls);
                        MediaWrapper mediaWrapper = null;
                        int attempt = 0;
                        while (isRun && videoMediaUrlQueue.size() > 0) {
                            MediaWrapper mw = videoMediaUrlQueue.removeFirst();
                            if (mw != null && !mw.equals(mediaWrapper)) {
                                attempt = 1;
                            }
                            mediaWrapper = mw;
                            if (mediaStatuses.containsKey(mediaWrapper.getUrl())) {
                                // Skip media that was previously downloaded.
                                continue;
                            }

                            String filename = CacheUtils.getMediaFilename(mediaWrapper.getUrl());
                            int responseCode = DownloadService.downloadMedia(mediaWrapper.getUrl(), issueId, storyId, filename);
                            DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " downloading video media: " + mediaWrapper.getUrl() + " - Attempt #" + attempt);
                            if (responseCode == RESPONSE_NETWORK_UNAVAILABLE) {
                                // Check if already in the queue (Might happen if the timeout and no network check occur at the same time).
                                // Re-queue the media wrapper.
                                if (!videoMediaUrlQueue.contains(mediaWrapper)) {
                                    videoMediaUrlQueue.push(mediaWrapper);
                                }
                                DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " waiting for network connection. Video Media: " + mediaWrapper.getUrl() + " returned RESPONSE_NETWORK_UNAVAILABLE.");
                                synchronized (networkLock) {
                                    try {
                                        networkLock.wait();
                                    } catch (InterruptedException ignored) {
                                        break;
                                    }
                                    continue;
                                }
                            } else if (responseCode == 408 && attempt < MAX_NUMBER_OF_ATTEMPTS) {
                                try {
                                    // Same 2000 ms / 4000 ms backoff, with the counter rising only
                                    // when the wrapper is pushed back.
                                    sleep((long) (BACKOFF_SLEEP_TIME * Math.pow(2, attempt)));
                                } catch (InterruptedException ignored) {
                                    break;
                                }
                                // Check if already in the queue (Might happen if the timeout and no network check occur at the same time).
                                // Re-queue the media wrapper.
                                if (!videoMediaUrlQueue.contains(mediaWrapper)) {
                                    videoMediaUrlQueue.push(mediaWrapper);
                                    attempt++;
                                }
                                continue;
                            } else if (responseCode == 200) {
                                cacheManager.updateMedia(mediaWrapper.getUrl(), DownloadStatus.DOWNLOADED);
                            } else {
                                issueContentComplete = storyContentComplete = videoContentComplete = false;
                                cacheManager.updateMedia(mediaWrapper.getUrl(), DownloadStatus.FAILED);
                                // Image file download failed.  Generate a placeholder image that will be used instead.
                                generatePlaceholderImage(mediaWrapper, issueId, storyId);
                            }
                        }

                        if (videoContentComplete) {
                            // Tag story video as complete.
                            cacheManager.updateVideo(xmlVideoEmbedCode, null, null, null, null, true);
                        }
                    } else {
                        issueContentComplete = storyContentComplete = videoContentComplete = false;
                        cacheManager.updateVideo(xmlVideoEmbedCode, null, null, null, DownloadStatus.FAILED, false);
                    }
                }
            }

            /**
             * Fetches each related story's JSON, or reads it from the cache when it is already
             * downloaded. Only results whose type is "story" are kept. Each kept child is queued
             * for rendering and its images and audio are saved under
             * <filesDir>/<issueId>/<childStoryId>/.
             */
            private void downloadChildStories(LinkedList<String> childStoryIdQueue) {
                while (isRun && childStoryIdQueue.size() > 0) {
                    Story childStory = null;
                    String childStoryId = childStoryIdQueue.removeFirst();
                    boolean childStoryContentComplete = true;

                    if (storyJsonStatuses.containsKey(childStoryId)) {
                        // This related (child) story was previously downloaded.
                        childStory = CacheManager.getInstance(DownloadService.this).getStory(childStoryId);
                    } else {
                        WebServiceManager apiRequest = WebServiceManager.getInstance(DownloadService.this);
                        ResponseEntity<String> responseEntity = apiRequest.requestStory(childStoryId);
                        if (responseEntity == null) {
                            boolean result = BusinessweekApplication.isConnectivityAvailable();
                            if (!result) {
                                childStoryIdQueue.push(childStoryId);
                                synchronized (networkLock) {
                                    try {
                                        networkLock.wait();
                                    } catch (InterruptedException ignored) {
                                        break;
                                    }
                                    continue;
                                }
                            }
                        } else if (responseEntity.getStatusCode() == HttpStatus.OK) {
                            String rawStoryJson = responseEntity.getBody();
                            StoryWrapper storyWrapper = null;
                            try {
                                storyWrapper = gson.fromJson(rawStoryJson, StoryWrapper.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (storyWrapper != null) {
                                childStory = storyWrapper.getStory();
                                if (childStory != null) {
                                    String text = ReaderUtils.normalizeText(childStory.articleContent);
                                    // Process text to find the word count.
                                    int wordCount = ReaderUtils.countWords(text);
                                    // Build searchable content.
                                    String searchResultContent = normalizeStory(childStory, text);
                                    CacheManager.getInstance(DownloadService.this).updateStory(childStoryId, rawStoryJson, searchResultContent, wordCount, DownloadStatus.DOWNLOADED, false);
                                }
                            }
                        }
                    }

                    // If the story JSON cannot be downloaded, then the images can't be downloaded as well.
                    // Queue back stories for downloading only if the received JSON's type is "story".
                    if (childStory == null || !"story".equals(childStory.type)) {
                        issueContentComplete = storyContentComplete = childStoryContentComplete = false;
                        CacheManager.getInstance(DownloadService.this).updateStory(childStoryId, null, null, null, DownloadStatus.FAILED, false);
                        continue;
                    }

                    DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " Child Story ID: " + childStoryId);
                    long t1 = System.currentTimeMillis();
                    // Stream and download all story images.
                    ReaderManager.getInstance(DownloadService.this).prepareStoryImages(childStory);
                    long t2 = System.currentTimeMillis();
                    DebugUtils.Log.i(TAG, "StoryThread #" + threadId + " time to prepare child story images (ms): " + (t2 - t1));

                    // Each child adds a story to the render queue, so renderTotal grows by 1 on a
                    // phone or 4 on a tablet, and the finishing check waits for those passes too.
                    synchronized (renderHTMLThreadLock) {
                        renderStoryQueue.add(childStory);
                        // Number of child stories increases the overall render task units.
                        renderTotal += (isTablet ? 4 * RenderHTMLThread.PROGRESS_UNIT_RENDER : 1 * RenderHTMLThread.PROGRESS_UNIT_RENDER);
                    }

                    ArrayList<MediaWrapper> childStoryMediaUrls = new ArrayList<MediaWrapper>();
                    ArrayList<Image.ImageDetail> childStoryImageDetails = childStory.getImageDetails();
                    ArrayList<String> childStoryRelatedAudioUrls = childStory.getRelatedAudioUrls();
                    CacheManager.getInstance(DownloadService.this).addMedia(getListUrls(childStoryImageDetails), issueId, storyId, "image");
                    CacheManager.getInstance(DownloadService.this).addMedia(childStoryRelatedAudioUrls, issueId, storyId, "audio");
                    for (Image.ImageDetail item : childStoryImageDetails) {
                        childStoryMediaUrls.add(new MediaWrapper(item));
                    }
                    for (String audioUrl : childStoryRelatedAudioUrls) {
                        childStoryMediaUrls.add(new MediaWrapper(audioUrl));
                    }

                    LinkedList<MediaWrapper> childStoryMediaUrlQueue = new LinkedList<MediaWrapper>(childStoryMediaUrls);
                    MediaWrapper mediaWrapper = null;
                    int attempt = 0;
                    while (isRun && childStoryMediaUrlQueue.size() > 0) {
                        MediaWrapper mw = childStoryMediaUrlQueue.removeFirst();
                        if (mw != null && !mw.equals(mediaWrapper)) {
                            attempt = 1;
                        }
                        mediaWrapper = mw;
                        if (mediaStatuses.containsKey(mediaWrapper.getUrl())) {
                            // Skip media that was previously downloaded.
                            continue;
                        }

                        String filename = CacheUtils.getMediaFilename(mediaWrapper.getUrl());
                        int responseCode = DownloadService.downloadMedia(mediaWrapper.getUrl(), issueId, childStoryId, filename);
                        if (responseCode == RESPONSE_NETWORK_UNAVAILABLE) {
                            // Check if already in the queue (might happen if the timeout and no network check occur at the same time).
                            // Re-queue the media wrapper.
                            if (!childStoryMediaUrlQueue.contains(mediaWrapper)) {
                                childStoryMediaUrlQueue.push(mediaWrapper);
                            }
                            synchronized (networkLock) {
                                try {
                                    networkLock.wait();
                                } catch (InterruptedException ignored) {
                                    break;
                                }
                                continue;
                            }
                        } else if (responseCode == 408 && attempt < MAX_NUMBER_OF_ATTEMPTS) {
                            try {
                                sleep((long) (BACKOFF_SLEEP_TIME * Math.pow(2, attempt)));
                            } catch (InterruptedException ignored) {
                                break;
                            }
                            // Check if already in the queue (might happen if the timeout and no network check occur at the same time).
                            // Re-queue the media wrapper.
                            if (!childStoryMediaUrlQueue.contains(mediaWrapper)) {
                                childStoryMediaUrlQueue.push(mediaWrapper);
                                attempt++;
                            }
                        } else if (responseCode == 200) {
                            CacheManager.getInstance(DownloadService.this).updateMedia(mediaWrapper.getUrl(), DownloadStatus.DOWNLOADED);
                        } else {
                            issueContentComplete = storyContentComplete = childStoryContentComplete = false;
                            CacheManager.getInstance(DownloadService.this).updateMedia(mediaWrapper.getUrl(), DownloadStatus.FAILED);
                            // Image file download failed.  Generate a placeholder image that will be used instead.
                            generatePlaceholderImage(mediaWrapper, issueId, childStoryId);
                        }

                        if (childStoryContentComplete) {
                            // Tag story as complete.
                            CacheManager.getInstance(DownloadService.this).updateStory(childStoryId, null, null, null, null, true);
                        }
                    }
                }
            }

            /**
             * Builds the searchable text as "headline. deck. section. body" followed by the author
             * names and the company names, each list joined by ", " and ended with ".". For
             * example, headline T, deck D, display section S, body B and authors A1 and A2 give
             * "T. D. S. B A1, A2.". Empty parts are left out.
             */
            private String normalizeStory(Story story, String text) {
                String searchResultContent = "";
                if (story != null) {
                    String storyTitle = ReaderUtils.normalizeText(story.printHeadline);
                    String storyDeck = ReaderUtils.normalizeText(story.printDeck);
                    String storySection = ReaderUtils.getSectionNameToDisplay(story.section);

                    if (!TextUtils.isEmpty(storyTitle)) {
                        searchResultContent += storyTitle + "." + " ";
                    }
                    if (!TextUtils.isEmpty(storyDeck)) {
                        searchResultContent += storyDeck + "." + " ";
                    }
                    if (!TextUtils.isEmpty(storySection)) {
                        searchResultContent += storySection + "." + " ";
                    }
                    if (!TextUtils.isEmpty(text)) {
                        searchResultContent += text;
                    }
                    if (story.authors != null) {
                        for (int i = 0; i < story.authors.size(); i++) {
                            if (i == 0) {
                                searchResultContent += " ";
                            }
                            Story.Author author = story.authors.get(i);
                            if (author != null && !TextUtils.isEmpty(author.name)) {
                                searchResultContent += ReaderUtils.normalizeText(author.name);
                                if (i != (story.authors.size() - 1)) {
                                    searchResultContent += "," + " ";
                                } else {
                                    searchResultContent += ".";
                                }
                            }
                        }
                    }
                    if (story.publicCompanies != null) {
                        ArrayList<String> companyNames = story.publicCompanies.getNames();
                        if (companyNames != null) {
                            for (int i = 0; i < companyNames.size(); i++) {
                                if (i == 0) {
                                    searchResultContent += " ";
                                }
                                String companyName = companyNames.get(i);
                                if (!TextUtils.isEmpty(companyName)) {
                                    searchResultContent += ReaderUtils.normalizeText(companyName);
                                    if (i != (companyNames.size() - 1)) {
                                        searchResultContent += "," + " ";
                                    } else {
                                        searchResultContent += ".";
                                    }
                                }
                            }
                        }
                    }
                }
                return searchResultContent;
            }
        }

        /**
         * One of the two render workers. Sections are always taken before stories. Each pass asks
         * the main thread to load a hidden web view, then polls until the cache request completes
         * or times out, and credits one PROGRESS_UNIT_RENDER per pass.
         */
        private class RenderHTMLThread extends Thread {
            public static final int PROGRESS_UNIT_RENDER = 1;
            /**
             * Here this is the number of orientation passes per section, portrait and landscape,
             * not a thread count.
             */
            private static final int MAX_NUMBER_OF_RENDER_THREADS = 2;

            private int threadId;

            public RenderHTMLThread(int threadId) {
                this.threadId = threadId;
            }

            @Override
            public void run() {
                DebugUtils.Log.i(TAG + "Thread", "RenderHTMLThread #" + threadId + " (repair=" + isRepair + "): " + getId());

                while (isRun) {
                    Story story = null;
                    String section = null;
                    synchronized (renderHTMLThreadLock) {
                        if (renderSectionQueue.size() > 0) {
                            section = renderSectionQueue.removeFirst();
                        } else if (renderStoryQueue.size() > 0) {
                            story = renderStoryQueue.removeFirst();
                            // Native stories skip rendering but are still credited their full
                            // render units, 1 on a phone and 4 on a tablet.
                            if (story != null && story.isNativeStory()) {
                                // Native stories are not rendered, so just update the download progress.
                                int units = PROGRESS_UNIT_RENDER;
                                if (isTablet) {
                                    units *= 4;
                                }
                                updateDownloadProgress(units);
                                continue;
                            }
                        } else {
                            try {
                                DebugUtils.Log.i(TAG, "RenderHTMLThread #" + threadId + " sleeping.");
                                renderHTMLThreadLock.wait();
                                DebugUtils.Log.i(TAG, "RenderHTMLThread #" + threadId + " woke up.");
                            } catch (InterruptedException ignored) {
                                break;
                            }
                            continue;
                        }
                    }
                    if (section != null) {
                        // Render the section in portrait and in landscape.
                        for (int i = 0; i < MAX_NUMBER_OF_RENDER_THREADS; i++) {
                            final boolean isLandscape = (i == 0 ? false : true);
                            String orientation = (isLandscape ? "landscape" : "portrait");
                            DebugUtils.Log.i(TAG, "RenderHTMLThread #" + threadId + " processing section: " + section + " in " + orientation);
                            if (readerWebViews[threadId] != null) {
                                // startCacheRequest is called before the load is posted, so the
                                // polling loop below waits for this load rather than seeing the
                                // previous one as complete.
                                readerWebViews[threadId].startCacheRequest();
                                final String nextSection = section;
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (issue != null) {
                                            if (!isLandscape) {
                                                ReaderManager.getInstance(DownloadService.this).populateTOC(DownloadService.this, issue, nextSection, readerWebViews[threadId], false, true);
                                            } else {
                                                ReaderManager.getInstance(DownloadService.this).populateTOC(DownloadService.this, issue, nextSection, readerWebViews[threadId], true, true);
                                            }
                                        }
                                    }
                                });
                            }

                            int timeout = 0;
                            long t1 = System.currentTimeMillis();
                            // Polls every 100 ms. After 10,000 ms it stops waiting and still
                            // credits the unit, so a hung render cannot stall the issue.
                            while (readerWebViews[threadId] != null && !readerWebViews[threadId].cacheRequestComplete()) {
                                try {
                                    sleep(100);
                                    timeout += 100;
                                    if (timeout >= MAX_RENDERING_TIMEOUT) {
                                        break;
                                    }
                                } catch (InterruptedException ignored) {
                                    break;
                                }
                            }
                            long t2 = System.currentTimeMillis();
                            DebugUtils.Log.i(TAG, "RenderHTMLThread #" + threadId + " time to render section (ms): " + (t2 - t1));
                            updateDownloadProgress(PROGRESS_UNIT_RENDER);
                        }
                    } else if (story != null) {
                        final int fontLevels[] = new int[3];
                        final int clippedPageCounts[] = new int[3];
                        // A phone makes one portrait pass. A tablet makes four: i = 0 is portrait
                        // at the view's current font size, and i = 1 to 3 are landscape at font
                        // levels 0 to 2.
                        int numberOfThreads = (isTablet ? 4 : PROGRESS_UNIT_RENDER);
                        for (int i = 0; i < numberOfThreads; i++) {
                            final boolean isLandscape = (i == 0 ? false : true);
                            String orientation = (isLandscape ? "landscape" : "portrait");
                            DebugUtils.Log.i(TAG, "RenderHTMLThread #" + threadId + " processing story ID: " + story.id + " in " + orientation);

                            // fontLevel is i - 1, so the landscape passes map to levels 0, 1 and
                            // 2, and the portrait pass gets -1, which keeps it out of the
                            // page-count arrays.
                            final int fontLevel = i - 1;
                            if (readerWebViews[threadId] != null) {
                                readerWebViews[threadId].startCacheRequest();
                                final Story nextStory = story;
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (issue != null) {
                                            if (!isLandscape) {
                                                ReaderManager.getInstance(DownloadService.this).populateWebView(DownloadService.this, issue, nextStory, readerWebViews[threadId], readerWebViews[threadId].getFontSize(), false, 0, true);
                                            } else {
                                                if (isLandscape && fontLevel >= 0) {
                                                    ReaderManager.getInstance(DownloadService.this).populateWebView(DownloadService.this, issue, nextStory, readerWebViews[threadId], fontLevel, true, 0, true);
                                                }
                                            }
                                        }
                                    }
                                });
                            }

                            // Wait for the cache request to complete or time out.
                            int timeout = 0;
                            long t1 = System.currentTimeMillis();
                            while (readerWebViews[threadId] != null && !readerWebViews[threadId].cacheRequestComplete()) {
                                try {
                                    sleep(100);
                                    timeout += 100;
                                    if (timeout >= MAX_RENDERING_TIMEOUT) {
                                        break;
                                    }
                                } catch (InterruptedException ignored) {
                                    break;
                                }
                            }
                            long t2 = System.currentTimeMillis();
                            DebugUtils.Log.i(TAG, "RenderHTMLThread #" + threadId + " time to render story (ms): " + (t2 - t1));
                            if (readerWebViews[threadId] != null) {
                                // The page counts from landscape passes are stored by font level.
                                // On a phone the arrays stay all zeros when passed to updateStory.
                                if (isLandscape && fontLevel >= 0 && fontLevel < 3) {
                                    fontLevels[fontLevel] = readerWebViews[threadId].getCachedPageCount();
                                    clippedPageCounts[fontLevel] = readerWebViews[threadId].getCachedClippedPageCount();
                                }
                            }
                            updateDownloadProgress(PROGRESS_UNIT_RENDER);
                        }
                        CacheManager.getInstance(DownloadService.this).updateStory(story.id, fontLevels, clippedPageCounts);
                    } else {
                        // Stories that fail JSON download do not get rendered.
                        if (!isTablet) {
                            updateDownloadProgress(PROGRESS_UNIT_RENDER);
                        } else {
                            updateDownloadProgress(PROGRESS_UNIT_RENDER * 4);
                        }
                    }
                } // end while isRun
            } // end run
        }

        /**
         * Checks free space on the data partition every REFRESH_DELAY milliseconds on its own
         * HandlerThread. Below MINIMUM_SPACE_FOR_DOWNLOAD megabytes it broadcasts the low-memory
         * intent and stops rescheduling itself. The block size is read once, in the constructor.
         */
        private class SpaceMonitorRunnable implements Runnable {
            private static final long MONITOR_LATENCY = REFRESH_DELAY;
            private final long blockSize;

            private Handler handler;
            private HandlerThread handlerThread;

            public SpaceMonitorRunnable() {
                StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                blockSize = statFs.getBlockSize();
            }

            public void start() {
                DebugUtils.Log.d(TAG, "Starting space monitor");
                // Starting twice throws in debug builds, so the mistake shows up during
                // development. In other builds it logs the error and restarts cleanly.
                if (handlerThread != null) {
                    if (BusinessweekApplication.isDebugBuild()) {
                        throw new RuntimeException("SpaceMonitorRunnable already started");
                    }
                    DebugUtils.Log.e(TAG, "SpaceMonitorRunnable already started");
                    stop();
                }
                handlerThread = new HandlerThread(getClass().getSimpleName());
                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                handler = new Handler(looper);
                handler.postDelayed(this, MONITOR_LATENCY);
            }

            public void stop() {
                DebugUtils.Log.d(TAG, "Stopping space monitor");
                // Removes the pending check and quits the looper thread. Stopping a monitor that
                // was never started throws in debug builds and only logs otherwise.
                if (handlerThread != null && handler != null) {
                    handler.removeCallbacks(this);
                    handlerThread.quit();
                    handlerThread = null;
                } else {
                    if (BusinessweekApplication.isDebugBuild()) {
                        throw new RuntimeException("SpaceMonitorRunnable not started");
                    }
                    DebugUtils.Log.e(TAG, "SpaceMonitorRunnable not started");
                }
            }

            public boolean isRunning() {
                return (handlerThread != null);
            }

            @Override
            public void run() {
                StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                long availableBlocks = statFs.getAvailableBlocks();
                // Free space is available blocks times block size, in whole megabytes. For
                // example, 30,000 blocks of 4096 bytes is 122,880,000 bytes, or 117 MB, which is
                // at least 25, so the next check is scheduled.
                long freeSpace = availableBlocks * blockSize;
                long freeMBs = freeSpace / ONE_MEGABYTE;
                DebugUtils.Log.d(TAG, "Space monitor free space: " + freeMBs + "MBs");
                if (freeMBs < MINIMUM_SPACE_FOR_DOWNLOAD) {
                    DebugUtils.Log.i(TAG, "Space monitor: below threshold, sending abort broadcast");
                    Intent intent = BaseActivity.createLowMemoryIntent();
                    Context appContext = BusinessweekApplication.getInstance().getApplicationContext();
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                } else {
                    handler.postDelayed(this, MONITOR_LATENCY);
                }
            }
        }
    }

    /**
     * A one-shot thread that fetches the issue list. When the highlights list is not enabled yet,
     * it requests the full list with no latest ID, adds the entries with the flag that
     * distinguishes that case, and then enables the setting. Either way it broadcasts the result
     * and removes the DOWNLOAD_ISSUE_LIST task key.
     */
    private class DownloadIssueListThread extends Thread {
        private String latestDownloadedIssueId;

        public DownloadIssueListThread(String latestDownloadedIssueId) {
            this.latestDownloadedIssueId = latestDownloadedIssueId;
        }

        @Override
        public void run() {
            boolean enabled = ConfigManager.getInstance(DownloadService.this).isHighlightsIssueListEnabled();
            if (!enabled) {
                latestDownloadedIssueId = null;
            }

            WebServiceManager apiRequest = WebServiceManager.getInstance(DownloadService.this);
            ResponseEntity<String> responseEntity = apiRequest.requestIssueList(latestDownloadedIssueId);
            if (responseEntity == null || responseEntity.getStatusCode() != HttpStatus.OK) {
                broadcastIssueListDownloaded(false);
            } else {
                String rawIssueListJson = responseEntity.getBody();
                IssueList issueList = null;
                try {
                    issueList = gson.fromJson(rawIssueListJson, IssueList.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                ArrayList<CacheRecord> cacheRecords = IssueList.parseRawJson(rawIssueListJson);
                // The list counts as received only when Gson parses it and parseRawJson yields at
                // least one cache record; anything else is broadcast as a failure.
                if (issueList != null && !cacheRecords.isEmpty()) {
                    DebugUtils.Log.i(TAG, "Issue list download: " + (enabled ? "ADDING " : "UPDATING ") + "issue list entries.");
                    CacheManager.getInstance(DownloadService.this).addIssues(cacheRecords, !enabled);
                    if (responseEntity.getStatusCode() == HttpStatus.OK && !enabled) {
                        ConfigManager.getInstance(DownloadService.this).setHighlightsIssueListEnabled(true);
                    }
                    CacheManager.getInstance(DownloadService.this).getIssueList(true);
                    broadcastIssueListDownloaded(true);
                } else {
                    broadcastIssueListDownloaded(false);
                }
            }

            synchronized (runningTaskLock) {
                runningTaskIds.remove(DOWNLOAD_ISSUE_LIST);
                if (runningTaskIds.size() == 0) {
                    stopSelf();
                }
            }
        }
    }

    /**
     * The cached issue list is grouped, and the last issue of the last group is taken as the
     * latest. For example, with groups [[a, b], [c, d]], only d matches.
     */
    private boolean isLatestIssue(String issueId) {
        boolean isLatestIssue = false;

        ArrayList<ArrayList<Issue>> issueList = CacheManager.getInstance(this).getIssueList(false);
        if (issueList != null) {
            ArrayList<Issue> latestIssues = issueList.get(issueList.size() - 1);
            if (latestIssues != null) {
                Issue latestIssue = latestIssues.get(latestIssues.size() - 1);
                isLatestIssue = issueId.equals(latestIssue.id);
            }
        }

        return isLatestIssue;
    }
}
