/*
 * Shows the videos of one issue, of one story in an issue, or of one clipped story, and serves as
 * its own ListView adapter. onCreateView reads the arguments, loads lists from CacheManager and
 * then shows the list, an empty-state child of the ViewFlipper, or starts a request through
 * downloadVideos. The broadcast receiver, registered in onResume and removed in onPause, reloads
 * the lists when the download finishes and shows the error child when it fails. Tapping a row or a
 * related item in the list header builds a wrap-around playlist of embed codes and opens
 * VideoActivity. The fields videos, relatedVideos, issueId and downloadInProgress are shared by
 * all these paths.
 */
package com.torlelor.bbwa.video;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.audio.PodcastUtils;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.customviews.CustomFonts;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.dataobjects.Video;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

import java.util.ArrayList;

/**
 * Only the videos list backs the adapter rows; related videos are drawn into a separate header
 * view, so list positions include the header count.
 */
public class VideoListFragment extends Fragment implements ListAdapter {

    private static final String TAG = VideoListFragment.class.getSimpleName();

    /**
     * These indices select ViewFlipper children by position, so they must follow the child order
     * in video_list_fragment_layout.
     */
    private static final int FLIPPER_LIST_CHILD = 0;
    private static final int FLIPPER_LOADING_CHILD = 1;
    private static final int FLIPPER_ERROR_CHILD = 2;
    private static final int FLIPPER_NO_CLIPPED_VIDEO_CHILD = 3;
    private static final int FLIPPER_NO_VIDEO_CHILD = 4;

    /**
     * Set from the arguments; decides whether stories and videos come from the clippings cache and
     * which empty-state child is shown.
     */
    private boolean fromClippings;
    /**
     * True from a download request until its result broadcast, a lost connection or a resume; it
     * keeps downloadVideos from sending a second request.
     */
    private boolean downloadInProgress = false;
    /**
     * Copy of downloadInProgress taken in onPause, so onResume can request again a download whose
     * result broadcast may have been missed.
     */
    private boolean pausedDuringDownload;
    /**
     * Last known connection state; the receiver treats a loss as a failed download only when this
     * was true.
     */
    private boolean connectivityAvailable;

    /**
     * For a clipped story this is replaced by the story's own issueId once the story is found in
     * the cache.
     */
    private String issueId;
    private String storyId;

    private ListView listView;
    private View listHeader;
    private LinearLayout relatedVideoLayout;
    private ViewFlipper videoFlipper;
    private View videoRetry;
    /**
     * Adapter rows; after onCreateView this is never null. relatedVideos may stay null and is
     * shown only in the header.
     */
    private ArrayList<Video> videos;
    private ArrayList<Video> relatedVideos;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A finished download reloads the lists by the same three cases as onCreateView and
            // then picks the child to show.
            if (action.equals(context.getString(R.string.ACTION_VIDEO_DATA_DOWNLOADED))) {
                if (!TextUtils.isEmpty(storyId)) {
                    if (fromClippings) {
                        Story clippedStory = CacheManager.getInstance(context).getClippedStory(storyId);
                        if (clippedStory != null) {
                            issueId = clippedStory.issueId;
                            relatedVideos = CacheManager.getInstance(context).getClippedVideoList(clippedStory);
                        }
                    } else {
                        relatedVideos = CacheManager.getInstance(context).getRelatedVideoList(issueId, storyId);
                        videos = CacheManager.getInstance(context).getNonRelatedVideoList(issueId, storyId);
                    }
                    // Checking the header count keeps a second broadcast from adding the same
                    // header again.
                    if (createRelatedVideos(storyId) && listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(listHeader);
                    }
                } else {
                    videos = CacheManager.getInstance(context).getVideoList(issueId);
                }
                // The list is shown if either list has entries; otherwise the empty-state child
                // depends on the source.
                if ((videos != null && videos.size() != 0)
                        || (relatedVideos != null && relatedVideos.size() != 0)) {
                    videoFlipper.setDisplayedChild(FLIPPER_LIST_CHILD);
                } else {
                    if (fromClippings) {
                        videoFlipper.setDisplayedChild(FLIPPER_NO_CLIPPED_VIDEO_CHILD);
                    } else {
                        videoFlipper.setDisplayedChild(FLIPPER_NO_VIDEO_CHILD);
                    }
                }
                // The observer methods are empty, so setting the adapter again is how the ListView
                // learns the new row count.
                listView.setAdapter(VideoListFragment.this);
                downloadInProgress = false;
            } else if (action.equals(context.getString(R.string.ACTION_VIDEO_DATA_DOWNLOAD_FAILED))) {
                videoFlipper.setDisplayedChild(FLIPPER_ERROR_CHILD);
                downloadInProgress = false;
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm =
                        (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Only a change from connected to disconnected matters; an open request is then
                // treated as failed and the retry view is shown.
                if (networkInfo != null && networkInfo.isConnected()) {
                    connectivityAvailable = true;
                } else if ((networkInfo == null || !networkInfo.isConnected())
                        && connectivityAvailable) {
                    connectivityAvailable = false;
                    if (downloadInProgress) {
                        downloadInProgress = false;
                        videoFlipper.setDisplayedChild(FLIPPER_ERROR_CHILD);
                    }
                }
            }
        }
    };

    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions count the header. Example: with the related header added, position 1
            // becomes offset 0, the first entry of videos; a tap on the header itself gives -1 and
            // is ignored.
            int offsetPosition = position - listView.getHeaderViewsCount();
            if (offsetPosition < 0 || offsetPosition >= videos.size()) {
                return;
            }
            Video video = videos.get(offsetPosition);
            showVideo(view.getContext(), video, offsetPosition, false);
        }
    };

    /**
     * The argument keys are string resources, and onCreateView reads the same keys back, so both
     * must use the same resource ids.
     */
    public static VideoListFragment newInstance(String issueId, String storyId, boolean fromClippings) {
        VideoListFragment videoListFragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BusinessweekApplication.getInstance()
                .getString(R.string.tag_issue_id), issueId);
        bundle.putString(BusinessweekApplication.getInstance()
                .getString(R.string.tag_story_id), storyId);
        bundle.putBoolean(BusinessweekApplication.getInstance()
                .getString(R.string.tag_from_clippings), fromClippings);
        videoListFragment.setArguments(bundle);
        return videoListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = container.getContext();

        issueId = getArguments().getString(getString(R.string.tag_issue_id));
        storyId = getArguments().getString(getString(R.string.tag_story_id));
        fromClippings = getArguments().getBoolean(getString(R.string.tag_from_clippings));
        Story clippedStory = null;
        // Three cases: a clipped story uses only its clipped video list as related videos, a story
        // in an issue splits the issue videos into related and other, and with no story the whole
        // issue list is used.
        if (!TextUtils.isEmpty(storyId)) {
            if (fromClippings) {
                clippedStory = CacheManager.getInstance(context).getClippedStory(storyId);
                if (clippedStory != null) {
                    issueId = clippedStory.issueId;
                    relatedVideos = CacheManager.getInstance(context).getClippedVideoList(clippedStory);
                }
            } else {
                relatedVideos = CacheManager.getInstance(context).getRelatedVideoList(issueId, storyId);
                videos = CacheManager.getInstance(context).getNonRelatedVideoList(issueId, storyId);
            }
        } else if (issueId != null) {
            videos = CacheManager.getInstance(context).getVideoList(issueId);
        }
        View view = inflater.inflate(R.layout.video_list_fragment_layout, container, false);

        videoFlipper = (ViewFlipper)view.findViewById(R.id.video_list_flipper);
        videoRetry = view.findViewById(R.id.video_retry_download);
        videoRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downloadVideos(v.getContext());
            }
        });
        listView = (ListView)view.findViewById(R.id.video_list_view);
        listView.setOnItemClickListener(listItemClickListener);
        listHeader = inflater.inflate(R.layout.video_list_related_layout, listView, false);
        relatedVideoLayout = (LinearLayout)listHeader.findViewById(R.id.video_related_view);
        // The header is filled before the adapter is set, because onCreateView adds it only when
        // related videos exist.
        boolean relatedViewCreated = createRelatedVideos(storyId);
        // Replaces a missing list with an empty one, so the size checks below and the adapter
        // methods can use videos without a null check.
        if (videos == null) {
            videos = new ArrayList<Video>();
        }
        // A download is requested only with a non-empty issueId, and either for a clipped story
        // that reports video but has no cached video list, or outside clippings when nothing is
        // cached for the issue or story and CacheManager says the issue's video list was not yet
        // downloaded.
        if (((fromClippings && storyId != null &&
                (relatedVideos == null || relatedVideos.size() == 0) && clippedStory != null && clippedStory.hasVideo())
                || (!fromClippings && (storyId == null && videos.size() == 0
                || (videos.size() == 0 && (relatedVideos == null || relatedVideos.size() == 0)))
                && !CacheManager.getInstance(context).hasVideoListDownloaded(issueId)))
                && !TextUtils.isEmpty(issueId)) {
            downloadVideos(view.getContext());
        } else if (videos.size() == 0 && (relatedVideos == null || relatedVideos.size() == 0)) {
            if (fromClippings) {
                videoFlipper.setDisplayedChild(FLIPPER_NO_CLIPPED_VIDEO_CHILD);
            } else {
                videoFlipper.setDisplayedChild(FLIPPER_NO_VIDEO_CHILD);
            }
        } else {
            videoFlipper.setDisplayedChild(FLIPPER_LIST_CHILD);
            // The header is added before setAdapter, so the ListView gets it from the start.
            if (relatedViewCreated) {
                listView.addHeaderView(listHeader);
            }
            listView.setAdapter(this);
        }
        return view;
    }

    /**
     * Shows the loading child, then either sends the request or, when there is no active
     * connection, shows the error child at once. The result comes back only through the broadcast
     * receiver. The guard keeps the loading view from restarting a request that is already
     * running.
     */
    private void downloadVideos(Context context) {
        if (!downloadInProgress) {
            videoFlipper.setDisplayedChild(FLIPPER_LOADING_CHILD);
            ConnectivityManager cm =
                    (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            connectivityAvailable = networkInfo != null && networkInfo.isConnected();
            if (connectivityAvailable) {
                downloadInProgress = true;
                DownloadManager.getInstance(context).
                        downloadVideoData(issueId, storyId, fromClippings);
            } else {
                videoFlipper.setDisplayedChild(FLIPPER_ERROR_CHILD);
            }
        }
    }

    /**
     * The receiver is registered only while resumed, so broadcasts arriving while paused are
     * missed and a download running at pause is requested again on resume; a second unregister
     * throws IllegalArgumentException, which is only logged.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance()
                    .getApplicationContext()).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            DebugUtils.Log.i(TAG, "Receiver already unregistered.");
        }
        // The receiver is gone from here on, so the state of a running download is saved for
        // onResume.
        pausedDuringDownload = downloadInProgress;
    }

    /**
     * Registers for the download result, download failure and connectivity actions. If a download
     * was running at pause, the flag is cleared first so the guard in downloadVideos lets the new
     * request through.
     */
    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(BusinessweekApplication.getInstance()
                .getString(R.string.ACTION_VIDEO_DATA_DOWNLOADED));
        filter.addAction(BusinessweekApplication.getInstance()
                .getString(R.string.ACTION_VIDEO_DATA_DOWNLOAD_FAILED));
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance())
                .registerReceiver(broadcastReceiver, filter);
        if (pausedDuringDownload) {
            pausedDuringDownload = false;
            downloadInProgress = false;
            downloadVideos(getActivity());
        }
    }

    /**
     * Rebuilds the header rows from relatedVideos and returns true only if there was at least one;
     * with none, the header is left empty and not added. The section label and color come from the
     * first video: -1 means not read yet, so a first video whose color is itself -1 leaves it
     * unset and a later video's section is used.
     */
    private boolean createRelatedVideos(String storyId) {
        boolean createdRelatedVideos = true;
        relatedVideoLayout.removeAllViews();
        if (relatedVideos != null && relatedVideos.size() > 0) {
            listHeader.setVisibility(View.VISIBLE);
            int sectionColor = -1;
            String section = null;
            for (int i = 0; i < relatedVideos.size(); i++) {
                final Video video = relatedVideos.get(i);
                if (sectionColor == -1) {
                    sectionColor = video.getSectionColor(true);
                    section = video.getSection();
                }
                final View relatedView = LayoutInflater.from(relatedVideoLayout.getContext())
                        .inflate(R.layout.video_list_related_item_layout, relatedVideoLayout, false);
                relatedView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // indexOf gives the first list element equal to this video; that index is
                        // where the playlist starts.
                        showVideo(relatedView.getContext(), video, relatedVideos.indexOf(video), true);
                    }
                });
                relatedVideoLayout.addView(relatedView);
                // Dividers go under every related item but the last. Example: with three related
                // videos, items 0 and 1 show a divider and item 2 shows none.
                initVideoListItem(relatedView, video, true, (relatedVideos.size() > 1 && i < relatedVideos.size() - 1));
            }
            TextView relatedVideoSection = (TextView)listHeader.findViewById(R.id.video_related_section);
            relatedVideoSection.setTextColor(sectionColor);
            relatedVideoSection.setText(section);
        } else {
            createdRelatedVideos = false;
        }
        return createdRelatedVideos;
    }

    /**
     * Looks up the video's story in the clippings cache or the issue cache and does nothing if it
     * is not there. It pauses podcast playback before opening the player, and it needs both an
     * attached activity and an embed code for the chosen video.
     */
    private void showVideo(Context context, Video video, int position, boolean isRelatedVideo) {
        Story story;
        if (fromClippings) {
            story = CacheManager.getInstance(context).getClippedStory(video.getStoryId());
        } else {
            story = CacheManager.getInstance(context).getStory(video.getStoryId());
        }
        if (story == null || video == null) {
            return;
        }
        String storyEmbedCode = video.getStoryEmbedCode();

        PodcastManager.getInstance().pause();

        Activity activity = getActivity();
        if (activity != null && storyEmbedCode != null) {
            // Build the playlist starting at the selected video and wrapping around to the ones before it
            String[] embedCodes;
            int i;
            int listItemCount = 0;
            // Related tap: the related list from the tapped item, all other videos, then the
            // earlier related items. Example: related R0,R1,R2, videos V0,V1, tap on R1 gives
            // R1,R2,V0,V1,R0.
            if (isRelatedVideo) {
                embedCodes = new String[relatedVideos.size() + videos.size()];
                for (i = position; i < relatedVideos.size(); i++) {
                    embedCodes[listItemCount++] = relatedVideos.get(i).getStoryEmbedCode();
                }
                for (i = 0; i < videos.size(); i++) {
                    embedCodes[listItemCount++] = videos.get(i).getStoryEmbedCode();
                }
                for (i = 0; i < position; i++) {
                    embedCodes[listItemCount++] = relatedVideos.get(i).getStoryEmbedCode();
                }
            } else if (!TextUtils.isEmpty(storyId)) {
                // Row tap in story mode: videos from the tapped row, then all related videos, then
                // earlier rows, filling an array sized for both lists.
                embedCodes = new String[relatedVideos.size() + videos.size()];
                for (i = position; i < videos.size(); i++) {
                    embedCodes[listItemCount++] = videos.get(i).getStoryEmbedCode();
                }
                for (i = 0; i < relatedVideos.size(); i++) {
                    embedCodes[listItemCount++] = relatedVideos.get(i).getStoryEmbedCode();
                }
                for (i = 0; i < position; i++) {
                    embedCodes[listItemCount++] = videos.get(i).getStoryEmbedCode();
                }
            } else {
                // Issue mode has no related list, so only videos is rotated. Example: four videos
                // and position 2 give V2,V3,V0,V1.
                embedCodes = new String[videos.size()];
                for (i = position; i < videos.size(); i++) {
                    embedCodes[listItemCount++] = videos.get(i).getStoryEmbedCode();
                }
                for (i = 0; i < position; i++) {
                    embedCodes[listItemCount++] = videos.get(i).getStoryEmbedCode();
                }
            }
            // The player gets the issueId of the video's story, not the fragment's issueId.
            Intent intent = VideoActivity.createIntent(activity, embedCodes, story.issueId, fromClippings);
            startActivity(intent);
        }
    }

    /**
     * Observers are never kept, so changes to the lists reach the ListView only through a new
     * setAdapter call.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Video getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0; with hasStableIds false the ListView does not rely on ids.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A recycled view can be used again as it is, because there is a single view type and so
     * always the same layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_list_item_layout, parent, false);
        }
        Video video = getItem(position);
        initVideoListItem(convertView, video, false, true);
        return convertView;
    }

    /**
     * Fills a row or a related header item. Related items get no section label, because the header
     * shows it once, and they get a white duration instead of grey.
     */
    private void initVideoListItem(View view, Video video, boolean isRelatedAudio, boolean displayDivider) {
        Context context = view.getContext();
        TextView videoHeadline = (TextView)view.findViewById(R.id.video_headline);
        ImageView videoImage = (ImageView)view.findViewById(R.id.video_image);
        View videoItemDivider = view.findViewById(R.id.video_list_item_divider);
        if (!isRelatedAudio) {
            TextView videoSection = (TextView)view.findViewById(R.id.video_section);
            videoSection.setTextColor(video.getSectionColor(false));
            videoSection.setText(video.getSection());
        }
        videoItemDivider.setVisibility(displayDivider ? View.VISIBLE : View.INVISIBLE);
        // The title font depends on the platform level: API 17 and above use the first font, older
        // versions use the Roboto one.
        Typeface titleFont = CustomFonts.getTypeface(context, Build.VERSION.SDK_INT > 16 ?
                getString(R.string.BWHaasHead_75Bold) : getString(R.string.Roboto_Black));
        Typeface durationFont = CustomFonts.getTypeface(context, getString(R.string.BWHaasHead_55Roman));
        Spanned videoHeadLine = ReaderUtils.formatHTMLTags(video.getTitle());
        Spannable span;
        // Joining the headline with a String gives plain text, so only the spans set here apply.
        // The title span covers 0 up to the headline length, and the duration span covers from
        // there to the end, including the space and parentheses. Example: a 7-character headline
        // gives a title range of 0 to 7, and the rest is the duration range.
        if (video.getLength() > 0) {
            span = new SpannableString(videoHeadLine + " ("
                    + PodcastUtils.getTimeFormattedString(video.getLength()) + ")");
            span.setSpan(new CustomTypefaceSpan("", titleFont, R.dimen.font_audio_title_duration_size),
                    0, videoHeadLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new CustomTypefaceSpan("", durationFont, R.dimen.font_audio_title_duration_size),
                    videoHeadLine.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int foregroundColor = isRelatedAudio ? context
                    .getResources().getColor(R.color.White) : context.getResources().getColor(R.color.Grey);
            span.setSpan(new ForegroundColorSpan(foregroundColor),
                    videoHeadLine.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            span = new SpannableString(videoHeadLine);
            span.setSpan(new CustomTypefaceSpan("", titleFont, R.dimen.font_audio_title_duration_size),
                    0, videoHeadLine.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        videoHeadline.setText(span);
        String thumbnailUrl = video.getPreferredThumbnailUrl();
        // The thumbnail loads in the background into the ImageView; with no URL the image is made
        // INVISIBLE, so it keeps its space and rows stay aligned.
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            videoImage.setVisibility(View.VISIBLE);
            CacheManager.getInstance(context).loadImageAsync(videoImage,
                    thumbnailUrl, issueId, video.getStoryId(), null, ImageView.ScaleType.FIT_CENTER,
                    false, fromClippings);
        } else {
            videoImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts only rows from videos; the related header is not part of it.
     */
    @Override
    public boolean isEmpty() {
        return videos.size() == 0;
    }

    /**
     * False makes the ListView ask isEnabled for each position, and this returns true for every
     * row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * All rows use one layout, so there is one view type and every type is 0.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
