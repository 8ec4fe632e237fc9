/*
 * Runs VideoActivity against a local test server started for each test from the stubs data folder.
 * A system property points the app's base URL at that server, and the feed is refreshed before
 * each test. openVideo registers a 60-second media length for the video URL, stores one search
 * result and builds VideoActivity from the extras a search launch uses, then idles the looper.
 * Other tests turn ads on by editing the cached feed and serving a fixed VAST reply, or turn
 * captions on through the Settings screen. The rest drive IntegratedPresentationController
 * directly over a plain VideoView to check mid-roll timing and teardown.
 */
package core2.maz.com.core2.ui.activities;

import static core2.maz.com.core2.Core2Views.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.VideoView;

import com.brarevio.v3.SpotX;
import com.brarevio.v3.SpotXAdGroup;
import com.brarevio.v3.view.IntegratedPresentationController;
import com.brarevio.v3.view.SpotXActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import core2.maz.com.core2.Core2ServerRule;
import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.ArrayList;

import stubs.server.StandInServer;

/**
 * Video: a video search result opens VideoActivity, as BaseActivity.launchActivity builds the
 * intent when no cast session is connected. With no video ad in the feed the video plays at once
 * in the player view; with a SpotX channel the ad is requested and the served ad is shown first.
 * With captions on in Settings, a video of the feed that has a caption file plays with it. A
 * mid-roll ad group waits for its offset, clamped to the length of the video, and stops waiting
 * when its screen is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Started in setUp and stopped in tearDown; tests build URLs from its getPort value.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The ad SDK keeps its context (and so the ad server's address) from its first start.
        Field spotx = SpotX.class.getDeclaredField("_ctx");
        spotx.setAccessible(true);
        // Without this reset, a test run after another would keep the previous test's context and
        // so the address of a server that has since stopped.
        spotx.set(null, null);
        server = StandInServer.start(new File("stubs/server/data"), 0);
        // Set before refreshFeed so the feed is fetched from this server.
        System.setProperty("core2.base.url", "http://localhost:" + server.getPort() + "/core2/");
        AppFeedManager.refreshFeed(false);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps this base URL from reaching later tests.
        System.clearProperty("core2.base.url");
    }

    private VideoActivity openVideo() {
        String url = "http://localhost:" + server.getPort() + "/core2/1001/video/501.mp4";
        // The shadow media player needs media info for a data source to prepare it; this gives the
        // URL a length of 60000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url), null),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Menu video = new Menu();
        video.setIdentifier("501");
        video.setType("vid");
        video.setTitle("Inside the chip plant");
        video.setContentUrl(url);
        ArrayList<Menu> results = new ArrayList<>();
        results.add(video);
        // The intent's isSearch flag and position 0 refer to this stored list, which holds the
        // single video.
        CachingManager.setSearchResult(results);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
        intent.putExtra("menu", video);
        intent.putExtra("position", 0);
        intent.putExtra("isSearch", true);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SimpleExoPlayer player(VideoActivity activity) {
        // The player is taken from the screen's player view, so the checks apply to the player the
        // activity actually uses.
        return (SimpleExoPlayer) ((SimpleExoPlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void videoResultPlaysLocally() {
        SimpleExoPlayer player = player(openVideo());
        // READY with playWhenReady set means playback began at once, with no ad in front of it.
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertTrue("playing", player.getPlayWhenReady());
    }

    @Test
    public void feedWithVideoAdsShowsTheServedAd() throws Exception {
        // A SpotX channel, a first ad at index 0 and a frequency of 1 on the cached feed, with the
        // video counter reset to 0, make this video one that gets an ad.
        CachingManager.getAppFeed().setSpotxId("85394");
        CachingManager.getAppFeed().setFirstVideoAdIndex(0);
        CachingManager.getAppFeed().setVideoAdFrequency(1);
        AppConstants.currVideoNum = 0;
        List<String> requests = new CopyOnWriteArrayList<>();
        // Every request to the channel's VAST path is recorded and answered with the VAST reply
        // below, so the test can count requests.
        server.addHandler("/core2/vast/2.0/85394", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            StandInServer.send(exchange, 200, "text/xml; charset=utf-8", VAST.getBytes(StandardCharsets.UTF_8));
        });

        VideoActivity activity = openVideo();
        long end = System.currentTimeMillis() + 15000;
        Intent started = null;
        // The ad arrives outside the main looper, so the loop keeps idling it for up to 15
        // seconds, sleeping 50 ms between checks, until the ad activity's start is seen.
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        // Exactly one request shows the ad was fetched once; the unset playWhenReady afterwards
        // shows the content is held back while the ad runs.
        assertEquals("the ad is requested once", 1, requests.size());
        assertEquals(SpotXActivity.class.getName(), started.getComponent().getClassName());
        assertFalse("the video waits for the ad", player(activity).getPlayWhenReady());
    }

    /** Captions on in Settings: a served video with a caption file plays with its caption track. */
    @Test
    public void captionsOnGiveThePlayerTheVideosCaptionTrack() {
        // Every data source gets a 60-second length, since here the video URL comes from the feed
        // and is not registered in advance.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = Core2ServerRule.openMain();
        main.findViewById(R.id.iv_setting).performClick();
        // Settings is built from the intent the main screen started, and captions are switched on
        // there before any video opens.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.sc_captions)).setChecked(true);

        // Tapping the section and then the video title goes through the app's own launch path, and
        // VideoActivity is built from the intent that path started.
        tapText(main.sectionFragment.get(0).getView(), "Economy");
        shadowOf(Looper.getMainLooper()).idle();
        tapText(main.sectionFragment.get(0).getView(), "The jobs report in two minutes");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TrackGroupArray tracks = player(video).getCurrentTrackGroups();
        // The player should hold one track group, an English WebVTT text track.
        assertEquals(1, tracks.length);
        assertEquals(MimeTypes.TEXT_VTT, tracks.get(0).getFormat(0).sampleMimeType);
        assertEquals("en", tracks.get(0).getFormat(0).language);
    }

    /** A VideoView on a screen of its own, playing content of the given length. */
    private static VideoView playingVideo(ActivityController<Activity> screen, int durationMs) {
        // The built activity serves only as the view's context; the caller keeps the controller
        // for later lifecycle steps.
        VideoView video = new VideoView(screen.setup().get());
        shadowOf(video).setDuration(durationMs);
        video.start();
        return video;
    }

    @Test
    public void midrollInAVideoNotYetPreparedWaitsForItsOffset() {
        VideoView video = playingVideo(Robolectric.buildActivity(Activity.class), 0);
        // With a duration of 0 the video has no length yet, so the controller keeps waiting for
        // its offset and the content stays started.
        new IntegratedPresentationController(new SpotXAdGroup(null, new ArrayList<>()), video, 10);
        assertEquals("the content plays on", ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void midrollPastTheEndOfAShortVideoPlaysAtItsEnd() {
        VideoView video = playingVideo(Robolectric.buildActivity(Activity.class), 5000);
        // The offset lies past the end of this 5000 ms video, so it is clamped to the end, where
        // playback already sits; the test then waits up to 3 seconds for the pause.
        video.seekTo(5000);
        new IntegratedPresentationController(new SpotXAdGroup(null, new ArrayList<>()), video, 10);
        Core2ServerRule.waitFor("the mid-roll", 3000, () -> shadowOf(video).getPrevVideoState() == ShadowVideoView.PAUSE);
        // The empty ad group completes at once, so the content is paused for it and started again.
        assertEquals("the content paused for the ads", ShadowVideoView.PAUSE, shadowOf(video).getPrevVideoState());
    }

    @Test
    public void leavingTheScreenBeforeTheMidrollStopsItsTimer() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class);
        IntegratedPresentationController controller = new IntegratedPresentationController(
                new SpotXAdGroup(null, new ArrayList<>()), playingVideo(screen, 60000), 10);
        // Pausing, stopping and destroying the host screen should make the controller drop its
        // timer, read through its private _timer field.
        screen.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(controller, "_timer"));
    }

    /**
     * A VAST 2.0 reply with one inline ad holding a 15-second linear creative and one progressive
     * MP4 media file.
     */
    private static final String VAST = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>SpotX</AdSystem>"
            + "<AdTitle>Spring sale</AdTitle><Creatives><Creative><Linear><Duration>00:00:15</Duration>"
            + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
            + "http://localhost:1/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
}
