package core2.maz.com.core2.features.audioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.audioplayer.model.AudioConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio: the player asks AudioPlayerService to play a search result's episode; it plays with its
 * media notification; the "player_pause" broadcast pauses it and "player_kill" ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Test
    public void broadcastsPauseAndKillThePlayingEpisode() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://localhost:8080/core2/1001/audio/401.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url), null),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        Menu episode = new Menu();
        episode.setIdentifier("401");
        episode.setType("audio");
        episode.setTitle("Weekly markets podcast");
        episode.setContentUrl(url);
        ArrayList<Menu> results = new ArrayList<>();
        results.add(episode);
        CachingManager.setSearchResult(results);

        Intent start = new Intent(app, AudioPlayerService.class);
        start.putExtra(AudioConstants.KEY_PLAYER_ACTION, AudioConstants.IDENTIFIER);
        start.putExtra(AudioConstants.KEY_PLAYER_IDENTIFIER, "401");
        start.putExtra(AudioConstants.KEY_PLAYER_POSITION, 0);
        start.putExtra(AudioConstants.KEY_SAVE_SEARCH, "isSearch");
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, start).create();
        AudioPlayerService service = controller.get();
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        SimpleExoPlayer player = ((AudioPlayerService.AudioServiceBinder) service.onBind(start)).getExoPlayerInstance();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue("playing", player.getPlayWhenReady());
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Weekly markets podcast", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AudioConstants.ACTION_PLAYER_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("paused", player.getPlayWhenReady());

        Intent kill = new Intent(AudioConstants.ACTION_PLAYER_KILL);
        kill.putExtra("keyIdentifier", "401");
        LocalBroadcastManager.getInstance(app).sendBroadcast(kill);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the notification is gone", shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(null, ((AudioPlayerService.AudioServiceBinder) service.onBind(start)).getExoPlayerInstance());
    }
}
