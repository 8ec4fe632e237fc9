/*
 * Checks VideoActivity against the served video data. openServedVideo initializes the cache and
 * loads the library screen until the issue list shows. It then starts the player for one embed
 * code and waits for its VideoView to receive a URI. The tests fire the shadow VideoView's
 * prepared, error and completion callbacks by hand. They check that playback starts, that
 * StreamSense gets the clip URL and a play event, and that a two-item playlist moves on once the
 * error dialog is dismissed and finishes after its last video.
 */
package com.torlelor.bbwa.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;

import com.comscore.streaming.StreamSense;
import com.comscore.streaming.StreamSenseEventType;
import com.torlelor.bbwa.BbwaServerRule;
import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.GenericErrorDialogFragment;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.customviews.CallbackVideoView;
import com.torlelor.bbwa.download.DownloadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import static com.torlelor.bbwa.LibraryViews.texts;

/**
 * Video: a story's video opens VideoActivity with its embed code; the video JSON comes from the
 * server, no preroll is configured, so the video itself is loaded into the VideoView and plays
 * once prepared.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    @Rule
    public BbwaServerRule server = new BbwaServerRule();

    /** Opens the served video v-20240112-1 by its embed code and waits until its url is loaded. */
    private VideoActivity openServedVideo() {
        Application app = RuntimeEnvironment.getApplication();
        CacheManager.getInstance(app).initialize();
        CoverFlowActivity library = Robolectric.buildActivity(CoverFlowActivity.class, CoverFlowActivity.createIntent(app)).setup().get();
        // The video is opened only once the library lists the issue's date, so the issue list has
        // been fetched from the server by then.
        server.waitFor("the issue list", 15000, () -> texts(library).contains("January 12, 2024"));

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class,
                VideoActivity.createIntent(app, "v-20240112-1", "20240112", "Inside the New Chip Plant", "Technology", false)).setup().get();
        ShadowVideoView shadowVideo = shadowOf((CallbackVideoView) video.findViewById(R.id.video_view));
        // The URI is set only after the video data arrives, so the helper polls for it before
        // returning.
        server.waitFor("the video url", 15000, () -> shadowVideo.getVideoURIString() != null);
        return video;
    }

    @Test
    public void embedCodePlaysTheServedVideoWithoutPreroll() {
        VideoActivity video = openServedVideo();
        ShadowVideoView shadowVideo = shadowOf((CallbackVideoView) video.findViewById(R.id.video_view));
        // The expected URI is the test server's address plus the video path, which shows the URI
        // came from the served JSON and no preroll was loaded first.
        assertEquals(server.getServer().getAddress() + "/bbwa/video/v-20240112-1.mp4", shadowVideo.getVideoURIString());

        // Android reports the stream prepared.
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        // START in the shadow means the activity called start() from its prepared callback.
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
    }

    @Test
    public void playbackIsReportedToStreamSense() {
        VideoActivity video = openServedVideo();
        shadowOf((CallbackVideoView) video.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(new MediaPlayer());
        // StreamSense is reached through two private fields read by reflection: the wrapper held
        // by the activity, then the tracker inside it.
        StreamSense streamSense = ReflectionHelpers.getField(ReflectionHelpers.getField(video, "streamSenseWrapper"), "streamSense");
        assertEquals(server.getServer().getAddress() + "/bbwa/video/v-20240112-1.mp4", streamSense.getClip().getLabel("ns_st_cu"));
        assertEquals(StreamSenseEventType.PLAY, ReflectionHelpers.getField(streamSense, "lastEvent"));
    }

    @Test
    public void aPlaylistGoesOnAfterAVideoThatFailed() {
        Application app = RuntimeEnvironment.getApplication();
        // The playlist intent carries only video IDs and an issue ID, so the issue is downloaded
        // as a subscriber and its video data is cached first.
        CacheManager cacheManager = VideoListPanelTest.downloadIssueAsSubscriber(app, server);
        DownloadManager.getInstance(app).downloadVideoData("20240112", null, false);
        server.waitFor("the issue's video data", 15000, () -> cacheManager.getCacheVideo("20240112", "v-20240112-1") != null);

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, VideoActivity.createIntent(app,
                new String[] { "v-20240112-1", "v-20240112-1" }, "20240112", false)).setup().get();
        ShadowVideoView shadowVideo = shadowOf((CallbackVideoView) video.findViewById(R.id.video_view));
        server.waitFor("the first video", 15000, () -> shadowVideo.getOnPreparedListener() != null && shadowVideo.getVideoURIString() != null);
        MediaPlayer.OnPreparedListener first = shadowVideo.getOnPreparedListener();
        // The first video fails to play; the user closes the error and the playlist goes on.
        MediaPlayer player = new MediaPlayer();
        first.onPrepared(player);
        // The error is raised on the same player that was handed to the prepared callback.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        String errorTag = GenericErrorDialogFragment.class.getSimpleName();
        server.waitFor("the error dialog", 5000, () -> video.getFragmentManager().findFragmentByTag(errorTag) != null);
        ((GenericErrorDialogFragment) video.getFragmentManager().findFragmentByTag(errorTag)).dismiss();
        // A new prepared listener replacing the first one is the sign that the next playlist item
        // has been loaded.
        server.waitFor("the second video", 15000, () -> shadowVideo.getOnPreparedListener() != first);

        // The second, last video plays to its end, which closes the player.
        MediaPlayer second = new MediaPlayer();
        shadowVideo.getOnPreparedListener().onPrepared(second);
        // Completing the last item should finish the activity.
        shadowVideo.getOnCompletionListener().onCompletion(second);
        assertTrue(video.isFinishing());
    }
}
