/*
 * Plays a single video or a playlist of videos full screen. Videos come either from an embed code,
 * streamed with an optional VAST pre-roll ad, or from a local path served through
 * VideoContentProvider. onCreate reads the extras written by one of the createIntent factories.
 * For embed codes, onResume calls startVideoRequest; RequestVideoAsyncTask then fetches the video
 * and pre-roll, and loadPreroll or loadVideo hands a URI to the CallbackVideoView. prepareVideo
 * installs prepared and completion listeners that start playback and chain pre-roll, then video,
 * then the next playlist entry. Lifecycle callbacks, the async task and the player listeners share
 * the flags isVisible, prerollReady, prerollComplete, videoReady and videoFailed, while
 * VideoHandler ticks every 500 ms to drive the countdown and the "up next" panel.
 */
package com.torlelor.bbwa.video;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.AdManager;
import com.torlelor.bbwa.ads.AdParams;
import com.torlelor.bbwa.ads.VastPreRollAppData;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.analytics.AnalyticsUtils;
import com.torlelor.bbwa.analytics.StreamSenseWrapper;
import com.torlelor.bbwa.app.BaseActivity;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.DialogFragmentDismissListener;
import com.torlelor.bbwa.app.GenericErrorDialogFragment;
import com.torlelor.bbwa.app.NoWiFiDialogFragment;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.clippings.ClippingsUtils;
import com.torlelor.bbwa.customviews.CallbackVideoView;
import com.torlelor.bbwa.customviews.LoadingCircle;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.dataobjects.VastPreRollData;
import com.torlelor.bbwa.dataobjects.Video;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.conviva.ConvivaContentInfo;
import com.conviva.LivePass;
import com.crittercism.app.Crittercism;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * Plays video which originates from either an embed code, or a path.
 */
public class VideoActivity extends BaseActivity implements DialogFragmentDismissListener {

    private static final String TAG = VideoActivity.class.getSimpleName();

    /**
     * Values placed under "Source" and "providerCode" in every metadata map passed to
     * LivePass.createSession.
     */
    private static final String CONVIVA_APP_NAME = "BBW Android";
    private static final String CONVIVA_CUSTOMER_KEY = "YOUR_CONVIVA_CUSTOMER_KEY";
    private static final String CONVIVA_PROVIDER_KEY = "YOUR_CONVIVA_PROVIDER_CODE";
    /**
     * Keys looked up with video.getMetadata in initConvivaSession(Video); most are reused
     * unchanged as keys of the session map, and CONTENT_TYPE fills the "Type" entry instead.
     */
    public static final String SHOW_NAME = "show_name";
    public static final String AVMM_ASSET_ID = "avmm_asset_id";
    public static final String KEYWORDS = "keywords_1";
    public static final String NI_CODE = "ni_code_1";
    public static final String PEOPLE_NAME = "people_name_1";
    public static final String PEOPLE_CODE = "people_code_1";
    public static final String COMPANY_NAME = "company_name_1";
    public static final String COMPANY_TICKER = "company_ticker_1";
    public static final String CONTENT_TYPE = "ContentType";

    // Public class to handle settings changed events;
    private SettingsContentObserver settingsContentObserver;

    /**
     * Create a video activity Intent.
     *
     * @param context     Context for creating intents.
     * @param embedCodes  Embed codes for the video.
     * @param issueId     Magazine issue unique identifier.
     * @param fromClippings True when viewing a clipped video, false otherwise.
     * @return Video activity Intent.
     */
    public static Intent createIntent(Context context, String[] embedCodes, String issueId, boolean fromClippings) {

        // Playlist form: only the embed code array is set, with no title or section, so onCreate
        // sees a non-null array, turns on continuous mode and takes each title and section from
        // the cached Video.
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(context.getString(R.string.tag_video_issue_id), issueId);
        intent.putExtra(context.getString(R.string.tag_video_embed_codes), embedCodes);
        intent.putExtra(context.getString(R.string.tag_from_clippings), fromClippings);

        return intent;
    }

    /**
     * Create a video activity Intent.
     *
     * @param context      Context for creating intents.
     * @param embedCode    Embed code for the video.
     * @param issueId      Magazine issue unique identifier.
     * @param printHeadline Video title.
     * @param sectionName  Name of the section in which the video is located.
     * @param fromClippings True when viewing a clipped video, false otherwise.
     * @return Video activity Intent.
     */
    public static Intent createIntent(Context context, String embedCode, String issueId, String printHeadline,
                                      String sectionName, boolean fromClippings) {
        // Single streamed video: embedCodes stays null, so onCreate reads the title and section
        // from these extras.
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(context.getString(R.string.tag_video_embed_code), embedCode);
        intent.putExtra(context.getString(R.string.tag_video_issue_id), issueId);
        intent.putExtra(context.getString(R.string.tag_video_title), printHeadline);
        intent.putExtra(context.getString(R.string.tag_video_section_name), sectionName);
        intent.putExtra(context.getString(R.string.tag_from_clippings), fromClippings);

        return intent;
    }

    /**
     * Create a video activity Intent.
     *
     * @param context       Context for creating intents.
     * @param path          Path to the video.
     * @param downloadUrl   URL for the downloaded video.
     * @param issueId       Magazine issue unique identifier.
     * @param issueDate     Date of the magazine.
     * @param sectionName   Name of the section in which the video is located.
     * @return Video activity Intent.
     */
    public static Intent createIntent(Context context, String path, String downloadUrl, String issueId, String issueDate,
                                      String sectionName) {

        // Downloaded video: there is no embed code, so onCreate takes the path branch, plays
        // through VideoContentProvider and never requests a pre-roll.
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(context.getString(R.string.tag_video_path), path);
        intent.putExtra(context.getString(R.string.tag_video_download_url), downloadUrl);
        intent.putExtra(context.getString(R.string.tag_video_issue_id), issueId);
        intent.putExtra(context.getString(R.string.tag_video_date), issueDate);
        // The title extra here is built from the issue date and section rather than a headline.
        String issueTitle = AnalyticsUtils.generateIssueString(issueDate, sectionName);
        intent.putExtra(context.getString(R.string.tag_video_title), issueTitle);
        intent.putExtra(context.getString(R.string.tag_video_section_name), sectionName);

        return intent;
    }

    /**
     * Poll period of videoStateChecker, used only when needsWorkaround is true.
     */
    private static final long VIDEO_START_POLL_DELAY = 250L;
    /**
     * Period between VideoHandler ticks while updates are running.
     */
    private static final long VIDEO_REFRESH_DELAY = 500;
    /**
     * When 20000 ms or less remain, the "Up next" text is shown. Example: duration 95000 and
     * position 76000 leave 19000, which is at or below 20000, so the next title is displayed.
     */
    private static final long VIDEO_UP_NEXT_TIME = 20000;

    /**
     * Built parallel to embedCodes and indexed by videoPosition; an entry is whatever the cache
     * returned for that code.
     */
    private ArrayList<Video> videoList;
    private String[] embedCodes;
    private String title;
    private String issueId;
    private String issueDate;
    private String sectionName;
    /**
     * True between onResume and onPause; async results and prepare or error callbacks that arrive
     * while it is false are ignored, and onResume redoes the work.
     */
    private boolean isVisible;
    /**
     * prerollReady is set once the pre-roll has been prepared and started. prerollComplete is set
     * when the pre-roll ended, errored or was clicked, or when no valid pre-roll exists. onResume
     * uses these flags to decide what to reload.
     */
    private boolean prerollReady;
    private boolean videoReady;
    private boolean prerollComplete;
    /**
     * Set after the first error dialog for the main video, so later errors and its completion do
     * not show another dialog or advance the playlist.
     */
    private boolean videoFailed;
    private View videoDetailContainer;

    /**
     * The first clip started counts as user-initiated; later automatic starts clear
     * isUserInteraction, which is reported with the next analytics event and then reset to true.
     */
    private boolean isFirstVideo = true;
    private boolean isUserInteraction = true;
    /**
     * Armed when main-video updates start or when the user seeks back out of the last 20 s;
     * cleared once the up-next panel has been shown.
     */
    private boolean isUpNextToDisplay = false;

    /**
     * Label for the Up Next / Now Playing description.
     */
    private TextView videoTitle;
    private TextView videoDescription;
    private VideoMediaController videoMediaController;

    private String embedCode;
    private String downloadUrl;
    private String path;
    private TextView prerollCountdown;
    private CallbackVideoView videoView;
    private AudioManager audioManager;
    /**
     * Index of the current playlist entry in videoList and embedCodes; playNextVideo increments
     * it.
     */
    private int videoPosition;
    /**
     * Prevents finish() from sending a second STOP after the completion listener has already
     * reported the end of the clip.
     */
    private boolean endEventSent;

    /**
     * Last request results, kept so onResume can reload without a new request; null means the
     * request failed or has not returned.
     */
    private VastPreRollData cachedPreroll;
    private Video cachedVideo;
    /**
     * Playback position saved in onPause and sought to when the player is prepared again;
     * playNextVideo resets it to 0 so the next entry starts at the beginning.
     */
    private int currentPosition;
    /**
     * MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START exists only from API 17, so older devices poll
     * the position with videoStateChecker instead of listening for it.
     */
    private boolean needsWorkaround;
    private Handler uiThreadHandler;
    private VideoHandler videoHandler;
    /**
     * Non-null while a request is running; startVideoRequest will not start a second one until
     * onPostExecute clears it.
     */
    private RequestVideoAsyncTask requestVideoAsyncTask;
    /**
     * True only for playlists; displayErrorDialog turns it off when offline so dismissing the
     * dialog finishes instead of advancing.
     */
    private boolean continuousMode;

    private boolean fromClippings;

    private LoadingCircle progressBar;

    private String userAgent;
    private StreamSenseWrapper streamSenseWrapper;

    /**
     * Set to -1 after a session is cleaned up, so the >= 0 checks do not clean the same session
     * twice.
     */
    private int convivaSessionId;
    private ConvivaContentInfo convivaMetaData;
    /**
     * Title of the following playlist entry, or null at the last entry; up-next text is shown only
     * when it is non-empty.
     */
    private String nextTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets follow the sensor, while phones are forced into landscape.
        if (BusinessweekApplication.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Window features must be requested before setContentView, so this order has to be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Failure to initialise LivePass is only printed, so playback continues without that
        // analytics.
        try {
            LivePass.init(CONVIVA_CUSTOMER_KEY, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LivePass.toggleTraces(false);

        needsWorkaround = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1);
        // The WebView is created only to read the platform's default user agent string.
        WebView webCache = new WebView(this);
        userAgent = webCache.getSettings().getUserAgentString();

        videoHandler = new VideoHandler();
        uiThreadHandler = new Handler();
        streamSenseWrapper = new StreamSenseWrapper();
        setContentView(R.layout.video_layout);
        videoView = (CallbackVideoView) findViewById(R.id.video_view);
        prerollCountdown = (TextView) findViewById(R.id.video_preroll_countdown);
        progressBar = (LoadingCircle) findViewById(R.id.progress_bar);
        videoDetailContainer = findViewById(R.id.video_detail_container);
        videoTitle = (TextView) findViewById(R.id.video_title);
        videoDescription = (TextView) findViewById(R.id.video_desc);

        // Check if we have embed code. If not, check if we have path.
        embedCode = getIntent().getExtras().getString(getString(R.string.tag_video_embed_code));
        path = getIntent().getExtras().getString(getString(R.string.tag_video_path));
        issueId = getIntent().getExtras().getString(getString(R.string.tag_video_issue_id));
        issueDate = getIntent().getExtras().getString(getString(R.string.tag_video_date));
        downloadUrl = getIntent().getExtras().getString(getString(R.string.tag_video_download_url));
        // If clipped story, get video from clipped video table instead of issue story table.
        fromClippings = getIntent().getExtras().getBoolean(getString(R.string.tag_from_clippings), false);

        // A non-null array is what selects playlist mode.
        embedCodes = getIntent().getExtras().getStringArray(getString(R.string.tag_video_embed_codes));

        if (embedCodes != null) {
            continuousMode = true;
            videoPosition = 0;
            videoList = new ArrayList<>();
            int size = embedCodes.length;
            for (int i = 0; i < size; i++) {
                Video video;
                // Clipped videos are cached by embed code alone, whereas issue videos are keyed by
                // issue id and embed code.
                if (fromClippings) {
                    video = CacheManager.getInstance(this).getCacheClippedVideo(embedCodes[i]);
                } else {
                    video = CacheManager.getInstance(this).getCacheVideo(issueId, embedCodes[i]);
                }
                videoList.add(video);
            }
            // Fills embedCode, title, sectionName and nextTitle for entry 0, so the embed-code
            // branch of onResume starts the first request.
            prepareVideoFromList();
        } else {
            title = getIntent().getExtras().getString(getString(R.string.tag_video_title));
            sectionName = getIntent().getExtras().getString(getString(R.string.tag_video_section_name));
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The observer is created here but registered only between onResume and onPause.
        settingsContentObserver = new SettingsContentObserver(uiThreadHandler, audioManager);
        updateStreamSenseVolume();

        // For embed codes nothing more happens here; the request is started from onResume once the
        // activity is visible.
        if (embedCode != null) {
            Crittercism.leaveBreadcrumb("VideoActivity.onCreate(): EmbedCode=" + embedCode);

        } else if (path != null) {
            Crittercism.leaveBreadcrumb("VideoActivity.onCreate(): Path=" + path);
            if (streamSenseWrapper != null) {
                streamSenseWrapper.setPlaylist(path, title);
                streamSenseWrapper.setVideoClip(path, downloadUrl, issueDate, sectionName);
            }
            // There is no pre-roll video for offline videos.
            prepareVideo(false);
            // Construct video URI for our content provider.
            String videoPath = VideoContentProvider.constructVideoUri(path);
            videoView.setVideoPath(videoPath);

            initConvivaSession(videoPath);
            Issue issue = CacheManager.getInstance(this).getIssue(issueId);
            String networkType;
            // Only the network label for the analytics event depends on connectivity; the file
            // plays either way.
            if (BusinessweekApplication.getCurrentNetwork().equals("Offline")) {
                networkType = "Download Offline";
            } else {
                networkType = "Download Online";
            }
            AnalyticsManager.logCoverVideoEvent(downloadUrl, issue.date, issue.title, networkType);
        }
    }

    /**
     * Copies the embed code, title and section of entry videoPosition into the fields and returns
     * false when the index is past the end, leaving the fields as they were. Example: with 3
     * videos, position 2 is prepared with nextTitle null, and position 3 returns false.
     */
    private boolean prepareVideoFromList() {

        boolean prepared = false;
        if (videoPosition < videoList.size()) {
            embedCode = embedCodes[videoPosition];
            Video video = videoList.get(videoPosition);
            title = video.getTitle();
            sectionName = video.getSection();

            // Get next title if exists.
            if (videoPosition + 1 < videoList.size()) {
                Video nextVideo = videoList.get(videoPosition+1);
                nextTitle = nextVideo.getTitle();
            } else {
                nextTitle = null;
            }

            prepared = true;
        }

        return prepared;
    }

    /**
     * Builds the LivePass session for path playback from the title and sectionName fields. Network
     * is added only for mobile or Wi-Fi connections, and the asset name falls back to a fixed
     * label when the title is empty. If createSession throws, the previous session id is kept.
     */
    private void initConvivaSession(String videoPath) {

        Map<String, String> info = new HashMap<String, String>();
        info.put("Source", CONVIVA_APP_NAME);
        info.put("providerCode", CONVIVA_PROVIDER_KEY);
        info.put("Type", "Video");

        String assetName;
        if (!TextUtils.isEmpty(title)) {
            info.put("contentName", title);
            assetName = title;
        } else {
            assetName = "BBW Video";
        }

        info.put("Mobile Device", Build.MANUFACTURER + " " + Build.MODEL);
        info.put("Operating System", Build.VERSION.RELEASE);
        NetworkInfo networkInfo = BusinessweekApplication.getActiveNetworkInfo();
        if (networkInfo != null) {
            int netType = networkInfo.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                info.put("Network", "3G");
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                info.put("Network", "WiFi");
            }
        }

        if (!TextUtils.isEmpty(sectionName)) {
            info.put("BBW Section", sectionName);
        }

        convivaMetaData = new ConvivaContentInfo(assetName, info);
        convivaMetaData.defaultReportingCdnName = "AKAMAI";
        convivaMetaData.streamUrl = videoPath;
        convivaMetaData.isLive = false;
        try {
            convivaSessionId = LivePass.createSession(videoView, convivaMetaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Streamed variant: adds the video's metadata, embed code and length to the map, and uses the
     * video URL as the stream URL; each metadata value is whatever getMetadata returns.
     */
    private void initConvivaSession(Video video) {

        Map<String, String> info = new HashMap<String, String>();
        info.put("Source", CONVIVA_APP_NAME);
        info.put("providerCode", CONVIVA_PROVIDER_KEY);

        String assetName;
        // This local title shadows the field, so the asset name comes from the Video rather than
        // the intent.
        String title = video.getTitle();
        if (!TextUtils.isEmpty(title)) {
            info.put("contentName", title);
            assetName = title;
        } else {
            assetName = "BBW Video";
        }

        // Type
        String type = video.getMetadata(CONTENT_TYPE);
        info.put("Type", type);

        // Metadata
        info.put(SHOW_NAME, video.getMetadata(SHOW_NAME));
        info.put("Article Name", video.getTitle());
        info.put("embedCode", video.getEmbedCode());
        info.put(AVMM_ASSET_ID, video.getMetadata(AVMM_ASSET_ID));
        info.put(KEYWORDS, video.getMetadata(KEYWORDS));
        info.put(NI_CODE, video.getMetadata(NI_CODE));
        info.put(PEOPLE_NAME, video.getMetadata(PEOPLE_NAME));
        info.put(PEOPLE_CODE, video.getMetadata(PEOPLE_CODE));
        info.put(COMPANY_NAME, video.getMetadata(COMPANY_NAME));
        info.put(COMPANY_TICKER, video.getMetadata(COMPANY_TICKER));
        info.put("contentDuration", String.valueOf(video.getLength()));
        info.put("Mobile Device", Build.MANUFACTURER + " " + Build.MODEL);
        info.put("Operating System", Build.VERSION.RELEASE);

        NetworkInfo networkInfo = BusinessweekApplication.getActiveNetworkInfo();
        if (networkInfo != null) {
            int netType = networkInfo.getType();
            if (netType == ConnectivityManager.TYPE_MOBILE) {
                info.put("Network", "3G");
            } else if (netType == ConnectivityManager.TYPE_WIFI) {
                info.put("Network", "WiFi");
            }
        }

        if (!TextUtils.isEmpty(sectionName)) {
            info.put("BBW Section", sectionName);
        }

        convivaMetaData = new ConvivaContentInfo(assetName, info);
        convivaMetaData.defaultReportingCdnName = "AKAMAI";
        convivaMetaData.streamUrl = video.getUrl();
        convivaMetaData.isLive = false;
        try {
            convivaSessionId = LivePass.createSession(videoView, convivaMetaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Replaces any session on return from a stop; onStop already set the id to -1, so normally
        // only the new session with the last metadata is created.
        if (convivaSessionId >= 0) {
            LivePass.cleanupSession(convivaSessionId);
        }
        try {
            convivaSessionId = LivePass.createSession(videoView, convivaMetaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        /* Register a content observer to get notified when the volume changes */
        isVisible = true;

        // Observes all system settings, descendants included, so that volume changes reach
        // SettingsContentObserver.
        getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsContentObserver );

        // Until the pre-roll is complete, a valid cached pre-roll is reloaded if it was not yet
        // prepared and its countdown restarted; otherwise the request is issued again. After the
        // pre-roll, the cached video is reloaded or requested.
        if (embedCode != null) {
            if (!prerollComplete) {
                if (cachedPreroll != null && cachedPreroll.isValid()) {
                    if (!prerollReady) {
                        loadPreroll(cachedPreroll);
                    }
                    videoHandler.startUpdates(true);
                } else {
                    startVideoRequest();
                }
            } else {
                if (cachedVideo != null) {
                    if (!videoReady) {
                        loadVideo(cachedVideo);
                    }
                    // Main-video ticks are needed only for the up-next panel, so they run only for
                    // playlists.
                    if (continuousMode) {
                        videoHandler.startUpdates(false);
                    }
                } else {
                    startVideoRequest();
                }
            }
        }

        // Resumes a pre-roll that onPause paused, because the pre-roll has no controller the user
        // could use to restart it.
        if (embedCode != null && !prerollComplete && prerollReady) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApplicationContext().getContentResolver().unregisterContentObserver(settingsContentObserver);
        isVisible = false;
        // The position must be read before pausing so that a later prepare can seek back to it;
        // ticks and polling stop so nothing updates a hidden view.
        currentPosition = videoView.getCurrentPosition();
        videoView.pause();
        videoHandler.stopUpdates();
        hideLoadingCurtain();
        if (uiThreadHandler != null) {
            uiThreadHandler.removeCallbacks(videoStateChecker);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the LivePass session while stopped; onRestart creates a new one.
        if (convivaSessionId >= 0) {
            LivePass.cleanupSession(convivaSessionId);
            convivaSessionId = -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so no message reaches the view after destruction.
        videoHandler.stopUpdates();
        videoHandler = null;
    }

    @Override
    public void finish() {
        // STOP is sent only if a clip was started and the completion listener has not already
        // reported its end.
        if (streamSenseWrapper != null && videoView != null &&
                (prerollReady || videoReady) && !endEventSent) {
            streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.STOP, videoView.getCurrentPosition(),
                    isUserInteraction);
        }
        super.finish();
    }

    /**
     * Callback for when a dialog fragment is dismissed.
     */
    @Override
    public void onDialogDismissed() {
        // After an error dialog, a playlist with connectivity and a later entry moves on;
        // otherwise the activity closes. Example: with 3 videos, an error at position 1 satisfies
        // 1 < 2 and plays entry 2, while at position 2 it finishes.
        if (BusinessweekApplication.isConnectivityAvailable() && continuousMode) {
            if (videoList != null && videoPosition < videoList.size() - 1) {
                playNextVideo();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void handlePrerollClick() {
        // Does nothing without a click URL. Otherwise the ad stops and is marked complete, so that
        // onResume after returning from the browser loads the main video instead of the ad;
        // isFirstVideo is reset so that start counts as user interaction.
        if (cachedPreroll != null && !TextUtils.isEmpty(cachedPreroll.getClickurl())) {
            videoView.stopPlayback();
            prerollComplete = true;
            videoHandler.stopUpdates();
            isFirstVideo = true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(cachedPreroll.getClickurl()));
            startActivity(intent);
        }
    }

    /**
     * Installed on the view only after a pre-roll is prepared; it turns a short press into a
     * sponsor click.
     */
    private View.OnTouchListener prerollOnTouchListener = new View.OnTouchListener() {
        // 300,000,000 ns is 300 ms; a down-to-up interval shorter than that counts as a click.
        private static final int MAX_CLICK_DURATION = 300000000;
        private long startClickTime;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and up events are consumed; every other action is passed on.
            boolean consumed = true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startClickTime = System.nanoTime();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Find out if the up touch was part of a click event.
                long clickDuration = System.nanoTime() - startClickTime;
                if (clickDuration < MAX_CLICK_DURATION) {
                    handlePrerollClick();
                }
            } else {
                consumed = false;
            }
            return consumed;
        }
    };

    /**
     * Runs in the background: fetches the video for the current embedCode, then possibly a
     * pre-roll, and reports both to the UI thread in onPostExecute.
     */
    private class RequestVideoAsyncTask extends AsyncTask<AdParams, Void, Void> {
        private Video video;
        private VastPreRollData preroll;

        @Override
        protected Void doInBackground(AdParams... params) {
            // A non-200 response or malformed JSON leaves video null, which onPostExecute turns
            // into an error dialog.
            ResponseEntity<String> videoEntity = WebServiceManager.getInstance(VideoActivity.this)
                    .requestVideo(embedCode);
            if (videoEntity != null && videoEntity.getStatusCode() == HttpStatus.OK) {
                String json = videoEntity.getBody();
                try {
                    Gson gson = WebServiceManager.getGsonInstance();
                    video = gson.fromJson(json, Video.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            // Preroll is only requested for the first video of a playlist.
            if (video != null && (!continuousMode || (continuousMode && videoPosition == 0))) {
                AdParams adParams = params[0];
                if (adParams != null && adParams.hasAdUnitId()) {
                    preroll = WebServiceManager.getInstance(VideoActivity.this).requestPreroll(adParams);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Save success or failures for lifecycle refreshes.
            cachedPreroll = preroll;
            cachedVideo = video;
            if (isVisible) {
                if (video != null && video.getUrl() != null) {
                    if (streamSenseWrapper != null) {
                        // Entries after the first are reported as part of a playlist.
                        boolean isPlaylist = videoPosition > 0;
                        streamSenseWrapper.setPlaylist(preroll, video, title, isPlaylist);
                    }
                    // A missing or invalid pre-roll marks the pre-roll complete, and the video
                    // plays directly.
                    if (preroll != null && preroll.isValid()) {
                        loadPreroll(preroll);
                    } else {
                        prerollComplete = true;
                        loadVideo(video);
                    }
                } else {
                    // A null video or URL shows the error dialog, and onDialogDismissed decides
                    // whether to continue.
                    displayErrorDialog();
                }
            }
            // Clearing the field lets the next startVideoRequest issue a new request.
            requestVideoAsyncTask = null;
        }
    }

    private void showLoadingCurtain() {
        // The black background and spinner cover the view until rendering starts, a positive
        // position is polled, or onPause or an error hides them.
        videoView.setBackgroundResource(R.color.Black);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadingCurtain() {
        progressBar.setVisibility(View.GONE);
        videoView.setBackgroundResource(R.color.Transparent);
    }

    private void loadPreroll(VastPreRollData preroll) {

        showLoadingCurtain();

        // prepareVideo(true) gives the ad no media controller and arms its touch listener once it
        // is prepared.
        if (preroll != null && preroll.isValid()) {
            prepareVideo(true);
            if (streamSenseWrapper != null) {
                AdParams adParams;
                VastPreRollAppData vastPreRollAppData = preroll.getAppData();
                // Ad parameters come from the pre-roll's own app data when it has an ad unit, and
                // otherwise from the default pre-roll parameters for the section.
                if (vastPreRollAppData != null && vastPreRollAppData.hasAdUnitId()) {
                    adParams = vastPreRollAppData.getAdParams();
                } else {
                    adParams = AdManager.getDfpAdParams(sectionName, getString(R.string.ad_preroll));
                }
                streamSenseWrapper.setPrerollClip(preroll, adParams.getAdUnitId(), sectionName);
                streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.BUFFER, 0L, false);
            }
            String videoUrl = preroll.getUrl();
            videoView.setVideoURI(Uri.parse(videoUrl));
            /* Send impression pixels */
            WebServiceManager.getInstance(this).sendPixelTracking(preroll.getPixeltrackerurl());
        }
    }

    private void loadVideo(Video video) {

        showLoadingCurtain();

        if (video != null && video.getUrl() != null) {
            prepareVideo(false);
            if (streamSenseWrapper != null) {
                // The wrapper is initialised with the issue before the volume is pushed again;
                // isPreroll tells it whether an ad preceded this clip.
                streamSenseWrapper.init(issueId);
                updateStreamSenseVolume(); // Update the volume again after setting the issue
                boolean isPlaylist = videoPosition > 0;
                streamSenseWrapper.setPlaylist(cachedPreroll, video, title, isPlaylist);
                boolean isPreroll = cachedPreroll != null && cachedPreroll.isValid();
                streamSenseWrapper.setVideoClip(video, embedCode, sectionName, isPreroll);
                streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.BUFFER, 0L, false);
            }
            String videoUrl = video.getUrl();
            videoView.setVideoURI(Uri.parse(videoUrl));
            // Each loaded video gets its own LivePass session built from its metadata.
            initConvivaSession(video);
        }
    }

    private void startVideoRequest() {

        // The curtain is shown even when no request is started, for example while one is already
        // running.
        showLoadingCurtain();

        // Request the video and its preroll unless one is ready or a request is already running.
        if (embedCode != null && !videoReady && requestVideoAsyncTask == null) {
            AdParams adParams = AdManager.getDfpAdParams(sectionName, getString(R.string.ad_preroll));
            requestVideoAsyncTask = new RequestVideoAsyncTask();
            requestVideoAsyncTask.execute(adParams);
        }

        // Besides the request, every call logs a video analytics event, so re-entering through
        // onResume logs it again.
        String issueDate = null;
        String issueTitle = null;

        // Log the video event with its story and issue details.
        Video video;
        // Playlist entries come from videoList; a single video is looked up in the same cache
        // table onCreate would use.
        if (continuousMode) {
            video = videoList.get(videoPosition);
        } else {
            if (fromClippings) {
                video = CacheManager.getInstance(this).getCacheClippedVideo(embedCode);
            } else {
                video = CacheManager.getInstance(this).getCacheVideo(issueId, embedCode);
            }
        }
        if (video != null) {
            Story story;
            if (fromClippings) {
                story = CacheManager.getInstance(this).getClippedStory(video.getStoryId());
            } else {
                story = CacheManager.getInstance(this).getStory(video.getStoryId());
            }

            // If clipped story, get issue info from clipped issue table.
            if (fromClippings) {
                issueDate = ClippingsUtils.getLongDate(story.clippedIssueDate);
                issueTitle = story.clippedIssueTitle;
            } else {
                Issue issue = CacheManager.getInstance(this).getIssue(issueId);
                if (issue != null) {
                    issueDate = issue.date;
                    issueTitle = issue.title;
                }
            }

            AnalyticsManager.logVideoEvent(embedCode, video.getTitle(), story.printHeadline,
                    story.section, issueDate, issueTitle);
        } else {
            // With no cached video the embed code is logged as a cover video with network type
            // "Streaming".
            Issue issue = CacheManager.getInstance(this).getIssue(issueId);
            AnalyticsManager.logCoverVideoEvent(embedCode, issue.date, issue.title, "Streaming");
        }
    }

    private void displayErrorDialog() {

        DialogFragment dialog;
        // Offline, the connection-lost dialog is shown and continuous mode is switched off, so its
        // dismissal finishes the activity.
        if (BusinessweekApplication.isConnectivityAvailable()) {
            dialog = GenericErrorDialogFragment
                    .newInstance(R.string.dialog_title_video_unavailable, R.string.dialog_error_video_cannot_be_played);
            dialog.show(getFragmentManager(), GenericErrorDialogFragment.class.getSimpleName());
        } else {
            continuousMode = false;
            dialog = NoWiFiDialogFragment
                    .newInstance(R.string.dialog_title_connection_lost, R.string.dialog_error_playing_video);
            dialog.show(getFragmentManager(), NoWiFiDialogFragment.class.getSimpleName());
        }
    }

    /**
     * Called before each setVideoURI or setVideoPath. A pre-roll gets no controller, while the
     * main video gets a fresh VideoMediaController; the touch listener is cleared and re-armed
     * only when a pre-roll is prepared.
     */
    private void prepareVideo(final boolean isPreroll) {

        videoView.setListener(videoViewListener);
        videoMediaController = null;
        if (isPreroll) {
            videoView.setMediaController(null);
        } else {
            videoMediaController = new VideoMediaController(this);
            videoView.setMediaController(videoMediaController);
        }
        videoView.setOnTouchListener(null);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Prepares that finish while invisible are ignored, and the ready flags stay
                // false, so onResume loads the clip again.
                if (isVisible) {
                    if (isPreroll) {
                        videoView.setOnTouchListener(prerollOnTouchListener);
                    }
                    // Reset so that finish() reports STOP for this new clip.
                    endEventSent = false;
                    mp.setOnErrorListener(onErrorListener);
                    mp.setOnSeekCompleteListener(onSeekCompleteListener);
                    if (!needsWorkaround) {
                        mp.setOnInfoListener(onInfoListener);
                    } else {
                        uiThreadHandler.post(videoStateChecker);
                    }

                    // On one manufacturer's API 19 devices, a resumed main video is started,
                    // sought and paused again; in every other case only seekTo runs, which goes to
                    // 0 for a fresh clip.
                    if (!isPreroll && currentPosition > 0 &&
                            Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
                            Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        videoView.start();
                        videoView.seekTo(currentPosition);
                        videoView.pause();
                    } else {
                        videoView.seekTo(currentPosition);
                    }

                    if (streamSenseWrapper != null) {
                        int width = mp.getVideoWidth();
                        int height = mp.getVideoHeight();
                        streamSenseWrapper.updateClipDimensions(width, height);
                    }

                    // The ready flags make the start happen only on the first prepare of each
                    // clip; the second clip and later ones are marked as non-user starts.
                    if (isPreroll) {
                        if (!prerollReady) {
                            // Only count as user interaction for the first video.
                            if (isFirstVideo) {
                                isFirstVideo = false;
                            } else {
                                isUserInteraction = false;
                            }
                            videoView.start();
                            prerollReady = true;
                            videoHandler.startUpdates(true);
                        }
                    } else {
                        if (!videoReady) {
                            // Only count as user interaction for the first video.
                            if (isFirstVideo) {
                                isFirstVideo = false;
                            } else {
                                isUserInteraction = false;
                            }
                            videoView.start();
                            videoReady = true;
                            // Showing the controller also fills and shows the now-playing panel in
                            // playlist mode.
                            videoMediaController.show();
                            videoHandler.startUpdates(false);
                        }
                    }
                }
            }

        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                // Order: report STOP for an ad or PLAYLIST_PLAYBACK_COMPLETE for a video, close
                // the LivePass session, set endEventSent so finish() does not report again, then
                // stop playback.
                if (videoView != null) {
                    if (streamSenseWrapper != null) {
                        int duration = videoView.getDuration();
                        if (isPreroll) {
                            streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.STOP, duration, false);
                        } else {
                            streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.PLAYLIST_PLAYBACK_COMPLETE,
                                    duration, false);
                        }
                    }

                    if (convivaSessionId >= 0) {
                        LivePass.cleanupSession(convivaSessionId);
                        convivaSessionId = -1;
                    }

                    endEventSent = true;
                    isUserInteraction = false;
                    videoView.stopPlayback();
                }
                // After the ad, the end pixel is sent and the cached video loaded; after a main
                // video that has not failed, the playlist advances or the activity closes.
                if (isPreroll) {
                    if (cachedPreroll != null) {
                        WebServiceManager.getInstance(VideoActivity.this)
                                .sendPixelTracking(cachedPreroll.getEndtrackerurl());
                    }
                    prerollComplete = true;
                    videoHandler.stopUpdates();
                    loadVideo(cachedVideo);
                } else if (!videoFailed) {
                    isUserInteraction = false;
                    if (continuousMode) {
                        playNextVideo();
                    } else {
                        finish();
                    }
                }

            }

        });
    }

    /**
     * Resets the seek position, hides the panel and drops the pre-roll before advancing; past the
     * last entry it finishes. prerollComplete stays true, so the next entry goes straight to the
     * video branch.
     */
    private void playNextVideo() {
        currentPosition = 0;
        videoDetailContainer.setVisibility(View.GONE);
        videoHandler.stopUpdates();
        cachedPreroll = null;
        videoPosition ++;
        if (prepareVideoFromList()) {
            // Both flags are cleared so that the new entry starts when prepared and its errors are
            // reported.
            videoReady = false;
            videoFailed = false;
            startVideoRequest();
        } else {
            finish();
        }
    }

    private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            DebugUtils.Log.i(TAG, "On error, what: " + what + ", extra:" + extra);
            // An error during the pre-roll skips the ad and requests the video; an error in the
            // main video shows one dialog. Returning true marks the error handled, so MediaPlayer
            // does not call the completion listener.
            if (isVisible) {
                // If the preroll is not completed, attempt to load video.
                if (!prerollComplete) {
                    prerollComplete = true;
                    startVideoRequest();
                    // Else, if the video has not failed previously, display an error message.
                } else if (!videoFailed) {
                    videoFailed = true;
                    hideLoadingCurtain();
                    displayErrorDialog();
                }
            }
            return true;
        }

    };

    private MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            DebugUtils.Log.i(TAG, "OnInfo, what:  " + what + ", extra: " + extra);
            boolean consumed = false;
            if (isVisible) {
                // The first rendered frame hides the curtain; this listener is registered only on
                // API 17 and later.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    hideLoadingCurtain();
                    consumed = true;
                }

            }
            return consumed;
        }

    };

    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {

            // A seek completion is reported only while playing; the interaction flag is then reset
            // for the next event.
            if (streamSenseWrapper != null && videoView != null && videoView.isPlaying()) {
                streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.SEEK_COMPLETE,
                        videoView.getCurrentPosition(), isUserInteraction);
            }
            isUserInteraction = true;
        }
    };

    /**
     * Each callback reports the player event with the current isUserInteraction value and then
     * resets it to true, so a false value set by an automatic step applies to exactly one event.
     */
    private CallbackVideoView.CallbackVideoViewListener videoViewListener = new CallbackVideoView.CallbackVideoViewListener() {

        @Override
        public void onPause(int position) {
            if (streamSenseWrapper != null) {
                streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.PAUSE, position, isUserInteraction);
            }
            isUserInteraction = true;
        }

        @Override
        public void onResume(int position) {
            if (streamSenseWrapper != null) {
                streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.PLAY, position, isUserInteraction);
            }
            isUserInteraction = true;
        }

        @Override
        public void onSeek(int position) {

            // Seeking back to more than 20 s before the end re-arms the up-next panel. Example:
            // duration 120000 and seek to 60000 give 60000 > 20000, so it is armed, and the panel
            // text switches to "Now playing".
            if (videoView != null && videoView.isPlaying()) {
                if (continuousMode) {
                    if ((videoView.getDuration() - position) > VIDEO_UP_NEXT_TIME) {
                        isUpNextToDisplay = true;
                    }
                    updateVideoDetail(position);
                }
                if (streamSenseWrapper != null) {
                    streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.SEEK_START,
                            videoView.getCurrentPosition(), isUserInteraction);
                }
            }
        }

        @Override
        public void onStart(int position) {

            if (streamSenseWrapper != null) {
                streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.PLAY, position, isUserInteraction);
            }
            isUserInteraction = true;
        }

        @Override
        public void onStop(int position) {
            if (streamSenseWrapper != null) {
                streamSenseWrapper.notify(StreamSenseWrapper.STREAM_SENSE_EVENT.STOP, position, isUserInteraction);
            }
            isUserInteraction = true;
        }

    };

    /**
     * A single message with what 0 reschedules itself every 500 ms while running; startUpdates
     * does nothing if already running, and stopUpdates removes the pending message and hides the
     * countdown.
     */
    @SuppressLint("HandlerLeak")
    private class VideoHandler extends Handler {

        /**
         * Only ever set to true, so the midpoint pixel is sent at most once for the life of the
         * activity.
         */
        private boolean midwayPointTriggered = false;
        private boolean isRunning = false;
        private boolean isPreroll = false;

        private ClickableSpan sponsorClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                handlePrerollClick();
            }
        };

        public void startUpdates(boolean isPreroll) {
            if (!isRunning) {
                sendEmptyMessage(0);
                isRunning = true;
                this.isPreroll = isPreroll;
                // The up-next panel is armed for the main video and disarmed for the ad.
                isUpNextToDisplay = !isPreroll;
            }
        }

        public void stopUpdates() {
            removeMessages(0);
            prerollCountdown.setVisibility(View.GONE);
            isRunning = false;
            isPreroll = false;
            isUpNextToDisplay = false;
        }

        @Override
        public void handleMessage(Message msg) {
            int duration = videoView.getDuration();
            int position = videoView.getCurrentPosition();

            if (prerollReady && !prerollComplete && duration > 0) {
                // Whole seconds left, by integer division. Example: duration 15000 and position
                // 3400 give 11; the midpoint pixel fires once the position passes 7500, and at 0
                // seconds the text becomes the completion text without a link.
                int remaining = (duration - position) / 1000;
                if (remaining > 0) {
                    boolean midwayPoint = position > (duration / 2);
                    if (!midwayPointTriggered && midwayPoint) {
                        WebServiceManager.getInstance(VideoActivity.this)
                                .sendPixelTracking(cachedPreroll.getMiddletrackerurl());
                        midwayPointTriggered = true;
                    }

                    String baseCountdownText = getResources().getQuantityString(
                            R.plurals.preroll_countdown_seconds, remaining, remaining);
                    String visitSponsorWebsiteText = getString(R.string.preroll_visit_sponsor_website);
                    Spannable countdownText = new SpannableString(baseCountdownText + " "
                            + visitSponsorWebsiteText);
                    // The clickable span covers only the sponsor text after the space;
                    // LinkMovementMethod is what lets it receive taps.
                    countdownText.setSpan(sponsorClickableSpan, baseCountdownText.length() + 1,
                            countdownText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    prerollCountdown.setMovementMethod(LinkMovementMethod.getInstance());
                    prerollCountdown.setText(countdownText);
                    prerollCountdown.setVisibility(View.VISIBLE);
                } else {
                    prerollCountdown.setMovementMethod(null);
                    prerollCountdown.setText(R.string.preroll_complete);
                    prerollCountdown.setVisibility(View.VISIBLE);
                }
            } else if (isPreroll) {
                // Ad updates are running but the ad is not playing, so the countdown is hidden.
                prerollCountdown.setMovementMethod(null);
                prerollCountdown.setVisibility(View.GONE);

            } else if (continuousMode && isUpNextToDisplay &&
                    videoMediaController != null && duration > 0 &&
                    duration - position <= VIDEO_UP_NEXT_TIME &&
                    !TextUtils.isEmpty(nextTitle)) {

                // Reached once per arming: within 20 s of the end, with a next title and a
                // controller; the flag is then cleared so the panel is not re-shown every tick.
                if (continuousMode) {
                    updateVideoDetail(position);
                    videoDetailContainer.setVisibility(View.VISIBLE);
                }

                isUpNextToDisplay = false;
            }
            // Every tick reschedules itself, including ticks that change nothing, until
            // stopUpdates removes the message.
            sendEmptyMessageDelayed(0, VIDEO_REFRESH_DELAY);
        }

    }

    /**
     * Fallback before API 17: polls every 250 ms until the position leaves 0, then hides the
     * curtain; onPause removes it.
     */
    private Runnable videoStateChecker = new Runnable() {

        @Override
        public void run() {
            int position = videoView.getCurrentPosition();
            if (position == 0) {
                uiThreadHandler.postDelayed(this, VIDEO_START_POLL_DELAY);
            } else {
                hideLoadingCurtain();
            }
        }

    };

    /**
     * onChange fires for any system setting change, so the music stream volume is compared with
     * the last value seen and only a real change is reported.
     */
    public class SettingsContentObserver extends ContentObserver {

        private AudioManager audioManager;

        private int currentVolume;

        public SettingsContentObserver(Handler handler, AudioManager audioManager) {
            super(handler);
            this.audioManager = audioManager;
            currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (newVolume != currentVolume) {
                currentVolume = newVolume;
                // Call StreamSense
                updateStreamSenseVolume();
            }
        }
    }

    private void updateStreamSenseVolume() {

        if (streamSenseWrapper != null && audioManager != null ) {
            int currentVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
            int maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            // The check avoids a division by zero. Example: volume 7 of max 15 gives 46.67, which
            // is truncated to 46.
            if (maxVolume > 0) {
                int volume = (int) (100.0f * ((float) currentVolume / (float) maxVolume));
                DebugUtils.Log.i(TAG, "Volume=" + volume);
                streamSenseWrapper.updateVolume(volume);
            }
        }
    }

    private void updateVideoDetail(int position) {
        int duration = videoView.getDuration();
        // Example: duration 60000 and position 45000 leave 15000, at or below 20000, so "Up next"
        // and the next title are shown; otherwise "Now playing" and the current title.
        if (duration - position <= VIDEO_UP_NEXT_TIME && !TextUtils.isEmpty(nextTitle)) {
            videoTitle.setText(getString(R.string.video_up_next));
            videoDescription.setText(ReaderUtils.formatHTMLTags(nextTitle));
        } else {
            videoTitle.setText(getString(R.string.video_now_playing));
            videoDescription.setText(ReaderUtils.formatHTMLTags(title));
        }
    }

    /**
     * Keeps the detail panel in step with the controller: show reveals it in playlist mode, and
     * hide removes it only while isUpNextToDisplay is true, so after the up-next panel has been
     * shown it stays visible.
     */
    private class VideoMediaController extends MediaController {

        public VideoMediaController(Context context) {
            super(context);
        }

        public VideoMediaController(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void show() {
            super.show();
            if (continuousMode) {
                updateVideoDetail(videoView.getCurrentPosition());
                videoDetailContainer.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void hide() {
            super.hide();
            if (isUpNextToDisplay) {
                videoDetailContainer.setVisibility(View.GONE);
            }
        }
    }

}
