package core2.maz.com.core2.features.audioplayer.model;

/**
 * Player controls the player views call; isRestart tells the service not to jump to the
 * remembered spot on the next sync.
 */
public interface PlayBack {
    void play(boolean isRestart);

    void pause(boolean isRestart);

    /** Skips by the given milliseconds; negative goes back. */
    void forward(int skipMs);

    /** Seeks to a percentage (0..100) of the item. */
    void seek(int percentage);

    void speed(float speed);

    /**
     * The player fragment sets the music stream volume directly, without going through the
     * service.
     */
    void setVolume(int volume);

    void playNext(String identifier);

    boolean isPlaying();
}
