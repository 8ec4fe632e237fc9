package core2.maz.com.core2.features.audioplayer;

import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.audioplayer.model.CurrentAudio;

/**
 * What AudioPlayerService tells the player view.
 */
public interface AudioServiceCallbacks {
    /** The item now playing. */
    void setAudioModel(CurrentAudio currentAudio);

    /** Playing (true) or paused (false). */
    void getPlayerState(boolean isPlaying);

    /** Timed access ran out on this item. */
    void lockPlayer(Menu menu);

    /**
     * These methods return nothing, so the service cannot tell whether the view acted on a call.
     */
    void removePlayerView(boolean isFromUser);

    void collapseFullPlayerView();

    /** A locked item was counted by the meter. */
    void updateViewMetering(Menu menu);
}
