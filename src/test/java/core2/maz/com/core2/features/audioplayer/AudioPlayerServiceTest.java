/*
 * Drives AudioPlayerService under Robolectric with start intents and local broadcasts, and checks
 * the ExoPlayer its binder exposes and the notifications it posts. Each test puts Menu episodes
 * into CachingManager's search result and registers a 120000 ms ShadowMediaPlayer length for every
 * URL it will play. A start command names episode 401 and marks it as coming from a search, and
 * the titles and windows the test then sees come from those results. After each startCommand or
 * broadcast the main looper is idled so queued work runs before the asserts. The player is read
 * again through onBind after a kill, which leaves the binder returning null.
 */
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

import core2.maz.com.core2.features.audioplayer.audioutils.DownloadAudioAsyncTask;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.managers.FileManager;

import android.net.ConnectivityManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

/**
 * Audio: the player asks AudioPlayerService to play a search result's episode; it plays with its
 * media notification; the "player_pause" broadcast pauses it and "player_kill" ends it. The
 * player's seek, speed and next commands move the episode; the spot where it ended is played from
 * when it is opened again; offline, only a downloaded episode plays, from its file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerServiceTest {

    @Test
    public void broadcastsPauseAndKillThePlayingEpisode() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://localhost:8080/core2/1001/audio/401.mp3";
        // Registers a 120000 ms length for the episode URL; with no length registered for the data
        // source, the shadow media player has nothing to prepare.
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
        // create() only builds the service; the start intent given here is delivered by
        // startCommand on the next lines.
        ServiceController<AudioPlayerService> controller = Robolectric.buildService(AudioPlayerService.class, start).create();
        AudioPlayerService service = controller.get();
        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The player is read after idling, so preparation has already run it to STATE_READY with
        // playWhenReady set.
        SimpleExoPlayer player = ((AudioPlayerService.AudioServiceBinder) service.onBind(start)).getExoPlayerInstance();
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue("playing", player.getPlayWhenReady());
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // One notification is posted for playback, titled with the episode title set on the search
        // result.
        assertEquals(1, posted.size());
        assertEquals("Weekly markets podcast", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        // Pausing keeps the same player and only clears playWhenReady, which is why the same
        // reference is checked.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(AudioConstants.ACTION_PLAYER_PAUSE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("paused", player.getPlayWhenReady());

        Intent kill = new Intent(AudioConstants.ACTION_PLAYER_KILL);
        // The kill broadcast names the playing episode under keyIdentifier.
        kill.putExtra("keyIdentifier", "401");
        LocalBroadcastManager.getInstance(app).sendBroadcast(kill);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the notification is gone", shadowOf(nm).getAllNotifications().isEmpty());
        // After the kill, the binder hands out no player, and the notification posted for playback
        // is gone.
        assertEquals(null, ((AudioPlayerService.AudioServiceBinder) service.onBind(start)).getExoPlayerInstance());
    }

    /**
     * Builds one Menu per URL with identifiers 401, 402 and so on, and titles Episode 1, Episode 2
     * and so on, registering a 120000 ms length for each URL. The list is then set as the search
     * result the service reads.
     */
    private static void searchResults(String... urls) {
        ArrayList<Menu> results = new ArrayList<>();
        for (int i = 0; i < urls.length; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(urls[i]), null),
                    new ShadowMediaPlayer.MediaInfo(120000, 0));
            Menu episode = new Menu();
            episode.setIdentifier(String.valueOf(401 + i));
            episode.setType("audio");
            episode.setTitle("Episode " + (i + 1));
            episode.setContentUrl(urls[i]);
            results.add(episode);
        }
        CachingManager.setSearchResult(results);
    }

    /**
     * Sends one start command with the given action. Only the IDENTIFIER action also names episode
     * 401 and the search flag. The value is put as an int or float extra by its runtime type, so a
     * null value adds no extra. The looper is idled and the binder's current player returned,
     * which lets callers keep the reference from their first call.
     */
    private static SimpleExoPlayer command(ServiceController<AudioPlayerService> service, int action, String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayerService.class);
        intent.putExtra(AudioConstants.KEY_PLAYER_ACTION, action);
        if (action == AudioConstants.IDENTIFIER) {
            intent.putExtra(AudioConstants.KEY_PLAYER_IDENTIFIER, "401");
            intent.putExtra(AudioConstants.KEY_SAVE_SEARCH, "isSearch");
        }
        if (value instanceof Integer) intent.putExtra(extra, (Integer) value);
        if (value instanceof Float) intent.putExtra(extra, (Float) value);
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return ((AudioPlayerService.AudioServiceBinder) service.get().onBind(intent)).getExoPlayerInstance();
    }

    @Test
    public void seekSpeedAndNextMoveThePlayerAndTheSpotIsRemembered() throws Exception {
        // Clears RememberSpot's singleton by reflection, so a spot saved earlier in the same
        // process cannot change where the episode resumes.
        Field instance = RememberSpot.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        searchResults("http://localhost:8080/core2/1001/audio/401.mp3", "http://localhost:8080/core2/1001/audio/402.mp3");
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
        SimpleExoPlayer player = command(service, AudioConstants.IDENTIFIER, null, null);

        // A seek value of 50 lands at 60000 ms, half of the 120000 ms length: 50 / 100 * 120000 =
        // 60000.
        command(service, AudioConstants.SEEK, AudioConstants.KEY_SEEK_VALUE, 50);
        assertEquals(60000, player.getCurrentPosition());
        // Skipping by SEEK_DURATION moves from 60000 to 75000 ms, a 15000 ms step in this run.
        command(service, AudioConstants.SKIP, AudioConstants.KEY_SKIP_DURATION, AudioConstants.SEEK_DURATION);
        assertEquals(75000, player.getCurrentPosition());
        command(service, AudioConstants.SPEED, AudioConstants.KEY_SPEED_VALUE, 1.5f);
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);

        // Closing the player keeps the spot; opening the episode again resumes there.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(AudioConstants.ACTION_PLAYER_KILL));
        shadowOf(Looper.getMainLooper()).idle();
        // A new controller and service are built, as when the player is opened again after being
        // closed.
        service = Robolectric.buildService(AudioPlayerService.class).create();
        player = command(service, AudioConstants.IDENTIFIER, null, null);
        // SYNC_PROGRESS is sent after the episode starts, and only after it is the remembered
        // 75000 ms spot expected.
        command(service, AudioConstants.SYNC_PROGRESS, null, null);
        assertEquals(75000, player.getCurrentPosition());

        // NEXT moves to window 1, the second search result, at 0 ms and playing.
        command(service, AudioConstants.NEXT, null, null);
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(0, player.getCurrentPosition());
        assertTrue("the next episode plays", player.getPlayWhenReady());
    }

    @Test
    public void anEpisodeWithoutAudioIsLeftOutAndTheNotificationNamesThePlayingOne() {
        // The first result's URL is empty, so only the second episode's audio is registered. The
        // service still gets ready, and its one notification names Episode 2.
        searchResults("", "http://localhost:8080/core2/1001/audio/402.mp3");
        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
        SimpleExoPlayer player = command(service, AudioConstants.IDENTIFIER, null, null);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Episode 2", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void aDownloadedEpisodePlaysOfflineFromItsFile() throws Exception {
        // Port 0 lets the server take a free port, which getPort returns for the URLs below.
        StandInServer server = StandInServer.start(new File("stubs/server/data"), 0);
        String base = "http://localhost:" + server.getPort() + "/core2/1001/audio/";
        // Three bytes served as audio/mpeg give the download a body to write to its file.
        server.addHandler("/core2/1001/audio/401.mp3", exchange -> StandInServer.send(exchange, 200, "audio/mpeg", new byte[]{1, 2, 3}));
        try {
            // Waits up to 15 seconds for the task's boolean result; the finally block stops the
            // server whether it succeeds or not.
            assertTrue("downloaded", new DownloadAudioAsyncTask("401", base + "401.mp3").execute().get(15, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
        searchResults(base + "401.mp3", base + "402.mp3");
        // The downloaded file under Audios gets its own 120000 ms length, so the shadow player can
        // prepare it from the file URI.
        File saved = FileManager.getFileOnExternalDirectory("Audios" + File.separator + "401.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(saved), null),
                new ShadowMediaPlayer.MediaInfo(120000, 0));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the device offline before the service is started.
        shadowOf(cm).setActiveNetworkInfo(null);

        ServiceController<AudioPlayerService> service = Robolectric.buildService(AudioPlayerService.class).create();
        SimpleExoPlayer player = command(service, AudioConstants.IDENTIFIER, null, null);
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue("playing", player.getPlayWhenReady());
        // Only 401 was downloaded, so offline the timeline holds one window and 402 is left out.
        assertEquals("the episode without a file is left out", 1, player.getCurrentTimeline().getWindowCount());
    }
}
