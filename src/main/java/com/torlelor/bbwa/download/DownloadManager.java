package com.torlelor.bbwa.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.ImageView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.dataobjects.Issue;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Issues to download are sent to the Download Service via intent. The Download Service then sends broadcasts
 * to report on the status of an issue download job. The Download Manager encapsulates all the code necessary
 * to send and receive requests from the Download Service.
 */
public class DownloadManager {

    /**
     * Lazily created singleton shared by all callers.
     */
    private static DownloadManager downloadManager;
    /**
     * Always the application context (see getInstance), so the singleton never keeps an Activity
     * alive.
     */
    private Context appContext;

    private RepairIssuesAsyncTask repairIssuesAsyncTask;
    /**
     * Guards against starting a second repair task while one runs; reset in onPostExecute on the
     * main thread.
     */
    private boolean repairIssuesAsyncTaskRunning = false;

    private UpdateMissingOrInvalidPodcastListsTask updatePodcastListsTask;
    /**
     * Same guard as repairIssuesAsyncTaskRunning, for the podcast list update task.
     */
    private boolean updatePodcastListsTaskRunning = false;


//==============================================================================
// Initialization
//==============================================================================

    /**
     * Constructor
     *
     * @param context
     */
    private DownloadManager(Context context) {
        appContext = context;
    }

    /**
     * Retrieves the static instance of the {@link DownloadManager}
     *
     * @return
     */
    public static DownloadManager getInstance(Context context) {
        if (downloadManager == null) {
            // getApplicationContext is taken here so whichever context is passed first does not
            // leak through the singleton.
            downloadManager = new DownloadManager(context.getApplicationContext());
        }
        return downloadManager;
    }

//==============================================================================
// Cover Image Download
//==============================================================================

    /**
     * Downloads and loads a cover image into an image view.
     *
     * @param imageView
     * @param cacheUrl
     * @param placeholderDrawable
     * @param scaleType
     */
    public void downloadCoverImageAsync(ImageView imageView, String cacheUrl,
                                        Drawable placeholderDrawable, ImageView.ScaleType scaleType) {
        // Zero width and height mean no scaling request.
        downloadCoverImageAsync(imageView, cacheUrl, 0, 0, placeholderDrawable, scaleType);
    }

    /**
     * Downloads, scales and loads a cover image into an image view
     *
     * @param imageView
     * @param cacheUrl
     * @param reqWidth
     * @param reqHeight
     * @param placeholderDrawable
     * @param scaleType
     */
    public void downloadCoverImageAsync(ImageView imageView, String cacheUrl, int reqWidth, int reqHeight,
                                        Drawable placeholderDrawable, ImageView.ScaleType scaleType) {
        if (imageView != null) {
            if (scaleType != null) {
                // Applied before any branch so the placeholder is shown with the requested scale
                // type too.
                imageView.setScaleType(scaleType);
            }
            if (cacheUrl == null || cacheUrl.length() == 0) {
                // Tags are cleared so a later cover image broadcast cannot match this view and
                // replace the placeholder.
                imageView.setTag(null);
                imageView.setTag(R.id.download_cover_image_req_width, null);
                imageView.setTag(R.id.download_cover_image_req_height, null);
                imageView.setImageDrawable(placeholderDrawable);
            } else {
                DownloadStatus coverImageStatus =
                        CacheManager.getInstance(appContext).getMediaStatus(cacheUrl);
                // Already cached: load now, and clear the tags so a pending broadcast for an
                // earlier url does not overwrite this view.
                if (coverImageStatus != null && coverImageStatus == DownloadStatus.DOWNLOADED) {
                    // Load the downloaded cover image
                    imageView.setTag(null);
                    imageView.setTag(R.id.download_cover_image_req_width, null);
                    imageView.setTag(R.id.download_cover_image_req_height, null);
                    CacheManager.getInstance(appContext).loadImageAsync(imageView, cacheUrl, null, null,
                            reqWidth, reqHeight, placeholderDrawable, scaleType);
                } else {
                    // Send the cache url to tag the ImageView and load a placeholder until the
                    // download is complete.
                    imageView.setTag(cacheUrl);
                    // The url tag is the key DownloadCoverImageReceiver searches for; the size
                    // tags let it load at the requested size once the download finishes.
                    imageView.setTag(R.id.download_cover_image_req_width, reqWidth);
                    imageView.setTag(R.id.download_cover_image_req_height, reqHeight);
                    imageView.setImageDrawable(placeholderDrawable);

                    // Start the DownloadService and kick off the cover image download job
                    Intent intent = new Intent(appContext, DownloadService.class);
                    // Extra key for a cover image download job in DownloadService.
                    intent.putExtra("download_issue_cover_image_url", cacheUrl);
                    appContext.startService(intent);
                }
            }
        }
    }

//==============================================================================
// Download Receiver
//==============================================================================

    /**
     * Retrieves the {@code DownloadReceiver} associated with the download tag.
     *
     * @param downloadTag
     * @return
     */
    public DownloadReceiver getDownloadReceiver(String downloadTag) {
        DownloadReceiver downloadReceiver = null;
        if (downloadTag != null) {
            // Null tag returns null without asking the service.
            downloadReceiver = DownloadService.getDownloadReceiver(downloadTag);
        }
        return downloadReceiver;
    }

//==============================================================================
// Download Queue
//==============================================================================

    /**
     * Returns a list of Issue ids currently scheduled for download
     *
     * @return
     */
    public ArrayList<String> getQueuedIssueIds() {
        return DownloadService.getQueuedIssueIds();
    }

    /**
     * Removes an issue from the download service queue.
     *
     * @param issueId
     */
    public void removeIssueFromQueue(String issueId) {
        DownloadService.removeIssueFromQueue(issueId);
    }

    /**
     * Returns a list of podcast urls currently scheduled for download
     * @return
     */
    public ArrayList<String> getQueuedPodcastUrls() {
        return DownloadService.getQueuedPodcastUrls();
    }

    /**
     * Cancels the download for the associated issue and removes it from the queue.
     *
     * @param issueId
     */
    public void cancelIssueDownload(String issueId) {
        // First cancel the active issue download.
        DownloadService.cancelIssueDownload(appContext, issueId);

        // Then cancel the issue download in the cache
        CacheManager.getInstance(appContext).cancelIssueDownload(issueId);
    }

    /**
     * Cancels all aux set downloads for the given issueId
     *
     * @param issueId
     */
    public void cancelAuxIssueDownloads(String issueId) {
        DownloadService.cancelAuxIssueDownloads(issueId);
    }

    /**
     * Sends all incomplete issues to the DownloadService for repair.
     * Note: Runs in background.
     */
    public void repairIssues() {
        // Calls made while a repair task is running are ignored rather than queued.
        if (!repairIssuesAsyncTaskRunning) {
            repairIssuesAsyncTaskRunning = true;
            repairIssuesAsyncTask = new RepairIssuesAsyncTask();
            repairIssuesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Finds and updates the podcast lists of issues that have missing
     * or invalid podcast list content.
     * Note: Runs in background.
     */
    public void updateMissingOrInvalidPodcastLists() {
        // Calls made while an update task is running are ignored rather than queued.
        if (!updatePodcastListsTaskRunning) {
            updatePodcastListsTaskRunning = true;
            updatePodcastListsTask = new UpdateMissingOrInvalidPodcastListsTask();
            updatePodcastListsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

//==============================================================================
// Storage
//==============================================================================

    /**
     * Checks if there's enough space on the device for download
     * @return
     */
    public boolean enoughSpaceForDownload() {
        boolean enoughSpaceAvailable = false;

        // Check if device has low storage using broadcasts
        IntentFilter lowDeviceStorageIntentFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        // ACTION_DEVICE_STORAGE_LOW is a sticky broadcast; registering a null receiver only
        // returns the last sticky intent, which is null when storage is not low.
        Intent deviceIsLowOnStorage = appContext.registerReceiver(null, lowDeviceStorageIntentFilter);
        if (deviceIsLowOnStorage == null) {
            // See if we have more than 25 MB available
            StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
            // The long cast keeps the product from overflowing int. Example: 10,000 free blocks of
            // 4096 bytes is 40,960,000 bytes, divided by 1,048,576 gives 39 MB, which passes the
            // check below.
            long availableSpaceInMegaBytes = (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576L;
            // Strictly more than 25 MB is required; exactly 25 MB fails.
            if (availableSpaceInMegaBytes > 25L) {
                // Success!
                enoughSpaceAvailable = true;
            }
        }

        return enoughSpaceAvailable;
    }

//==============================================================================
// Download Service Helpers
//==============================================================================

    /**
     * Start the DownloadService with the download_issue_list action
     * @param latestMagIssueID
     */
    public void downloadIssueList(String latestMagIssueID) {
        Intent intent = new Intent(appContext, DownloadService.class);
        // The presence of this key selects the issue list job; its empty value is not used as data
        // here.
        intent.putExtra("download_issue_list", "");
        intent.putExtra("download_issue_list_latest_id", latestMagIssueID);
        appContext.startService(intent);
    }

    /**
     * Start the DownloadService with the download_issue action, checks if the max amount of issue
     * threads currently running and flags the download as queued if any further.
     *
     * @param issueId
     * @param downloadReceiver
     * @param downloadSource
     * @param isAutoDownload
     */
    public void downloadIssue(String issueId, DownloadReceiver downloadReceiver,
                              DownloadSource downloadSource, boolean isAutoDownload,
                              String issueTitle, String issueDate) {
        if (issueId != null) {
            // Update issue status to indicate that it's queued for download
            CacheManager.getInstance(appContext).updateIssueStatus(issueId, DownloadStatus.QUEUED);

            // Create intent
            Intent intent = new Intent(appContext, DownloadService.class);
            intent.putExtra("download_issue_id", issueId);
            intent.putExtra("download_issue_is_auto_download", isAutoDownload);
            intent.putExtra("download_source", downloadSource);

            // Attach issue title and date only if both are available
            if (!TextUtils.isEmpty(issueTitle) && !TextUtils.isEmpty(issueDate)) {
                // Title and date are sent together or not at all.
                intent.putExtra("download_issue_title", issueTitle);
                intent.putExtra("download_issue_publication_date", issueDate);
            }

            // Set Download Receiver
            if (downloadReceiver != null) {
                // Update the download progress ui to show loading/queued
                if (DownloadService.idleIssueThreadAvailable()) {
                    // Shows loading when an issue thread is free right now, otherwise queued; the
                    // receiver is then registered under the issue id so the service can report
                    // progress.
                    downloadReceiver.setLoading();
                } else {
                    downloadReceiver.setQueued();
                }
                // Add the receiver to the DownloadService list of listening receivers
                DownloadService.addDownloadReceiver(issueId, downloadReceiver);
            }

            // Start the Download Service
            appContext.startService(intent);
        }
    }

    /**
     * Starts the {@code InitializePodcastListDownloadAsyncTask} to download the podcast list
     * of the given issue id
     *
     * @param issueId
     */
    public void downloadPodcastList(String issueId) {
        // Defaults to a user-requested, not automatic, download.
        downloadPodcastList(issueId, false);
    }

    /**
     * Starts the {@code InitializePodcastListDownloadAsyncTask} to download the podcast list
     * of the given issue id
     *
     * @param issueId
     */
    public void downloadPodcastList(String issueId, boolean isAutoDownload) {
        if (issueId != null) {
            // Start the InitializePodcastListDownloadAsyncTask so that the magazine issue
            // information is obtained from the cache and then the DownloadService can be started
            // with the correct publication date for the given issueId.
            InitializePodcastListDownloadAsyncTask initializePodcastListDownloadAsyncTask =
                    new InitializePodcastListDownloadAsyncTask(issueId, isAutoDownload);
            // Runs off the UI thread because the issue has to be read from the cache before the
            // service can be started.
            initializePodcastListDownloadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Start the DownloadService with the download_podcast_url action to download a single podcast.
     *
     * @param podcastId
     * @param issueId
     * @param downloadReceiver
     */
    public void downloadPodcast(String podcastId, String issueId, DownloadReceiver downloadReceiver) {
        if (podcastId != null && issueId != null) {
            // Update podcast status to indicate that it's queued for download
            CacheManager.getInstance(appContext).updatePodcastStatus(podcastId, DownloadStatus.QUEUED);

            // Create intent
            Intent intent = new Intent(appContext, DownloadService.class);
            intent.putExtra("download_podcast_url", podcastId);
            intent.putExtra("download_podcast_issue_id", issueId);

            // Set Download Receiver
            if (downloadReceiver != null) {
                downloadReceiver.setLoading();
                // The receiver is keyed by the podcast id, not the issue id, so progress reports
                // are matched to the single podcast.
                DownloadService.addDownloadReceiver(podcastId, downloadReceiver);
            }

            // Start the Download Service
            appContext.startService(intent);
        }
    }

    /**
     * Start the DownloadService with the download_video_url action to download a single video.
     *
     * @param videoId
     * @param issueId
     * @param downloadReceiver
     */
    public void downloadVideo(String videoId, String issueId, DownloadReceiver downloadReceiver) {
        if (videoId != null && issueId != null) {
            // Update video status to indicate that it's queued for download
            CacheManager.getInstance(appContext).updateCoverVideoStatus(videoId, DownloadStatus.QUEUED);

            // Create intent
            Intent intent = new Intent(appContext, DownloadService.class);
            intent.putExtra("download_video_url", videoId);
            intent.putExtra("download_video_issue_id", issueId);

            // Set Download Receiver
            if (downloadReceiver != null) {
                downloadReceiver.setLoading();
                // The receiver is keyed by the video id, so progress reports are matched to the
                // single video.
                DownloadService.addDownloadReceiver(videoId, downloadReceiver);
            }

            // Start the Download Service
            appContext.startService(intent);
        }
    }

    /**
     * Performs a blocking operation to download and decode a cover image.
     *
     * !!!Important!!!
     * - This method should NEVER be called from the UI thread!
     *
     * @param coverImageUrl
     * @return
     */
    public Bitmap blockingDownloadAndDecodeCoverImage(String coverImageUrl) {
        Bitmap decodedCoverImage = null;
        if (!TextUtils.isEmpty(coverImageUrl)) {

            // Generate cache filename
            String cacheFilename = CacheUtils.getMediaFilename(coverImageUrl);

            // Cover images are stored in the files directory, while widget images use the cache
            // directory.
            File coverImageFile = new File(CacheUtils.getFilesDir(), cacheFilename);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // Check the cover image status from the cache manager
            DownloadStatus coverImageStatus = CacheManager.getInstance(appContext).getMediaStatus(coverImageUrl);

            // Any status other than DOWNLOADED, including none, triggers a blocking download. Only
            // an HTTP 200 result records the image in the cache and decodes it; otherwise null is
            // returned.
            if (coverImageStatus == null || coverImageStatus != DownloadStatus.DOWNLOADED) {
                // Cover image has not been downloaded. Perform blocking download operation.
                if (DownloadService.downloadMedia(coverImageUrl, null, null, cacheFilename) == HttpURLConnection.HTTP_OK) {
                    // Add the cover image to the cache manager!
                    CacheManager.getInstance(appContext).addCoverImageMedia(coverImageUrl, DownloadStatus.DOWNLOADED);
                    // Decode the cover image file
                    decodedCoverImage = BitmapFactory.decodeFile(coverImageFile.getAbsolutePath(), options);
                }
            } else {
                // Cover image has been downloaded. Decode the cover image.
                decodedCoverImage = BitmapFactory.decodeFile(coverImageFile.getAbsolutePath(), options);
            }
        }
        // Null for an empty url, a failed download, or a file BitmapFactory cannot decode.
        return decodedCoverImage;
    }


    /**
     * Performs a blocking operation to download and decode a widget image.
     *
     * !!!Important!!!
     * - This method should NEVER be called from the UI thread!
     *
     * @param widgetImageUrl
     * @return
     */
    public Bitmap downloadAndDecodeWidgetImage(String widgetImageUrl, int sampleSize) {
        Bitmap decodedWidgetImage = null;
        if (!TextUtils.isEmpty(widgetImageUrl)) {

            // Generate cache filename
            String cacheFilename = CacheUtils.getMediaFilename(widgetImageUrl);

            // Check if the widget image has already been downloaded.
            File widgetImageFile = new File(CacheUtils.getCacheDir(), cacheFilename);

            BitmapFactory.Options options = new BitmapFactory.Options();

            // Only set options if we have provided specific requirements for sampleSize
            if (sampleSize > 1) {
                // A value of 1 or less decodes at full size. Example: 4 decodes at a quarter of
                // the width and height, one sixteenth of the pixels.
                options.inSampleSize = sampleSize;
            }

            // Only the presence of the file is checked here; the cache manager status is not
            // consulted for widget images.
            if (!widgetImageFile.exists()) {
                // Widget image file doesn't exist. Perform blocking download operation.
                if (DownloadService.downloadWidgetMedia(widgetImageUrl, cacheFilename) == HttpURLConnection.HTTP_OK) {
                    // Widget image downloaded. Decode the widget image.
                    decodedWidgetImage = BitmapFactory.decodeFile(widgetImageFile.getAbsolutePath(), options);
                }
            } else {
                // Widget image file exists. Decode it immediately.
                decodedWidgetImage = BitmapFactory.decodeFile(widgetImageFile.getAbsolutePath(), options);
            }
        }

        // Null for an empty url, a failed download, or an undecodable file.
        return decodedWidgetImage;
    }

    /**
     * Downloads the aux video data of the given issue, or of the given story when it is a clipping
     *
     * @param issueId
     * @param storyId
     * @param isClippings
     */
    public void downloadVideoData(String issueId, String storyId, boolean isClippings) {
        Intent intent = new Intent(appContext, DownloadService.class);
        intent.putExtra("download_video_issue_id", issueId);
        if (isClippings) {
            // The story id is sent only for clippings; otherwise the whole issue's video data is
            // requested.
            intent.putExtra("download_video_story_id", storyId);
        }
        appContext.startService(intent);
    }


//==============================================================================
// Async Tasks
//==============================================================================

    /**
     * An AsyncTask that calls repairIssue on all incomplete issue ids
     */
    private class RepairIssuesAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Retrieve the list of issue ids that still need to be downloaded or repaired
            ArrayList<String> issueIds = CacheManager.getInstance(appContext).getIncompleteIssueIds();
            // One service start per incomplete issue; a null list starts nothing.
            if (issueIds != null) {
                for (String issueId : issueIds) {
                    Intent intent = new Intent(appContext, DownloadService.class);
                    intent.putExtra("download_issue_id_repair", issueId);
                    appContext.startService(intent);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the background work, so repairIssues may start a new
            // task again.
            repairIssuesAsyncTaskRunning = false;
        }
    }

    /**
     * An AsyncTask that retrieves issue ids with missing or invalid
     * podcast lists and updates them.
     */
    private class UpdateMissingOrInvalidPodcastListsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Retrieve a list of issue ids with invalid podcast lists
            ArrayList<String> invalidPodcastsIssueIds
                    = CacheManager.getInstance(appContext).getIssueIdsWithInvalidPodcasts();

            // Retrieve a list of issue ids with missing podcast lists
            ArrayList<String> missingPodcastListsIssueIds
                    = CacheManager.getInstance(appContext).getIssueIdsWithMissingPodcastLists();

            // Create a union of the two lists
            HashSet<String> issueIdUnion = new HashSet<String>();
            if (invalidPodcastsIssueIds != null) {
                // The HashSet removes issue ids found in both lists, so each issue is sent to the
                // service once.
                issueIdUnion.addAll(invalidPodcastsIssueIds);
            }
            if (missingPodcastListsIssueIds != null) {
                issueIdUnion.addAll(missingPodcastListsIssueIds);
            }

            // Start the DownloadService to update the podcast list of the issue ids
            for (String issueId : issueIdUnion) {
                Issue issue = CacheManager.getInstance(appContext).getIssue(issueId);
                String pubDate = DownloadUtils.getNumericalDate(issue.date);
                // Issues whose date gives no numerical publication date are skipped.
                if (!TextUtils.isEmpty(pubDate)) {
                    Intent intent = new Intent(appContext, DownloadService.class);
                    intent.putExtra("download_podcast_issue_id", issueId);
                    intent.putExtra("download_podcast_list_pubdate", pubDate);
                    appContext.startService(intent);
                }
            }
            return null;
        }

        /**
         * After the task has executed we set the running state to false
         *
         * @param aVoid
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            // Allows updateMissingOrInvalidPodcastLists to start a new task again.
            updatePodcastListsTaskRunning = false;
        }
    }

    /**
     * An AsyncTask that is executed when the user requests that we download
     * an Issue's podcast list. The AsyncTask asynchronously retrieves the issue
     * from the cache, and then starts the DownloadService with the numerical
     * publication date extra.
     */
    private class InitializePodcastListDownloadAsyncTask extends AsyncTask<Void, Void, Void> {

        String issueId;
        boolean isAutoDownload = false;

        /**
         * Constructor
         *
         * @param issueId
         */
        public InitializePodcastListDownloadAsyncTask(String issueId, boolean isAutoDownload) {
            this.issueId = issueId;
            this.isAutoDownload = isAutoDownload;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A podcast list is requested only for issues whose download has finished.
            if (issueId != null
                    && CacheManager.getInstance(appContext).getIssueStatus(issueId) == DownloadStatus.DOWNLOADED) {

                // Retrieve the issue publication date string
                Issue issue = CacheManager.getInstance(appContext).getIssue(issueId);
                if (issue != null) {
                    String publicationDateString = DownloadUtils.getNumericalDate(issue.date);

                    // Start the podcast list download through the DownloadService
                    if (publicationDateString != null) {
                        Intent intent = new Intent(appContext, DownloadService.class);
                        intent.putExtra("download_podcast_list_pubdate", publicationDateString);
                        intent.putExtra("download_podcast_issue_id", issueId);
                        // Tells the service whether the user asked for this download or it was
                        // started automatically.
                        intent.putExtra("download_podcast_list_auto_download", isAutoDownload);
                        appContext.startService(intent);
                    }
                }
            }

            return null;
        }
    }

}
