/*
 * Hosts a two-tab media panel that swaps either a video list or an audio list into a child
 * container. newInstance packs the issue id, story id and three flags into the arguments bundle,
 * and onCreateView reads them back, wires both tab buttons to onClick, picks the starting tab from
 * the cached story and calls showMediaTab. The selected tab lives in a static field shared by
 * every instance, so an instance whose story has neither video nor audio reopens on whatever tab
 * was last shown. setStoryIdsWithAudio only affects the starting tab if it is called before the
 * view is created.
 */
package com.torlelor.bbwa.media;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.audio.AudioListFragment;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.panel.PanelListener;
import com.torlelor.bbwa.video.VideoListFragment;

import java.util.ArrayList;

public class MediaFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Tab codes stored in currentMediaType; MEDIA_UNKNOWN is only its value before any instance
	 * has picked a tab, since nothing here sets it back.
	 */
	public static final int MEDIA_UNKNOWN = -1;
	public static final int MEDIA_VIDEO = 0;
	public static final int MEDIA_AUDIO = 1;
	
	private PanelListener panelListener;
	private View videoButton;
	private View audioButton;
	
	private String issueId;
	private String storyId;
	private boolean fromClippings;
	private boolean alwaysShowControls;
	/**
	 * Extra story ids treated as having audio even when the story's own flag says no; consulted
	 * only for non-clippings stories, and may stay null.
	 */
	private ArrayList<String> storyIdsWithAudio;
	
	/**
	 * Static, so the last tab chosen in any instance carries over to the next one and acts as the
	 * fallback when a story offers no media.
	 */
	private static int currentMediaType = MEDIA_UNKNOWN;
	
	/**
	 * The bundle keys come from string resources through the application instance, and
	 * onCreateView reads them back with the same resource ids, so both sides must keep using the
	 * same resource ids.
	 */
	public static MediaFragment newInstance(String issueId, String storyId, boolean fromClippings, boolean alwaysShowControls, boolean showAudioOnComplete) {
		MediaFragment fragment = new MediaFragment();
		
		Bundle args = new Bundle();
		args.putString(BusinessweekApplication.getInstance().getString(R.string.tag_issue_id), issueId);
		args.putString(BusinessweekApplication.getInstance().getString(R.string.tag_story_id), storyId);
		args.putBoolean(BusinessweekApplication.getInstance().getString(R.string.tag_from_clippings), fromClippings);
		args.putBoolean(BusinessweekApplication.getInstance().getString(R.string.tag_always_show_audio_controls), alwaysShowControls);
		args.putBoolean(BusinessweekApplication.getInstance().getString(R.string.tag_show_audio_on_complete), showAudioOnComplete);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// An activity that does not implement PanelListener leaves the field null, and
		// onCreateView then skips setting the panel title.
		if (activity instanceof PanelListener) {
			panelListener = (PanelListener) activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		panelListener = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		issueId = getArguments().getString(getString(R.string.tag_issue_id));
		storyId = getArguments().getString(getString(R.string.tag_story_id));
		fromClippings = getArguments().getBoolean(getString(R.string.tag_from_clippings), false);
        alwaysShowControls = getArguments().getBoolean(getString(R.string.tag_always_show_audio_controls), false);
        boolean showAudioOnComplete = getArguments().getBoolean(getString(R.string.tag_show_audio_on_complete), false);
		
		View rootView = inflater.inflate(R.layout.media_fragment_layout, container, false);
		// Assigning any click listener, even null, makes the root clickable, so taps on empty
		// space stop here instead of reaching views underneath.
		rootView.setOnClickListener(null);
		
		videoButton = rootView.findViewById(R.id.video_button);
		TextView videoButtonTitle = (TextView) videoButton.findViewById(R.id.tab_button_title);
		videoButtonTitle.setText(R.string.media_video_title);
		videoButton.setOnClickListener(this);
		
		audioButton = rootView.findViewById(R.id.audio_button);
		TextView audioButtonTitle = (TextView) audioButton.findViewById(R.id.tab_button_title);
		audioButtonTitle.setText(R.string.media_audio_title);
		audioButton.setOnClickListener(this);

        // Setup default media to show (Video by default, if no video exists then show audio)
		if (showAudioOnComplete) {
            // A caller asking for audio on completion skips the story lookup entirely.
            currentMediaType = MEDIA_AUDIO;
        } else {
            Story story;
            // Clipped stories live in a separate cache store, so the lookup must match where the
            // story came from.
            if (fromClippings) {
                story = CacheManager.getInstance(rootView.getContext()).getClippedStory(storyId);
            } else {
                story = CacheManager.getInstance(rootView.getContext()).getStory(storyId);
            }

            // Check story for both video and audio
            if (story != null && story.hasVideo()) {
                // Video wins whenever the story has it, even if audio exists too.
                currentMediaType = MEDIA_VIDEO;
            } else if (story != null && (fromClippings
                    ? CacheManager.getInstance(rootView.getContext()).hasClippedAudio(story)
                    : story.hasAudio() || (storyIdsWithAudio != null && storyIdsWithAudio.contains(storyId)))) {
                // Audio is chosen for a clipped story only if the cache reports clipped audio;
                // otherwise the story's own flag or the storyIdsWithAudio list decides, e.g. a
                // story with hasAudio false but listed there still opens on audio.
                currentMediaType = MEDIA_AUDIO;
            } else if (currentMediaType == MEDIA_UNKNOWN) {
                // Neither medium found: the tab left by an earlier instance is kept, and only the
                // very first time does this fall back to video.
                currentMediaType = MEDIA_VIDEO;
            }
        }
		showMediaTab(currentMediaType);
		
		// On phones the panel's title and up button are adjusted; tablets leave them alone.
		if (!BusinessweekApplication.isTablet() && panelListener != null) {
			panelListener.setPanelTitle(getString(R.string.media));
			panelListener.setPanelUpButtonEnabled(false);
		}
		
		return rootView;
	}
	
	/**
	 * Read only inside onCreateView, so setting it after the view exists changes nothing until the
	 * view is rebuilt.
	 */
	public void setStoryIdsWithAudio(ArrayList<String> storyIdsWithAudio) {
		this.storyIdsWithAudio = storyIdsWithAudio;
	}
	
	@Override
	public void onClick(View button) {
		if (button == videoButton) {
			// Tapping the tab already shown does nothing, which avoids replacing the child list
			// with an identical fresh one.
			if (currentMediaType != MEDIA_VIDEO) {
				showMediaTab(MEDIA_VIDEO);
			}
		} else if (button == audioButton) {
			if (currentMediaType != MEDIA_AUDIO) {
				showMediaTab(MEDIA_AUDIO);
			}
		}
	}
	
	/**
	 * Records the tab, shows the selector bar under the chosen button, colors its title black and
	 * the other grey, then loads the matching list; a code other than video or audio only updates
	 * the field.
	 */
	private void showMediaTab(int tab) {
		currentMediaType = tab;
		switch (currentMediaType) {
		case MEDIA_VIDEO:
			videoButton.findViewById(R.id.tab_button_selector).setVisibility(View.VISIBLE);
			audioButton.findViewById(R.id.tab_button_selector).setVisibility(View.INVISIBLE);
			Resources resources = BusinessweekApplication.getInstance().getResources();
			((TextView) videoButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Black));
			((TextView) audioButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Grey));
			loadFragmentInMainView(VideoListFragment.newInstance(issueId, storyId, fromClippings), false);
			break;
		case MEDIA_AUDIO:
			videoButton.findViewById(R.id.tab_button_selector).setVisibility(View.INVISIBLE);
			audioButton.findViewById(R.id.tab_button_selector).setVisibility(View.VISIBLE);
			resources = BusinessweekApplication.getInstance().getResources();
			((TextView) videoButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Grey));
			((TextView) audioButton.findViewById(R.id.tab_button_title)).setTextColor(resources.getColor(R.color.Black));
			loadFragmentInMainView(AudioListFragment.newInstance(issueId, storyId, fromClippings, alwaysShowControls), false);
			break;
		}
	}
	
	/**
	 * Replaces whatever sits in media_content with the given fragment, tagged with its class name,
	 * through the child fragment manager so the list is tied to this fragment's lifecycle;
	 * commitAllowingStateLoss lets the swap go through even after state is saved, at the cost that
	 * it may be missing after a restore.
	 */
	protected void loadFragmentInMainView(Fragment fragmentToLoad, boolean canGoBack) {
		
		FragmentManager fragMan = getChildFragmentManager();
		FragmentTransaction fragTrans = fragMan.beginTransaction();
		
		fragTrans.replace(R.id.media_content, fragmentToLoad, fragmentToLoad.getClass().getName());
		fragTrans.commitAllowingStateLoss();
	}
	
}
