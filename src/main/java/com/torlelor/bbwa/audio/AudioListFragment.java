/*
 * Lists the podcasts of one issue, or of one clipped story, and lets the user download them, play
 * them and control playback. The fragment is also the ListView's adapter. onCreateView reads the
 * arguments, and initPlaylist loads the issue, the podcast list and a Playlist from CacheManager
 * and hands them to the PodcastManager singleton. initAudioListItem binds each row and the
 * header's related item. The displayed child of each item's ViewFlipper encodes its download, play
 * or pause state, and the click handlers branch on it to call DownloadManager or PodcastManager
 * before refreshing the control panel and all rows. onResume registers receivers and starts a
 * one-second progress loop, and onPause tears them down; download-all progress is shared across
 * instances through a static map keyed by issue id.
 */
package com.torlelor.bbwa.audio;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.NoWiFiDialogFragment;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.clippings.ClippingsUtils;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.customviews.CustomFonts;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Podcast;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadReceiver;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssueBaseActivity;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.panel.PanelListener;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.text.CustomTypefaceSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class AudioListFragment extends Fragment implements ListAdapter {
    /**
     * Stores the four values under keys taken from string resources, and onCreateView reads them
     * back with the same resource ids. A null issueId makes onCreateView hide the
     * play/download-all section and drop the adapter. relatedStoryId picks the podcast shown as
     * the related item in the list header.
     */
    public static AudioListFragment newInstance(String issueId, String relatedStoryId, boolean fromClippings, boolean alwaysShowControls) {
        AudioListFragment audioListFragment = new AudioListFragment();

        Bundle args = new Bundle();
        args.putString(BusinessweekApplication.getInstance().getString(R.string.tag_issue_id), issueId);
        args.putString(BusinessweekApplication.getInstance().getString(R.string.tag_story_id), relatedStoryId);
        args.putBoolean(BusinessweekApplication.getInstance().getString(R.string.tag_from_clippings), fromClippings);
        args.putBoolean(BusinessweekApplication.getInstance().getString(R.string.tag_always_show_audio_controls), alwaysShowControls);

        audioListFragment.setArguments(args);

        return audioListFragment;
    }
    
    private static final String TAG = AudioListFragment.class.getSimpleName();
    
    /**
     * View types returned by getItemViewType; getView inflates an empty layout for the related
     * position and never binds it, because that podcast is shown in the header instead.
     */
    private static final int ITEM_VIEW_TYPE_RELATED = 0;
    private static final int ITEM_VIEW_TYPE_UNRELATED = 1;
    /**
     * Child indexes of the control panel's play/pause flipper; the row flippers also receive these
     * values for the queued and default download states.
     */
    private static final int PLAY_INDEX = 0;
    private static final int PAUSE_INDEX = 1;
    /**
     * Child indexes on each row's state flipper that show the play and pause buttons; the click
     * handlers treat child 0 as "start a download" and branch on these two for playback.
     */
    private static final int FLIPPER_PLAY_CHILD = 3;
    private static final int FLIPPER_PAUSE_CHILD = 4;
    /**
     * Children of the download-all flipper in the list header: the button, or the progress text
     * and bar.
     */
    private static final int DOWNLOAD_ALL_BUTTON_VIEW = 0;
    private static final int DOWNLOAD_ALL_PROGRESS_VIEW = 1;

    /**
     * Static, so it outlives a single fragment and lets a recreated fragment restore the progress
     * view. Presence of an issue id means download-all was pressed; the stored value is always
     * true. An entry is removed once every podcast is downloaded, or when onCreateView still finds
     * a podcast AVAILABLE.
     */
    private static Hashtable<String, Boolean> downloadAllStates = new Hashtable<>();
    
    /**
     * Can change after creation: initPlaylist fills it from the clipped story when null, and
     * refreshViewIfNeeded may switch it to the issue of the active playlist.
     */
    private String issueId;
    private String storyId;
    private boolean fromClippings;
    private View listHeader;
    private View listHeaderPlayDownloadAll;
    private View relatedAudio;
    private ListView listView;
    private View controlPanel;
    private TextView podcastTitle;
    private TextView readArticle;
    private TextView trackCurrentPosition;
    private TextView trackEndPosition;
    private SeekBar seekBar;
    private Button previousButton;
    private Button nextButton;
    private ViewFlipper playPauseFlipper;
    private Button playAll;
    private Button downloadAll;
    private ViewFlipper downloadAllFlipper;
    private TextView downloadAllProgressText;
    private ProgressBar downloadAllProgressBar;
    private Issue issue;
    /**
     * Backs the adapter; adapter positions minus the header count index into this list. The
     * non-clippings path of initPlaylist replaces a null list with an empty one.
     */
    private ArrayList<Podcast> podcasts;
    /**
     * Rebuilt on every initPlaylist call, including each Play All click, and passed to
     * PodcastManager when playback starts.
     */
    private Playlist playlist;
    private View.OnClickListener pause = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pausePodcast(v.getContext());
        }
    };
    /**
     * Tries to resume first; only when resume reports failure is playback started again at the
     * manager's current index.
     */
    private View.OnClickListener play = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastManager pm = PodcastManager.getInstance();
            
            if (pm.resume()) {
                ((ViewFlipper) controlPanel.findViewById(R.id.play_pause_flipper)).setDisplayedChild(PAUSE_INDEX);
                
                updateControlPanel(false);
                updatePodcastListItemButtonStates();
                updateRelatedAudioButtonStates(v.getContext());
            } else {
                // Clipped audio is restarted from a single-item playlist.
                Podcast currentPodcast = pm.getCurrentPodcast();
                if (currentPodcast != null && pm.isClippedAudio()) {
                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList;
                    // the playlist is keyed by the clip's own issue id and flagged as clipped
                    // through the last argument.
                    ArrayList<Podcast> clippedPodcasts = new ArrayList<>(Arrays.asList(currentPodcast));
                    Playlist clippedPlaylist = new Playlist(currentPodcast.getClippedIssueId(), clippedPodcasts);
                    pm.startPlayback(getActivity(), clippedPlaylist, pm.getCurrentPodcastIndex(), false, true);
                } else {
                    // Non-clipped audio restarts from this fragment's playlist, passing
                    // fromClippings as the last argument just as the row clicks do.
                    pm.startPlayback(getActivity(), playlist, pm.getCurrentPodcastIndex(), false, fromClippings);
                }
                
                ((ViewFlipper) controlPanel.findViewById(R.id.play_pause_flipper)).setDisplayedChild(PAUSE_INDEX);
                
                updateControlPanel(false);
                updatePodcastListItemButtonStates();
                updateRelatedAudioButtonStates(v.getContext());
            }
        }
    };
    /**
     * Delegates to PodcastManager; this listener does not refresh the panel or the rows itself.
     */
    private View.OnClickListener next = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastManager.getInstance().playNext(v.getContext());
        }
    };
    private View.OnClickListener prev = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastManager.getInstance().playPrev(v.getContext());
        }
    };
    /**
     * Opens the story or section behind the current podcast. When the host issue activity already
     * shows that story, or that section with no story on screen, it only logs analytics and hides
     * the panel instead of starting an activity.
     */
    private View.OnClickListener read = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PodcastManager pm = PodcastManager.getInstance();
            // These values come from the manager's current podcast, not from this fragment's list,
            // so the link follows whatever is playing even if it belongs to another issue.
            String issueId = pm.getPlaylistIssueId();
            String sectionName = ReaderUtils.getSectionNameToDisplay(pm.getCurrentPodcast().getSection());
            String storyId = pm.getCurrentPodcast().getId();

            // If we're on a Story/page the user is trying to jump to, log analytics and then close audio panel
            if (getActivity() instanceof IssueBaseActivity) {
                boolean pageAlreadyDisplayed = false;
                // Starts as true, so the page view is still logged when the issue is cached but
                // the story is not and no article event was attempted.
                boolean queued = true;
                String displayedIssueId = ((IssueBaseActivity) getActivity()).getDisplayedIssueId();
                String displayedStoryId = ((IssueBaseActivity) getActivity()).getDisplayedStoryId();
                String displayedSectionName = ((IssueBaseActivity) getActivity()).getDisplayedSectionName();
                // A story match needs a non-empty story id and the same issue id as the page on
                // screen.
                if (!TextUtils.isEmpty(storyId) && issueId.equals(displayedIssueId) && storyId.equals(displayedStoryId)) {
                    CacheManager cacheManager = CacheManager.getInstance(v.getContext());
                    Story story = cacheManager.getStory(storyId);
                    if (issue != null && story != null) {
                        queued = AnalyticsManager.logArticleEventDelayedExclusive(false, story.id, story.printHeadline, story.pubDate, story.section, story.authors, issue.date, issue.title, null, "click");
                    }

                    pageAlreadyDisplayed = true;
                } else if (!TextUtils.isEmpty(sectionName) && displayedStoryId == null && issueId.equals(displayedIssueId) && sectionName.equals(displayedSectionName)) {
                    if (issue != null) {
                        queued = AnalyticsManager.logSectionEventDelayed(sectionName, "Section By Audio", null, issue.date, issue.title, "click");
                    }

                    pageAlreadyDisplayed = true;
                }

                if (pageAlreadyDisplayed) {
                    if (issue != null) {
                        if (queued) {
                            // Log the delayed page view only if the event above was queued.
                            AnalyticsManager.logPageViewEventDelayed(issue.date);
                        }

                        AnalyticsManager.logPageAccessEvent(issue.date, issue.title, "click");
                    }

                    // Auto hide panel
                    if (panelListener != null) {
                        panelListener.hidePanelView(true);
                    }

                    // Returning here skips building an intent, so the user stays on the page
                    // already shown.
                    return;
                }
            }

            Intent intent = null;

            // A story id takes precedence over the section name; when both are empty the intent
            // stays null and the error branch below logs it.
            if (BusinessweekApplication.isTablet()) {
                if (!TextUtils.isEmpty(storyId)) {
                    intent = IssueTabletActivity.createIntent(getActivity(), issueId, storyId, false, false, true);
                } else if (!TextUtils.isEmpty(sectionName)) {
                    intent = IssueTabletActivity.createIntent(getActivity(), issueId, sectionName, true, false, true);
                }
            } else {
                if (!TextUtils.isEmpty(storyId)) {
                    intent = IssuePhoneActivity.createIntent(getActivity(), issueId, storyId, null);
                } else if (!TextUtils.isEmpty(sectionName)) {
                    intent = IssuePhoneActivity.createIntent(getActivity(), issueId, null, false, true, null);
                }
            }

            if (intent != null) {
                // Auto hide panel
                if (panelListener != null) {
                    panelListener.hidePanelView(true);
                }

                startActivity(intent);
            } else {
                DebugUtils.Log.e(TAG, "No valid storyId or sectionName. Unable to fire intent to read associated content.");
            }
        }
    };
    /**
     * isSeekInProgress is set while the user drags so the progress runnable does not overwrite the
     * thumb; it is cleared only after the new position is applied.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            DebugUtils.Log.i(TAG, "onStopTrackingTouch: seekBarProgress=" + seekBar.getProgress());
            // Seek bar units match the manager's progress and duration, because updateControlPanel
            // sets the bar's max to pm.getDuration().
            PodcastManager.getInstance().setProgress(seekBar.getProgress());
            updateControlPanel(true);

            isSeekInProgress = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeekInProgress = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls from updateControlPanel arrive with fromUser false
            // and are ignored; only drags update the current-position label.
            if (fromUser) {
                DebugUtils.Log.i(TAG, "onStopTrackingTouch: seekBarProgress=" + progress);
                ((TextView) controlPanel.findViewById(R.id.podcast_current_position)).setText(PodcastUtils.getTimeFormattedString(progress));
            }
        }
    };
    /**
     * Acts on the tapped row according to its flipper child: 0 starts a download,
     * FLIPPER_PLAY_CHILD starts or resumes playback, FLIPPER_PAUSE_CHILD pauses it.
     */
    private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final ViewFlipper podcastStateFlipper = (ViewFlipper) view.findViewById(R.id.audio_list_item_button_flipper);

            if (listView == null || podcastStateFlipper == null) {
                return;
            }

            PodcastManager pm = PodcastManager.getInstance();

            // Take into account list header
            int offsetPosition = position - listView.getHeaderViewsCount();
            int flipperState = podcastStateFlipper.getDisplayedChild();
            boolean updateButtonStates = false;
            Podcast podcast = playlist.getPodcast(offsetPosition);

            // The download is queued even when offline; the dialog only informs the user.
            if (flipperState == 0) {
                // If no connectivity available, display error message.
                // Add it to the queue anyway.
                if (!BusinessweekApplication.isConnectivityAvailable()) {
                    NoWiFiDialogFragment.newInstance(R.string.dialog_title_no_wifi_podcast, R.string.dialog_body_no_wifi_podcast).show(getFragmentManager(), NoWiFiDialogFragment.class.getSimpleName());
                }

                // Start a download
                String podcastUrl = podcast.getUrl();
                // The receiver drives this row's flipper while the download runs. Only a weak
                // reference is kept, so the connectivity check can inspect it without keeping it
                // alive.
                DownloadReceiver receiver = new DownloadReceiver(new Handler(), podcastStateFlipper);
                DownloadManager.getInstance(view.getContext()).downloadPodcast(podcastUrl, issueId, receiver);

                downloadReceivers.add(new WeakReference<>(receiver));
                
                DebugUtils.Log.i(TAG, "Downloading index: " + offsetPosition + " url: " + podcastUrl);

                updateButtonStates = true;

                // Report audio event
                if (podcast != null) {
                    reportAudioEvent(relatedAudio.getContext(), podcast, true);
                }
            } else if (flipperState == FLIPPER_PLAY_CHILD) {
                // Playback restarts from this playlist when clipped audio is active in a
                // non-clippings list, when another index is current, or when resume fails. The
                // short circuit means resume is only tried for the current item. Example: index 2
                // paused, tap row 2 resumes it; tap row 5 starts index 5.
                if ((!fromClippings && pm.isClippedAudio()) || pm.getCurrentPodcastIndex() != offsetPosition || !pm.resume()) {
                    pm.startPlayback(view.getContext(), playlist, offsetPosition, false, fromClippings);
                }

                updateControlPanel(false);
                podcastStateFlipper.setDisplayedChild(FLIPPER_PAUSE_CHILD);

                updateButtonStates = true;

                // Report audio event
                if (podcast != null) {
                    reportAudioEvent(view.getContext(), podcast, false);
                }
            } else if (flipperState == FLIPPER_PAUSE_CHILD) {
                // If pause reports failure the row keeps its flipper child, but the rows below are
                // still refreshed.
                if (PodcastManager.getInstance().pause()) {
                    updateControlPanel(false);
                    podcastStateFlipper.setDisplayedChild(FLIPPER_PLAY_CHILD);
                }

                updateButtonStates = true;
            }

            // invalidateViews rebinds every row through getView, so a row that was showing pause
            // returns to play when another one starts.
            if (updateButtonStates) {
                updatePodcastListItemButtonStates();
                updateRelatedAudioButtonStates(view.getContext());
            }
        }
    };
    /**
     * Registered on the activity for system broadcasts in onResume and unregistered in onPause.
     */
    private BroadcastReceiver audioBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //Check for audio becoming 'noisy'. The intent is sent if headphones unplugged,
            // or BT is turned off
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                DebugUtils.Log.i(TAG, "Received " + AudioManager.ACTION_AUDIO_BECOMING_NOISY);

                PodcastManager pm = PodcastManager.getInstance();

                //Pause the playback, if playing
                if (pm.isPlaying()) {
                    pausePodcast(context);
                }
                //Check if connectivity available
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                // If connectivity is available, remember it
                if (networkInfo != null && networkInfo.isConnected()) {
                    // connectivityAvailable tracks transitions, so the dialog appears only on a
                    // change from connected to disconnected, not on every repeated broadcast;
                    // onResume seeds it.
                    if (!connectivityAvailable) {
                        connectivityAvailable = true;
                    }
                } else {
                    //Otherwise, display popup if a download is queued or in progress
                    if ((networkInfo == null || !networkInfo.isConnected()) && connectivityAvailable) {
                        connectivityAvailable = false;
                        // Cleared weak references are skipped; only receivers still alive are
                        // inspected.
                        for (WeakReference<DownloadReceiver> wr : downloadReceivers) {
                            DownloadReceiver dr = wr.get();
                            if (dr != null) {
                                // The first live receiver in state 1 or 2 shows the dialog, and
                                // return ends the loop, so at most one dialog appears per
                                // disconnect.
                                switch (dr.getCurrentState()) {
                                    case 1:
                                    case 2:
                                        NoWiFiDialogFragment.newInstance(R.string.dialog_title_connection_lost, R.string.dialog_body_connection_lost_podcast).show(getFragmentManager(), NoWiFiDialogFragment.class.getSimpleName());
                                        return;
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Local broadcasts. A playback state change refreshes the panel, the rows and the related item
     * and opens the panel animated. A download only triggers a refresh when its issue id matches
     * this playlist's, compared case-insensitively.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED))) {
                DebugUtils.Log.i(TAG, "Received " + context.getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED));
                
                updateControlPanel(false);
    
                updatePodcastListItemButtonStates();
                updateRelatedAudioButtonStates(context);
    
                // showControlPanel does nothing once the panel has been displayed, so repeated
                // state changes do not replay the animation.
                showControlPanel(true);
            } else if (intent.getAction().equals(context.getString(R.string.ACTION_PODCAST_DOWNLOADED))) {
                String podcastIssueId = intent.getStringExtra(context.getString(R.string.tag_download_podcast_issue_id));
                
                if (podcastIssueId != null && podcastIssueId.equalsIgnoreCase(playlist.getIssueId())) {
                    updateControlPanel(false);
        
                    updatePlayAllDownloadAllButtons(context);
                    updateRelatedAudioButtonStates(context);
                }
            }
        }
    };
    /**
     * Reschedules itself every 1000 ms whatever the playback state, but only updates progress
     * while playing and not dragging. onResume calls run() once to start the loop and onPause
     * removes it, so resume cycles do not stack loops.
     */
    final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (PodcastManager.getInstance().isPlaying() && controlPanel != null && !isSeekInProgress) {
                updateControlPanel(true);
            }

            controlPanel.postDelayed(this, 1000);
        }
    };
    /**
     * Only set when the host activity implements PanelListener; every use checks for null.
     */
    private PanelListener panelListener;
    /**
     * Set by initAudioListItem for the header item so download-all can attach that item's flipper
     * to the matching receiver.
     */
    private ViewFlipper relatedAudioStateFlipper;
    /**
     * Index into podcasts of the header's related item, or -1 when there is none. It also makes
     * getItemViewType give that row the empty layout.
     */
    private int relatedAudioPosition = -1;
    private List<WeakReference<DownloadReceiver>> downloadReceivers = new ArrayList<>();
    private boolean connectivityAvailable; 
    /**
     * Only ever set to true, by showControlPanel; nothing in this class clears it, so the panel
     * opens at most once per fragment instance.
     */
    private boolean isDisplayed;
    private boolean isSeekInProgress;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Use the host activity as panel listener if it implements the interface.
        // But keep it optional.
        if (activity instanceof PanelListener) {
            panelListener = (PanelListener) activity;
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();

        // Null out for safety's sake
        panelListener = null;
    }

    /**
     * Order matters: initPlaylist must run before PodcastManager receives the playlist, before the
     * footer check and before the adapter is set, because all of them read podcasts.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        issueId = getArguments().getString(getString(R.string.tag_issue_id));
        storyId = getArguments().getString(getString(R.string.tag_story_id));
        fromClippings = getArguments().getBoolean(getString(R.string.tag_from_clippings), false);

        boolean alwaysShowControls = getArguments().getBoolean(getString(R.string.tag_always_show_audio_controls), false);

        final Context context = inflater.getContext();
        
        initPlaylist(context);
        PodcastManager.getInstance().updatePlaylistAndRestoreState(playlist, fromClippings);
        
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.audio_list_fragment_layout, container, false);

        controlPanel = view.findViewById(R.id.audio_playback_controls);
        // The panel starts collapsed at zero height; showControlPanel measures it and expands it
        // later.
        controlPanel.getLayoutParams().height = 0;
        podcastTitle = (TextView) controlPanel.findViewById(R.id.podcast_title);
        readArticle = (TextView) controlPanel.findViewById(R.id.read_article);
        readArticle.setOnClickListener(read);
        trackCurrentPosition = (TextView) controlPanel.findViewById(R.id.podcast_current_position);
        trackEndPosition = (TextView) controlPanel.findViewById(R.id.podcast_end_position);
        playPauseFlipper = (ViewFlipper) controlPanel.findViewById(R.id.play_pause_flipper);
        playPauseFlipper.findViewById(R.id.pause_button).setOnClickListener(pause);
        playPauseFlipper.findViewById(R.id.play_button).setOnClickListener(play);
        previousButton = (Button) controlPanel.findViewById(R.id.previous_button);
        previousButton.setOnClickListener(prev);
        nextButton = (Button) controlPanel.findViewById(R.id.next_button);
        nextButton.setOnClickListener(next);
        seekBar = (SeekBar) controlPanel.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        
        listView = (ListView) view.findViewById(R.id.audio_list_view);

        listHeader = inflater.inflate(R.layout.audio_list_header_layout, listView, false);
        // The header is added before setAdapter, which older platform ListViews require for header
        // views.
        listView.addHeaderView(listHeader);

        if (shouldShowFooter(podcasts)) {
            View footer = inflater.inflate(R.layout.audio_more_podcasts_footer, listView, false);
            listView.addFooterView(footer);
        }

        listView.setAdapter(this);
        listView.setOnItemClickListener(listItemClickListener);

        listHeaderPlayDownloadAll = listHeader.findViewById(R.id.audio_play_download_all_section);

        // Without an issue, or from clippings, only the header stays visible. refreshViewIfNeeded
        // re-applies this on every resume.
        if (issueId == null || fromClippings) {
            listHeaderPlayDownloadAll.setVisibility(View.GONE);
            listView.setAdapter(null);
        }
        
        relatedAudio = listHeader.findViewById(R.id.audio_related_view);
        
        // From clippings the first podcast becomes the related item at position 0.
        if (fromClippings) {
            if (podcasts != null && podcasts.size() > 0) {
                Podcast podcast = podcasts.get(0);
                createRelatedAudioView(podcast, 0);
            }
        } else if (issueId != null && storyId != null) {
            Podcast sectionPodcast = null;
            boolean relatedViewCreated = false;
            int sectionPodcastPosition = 0;
            String sectionName = null;
            
            CacheManager cacheManager = CacheManager.getInstance(context);
            Story relatedStory = cacheManager.getStory(storyId);
            
            if (relatedStory != null) {
                sectionName = relatedStory.section;
            }

            for (int i = 0; i < podcasts.size(); i++) {
                Podcast podcast = podcasts.get(i);
                
                if (storyId.equals(podcast.getId())) {
                    createRelatedAudioView(podcast, i);
                    relatedViewCreated = true;
                    break;
                } else if (!TextUtils.isEmpty(podcast.getSection()) && sectionName != null && sectionName.equalsIgnoreCase(podcast.getSection())) {
                    sectionPodcast = podcast;
                    sectionPodcastPosition = i;
                }
            }
            
            if (!relatedViewCreated && sectionPodcast != null) {
                createRelatedAudioView(sectionPodcast, sectionPodcastPosition);
            }
        }

        playAll = (Button) listHeaderPlayDownloadAll.findViewById(R.id.audio_play_all_button);
        // Re-reads the playlist from the cache before starting at index 0, so newly downloaded
        // podcasts are included.
        playAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPlaylist(context);
                PodcastManager.getInstance().startPlayback(v.getContext(), playlist, 0, true, fromClippings);
            }
        });

        downloadAllFlipper = (ViewFlipper) listHeaderPlayDownloadAll.findViewById(R.id.audio_download_all_view_flipper);

        downloadAll = (Button) listHeaderPlayDownloadAll.findViewById(R.id.audio_download_all_button);
        downloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the download-all state for the issue before queuing, so a recreated
                // fragment can show the progress view again.
                if (listView != null && issueId != null) {
                    downloadAllStates.put(issueId, true);
                    downloadAllFlipper.setDisplayedChild(DOWNLOAD_ALL_PROGRESS_VIEW);
                    updatePlayAllDownloadAllButtons(context);

                    int headerCount = listView.getHeaderViewsCount();
                    
                    for (int i = 0; i < podcasts.size(); i++) {
                        Podcast podcast = podcasts.get(i);
                        DownloadStatus podcastStatus = CacheManager.getInstance(context).getPodcastStatus(podcast.getUrl());
                        
                        // Podcasts already downloaded are skipped; every other one is requested
                        // and reported to analytics as a download.
                        if (podcastStatus != DownloadStatus.DOWNLOADED) {
                            DebugUtils.Log.i(TAG, "Download index: " + i);
                            
                            View view = null;
                            
                            // Converts a podcast index to a visible child index. Example: one
                            // header, i = 4, first visible position 2 gives child 3. Off-screen
                            // rows get a receiver with no view; initAudioListItem later finds it
                            // by URL and attaches the row's flipper.
                            int childIndex = headerCount + i - listView.getFirstVisiblePosition();
                            if (childIndex >= 0 && childIndex < listView.getChildCount()) {
                                view = listView.getChildAt(childIndex);
                            }
                            
                            DownloadReceiver receiver;
                            if (view != null) {
                                DebugUtils.Log.i(TAG, "Found view for index: " + i);
                                ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.audio_list_item_button_flipper);
                                receiver = new DownloadReceiver(new Handler(), flipper);
                            } else {
                                receiver = new DownloadReceiver(new Handler(), null);
                            }

                            // When this podcast is also the header's related item, the related
                            // flipper is handed to the same receiver through updateView.
                            if (i == relatedAudioPosition) {
                                if (relatedAudioStateFlipper != null) {
                                    receiver.updateView(relatedAudioStateFlipper);
                                }
                            }
                            
                            DownloadManager.getInstance(v.getContext()).downloadPodcast(podcast.getUrl(), issueId, receiver);

                            downloadReceivers.add(new WeakReference<>(receiver));
                            
                            // Report audio downloads
                            reportAudioEvent(v.getContext(), podcast, true);
                        }
                    }
                }
            }
        });

        downloadAllProgressText = (TextView) listHeaderPlayDownloadAll.findViewById(R.id.audio_download_all_progress_text);
        downloadAllProgressBar = (ProgressBar) listHeaderPlayDownloadAll.findViewById(R.id.audio_download_all_progress_bar);

        // If download all is currently in progress, show appropriate state.
        if (issueId != null && downloadAllStates.containsKey(issueId)) {
            boolean podcastAvailable = false;
            
            for (Podcast podcast : podcasts) {
                if (CacheManager.getInstance(context).getPodcastStatus(podcast.getUrl()) == DownloadStatus.AVAILABLE) {
                    podcastAvailable = true;
                    break;
                }
            }
            
            if (podcastAvailable) {
                downloadAllFlipper.setDisplayedChild(DOWNLOAD_ALL_BUTTON_VIEW);
                downloadAllStates.remove(issueId);
            } else {
                downloadAllFlipper.setDisplayedChild(DOWNLOAD_ALL_PROGRESS_VIEW);
            }
        }

        updatePlayAllDownloadAllButtons(context);

        PodcastManager pm = PodcastManager.getInstance();

        // The panel opens without animation when playback is active or the caller asked for it.
        if (alwaysShowControls || pm.isPlaying() || pm.isPaused()) {
            showControlPanel(false);
            updateControlPanel(false);
        }

        // Empty states differ: clippings show their own message, and an issue with no audio also
        // greys out the header buttons.
        if (podcasts == null || podcasts.size() == 0) {
            if (fromClippings) {
                view.findViewById(R.id.no_audio_for_clipping).setVisibility(View.VISIBLE);
            } else if (issueId != null) {
                view.findViewById(R.id.no_audio_layout).setVisibility(View.VISIBLE);

                playAll.setTextColor(view.getContext().getResources().getColor(R.color.Grey50PercentOpacity));
                downloadAll.setTextColor(view.getContext().getResources().getColor(R.color.Grey50PercentOpacity));
            }
        }

        return view;
    }

    /**
     * Loads the issue, the podcast list and a new Playlist into fields the adapter reads. From
     * clippings the list comes from the clipped story and the playlist is keyed by that story's
     * issue id. Otherwise a null list becomes empty. Section indexes are initialised so
     * initAudioListItem can colour section names.
     */
    private void initPlaylist(Context context) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        Story relatedStory = null;

        if (fromClippings) {
            relatedStory = cacheManager.getClippedStory(storyId);

            if (issueId == null) {
                issueId = relatedStory.issueId;
            }

            issue = cacheManager.getIssue(issueId);
            podcasts = cacheManager.getClippedPodcastList(relatedStory);
            playlist = new Playlist(relatedStory.issueId, podcasts);
        } else {
            issue = cacheManager.getIssue(issueId);
            podcasts = cacheManager.getPodcastList(issueId, false);

            if (podcasts == null) {
                podcasts = new ArrayList<>();
            }

            playlist = new Playlist(issueId, podcasts);
        }

        if (issue != null) {
            issue.initSpecialSectionIndexes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // No need to null-check activity, as it's guaranteed non-null during onResume.

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Seeds the connectivity baseline before the receiver is registered, so the first
        // connectivity broadcast is compared against the current state.
        connectivityAvailable = networkInfo != null && networkInfo.isConnected();

        IntentFilter filter = new IntentFilter(getString(R.string.ACTION_PODCAST_SERVICE_STATE_CHANGED));
        filter.addAction(getString(R.string.ACTION_PODCAST_DOWNLOADED));
        // Two receivers: a local one for the app's podcast broadcasts and one on the activity for
        // system broadcasts. onPause unregisters both, so they must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, filter);

        updatePodcastListItemButtonStates();
        updateRelatedAudioButtonStates(getActivity());
        // Calling run() directly updates the panel now and schedules the next tick on
        // controlPanel.
        updateProgressRunnable.run();

        IntentFilter audioFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        audioFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(audioBroadcastReceiver, audioFilter);

        // Runs last so the visibility and adapter choices it makes are the final state after
        // resume.
        refreshViewIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();

        // No need to null-check activity, as it's guaranteed non-null during onPause.
        
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        getActivity().unregisterReceiver(audioBroadcastReceiver);

        if (controlPanel != null) {
            controlPanel.removeCallbacks(updateProgressRunnable);
        }
    }

    /**
     * Adjusts the play/download all header, the list adapter and the control panel
     * depending on whether the fragment is shown from Clippings or from Cover Flow.
     */
    private void refreshViewIfNeeded() {
        boolean hidePanel = false;
        // Uses listView's context, so it relies on onCreateView having run, which the lifecycle
        // guarantees before onResume.
        Context context = listView.getContext();
        Activity activity = getActivity();
        boolean fromCoverFlow = activity != null && activity instanceof CoverFlowActivity;
        PodcastManager pm = PodcastManager.getInstance();

        if (fromClippings) {
            listHeaderPlayDownloadAll.setVisibility(View.GONE);
            listView.setAdapter(null);
        } else if (fromCoverFlow) {
            if (pm.isClippedAudio()) {
                listHeaderPlayDownloadAll.setVisibility(View.GONE);
                listView.setAdapter(null);
            } else {
                listHeaderPlayDownloadAll.setVisibility(View.VISIBLE);
                listView.setAdapter(this);
            }

            ArrayList<Podcast> currentPodcasts = CacheManager.getInstance(context).getPodcastList(issueId, false);

            // In cover flow with nothing playing or paused the panel is hidden.
            if (!pm.isPlaying() && !pm.isPaused()) {
                hidePanel = true;
            } else if (!pm.isClippedAudio() && currentPodcasts == null) {
                // Audio is active but the current issue has no podcast list.
                // If the playlist's issue has a podcast list, display it.
                // Otherwise, leave audio as is and hide the control panel.
                String playlistIssueId = pm.getPlaylistIssueId();

                // Example: the fragment is on issue X, which has no podcast list, while audio
                // plays from issue Y, which has one; issueId becomes Y and the list is rebuilt for
                // Y.
                if (playlistIssueId != null && !playlistIssueId.equals(issueId)) {
                    ArrayList<Podcast> newPodcasts = CacheManager.getInstance(context).getPodcastList(playlistIssueId, false);

                    if (newPodcasts != null) {
                        issueId = playlistIssueId;
                        initPlaylist(context);
                        // Rebinds the rows to the new podcast list; the adapter itself is
                        // unchanged.
                        listView.invalidateViews();
                        updatePlayAllDownloadAllButtons(context);
                    } else {
                        hidePanel = true;
                    }
                } else {
                    hidePanel = true;
                }
            }
            
            // Auto hide panel
            if (hidePanel && panelListener != null) {
                panelListener.hidePanelView(false);
            }
        } else {
            listHeaderPlayDownloadAll.setVisibility(View.VISIBLE);
            listView.setAdapter(this);
        }

        // The panel content is refreshed only when it stays visible.
        if (!hidePanel) {
            updateControlPanel(false);
        }
    }

    /**
     * Expands the panel from zero height to its measured height, animated or at once. Does nothing
     * if the panel is already displayed.
     */
    public void showControlPanel(boolean animate) {
        DebugUtils.Log.i(TAG, "Show control panel - animate: " + animate);

        if (controlPanel != null && !isDisplayed) {
            // Calculate the height first for use in the animation
            controlPanel.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int targetHeight = controlPanel.getMeasuredHeight();

            if (animate) {
                controlPanel.getLayoutParams().height = 0;
                controlPanel.setVisibility(View.VISIBLE);

                // Create animations
                Animation translationAnimation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // Example: target 200 px at interpolated time 0.5 gives 100 px. The shared
                        // overshoot interpolator can push the time past 1 for a moment; on exactly
                        // 1 the height switches to WRAP_CONTENT so later content changes can
                        // resize the panel.
                        controlPanel.getLayoutParams().height = (interpolatedTime == 1)
                                ? ViewGroup.LayoutParams.WRAP_CONTENT
                                : (int) (targetHeight * interpolatedTime);
                        controlPanel.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                translationAnimation.setDuration(500);    // In milliseconds

                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                // The fade starts 350 ms into the 500 ms height animation and lasts 400 ms, so the
                // content appears while the panel finishes growing.
                alphaAnimation.setStartOffset(350);
                alphaAnimation.setDuration(400);          // In milliseconds

                AnimationSet set = new AnimationSet(true);
                set.setInterpolator(new OvershootInterpolator(1));
                set.addAnimation(translationAnimation);
                set.addAnimation(alphaAnimation);

                controlPanel.startAnimation(set);
            } else {
                controlPanel.getLayoutParams().height = targetHeight;
                controlPanel.setVisibility(View.VISIBLE);
            }

            // Set immediately, before any animation ends, so a second call during the animation
            // does nothing.
            isDisplayed = true;
        }
    }

    /**
     * With progressOnly, only the position label and the seek bar are updated; otherwise the
     * title, duration, play/pause child and next/previous buttons are refreshed too. Read Article
     * is hidden for clipped audio or clippings in both cases.
     */
    public void updateControlPanel(boolean progressOnly) {
        if (controlPanel != null) {
            Context context = controlPanel.getContext();
            PodcastManager pm = PodcastManager.getInstance();
            boolean isClippedAudio = pm.isClippedAudio();

            if (fromClippings || isClippedAudio) {
                readArticle.setVisibility(View.INVISIBLE);
            } else {
                readArticle.setVisibility(View.VISIBLE);
            }

            if (!progressOnly) {
                String trackPosition;
    
                if (fromClippings) {
                    trackPosition = "";
                } else if (pm.isClippedAudio()) {
                    trackPosition = "1/1";
                } else {
                    // Example: current index 2 in a list of 7 gives "3/7", shown before the title.
                    trackPosition = (pm.getCurrentPodcastIndex() + 1) + "/" + podcasts.size();
                }
                
                String title = pm.getPodcastTitle(context);
                Spannable span = new SpannableString(trackPosition + " " + title);
                // Set custom fonts
                Typeface trackPositionFont = CustomFonts.getTypeface(context, context.getString(R.string.BWHaasHead_55Roman));
                // The first span covers only the position characters; the second runs from there
                // to the end, including the separating space. With an empty position string, the
                // position spans have zero length.
                span.setSpan(new CustomTypefaceSpan(null, trackPositionFont, R.dimen.font_audio_title_currently_playing_size), 0, trackPosition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
                Typeface titleFont = CustomFonts.getTypeface(context, context.getString(R.string.Roboto_Black));
                span.setSpan(new CustomTypefaceSpan(null, titleFont, R.dimen.font_audio_title_currently_playing_size), trackPosition.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
                // Make podcast Position Grey
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.Grey)), 0, trackPosition.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
                podcastTitle.setText(span);
                
                trackEndPosition.setText(PodcastUtils.getTimeFormattedString(pm.getDuration()));
    
                if (pm.isPlaying()) {
                    playPauseFlipper.setDisplayedChild(PAUSE_INDEX);
                } else {
                    playPauseFlipper.setDisplayedChild(PLAY_INDEX);
                }
    
                // Next and previous are always disabled for clipped audio, whatever the manager
                // reports.
                if (!isClippedAudio && pm.hasNext(context)) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
    
                if (!isClippedAudio && pm.hasPrev(context)) {
                    previousButton.setEnabled(true);
                } else {
                    previousButton.setEnabled(false);
                }
            }
    
            trackCurrentPosition.setText(PodcastUtils.getTimeFormattedString(pm.getProgress()));
            // Max is set before progress, because a SeekBar clamps progress to its current max.
            seekBar.setMax(pm.getDuration());
            seekBar.setProgress(pm.getProgress());
        }
    }
    
    /**
     * Counts downloaded podcasts. Play All is enabled when at least one is downloaded. Download
     * All is disabled when all are, which is also true for an empty list (0 == 0); the flipper
     * then shows the button and the shared state is cleared.
     */
    private void updatePlayAllDownloadAllButtons(Context context) {
        int downloadedCount = 0;
        
        for (Podcast podcast : podcasts) {
            DownloadStatus status = CacheManager.getInstance(context).getPodcastStatus(podcast.getUrl());
            
            if (status == DownloadStatus.DOWNLOADED) {
                downloadedCount++;
            }
        }
        
        if (downloadedCount > 0) {
            playAll.setEnabled(true);
        } else {            
            playAll.setEnabled(false);
        }

        if (downloadedCount == podcasts.size()) {
            downloadAll.setEnabled(false);
            downloadAllFlipper.setDisplayedChild(DOWNLOAD_ALL_BUTTON_VIEW);
            
            if (issueId != null && downloadAllStates.containsKey(issueId)) {
                downloadAllStates.remove(issueId);
            }
        } else {
            downloadAll.setEnabled(true);
        }
        
        downloadAllProgressText.setText(String.format(context.getString(R.string.audio_downloaded, downloadedCount + "/" + podcasts.size())));

        if (podcasts.size() != 0) {
            // Integer percent: 3 of 7 downloaded gives 300 / 7 = 42. The size check avoids
            // dividing by zero.
            downloadAllProgressBar.setProgress(downloadedCount * 100 / podcasts.size());
        }
    }
    
    /**
     * Rebinds every visible row through getView, which re-reads download and playback state.
     */
    public void updatePodcastListItemButtonStates() {
        if (listView != null) {
            listView.invalidateViews();
        }
    }
    
    /**
     * Binds the header's related item through initAudioListItem, which records its flipper, and
     * gives it a click handler like the row handler. Here the position comes from
     * relatedAudioPosition, and downloads are filed under the playlist's issue id.
     */
    private void createRelatedAudioView(final Podcast podcast, int position) {
        relatedAudioPosition = position;
        initAudioListItem(relatedAudio, relatedAudioPosition, true);
        
        View relatedAudioListItem = relatedAudio.findViewById(R.id.audio_list_item);
        relatedAudioListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewFlipper podcastStateFlipper = (ViewFlipper) v.findViewById(R.id.audio_list_item_button_flipper);

                if (listView == null || podcastStateFlipper == null) {
                    return;
                }

                PodcastManager pm = PodcastManager.getInstance();
                
                int flipperState = podcastStateFlipper.getDisplayedChild();
                boolean updateButtonStates = false;

                if (flipperState == 0) {
                    // If no connectivity available, display error message.
                    // Add it to the queue anyway.
                    if (!BusinessweekApplication.isConnectivityAvailable()) {
                        NoWiFiDialogFragment.newInstance(R.string.dialog_title_no_wifi_podcast, R.string.dialog_body_no_wifi_podcast).show(getFragmentManager(), NoWiFiDialogFragment.class.getSimpleName());
                    }

                    // Start a download
                    Podcast relatedPodcast = podcasts.get(relatedAudioPosition);
                    String podcastUrl = relatedPodcast.getUrl();
                    DownloadReceiver receiver = new DownloadReceiver(new Handler(), podcastStateFlipper);
                    DownloadManager.getInstance(relatedAudio.getContext()).downloadPodcast(podcastUrl, playlist.getIssueId(), receiver);
                    
                    downloadReceivers.add(new WeakReference<>(receiver));

                    DebugUtils.Log.i(TAG, "Downloading index: " + relatedAudioPosition + " url: " + podcastUrl);

                    updateButtonStates = true;

                    // Report audio event
                    if (relatedPodcast != null) {
                        reportAudioEvent(relatedAudio.getContext(), relatedPodcast, true);
                    }
                } else if (flipperState == FLIPPER_PLAY_CHILD) {
                    Podcast currentPodcast = pm.getCurrentPodcast();
                    Podcast relatedPodcast = podcasts.get(relatedAudioPosition);

                    // Playback restarts at the related position when the clip origin of the
                    // fragment and of the manager differ in either direction, when the manager is
                    // stopped on a podcast with another URL, or when resume fails. Example: paused
                    // on podcast A while the related item is B satisfies the third clause, so B
                    // starts without resuming A.
                    if ((fromClippings && !pm.isClippedAudio()) ||
                        (!fromClippings && pm.isClippedAudio()) ||
                        (!pm.isPlaying() && currentPodcast != null && currentPodcast.getUrl() != null && !currentPodcast.getUrl().equals(relatedPodcast.getUrl())) ||
                        !pm.resume()) {
                        pm.startPlayback(v.getContext(), playlist, relatedAudioPosition, false, fromClippings);

                        // Report audio event
                        Podcast newPodcast = pm.getCurrentPodcast();

                        if (newPodcast != null) {
                            reportAudioEvent(relatedAudio.getContext(), newPodcast, false);
                        }
                    }

                    updateControlPanel(false);
                    podcastStateFlipper.setDisplayedChild(FLIPPER_PAUSE_CHILD);

                    updateButtonStates = true;
                } else if (flipperState == FLIPPER_PAUSE_CHILD) {
                    if (PodcastManager.getInstance().pause()) {
                        updateControlPanel(false);
                        podcastStateFlipper.setDisplayedChild(FLIPPER_PLAY_CHILD);
                    }
                    
                    updateButtonStates = true;
                }

                if (updateButtonStates) {
                    updatePodcastListItemButtonStates();
                    updateRelatedAudioButtonStates(relatedAudio.getContext());
                }
            }
        });

        relatedAudio.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the header item's flipper child with the same rules as initAudioListItem; does nothing
     * when there is no related item.
     */
    private void updateRelatedAudioButtonStates(Context context) {
        if (relatedAudioPosition != -1) {
            Podcast podcast = podcasts.get(relatedAudioPosition);
            
            ViewFlipper podcastStateFlipper = (ViewFlipper) relatedAudio.findViewById(R.id.audio_list_item_button_flipper);
            String podcastUrl = podcast.getUrl();
            DownloadStatus status = CacheManager.getInstance(context).getPodcastStatus(podcastUrl);
            DownloadReceiver receiver = DownloadManager.getInstance(getActivity()).getDownloadReceiver(podcastUrl);

            if (status == DownloadStatus.DOWNLOADED) {
                PodcastManager pm = PodcastManager.getInstance();
                
                // Pause shows only when this audio is running and the clip origin of the fragment
                // matches the manager's, so a clip playing elsewhere does not show pause in an
                // issue list.
                if (fromClippings && pm.isClippedAudio() && isRunningAudio(podcast)) {
                    podcastStateFlipper.setDisplayedChild(FLIPPER_PAUSE_CHILD);
                } else if (!fromClippings && !pm.isClippedAudio() && isRunningAudio(podcast)) {
                    podcastStateFlipper.setDisplayedChild(FLIPPER_PAUSE_CHILD);
                } else {
                    podcastStateFlipper.setDisplayedChild(FLIPPER_PLAY_CHILD);
                }
            } else if (status == DownloadStatus.QUEUED && receiver != null) {
                podcastStateFlipper.setDisplayedChild(PAUSE_INDEX);
                receiver.updateView(podcastStateFlipper);
            } else if (status == DownloadStatus.IN_PROGRESS && receiver != null) {
                receiver.updateView(podcastStateFlipper);
            } else {
                podcastStateFlipper.setDisplayedChild(PLAY_INDEX);
            }
        }
    }
    
    /**
     * Compares the cache filenames derived from the two URLs rather than the raw URLs, and
     * requires active playback, so a paused podcast counts as not running.
     */
    private boolean isRunningAudio(Podcast podcast) {
        PodcastManager pm = PodcastManager.getInstance();
        
        return pm.getCurrentPodcast() != null && CacheUtils.getPodcastFilename(podcast.getUrl()).equals(CacheUtils.getPodcastFilename(pm.getCurrentPodcast().getUrl())) && pm.isPlaying();
    }
    
    /**
     * The panel and the items are refreshed only when pause succeeds.
     */
    private void pausePodcast(Context context) {
        if (PodcastManager.getInstance().pause()) {
            ((ViewFlipper) controlPanel.findViewById(R.id.play_pause_flipper)).setDisplayedChild(PLAY_INDEX);
            
            updateControlPanel(false);
            updatePodcastListItemButtonStates();
            updateRelatedAudioButtonStates(context);
        }
    }
    
    /**
     * Title and section default to the podcast's values and fall back to story data. From
     * clippings the issue date and title come from the clipped story, converted by getLongDate;
     * otherwise from this fragment's issue. Download events log title and issue only; play events
     * also log URL and section.
     */
    private void reportAudioEvent(Context context, Podcast podcast, boolean isDownload) {
        // Set default values
        String title = podcast.getHeadline();
        String section = podcast.getSection();
        String podcastStoryId = podcast.getId();
        
        String issueDate = null;
        String issueTitle = null;
        Story story;
        
        if (fromClippings) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            story = cacheManager.getClippedStory(podcastStoryId);
            
            if (story != null) {
                issueDate = ClippingsUtils.getLongDate(story.clippedIssueDate);
                issueTitle = story.clippedIssueTitle;
            }
        } else {
            CacheManager cacheManager = CacheManager.getInstance(context);
            story = cacheManager.getStory(podcastStoryId);
            issueDate = issue.date;
            issueTitle = issue.title;
        }
        
        if (story != null) {
            if ((podcast.isRelatedAudio() || TextUtils.isEmpty(title)) && !TextUtils.isEmpty(story.printHeadline)) {
                title = story.printHeadline;
            }
            
            if (TextUtils.isEmpty(section)) {
                section = story.section;
            }
        }
        
        if (isDownload) {
            AnalyticsManager.logAudioDownloadEvent(title, issueDate, issueTitle);
        } else {
            AnalyticsManager.logAudioEvent(podcast.getUrl(), title, section, issueDate, issueTitle);
        }
    }

    @Override
    public int getCount() {
        // The adapter is built from podcasts directly; item objects and ids are not used, and
        // click handling works from positions.
        return podcasts.size();
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * With two view types, the ListView recycles views only within the same type, so the empty
     * layout of the related row is never handed back as a normal row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        
        if (convertView == null) {
            if (itemViewType == ITEM_VIEW_TYPE_RELATED) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item_empty_layout, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list_item_layout, parent, false);
            }
        }
        
        if (itemViewType != ITEM_VIEW_TYPE_RELATED) {
            initAudioListItem(convertView, position, false);
        }

        return convertView;
    }

    /**
     * Binds one item: the download or playback state on its flipper, then the title with duration
     * and the coloured section name. The view is tagged with its podcast URL so recycling can be
     * detected.
     */
    private void initAudioListItem(View view, int position, boolean isRelatedAudio) {
        final Context context = view.getContext();
        Podcast podcast = podcasts.get(position);
        ViewFlipper podcastStateFlipper = (ViewFlipper) view.findViewById(R.id.audio_list_item_button_flipper);

        if (isRelatedAudio) {
            relatedAudioStateFlipper = podcastStateFlipper;
        }

        String podcastUrl = podcast.getUrl();
        CacheManager cacheManager = CacheManager.getInstance(view.getContext());
        
        // Grab prior podcast url from the view's tag and check if it has changed.
        String previousPodcastUrl = (String) view.getTag(R.string.tag_podcast_url);
        
        // When a recycled view now shows a different podcast, any receiver still downloading the
        // old URL is detached so it no longer writes into this view's flipper.
        if (previousPodcastUrl != null && !previousPodcastUrl.equals(podcastUrl)) {
            // In case the podcastUrls have changed during a recycle, ensure that the DownloadReceiver no longer writes to the view.
            DownloadStatus previousPodcastStatus = cacheManager.getPodcastStatus(previousPodcastUrl);
            
            if (previousPodcastStatus == DownloadStatus.QUEUED || previousPodcastStatus == DownloadStatus.IN_PROGRESS) {
                DownloadReceiver receiver = DownloadManager.getInstance(view.getContext()).getDownloadReceiver(previousPodcastUrl);
                
                if (receiver != null) {
                    receiver.removeView(podcastStateFlipper, null, null);
                }
            }
        }
        
        view.setTag(R.string.tag_podcast_url, podcastUrl);
        
        DownloadStatus status = cacheManager.getPodcastStatus(podcastUrl);
        DownloadReceiver receiver = DownloadManager.getInstance(view.getContext()).getDownloadReceiver(podcastUrl);

        if (status == DownloadStatus.DOWNLOADED) {
            PodcastManager pm = PodcastManager.getInstance();
            
            if (fromClippings && pm.isClippedAudio() && isRunningAudio(podcast)) {
                podcastStateFlipper.setDisplayedChild(FLIPPER_PAUSE_CHILD);
            } else if (!fromClippings && !pm.isClippedAudio() && isRunningAudio(podcast)) {
                podcastStateFlipper.setDisplayedChild(FLIPPER_PAUSE_CHILD);
            } else {
                podcastStateFlipper.setDisplayedChild(FLIPPER_PLAY_CHILD);
            }
        } else if (status == DownloadStatus.QUEUED && receiver != null) {
            podcastStateFlipper.setDisplayedChild(PAUSE_INDEX);
            receiver.updateView(podcastStateFlipper);
        } else if (status == DownloadStatus.IN_PROGRESS && receiver != null) {
            receiver.updateView(podcastStateFlipper);
        } else {
            podcastStateFlipper.setDisplayedChild(PLAY_INDEX);
        }
        
        TextView titleView = (TextView) view.findViewById(R.id.audio_list_item_title);
        TextView sectionView = (TextView) view.findViewById(R.id.audio_list_item_section);

        String podcastStoryId = podcast.getId();
        Story story;

        if (fromClippings) {
            story = cacheManager.getClippedStory(podcastStoryId);
        } else {
            story = cacheManager.getStory(podcastStoryId);
        }

        // Prefer the story's print headline for related audio or when the podcast has no headline.
        String title = podcast.getHeadline();

        // Related audio or a missing headline uses the story's print headline when the story is
        // cached.
        if ((podcast.isRelatedAudio() || TextUtils.isEmpty(title)) && story != null && !TextUtils.isEmpty(story.printHeadline)) {
            title = story.printHeadline;
        }

        String sectionName = ReaderUtils.getSectionNameToDisplay(podcast.getSection());

        // Sanitize section if empty
        if (TextUtils.isEmpty(sectionName)) {
            if (story != null) {
                sectionName = story.section;
            } else {
                sectionName = "";
            }
        }

        String duration = "";

        // Duration appears in parentheses only for a positive length; otherwise the span holds the
        // title and a trailing space.
        if (podcast.getLength() > 0) {
            duration = "(" + PodcastUtils.getTimeFormattedString(podcast.getLength()) + ")";
        }

        Spannable span = new SpannableString(title + " " + duration);
        // Set custom fonts
        Typeface titleFont = CustomFonts.getTypeface(context, (Build.VERSION.SDK_INT > 16) ? context.getString(R.string.BWHaasHead_75Bold) : context.getString(R.string.Roboto_Black));
        span.setSpan(new CustomTypefaceSpan("", titleFont, R.dimen.font_audio_title_duration_size), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Typeface durationFont = CustomFonts.getTypeface(context, context.getString(R.string.BWHaasHead_55Roman));
        span.setSpan(new CustomTypefaceSpan("", durationFont, R.dimen.font_audio_title_duration_size), title.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Make duration white for related clips
        int audioLengthColor;

        if (isRelatedAudio) {
            audioLengthColor = context.getResources().getColor(R.color.White);
        } else {
            audioLengthColor = context.getResources().getColor(R.color.Grey);
        }

        // Only the duration part is coloured: white on the related item's background, grey in
        // normal rows.
        span.setSpan(new ForegroundColorSpan(audioLengthColor), title.length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Issue.Section section = (issue != null) ? issue.getSection(sectionName) : null;
        // The issue's own section colour is used when the name matches a section; otherwise white
        // for the related item and black for rows.
        sectionView.setTextColor((section != null) ? ReaderUtils.getSectionColor(section.name, section.specialSectionIndex, isRelatedAudio) : (isRelatedAudio) ? context.getResources().getColor(R.color.White) : context.getResources().getColor(R.color.Black));
        sectionView.setText(sectionName);
        titleView.setText(span);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // isEnabled returns true for every position, so every row, including the related
        // placeholder, accepts clicks.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // Compared against relatedAudioPosition, which is -1 when there is no related item, so
        // then every row is the unrelated type.
        return (position == relatedAudioPosition) ? ITEM_VIEW_TYPE_RELATED : ITEM_VIEW_TYPE_UNRELATED;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return podcasts.size() == 0;
    }

    /**
     * Because observers are ignored, data changes cannot be signalled through the adapter; the
     * code refreshes rows with invalidateViews instead.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are not tracked.
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Observers are not tracked.
    }

    // The footer is shown only when every podcast headline names one of these shows' hosts.
    private boolean shouldShowFooter(ArrayList<Podcast> listPodcasts) {
        if (listPodcasts == null || listPodcasts.size() == 0) {
            return false;
        }

        for (Podcast podcast : listPodcasts) {
            String headline = podcast.getHeadline();

            if (!headline.contains("Tom Keene") && !headline.contains("Charlie Rose")) {
                return false;
            }
        }

        return true;
    }
}
