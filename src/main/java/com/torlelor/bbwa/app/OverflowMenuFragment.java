/*
 * Builds the "more" overflow menu as a vertical list of icon-and-text rows, choosing which rows to
 * show from the screen mode and audio flag passed to newInstance. Those arguments are read once in
 * onCreate, and onCreateView turns them into rows whose clicks go to the host activity through
 * OverflowMenuListener. While the fragment is resumed, a local broadcast receiver listens for
 * issue-list, download, archive and clippings events. It then updates the My Downloads icon and
 * the media row's visibility in place, without rebuilding the view. The receiver reads the same
 * fields that onCreate and onCreateView fill in: optionMode, myDownloadsIcon and mediaMenu.
 */
package com.torlelor.bbwa.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.audio.PodcastManager;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.issue.IssueUtils;
import com.torlelor.bbwa.panel.PanelListener;

import java.util.ArrayList;

public class OverflowMenuFragment extends Fragment {
    
    /**
     * Created once in onCreate and reused across resume/pause cycles, so onPause can unregister
     * the same object that onResume registered.
     */
    private OverflowBroadcastReceiver broadcastReceiver;
    
    private final static String OPTION_MODE = "option_mode";
    private final static String NEW_ISSUE_AVAILABLE = "new_issue_available";
    private final static String UNREAD_ISSUE_COUNT = "unread_issue_count";
    private final static String AUDIO_PLAYING = "audio_playing";
    
    private int optionMode;
    private boolean newIssueAvailable;
    private int unreadIssueCount;
    private boolean audioPlaying;
    /**
     * Stays null unless the media row was built, so later visibility updates skip fragments that
     * never showed it.
     */
    private View mediaMenu;
    /**
     * Kept so the broadcast receiver can swap the My Downloads badge drawable after the view is
     * built.
     */
    private ImageView myDownloadsIcon;
    // UI callbacks
    private OverflowMenuListener overflowMenuListener;
    /**
     * Both listeners are optional: each is set only if the host activity implements the interface,
     * and every use is null-checked.
     */
    private PanelListener panelListener;

    /**
     * Maps the screen hosting the menu to an int code that can be stored in the fragment's
     * argument Bundle.
     */
    public enum OverflowMenuOption {

        COVER_FLOW_ACTIVITY(0), ISSUE_ACTIVITY(1), CLIPPINGS_ACTIVITY(2);

        private int code;

        OverflowMenuOption(int value) {
            code = value;
        }

        public int getCode() {
            return code;
        }

        /**
         * Only codes 0 and 1 are mapped; any other value, 2 included, returns null. With null,
         * only the My Downloads and clippings rows are built, and the receiver does only icon
         * updates.
         */
        public static OverflowMenuOption getOption(int value) {

            OverflowMenuOption option = null;

            switch (value) {

                case 0:
                    option = COVER_FLOW_ACTIVITY;
                    break;

                case 1:
                    option = ISSUE_ACTIVITY;
                    break;

                default:
                    break;
            }

            return option;
        };
    }
    
    /**
     * Display audio icon only when audio is being played and cover flow activity is being displayed
     */
    public static OverflowMenuFragment newInstance(OverflowMenuOption optionType, boolean newIssueAvailable, int unreadIssueCount, boolean audioPlaying) {
        
        OverflowMenuFragment overflowMenuFragment = new OverflowMenuFragment();
        
        // Values go into the arguments Bundle so they are kept when the system recreates the
        // fragment; onCreate reads them back under the same keys.
        Bundle bundle = new Bundle();
        bundle.putInt(OPTION_MODE, optionType.getCode());
        bundle.putBoolean(NEW_ISSUE_AVAILABLE, newIssueAvailable);
        bundle.putInt(UNREAD_ISSUE_COUNT, unreadIssueCount);
        bundle.putBoolean(AUDIO_PLAYING, audioPlaying);
        overflowMenuFragment.setArguments(bundle);
        
        return overflowMenuFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // for UI callbacks
        if (activity instanceof OverflowMenuListener) {

            overflowMenuListener = (OverflowMenuListener) activity;
        }

        if (activity instanceof PanelListener) {

            panelListener = (PanelListener) activity;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // After detach, row clicks and panel updates become no-ops instead of calling an activity
        // that is gone.
        overflowMenuListener = null;
        panelListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance. A missing mode falls back to 0, which decodes to COVER_FLOW_ACTIVITY.
        optionMode = getArguments().getInt(OPTION_MODE);
        newIssueAvailable = getArguments().getBoolean(NEW_ISSUE_AVAILABLE, false);
        unreadIssueCount = getArguments().getInt(UNREAD_ISSUE_COUNT, 0);
        audioPlaying = getArguments().getBoolean(AUDIO_PLAYING, false);
        
        broadcastReceiver = new OverflowBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // container must be non-null; its context is used to load every row label.
        final Context context = container.getContext();
        
        OverflowMenuOption option = OverflowMenuOption.getOption(optionMode);
        
        LinearLayout overflowMenu = (LinearLayout) inflater.inflate(R.layout.overflow_menu_layout, container, false);

        // My Downloads
        View menuItem = inflater.inflate(R.layout.overflow_menu_item, null);
        myDownloadsIcon = (ImageView) menuItem.findViewById(R.id.overflow_menu_icon);
        // The badge is chosen from the creation-time values; updateMyDownloadsIcon later
        // recomputes it from the cache with the same first argument, false.
        final int drawableResId = IssueUtils.getMyDownloadsDrawableResource(false, newIssueAvailable, unreadIssueCount);
        myDownloadsIcon.setBackgroundResource(drawableResId);
        TextView title = (TextView) menuItem.findViewById(R.id.overflow_menu_text);
        title.setText(context.getString(R.string.my_downloads));
        
        menuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (overflowMenuListener != null) {

                    overflowMenuListener.showMyDownloadsPanel(false);
                }
            }
        });

        overflowMenu.addView(menuItem);

        // Media
        if (option == OverflowMenuOption.COVER_FLOW_ACTIVITY && audioPlaying) {

            mediaMenu = inflater.inflate(R.layout.overflow_menu_item, null);
            ImageView media = (ImageView) mediaMenu.findViewById(R.id.overflow_menu_icon);
            media.setBackgroundResource(R.drawable.ic_media_white);
            title = (TextView) mediaMenu.findViewById(R.id.overflow_menu_text);
            title.setText(context.getString(R.string.media_title));

            mediaMenu.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (overflowMenuListener != null) {

                        overflowMenuListener.showMediaPanel();
                    }
                }
            });

            overflowMenu.addView(mediaMenu);
        }

        // MyClippings
        menuItem = inflater.inflate(R.layout.overflow_menu_item, null);
        ImageView clip = (ImageView) menuItem.findViewById(R.id.overflow_menu_icon);
        clip.setBackgroundResource(R.drawable.ic_clippings_white);

        title = (TextView) menuItem.findViewById(R.id.overflow_menu_text);
        title.setText(context.getString(R.string.clippings));

        menuItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (overflowMenuListener != null) {

                    overflowMenuListener.showClippingsPanel(false);
                }
            }
        });

        overflowMenu.addView(menuItem);

        // Settings
        if (option == OverflowMenuOption.COVER_FLOW_ACTIVITY) {

            menuItem = inflater.inflate(R.layout.overflow_menu_item, null);
            ImageView settings = (ImageView) menuItem.findViewById(R.id.overflow_menu_icon);
            settings.setBackgroundResource(R.drawable.ic_settings_white);

            title = (TextView) menuItem.findViewById(R.id.overflow_menu_text);
            title.setText(context.getString(R.string.settings));

            menuItem.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    if (overflowMenuListener != null) {

                        overflowMenuListener.showSettingsPanel();
                    }
                }
            });

            overflowMenu.addView(menuItem);

        } else if (option == OverflowMenuOption.ISSUE_ACTIVITY) {

            // Search and Index
            menuItem = inflater.inflate(R.layout.overflow_menu_item, null);
            ImageView search = (ImageView) menuItem.findViewById(R.id.overflow_menu_icon);
            search.setBackgroundResource(R.drawable.ic_search_white);
            title = (TextView) menuItem.findViewById(R.id.overflow_menu_text);
            title.setText(context.getString(R.string.search_and_index));

            menuItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if (overflowMenuListener != null) {

                        overflowMenuListener.showSearchIndexPanel();
                    }
                }
            });

            overflowMenu.addView(menuItem);
        }

        // Update panel info
        if (!BusinessweekApplication.isTablet() && panelListener != null) {

            panelListener.setPanelTitle(context.getString(R.string.overflow_more));
            panelListener.setPanelUpButtonEnabled(false);
        }
        
        return overflowMenu;
    }

    public interface OverflowMenuListener {

        void showMyDownloadsPanel(boolean isCoverFlowActivity);

        void showSettingsPanel();

        void showSearchIndexPanel();

        void showMediaPanel();

        void showClippingsPanel(boolean isCoverFlowActivity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The four action names come from string resources, and onReceive compares against the
        // same resources, so the two must stay in step.
        IntentFilter filter = new IntentFilter(getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED));
        // Register to know if an issue has been downloaded
        filter.addAction(getString(R.string.ACTION_ISSUE_DOWNLOADED));
        
        filter.addAction(getString(R.string.ACTION_ISSUE_ARCHIVED));
        
        // Register to know if an clipped podcast has been stopped
        filter.addAction(getString(R.string.ACTION_CLIPPINGS_UPDATED));
        
        // This registers on the application-context LocalBroadcastManager, the same instance
        // onPause unregisters from, so only in-process broadcasts arrive, and only while resumed.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext());
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        try {
            LocalBroadcastManager.getInstance(BusinessweekApplication.getInstance().getApplicationContext()).unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // receiver not registered
        }
    }
    
    /**
     * Inner (non-static) class so it can read the fragment's mode and view fields directly. Its
     * events arrive only between onResume and onPause.
     */
    private class OverflowBroadcastReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            String action = intent.getAction();
            // The mode is decoded again on each broadcast from the value saved in onCreate.
            final OverflowMenuOption option = OverflowMenuOption.getOption(optionMode);
            
            if (action.equals(context.getString(R.string.ACTION_ISSUE_LIST_DOWNLOADED)) || action.equals(context.getString(R.string.ACTION_ISSUE_DOWNLOADED))) {
                
                updateMyDownloadsIcon(context);
            } else if (action.equals(context.getString(R.string.ACTION_ISSUE_ARCHIVED))) {
                
                updateMyDownloadsIcon(context);
                
                if (option == OverflowMenuOption.COVER_FLOW_ACTIVITY) {
                    
                    updatePodcastActionVisibility();
                }
            } else if (action.equals(context.getString(R.string.ACTION_CLIPPINGS_UPDATED))) {
                
                // The extra defaults to false, so a clippings update without it leaves the media
                // row unchanged.
                boolean clippedPodcastStopped = intent.getBooleanExtra(context.getString(R.string.tag_podcast_stopped), false);
                
                if (option == OverflowMenuOption.COVER_FLOW_ACTIVITY) {
                    
                    if (clippedPodcastStopped) {
                        updatePodcastActionVisibility();
                    }
                }
            }
        }
        
        /**
         * Does nothing before onCreateView has set the icon. Otherwise it reads the full issue
         * list and the downloaded list from CacheManager, works out the new-issue flag and unread
         * count from them, and applies the resulting drawable.
         */
        private void updateMyDownloadsIcon(Context context) {
            
            if (myDownloadsIcon != null) {
                
                ArrayList<ArrayList<Issue>> fullIssueList = CacheManager.getInstance(context).getIssueList(false);
                Issue latestIssue = IssueUtils.getLastIssue(fullIssueList);
                ArrayList<Issue> myDownloadedIssues = CacheManager.getInstance(context).getDownloadedIssueList();
                
                boolean newIssueAvailable = IssueUtils.shouldDisplayNewIssue(context, latestIssue);
                int unreadIssueCount = IssueUtils.getUnreadIssueCount(myDownloadedIssues);
                int drawableResId = IssueUtils.getMyDownloadsDrawableResource(false, newIssueAvailable, unreadIssueCount);
                
                myDownloadsIcon.setBackgroundResource(drawableResId);
            }
        }
        
        /**
         * Button is gone if we are not playing or paused, visible if we are playing or paused
         */
        private void updatePodcastActionVisibility() {
            
            // Only shows or hides a row built in onCreateView. Visibility follows PodcastManager's
            // current playing or paused state, not the creation-time audio flag.
            if (mediaMenu != null) {
                
                if (PodcastManager.getInstance().isPlaying() || PodcastManager.getInstance().isPaused()) {
                    
                    mediaMenu.setVisibility(View.VISIBLE);
                } else {
                    
                    mediaMenu.setVisibility(View.GONE);
                }
            }
        }
    }
}
