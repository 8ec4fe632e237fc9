/*
 * Drives the whole podcast path against the rule's server, step by step, with each step waiting
 * for the one before it. The library is opened to load issues, the user is made a subscriber, and
 * issue 20240112 is downloaded; then the podcast list broadcast is awaited, the issue activity is
 * opened and its audio panel is polled for the episode texts. Download All and Play All are
 * tapped, and the captured service intent is run by hand in a built PodcastService. After that,
 * the panel's buttons, the player's data sources, the logged events and audio focus are checked.
 * PodcastManager's singleton and PodcastService's static state carry the playback state between
 * steps.
 */
package com.torlelor.bbwa.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SeekBar;

import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.RealResultReceiverShadow;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadSource;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import java.time.Duration;

import static com.torlelor.bbwa.LibraryViews.texts;
import static com.torlelor.bbwa.LibraryViews.withId;

/**
 * Podcasts: the issue's audio panel lists the podcasts the server serves for the issue, with their
 * lengths; Download All stores the episodes and Play All hands them to PodcastService, which
 * plays the stored file; the panel's pause, play, seek and next buttons drive the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealResultReceiverShadow.class)
public class PodcastListTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    @Test
    public void audioPanelListsServedPodcastsAndPlaysThem() {
        Application app = RuntimeEnvironment.getApplication();
        CacheManager cacheManager = CacheManager.getInstance(app);
        // The cache is initialized before any activity or download reads it.
        cacheManager.initialize();
        CoverFlowActivity library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        server.waitFor("the issue list", 15000, () -> texts(library).contains("January 12, 2024"));
        // Epoch seconds. The third value passed below is one year past this: 365 × 86400 =
        // 31,536,000 seconds added to now.
        long now = System.currentTimeMillis() / 1000;
        ConfigManager.getInstance(app).setSubscriptionResponse(new SubscriptionResponse("valid", 1672531200L, now + 365L * 86400, "token"), "BBA");
        // A one-element array, because the anonymous receiver must set a flag that the lambda
        // below reads, and captured locals must be effectively final.
        boolean[] listed = new boolean[1];
        // Registered before the issue download starts, so a list broadcast sent during the
        // download is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listed[0] = true;
            }
        }, new IntentFilter(app.getString(R.string.ACTION_PODCAST_LIST_DOWNLOADED)));
        DownloadManager.getInstance(app).downloadIssue("20240112", null, DownloadSource.COVERFLOW, false, "Chips and Power", "January 12, 2024");
        // The download gets a longer limit than the other waits, 60000, because it fetches the
        // whole issue.
        server.waitFor("the issue download", 60000, () -> cacheManager.getIssueStatus("20240112") == DownloadStatus.DOWNLOADED);
        // The served issue ids equal their numeric dates, the key DownloadService also uses for
        // the podcast list, so the list is fetched as on the next app start.
        server.waitFor("the podcast list", 30000, () -> {
            // Missing lists are re-requested on each poll only until the broadcast has set the
            // flag, so a list that already arrived is not fetched again.
            if (!listed[0]) {
                DownloadManager.getInstance(app).updateMissingOrInvalidPodcastLists();
            }
            return listed[0];
        });

        // Opened only once the podcast list is cached, so the panel has episodes to show.
        IssuePhoneActivity issue = Robolectric.buildActivity(IssuePhoneActivity.class,
                IssuePhoneActivity.createIntent(app, "20240112", true)).setup().get();
        // The issue opens its media panel a moment after the contents load.
        server.waitFor("the podcasts in the audio panel", 15000, () -> {
            // Moves the main looper's clock forward 250 ms on each poll, so delayed posts such as
            // the panel's opening get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Each title is followed by its length in minutes:seconds; 12:34 is 12 × 60 + 34 = 754
            // seconds, matching the 754000 ms the player is given below.
            return texts(issue).contains("Chips and Power: The Podcast (12:34)") && texts(issue).contains("Grid Upgrades Explained (7:01)");
        });

        issue.findViewById(R.id.audio_download_all_button).performClick();
        // Episode status is keyed by the full URL, which is the server address plus the episode's
        // path.
        server.waitFor("the downloaded episodes", 30000, () -> cacheManager.getPodcastStatus(server.getServer().getAddress()
                + "/bbwa/podcasts/p-20240112-1.mp3") == DownloadStatus.DOWNLOADED && cacheManager.getPodcastStatus(server.getServer().getAddress()
                + "/bbwa/podcasts/p-20240112-2.mp3") == DownloadStatus.DOWNLOADED);

        // Earlier started services are cleared, so the next one read must be the service Play All
        // started.
        shadowOf(app).clearStartedServices();
        issue.findViewById(R.id.audio_play_all_button).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("Play All starts the podcast service", started);
        assertEquals(PodcastService.class.getName(), started.getComponent().getClassName());

        // The service plays the stored episode: the player is handed a file from storage, no URL.
        List<String> sources = new ArrayList<String>();
        // Records every data source the player is handed, and reports each one as 754000 ms long
        // with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source.toString());
            return new ShadowMediaPlayer.MediaInfo(754000, 0);
        });
        PodcastManager pm = PodcastManager.getInstance();
        // Play All has already chosen the current podcast, and its filename must name a file that
        // exists.
        assertTrue(new File(pm.getCurrentPodcastFilename()).isFile());
        // Robolectric does not run started services on its own, so the captured intent is fed to a
        // built service, with flags 0 and start id 1.
        Robolectric.buildService(PodcastService.class, started).create().startCommand(0, 1);
        server.waitFor("the first episode playing", 5000, () -> PodcastService.getPlayerState() == PodcastService.PLAYER_STATE.PLAYING);
        // Exactly one source has been set so far, and it contains no "http", so the stored file
        // was played.
        assertEquals(1, sources.size());
        assertFalse(sources.get(0), sources.get(0).contains("http"));
        assertEquals("Chips and Power: The Podcast", pm.getCurrentPodcast().getHeadline());

        // The audio panel's controls: pause, play, seek to one minute, next episode.
        shown(issue, R.id.pause_button).performClick();
        assertEquals(PodcastService.PLAYER_STATE.PAUSED, PodcastService.getPlayerState());
        shown(issue, R.id.play_button).performClick();
        assertEquals(PodcastService.PLAYER_STATE.PLAYING, PodcastService.getPlayerState());
        // Lets one second of main-looper time pass, so any updates the panel has posted run before
        // the seek bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar seekBar = (SeekBar) shown(issue, R.id.seek_bar);
        // 754000 ms / 1000 = 754, so the bar's maximum is 754.
        assertEquals("the bar spans the episode's seconds", 754, seekBar.getMax());
        // The listener is called around setProgress the way a drag would call it, so the seek is
        // applied when tracking stops; 60 on this bar is one minute.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60);
        seek.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        // getProgress reports the same seconds as the bar, so it reads 60.
        assertEquals(60, pm.getProgress());
        shown(issue, R.id.next_button).performClick();
        server.waitFor("the second episode playing", 5000, () -> PodcastService.getPlayerState() == PodcastService.PLAYER_STATE.PLAYING
                && "Grid Upgrades Explained".equals(pm.getCurrentPodcast().getHeadline()));
        // Moving to the next episode hands the player a second source.
        assertEquals(2, sources.size());
        // Each episode started is logged through the analytics stand-in.
        List<String> audioEvents = new ArrayList<String>();
        // ShadowLog keeps the logged messages, so the events are read back by tag, and only those
        // starting with "event Audio " are kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.startsWith("event Audio ")) {
                audioEvents.add(item.msg);
            }
        }
        // One event per started episode, in the order they were played; the failure message lists
        // them all.
        assertEquals(audioEvents.toString(), 2, audioEvents.size());
        assertTrue(audioEvents.get(0).contains("Audio=Chips and Power: The Podcast"));
        assertTrue(audioEvents.get(1).contains("Audio=Grid Upgrades Explained"));

        // A notification sound ducks the episode; once focus comes back it plays at full volume.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking must drop the left volume to 0.4, compared within 0.001.
        assertEquals(0.4f, shadowOf(player()).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PodcastService.PLAYER_STATE.PLAYING, PodcastService.getPlayerState());
        assertEquals(1.0f, shadowOf(player()).getLeftVolume(), 0.001f);
        pm.stopService();
    }

    /**
     * Reads PodcastService's static mediaPlayer field by reflection; it is read on each call, so a
     * player replaced between episodes is still found.
     */
    private static MediaPlayer player() {
        return ReflectionHelpers.getStaticField(PodcastService.class, "mediaPlayer");
    }

    /**
     * Several views can share an id, for example in different panels, so the first one that is on
     * screen is returned. When none is shown, the failure names the id's resource entry.
     */
    private static View shown(Activity activity, int id) {
        for (View view : withId(activity, id)) {
            if (view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("Nothing shown with id " + activity.getResources().getResourceEntryName(id));
    }
}
