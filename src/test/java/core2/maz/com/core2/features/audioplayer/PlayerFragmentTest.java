package core2.maz.com.core2.features.audioplayer;

import static core2.maz.com.core2.Core2Views.tapText;
import static core2.maz.com.core2.Core2Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.google.android.exoplayer2.SimpleExoPlayer;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.features.audioplayer.model.AudioConstants;
import core2.maz.com.core2.features.audioplayer.view.PlayerFragment;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.ui.fragments.BaseFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Audio from the main screen: Media, then Layouts, then Podcasts; the play button of an episode
 * opens the mini player with the episode's title; tapping it opens the large player, whose
 * forward, speed and volume controls change the playing episode; past the episode's end the next one
 * plays; removing the player takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    private static final String EPISODE = "Markets weekly, episode 1";

    @Rule
    public Core2ServerRule server = new Core2ServerRule();

    @Test
    public void playingAnEpisodeShowsTheMiniPlayer() {
        MainActivity main = Core2ServerRule.openMain();
        // Robolectric decodes no audio: every served episode lasts two minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        MediaPlayer[] episode = new MediaPlayer[1];
        // Keeps the MediaPlayer the service creates so its shadow position can be moved later. The
        // one-element array lets the lambda assign it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> episode[0] = player);
        // Android binds the player to the running AudioPlayerService, which plays the served file.
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
        // Any bindService call for AudioPlayerService gets this service's binder, so the fragment
        // and the test drive the same player.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioPlayerService.class), service.get().onBind(new Intent()));

        // Section 3 is Media.
        main.viewPager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        tapText(top(main, 3).getView(), "Layouts");
        shadowOf(Looper.getMainLooper()).idle();
        tapText(top(main, 3).getView(), "Podcasts");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView episodes = top(main, 3).getView().findViewById(R.id.recyclerView);
        for (int i = 0; i < episodes.getChildCount(); i++) {
            if (texts(episodes.getChildAt(i)).contains(EPISODE)) {
                // Taps play on every visible row showing the title. A row that is not laid out is
                // not among the children, and then no tap happens.
                episodes.getChildAt(i).findViewById(R.id.ivPlay).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();

        Fragment player = main.getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout);
        assertTrue(player instanceof PlayerFragment);
        // 4281 is the episode's identifier in the served feed.
        assertEquals("4281", MainActivity.audioIdentifier);
        // The fragment starts the service with intents that Robolectric only records. deliver()
        // hands them to the service.
        deliver(service);
        View mini = player.getView().findViewById(R.id.cpvsPlayerSmall);
        assertTrue(texts(mini).toString(), texts(mini).contains(EPISODE));

        // Tapping the mini player opens the large one, whose controls drive the playing episode.
        View large = player.getView().findViewById(R.id.cpvsPlayerLarge);
        mini.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, large.getVisibility());
        SimpleExoPlayer exo = ((AudioPlayerService.AudioServiceBinder) service.get().onBind(new Intent())).getExoPlayerInstance();
        long before = exo.getCurrentPosition();
        large.findViewById(R.id.ivForward).performClick();
        deliver(service);
        // One forward tap adds exactly SEEK_DURATION to the position.
        assertEquals(before + AudioConstants.SEEK_DURATION, exo.getCurrentPosition());
        large.findViewById(R.id.ivSpeed).performClick();
        deliver(service);
        // One speed tap from the normal speed gives 1.5.
        assertEquals(1.5f, exo.getPlaybackParameters().speed, 0f);
        // An episode that plays on past the length its file gives (as estimated MP3 lengths do):
        // once past it, the player goes on to the next episode.
        shadowOf(episode[0]).setCurrentPosition(125000);
        // Advancing the clock by SET_TIME_DELAY lets the player's timed progress check run once
        // and see 125000 ms, past the 120000 ms length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioConstants.SET_TIME_DELAY));
        deliver(service);
        assertTrue(texts(mini).toString(), texts(mini).contains("Markets weekly, episode 2"));
        SeekBar volume = large.findViewById(R.id.volSeekBar);
        // The bar's progress is set as the music stream's volume unchanged: 3 gives 3.
        volume.setProgress(3);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        large.findViewById(R.id.ivCollapse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, large.getVisibility());

        main.removePlayerFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.playerFrameLayout));
        // Removing the player resets the shared audioIdentifier to an empty string, not null.
        assertEquals("", MainActivity.audioIdentifier);
    }

    /**
     * Returns the fragment shown in the container of the given section's page.
     */
    private static Fragment top(MainActivity main, int section) {
        BaseFragment page = (BaseFragment) main.sectionFragment.get(section);
        return page.getChildFragmentManager().findFragmentById(R.id.sectionContainer);
    }

    /** The player's commands reach the service as Android delivers them. */
    private static void deliver(ServiceController<AudioPlayerService> service) {
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every recorded service start. Intents for other services are dropped, not
        // delivered.
        for (Intent command; (command = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (AudioPlayerService.class.getName().equals(command.getComponent().getClassName())) {
                service.withIntent(command).startCommand(0, 1);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
