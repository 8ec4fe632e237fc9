/*
 * Process-wide singleton that records which podcast of which playlist is current and drives
 * PodcastService through its static methods and start intents. startPlayback installs a Playlist
 * and starts playing; next and previous navigation moves cyclically through the list and skips any
 * podcast whose cached download status is not DOWNLOADED. Times exchanged with callers are in
 * whole seconds, while PodcastService works in milliseconds. The current issue, podcast URL and
 * offset can be saved to default SharedPreferences and later restored, which starts the service at
 * the saved offset; the saved keys are then removed.
 */
package com.torlelor.bbwa.audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.analytics.AnalyticsManager;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.dataobjects.Issue;
import com.torlelor.bbwa.dataobjects.Podcast;
import com.torlelor.bbwa.dataobjects.Story;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadStatus;

public class PodcastManager {
	
	private static final String TAG = PodcastManager.class.getSimpleName();
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static PodcastManager instance = null;
	
    // Preference keys for the saved playback state
    private static final String PODCAST_ISSUE_ID_KEY = "podcast_issue_id";
    private static final String PODCAST_PODCAST_URL_KEY = "podcast_podcast_url";
    private static final String PODCAST_POSITION_KEY = "podcast_position_offset";
	
    /**
     * Index into playlist of the current track; each method that changes it also sets
     * currentPodcast to the podcast at that index.
     */
    private int currentTrack = 0;
    private Podcast currentPodcast;
	private Playlist playlist = null;
	private boolean playAll = false;
	/**
	 * Index where a play-all session began; stays -1 until startPlayback runs in play-all mode.
	 */
	private int playAllStartingTrack = -1;
	/**
	 * Chooses clipped-story lookups and the clippings variant of the cached file path.
	 */
	private boolean isClippedAudio = false;
	
	private PodcastManager() {}
	
	public static PodcastManager getInstance()	{
		if (instance == null) {
			instance = new PodcastManager();
		}
		
		return instance;
	}
	
	public String getPlaylistIssueId() {
		return playlist != null ? playlist.getIssueId() : "";
	}
	
	public Podcast getCurrentPodcast() {
		return currentPodcast;
	}
	
	protected String getCurrentPodcastFilename()
	{
		// The path is resolved through playlist, which is dereferenced whenever currentPodcast is
		// set.
		return currentPodcast != null ? playlist.getFilename(currentPodcast, isClippedAudio) : null;
	}
	
	/**
	 * Moves to currentTrack + 1 without wrapping and without checking that track's download
	 * status; hasNext only decides whether any downloaded track exists elsewhere in the cycle.
	 * Past the last index currentPodcast becomes null.
	 */
	protected boolean skipCurrentTrack(Context context)
	{
		boolean result = false;
		if (hasNext(context))
		{
			currentTrack++;
			currentPodcast = playlist.getPodcast(currentTrack);
			result = true;
		}
		return result;
	}
	
	/**
	 * Starts from the podcast's own headline and switches to the story's print headline when the
	 * podcast is related audio or has no headline, provided the story, looked up by podcast ID in
	 * the clipped or regular cache, has one. Returns an empty string when nothing is current.
	 */
	public String getPodcastTitle(Context context)	{
		
		String title = "";
		
		if (currentPodcast != null)
		{
			String currentPodcastStoryId = currentPodcast.getId();
			Story story = isClippedAudio ? CacheManager.getInstance(context).getClippedStory(currentPodcastStoryId) : CacheManager.getInstance(context).getStory(currentPodcastStoryId);
			
			title = currentPodcast.getHeadline();
			if ((currentPodcast.isRelatedAudio() || TextUtils.isEmpty(title)) && story != null && !TextUtils.isEmpty(story.printHeadline))
			{
				title = story.printHeadline;
			}
		}
		
		return title;

	}
	
	public boolean isPlaying() {
		return PodcastService.isPlaying();
	}
	
	public boolean isPaused() {
		return PodcastService.isPaused();
	}

	/**
	 * In play-all mode, if audio is already playing and it is not clippings audio, only
	 * playAllStartingTrack is recorded and playback is not restarted. Otherwise the scan ignores
	 * startingTrack and plays the first downloaded podcast; if none is downloaded nothing plays.
	 * Example: five podcasts with only index 2 downloaded starts track 2. Single mode always plays
	 * startingTrack.
	 */
	public void startPlayback(Context context, Playlist playlist, int startingTrack, boolean playAll, boolean isClippedAudio)
	{
		this.playlist = playlist;
		this.playAll = playAll;
		boolean playNewTrack = false;

		if (playAll)
		{
			// Reads the flag of the session already under way, because the field is only
			// overwritten further down.
			if (isPlaying() && !isClippedAudio())
			{
				// Current podcast is still playing and it's the "play all" mode
				// which is NOT playing audio from the clippings list
				playAllStartingTrack = currentTrack;
			}
			else if (playlist != null)
			{
				// Find the first downloaded podcast in the playlist
				for (int i = 0; i < playlist.getSize(); i++)
				{
					Podcast podcast = playlist.getPodcast(i);
					if (podcast != null && CacheManager.getInstance(context).getPodcastStatus(podcast.getUrl()) == DownloadStatus.DOWNLOADED)
					{
						startingTrack = i;
						playAllStartingTrack = startingTrack;
						
						// Report playback event
						reportAudioEvent(context, startingTrack);
						playNewTrack = true;
						break;
					}
				}
			}
		}
		else	// Play a single item
		{
			// send the starting track selected by user
			playNewTrack = true;
		}

		this.isClippedAudio = isClippedAudio;
		
		if (playNewTrack)
		{
			// playlist must be non-null here. A startingTrack past the end falls back to 0; for
			// example 7 on a five-item list plays track 0.
			if (startingTrack < playlist.getSize())
			{
				currentTrack = startingTrack;
			}
			else
			{
				currentTrack = 0;
			}
			currentPodcast = playlist.getPodcast(currentTrack);
			play(context);			
		}

	}
	
	/**
	 * A stopped service is started with a plain intent; a running one is told to play through its
	 * static play method. Each caller sets currentTrack and currentPodcast before calling this.
	 */
	private void play(Context context)
	{
		if (!PodcastService.isRunning)
		{
			context.startService(new Intent(context, PodcastService.class));
		}
		else
		{
			PodcastService.play(context);
		}
	}
	
	public boolean pause() {
		return PodcastService.pause();
	}

	public boolean resume() {
		return PodcastService.resume();
	}
	
	public void stopService() {
		stopService(false);
	}
	
	// If clearState is true, clear state when stopping the service
	public void stopService(boolean clearState) {

		// Saved state is removed before the service is told to stop.
		if (clearState)
		{
			clearState();
		}
		PodcastService.stopService();
	}

	public boolean setProgress(int progressInSeconds) {
		// Seconds to milliseconds; for example 90 becomes 90000.
		return PodcastService.setProgress(progressInSeconds * 1000);
	}

	public int getProgress() {
		// Integer division truncates, so 89999 ms reports 89 s.
		return PodcastService.getProgress() / 1000;
	}

	public int getDuration() {
		return PodcastService.getDuration() / 1000;
	}

	public int getCurrentPodcastIndex() {
		return currentTrack;
	}
	
	/**
	 * Checks the other size - 1 tracks cyclically, starting just after currentTrack, and stops at
	 * the first DOWNLOADED one. The current track itself is never checked, so a one-item playlist
	 * always gives false. Example: size 4 with currentTrack 3 checks indexes 0, 1 and 2.
	 */
	public boolean hasNext(Context context)
	{
		boolean result = false;
		
		if (playlist != null)
		{

			// start checking cached file from the next item in the list
			for (int i = 1; i < playlist.getSize(); i++) {
				int nextPosition = (currentTrack + i) % playlist.getSize();
				Podcast p = playlist.getPodcast(nextPosition);

				// check if the podcast is in DOWNLOADED state (cached)
				if (p != null && CacheManager.getInstance(context).getPodcastStatus(p.getUrl()) == DownloadStatus.DOWNLOADED)
				{
					result = true;
					break;
				}
			}
		}
		return result;		
	}
	
	/**
	 * Same search run backwards; adding the size once brings any negative index back into range.
	 * Example: size 4 with currentTrack 1 checks 0, then 3, then 2.
	 */
	public boolean hasPrev(Context context)
	{
		boolean result = false;
		if (playlist != null)
		{

			for (int i = 1; i < playlist.getSize(); i++) {
				int prevPosition = (currentTrack - i);
				if (prevPosition < 0)
				{
					prevPosition += playlist.getSize();
				}
				Podcast p = playlist.getPodcast(prevPosition);
				if (p != null && CacheManager.getInstance(context).getPodcastStatus(p.getUrl()) == DownloadStatus.DOWNLOADED)
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Repeats hasNext's scan to select and play the track it found, then reports an analytics
	 * event for it. hasNext guarantees a non-null playlist and a downloaded track, so the loop
	 * finds one as long as the cache status does not change between the two scans.
	 */
	public void playNext(Context context) {
		
		if (hasNext(context))
		{
			// Find the first downloaded podcast in the playlist
		
			// start checking cached file from the next item in the list
			for (int i = 1; i < playlist.getSize(); i++) {
				int nextPosition = (currentTrack + i) % playlist.getSize();
				Podcast p = playlist.getPodcast(nextPosition);

				// check if the podcast is in DOWNLOADED state (cached)
				if (CacheManager.getInstance(context).getPodcastStatus(p.getUrl()) == DownloadStatus.DOWNLOADED)
				{
					
					currentTrack = nextPosition;
					currentPodcast = playlist.getPodcast(currentTrack);
					play(context);
					reportAudioEvent(context, currentTrack);
					break;
				}
			}
		}
	}
	
	/**
	 * Backward counterpart of playNext; it reports no analytics event.
	 */
	public void playPrev(Context context) {
				
		if (hasPrev(context))
		{

			for (int i = 1; i < playlist.getSize(); i++) {
				int prevPosition = (currentTrack - i);
				if (prevPosition < 0)
				{
					prevPosition += playlist.getSize();
				}

				Podcast p = playlist.getPodcast(prevPosition);
				if (CacheManager.getInstance(context).getPodcastStatus(p.getUrl()) == DownloadStatus.DOWNLOADED)
				{
					currentTrack = prevPosition;
					currentPodcast = playlist.getPodcast(currentTrack);
					play(context);
					break;
				}
			}
		}
	}

	protected boolean isPlayAll() {
		return playAll;
	}
	
	public boolean isClippedAudio() {
		return isClippedAudio;
	}

	protected int getPlayAllStartingTrack() {
		return playAllStartingTrack;
	}
	
	/**
	 * Same cyclic search as hasNext, but returns the index found, or -1 when none is downloaded or
	 * there is no playlist; no state changes.
	 */
	protected int getNextTrackPosition(Context context)
	{
		int result = -1;
		if (playlist != null)
		{

			// start checking cached file from the next item in the list
			for (int i = 1; i < playlist.getSize(); i++) {
				int nextPosition = (currentTrack + i) % playlist.getSize();



				// check if the podcast is in DOWNLOADED state (cached)
				Podcast p = playlist.getPodcast(nextPosition);
				if (CacheManager.getInstance(context).getPodcastStatus(p.getUrl()) == DownloadStatus.DOWNLOADED)
				{
					result = nextPosition;
					break;
				}
			}
		}
		return result;
	}
	
	//
	// Updates the live playlist, then restores the saved playback state if it belongs
	// to the given playlist and the service is not running. The saved state is cleared afterwards.
	//
	protected void updatePlaylistAndRestoreState(Playlist playlist, boolean fromClippings) {

		updateLivePlaylist(playlist, fromClippings);
		
		Context context = BusinessweekApplication.getInstance().getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String issueId = prefs.getString(PODCAST_ISSUE_ID_KEY, "");
		String podcastUrl = prefs.getString(PODCAST_PODCAST_URL_KEY, "");
		int offset = prefs.getInt(PODCAST_POSITION_KEY, 0);
		
		
		if (TextUtils.isEmpty(issueId) || TextUtils.isEmpty(podcastUrl))
		{
			// The shared preferences don't have valid information, so return
			return;
		}
		
		// Restores only when the service is stopped and the saved issue matches this playlist's
		// issue, ignoring case. The podcast is found by URL, also case-insensitively, so a
		// reordered playlist still restores the right track.
		if (!PodcastService.isRunning && playlist != null && playlist.getIssueId() != null && issueId.equalsIgnoreCase(playlist.getIssueId())) {
			for (int i = 0; i < playlist.getSize(); i++)
			{
				Podcast p = playlist.getPodcast(i);
				String url = p.getUrl();
				if (url != null && url.equalsIgnoreCase(podcastUrl)) {
					currentTrack = i;
					this.playlist = playlist;
					currentPodcast = playlist.getPodcast(currentTrack);
					
					context = BusinessweekApplication.getInstance().getApplicationContext();
					Intent intent = new Intent(context, PodcastService.class);
					// The saved offset is in milliseconds, as written by saveCurrentState from
					// PodcastService.getProgress, and travels as an intent extra whose key is a
					// string resource.
					intent.putExtra(context.getString(R.string.tag_restore_podcast_position), offset);
					context.startService(intent);
					break;
				}
			}
		}
		// Runs whether or not a track was restored, so saved state from another issue, or for a
		// URL no longer listed, is discarded as well.
		clearState();
	}
	
	/**
	 * Acts only when the service is running and both playlists have issue IDs that match ignoring
	 * case; in every other case the live playlist is left as it is. When they match, currentTrack
	 * is moved to the playing URL's new index unless either side is clippings audio, then the new
	 * list replaces the old one. Example: the playing URL moving from index 2 to index 0 sets
	 * currentTrack to 0.
	 */
	private void updateLivePlaylist(Playlist playlist, boolean fromClippings)
	{
		// We shouldn't allow another issue to override the playlist if one is already playing
		if (PodcastService.isRunning && this.playlist != null && this.playlist.getIssueId() != null && playlist != null && playlist.getIssueId() != null)
		{
			String existingIssueId = this.playlist.getIssueId();
			String newIssueId = playlist.getIssueId();
			if (existingIssueId.equalsIgnoreCase(newIssueId))
			{
				// The user is playing a podcast from this issue so it's not a new playlist.  
				// Just update the playlist, not the current PodcastService state.
				if (this.playlist.getSize() > currentTrack)
				{
					String playingPodcastUrl = this.playlist.getPodcast(currentTrack).getUrl();

					// Make sure we keep track of the podcast that's playing in case the playlist order changed.
					for (int i = 0; i < playlist.getSize(); i++) {
						if (!fromClippings && !isClippedAudio && playingPodcastUrl.equalsIgnoreCase(playlist.getPodcast(i).getUrl()))
						{
							currentTrack = i;						
							currentPodcast = playlist.getPodcast(currentTrack);
							break;
						}
					}
					
				}
				
				this.playlist = playlist;
			}
		}
		
	}
	

	/**
	 * Stores the issue ID, current URL and raw millisecond progress, and commit() writes them
	 * synchronously. currentPodcast is dereferenced, so it must be set whenever playlist is.
	 */
	protected void saveCurrentState() {
		if (playlist != null) {
			Podcast currentPodcast = getCurrentPodcast();
			String issueId = playlist.getIssueId();
			String podcastUrl = currentPodcast.getUrl();
			
			int progress = PodcastService.getProgress();
			DebugUtils.Log.i(TAG, "Save state, issue: " + issueId + ", Podcast: " + podcastUrl + ", offset: " + progress);

			Context context = BusinessweekApplication.getInstance().getApplicationContext();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor prefsEdit = prefs.edit();
			prefsEdit.putString(PODCAST_ISSUE_ID_KEY, issueId);
			prefsEdit.putString(PODCAST_PODCAST_URL_KEY, podcastUrl);
			prefsEdit.putInt(PODCAST_POSITION_KEY, progress);
			prefsEdit.commit();
		}
	}
	
	/**
	 * The restore path treats a missing issue ID or URL as no saved state.
	 */
	private void clearState() {
		Context context = BusinessweekApplication.getInstance().getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.remove(PODCAST_ISSUE_ID_KEY);
		prefsEdit.remove(PODCAST_PODCAST_URL_KEY);
		prefsEdit.remove(PODCAST_POSITION_KEY);
		prefsEdit.commit();
	}
	
	/**
	 * The title falls back to the story's print headline by the same rule as getPodcastTitle, and
	 * the section falls back to the story's section when empty. Issue date and title come from the
	 * cached issue for the playlist's ID and stay null if it is not cached. The currentTrack
	 * parameter hides the field of the same name.
	 */
	private void reportAudioEvent(Context context, int currentTrack)
	{
		Podcast podcast = playlist.getPodcast(currentTrack);
		if (podcast != null)
		{
			String title = podcast.getHeadline();
			String section = podcast.getSection();
			String issueDate = null;
			String issueTitle = null;
			
			Story story = isClippedAudio ? CacheManager.getInstance(context).getClippedStory(podcast.getId()) : CacheManager.getInstance(context).getStory(podcast.getId());
			if (story != null)
			{
				if ((podcast.isRelatedAudio() || TextUtils.isEmpty(title)) && !TextUtils.isEmpty(story.printHeadline))
				{
					title = story.printHeadline;
				}
				if (TextUtils.isEmpty(section))
				{
					section = story.section;
				}
			}
			Issue issue = CacheManager.getInstance(context).getIssue(getPlaylistIssueId());
			if (issue != null)
			{
				issueDate = issue.date;
				issueTitle = issue.title;
			}
			AnalyticsManager.logAudioEvent(podcast.getUrl(), title, section, issueDate, issueTitle);
		}
	}

}
