package com.torlelor.bbwa.cache;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.IssueWrapper;
import com.torlelor.bbwa.dataobjects.Podcast;
import com.torlelor.bbwa.dataobjects.PodcastList;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.dataobjects.StoryWrapper;
import com.torlelor.bbwa.dataobjects.Video;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.download.DownloadUtils;
import com.torlelor.bbwa.note.NoteUtils;
import com.torlelor.bbwa.reader.ReaderManager;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.torlelor.bbwa.widget.WidgetProvider;
import com.crittercism.app.Crittercism;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * This class manages all of the application's data caching logic. An
 * application-wide singleton, this class is accessed by instantiating the
 * {@link #getInstance(Context)} method.
 */
public class CacheManager {

    private static final String TAG = CacheManager.class.getSimpleName();

    // Application-wide singleton instance
    private static CacheManager cacheManager;

    /**
     * Uses the web service Gson instance, so the JSON stored in the database is parsed with the
     * same settings used when it was downloaded.
     */
    private static final Gson gson = WebServiceManager.getGsonInstance();

    public static final String MEDIA_TYPE_IMAGE = "image";
    public static final String MEDIA_TYPE_AUDIO = "audio";
    public static final String MEDIA_TYPE_VIDEO = "video";

    /**
     * The L suffix makes the product a long. Thirty days is 2,592,000,000 ms and ninety days
     * 7,776,000,000 ms, both above the int maximum of 2,147,483,647.
     */
    private static final long THIRTY_DAYS = 1000L * 60 * 60 * 24 * 30;
    private static final long NINETY_DAYS = 1000L * 60 * 60 * 24 * 90;

    /**
     * Ten million bytes, about 9.5 MiB. SQLite write failures below this much free space raise the
     * low-storage broadcast.
     */
    private static final long LOW_SPACE_THRESHOLD = 10000000; // bytes
    /**
     * At most one low-storage broadcast per ten seconds, so a batch of failing writes does not
     * flood receivers.
     */
    private static final long DELAY_BETWEEN_LOW_SPACE_BROADCASTS = 10000; // ms
    private long lastLowSpaceBroadcast = 0;

    // Instance variables
    private boolean cacheInitialized = false;
    private ArrayList<Issue> cachedDownloadedIssueList = new ArrayList<>();
    private ArrayList<ArrayList<Issue>> cachedIssueList;
    /**
     * Holds at most one issue; cacheIssue clears it before adding.
     */
    private Hashtable<String, Issue> cachedIssues = new Hashtable<>();
    private Hashtable<String, Story> cachedStories = new Hashtable<>();
    private Hashtable<String, DownloadStatus> cachedIssueStatuses = new Hashtable<>();
    private Hashtable<String, DownloadStatus> cachedIssueArchivedStatuses = new Hashtable<>();
    private Hashtable<String, DownloadStatus> cachedCoverImageStatuses = new Hashtable<>();
    private Hashtable<String, DownloadStatus> cachedCoverVideoStatuses = new Hashtable<>();
    private Hashtable<String, DownloadStatus> cachedPodcastStatuses = new Hashtable<>();
    /**
     * Holds at most one issue's podcast list; getPodcastList clears it before adding.
     */
    private Hashtable<String, ArrayList<Podcast>> cachedPodcastLists = new Hashtable<>();
    private Hashtable<String, ArrayList<String>> cachedOrderedStoryIds = new Hashtable<>();
    private Hashtable<String, ArrayList<String>> cachedOrderedStoryIdsWithChildren = new Hashtable<>();
    /**
     * Holds at most one issue's stories with audio; cacheStoriesWithAudio clears it before adding.
     */
    private Hashtable<String, ArrayList<Story>> cachedStoriesWithAudio = new Hashtable<>();
    private Hashtable<String, Map<String, List<String>>> cachedCompaniesAndStories = new Hashtable<>();
    private String currentCachedIssueId;
    private Hashtable<String, Story> cachedClippedStories = new Hashtable<>();
    private Hashtable<String, Story> cachedSearchStories = new Hashtable<>();
    private Hashtable<String, Issue> cachedSearchIssues = new Hashtable<>();
    private Hashtable<String, ArrayList<Video>> cachedVideoLists = new Hashtable<>();
    private ArrayList<Podcast> cachedClippedPodcastList = new ArrayList<>();
    private ArrayList<Video> cachedClippedVideos = new ArrayList<>();
    private SearchStoriesForStringTask searchStoriesForStringTask;
    private ClippingsAsyncTask clippingsAsyncTask;
    private ArchiveIssuesAsyncTask archiveIssuesAsyncTask;
    private ArchiveIssuesAsyncTask autoArchiveIssuesAsyncTask;
    private Context appContext;

    // Private constructor
    private CacheManager(Context context) {
        this.appContext = context;
    }


    /**
     * Access the application's instance of the CacheManager cache.
     *
     * @param context The application context
     *
     * @return The application's instance of the CacheManager cache.
     */
    public static CacheManager getInstance(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity past its
        // lifetime.
        if (cacheManager == null) {
            // Save the application context
            cacheManager = new CacheManager(context.getApplicationContext());
        }
        return cacheManager;
    }


    /**
     * Returns whether or not the CacheManager is initialized.
     *
     * @return Whether or not the CacheManager is initialized.
     */
    public boolean isInitialized() {
        return this.cacheInitialized;
    }


    /**
     * This method initializes the cache properly by pulling relevant data from
     * the database, etc. It only needs to be called once per application run.
     */
    public void initialize() {
        // A second call does nothing. cacheInitialized is set only after every step, so
        // isInitialized stays false while loading is in progress.
        if (!this.cacheInitialized) {
            // Log available memory
            DebugUtils.Log.i(TAG, "Heap size: "
                    + (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024)
                    + "MB");

            // Cache the list of downloaded issues
            initDownloadedIssueList();

            // Cache all of the issue statuses
            initIssueStatuses();

            // Cache all of the issue archived statuses
            initIssueArchivedStatuses();

            // Cache all of the cover image download statuses
            initCoverImageStatuses();

            // Cache the list of cover videos
            initCoverVideoStatuses();

            // Cache the list of podcasts
            initPodcastStatuses();

            // Cache the clipped stories
            cacheClippedStories();

            this.cacheInitialized = true;
        }
    }


    /**
     * Load an image asynchronously into the specified ImageView.
     *
     * @param imageView The ImageView to load the image into
     * @param imageUrl The Image URL to load
     * @param placeholder The image's Drawable placeholder
     * @param scaleType The image's scale type
     */
    public void loadImageAsync(ImageView imageView, String imageUrl, String issueId, String storyId,
                               Drawable placeholder, ImageView.ScaleType scaleType) {
        // All the short overloads pass 0 for both target sizes, false for any flag they lack, and
        // null for the attacher and listener.
        LoadImage.loadImageAsync(imageView, imageUrl, issueId, storyId, 0, 0, placeholder, scaleType, false, false, null, null);
    }


    /**
     * Load an image asynchronously into the specified ImageView.
     *
     * @param imageView The ImageView to load the image into
     * @param imageUrl The Image URL to load
     * @param placeholder The image's Drawable placeholder
     * @param scaleType The image's scale type
     * @param scaling Whether or not the image should be split
     */
    public void loadImageAsync(ImageView imageView, String imageUrl, String issueId, String storyId,
                               Drawable placeholder, ImageView.ScaleType scaleType, boolean scaling) {
        LoadImage.loadImageAsync(imageView, imageUrl, issueId, storyId, 0, 0, placeholder, scaleType, scaling, false, null, null);
    }


    /**
     * Load an image asynchronously into the specified ImageView.
     *
     * @param imageView The ImageView to load the image into
     * @param imageUrl The Image URL to load
     * @param placeholder The image's Drawable placeholder
     * @param scaleType The image's scale type
     * @param scaling Whether or not the image should be split
     * @param fromClippings Whether or not the image is from a clipping
     */
    public void loadImageAsync(ImageView imageView, String imageUrl, String issueId, String storyId,
                               Drawable placeholder, ImageView.ScaleType scaleType, boolean scaling,
                               boolean fromClippings) {
        LoadImage.loadImageAsync(imageView, imageUrl, issueId, storyId, 0, 0, placeholder, scaleType, scaling, fromClippings, null, null);
    }


    /**
     * Load an image asynchronously into the specified ImageView.
     *
     * @param imageView The ImageView to load the image into
     * @param imageUrl The Image URL to load
     * @param placeholder The image's Drawable placeholder
     * @param scaleType The image's scale type
     * @param scaling Whether or not the image should be split
     * @param imageGalleryAttacher The PhotoViewAttacher of the image view
     */
    public void loadImageAsync(ImageView imageView, String imageUrl, String issueId, String storyId,
                               Drawable placeholder, ImageView.ScaleType scaleType, boolean scaling, PhotoViewAttacher imageGalleryAttacher) {
        LoadImage.loadImageAsync(imageView, imageUrl, issueId, storyId, 0, 0, placeholder, scaleType, scaling, false, imageGalleryAttacher, null);
    }


    /**
     * Load an image asynchronously into the specified ImageView.
     *
     * @param imageView The ImageView to load the image into
     * @param imageUrl The Image URL to load
     * @param issueId The issue the image belongs to
     * @param storyId The story the image belongs to, if any
     * @param targetWidth The width of the target ImageView
     * @param targetHeight The height of the target ImageView
     * @param placeholder The image's Drawable placeholder
     * @param scaleType The image's scale type
     */
    public void loadImageAsync(ImageView imageView, String imageUrl, String issueId, String storyId,
                               int targetWidth, int targetHeight, Drawable placeholder,
                               ImageView.ScaleType scaleType) {
        LoadImage.loadImageAsync(imageView, imageUrl, issueId, storyId, targetWidth, targetHeight, placeholder, scaleType, false, false, null, null);
    }


    /**
     * Load an image asynchronously into the specified ImageView.
     *
     * @param imageView The ImageView to load the image into
     * @param imageUrl The Image URL to load
     * @param issueId The issue the image belongs to
     * @param storyId The story the image belongs to, if any
     * @param targetWidth The width of the target ImageView
     * @param targetHeight The height of the target ImageView
     * @param placeholder The image's Drawable placeholder
     * @param scaleType The image's scale type
     * @param scaling Whether or not the image should be split
     * @param fromClippings Whether or not the image is from a clipping
     * @param imageGalleryAttacher The PhotoViewAttacher of the image view
     * @param imageError The listener notified about the load result
     */
    public void loadImageAsync(ImageView imageView, String imageUrl, String issueId, String storyId,
                               int targetWidth, int targetHeight, Drawable placeholder,
                               ImageView.ScaleType scaleType, boolean scaling,
                               boolean fromClippings, PhotoViewAttacher imageGalleryAttacher,
                               LoadImageListener imageError) {
        LoadImage.loadImageAsync(imageView, imageUrl, issueId, storyId, targetWidth, targetHeight, placeholder, scaleType, scaling, fromClippings, imageGalleryAttacher, imageError);
    }


    /**
     * Load a note preview image asynchronously into the specified ImageView.
     *
     * @param imageView The ImageView to load the image into
     * @param notePreviewFilename The file path to load
     * @param notePreviewFullSize Whether or not the thumbnail should be loaded
     */
    public void loadNotePreviewAsync(ImageView imageView, String notePreviewFilename, boolean notePreviewFullSize) {
        LoadImage.loadNotePreviewAsync(imageView, notePreviewFilename, notePreviewFullSize);
    }

    /**
     * Sets the current issue for which content is cached.
     *
     * @param issueId The issue ID
     */
    public synchronized void setCurrentCachedIssueId(String issueId) {
        // The issue set here is kept by deleteCachedContent(String), which skips it.
        this.currentCachedIssueId = issueId;
    }


    /**
     * Deletes cached content for a particular issue if the issue has cached
     * content and is no longer active. The content is removed in memory only.
     *
     * @param issueId The Issue ID that uniquely represents the issue for which
     * to delete cached content.
     */
    public synchronized void deleteCachedContent(String issueId) {
        deleteCachedContent(issueId, false);
    }


    /**
     * Deletes cached content for a particular issue if the issue has cached
     * content and is no longer active. The content is removed in memory only.
     *
     * @param issueId The Issue ID that uniquely represents the issue for which
     * to delete cached content.
     * @param forceDelete Whether the content is deleted even for the current
     * issue, including audio, podcast and video lists.
     */
    private synchronized void deleteCachedContent(String issueId, boolean forceDelete) {
        // The ordered ids and company maps are removed for any issue except the current one.
        // Forcing also removes the current issue's data and its audio, podcast and video lists,
        // which the archive task uses.
        if (issueId != null && (!issueId.equals(this.currentCachedIssueId) || forceDelete)) {
            DebugUtils.Log.i(TAG, "Deleting cached content for issue ID: " + issueId);
            this.cachedOrderedStoryIds.remove(issueId);
            this.cachedOrderedStoryIdsWithChildren.remove(issueId);
            this.cachedCompaniesAndStories.remove(issueId);
            if (forceDelete) {
                cachedStoriesWithAudio.remove(issueId);
                this.cachedPodcastLists.remove(issueId);
                this.cachedVideoLists.remove(issueId);
            }
        }
    }


    /**
     * Executes an SQL query to obtain all of the cached downloaded issue list.
     */
    public synchronized void initDownloadedIssueList() {
        // Rebuilds the list from scratch, newest issue first. Rows without an id or with JSON that
        // parses to no issue are skipped.
        long beginTime = System.currentTimeMillis();

        // Clear downloaded issue list
        cachedDownloadedIssueList.clear();

        Cursor cursor = null;

        // Get list of downloaded issues
        String[] queryParams = new String[] { 
                "issue_id", 
                "issue_date", 
                "json",
                "unread" };
        String whereClause = "download_status"
                + "=" + DownloadStatus.DOWNLOADED.getStatusCode();
        String orderBy = "issue_date" + " DESC";
        cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                queryParams, whereClause, null, orderBy);

        // Check if issues were found
        if (cursor.moveToFirst()) {
            int issueIdIndex = cursor.getColumnIndex("issue_id");
            int jsonIndex = cursor.getColumnIndex("json");
            int unreadIndex = cursor.getColumnIndex("unread");
            do {
                String issueId = cursor.getString(issueIdIndex);
                String json = cursor.getString(jsonIndex);
                IssueWrapper issueWrapper = gson.fromJson(json,
                        IssueWrapper.class);
                int unreadStatus = cursor.getInt(unreadIndex);

                if (issueWrapper != null) {
                    Issue issue =  issueWrapper.getIssue();
                    if (issue != null && issueId != null
                            && !TextUtils.isEmpty(issueId)) {
                        issue.id = issueId;
                        // Any value other than the TRUE code, including NULL read as 0, counts as
                        // read.
                        issue.unread = unreadStatus == DBBoolean.TRUE.getStatusCode() ? true : false;
                        ReaderManager.getInstance(appContext).prepareIssueGalleryImage(issue);
                        issue = ReaderManager.getInstance(appContext).prepareIssueSections(issue);
                        this.cachedDownloadedIssueList.add(issue);
                    }
                }
            } while (cursor.moveToNext());
        }

        // Release the cursor
        cursor.close();

        long endTime = System.currentTimeMillis();
        long totalTime = endTime - beginTime;
        DebugUtils.Log.i(TAG, "Time to init downloaded issue list (ms): "
                + totalTime);
    }


    /**
     * Returns a list of cached downloaded issues.
     *
     * @return The list of cached downloaded issues.
     */
    public ArrayList<Issue> getDownloadedIssueList() {
        // Returns a copy of the list. The Issue objects are shared, so changes such as
        // updateIssueUnreadStatus are visible through it.
        return new ArrayList<>(cachedDownloadedIssueList);
    }

    /**
     * Mark an issue as read in memory and in the database asynchronously.
     *
     * @param issueId Issue ID to update.
     */
    public void updateIssueUnreadStatus(String issueId) {
        // Only the first matching issue in the downloaded list is changed in memory; the database
        // write runs on the thread pool.
        if (TextUtils.isEmpty(issueId)) {
            return;
        }

        // Make issue read in memory
        for (Issue issue : cachedDownloadedIssueList) {
            if (issue != null && issueId.equals(issue.id)) {
                issue.unread = false;
                break;
            }
        }

        UpdateIssueUnreadAsyncTask issueTask = new UpdateIssueUnreadAsyncTask();
        issueTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, issueId);
    }


    /**
     * Executes an SQL query to obtain all of the cached issue statuses and
     * stores them in memory. After querying from the database, this method also
     * checks to see if there are any download statuses for issues that have
     * been queued. Therefore, this method also actually handles updating
     * statuses in memory from the queue.
     */
    public void initIssueStatuses() {
        // Entries are overwritten, never cleared, so issues removed from the table keep their last
        // status in memory.
        long beginTime = System.currentTimeMillis();

        Cursor cursor = null;

        // Get all of the current issue statuses
        String[] queryParams = new String[] {
                "issue_id",
                "download_status" };
        cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                queryParams, null, null, null);

        // Check if issues were found
        if (cursor.moveToFirst()) {
            int issueIdIndex = cursor.getColumnIndex("issue_id");
            int downloadStatusIndex = cursor.getColumnIndex("download_status");
            do {
                // Get the issue ID and current status
                String issueId = cursor.getString(issueIdIndex);
                int statusCode = cursor.getInt(downloadStatusIndex);
                DownloadStatus currentStatus = DownloadStatus.getStatus(statusCode);

                if (!TextUtils.isEmpty(issueId)) {
                    // Store in memory
                    this.cachedIssueStatuses.put(issueId, currentStatus);
                }
            } while (cursor.moveToNext());
        }

        // Release the cursor
        cursor.close();

        // Get the queued issues from the download manager
        ArrayList<String> queuedIssueIds = DownloadManager.getInstance(appContext).getQueuedIssueIds();
        // Queued ids override the stored status, because a queued download is not yet written to
        // the database.
        if (queuedIssueIds != null) {
            for (String queuedIssueId : queuedIssueIds) {
                // Set the status to queued
                if (!TextUtils.isEmpty(queuedIssueId)) {
                    this.cachedIssueStatuses.put(queuedIssueId,
                            DownloadStatus.QUEUED);
                }
            }
        }

        long endTime = System.currentTimeMillis();
        long totalTime = endTime - beginTime;
        DebugUtils.Log.i(TAG, "Time to init issue statuses (ms): " + totalTime);
    }


    /**
     * Insert all of the cache records to the database.
     *
     * @param cacheRecords A list of CacheRecord objects to be cached in the
     * database and in memory.
     * @param updateRecords Whether or not existing records should be updated.
     */
    public synchronized boolean addIssues(ArrayList<CacheRecord> cacheRecords, boolean updateRecords) {
        // Records with a null id are skipped entirely. When updateRecords is false every record
        // becomes a full AVAILABLE row for insertion.
        boolean success = true;
        // Make sure we have some records to cache
        if (cacheRecords != null && cacheRecords.size() > 0) {
            ArrayList<ContentValues> valuesArray = new ArrayList<>();
            ArrayList<ContentValues> valuesArrayUpdate = new ArrayList<>();

            // Make sure the issue statuses have been loaded from the database
            // before adding new records
            if (this.cachedIssueStatuses.size() == 0) {
                // An empty map also triggers this reload when the table itself is empty, so each
                // call then queries again.
                initIssueStatuses();
            }

            for (CacheRecord cacheRecord : cacheRecords) {
                ContentValues values = new ContentValues();
                values.put("issue_id",
                        cacheRecord.getId());
                values.put("issue_date",
                        cacheRecord.getDate());
                values.put("json",
                        cacheRecord.getJson());

                // Make sure the issue status has been initialized in memory
                String cachedRecordId = cacheRecord.getId();
                if (cachedRecordId != null) {
                    if (updateRecords) {
                        // Check to see if we are allowed to overwrite existing record
                        DownloadStatus issueStatus = cachedIssueStatuses.get(cachedRecordId);
                        // Unknown, in-progress and downloaded issues are written as full AVAILABLE
                        // rows. Any other status goes to the update batch, which carries only id,
                        // date and json, so its stored status is kept.
                        if (issueStatus == null
                                 || issueStatus == DownloadStatus.IN_PROGRESS
                                 || issueStatus == DownloadStatus.DOWNLOADED) {
                            // Issue is unknown, already in progress, or has already been downloaded
                            values.put("download_status",
                                    DownloadStatus.AVAILABLE.getStatusCode());
                            values.put("podcast_list_downloaded",
                                    DBBoolean.FALSE.getStatusCode());
                            valuesArray.add(values);
                        } else {
                            // Otherwise add this entry for DBAdapter.updateBatch
                            valuesArrayUpdate.add(values);
                        }
                    }  else {
                        // Always add this record if we aren't updating records
                        values.put("download_status",
                                DownloadStatus.AVAILABLE.getStatusCode());
                        values.put("podcast_list_downloaded",
                                DBBoolean.FALSE.getStatusCode());
                        valuesArray.add(values);
                    }
                    // If the map doesn't contain the status, make sure we add it to the cached status table
                    if (!cachedIssueStatuses.containsKey(cachedRecordId)) {
                        // A new id is recorded as AVAILABLE; an id already in memory keeps its
                        // status.
                        cachedIssueStatuses.put(cachedRecordId, DownloadStatus.AVAILABLE);
                    }
                }
            }

            // Add the array of rows at once
            success = DBAdapter.getInstance().insertBatch(Issue.class.getSimpleName(), valuesArray);
            // The update batch runs only if the insert batch succeeded.
            if (success) {
                success = DBAdapter.getInstance().updateBatch(Issue.class.getSimpleName(), valuesArrayUpdate, "issue_id");
            }
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }


    /**
     * Retrieve an Issue from the cache.
     *
     * @param issueId The ID of the Issue to retrieve from cache.
     * 
     * @return A populated Issue object, or null if there was no cached Issue
     * with the specified issueId.
     */
    public Issue getIssue(String issueId) {
        // Check if issue is already in memory
        Issue issue = null;
        // An issue read from the database is not put into the memory cache, so each miss queries
        // again.
        if (!TextUtils.isEmpty(issueId)) {
            issue = this.cachedIssues.get(issueId);
            if (issue == null) {
                // If not, load the issue from the database
                Cursor cursor = null;

                String[] queryParams = new String[] { 
                        "json"};
                String whereClause = "issue_id='" + issueId + "'";
                cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                        queryParams, whereClause, null, null);

                // Check if issues were found
                if (cursor.moveToFirst()) {
                    int jsonIndex = cursor.getColumnIndex("json");
                    String json = cursor.getString(jsonIndex);
                    IssueWrapper issueWrapper = gson.fromJson(json,
                            IssueWrapper.class);

                    if (issueWrapper != null) {
                        issue = issueWrapper.getIssue();
                        if (issue != null) {
                            issue.id = issueId;
                        }
                    }
                }
                cursor.close();
            }
        }

        return issue;
    }

    /**
     * Gets whether or not the video list of this issue has been downloaded.
     *  
     * @param issueId The ID of the Issue.
     * 
     * @return Whether or not the video list of this issue has been downloaded.
     */
    public boolean hasVideoListDownloaded(String issueId) {
        // Returns false when the issue row does not exist.
        boolean issueHasVideoStatus = false;

        if (!TextUtils.isEmpty(issueId)) {
            Cursor cursor = null;

            String queryColumns[] = new String[] { "video_list_downloaded" };
            String whereClause = "issue_id='" + issueId + "'";

            cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                    queryColumns, whereClause, null, null);

            if (cursor.moveToFirst()) {
                int videoListDownloadedIndex = cursor.getColumnIndex(
                        "video_list_downloaded");
                int videoListDownloadedInt = cursor.getInt(videoListDownloadedIndex);
                issueHasVideoStatus = 
                        (videoListDownloadedInt == DBBoolean.TRUE.getStatusCode()
                        ? true : false);
            }
            cursor.close();
        }

        return issueHasVideoStatus;

    }

    /**
     * Retrieve the status of an issue from the cache.
     *
     * @param issueId The ID of the Issue to retrieve the status from cache.
     *
     * @return The status of the issue from the cache.
     */
    public DownloadStatus getIssueStatus(String issueId) {
        // Check if issue status is already in memory
        DownloadStatus downloadStatus = null;
        // A status read from the database is cached in memory; an unknown issue returns null and
        // nothing is cached.
        if (!TextUtils.isEmpty(issueId)) {
            downloadStatus = this.cachedIssueStatuses.get(issueId);
            if (downloadStatus == null) {
                // If not, load the issue status from the database
                downloadStatus = getIssueStatusFromDatabase(issueId);
                if (downloadStatus != null) {
                    this.cachedIssueStatuses.put(issueId, downloadStatus);
                }
            }
        }

        return downloadStatus;
    }


    /**
     * Retrieve the status of an issue directly from the database.
     *
     * @param issueId The ID of the Issue to retrieve the status from cache.
     *
     * @return The status of the issue from the cache.
     */
    public DownloadStatus getIssueStatusFromDatabase(String issueId) {
        DownloadStatus downloadStatus = null;

        if (!TextUtils.isEmpty(issueId)) {
            Cursor cursor = null;

            // Get the download status
            String[] queryParams = new String[] { 
                    "download_status"};
            String whereClause = "issue_id='" + issueId + "'";
            cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                    queryParams, whereClause, null, null);

            // Check if there was an issue found
            if (cursor.moveToFirst()) {
                int statusIndex = cursor.getColumnIndex("download_status");
                int statusCode = cursor.getInt(statusIndex);
                downloadStatus = DownloadStatus.getStatus(statusCode);
            }
            cursor.close();
        }

        return downloadStatus;
    }


    /**
     * Returns a list of cached issues, grouped by month.
     *
     * @return The list of cached issues.
     */
    public ArrayList<ArrayList<Issue>> getIssueList(boolean recacheRequest) {
        // Issues are grouped by month in ascending date order. When the query returns no rows, the
        // previous list, or null on the first call, is returned unchanged.
        if (this.cachedIssueList == null || recacheRequest == true) {

            Cursor cursor = null;

            // Get list of issues
            String[] queryParams = new String[] {
                    "issue_id",
                    "issue_date",
                    "json" };
            String orderBy = "issue_date" + " ASC";
            cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                    queryParams, null, null, orderBy);
            if (cursor.moveToFirst()) {
                ArrayList<ArrayList<Issue>> sortedArray = new ArrayList<>();
                String[] firstDate = null;
                String[] date;
                int index = -1;
                int issueIdIndex = cursor.getColumnIndex("issue_id");
                int jsonIndex = cursor.getColumnIndex("json");
                do {
                    String issueId = cursor.getString(issueIdIndex);
                    String json = cursor.getString(jsonIndex);
                    IssueWrapper issueWrapper = gson.fromJson(json,
                            IssueWrapper.class);

                    if (issueWrapper != null) {
                        Issue issue = issueWrapper.getIssue();

                        if (issue != null && issueId != null
                                && !TextUtils.isEmpty(issueId)) {
                            issue.id = issueId;
                            ReaderManager.getInstance(appContext).prepareIssueGalleryImage(issue);
                            date = DownloadUtils.getMonthYear(issue.date);
                            // A new group starts whenever the month and year change. Example:
                            // issues from Jan 3, Jan 17 and Feb 7 give [[Jan 3, Jan 17], [Feb 7]].
                            if (firstDate == null || !Arrays.equals(firstDate, date)) {
                                firstDate = date;
                                sortedArray.add(new ArrayList<Issue>());
                                index++;
                            }
                            issue = ReaderManager.getInstance(appContext).prepareIssueSections(issue);
                            sortedArray.get(index).add(issue);
                        }
                    }
                } while (cursor.moveToNext());

                this.cachedIssueList = sortedArray;
            }
            cursor.close();
        }

        return cachedIssueList;
    }

    /**
     * Queries the database to retrieve the latest issue id.
     *
     * @return The id of the latest issue, or null if no issue was found.
     */
    public String getLatestIssueId() {
        // Newest by issue_date; returns null when the table is empty.
        String id = null;

        Cursor cursor = null;

        // Get list of issues, newest first
        String[] queryParams = new String[] {
                "issue_id",
                "issue_date" };
        String orderBy = "issue_date" + " DESC";
        cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                queryParams, null, null, orderBy);
        if (cursor.moveToFirst()) {
            int issueIdIndex = cursor.getColumnIndex("issue_id");
            id = cursor.getString(issueIdIndex);
        }
        cursor.close();
        return id;
    }


    /**
     * Queries the database for any issues which have a download status of
     * Downloaded and content_complete of false, indicating that the download
     * was interrupted during the last run of the application.
     *
     * @return A list of incomplete issue IDs, or null if no issues have
     * missing data.
     */
    public ArrayList<String> getIncompleteIssueIds() {
        // Returns null when nothing is incomplete, unlike getIncompleteStoryIds, which returns an
        // empty list.
        ArrayList<String> incompleteIssueIds = null;

        // Query the database for any issues which have a download status of
        // Downloaded and content_complete of false, indicating that the
        // download was interrupted during the last run of the application.
        String[] queryParams = new String[] {
                "issue_id" };
        String whereClause = "download_status" + "="
                          + DownloadStatus.DOWNLOADED.getStatusCode() + " AND "
                          + "content_complete" + "="
                          + DBBoolean.FALSE.getStatusCode();
        Cursor cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                queryParams, whereClause, null, null);

        // Check if an incomplete issue ID was found
        if (cursor.moveToFirst()) {
            incompleteIssueIds = new ArrayList<>();
            do {
                int issueIdIndex = cursor.getColumnIndex("issue_id");
                String issueId = cursor.getString(issueIdIndex);
                if (issueId != null && !TextUtils.isEmpty(issueId)) {
                    incompleteIssueIds.add(issueId);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return incompleteIssueIds;
    }


    /**
     * Update the issue in the database and in the memory cache.
     *
     * @param issueId The ID of the Issue to update in the database.
     * @param json The issue JSON, or null if the issue JSON should not be
     * updated.
     * @param downloadStatus The download status of the issue, or null if it
     * should not be updated.
     * @param contentComplete Whether or not the content of the issue is
     * complete, or null if the field should not be updated.
     *
     * @return Whether or not the update was successful.
     */
    public boolean updateIssue(String issueId, String json,
            DownloadStatus downloadStatus, Boolean contentComplete, Boolean podcastList, Boolean hasVideoList, Boolean unread) {
        // Null arguments leave their columns untouched; only last_accessed is always written.
        boolean success = true;

        if (!TextUtils.isEmpty(issueId)) {
            String whereClause = "issue_id='"
                          + issueId + "'";

            // Create the content values object with the object columns to
            // update
            ContentValues values = new ContentValues();
            if (json != null) {
                values.put("json", json);
            }
            if (downloadStatus != null) {
                values.put("download_status",
                        downloadStatus.getStatusCode());
                // Only ARCHIVED adds to the archived map, and nothing in this class removes
                // entries from it. That is why isIssueNotAvailable also checks the download
                // status.
                if (downloadStatus == DownloadStatus.ARCHIVED) {
                    values.put("archived", 1);
                    this.cachedIssueArchivedStatuses.put(issueId,
                            DownloadStatus.ARCHIVED);
                }
                // Update the issue status in memory as well
                this.cachedIssueStatuses.put(issueId, downloadStatus);
            }
            if (contentComplete != null) {
                values.put("content_complete",
                        contentComplete.booleanValue() ? DBBoolean.TRUE.getStatusCode()
                                : DBBoolean.FALSE.getStatusCode());
            }
            if (podcastList != null) {
                values.put("podcast_list_downloaded",
                        podcastList.booleanValue() ? DBBoolean.TRUE.getStatusCode()
                                : DBBoolean.FALSE.getStatusCode());
            }
            if (hasVideoList != null) {
                values.put("video_list_downloaded",
                        hasVideoList.booleanValue() ? DBBoolean.TRUE.getStatusCode()
                                : DBBoolean.FALSE.getStatusCode());
            }
            if (unread != null) {
                values.put("unread",
                        unread.booleanValue() ? DBBoolean.TRUE.getStatusCode()
                                : DBBoolean.FALSE.getStatusCode());
            }

            // Always update the time that this issue was last accessed
            long currentTime = System.currentTimeMillis();
            // Touching last_accessed here delays auto-archiving for another thirty days.
            values.put("last_accessed", currentTime);

            // Apply the update
            success = DBAdapter.getInstance().update(Issue.class.getSimpleName(), values, whereClause);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }

    /**
     * Update the video list status in the database.
     *
     * @param issueId The ID of the Issue to update in the database
     * @param isVideoListDownloaded Whether video list is downloaded
     *
     */
    public void updateIssue(String issueId, boolean isVideoListDownloaded) {
        // Unlike the longer updateIssue, this form does not touch last_accessed or any memory
        // cache.
        if (!TextUtils.isEmpty(issueId)) {
            String whereClause = "issue_id='" + issueId + "'";

            // Create the content values object with the object columns to
            // update
            ContentValues values = new ContentValues();
            values.put("video_list_downloaded",
                    isVideoListDownloaded ? DBBoolean.TRUE.getStatusCode() : DBBoolean.FALSE.getStatusCode());
            boolean success = DBAdapter.getInstance().update(Issue.class.getSimpleName(), values, whereClause);
            if (!success) {
                handleSqliteError();
            }
        }
    }


    /**
     * Update the issue in the database with the current time as the last
     * accessed time.
     *
     * @param issueId The ID of the Issue to update in the database.
     *
     */
    public void updateIssueLastAccessed(String issueId) {
        // The update runs on AsyncTask's serial executor.
        if (!TextUtils.isEmpty(issueId)) {
            UpdateLastAccessedAsyncTask task = new UpdateLastAccessedAsyncTask();
            task.execute(issueId);
        }
    }


    /**
     * Update the issue status in the memory cache.
     *
     * @param issueId The ID of the Issue to update in the memory cache.
     * 
     * @param downloadStatus The download status of the issue.
     */
    public void updateIssueStatus(String issueId, DownloadStatus downloadStatus) {
        if (!TextUtils.isEmpty(issueId) && downloadStatus != null) {
            this.cachedIssueStatuses.put(issueId, downloadStatus);
        }
    }

    /**
     * Cache this Issue object, replacing any previously cached issue.
     *
     * @param issue The Issue object to cache.
     */
    public void cacheIssue(Issue issue) {
        // Only the most recent issue is kept in memory.
        if (issue != null && !TextUtils.isEmpty(issue.id)) {
            this.cachedIssues.clear();
            this.cachedIssues.put(issue.id, issue);
        }
    }


    /**
     * Store an array of story IDs in the database for a particular issue.
     *
     * @param storyIds The list of story Ids to store in the database
     *
     * @param issueId The ID of the Issue that the storyIds are associated with
     *
     * @return Whether or not the update was successful.
     */
    public boolean addStories(ArrayList<String> storyIds, String issueId,
            String parentStoryId) {
        // New rows start as IN_PROGRESS with content_complete false. parent_story_id is written
        // only for child stories.
        boolean success = true;
        if (storyIds != null && issueId != null) {
            ArrayList<ContentValues> valuesArray = new ArrayList<>();

            for (String storyId : storyIds) {
                ContentValues values = new ContentValues();
                values.put("story_id", storyId);
                values.put("issue_id", issueId);
                if (parentStoryId != null) {
                    values.put("parent_story_id", parentStoryId);
                }
                values.put("download_status", 
                        DownloadStatus.IN_PROGRESS.getStatusCode());
                values.put("content_complete", 
                        DBBoolean.FALSE.getStatusCode());
                // The clipped flag is taken from memory, so cacheClippedStories must have run for
                // re-downloaded clipped stories to stay marked.
                values.put("clipped_status", hasStoryClipped(storyId) ? DBBoolean.TRUE.getStatusCode()
                        : DBBoolean.FALSE.getStatusCode());
                valuesArray.add(values);
            }

            // Add the array of rows at once
            success = DBAdapter.getInstance().insertBatch(Story.class.getSimpleName(), valuesArray);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }


    /**
     * Retrieve a Story from the cache, or from the database if it is not
     * cached in memory.
     *
     * @param storyId The Story id to retrieve from the database, which
     * uniquely identifies the Story.
     *
     * @return The Story object associated with the specified story id, or null
     * if no story was found.
     */
    public Story getStory(String storyId) {
        // A story loaded from the database is cached in memory. Unlike cacheStories, read is not
        // queried, so it keeps the value from the JSON.
        Story story = null;
        if (!TextUtils.isEmpty(storyId)) {
            story = this.cachedStories.get(storyId);
            if (story == null) {
                Cursor cursor = null;
               try {
                    // Specify the columns to return with this query
                    String[] queryParams = new String[] {
                            "issue_id", 
                            "json",
                            "article_content",
                            "word_count",
                            "page_counts",
                            "download_status",
                            "clipped_status",
                            "clipped_page_counts" };

                    // Pass in the story ID
                    String whereClause = "story_id='"
                            + storyId + "'";

                    // Make the query
                    cursor = DBAdapter.getInstance().query(Story.class.getSimpleName(),
                            queryParams, whereClause, null, null);

                    // Check if a row was found
                    if (cursor.moveToFirst()) {
                        // Grab the json
                        int issueIdIndex = cursor.getColumnIndex("issue_id");
                        int jsonIndex = cursor.getColumnIndex("json");
                        int articleColumnIndex = cursor.getColumnIndex("article_content");
                        int wordCountIndex = cursor.getColumnIndex("word_count");
                        int pageCountIndex = cursor.getColumnIndex("page_counts");
                        int downloadStatusIndex = cursor.getColumnIndex("download_status");
                        int clippedStatusIndex = cursor.getColumnIndex("clipped_status");
                        int clippedPageCountsIndex = cursor.getColumnIndex("clipped_page_counts");
                        String issueId = cursor.getString(issueIdIndex);
                        String json = cursor.getString(jsonIndex);
                        String articleContent = cursor.getString(articleColumnIndex);
                        int wordCount = cursor.getInt(wordCountIndex);
                        String pageCount = cursor.getString(pageCountIndex);
                        int downloadStatusCode = cursor.getInt(downloadStatusIndex);
                        int clippedStatus = cursor.getInt(clippedStatusIndex);
                        String clippedPageCounts = cursor.getString(clippedPageCountsIndex);
    
                        StoryWrapper storyWrapper = gson.fromJson(json,
                                StoryWrapper.class);
                        if (storyWrapper != null) {
                            story = storyWrapper.getStory();
                            if (story != null) {
                                // The row's issue id is used only when the JSON has none.
                                if (story.issueId == null) {
                                    story.issueId = issueId;
                                }
                                story.normalizedContent = articleContent;
                                story.wordCount = wordCount;
                                story.pageCounts = deserializePageCounts(pageCount);
                                story.downloadStatus = DownloadStatus.getStatus(downloadStatusCode);
                                story.hasClipped = clippedStatus == DBBoolean.TRUE.getStatusCode() ? true
                                        : false;
                                story.clippedPageCounts = deserializePageCounts(clippedPageCounts);
                                story.section = ReaderUtils.getSectionNameToDisplay(story.section);
                                story.hasNote = CacheUtils.hasNoteFile(story.issueId, story.id);
                                this.cachedStories.put(storyId, story);
                            }
                        }
                    }
                } catch (SQLiteFullException e) {
                    DebugUtils.Log.e(TAG, "getStory: out of space", e);
                    handleSqliteError();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        return story;
    }


    /**
     * Get the status of all of the stories for a particular issue and download status.
     *
     * @param issueId The ID of the Issue to get the story statuses for.
     * @param downloadStatus The download status of the stories.
     *
     * @return The complete list of stories for the issue and status.
     */
    public Hashtable<String, DownloadStatus> getStoryStatuses(String issueId, DownloadStatus downloadStatus) {
        // Returns an empty table for an empty issue id or a null status; every value equals the
        // requested status.
        Hashtable<String, DownloadStatus> storyStatuses = new Hashtable<>();

        // Check that the issue ID is valid
        if (!TextUtils.isEmpty(issueId) && downloadStatus != null) {
            // Specify the columns to return with this query
            String[] queryParams = new String[] {
                    "story_id" };

            // Pass in the issue ID as well as the download status
            String whereClause = "issue_id"
                    + "='" + issueId + "' AND "
                    + "download_status" + "="
                    + downloadStatus.getStatusCode();

            // Make the query
            Cursor cursor = DBAdapter.getInstance().query(Story.class.getSimpleName(),
                    queryParams, whereClause, null, null);

            // Parse the story IDs
            if (cursor.moveToFirst()) {
                int storyIdIndex = cursor.getColumnIndex("story_id");
                do {
                    String storyId = cursor.getString(storyIdIndex);
                    storyStatuses.put(storyId, downloadStatus);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return storyStatuses;
    }


    /**
     * Queries the database for any story IDs for a specific issue that have
     * a content_complete value of false.
     *
     * @param issueId The ID of the issue for which to return story IDs.
     *
     * @return A list of incomplete story IDs, which is empty if no stories are
     * incomplete.
     */
    public ArrayList<String> getIncompleteStoryIds(String issueId) {
        // Returns an empty list, never null, when nothing is incomplete.
        ArrayList<String> incompleteStoryIds = new ArrayList<>();

        // Check that the issue ID is valid
        if (!TextUtils.isEmpty(issueId)) {
            // Specify the columns to return with this query
            String[] queryParams = new String[] {
                    "story_id" };

            // Pass in the issue ID
            String whereClause = "issue_id='"
                          + issueId + "' AND "
                          + "content_complete" + "="
                          + DBBoolean.FALSE.getStatusCode();

            // Make the query
            Cursor cursor = DBAdapter.getInstance().query(Story.class.getSimpleName(),
                    queryParams, whereClause, null, null);

            // Parse the story IDs
            if (cursor.moveToFirst()) {
                int storyIdIndex = cursor.getColumnIndex("story_id");
                do {
                    String storyId = cursor.getString(storyIdIndex);
                    if (storyId != null && !TextUtils.isEmpty(storyId)) {
                        incompleteStoryIds.add(storyId);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return incompleteStoryIds;
    }


    /**
     * Update the story in the database.
     *
     * @param storyId The ID of the Story to update in the database.
     * @param json The story JSON, or null if the story JSON should not be
     * updated.
     * @param normalizedContent The sanitized story content, or null if the
     * story content should not be updated.
     * @param downloadStatus The download status of the story, or null if it
     * should not be updated.
     * @param contentComplete Whether or not the content of the story is
     * complete/downloaded, or null if the field should not be updated.
     *
     * @return Whether or not the update was successful.
     */
    public boolean updateStory(String storyId, String json,
            String normalizedContent, Integer wordCount,
            DownloadStatus downloadStatus, Boolean contentComplete) {
        // Null arguments leave their columns untouched; last_accessed is not changed for stories.
        boolean success = true;
        if (!TextUtils.isEmpty(storyId)) {
            String whereClause = "story_id='"
                          + storyId + "'";

            // Create the content values object with the object columns to
            // update
            ContentValues values = new ContentValues();
            if (json != null) {
                values.put("json", json);
            }
            if (normalizedContent != null) {
                values.put("article_content",
                         normalizedContent);
            }
            if (wordCount != null) {
                values.put("word_count",
                        wordCount);
            }
            if (downloadStatus != null) {
                values.put("download_status",
                        downloadStatus.getStatusCode());
            }
            if (contentComplete != null) {
                values.put("content_complete",
                        contentComplete.booleanValue() ? DBBoolean.TRUE.getStatusCode()
                                : DBBoolean.FALSE.getStatusCode());
            }

            // Apply the update
            success = DBAdapter.getInstance().update(Story.class.getSimpleName(), values, whereClause);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }


    /**
     * Update the story in the database.
     *
     * @param storyId The ID of the Story to update in the database.
     * @param pageCount The number of pages that appear in the UI Text View
     * when the story is loaded.
     * @param clippedPageCount The number of pages that appear in the clipping
     * UI Text View when the story is loaded.
     *
     * @return Whether or not the update was successful.
     */
    public boolean updateStory(String storyId, int[] pageCount,
            int[] clippedPageCount) {
        boolean success = true;
        if (!TextUtils.isEmpty(storyId)) {
            String whereClause = "story_id='"
                          + storyId + "'";

            // Create the content values object with the object columns to
            // update
            ContentValues values = new ContentValues();
            // Null or empty arrays leave the stored counts as they are. updateStory therefore
            // never stores an empty string for deserializePageCounts to read.
            if (pageCount != null && pageCount.length > 0) {
                values.put("page_counts", serializePageCounts(pageCount));
            }
            if (clippedPageCount != null && clippedPageCount.length > 0) {
                values.put("clipped_page_counts", serializePageCounts(clippedPageCount));
            }

            // Apply the update
            success = DBAdapter.getInstance().update(Story.class.getSimpleName(), values, whereClause);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }


    /**
     * Update the story in the memory cache and the story reader in the
     * database.
     *
     * @param storyId The ID of the Story to update in the database.
     */
    public void updateStoryReadStatus(String storyId) {
        if (!TextUtils.isEmpty(storyId)) {
            Story story = this.cachedStories.get(storyId);
            // Only stories already in memory and still unread are written, so each story is
            // written at most once while it stays cached.
            if (story != null && story.read == false) {
                story.read = true;

                UpdateStoryReadAsyncTask task = new UpdateStoryReadAsyncTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, storyId);
            }
        }
    }


    /**
     * Executes an SQL query to obtain all of the cached stories and stores
     * them in memory, using their story ID as the hash map key.
     *
     * @param issueId The ID of the issue for which to retrieve cached stories
     */
    public void cacheStories(String issueId) {
        if (!TextUtils.isEmpty(issueId)) {
            // The memory cache is replaced by this issue's stories; stories of other issues are
            // dropped.
            this.cachedStories.clear();

            // Specify the columns to return with this query
            String[] queryParams = new String[] {
                    "json",
                    "article_content",
                    "word_count",
                    "page_counts",
                    "download_status",
                    "clipped_status",
                    "clipped_page_counts",
                    "read" };

            // Pass in the issue ID
            String whereClause = "issue_id='" + issueId + "'";

            // Make the query
            Cursor cursor = DBAdapter.getInstance().query(Story.class.getSimpleName(),
                    queryParams, whereClause, null, null);

            if (cursor.moveToFirst()) {
                // Grab the json
                int jsonIndex = cursor.getColumnIndex("json");
                int articleColumnIndex = cursor.getColumnIndex("article_content");
                int wordCountIndex = cursor.getColumnIndex("word_count");
                int pageCountIndex = cursor.getColumnIndex("page_counts");
                int downloadStatusIndex = cursor.getColumnIndex("download_status");
                int clippedStatusIndex = cursor.getColumnIndex("clipped_status");
                int clippedPageCountsIndex = cursor.getColumnIndex("clipped_page_counts");
                int readIndex = cursor.getColumnIndex("read");

                // Start parsing the stories
                do {
                    String json = cursor.getString(jsonIndex);
                    String articleContent = cursor.getString(articleColumnIndex);
                    int wordCount = cursor.getInt(wordCountIndex);
                    String pageCount = cursor.getString(pageCountIndex);
                    int downloadStatusCode = cursor.getInt(downloadStatusIndex);
                    int clippedStatus = cursor.getInt(clippedStatusIndex);
                    String clippedPageCounts = cursor.getString(clippedPageCountsIndex);
                    boolean read = cursor.getInt(readIndex) == 1 ? true : false;

                    StoryWrapper storyWrapper = gson.fromJson(json,
                            StoryWrapper.class);

                    if (storyWrapper != null) {
                        Story story = storyWrapper.getStory();
                        if (story != null && !TextUtils.isEmpty(story.id)) {
                            if (TextUtils.isEmpty(story.issueId)) {
                                story.issueId = issueId;
                            }
                            story.normalizedContent = articleContent;
                            story.wordCount = wordCount;
                            story.pageCounts = deserializePageCounts(pageCount);
                            story.downloadStatus = DownloadStatus.getStatus(downloadStatusCode);
                            story.hasClipped = clippedStatus == DBBoolean.TRUE.getStatusCode() ? true
                                    : false;
                            story.clippedPageCounts = deserializePageCounts(clippedPageCounts);
                            story.section = ReaderUtils.getSectionNameToDisplay(story.section);
                            story.hasNote = CacheUtils.hasNoteFile(issueId, story.id);
                            story.read = read;
                            this.cachedStories.put(story.id, story);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    /**
     * Only update a story in memory.
     * 
     * @param story The Story object to update.
     */
    public void updateCachedStory(Story story) {
        if (story != null && !TextUtils.isEmpty(story.id)) {
            this.cachedStories.put(story.id, story);
        }
    }


    /**
     * Adds a list of ordered story IDs to the cache.
     *
     * @param issueId The ID of the issue that the story IDs are ordered for.
     * @param orderedStoryIds The ordered list of story IDs to cache.
     * @param withChildStories Whether or not the list contains child stories.
     */
    public void cacheOrderedStoryIds(String issueId, ArrayList<String> orderedStoryIds,
            boolean withChildStories) {
        // The null-or-not choice picks one of two separate maps; a list with children does not
        // replace the plain list.
        if (!TextUtils.isEmpty(issueId)) {
            if (withChildStories) {
                this.cachedOrderedStoryIdsWithChildren.put(issueId, orderedStoryIds);
            } else {
                this.cachedOrderedStoryIds.put(issueId, orderedStoryIds);
            }
        }
    }
    
    /**
     * Cache the list of stories with audio for a specific issue.
     * 
     * @param issueId The ID of the issue.
     * @param stories The list of stories with audio to cache.
     */
    public void cacheStoriesWithAudio(String issueId, ArrayList<Story> stories) {
        if (!TextUtils.isEmpty(issueId)) {
            // Clearing first keeps only this issue's stories with audio.
            cachedStoriesWithAudio.clear();
            cachedStoriesWithAudio.put(issueId, stories);
        }
    }

    /**
     * Cache the companies mentioned in each story.
     * 
     * @param issueId The ID of the issue
     * @param companiesAndStories List of companies/stories
     */
    public void cacheCompaniesAndStories(String issueId,
            Map<String, List<String>> companiesAndStories) {
        if (!TextUtils.isEmpty(issueId)) {
            cachedCompaniesAndStories.put(issueId, companiesAndStories);
        }
    }

    /**
     * Retrieves an ArrayList of ordered story IDs from the cache.
     *
     * @param issueId The ID of the issue for which to return ordered story IDs.
     *
     * @return An ArrayList of story IDs which have been ordered for display in
     * the UI, or null if no story IDs have been cached.
     */
    public ArrayList<String> getOrderedStoryIds(String issueId, boolean withChildStories) {
        ArrayList<String> orderedStoryIds = null;
        if (!TextUtils.isEmpty(issueId)) {
            if (withChildStories) {
                orderedStoryIds = this.cachedOrderedStoryIdsWithChildren.get(issueId);
            } else {
                orderedStoryIds = this.cachedOrderedStoryIds.get(issueId);
            }
        }

        return orderedStoryIds;
    }

    /**
     * Retrieves the cached map of companies and stories for an issue.
     * @param issueId The ID of the issue for which to return the companies/stories map.
     *
     * @return The cached companies/stories map, or null if none is cached
     */
    public Map<String, List<String>> getCompaniesAndStories(String issueId) {
        Map<String, List<String>> orderedStoryIds = null;
        if (!TextUtils.isEmpty(issueId)) {
            orderedStoryIds = this.cachedCompaniesAndStories.get(issueId);
        }

        return orderedStoryIds;
    }

    /**
     * Serializes an int[] page count into a comma-delimited String for storage in an
     * SQLite TEXT database column.
     *
     * @param pageCounts The int[] of page counts to serialize.
     *
     * @return A comma-delimited String of page counts.
     */
    private String serializePageCounts(int[] pageCounts) {
        // Example: {3, 5, 8} becomes "3,5,8"; a null array gives "".
        String out = "";

        if (pageCounts != null) {
            for (int i = 0; i < pageCounts.length; i++) {
                out += pageCounts[i];
                if (i + 1 != pageCounts.length) {
                    out += ",";
                }
            }
        }

        return out;
    }


    /**
     * Deserializes a comma-delimited String into an int[] of page counts for
     * display within the Reader UI.
     *
     * @param serializedPageCounts A comma-delimited String of page counts.
     *
     * @return An int[] of page counts, or empty page counts if
     * serializedPageCounts is null.
     */
    private int[] deserializePageCounts(String serializedPageCounts) {
        // Example: "3,5,8" gives {3, 5, 8}; null gives {0, 0, 0}. Each entry must be an integer,
        // or Integer.valueOf throws.
        int[] pageCounts = new int[3];

        if (serializedPageCounts != null) {
            String[] pageCountTextArray = serializedPageCounts.split(",");
            pageCounts = new int[pageCountTextArray.length];
            for (int i = 0; i < pageCountTextArray.length; i++) {
                pageCounts[i] = Integer.valueOf(pageCountTextArray[i]);
            }
        }

        return pageCounts;
    }


    /**
     * Executes an SQL query to obtain all of the image media download statuses and stores
     * them in memory, using their URL as the hash map key.
     */
    public void initCoverImageStatuses() {
        long beginTime = System.currentTimeMillis();

        Cursor cursor = null;

        // Get all of the cover image statuses
        String[] queryParams = new String[] {
                "media_id",
                "download_status" };
        // Cover images are the image rows attached to neither an issue nor a story.
        String whereClause = "issue_id"
                + " IS NULL AND " + "story_id"
                + " IS NULL AND " + "media_type"
                + "='" + MEDIA_TYPE_IMAGE + "'";
        cursor = DBAdapter.getInstance().query("Media",
                queryParams, whereClause, null, null);

        // Check if media were found
        if (cursor.moveToFirst()) {
            int mediaIdIndex = cursor.getColumnIndex("media_id");
            int downloadStatusIndex = cursor.getColumnIndex("download_status");
            do {
                // Get the media URL and current status
                String mediaUrl = cursor.getString(mediaIdIndex);
                int statusCode = cursor.getInt(downloadStatusIndex);
                DownloadStatus currentStatus = DownloadStatus.getStatus(statusCode);

                if (!TextUtils.isEmpty(mediaUrl)) {
                    // Store in memory
                    this.cachedCoverImageStatuses.put(mediaUrl, currentStatus);
                }
            } while (cursor.moveToNext());
        }

        // Release the cursor
        cursor.close();

        long endTime = System.currentTimeMillis();
        long totalTime = endTime - beginTime;
        DebugUtils.Log.i(TAG, "Time to init cover image statuses (ms): " + totalTime);
    }


    /**
     * Add a cover image media to the database.
     *
     * @param mediaUrl The Media URL representing the image.
     * @param downloadStatus The download status of the media.
     *
     * @return Whether or not the insert was successful.
     */
    public boolean addCoverImageMedia(String mediaUrl, DownloadStatus downloadStatus) {
        boolean success = true;
        // Make sure we have the required params to cache the entry
        if (!TextUtils.isEmpty(mediaUrl) && downloadStatus != null) {
            ContentValues values = new ContentValues();
            values.put("media_id", mediaUrl);
            values.put("media_type", MEDIA_TYPE_IMAGE);
            values.put("download_status",
                         downloadStatus.getStatusCode());

            // Add this row to the database
            success = DBAdapter.getInstance().insertAndReplace("Media", values);
            // Memory is updated even if the insert failed, so the image is treated as having this
            // status for the rest of the run.
            if (!success) {
                handleSqliteError();
            }

            // Make sure we add this entry to our memory cache as well
            cachedCoverImageStatuses.put(mediaUrl, downloadStatus);
        }

        return success;
    }


    /**
     * Add media to the database.
     *
     * @param mediaList A list of media URLs to add to the database.
     * @param issueId The issue ID to associate the media with.
     * @param storyId The story ID to associate the media with.
     * @param mediaType The type (i.e. image, audio, etc.) of the media.
     *
     * @return Whether or not the inserts were successful.
     */
    public boolean addMedia(ArrayList<String> mediaList, String issueId,
            String storyId, String mediaType) {
        boolean success = true;
        // Make sure we have the required params to cache the entry
        if (mediaList != null) {
            // Rows start as IN_PROGRESS. Null issue, story or type values leave their columns
            // unset, so a row with no issue or story counts as a cover item.
            ArrayList<ContentValues> valuesArray = new ArrayList<>();
            for (String mediaUrl : mediaList) {
                ContentValues values = new ContentValues();
                values.put("media_id", mediaUrl);
                if (issueId != null) {
                    values.put("issue_id", issueId);
                }
                if (storyId != null) {
                    values.put("story_id", storyId);
                }
                if (mediaType != null) {
                    values.put("media_type",
                            mediaType);
                }
                values.put("download_status",
                        DownloadStatus.IN_PROGRESS.getStatusCode());
                valuesArray.add(values);
            }

            // Add this batch of rows to the database
            success = DBAdapter.getInstance().insertBatch("Media", valuesArray);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }


    /**
     * Gets the number of media for the issue or story under the specified
     * IDs.
     *
     * @param issueId The issue ID for which to get the number of media.
     * @param storyId The story ID for which to get the number of media.
     *
     * @return The number of media associated with the specified issue or story.
     */
    public int getMediaCount(String issueId, String storyId) {
        int mediaCount = 0;

        // Specify the columns to return with this query
        String[] queryParams = new String[] {
                "media_id" };

        // Specify the issue or story ID to return
        String whereClause = null;
        String[] whereArgs = null;
        // Both ids null counts cover media. An issue id alone counts issue-level media without a
        // story. A story id counts all media of that story, and issueId is then ignored.
        if (issueId == null && storyId == null) {
            whereClause = "issue_id"
                    + " IS NULL AND " + "story_id"
                    + " IS NULL";
        } else if (issueId != null && storyId == null) {
            whereClause = "issue_id='"
                    + issueId + "' AND "
                    + "story_id" + " IS NULL";
        } else {
            whereClause = "story_id=?";
            whereArgs = new String[] { storyId };
        }

        // Make the query
        Cursor cursor = DBAdapter.getInstance().query("Media",
                queryParams, whereClause, whereArgs, null);

        // Get the count and close the cursor
        mediaCount = cursor.getCount();
        cursor.close();

        return mediaCount;
    }


    /**
     * Retrieves the cached download status of the media for the specified media URL.
     *
     * @param mediaUrl The Media URL used to represent the image.
     *
     * @return The download status of the media.
     */
    public DownloadStatus getMediaStatus(String mediaUrl) {
        DownloadStatus downloadStatus = null;

        if (!TextUtils.isEmpty(mediaUrl)) {
            // First get the status from memory
            downloadStatus = this.cachedCoverImageStatuses.get(mediaUrl);
            // Only the cover image map is checked in memory. A status read from the database is
            // not cached, so each miss queries again.
            if (downloadStatus == null) {
                // Specify the columns to return with this query
                String[] queryParams = new String[] {
                        "download_status" };

                // Pass in the Image URL
                String whereClause = "media_id"
                        + "='" + mediaUrl + "'";

                // Make the query
                Cursor cursor = DBAdapter.getInstance().query(
                        "Media", queryParams, whereClause,
                        null, null);

                // Check if a row was found
                if (cursor.moveToFirst()) {
                    int downloadStatusIndex = cursor.getColumnIndex("download_status");
                    int statusCode = cursor.getInt(downloadStatusIndex);
                    downloadStatus = DownloadStatus.getStatus(statusCode);
                }

                // Close the cursor
                cursor.close();
            }
        }

        return downloadStatus;
    }


    /**
     * Get the status of all of the media for a particular issue and download
     * status.
     *
     * @param issueId The ID of the Issue that the media is associated with.
     * @param downloadStatus The download status of the media to return
     *
     * @return The complete list of media for the issue and status.
     */
    public Hashtable<String, DownloadStatus> getMediaStatuses(String issueId,
            String storyId, DownloadStatus downloadStatus) {
        Hashtable<String, DownloadStatus> mediaStatuses = new Hashtable<>();

        // Check that the issue or story ID is valid
        if ((!TextUtils.isEmpty(issueId) || !TextUtils.isEmpty(storyId))
                && downloadStatus != null) {
            // Specify the columns to return with this query
            String[] queryParams = new String[] {
                    "media_id" };

            // Pass in the issue or story ID as well as the download status
            String whereClause;
            // When both ids are given, the issue id wins.
            if (!TextUtils.isEmpty(issueId)) {
                whereClause = "issue_id='"
                        + issueId + "' AND ";
            } else {
                whereClause = "story_id='"
                        + storyId + "' AND ";
            }
            whereClause += "download_status"
                    + "=" + downloadStatus.getStatusCode();

            // Make the query
            Cursor cursor = DBAdapter.getInstance().query("Media",
                    queryParams, whereClause, null, null);

            // Parse the media IDs
            if (cursor.moveToFirst()) {
                int mediaIdIndex = cursor.getColumnIndex("media_id");
                do {
                    String mediaUrl = cursor.getString(mediaIdIndex);
                    if (!TextUtils.isEmpty(mediaUrl)) {
                        mediaStatuses.put(mediaUrl, downloadStatus);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return mediaStatuses;
    }


    /**
     * Update the download status of a media in the database.
     *
     * @param mediaUrl The Media URL used to represent the image.
     * @param downloadStatus The download status of the media.
     *
     * @return Whether or not the update was successful.
     */
    public boolean updateMedia(String mediaUrl,
            DownloadStatus downloadStatus) {
        boolean success = true;

        // Make sure the required fields are included
        if (!TextUtils.isEmpty(mediaUrl) && downloadStatus != null) {
            String whereClause = "media_id"
                    + "='" + mediaUrl + "'";

            // Create the content values object with the object columns to
            // update
            ContentValues values = new ContentValues();
            values.put("download_status",
                    downloadStatus.getStatusCode());

            // Update the database
            success = DBAdapter.getInstance().update("Media", values,
                    whereClause);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }

    /**
     * Function for initializing all the cover video data when the app launches
     */
    public void initCoverVideoStatuses() {
        // Rebuilds the cover video map from scratch, so rows deleted by cancel or archive
        // disappear from memory. Every video row without a story counts as a cover video.
        long startInitVideoMethodTime = System.currentTimeMillis();
        cachedCoverVideoStatuses.clear();
        Cursor cursor = null;
        // Specify the columns to return with this query
        String[] queryParams = new String[] {
                "media_id",
                "download_status" };

        // Only video media that is not associated with a story
        String whereClause = "story_id" 
                + " IS NULL AND " 
                + "media_type" 
                + "='" + MEDIA_TYPE_VIDEO + "'";

        // Make the query
        cursor = DBAdapter.getInstance().query("Media",
                queryParams, whereClause, null, null);

        // Populate the hash table of cover video statuses
        if (cursor.moveToFirst()) {
            int videoIdIndex = cursor.getColumnIndex("media_id");
            int downloadStatusIndex = cursor.getColumnIndex("download_status");
            do {
                // Get the video URL and current status
                String videoUrl = cursor.getString(videoIdIndex);
                int statusCode = cursor.getInt(downloadStatusIndex);
                DownloadStatus currentStatus = DownloadStatus.getStatus(statusCode);

                if (!TextUtils.isEmpty(videoUrl)) {
                    // Store in memory
                    this.cachedCoverVideoStatuses.put(videoUrl, currentStatus);
                }
            } while (cursor.moveToNext());
        }

        // Release the cursor
        cursor.close();

        long endInitInitVideoMethodTime = System.currentTimeMillis();
        long totalTimeToLoadMethod = endInitInitVideoMethodTime 
                - startInitVideoMethodTime;
        DebugUtils.Log.i(TAG, "Time to init video statuses (ms): " 
                + totalTimeToLoadMethod);
    }

    /**
     * Adds a cover video to the Media table in the database
     * @param videoURL The URL of the video 
     * @param issueId The id of the issue that uses this video
     * @param downloadStatus AVAILABLE, INPROGRESS, etc...
     * @return Whether or not the insert was successful
     */
    public boolean addCoverVideo(String videoURL, String issueId, 
            DownloadStatus downloadStatus) {
        boolean success = true;

        // Make sure we have the required fields to cache the entry
        if (!TextUtils.isEmpty(videoURL) && downloadStatus != null) {
            // Memory is updated even if the insert fails.
            ContentValues values = new ContentValues();
            values.put("media_id", videoURL);
            values.put("issue_id", issueId);
            values.put("media_type", MEDIA_TYPE_VIDEO);
            values.put("download_status", downloadStatus.getStatusCode());

            // Add this row to the database
            success = DBAdapter.getInstance().insert("Media", values);
            if (!success) {
                handleSqliteError();
            }

            // Make sure we add this entry to our memory cache as well
            cachedCoverVideoStatuses.put(videoURL, downloadStatus);
        }

        return success;
    }

    /**
     * Try updating the video status of a cover video entry in the Media table
     * @param videoURL The URL to the video file, which serves as its ID
     * @param downloadStatus The new download status, INVALID for example
     * @return Whether or not the update was successful
     */
    public boolean updateCoverVideo(String videoURL, 
            DownloadStatus downloadStatus) {
        boolean success = true;

        // Must have valid video URL and status to update
        if (!TextUtils.isEmpty(videoURL) && downloadStatus != null) {
            String whereClause = "media_id" 
                    + "='" + videoURL + "'";

            // Create the content values object with the columns to update
            ContentValues values = new ContentValues();
            values.put("download_status", 
                    downloadStatus.getStatusCode());

            // Update this row in the database
            success = DBAdapter.getInstance().update("Media", values, 
                    whereClause);
            if (!success) {
                handleSqliteError();
            }

            // Update video hash table 
            cachedCoverVideoStatuses.put(videoURL, downloadStatus);
        }
        return success;
    }

    /**
     * Gets the cached status of the video associated with the
     * given video URL
     * @param videoURL The URL to the video file, which serves as its ID
     * @return The status of the Video
     */
    public DownloadStatus getCoverVideoStatus(String videoURL) {
        DownloadStatus videoStatus = null;
        if (!TextUtils.isEmpty(videoURL)) {
            // Answers from memory only, so it depends on initCoverVideoStatuses having run.
            videoStatus = cachedCoverVideoStatuses.get(videoURL);
        } 
        return videoStatus;
    }

    /**
     * This function updates the status of a cover video in the cache. No changes 
     * are made to the database. 
     * @param videoURL The URL of the video
     * @param downloadStatus The new download status
     */
    public void updateCoverVideoStatus(String videoURL, 
            DownloadStatus downloadStatus) {
        if (!TextUtils.isEmpty(videoURL) && downloadStatus != null) {
            cachedCoverVideoStatuses.put(videoURL, downloadStatus);
        }
    }

    /**
     * Adds a batch of new videos to the Video table
     * @param embedCodeList The embed codes of the videos
     * @param issueId The issue the videos belong to
     * @return Whether or not the inserts were successful
     */
    public boolean addVideos(ArrayList<String> embedCodeList, String issueId) {
        boolean success = true;
        // Rows start as IN_PROGRESS with content_complete false.
        if (embedCodeList != null && !TextUtils.isEmpty(issueId)) {
            ArrayList<ContentValues> valuesArray = new ArrayList<>();

            for (String embedCode : embedCodeList) {
                ContentValues values = new ContentValues();
                values.put("embed_code", embedCode);
                values.put("issue_id", issueId);
                values.put("download_status", 
                        DownloadStatus.IN_PROGRESS.getStatusCode());
                values.put("content_complete",
                        DBBoolean.FALSE.getStatusCode());
                valuesArray.add(values);
            }

            // Add the array of rows at once
            success = DBAdapter.getInstance().insertBatch(Video.class.getSimpleName(), valuesArray);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }

    /**
     * Updates a video in the database
     * @param embedCode Uniquely identifies the video
     * @param videoJSON The JSON of this video
     * @param status The new status
     * @return Success status
     */
    public boolean updateVideo(String embedCode, String storyId, String videoJSON, 
            Boolean hasClipped, DownloadStatus status, boolean isComplete) {
        boolean success = true;
        if (!TextUtils.isEmpty(embedCode)) {
            String whereClause = "embed_code='" + embedCode  + "'";

            // Create the content values object with the object columns to update
            ContentValues values = new ContentValues();

            if (storyId != null) {
                values.put("story_id", storyId);
            }
            if (videoJSON!= null) {
                values.put("json", videoJSON);
            }
            if (hasClipped != null) {
                values.put("clipped_status",
                        hasClipped.booleanValue() ? DBBoolean.TRUE.getStatusCode()
                                : DBBoolean.FALSE.getStatusCode());
            }
            if (status != null) {
                values.put("download_status", status.getStatusCode());
            }

            // content_complete is always written because the argument is a primitive. Every other
            // column is written only when its argument is non-null.
            values.put("content_complete", 
                    isComplete ? DBBoolean.TRUE.getStatusCode() : DBBoolean.FALSE.getStatusCode());

            // Apply the update
            success = DBAdapter.getInstance().update(Video.class.getSimpleName(), values, whereClause);
            if (!success) {
                handleSqliteError();
            }       
        }

        return success;
    }


    /**
     * Loads a Video object from the video's JSON
     * @param embedCode The uid of the video
     * @return A video object
     */
    public Video getVideo(String embedCode) {
        Video video = null;

        if (!TextUtils.isEmpty(embedCode)) {
            Cursor cursor = null;

            try {
                // Specify the columns to return
                String[] queryParams = new String[] {
                        "json"
                };

                // Specify the Video UID
                String whereClause = "embed_code" 
                        + "='" + embedCode + "'";

                cursor = DBAdapter.getInstance().query(Video.class.getSimpleName(),
                        queryParams, whereClause, null, null);
                int jsonIndex = cursor.getColumnIndex("json");

                // If a video was found, return it
                if (cursor.moveToFirst()) {
                    String videoJSON = cursor.getString(jsonIndex);
                    video = gson.fromJson(videoJSON, Video.class);
                }
            } catch (SQLiteFullException e) {
                DebugUtils.Log.e(TAG, "getStory: out of space", e);
                handleSqliteError();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return video;
    }

    /**
     * Gets the status of each video for a given issue or story
     * @param issueId The ID of the issue in which the videos are located
     * @param status The download status of the videos
     * @return The embed codes of the matching videos mapped to the status
     */
    public Hashtable<String, DownloadStatus> getVideoStatuses(String issueId, 
            String storyId, DownloadStatus status) {
        Hashtable<String, DownloadStatus> videoStatuses = new Hashtable<>();

        // Check that the issue or story ID is valid
        if ((!TextUtils.isEmpty(issueId) || !TextUtils.isEmpty(storyId))
                && status != null) {
            // Specify the columns to return with this query
            String[] queryParams = new String[] {
                    "embed_code"
            };

            // Pass in the issue or story ID as well as the download status
            String whereClause;
            if (!TextUtils.isEmpty(issueId)) {
                whereClause = "issue_id='"
                        + issueId + "' AND ";
            } else {
                whereClause = "story_id='"
                        + storyId + "' AND ";
            }
            whereClause += "download_status"
                    + "=" + status.getStatusCode();

            // Make the query
            Cursor cursor = DBAdapter.getInstance().query(Video.class.getSimpleName(),
                    queryParams, whereClause, null, null);

            // Parse the embed codes
            if (cursor.moveToFirst()) {
                int mediaIdIndex = cursor.getColumnIndex("embed_code");
                do {
                    String embedCode = cursor.getString(mediaIdIndex);
                    if (!TextUtils.isEmpty(embedCode)) {
                        videoStatuses.put(embedCode, status);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return videoStatuses;
    }

    /**
     * This method caches a video objects list. That way the app can access the videos every time
     * the video gallery is once again accessed 
     */
    public void cacheVideoList(String issueId) {
        // A built list is cached per issue and reused until deleteCachedContent is forced. An
        // issue with no downloaded videos caches nothing, so every call queries again.
        if (!TextUtils.isEmpty(issueId)) {
            ArrayList<Video> videoList = cachedVideoLists.get(issueId);
            if (videoList == null) {
                videoList = new ArrayList<>();

                // Start adding the videos
                Cursor cursor = null;

                try {
                    // Get a cursor containing the necessary information
                    String[] queryParams = new String[] {
                            "embed_code",
                            "json",
                            "story_id"
                    };

                    String whereClause = "issue_id" 
                            + "='" + issueId + "' AND " 
                            + "download_status" 
                            + "=" + DownloadStatus.DOWNLOADED.getStatusCode();

                    cursor = DBAdapter.getInstance().query(Video.class.getSimpleName(),
                            queryParams, whereClause, null, null);
                    int embedCodeIndex = cursor.getColumnIndex("embed_code");
                    int jsonIndex = cursor.getColumnIndex("json");
                    int storyIdIndex = cursor.getColumnIndex("story_id");

                    // Start adding videos if they exist
                    if (cursor.moveToFirst()) {
                        do {
                            // Grab the current video's information
                            String embedCode = cursor.getString(embedCodeIndex);
                            String videoJSON = cursor.getString(jsonIndex);
                            String storyId = cursor.getString(storyIdIndex);

                            Story story = getStory(storyId);
                            // Videos whose story cannot be loaded are left out of the list.
                            if (story == null) {
                                DebugUtils.Log.e(TAG, "cacheVideoList(issueId=" + issueId 
                                        + "): unknown storyId: " + storyId);
                                continue;
                            }

                            int sectionColor = ReaderUtils.getSectionColor(
                                    story.section, story.specialSectionIndex);
                            int alternateSectionColor = ReaderUtils.getSectionColor(
                                    story.section, story.specialSectionIndex, true);

                            // Construct this video's object
                            Video video = gson.fromJson(videoJSON, Video.class);
                            if (video != null) {
                                // Store all the data into the object
                                video.setStoryEmbedCode(embedCode);
                                video.setStoryId(storyId);
                                video.setSection(story.section);
                                video.setSectionColors(sectionColor, alternateSectionColor);

                                // Save this video into the list
                                videoList.add(video);
                            }
                        } while (cursor.moveToNext());
                    }

                    // Only save the videos if there is some
                    if (!videoList.isEmpty()) {
                        // Sort the videos by story location in issue
                        Issue issue = getIssue(issueId);
                        // Videos are reordered by their story's position in the issue's sections.
                        // Example: items s2 then s1 with videos v1(s1) and v2(s2) give [v2, v1]. A
                        // video whose story is not a section item is dropped.
                        ArrayList<Video> sortedVideoList = new ArrayList<>();

                        if (issue.sections != null) {
                            for (Issue.Section section : issue.sections) {
                                if (section != null && section.items != null) {
                                    for (Issue.Section.Item item : section.items) {
                                        if (item != null && !TextUtils.isEmpty(item.id)) {
                                            for (Video video : videoList) {
                                                if (video.getStoryId().equals(item.id)) {
                                                    sortedVideoList.add(video);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        cachedVideoLists.put(issueId, sortedVideoList);
                    }
                } catch (SQLiteFullException e) {
                    DebugUtils.Log.e(TAG, "getStory: out of space", e);
                    handleSqliteError();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Section colours come from the clipped stories, so cacheClippedStories must run first.
     */
    public void cacheClippedVideos() {
        this.cachedClippedVideos.clear();

        // Parse clipped videos
        Cursor cursor = null;
        try {
            // Get a cursor containing the necessary information
            String[] queryParams = new String[] {
                    "embed_code", 
                    "json",
                    "story_id" };
            String whereClause = "clipped_status" 
                    + "='" + DBBoolean.TRUE.getStatusCode() + "' AND " 
                    + "download_status" 
                    + "=" + DownloadStatus.DOWNLOADED.getStatusCode();
            cursor = DBAdapter.getInstance().query(Video.class.getSimpleName(),
                    queryParams, whereClause, null, null);
            int embedCodeIndex = cursor.getColumnIndex("embed_code");
            int jsonIndex = cursor.getColumnIndex("json");
            int storyIdIndex = cursor.getColumnIndex("story_id");

            if (cursor.moveToFirst()) {
                do {
                    // Grab the current video's information
                    String embedCode = cursor.getString(embedCodeIndex);
                    String videoJSON = cursor.getString(jsonIndex);
                    String storyId = cursor.getString(storyIdIndex);
                    Story story = getClippedStory(storyId);
                    int sectionColor = ReaderUtils.getSectionColor(
                            story.section, story.specialSectionIndex);
                    int alternateSectionColor = ReaderUtils.getSectionColor(
                            story.section, story.specialSectionIndex, true);

                    // Construct the Video object
                    Video video = gson.fromJson(videoJSON, Video.class);
                    if (video != null) {
                        // Store all the data into the object
                        video.setStoryEmbedCode(embedCode);
                        video.setStoryId(storyId);
                        video.setSection(story.section);
                        video.setSectionColors(sectionColor, alternateSectionColor);

                        // Save this video to the list
                        cachedClippedVideos.add(video);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    public ArrayList<Video> getClippedVideoList(Story story) {
        ArrayList<Video> clippedVideos = new ArrayList<> ();

        // Matches by story id only; the issue id is only required to be non-null.
        if (story != null && story.id != null && story.issueId != null) {

            for (Video video : cachedClippedVideos) {
                if (!TextUtils.isEmpty(video.getStoryId()) &&
                        video.getStoryId().equals(story.id)) {
                    clippedVideos.add(video);
                }
            }
        }
        return clippedVideos;
    }

    public Video getCacheClippedVideo(String embedCode){
        for (Video video : cachedClippedVideos) {
            // Embed codes are compared ignoring case.
            if(video.getStoryEmbedCode().equalsIgnoreCase(embedCode)){
                return video;
            }
        }
        return null;
    }

    /**
     * Searches the cache for the list of videos belonging to the specified
     * issue
     * 
     * @param issueId Performs the search on this issue
     * 
     * @return An arraylist of all video objects, or null if no list is
     * cached for this issue
     */
    public ArrayList<Video> getVideoList(String issueId) {
        // Returns the cached list itself, or null when none is cached.
        return cachedVideoLists.get(issueId);
    }

    // Returns this issue's videos related to the specified story
    public ArrayList<Video> getRelatedVideoList(String issueId, String storyId) {
        // Returns null for an empty story id, and an empty list when the issue has no cached video
        // list.
        ArrayList<Video> relatedVideoList = null;

        if (!TextUtils.isEmpty(storyId)) {
            relatedVideoList = new ArrayList<>();

            // Check if this story has an associated video
            ArrayList<Video> videoList = cachedVideoLists.get(issueId);
            if (videoList != null) {
                for (Video video : videoList) {
                    if (video.getStoryId().equals(storyId)) {
                        // The story has a video, add it to the list
                        relatedVideoList.add(video);
                    }
                }
            }
        }

        return relatedVideoList;
    }


    /**
     * Returns videos from this issue that are not related to the specified story
     * 
     * @param issueId Search the videos from this issue
     * @param storyId Ignore the videos associated with this story
     * 
     * @return Non related video objects
     */
    public ArrayList<Video> getNonRelatedVideoList(String issueId, String storyId) {
        // For an empty story id this returns the cached list object itself, which may be null,
        // rather than a copy.
        ArrayList<Video> nonRelatedVideoList = null;

        if (!TextUtils.isEmpty(storyId)) {
            nonRelatedVideoList = new ArrayList<>();

            // Retrieve the list of videos
            ArrayList<Video> videoList = cachedVideoLists.get(issueId);
            if (videoList != null) {
                for (Video video : videoList) {
                    // Only add videos that belong to other stories
                    if (!video.getStoryId().equals(storyId)) {
                        nonRelatedVideoList.add(video);
                    }
                }
            }
        } else {
            // All videos are not related to the null story
            nonRelatedVideoList = getVideoList(issueId);
        }

        return nonRelatedVideoList;
    }



    /**
     * Retrieves a Video object that has been cached in memory.
     * 
     * @param issueId The issueId where this video resides.
     * @param embedCode Uniquely identifies this video.
     * 
     * @return The Video object associated with this embedCode
     */
    public Video getCacheVideo(String issueId, String embedCode) {
        // Embed codes are compared ignoring case; returns null when the issue has no cached list.
        ArrayList<Video> videos = cachedVideoLists.get(issueId);

        if (videos != null) {
            for (Video video : videos) {
                if (video.getStoryEmbedCode().equalsIgnoreCase(embedCode)) {
                    return video;
                }
            }
        }
        // A video object does not exist for this embedCode
        return null;
    }

    /**
     * Initializes the hash table of Podcast statuses to ensure the audio
     * button in the Gallery has the correct status.
     * Statuses include available, downloaded, inprogress, etc...
     */
    public synchronized void initPodcastStatuses() {
        // Statuses are layered, and later steps override earlier ones: downloaded story audio from
        // memory, then the Podcast table, then queued downloads, then the audio of clipped
        // stories, which is always marked DOWNLOADED.
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        cachedPodcastStatuses.clear();

        for (Enumeration<Issue> e = cachedIssues.elements(); e.hasMoreElements(); )
        {
            Issue issue = e.nextElement();
            if (issue != null && issue.id != null) {
                List<Story> fullListStories = cachedStoriesWithAudio.get(issue.id);
                if (fullListStories != null) {
                    for (Story story : fullListStories) {
                        for (Story.RelatedItem relatedItem : story.relatedItems) {
                            if (relatedItem.type.equalsIgnoreCase(MEDIA_TYPE_AUDIO)
                                    && !TextUtils.isEmpty(relatedItem.url)) {
                                // The suffix runs from the last '.' to the end. Example:
                                // ".../a.mp3" gives ".mp3", which is kept; ".../page.html" gives
                                // ".html", which is skipped as a web page.
                                int lastIndex = relatedItem.url.lastIndexOf(".");
                                String suffix = (String) relatedItem.url.subSequence(lastIndex, relatedItem.url.length());
                                if (!suffix.contains(".htm") && !suffix.contains(".html")) {
                                    // Store the audio status
                                    if (getMediaStatus(relatedItem.url) == DownloadStatus.DOWNLOADED) {
                                        this.cachedPodcastStatuses.put(relatedItem.url, DownloadStatus.DOWNLOADED);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        try  
        {
            // Loads all podcasts from the database and stores them into
            // a hashtable. Podcast URL and Download Status
            String[] queryParams = new String[] {
                    "podcast_id", 
                    "download_status",

            };

            cursor = DBAdapter.getInstance().query(Podcast.class.getSimpleName(),
                    queryParams, null, null, null);
            // Check if a row was found
            if (cursor.moveToFirst()) {
                int podcastUrlIndex = cursor.getColumnIndex("podcast_id");
                int downloadStatusIndex = cursor.getColumnIndex("download_status");
                do {
                    // Get the podcast URL and current status
                    String podcastUrl = cursor.getString(podcastUrlIndex);
                    int statusCode = cursor.getInt(downloadStatusIndex);
                    DownloadStatus currentStatus = DownloadStatus.getStatus(statusCode);

                    // Rows whose status code maps to no DownloadStatus are left out rather than
                    // stored as null.
                    if (!TextUtils.isEmpty(podcastUrl) && currentStatus != null) {
                        // Store in memory
                        this.cachedPodcastStatuses.put(podcastUrl, currentStatus);
                    }
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            // Close the cursor no matter what.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Get the queued podcast URLs from the download manager
        ArrayList<String> queuedPodcastUrls = DownloadManager.getInstance(appContext).getQueuedPodcastUrls();
        // A queued download overrides whatever the database holds for the same URL.
        if (queuedPodcastUrls != null) {
            for (String podcastUrl : queuedPodcastUrls) {
                // Set the status to queued
                if (!TextUtils.isEmpty(podcastUrl)) {
                    this.cachedPodcastStatuses.put(podcastUrl, DownloadStatus.QUEUED);
                }
            }
        }

        // Add all the clipping related podcasts
        cacheClippedPodcastStatuses();

        long endTime = System.currentTimeMillis();
        long totalTime = endTime - startTime;
        DebugUtils.Log.i(TAG, "Time to init podcast statuses (ms): "
                + totalTime);
    }

    /**
     * Returns downloaded issues whose podcast list is not yet downloaded, without duplicates.
     * Returns null rather than an empty list when there are none.
     */
    public ArrayList<String> getIssueIdsWithMissingPodcastLists() {
        ArrayList<String> issueIdsWithMissingPodcastLists = null;
        Cursor cursor = null;

        // Queries the database for downloaded issues whose podcast list
        // has not been downloaded
        String[] queryParams = new String[] {
                "issue_id",
        };

        String whereClause = "download_status" 
                + "=" + DownloadStatus.DOWNLOADED.getStatusCode() 
                + " AND " + "podcast_list_downloaded" 
                + "=" + DBBoolean.FALSE.getStatusCode();

        cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                queryParams, whereClause, null, null);

        // Now browse through the active cursor to extract all the issueIds
        // with missing podcasts
        if (cursor.moveToFirst()) {
            // Initialize the list
            issueIdsWithMissingPodcastLists = new ArrayList<>();
            do {
                int issueIdIndex = cursor.getColumnIndex("issue_id");
                String issueId  = cursor.getString(issueIdIndex);

                if (!TextUtils.isEmpty(issueId) && !issueIdsWithMissingPodcastLists.contains(issueId)) {
                    // Cache valid issueId and without duplicating issueId
                    issueIdsWithMissingPodcastLists.add(issueId);
                }
            }while (cursor.moveToNext());
        }

        cursor.close();

        return issueIdsWithMissingPodcastLists;
    }

    /**
     * Returns issues that have at least one podcast with INVALID_FEED_DATA, without duplicates, or
     * null when there are none.
     */
    public ArrayList<String> getIssueIdsWithInvalidPodcasts() {
        ArrayList<String> issueIdsWithInvalidPodcasts = null;
        Cursor cursor = null;

        // Queries the database for podcasts with invalid feed data
        String[] queryParams = new String[] {
                "issue_id",
        };

        String whereClause = "download_status" 
                + "=" + DownloadStatus.INVALID_FEED_DATA.getStatusCode();

        cursor = DBAdapter.getInstance().query(Podcast.class.getSimpleName(),
                queryParams, whereClause, null, null);

        // Now browse through the active cursor to extract all the issueIds
        // with invalid podcasts
        if (cursor.moveToFirst()) {
            // Initialize the list
            issueIdsWithInvalidPodcasts = new ArrayList<>();
            do {
                int issueIdIndex = cursor.getColumnIndex("issue_id");
                String issueId  = cursor.getString(issueIdIndex);

                if (!TextUtils.isEmpty(issueId) && !issueIdsWithInvalidPodcasts.contains(issueId)) {
                    // Cache valid issueId and without duplicating issueId
                    issueIdsWithInvalidPodcasts.add(issueId);
                }
            }while (cursor.moveToNext());
        }

        cursor.close();

        return issueIdsWithInvalidPodcasts;
    }

    /**
     * Adds or updates the podcast records of an issue in the Podcast table.
     * @param podcastList The parsed podcast list
     * @param cacheRecordList The cache records matching the podcasts of the list
     * @param issueId The issue the podcasts belong to
     * @return success of operation.
     */
    public boolean addPodcasts(PodcastList podcastList, 
            ArrayList<CacheRecord> cacheRecordList, String issueId) {
        boolean success = true;

        // podcastList must not be null; it is read before any check. Entry i of the podcasts is
        // paired with entry i of cacheRecordList, so both lists must have the same order and
        // length.
        ArrayList<Podcast> podcasts = podcastList.getPodcasts();
        if (cacheRecordList != null && cacheRecordList.size() > 0 && issueId != null) {

            ArrayList<Podcast> cachedPodcasts = getPodcastListFromDatabase(issueId, false);

            // With no rows yet, the whole list is batch inserted. Otherwise each podcast is
            // matched by URL and updated or inserted one by one.
            if(cachedPodcasts == null || cachedPodcasts.size() == 0) {
                addPodcasts(cacheRecordList, issueId);
            } else if(podcasts != null) {
                // Compare new records against current records and update appropriate records
                for(int i = 0; i < podcasts.size(); i++) {
                    boolean updated = false;
                    Podcast inFingPodcast = podcasts.get(i);
                    for(Podcast currPodcast: cachedPodcasts) {
                        if(currPodcast.getUrl() != null && currPodcast.getUrl().equals(inFingPodcast.getUrl())) {
                            // Track numbers are 1-based positions in the new list, so existing
                            // rows are renumbered to the new order.
                            updatePodcast(cacheRecordList.get(i), i+1);
                            updated = true;
                            break;
                        }
                    }
                    if(!updated) {
                        addPodcast(cacheRecordList.get(i), issueId, i+1);
                    }
                }
            }
        }

        return success;
    }

    /**
     * Update an existing Podcast record in the database
     * @param cacheRecord The record holding the podcast data
     * @param newNumber The new track number of the podcast
     * @return success of the operation
     */
    private boolean updatePodcast(CacheRecord cacheRecord, int newNumber) {
        // A refreshed podcast that was flagged INVALID_FEED_DATA goes back to AVAILABLE. Any other
        // status, such as DOWNLOADED, is kept.
        boolean success = true;
        if (cacheRecord != null && cacheRecord.getId() != null) {
            String whereClause = "podcast_id"
                    + "='" + cacheRecord.getId() + "'";
            // Create the content values object with the object columns to update
            ContentValues values = new ContentValues();
            values.put("podcast_id", cacheRecord.getId());
            values.put("podcast_number", newNumber);
            values.put("json", cacheRecord.getJson());

            // Get the status of the podcast to see if it is invalid (podcast feed)
            DownloadStatus currentPodcastStatus = getPodcastStatus(cacheRecord.getId());
            if (currentPodcastStatus == DownloadStatus.INVALID_FEED_DATA) {
                updatePodcastStatus(cacheRecord.getId(), DownloadStatus.AVAILABLE);
            }

            // Apply the update
            success = DBAdapter.getInstance().update(Podcast.class.getSimpleName(), values, whereClause);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }

    /**
     * Inserts a single Podcast entry into the Podcast table
     * @param cacheRecord The record holding the podcast data
     * @param clippedIssueId The issue the podcast belongs to
     * @param index The track number of the podcast
     * @return success of the operation
     */
    private boolean addPodcast(CacheRecord cacheRecord, String clippedIssueId, int index) {
        boolean success = true;
        if(!TextUtils.isEmpty(clippedIssueId) && cacheRecord != null) {
            ContentValues values = new ContentValues();
            values.put("podcast_id", cacheRecord.getId());
            values.put("issue_id", clippedIssueId);
            values.put("podcast_number", index);
            values.put("json", cacheRecord.getJson());
            values.put("download_status", DownloadStatus.AVAILABLE.getStatusCode());
            values.put("clipped_status", DBBoolean.FALSE.getStatusCode());
            success = DBAdapter.getInstance().insert(Podcast.class.getSimpleName(), values);
            if (!success) {
                handleSqliteError();
            }
        }
        return success;
    }


    /**
     * Add a pre-prepared list of CacheRecords into the Podcast table.
     * @param podcastList The cache records of the podcasts
     * @param clippedIssueId The issue the podcasts belong to
     * @return success of operation.
     */
    private boolean addPodcasts(ArrayList<CacheRecord> podcastList, 
            String clippedIssueId) {
        boolean success = true;

        if (!TextUtils.isEmpty(clippedIssueId) && podcastList != null 
                && podcastList.size() > 0) {

            // Create list of ContentValues where each element
            // represents a single row 
            ArrayList<ContentValues> valuesArray = new ArrayList<>();

            // Numbers advance only for records with an id, so track numbers have no gaps. Example:
            // records a, (no id), b give a=1 and b=2.
            int podcastNumber = 1;
            for (CacheRecord podcast: podcastList) {

                if (podcast.getId() != null) {
                    // Create values object with the columns to specify
                    ContentValues values = new ContentValues();
                    values.put("podcast_id", podcast.getId());
                    values.put("issue_id", clippedIssueId);
                    values.put("podcast_number", podcastNumber);
                    values.put("json", podcast.getJson());
                    values.put("download_status", DownloadStatus.AVAILABLE.getStatusCode());
                    values.put("clipped_status", DBBoolean.FALSE.getStatusCode());
                    valuesArray.add(values);
                    podcastNumber++;
                }
            }

            // Create a batch of inserts to the database
            success = DBAdapter.getInstance().insertBatch(Podcast.class.getSimpleName(),
                    valuesArray);
            if (!success) {
                handleSqliteError();
            }
        }

        return success;
    }

    /**
     * Get the download status of the podcast file from the in memory hashtable
     * or from database if not in memory
     * @param Url The internet address of the podcast
     * @return download status of podcast
     */
    public DownloadStatus getPodcastStatus(String Url) {
        // Looks in memory first. A status found in the database is cached, so later calls skip the
        // query. Returns null when the URL is unknown.
        DownloadStatus downloadStatus = null;
        if (!TextUtils.isEmpty(Url)) {
            downloadStatus = this.cachedPodcastStatuses.get(Url);
            if (downloadStatus == null) {
                // Specify the columns to return with this query
                String[] queryParams = new String[] {
                        "download_status"
                };

                // Pass in the podcast URL
                String whereClause = "podcast_id"
                        + "='" + Url + "'";

                // Make the query
                Cursor cursor = DBAdapter.getInstance().query(
                        Podcast.class.getSimpleName(), queryParams, whereClause,
                        null, null);
                // Check if a row was found
                if (cursor.moveToFirst()) {
                    int downloadStatusIndex = cursor.getColumnIndex(
                            "download_status");
                    int statusCode = cursor.getInt(downloadStatusIndex);
                    downloadStatus = DownloadStatus.getStatus(statusCode);
                    if(downloadStatus != null) {
                        // Add to memory if not cached
                        this.cachedPodcastStatuses.put(Url, downloadStatus);
                    }
                }
                //Close the cursor
                cursor.close();
            }
        }
        return downloadStatus;
    }

    /** 
     * This function returns a pre-cached podcast list for a single issue. If not currently
     * cached it will be loaded first
     * @param issueId The issue to be searched for podcasts
     * @param isPrefetchCall Whether the list should be rebuilt even if cached
     * @return The list of podcasts associated with the issue
     */
    public ArrayList<Podcast> getPodcastList(String issueId, boolean isPrefetchCall) {
        // Returns null unless the stories with audio of this issue are cached. Only one issue's
        // list is kept at a time.
        ArrayList<Podcast> podcastList = null;
        if (!TextUtils.isEmpty(issueId)) {
            // Get podcasts if they are associated with stories
            List<Story> fullListStories = cachedStoriesWithAudio.get(issueId);
            // isPrefetchCall forces a rebuild even when a list is cached.
            if (fullListStories != null) {
                podcastList = cachedPodcastLists.get(issueId);
                // Retrieve the group of podcasts if not in cache
                if(podcastList == null || isPrefetchCall == true) {
                    podcastList = new ArrayList<>();
                    for (Story story : fullListStories) {
                        for (Story.RelatedItem relatedItem : story.relatedItems)

                            if (relatedItem.type.equalsIgnoreCase(MEDIA_TYPE_AUDIO)
                                    && !TextUtils.isEmpty(relatedItem.url)) {
                                int lastIndex = relatedItem.url.lastIndexOf(".");
                                String suffix = (String) relatedItem.url.subSequence(lastIndex, relatedItem.url.length());
                                if (suffix.contains(".htm") || suffix.contains(".html")) {
                                    continue;
                                }
                                if (getMediaStatus(relatedItem.url) == DownloadStatus.DOWNLOADED) {
                                    Podcast podcast = new Podcast
                                            (relatedItem.title, issueId, story.id, "", relatedItem.url, false);
                                    // Add podcast to playlist
                                    podcastList.add(podcast);
                                    // Add to hash table
                                    cachedPodcastStatuses.put(relatedItem.url, DownloadStatus.DOWNLOADED);
                                }
                            }

                    }
                    // Append the podcasts stored in the database
                    podcastList.addAll(getPodcastListFromDatabase(issueId, true));
                    // Cache them all
                    cachedPodcastLists.clear();
                    // Clearing first keeps only this issue's list in memory.
                    cachedPodcastLists.put(issueId, podcastList);

                }
            }
        }
        return podcastList;
    }

    /** 
     * This helper function returns a podcast list for a single issue from the database.
     */
    private ArrayList<Podcast> getPodcastListFromDatabase(String issueId, boolean onlyValid) {
        // Returns the issue's podcasts in track order. As a side effect, a podcast that belongs to
        // neither a story of the issue nor a section of the issue is flagged INVALID_FEED_DATA in
        // the database.
        ArrayList<Podcast> podcastList = new ArrayList<>();
        Cursor cursor = null;

        final Issue activeIssue = getIssue(issueId);
        final String[] queryParams = new String[] {
                "json",
                "clipped_status" 
        };

        String whereClause = "issue_id='" 
                + issueId + "'";
        String orderBy = "podcast_number" + " ASC";

        cursor = DBAdapter.getInstance().query(Podcast.class.getSimpleName(),
                queryParams, whereClause, null, orderBy);

        // Check if a row was found
        if (cursor.moveToFirst()) {

            // Get the relevant column indexes
            final int podcastJsonIndex = cursor.getColumnIndex("json");
            final int podcastClippedIndex = cursor.getColumnIndex("clipped_status");

            do {
                // Grab the values
                String podcastJson = cursor.getString(podcastJsonIndex);
                int clippedStatusCode = cursor.getInt(podcastClippedIndex);

                boolean isClipped = clippedStatusCode == DBBoolean.TRUE.getStatusCode() ?
                        true: false;

                // Create the podcast object from the retrieved data
                Podcast podcastWrapper = gson.fromJson(podcastJson, Podcast.class);

                // The podcast id is a story id; clipped podcasts resolve it through the clipped
                // stories.
                final String storyId = podcastWrapper.getId();

                final Story story = isClipped ? getClippedStory(storyId): getStory(storyId);
                Issue.Section section = null;

                // The section is looked up by its stored name first, then by its display name.
                if(activeIssue != null) {
                    final String sectionName = podcastWrapper.getSection();
                    section = activeIssue.getSection(sectionName);
                    if(section == null) {
                        section = activeIssue.getSection(ReaderUtils.getSectionNameToDisplay(sectionName));
                    }
                }

                // Because && binds tighter than ||, a podcast is valid when its story belongs to
                // this issue, or when its section exists in the issue.
                boolean isCompleteList = true;
                // Filter out podcasts associated with unavailable items
                if(story != null && !TextUtils.isEmpty(story.issueId) && story.issueId.equals(issueId)
                        || section != null) {
                    isCompleteList = true;
                } else {
                    isCompleteList = false;
                    // Mark podcast as invalid in db
                    if (getPodcastStatus(podcastWrapper.getUrl()) != DownloadStatus.INVALID_FEED_DATA) {
                        // The write is skipped when the podcast is already invalid, so repeated
                        // reads do not rewrite the row.
                        updatePodcastStatus(podcastWrapper.getUrl(), DownloadStatus.INVALID_FEED_DATA);
                    }
                }

                // Add the podcast to the returned list
                if (isCompleteList || !onlyValid) {
                    podcastList.add(podcastWrapper);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return podcastList;
    }
    /**
     * Update the status of the podcast file on the SQL
     * database. Then updates hashtable of cached statuses
     * @param url Identifies the podcast
     * @param status Can be of any value
     * @return success of operation
     */
    public boolean updatePodcastStatus(String url, 
            DownloadStatus status) {

        // Memory is updated even when the database update fails, so in-memory and stored statuses
        // can differ until the next initPodcastStatuses.
        boolean success = true;
        if (!TextUtils.isEmpty(url) && status != null) {
            String whereClause = "podcast_id" + 
                    "='" + url + "'";

            // Create the content values object with the columns to update
            ContentValues values = new ContentValues();
            values.put("download_status", 
                    status.getStatusCode());

            //Update the database
            success = DBAdapter.getInstance().update(
                    Podcast.class.getSimpleName(), values, 
                    whereClause);
            if (!success) {
                handleSqliteError();
            }

            // Must also update hash table
            updatePodcastStatusInMemory(url, status);
        }
        return success;
    }

    /** 
     * Just updates the hashtable of podcast/status key-values in memory
     * @param url Identifies podcast
     * @param status Can be of any value
     */
    public void updatePodcastStatusInMemory(String url, 
            DownloadStatus status) {

        if (!TextUtils.isEmpty(url) && status != null) {

            cachedPodcastStatuses.put(url, status);
        }
    }

    /** 
     * This function populates the hashtable on app start
     * up with all the issueIds of archived issues.
     */
    public void initIssueArchivedStatuses() {
        long beginTime = System.currentTimeMillis();

        Cursor cursor = null;

        // Get all of the archived issues
        String[] queryParams = new String[] {
                "issue_id" };
        // Archived issues are those whose archived column is 1, which updateIssue sets on
        // ARCHIVED.
        String whereClause = "archived" + "=1";
        cursor = DBAdapter.getInstance().query(Issue.class.getSimpleName(),
                queryParams, whereClause, null, null);

        // Check if issues were found
        if (cursor.moveToFirst()) {
            int issueIdIndex = cursor.getColumnIndex("issue_id");
            do {
                // Get the issue ID
                String issueId = cursor.getString(issueIdIndex);

                if (!TextUtils.isEmpty(issueId)) {
                    // Store in memory
                    this.cachedIssueArchivedStatuses.put(issueId, DownloadStatus.ARCHIVED);
                }
            } while (cursor.moveToNext());
        }

        // Release the cursor
        cursor.close();

        long endTime = System.currentTimeMillis();
        long totalTime = endTime - beginTime;
        DebugUtils.Log.i(TAG, "Time to init issue archived statuses (ms): " + totalTime);
    }


    /**
     * Determine if the issue is archived by checking if it's in the hashtable
     * @param issueId: The issue Id of the archived issue
     *
     * @return Whether or not the issue is archived.
     */
    public boolean isIssueArchived(String issueId) {
        // Answers from memory only, filled by initIssueArchivedStatuses and by updateIssue.
        boolean isArchived = false;
        if (!TextUtils.isEmpty(issueId)) {
            isArchived = this.cachedIssueArchivedStatuses.containsKey(issueId);
        }
        return isArchived;
    }


    /**
     * Called after a failed write. It only acts when free space on the data partition is below
     * LOW_SPACE_THRESHOLD; failures with space left are only reported to the caller.
     */
    private void handleSqliteError() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // The cast is applied before multiplying, so the product is computed as a long. Example:
        // 2,000,000 blocks of 4096 bytes is 8,192,000,000, which int would overflow.
        long bytesAvailable = (long) stat.getAvailableBlocks() *
                stat.getBlockSize();
        if (bytesAvailable < LOW_SPACE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // lastLowSpaceBroadcast starts at 0, so the first low-space failure always broadcasts.
            if (now - lastLowSpaceBroadcast > DELAY_BETWEEN_LOW_SPACE_BROADCASTS) {
                DebugUtils.Log.i(TAG, "Broadcast low storage space");
                Intent intent = BaseActivity.createLowMemoryIntent();
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                lastLowSpaceBroadcast = now;
            }
        }
    }

    /**
     * Cancel the download of the specified issue: deletes the issue content
     * from disk and the database, and marks the issue as available again.
     *
     * @param issueId the ID of the issue for which to cancel download operations.
     */
    public void cancelIssueDownload(String issueId) {
        if (!TextUtils.isEmpty(issueId)) {
            CancelIssueAsyncTask issueTask = new CancelIssueAsyncTask();
            // execute() uses AsyncTask's shared serial executor. Cancels therefore run one at a
            // time, in order, together with other execute() tasks of this class.
            issueTask.execute(issueId);
        }
    }


    public void archiveIssues(ArrayList<String> issueIds) {
        // While a manual archive is running, a further request is ignored and its issue list is
        // not queued.
        if (archiveIssuesAsyncTask == null || !archiveIssuesAsyncTask.isRunning()) {
            archiveIssuesAsyncTask = new ArchiveIssuesAsyncTask(issueIds);
            archiveIssuesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    /**
     * Runs the task without a list, which makes it select issues by age and last access itself.
     */
    public void autoArchiveIssues() {
        if (autoArchiveIssuesAsyncTask == null || !autoArchiveIssuesAsyncTask.isRunning()) {
            autoArchiveIssuesAsyncTask = new ArchiveIssuesAsyncTask();
            autoArchiveIssuesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    private void broadcastIssueArchiveInProgress() {
        Intent intent = new Intent(appContext.getString(R.string.ACTION_ISSUE_ARCHIVE_IN_PROGRESS));
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    private void broadcastIssueArchived() {
        Intent intent = new Intent(appContext.getString(R.string.ACTION_ISSUE_ARCHIVED));
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        // The home screen widget is refreshed together with the archive broadcast.
        WidgetProvider.updateWidget();
    }

    private void broadcastIssueDownloadCancelCompleted() {
        Intent intent = new Intent(appContext.getString(R.string.ACTION_ISSUE_DOWNLOAD_CANCEL_COMPLETED));
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Copies json, article_content and content_complete from the Story row into a new Clippings
     * row, together with the issue and section metadata held on the story.
     */
    private boolean addClipping(Story story, long time) {
        ContentValues values = new ContentValues();
        values.put("story_id", story.id);
        values.put("issue_id", story.issueId);
        values.put("special_section_index", story.specialSectionIndex);
        values.put("position_in_section", story.positionInSection);
        values.put("section_item_count", story.sectionItemCount);
        values.put("clipped_issue_date", story.clippedIssueDate);
        values.put("clipped_issue_title", story.clippedIssueTitle);

        // When the Story row is not found, the clipping is stored with empty json and content and
        // content_complete 0.
        String json = "";
        String articleContent = "";
        int contentComplete = 0;
        Cursor cursor = null;
        try {
            // Get story cursor
            String[] queryParams = new String[]{
                    "json",
                    "article_content",
                    "content_complete"
            };

            String whereClause = "story_id='"
                    + story.id + "'";

            cursor = DBAdapter.getInstance().query(Story.class.getSimpleName(),
                    queryParams, whereClause, null, null);

            // Create values object with the story data as values
            if (cursor.moveToFirst()) {
                // Grab all the values
                int storyJsonIndex = cursor.getColumnIndex("json");
                int storyArticleContentIndex = cursor.getColumnIndex("article_content");
                int storyContentCompleteIndex = cursor.getColumnIndex("content_complete");
                json = cursor.getString(storyJsonIndex);
                articleContent = cursor.getString(storyArticleContentIndex);
                // getColumnIndex returns -1 for a column the cursor lacks, and then
                // content_complete stays 0.
                if (storyContentCompleteIndex > -1) {
                    contentComplete = cursor.getInt(storyContentCompleteIndex);
                }
            }
        } catch (SQLiteFullException e) {
            DebugUtils.Log.e(TAG, "addClipping: out of space", e);
            handleSqliteError();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        // values to add
        values.put("json", json);
        values.put("article_content", articleContent);
        values.put("content_complete", contentComplete);
        if (story.pageCounts != null) {
            values.put("page_counts", serializePageCounts(story.pageCounts));
        }
        if (story.clippedPageCounts != null) {
            values.put("clipped_page_counts", serializePageCounts(story.clippedPageCounts));
        }
        values.put("clipped_time", time);

        // Apply the updates
        boolean success = DBAdapter.getInstance().insert("Clippings", values);
        if (!success) {
            handleSqliteError();
        }

        return success;
    }


    /**
     * Updates memory first, then the Story row, then either adds a Clippings row with a copy of
     * the story folder, or deletes the clipping, its folder and any audio playing from it.
     */
    private void updateClippedStory(Story story, long time, boolean clipped) {
        if (story == null || TextUtils.isEmpty(story.id)) {
            return;
        }

        // Update local memory cache
        if (clipped) {
            // The clipped map changes first, so getClippedStory and hasStoryClipped reflect the
            // new state before the database writes finish.
            this.cachedClippedStories.put(story.id, story);
        } else {
            this.cachedClippedStories.remove(story.id);
        }

        // Update database story
        String whereClause = "story_id='"
                + story.id + "'";

        // Create the content values object with the object columns
        // to update
        ContentValues values = new ContentValues();
        values.put("clipped_status",
                clipped ? DBBoolean.TRUE.getStatusCode()
                        : DBBoolean.FALSE.getStatusCode());

        // Apply the updates
        boolean success = DBAdapter.getInstance().update(Story.class.getSimpleName(), values,
                whereClause);
        if (clipped) {
            // The Clippings row takes a snapshot of the Story row. The clipping can then still be
            // read after the issue's Story rows are deleted by an archive or a cancel.
            addClipping(story, time);
            ReaderUtils.copyStoryToClippingsFolder(story.issueId, story.id);
        } else {
            String whereClause1 = "story_id='"
                    + story.id + "'";
            success = DBAdapter.getInstance().delete("Clippings", whereClause1, null);

            // Check if this clipped story has audio that is currently playing
            if (story.hasAudio()) {
                PodcastManager podcastManager = PodcastManager.getInstance();
                Podcast activePodcast = podcastManager.getCurrentPodcast();
                // Check if this active podcast belongs to the clipped story
                if (!clipped
                        && activePodcast != null
                        && activePodcast.getId() != null
                        && activePodcast.getId().equalsIgnoreCase(story.id)
                        && podcastManager.isClippedAudio()) {
                    // Stop the clipped audio of this story
                    podcastManager.stopService(true);
                }
            }

            // Delete the story from the clippings folder
            ReaderUtils.deleteStoryFromClippingsFolder(story.issueId, story.id);
            // The note flag is cleared together with the clippings folder.
            story.hasNote = false;
        }
        if (!success) {
            handleSqliteError();
        }

    }


    /**
     * Returns true only when this call stopped clipped audio that was playing. A story without an
     * issue id returns false and changes nothing.
     */
    private boolean updateClippedPodcast(Story story, boolean clipped) {

        boolean podcastStopped = false;

        if (story == null || TextUtils.isEmpty(story.issueId)) {
            return podcastStopped;
        }

        // The podcast is deleted only when unclipping a story whose issue is archived and neither
        // downloaded nor downloading. Otherwise the issue still owns the podcast and only its
        // clipped flag changes.
        boolean deletePodcast = !clipped && isIssueNotAvailable(story.issueId);
        Podcast podcastWrapper = null;
        boolean isRelatedToClippedStory = false;

        // Get the list of podcasts associated with this story
        ArrayList<Podcast> podcastList = getPodcastList(story.issueId, false);
        if (podcastList == null) {
            podcastList = getPodcastListFromDatabase(story.issueId, false);
        }
        if (podcastList != null && podcastList.size() > 0) {

            // Get the podcast associated with the clipped story
            for (Podcast podcast : podcastList) {

                String sectionName = ReaderUtils.getSectionNameToDisplay(podcast.getSection());
                // A podcast without an id belongs to a whole section and matches by display
                // section name. A podcast whose id equals the story id belongs to the story and
                // ends the search. So a story podcast wins over section ones, and without one the
                // last matching section podcast is used.
                if (TextUtils.isEmpty(podcast.getId()) 
                        && !TextUtils.isEmpty(sectionName)
                        && sectionName.equalsIgnoreCase(story.section)) {

                    // The podcast belongs to the story's section
                    isRelatedToClippedStory = true;
                    podcastWrapper = podcast;
                } else if (!TextUtils.isEmpty(podcast.getId()) && podcast.getId().equals(story.id)) {
                    // The podcast belongs to the story itself
                    podcastWrapper = podcast;
                    break;
                }
            }
        }

        // Is this deleted story section related to any of the previous/current clipped stories
        // If so keep the podcast in the database
        if (isRelatedToClippedStory) {

            // A section podcast stays clipped while another clipped story from the same issue and
            // section exists. The story being processed is still in the clipped map at this point,
            // so it is skipped by id.
            ArrayList<Story> clippedStories = getClippedStories();

            for (Story clippedStory : clippedStories) {

                // Ignore the story that is being processed
                if (clippedStory.id.equals(story.id)) {
                    continue;
                }

                String itemSectionName = podcastWrapper.getSection();
                if (clippedStory.section.equals(itemSectionName)) {
                    // Check if this story is from the same issue as the clipped podcast
                    if (clippedStory.issueId != null && clippedStory.issueId.equals(story.issueId)) {

                        // Forcing clipped to true turns the unclip into a write of clipped_status
                        // TRUE and blocks the audio stop below.
                        clipped = true;
                        deletePodcast = false;

                        // Another clipped story still uses this podcast
                        break;
                    }
                }
            }
        }

        // Check if there is a podcast associated with a clipped story
        if (podcastWrapper == null) {
            // Without a match in the issue's list, the first clipped podcast for this story is
            // used. Its matching is by story id or by section within the same issue.
            final ArrayList<Podcast> clippedPodcastList = getClippedPodcastList(story);
            if (clippedPodcastList.size() > 0) {
                // Pick the first one
                podcastWrapper = clippedPodcastList.get(0);
            }
        }

        if (podcastWrapper != null) {

            boolean success = true;
            // The podcast_id column holds the podcast URL, so the row is selected by URL.
            final String whereClause = "podcast_id='" + podcastWrapper.getUrl() + "'";
            // The playing podcast is compared by file name rather than by URL, so the same file is
            // recognised under either URL form.
            final PodcastManager podcastManager = PodcastManager.getInstance();

            // Check if the podcast being unclipped is the clipped audio currently in use
            if (!clipped && podcastManager.isClippedAudio() 
                    && (podcastManager.getCurrentPodcast() != null)
                    && (CacheUtils.getPodcastFilename(podcastWrapper.getUrl())
                            .equals(CacheUtils.getPodcastFilename(podcastManager.getCurrentPodcast().getUrl())))) {

                // Stop the clipped audio
                podcastManager.stopService(true);
                podcastStopped = true;
            }

            if (deletePodcast) {

                // Delete clipped podcast
                success = DBAdapter.getInstance().delete(Podcast.class.getSimpleName(), whereClause, null);

                // The issue folder is removed only once its last file is gone. Other clipped
                // podcasts of the same issue keep it alive.
                File podcastFile = new File(CacheUtils.getPodcastPath(podcastWrapper.getUrl(), story.issueId));
                podcastFile.delete();
                File issueDir = CacheUtils.getIssueDirectory(story.issueId);
                if (issueDir != null && issueDir.listFiles() != null && issueDir.listFiles().length == 0) {
                    // Delete the directory if it is now empty
                    CacheUtils.deleteFolder(issueDir);
                }

            } else {

                // Create the content values object with the object columns to update
                final ContentValues values = new ContentValues();
                values.put("clipped_status", 
                        clipped ? DBBoolean.TRUE.getStatusCode()
                                : DBBoolean.FALSE.getStatusCode());

                // Apply the updates
                success = DBAdapter.getInstance().update(Podcast.class.getSimpleName(), values,
                        whereClause);
            }

            if (!success) {
                handleSqliteError();
            }
        }

        return podcastStopped;
    }

    /**
     * Deletes the story's video rows when unclipping a story whose issue is no longer available;
     * otherwise only clipped_status is written.
     */
    public void updateClippedVideo(Story story, boolean clipped) {
        if (story == null || TextUtils.isEmpty(story.issueId)) {
            return;
        }

        // If the video's issue is not available and it is being unclipped
        // then make sure that we delete it.
        boolean deleteVideo = !clipped && isIssueNotAvailable(story.issueId);

        final String whereClause = "story_id='" + story.id + "'";
        boolean success = true;
        if (deleteVideo) {
            success = DBAdapter.getInstance().delete(Video.class.getSimpleName(),
                    whereClause, null);
        } else {

            // Database update for videos
            // Create the content values object with the object columns to update
            final ContentValues values = new ContentValues();
            values.put("clipped_status",
                    clipped ? DBBoolean.TRUE.getStatusCode() : DBBoolean.FALSE.getStatusCode());

            // Apply the updates
            success = DBAdapter.getInstance().update(Video.class.getSimpleName(), values,
                    whereClause);
        }

        if (!success) {
            handleSqliteError();
        }
    }

    /**
     * Loads only when the clipped map is empty, so later calls do nothing until every clipping is
     * removed. hasStoryClipped, addStories and the clipped video and podcast lookups read this
     * map.
     */
    public void cacheClippedStories() {
        long beginTime = System.currentTimeMillis();

        if (cachedClippedStories.size() == 0) {

            Cursor cursor = null;

            try  
            {
                // Specify the columns to return with this query
                String[] queryParams = new String[] { 
                        "issue_id",
                        "json", 
                        "article_content", 
                        "page_counts",
                        "special_section_index",
                        "position_in_section",
                        "section_item_count",
                        "clipped_page_counts",
                        "clipped_issue_date",
                        "clipped_time",
                        "clipped_issue_title" };

                // Make the query
                cursor = DBAdapter.getInstance().query("Clippings",
                        queryParams, null, null, null);

                // Check if the story was found
                if (cursor.moveToFirst()) {
                    // Grab the json
                    int issueIdIndex = cursor.getColumnIndex("issue_id");
                    int jsonIndex = cursor.getColumnIndex("json");
                    int articleColumnIndex = cursor.getColumnIndex("article_content");
                    int pageCountIndex = cursor.getColumnIndex("page_counts");
                    int specialSectionIndex = cursor.getColumnIndex("special_section_index");
                    int positionInSectionIndex = cursor.getColumnIndex("position_in_section");
                    int sectionItemCountIndex = cursor.getColumnIndex("section_item_count");
                    int clippedPageCountIndex = cursor.getColumnIndex("clipped_page_counts");
                    int clippedIssueDateIndex = cursor.getColumnIndex("clipped_issue_date");
                    int clippedIssueTitleIndex = cursor.getColumnIndex("clipped_issue_title");
                    int clippedTimeIndex = cursor.getColumnIndex("clipped_time");
                    do {
                        String issueId = cursor.getString(issueIdIndex);
                        String json = cursor.getString(jsonIndex);
                        String articleContent = cursor.getString(articleColumnIndex);
                        String pageCount = cursor.getString(pageCountIndex);

                        int specialSectionIndexInt = cursor.getInt(specialSectionIndex);
                        int positionInSectionInt = cursor.getInt(positionInSectionIndex);
                        int sectionItemCountInt = cursor.getInt(sectionItemCountIndex);
                        long clippedIssueDate = cursor.getLong(clippedIssueDateIndex);
                        String clippedIssueTitle = cursor.getString(clippedIssueTitleIndex);
                        long clippedTime = cursor.getLong(clippedTimeIndex);

                        String clippedPageCounts = cursor.getString(clippedPageCountIndex);

                        StoryWrapper storyWrapper = gson.fromJson(json,
                                StoryWrapper.class);
                        if (storyWrapper != null) {
                            Story story = storyWrapper.getStory();
                            if (story != null) {
                                if (TextUtils.isEmpty(story.issueId)) {
                                    story.issueId = issueId;
                                }
                                story.normalizedContent = articleContent;
                                story.pageCounts = deserializePageCounts(pageCount);
                                story.specialSectionIndex = specialSectionIndexInt;
                                story.section = ReaderUtils.getSectionNameToDisplay(story.section);
                                story.positionInSection = positionInSectionInt;
                                story.sectionItemCount = sectionItemCountInt;
                                story.clippedPageCounts = deserializePageCounts(clippedPageCounts);
                                story.clippedIssueDate = clippedIssueDate;
                                story.clippedTime = clippedTime;
                                story.hasClipped = true;
                                story.hasNote = CacheUtils.hasNoteFile(story.issueId, story.id);

                                // Older clippings may lack a stored title. Those fall back to the
                                // issue's current title, and keep none when the issue cannot be
                                // loaded.
                                if (!TextUtils.isEmpty(clippedIssueTitle)) {
                                    // This clipped story has a stored copy of the Issue title.
                                    story.clippedIssueTitle = clippedIssueTitle;

                                } else {
                                    // No stored title, so take it from the issue
                                    Issue issue = getIssue(story.issueId);
                                    if (issue != null) {
                                        story.clippedIssueTitle = issue.title;
                                    }
                                }
                                this.cachedClippedStories.put(story.id, story);
                            }
                        }
                    } while (cursor.moveToNext());

                }
            } catch (SQLiteFullException e) {
                DebugUtils.Log.e(TAG, "cacheClippedStories: out of space", e);
                handleSqliteError();
            } finally {
                // Release the cursor no matter what happens.
                if (cursor != null) {
                    cursor.close();
                }
            }

            long endTime = System.currentTimeMillis();
            long totalTime = endTime - beginTime;
            DebugUtils.Log.i(TAG, "Time to cache clipped stories (ms): " + totalTime);
        }
    }

    public ArrayList<Story> getClippedStories() {
        ArrayList<Story> clippingsList = new ArrayList<>(this.cachedClippedStories.values());
        return clippingsList;
    }

    public Story getClippedStory(String storyId) {
        return !TextUtils.isEmpty(storyId) ? this.cachedClippedStories.get(storyId) : null;
    }

    public void processStoryClipped(String storyId, boolean shouldMarkNote) {
        // Each call replaces the field with a new task. The field only tracks the latest task and
        // does not stop an earlier one from running.
        clippingsAsyncTask = new ClippingsAsyncTask(storyId, shouldMarkNote);
        clippingsAsyncTask.execute();
    }

    public void processStoryClipped(ArrayList<String> storyIds) {
        clippingsAsyncTask = new ClippingsAsyncTask(storyIds);
        clippingsAsyncTask.execute();
    }

    // When a note is saved an update is required to the cached stories in order
    // ensure the hasNote flag is up to date.
    public void updateStoryClipped(String storyId, boolean hasNote) {
        // Only clipped stories already in memory get the new note flag, and only they trigger the
        // broadcast.
        if (storyId != null) {
            Story story = cachedClippedStories.get(storyId);
            if (story != null) {
                story.hasNote = hasNote;
                cachedClippedStories.put(storyId, story);
                // Force the Clippings to refresh the notes
                NoteUtils.broadcastNoteStatusChange();
            }
        }
    }

    /**
     * Answers from memory only, so the answer depends on cacheClippedStories having run.
     */
    public boolean hasStoryClipped(String storyId) {
        return cachedClippedStories.containsKey(storyId);
    }

    /**
     * Checks if an issue is archived and is neither downloaded nor being
     * downloaded.
     * @return true if the issue is not available, otherwise false.
     */
    public boolean isIssueNotAvailable(String issueId) {
        // Example: an issue that was archived and later downloaded again stays in the archived
        // map, but its DOWNLOADED status makes it available.
        DownloadStatus status = getIssueStatus(issueId);
        return isIssueArchived(issueId)
                && status != DownloadStatus.DOWNLOADED
                && status != DownloadStatus.IN_PROGRESS;
    }

    private void broadcastClippingStatusChange(boolean podcastStopped) {
        // Clipping has changed - broadcast a UI update
        Intent clippingsUpdatedIntent = new Intent(appContext.getString(R.string.ACTION_CLIPPINGS_UPDATED));
        clippingsUpdatedIntent.putExtra(appContext.getString(R.string.tag_podcast_stopped), podcastStopped);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(clippingsUpdatedIntent);
    }

    /**
     * Returns the file names of the clipped podcasts of an issue.
     *
     * @param issueId The ID of the issue.
     *
     * @return The file names of the issue's clipped podcasts.
     */
    private ArrayList<String> getClippedPodcastFileNames(String issueId) {
        // Returns the file names of the clipped podcasts of an issue. These are the files the
        // cancel and archive tasks keep when they delete the issue folder.
        ArrayList<String> clippedPodcastFileNames = new ArrayList<>();

        String[] queryParams = new String[] { "json" };
        String whereClause = "issue_id='" + issueId + "' AND clipped_status="
                + DBBoolean.TRUE.getStatusCode();
        Cursor cursor = DBAdapter.getInstance().query(Podcast.class.getSimpleName(),
                queryParams, whereClause, null, null);

        if (cursor.moveToFirst()) {
            int jsonIndex = cursor.getColumnIndex("json");
            do {
                String podcastJson = cursor.getString(jsonIndex);
                Podcast podcast = gson.fromJson(podcastJson, Podcast.class);
                String podcastFileName = CacheUtils.getPodcastFilename(podcast.getUrl());
                clippedPodcastFileNames.add(podcastFileName);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return clippedPodcastFileNames;
    }

    /**
     * Caches the clipped podcasts from the database, along with the audio
     * related to the clipped stories.
     */
    public void cacheClippedPodcasts() {
        // The list is rebuilt from the clipped Podcast rows, and then the clipped stories' own
        // audio is appended.
        cachedClippedPodcastList.clear();

        String[] queryParams = new String[] {
                "issue_id",
                "json" };
        String whereClause = "clipped_status='" + DBBoolean.TRUE.getStatusCode() + "'";
        Cursor cursor = DBAdapter.getInstance().query(Podcast.class.getSimpleName(),
                queryParams, whereClause, null, null);

        if (cursor.moveToFirst()) {
            int issueIdIndex = cursor.getColumnIndex("issue_id");
            int jsonIndex = cursor.getColumnIndex("json");
            do {
                String clippedIssueId = cursor.getString(issueIdIndex);
                String podcastJson = cursor.getString(jsonIndex);
                Podcast podcast = gson.fromJson(podcastJson, Podcast.class);
                if (podcast != null) {
                    podcast.setClippedIssueId(clippedIssueId);
                    cachedClippedPodcastList.add(podcast);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        cacheClippedPodcastStatuses();
    }

    /**
     * Adds the audio related to the clipped stories to the clipped podcast
     * list and marks it as downloaded.
     */
    private void cacheClippedPodcastStatuses() {
        // Audio links of clipped stories are added as clipped podcasts and marked DOWNLOADED,
        // without checking the media table. Links whose final extension contains ".htm" are web
        // pages and are skipped.
        ArrayList<Story> clippedStories = getClippedStories();
        for (Story story : clippedStories) {
            if (story != null && story.relatedItems != null) {
                for (Story.RelatedItem relatedItem : story.relatedItems) {
                    if (relatedItem.type.equalsIgnoreCase(MEDIA_TYPE_AUDIO)
                            && !TextUtils.isEmpty(relatedItem.url)) {
                        int lastIndex = relatedItem.url.lastIndexOf(".");
                        String suffix = relatedItem.url.substring(lastIndex, relatedItem.url.length());
                        if (!suffix.contains(".htm") && !suffix.contains(".html")) {
                            Podcast podcast = new Podcast(relatedItem.title, story.issueId, story.id, "",
                                    relatedItem.url, true);
                            cachedClippedPodcastList.add(podcast);
                            cachedPodcastStatuses.put(relatedItem.url, DownloadStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the clipped podcasts that belong to a clipped story, either
     * directly or through the story's section within the same issue.
     */
    public ArrayList<Podcast> getClippedPodcastList(Story clippedStory) {
        ArrayList<Podcast> clippedPodcasts = new ArrayList<>();

        // A podcast belongs to a clipped story either by story id, or by section when the
        // podcast's clipped issue id equals the story's issue id.
        if (clippedStory != null && clippedStory.id != null && clippedStory.issueId != null) {
            for (Podcast podcast : cachedClippedPodcastList) {
                if (!TextUtils.isEmpty(podcast.getId()) && podcast.getId().equals(clippedStory.id)) {
                    clippedPodcasts.add(podcast);
                } else if (!TextUtils.isEmpty(podcast.getSection())
                        && podcast.getSection().equals(clippedStory.section)
                        && clippedStory.issueId.equals(podcast.getClippedIssueId())) {
                    clippedPodcasts.add(podcast);
                }
            }
        }
        return clippedPodcasts;
    }

    /**
     * Returns whether or not a clipped story has any clipped audio.
     */
    public boolean hasClippedAudio(Story clippedStory) {
        // Uses the same matching as getClippedPodcastList and returns at the first match.
        if (clippedStory != null && clippedStory.id != null && clippedStory.issueId != null) {
            for (Podcast podcast : cachedClippedPodcastList) {
                if (!TextUtils.isEmpty(podcast.getId()) && podcast.getId().equals(clippedStory.id)) {
                    return true;
                }
                if (!TextUtils.isEmpty(podcast.getSection())
                        && podcast.getSection().equals(clippedStory.section)
                        && clippedStory.issueId.equals(podcast.getClippedIssueId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the last issue of the last month of an issue list.
     */
    public Issue getLatestIssue(ArrayList<ArrayList<Issue>> issueList) {
        // getIssueList sorts ascending by date, so the latest issue is the last entry of the last
        // month.
        if (issueList != null && issueList.size() > 0) {
            ArrayList<Issue> lastMonth = issueList.get(issueList.size() - 1);
            if (lastMonth.size() > 0) {
                return lastMonth.get(lastMonth.size() - 1);
            }
        }
        return null;
    }

    private class ClippingsAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        private String storyId;
        private ArrayList<String> storyIds;
        private boolean shouldMarkNote;

        public ClippingsAsyncTask(String storyId, boolean shouldMarkNote) {
            this.storyId = storyId;
            this.shouldMarkNote = shouldMarkNote;
        }

        public ClippingsAsyncTask(ArrayList<String> storyIds) {
            this.storyIds = storyIds;
            this.shouldMarkNote = false;
        }

        @Override
        protected Boolean doInBackground(Void... vargs) {
            boolean podcastStopped = false;
            // Do all the stories
            if (storyIds != null) {
                for (String id : storyIds) {
                    boolean state = processClipped(id, shouldMarkNote);
                    if (state) {
                        // A clipped podcast was stopped
                        podcastStopped = true;
                    }
                }
            } else {
                podcastStopped = processClipped(storyId, shouldMarkNote);
            }
            return podcastStopped;
        }

        @Override
        protected void onPostExecute(Boolean podcastStopped)
        {
            broadcastClippingStatusChange(podcastStopped);
            NoteUtils.broadcastNoteStatusChange();
        }

        /**
         * Toggles one story's clipped state and returns whether clipped audio was stopped. A story
         * found in neither the issue data nor the clippings leaves state false, and every step
         * below returns early on the null story.
         */
        private boolean processClipped(String storyId, boolean shouldMarkNote) {

            Story story = getStory(storyId);
            boolean state = false;
            long time = 0;
            // A story loaded from its issue flips its flag. A story known only from clippings can
            // only be unclipped.
            if (story != null) {

                // Toggle the clipped state of the story
                story.hasClipped = !story.hasClipped;
                state = story.hasClipped;

            } else {

                // The story is only available from clippings, so it is being unclipped
                story = getClippedStory(storyId);
                state = false;
            }

            // Clip time, issue date, title and section data are filled only when clipping. When
            // unclipping, time stays 0 and is not stored.
            if (state) {
                // Adding a clipping so record the timestamp and issue title
                time = System.currentTimeMillis();
                story.clippedTime = time;
                final Issue issue = getIssue(story.issueId);

                if (issue != null) {
                    story.clippedIssueDate = DownloadUtils.getTime(issue.date);
                    story.clippedIssueTitle = issue.title;

                    Issue.Section section = issue.getSection(story.section);
                    if (section != null) {
                        story.specialSectionIndex = section.specialSectionIndex;
                        story.sectionItemCount = section.sectionItemCount;
                    }
                }

                if (shouldMarkNote) {
                    story.hasNote = true;
                }
            }

            // Update podcast and find out whether a clipped podcast was stopped
            boolean podcastStopped = updateClippedPodcast(story, state);

            // Podcast and video are updated before updateClippedStory changes the clipped map.
            // updateClippedPodcast still finds the story among the clipped stories and skips it by
            // id.
            updateClippedVideo(story, state);

            // Runs last because it writes the in-memory clipped map and the Clippings table that
            // the two steps above read.
            updateClippedStory(story, time, state);

            return podcastStopped;
        }
    };

    /**
     * Cancelling removes an issue's files and rows and returns it to AVAILABLE. Clipped podcasts
     * and videos keep both their rows and their files.
     */
    private class CancelIssueAsyncTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            String issueId = params[0];
            if (!TextUtils.isEmpty(issueId)) {
                // Delete the issue folder, keeping the clipped podcasts
                ArrayList<String> clippedPodcasts = getClippedPodcastFileNames(issueId);
                // Files are deleted before the rows. The clipped podcast names come from Podcast
                // rows that this task never deletes.
                File dirs = CacheUtils.getFilesDir();
                File issueDir = new File(dirs, issueId);
                CacheUtils.deleteFolder(issueDir, clippedPodcasts);

                // Update database
                String whereClause = "issue_id" + "=" + "'" + issueId + "'";
                DBAdapter.getInstance().delete("Media", whereClause, null);

                whereClause = "issue_id" + "=" 
                        + "'" + issueId + "' AND "+ "clipped_status" + "!=" 
                        + DBBoolean.TRUE.getStatusCode();
                DBAdapter.getInstance().delete(Podcast.class.getSimpleName(), 
                        whereClause, null);
                DBAdapter.getInstance().delete(Video.class.getSimpleName(), 
                        whereClause, null);

                // All Story rows of the issue go. Clipped stories survive through the copies
                // addClipping stored in the Clippings table.
                whereClause = "issue_id" + "=" + "'" + issueId + "'";
                DBAdapter.getInstance().delete(Story.class.getSimpleName(), whereClause, null);

                // Mark issue status as AVAILABLE
                cachedIssueStatuses.put(issueId, DownloadStatus.AVAILABLE);

                // Prepares the cover video statuses to reflect the change 
                // in video caching statuses
                initCoverVideoStatuses();

                // Update the issue status
                updateIssue(issueId, null, DownloadStatus.AVAILABLE, false, false, false, true);

                // Sent from the worker thread after the last database write, so receivers see the
                // final state.
                broadcastIssueDownloadCancelCompleted();
            }
            return null;
        }

    }
    /**
     * One instance serves manual archiving with a given list, another serves the automatic run
     * with no list. Each guards only against overlapping with itself, so a manual and an automatic
     * archive can run at the same time.
     */
    private class ArchiveIssuesAsyncTask extends AsyncTask<Void, Void, Void>
    {
        private boolean isRunning;
        private ArrayList<String> issueIds;
        
        public ArchiveIssuesAsyncTask() {
            
        }

        public ArchiveIssuesAsyncTask(ArrayList<String> issueIds) {
            this.issueIds = issueIds;
        }

        public boolean isRunning() {
            return isRunning;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // isRunning is set on the worker thread and cleared in onPostExecute on the main
            // thread. It is the flag archiveIssues and autoArchiveIssues check before starting a
            // new task.
            isRunning = true;
            // Without a list of issues, all downloaded issues that are more
            // than 90 days old and have not been accessed in more than 30
            // days are archived.
            boolean autoArchive = false;
            // A null list means this is the automatic run. The query fills issueIds, and leaves it
            // null when nothing qualifies, which skips all the work below.
            if (issueIds == null) {

                // There is no list of issues therefore we need to run auto
                // archive
                long currentTime = System.currentTimeMillis();
                // Example: with now = 10,000,000,000 ms, thirtyDaysAgo is 7,408,000,000 and
                // ninetyDaysAgo is 2,224,000,000. An issue qualifies only when both its date and
                // its last access are older than these limits.
                long thirtyDaysAgo = currentTime - THIRTY_DAYS;
                long ninetyDaysAgo = currentTime - NINETY_DAYS;

                Cursor cursor = null;

                // Get list of downloaded issues
                String[] queryParams = new String[] {
                        "issue_id" };
                // last_accessed is written from System.currentTimeMillis(), so both limits are
                // epoch milliseconds. issue_date is compared in that same unit.
                String whereClause = "download_status"
                        + "="
                        + DownloadStatus.DOWNLOADED.getStatusCode()
                        + " AND "
                        + "issue_date"
                        + "<"
                        + ninetyDaysAgo
                        + " AND "
                        + "last_accessed" 
                        + "<" + thirtyDaysAgo;
                cursor = DBAdapter.getInstance().query(
                        Issue.class.getSimpleName(), queryParams,
                        whereClause, null, null);
                // Check if issues were found
                if (cursor.moveToFirst()) {
                    issueIds = new ArrayList<>();
                    int issueIdIndex = cursor.getColumnIndex("issue_id");
                    do {
                        String issueId = cursor.getString(issueIdIndex);
                        if (!TextUtils.isEmpty(issueId)) {
                            issueIds.add(issueId);
                        }
                    } while (cursor.moveToNext());
                }

                // Close the cursor as we're finished with it
                cursor.close();

                // Now that we have a list of issue ids lets flag the type of
                // archive request we're doing
                autoArchive = true;
            }

            if (issueIds != null) {
                // This code allows us to log the issue in the event of a crash
                String issueIdsString = issueIds.toString();
                Crittercism.leaveBreadcrumb("CacheManager.ArchiveIssuesAsyncTask.doInBackground(): IssueIds="
                        + issueIdsString);
    
                // Mark each issue as "Archiving ..."
                for (String issueId : issueIds) {
                    // Every issue is marked as being archived, with one broadcast, before the slow
                    // per-issue deletion starts. The UI can then show all of them as archiving at
                    // once.
                    cachedIssueStatuses.put(issueId, DownloadStatus.ARCHIVE_IN_PROGRESS);
                }
                broadcastIssueArchiveInProgress();
    
                // Cancel issue downloads and delete the data
                for (String issueId : issueIds) {
                    // Analytics logging
                    Issue issue = getIssue(issueId);
                    if (issue != null) {
                        AnalyticsManager.logIssueEvent("Delete Issue", issue.date,
                                issue.title,
                                autoArchive ? "issue.archive.auto" : "issue.archive.manual");
                    }

                    // Cancel all podcast and other downloads for this issue
                    DownloadManager.getInstance(appContext).cancelAuxIssueDownloads(issueId);
    
                    // If podcast playing is from the Issue that is about to be archived
                    PodcastManager pm = PodcastManager.getInstance();
                    // Playback is stopped only for the non-clipped playlist of this issue. Clipped
                    // audio keeps playing because its file is not deleted below.
                    if (issueId != null
                            && issueId.equals(pm.getPlaylistIssueId()) 
                            && !pm.isClippedAudio()) {
                        // Stop the podcast
                        pm.stopService(true);
                    }
    
                    // Delete the issue's media, unclipped podcasts and videos, and stories from the database
                    String whereClause = "issue_id" + "=" + "'" + issueId + "'";
                    DBAdapter.getInstance().delete("Media", whereClause, null);
    
                    // Clipped podcasts and videos keep their rows so the clippings screen can
                    // still use them after the issue is gone.
                    whereClause = "issue_id" + "=" 
                            + "'" + issueId + "' AND "+ "clipped_status" + "!=" 
                            + DBBoolean.TRUE.getStatusCode();
                    DBAdapter.getInstance().delete(Podcast.class.getSimpleName(), 
                            whereClause, null);
                    DBAdapter.getInstance().delete(Video.class.getSimpleName(), 
                            whereClause, null);
    
                    whereClause = "issue_id" + "=" + "'" + issueId + "'";
                    DBAdapter.getInstance().delete(Story.class.getSimpleName(), whereClause, null);
    
                    // Delete from device, keeping the clipped podcasts
                    ArrayList<String> clippedPodcasts = getClippedPodcastFileNames(issueId);
                    // The clipped podcast file names were read after the unclipped Podcast rows
                    // were deleted. The clipped rows survive that delete, so the list of files to
                    // keep is still complete.
                    File dirs = CacheUtils.getFilesDir();
                    File issueDir = new File(dirs, issueId);
                    CacheUtils.deleteFolder(issueDir, clippedPodcasts);

                    // Issue is getting archived so delete all cached content 
                    // for this issue and force recaching
                    deleteCachedContent(issueId, true);
    
                    // The in-memory status is set before the database write, so readers on other
                    // threads see ARCHIVED even if the update below fails.
                    cachedIssueStatuses.put(issueId, DownloadStatus.ARCHIVED);
    
                    // Update the issue status to archived
                    updateIssue(issueId, null, DownloadStatus.ARCHIVED, false, false, false, true);
                }
    
                // Re-init the downloaded issue list and statuses
                initDownloadedIssueList();
                initCoverVideoStatuses();
                initPodcastStatuses();
                // Sent once, after the downloaded list, video statuses and podcast statuses have
                // been rebuilt, so receivers read consistent data.
                broadcastIssueArchived();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            isRunning = false;
        }

    }
    private class UpdateLastAccessedAsyncTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            String issueId = params[0];
            if (!TextUtils.isEmpty(issueId)) {
                // Update issue last accessed
                String whereClause = "issue_id='"
                        + issueId + "'";
                long currentTime = System.currentTimeMillis();
    
                // Create the content values object with the object columns
                // to update
                ContentValues values = new ContentValues();
                values.put("last_accessed",
                        currentTime);

                // Apply the update
                boolean success = DBAdapter.getInstance().update(Issue.class.getSimpleName(), values,
                        whereClause);
                if (!success) {
                    handleSqliteError();
                }
            }
            
            return null;
        }
    }
    private class UpdateStoryReadAsyncTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... storyIds)
        {
            String storyId = storyIds[0];
            if (!TextUtils.isEmpty(storyId)) {
                String whereClause = "story_id='"
                        + storyId + "'";
    
                // Create the content values object with the object columns
                // to update
                ContentValues values = new ContentValues();
                values.put("read",
                        DBBoolean.TRUE.getStatusCode());

                // Apply the update
                boolean success = DBAdapter.getInstance().update(Story.class.getSimpleName(), values,
                        whereClause);
                if (!success) {
                    handleSqliteError();
                }
            }

            return null;
        }
    }
    private class UpdateIssueUnreadAsyncTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            String issueId = params[0];
            if (!TextUtils.isEmpty(issueId)) {
                String whereClause = "issue_id='"
                        + issueId + "'";
                // Create the content values object with the object columns
                // to update
                ContentValues values = new ContentValues();
                values.put("unread", DBBoolean.FALSE.getStatusCode());

                // Apply the update
                boolean success = DBAdapter.getInstance().update(Issue.class.getSimpleName(), values, whereClause);
                if (!success) {
                    handleSqliteError();
                }
            }

            return null;
        }
    }

    public Story getCachedSearchStory(String storyId) {
        Story story = null;
        if (!TextUtils.isEmpty(storyId)) {
            story = cachedSearchStories.get(storyId);
        }
        return story;
    }

    public Issue getCachedSearchIssue(String issueId) {
        Issue issue = null;
        if (!TextUtils.isEmpty(issueId)) {
            issue = cachedSearchIssues.get(issueId);
        }
        return issue;
    }

    public void clearCachedSearchResults() {
        cachedSearchStories.clear();
        cachedSearchIssues.clear();
    }
    
    public void searchStoriesForString(String issueId, String searchParameter,
            SearchCompleteCallback callback) {
        if (!TextUtils.isEmpty(searchParameter) && callback != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute. The old callback is
            // therefore never invoked with stale results once a newer search starts.
            if (searchStoriesForStringTask != null) {
                // Cancel any previous searches
                searchStoriesForStringTask.cancel(true);
                searchStoriesForStringTask = null;
            }
            searchStoriesForStringTask = new SearchStoriesForStringTask(issueId,
                    searchParameter, callback);
            searchStoriesForStringTask.execute();
        }
    }

    private class SearchStoriesForStringTask extends AsyncTask<Void, Void, Void>
    {
        private String searchParameter, issueId;
        private List<String> thisIssueStoryIds, otherIssuesStoryIds;
        private SearchCompleteCallback callback;

        private SearchStoriesForStringTask(String issueId, String searchParameter,
                SearchCompleteCallback callback) {
            this.issueId = issueId;
            // Lower-casing with Locale.US keeps the pattern independent of the device locale.
            // SQLite's LIKE already ignores ASCII case, so this mainly keeps the value passed back
            // to the callback stable.
            this.searchParameter = searchParameter.toLowerCase(Locale.US);
            this.callback = callback;
            thisIssueStoryIds = new ArrayList<>();
            otherIssuesStoryIds = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Specify the columns to return with this query
            String[] queryParams1 = new String[] {
                    "issue_id" };
            String[] queryParams2 = new String[] {
                    "story_id",
                    "issue_id",
                    "parent_story_id",
                    "json",
                    "clipped_status" };

            // Restrict to this issue or to all other issues
            String whereClause1 = "";
            String whereClause2 = "";

            // When issueId is empty, neither clause limits the issue. Both passes then return the
            // same rows, and the clippings search further down is skipped.
            if (!TextUtils.isEmpty(issueId)) {
                whereClause1 = "issue_id='"
                        + issueId + "' AND ";
                whereClause2 = "issue_id!='"
                        + issueId + "' AND ";
            }

            // Add the search text and restrict to downloaded stories
            String whereDownloaded = "download_status"
                    + "=" + DownloadStatus.DOWNLOADED.getStatusCode();
            String whereContainsAndDownloaded = "article_content"
                    + " LIKE ? AND " + whereDownloaded;
            whereClause1 += whereContainsAndDownloaded;
            whereClause2 += whereContainsAndDownloaded;
            String[] selectionArgs = new String[] { "%" + searchParameter + "%" };
            // Other issues' stories come back grouped by issue because of this ordering. The flush
            // in the second pass depends on that grouping: it moves the section groups into
            // sortedStories2 each time the issue id changes.
            String orderBy = "issue_id" + " DESC";

            if (!isCancelled()) {
                // Keep track of the stories of this issue
                ArrayList<StoryRecord> openingRemarksWithCount = new ArrayList<>();
                ArrayList<StoryRecord> featuresWithCount = new ArrayList<>();
                ArrayList<StoryRecord> otherSectionWithCount = new ArrayList<>();
                ArrayList<StoryRecord> childWithCount = new ArrayList<>();
                LinkedList<StoryRecord> sortedStories = new LinkedList<>();

                // Keep track of the stories of all other issues
                ArrayList<StoryRecord> openingRemarksWithCount2 = new ArrayList<>();
                ArrayList<StoryRecord> featuresWithCount2 = new ArrayList<>();
                ArrayList<StoryRecord> otherSectionWithCount2 = new ArrayList<>();
                ArrayList<StoryRecord> childWithCount2 = new ArrayList<>();
                LinkedList<StoryRecord> sortedStories2 = new LinkedList<>();

                String currentIssueId = null;

                // First, get all of the downloaded issues
                String subQuery1 = SQLiteQueryBuilder.buildQueryString(false, Issue.class.getSimpleName(), queryParams1,
                        whereDownloaded,
                                null, null, null, null);

                // Pass 0 collects stories of issueId and pass 1 stories of every other issue. Both
                // passes join against downloaded issues, so a downloaded story whose issue is not
                // downloaded is never returned.
                for (int i = 0; i < 2; i++) {
                    // Now, get all of the downloaded stories for each issue
                    String whereClause = null;
                    if (i == 0) {
                        whereClause = whereClause1;
                    } else {
                        whereClause = whereClause2;
                    }

                    String subQuery2 = SQLiteQueryBuilder.buildQueryString(
                            false, Story.class.getSimpleName(),
                            queryParams2, whereClause, null, null, null, null);

                    // Finally, join the stories and issues using both
                    // sub-queries
                    String query = "((" + subQuery2 + ") AS stories "
                            + "JOIN (" + subQuery1 + ") AS issues "
                            + "ON stories.issue_id = issues.issue_id)";

                    // Make the query returning the joined data
                    Cursor cursor = null;
                    cursor = DBAdapter.getInstance().query(query, null,
                            null, selectionArgs, orderBy);

                    // Check if the story was found
                    if (cursor.moveToFirst()) {
                        int storyIdIndex = cursor.getColumnIndex("story_id");
                        int issueIdIndex = cursor.getColumnIndex("issue_id");
                        int parentStoryIdIndex = cursor.getColumnIndex("parent_story_id");
                        int jsonIndex = cursor.getColumnIndex("json");
                        int clippedIndex = cursor.getColumnIndex("clipped_status");
                        do {
                            String storyId = cursor.getString(storyIdIndex);

                            // Ignore any strangeness
                            if (TextUtils.isEmpty(storyId)) {
                                continue;
                            }

                            String tempIssueId = cursor.getString(issueIdIndex);

                            story: {
                                // Check whether or not the story is cached
                                if (cachedSearchStories.containsKey(storyId)) {
                                    // Story is cached, don't do anything
                                    break story;
                                }

                                // Story not cached in memory, get the data
                                // from the database
                                String json = cursor.getString(jsonIndex);
                                int clippedStatus = cursor.getInt(clippedIndex);

                                StoryWrapper storyWrapper = gson.fromJson(json, StoryWrapper.class);
                                if (storyWrapper != null) {
                                    Story searchResultStory = storyWrapper.getStory();
                                    if (searchResultStory != null
                                            && !TextUtils.isEmpty(searchResultStory.id)
                                            && !TextUtils.isEmpty(searchResultStory.issueId)
                                            && !TextUtils.isEmpty(searchResultStory.section)) {

                                        // Add to memory
                                        searchResultStory.section = ReaderUtils.getSectionNameToDisplay(searchResultStory.section);
                                        searchResultStory.hasClipped = clippedStatus == DBBoolean.TRUE.getStatusCode() ? true : false;
                                        // Stories from these two sections are not put in the
                                        // search cache. The lookup below then returns null and
                                        // they never reach the result lists.
                                        if (searchResultStory.section != null
                                                && !searchResultStory.section.equals("Corrections & Clarifications")
                                                && !searchResultStory.section.equals("Feedback")) {
                                            cachedSearchStories.put(storyId, searchResultStory);

                                            // Cache the issue
                                            if (!TextUtils.isEmpty(tempIssueId)
                                                    && !cachedSearchIssues.containsKey(tempIssueId)) {
                                                // Each issue of a result is cached once, with its
                                                // special section indexes initialised, so later
                                                // lookups through getCachedSearchIssue need no
                                                // database query.
                                                Issue tempIssue = getIssue(tempIssueId);
                                                tempIssue.initSpecialSectionIndexes();
                                                cachedSearchIssues.put(tempIssueId, tempIssue);
                                            }
                                        }
                                    }
                                }
                            }

                            // Get the story and insert in the correct position
                            Story story = cachedSearchStories.get(storyId);
                            String parentId = cursor.getString(parentStoryIdIndex);

                            if (story != null) {
                                // Pass 0 fills one set of section buckets for the current issue.
                                // Pass 1 fills a second set, and flushes it into sortedStories2 in
                                // Opening Remarks, Features, other order each time the issue id
                                // changes. Child records are never flushed here; they are inserted
                                // after their parents at the end.
                                if (i == 0) {
                                    // Sort the stories of this issue into their section groups
                                    if (!TextUtils.isEmpty(parentId)) {
                                        // Insert after parent ID
                                        childWithCount.add(new StoryRecord(storyId, tempIssueId, story.section, parentId));
                                    } else if ("Opening Remarks".equals(story.section)) {
                                        openingRemarksWithCount.add(new StoryRecord(storyId, tempIssueId, story.section, null));
                                    } else if ("Features".equals(story.section)) {
                                        featuresWithCount.add(new StoryRecord(storyId, tempIssueId, story.section, null));
                                    } else {
                                        otherSectionWithCount.add(new StoryRecord(storyId, tempIssueId, story.section, null));
                                    }
                                } else {
                                    // Group the stories of the other issues issue by issue
                                    if (currentIssueId == null) {
                                        // Beginning
                                        currentIssueId = tempIssueId;
                                    } else if (!currentIssueId.equals(tempIssueId)) {
                                        // New issue id
                                        sortedStories2.addAll(openingRemarksWithCount2);
                                        sortedStories2.addAll(featuresWithCount2);
                                        sortedStories2.addAll(otherSectionWithCount2);
                                        openingRemarksWithCount2.clear();
                                        featuresWithCount2.clear();
                                        otherSectionWithCount2.clear();
                                        currentIssueId = tempIssueId;
                                    }

                                    if (!TextUtils.isEmpty(parentId)) {
                                        // Insert after parent ID
                                        childWithCount2.add(new StoryRecord(storyId, tempIssueId, story.section, parentId));
                                    } else if ("Opening Remarks".equals(story.section)) {
                                        openingRemarksWithCount2.add(new StoryRecord(storyId, tempIssueId, story.section, null));
                                    } else if ("Features".equals(story.section)) {
                                        featuresWithCount2.add(new StoryRecord(storyId, tempIssueId, story.section, null));
                                    } else {
                                        otherSectionWithCount2.add(new StoryRecord(storyId, tempIssueId, story.section, null));
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    // Release the cursor
                    cursor.close();
                }

                sortedStories.addAll(openingRemarksWithCount);
                sortedStories.addAll(featuresWithCount);
                sortedStories.addAll(otherSectionWithCount);

                // The last issue of pass 1 is never followed by an id change, so its buckets are
                // flushed here instead.
                sortedStories2.addAll(openingRemarksWithCount2);
                sortedStories2.addAll(featuresWithCount2);
                sortedStories2.addAll(otherSectionWithCount2);

                // The cancellation check runs only before the queries and after them. A search
                // cancelled mid-query still finishes its cursor loops, but its results are not
                // ordered.
                if (!isCancelled()) {

                    // Backwards loop necessary to maintain sort order since it's positioned after the parent ID
                    StoryRecord sr;
                    // Example: parent P has children C1 and C2 in query order. Going backwards, C2
                    // goes in after P, giving P, C2. C1 then goes in after P, giving P, C1, C2. So
                    // the children keep their query order directly under the parent.
                    for (int i = childWithCount.size() - 1; i >= 0; i--) {
                        // Insert into sorted list after parent story ID
                        sr = childWithCount.get(i);
                        insertChildStoryRecord(sr, sortedStories);
                    }

                    for (int i = childWithCount2.size() - 1; i >= 0; i--) {
                        // Insert into sorted list after parent story ID
                        sr = childWithCount2.get(i);
                        insertChildStoryRecord(sr, sortedStories2);
                    }

                    thisIssueStoryIds = parseStoryIds(sortedStories);
                    otherIssuesStoryIds = parseStoryIds(sortedStories2);

                    if (!TextUtils.isEmpty(issueId)) {
                        // Get any clippings if they don't already exist in search and not this issue
                        ArrayList<StoryRecord> clippings = searchClippings(issueId);

                        if (!clippings.isEmpty()) {
                            for (StoryRecord clipping : clippings) {
                                // Clippings already present as downloaded search results are
                                // skipped, so a story appears at most once in otherIssuesStoryIds.
                                if (clipping == null || TextUtils.isEmpty(clipping.storyId) || otherIssuesStoryIds.contains(clipping.storyId)) {
                                    continue;
                                }
                                insertClippedStoryRecord(clipping, sortedStories2);
                            }

                            otherIssuesStoryIds = parseStoryIds(sortedStories2);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            // searchParameter is the lower-cased text, not the text the caller passed in.
            callback.OnSearchComplete(searchParameter, thisIssueStoryIds, otherIssuesStoryIds);
            searchStoriesForStringTask = null;
        }

        // Returns empty list if no clipped stories to add to search
        private ArrayList<StoryRecord> searchClippings(String currentIssueId) {
            ArrayList<StoryRecord> clippings = new ArrayList<>();

            // Clippings are not filtered by download status. Stories from archived issues can
            // therefore still match, through the copy kept in the Clippings table.
            if (!TextUtils.isEmpty(currentIssueId)) {
                // Specify the columns to return with this query
                String[] queryParams2 = new String[] {
                        "story_id",
                        "issue_id",
                        "json",
                        "special_section_index",
                        "position_in_section",
                        "section_item_count",
                        "clipped_issue_date",
                        "clipped_time",
                        "clipped_issue_title"};

                // Exclude the current issue and match the search text
                String whereClause2 = "issue_id!='"
                        + currentIssueId + "' AND "
                        + "article_content"
                        + " LIKE ?";

                String[] selectionArgs = new String[]{"%" + searchParameter + "%"};
                String orderBy = "issue_id" + " DESC";

                Cursor cursor = null;
                cursor = DBAdapter.getInstance().query(
                        "Clippings",
                        queryParams2, whereClause2, selectionArgs, orderBy);

                // Check if the story was found
                if (cursor.moveToFirst()) {

                    int storyIdIndex = cursor.getColumnIndex("story_id");
                    int storyIssueIdIndex = cursor.getColumnIndex("issue_id");
                    int storyJsonIndex = cursor.getColumnIndex("json");
                    int specialSectionIndex = cursor.getColumnIndex("special_section_index");
                    int positionInSectionIndex = cursor.getColumnIndex("position_in_section");
                    int sectionItemCountIndex = cursor.getColumnIndex("section_item_count");
                    int clippedIssueDateIndex = cursor.getColumnIndex("clipped_issue_date");
                    int clippedIssueTitleIndex = cursor.getColumnIndex("clipped_issue_title");
                    int clippedTimeIndex = cursor.getColumnIndex("clipped_time");
                    do {
                        String storyId = cursor.getString(storyIdIndex);

                        // Ignore any strangeness
                        if (TextUtils.isEmpty(storyId)) {
                            continue;
                        }

                        String storyIssueId = cursor.getString(storyIssueIdIndex);

                        String json = cursor.getString(storyJsonIndex);

                        int specialSectionIndexInt = cursor.getInt(specialSectionIndex);
                        int positionInSectionInt = cursor.getInt(positionInSectionIndex);
                        int sectionItemCountInt = cursor.getInt(sectionItemCountIndex);
                        long clippedIssueDate = cursor.getLong(clippedIssueDateIndex);
                        String clippedIssueTitle = cursor.getString(clippedIssueTitleIndex);
                        long clippedTime = cursor.getLong(clippedTimeIndex);

                        StoryWrapper storyWrapper = gson.fromJson(json, StoryWrapper.class);
                        if (storyWrapper != null) {
                            Story searchResultStory = storyWrapper.getStory();
                            if (searchResultStory != null
                                    && !TextUtils.isEmpty(searchResultStory.id)
                                    && !TextUtils.isEmpty(searchResultStory.issueId)
                                    && !TextUtils.isEmpty(searchResultStory.section)) {

                                // Add to memory
                                searchResultStory.section = ReaderUtils.getSectionNameToDisplay(searchResultStory.section);
                                searchResultStory.specialSectionIndex = specialSectionIndexInt;
                                searchResultStory.positionInSection = positionInSectionInt;
                                searchResultStory.sectionItemCount = sectionItemCountInt;
                                searchResultStory.clippedIssueDate = clippedIssueDate;
                                searchResultStory.clippedIssueTitle = clippedIssueTitle;
                                searchResultStory.clippedTime = clippedTime;

                                // A clipping replaces the cached search story unless the cached
                                // one belongs to an issue that is still downloaded. An archived
                                // issue's story is thus taken from its clipping copy, which
                                // carries the stored clipping metadata.
                                boolean cache = true;
                                if (cachedSearchStories.containsKey(storyId)) {
                                    // Story is cached, there is a chance that
                                    // a user may have deleted an issue so check
                                    // if issue is downloaded
                                    Story tempStory = cachedSearchStories
                                            .get(storyId);
                                    DownloadStatus issueStatus;
                                    if (tempStory != null
                                            && !TextUtils
                                            .isEmpty(tempStory.issueId)
                                            && ((issueStatus = getIssueStatus(tempStory.issueId)) != null)
                                            && issueStatus == DownloadStatus.DOWNLOADED) {
                                        cache = false;
                                    }
                                }

                                if (cache) {
                                    // Add/Overwrite this story
                                    cachedSearchStories.put(storyId, searchResultStory);
                                }
                                clippings.add(new StoryRecord(storyId, storyIssueId, searchResultStory.section, null));
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return clippings;
        }

        private void insertChildStoryRecord(StoryRecord storyRecord, LinkedList<StoryRecord> sortedStoryRecords) {
            insertStoryRecord(storyRecord, sortedStoryRecords, true);
        }

        private void insertClippedStoryRecord(StoryRecord storyRecord, LinkedList<StoryRecord> sortedStoryRecords) {
            insertStoryRecord(storyRecord, sortedStoryRecords, false);
        }

        /**
         * Places a record into an already sorted list. Children come from the backward loops in
         * doInBackground; clippings come from other issues. A record with a null issue id or
         * section is dropped silently. The scan always runs to the end unless a child finds its
         * parent, so each position variable ends up holding the last match, not the first.
         */
        private void insertStoryRecord(StoryRecord storyRecord, LinkedList<StoryRecord> sortedStoryRecords, boolean isChild) {
            if (storyRecord == null || storyRecord.issueId == null || storyRecord.section == null || sortedStoryRecords == null) {
                return;
            }

            boolean inserted = false;
            int issuePosition = -1, secondLevelPosition = -1, sectionPosition = -1, issuePositionByDate = -1;
            StoryRecord tempStory;

            for (int i = 0; i < sortedStoryRecords.size(); i++) {
                tempStory = sortedStoryRecords.get(i);
                if (tempStory == null) {
                    continue;
                }

                // A child goes directly after its parent as soon as the parent is seen. A sibling
                // seen earlier only becomes a fallback: secondLevelPosition keeps the first
                // sibling and is used only when the parent is not in the list.
                if (isChild && storyRecord.parentStoryId != null && storyRecord.parentStoryId.equals(tempStory.storyId)) {
                    sortedStoryRecords.add(i + 1, storyRecord);
                    inserted = true;
                    break;
                } else if (isChild && storyRecord.parentStoryId != null && storyRecord.parentStoryId.equals(tempStory.parentStoryId) && secondLevelPosition == -1) {
                    // First sibling with the same parent
                    secondLevelPosition = i;
                }

                // sectionPosition is the last row of the same issue and section. issuePosition is
                // the last row of the same issue in another section. The two are kept apart so
                // that a record joins the end of its own section before it falls back to the end
                // of its issue.
                if (storyRecord.issueId.equals(tempStory.issueId)) {
                    if (storyRecord.section.equals(tempStory.section)) {
                        sectionPosition = i;
                    } else {
                        issuePosition = i;
                    }
                }
                // Records the last row whose issue id sorts after this one, which keeps the
                // descending issue id order. Example: for issue ids "300", "300", "100" and a new
                // "200", rows 0 and 1 qualify, issuePositionByDate is 1, and the record goes in at
                // index 2, ahead of "100".
                if (storyRecord.issueId.compareTo(tempStory.issueId) < 0) {
                    issuePositionByDate = i;
                }
            }

            // When nothing matched, and no row has a larger issue id, the record goes to the
            // front. That matches the descending order: a list of "100" and "050" with a new "200"
            // gives "200", "100", "050".
            if (!inserted) {
                // Order of precedence: before sibling, after section, after issue, by issue id desc
                if (secondLevelPosition != -1) {
                    sortedStoryRecords.add(secondLevelPosition, storyRecord);
                } else if (sectionPosition != -1) {
                    sortedStoryRecords.add(sectionPosition + 1, storyRecord);
                } else if (issuePosition != -1) {
                    sortedStoryRecords.add(issuePosition + 1, storyRecord);
                } else if (issuePositionByDate != -1) {
                    sortedStoryRecords.add(issuePositionByDate + 1, storyRecord);
                } else {
                    sortedStoryRecords.add(0, storyRecord);
                }
            }
        }

        private ArrayList<String> parseStoryIds(
                LinkedList<StoryRecord> sortedStoryRecords) {

            ArrayList<String> inOrderStoryIds = new ArrayList<>();

            // Record story IDs
            if (sortedStoryRecords != null) {
                StoryRecord element;
                for (int i = 0; i < sortedStoryRecords.size(); i++) {
                    element = sortedStoryRecords.get(i);
                    if (element != null && !TextUtils.isEmpty(element.storyId)) {
                        inOrderStoryIds.add(element.storyId);
                    }
                }
            }

            return inOrderStoryIds;
        }

        private class StoryRecord {
            public String storyId, issueId, section, parentStoryId;

            public StoryRecord(String storyId, String issueId, String section, String parentStoryId) {
                this.storyId = storyId;
                this.issueId = issueId;
                this.section = section;
                this.parentStoryId = parentStoryId;
            }
        }
    }

    public interface SearchCompleteCallback {
        void OnSearchComplete(String searchParameter,
                List<String> thisIssueStoryIds,
                List<String> otherIssuesStoryIds);
    }

}
