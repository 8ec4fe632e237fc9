/*
 * Defines the audio player's string keys and action names, notification channel ids and numbers,
 * integer command codes, and its timing, skip and alpha values as compile-time constants; the
 * large player view reads SEEK_DURATION and ALPHA_PLAYER_BACKGROUND from here.
 */
package core2.maz.com.core2.features.audioplayer.model;

public class AudioConstants {
    public static final String DOWNLOAD_CHANNEL_ID = "download_channel";
    /**
     * The download and playback notifications use different ids, 2 and 1, so posting or updating
     * one does not replace the other.
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = 2;

    public static final String PLAYBACK_CHANNEL_ID = "playback_channel";
    public static final int PLAYBACK_NOTIFICATION_ID = 1;
    public static final String MEDIA_SESSION_TAG = "audio_player";
    public static final String KEY_PLAYER_ACTION = "key_player";
    public static final String ACTION_PLAYER_PLAY = "player_play";
    public static final String ACTION_PLAYER_PAUSE = "player_pause";
    public static final String ACTION_PLAYER_RESUME = "player_resume";
    public static final String ACTION_PLAYER_STATE = "player_state";
    public static final String ACTION_PLAYER_VOLUME = "player_volume";
    public static final String ACTION_PLAYER_KILL = "player_kill";
    public static final String KEY_SEEK_VALUE = "key_seek";
    public static final String KEY_SPEED_VALUE = "key_speed";
    public static final String KEY_RESTART = "key_restart";
    public static final String KEY_PLAYER_POSITION = "key_position";
    public static final String KEY_SKIP_DURATION = "key_skip";
    public static final String KEY_SAVE_SEARCH = "key_save_search";
    public static final String KEY_PLAYER_IDENTIFIER = "key_identifier";
    /**
     * IDENTIFIER takes 105, the one value in the 100 to 109 command range that the codes below
     * leave unused, so it never equals a command code.
     */
    public static final int IDENTIFIER = 105;
    public static final String ACTION_PLAYER_PROGRESS = "player_progress";


    public static final int SET_TIME_DELAY = 500;


    /**
     * Command codes run from 100 to 109 with 105 skipped, and each is distinct, so a receiver can
     * switch on them.
     */
    public static final int PLAY = 100;
    public static final int PAUSE = 101;
    public static final int SKIP = 102;
    public static final int SPEED = 103;
    public static final int SEEK = 104;
    public static final int SYNC_PROGRESS = 106;
    public static final int RELEASE = 107;
    public static final int RESTART = 108;
    public static final int NEXT = 109;
    /**
     * The large player view passes this to PlayBack.forward as +15000 for the forward button and
     * -15000 for the backward button.
     */
    public static final int SEEK_DURATION = 15_000;
    /**
     * 1f makes the gradient overlay fully opaque when setColors applies it.
     */
    public static final float ALPHA_PLAYER_BACKGROUND = 1f;

}
