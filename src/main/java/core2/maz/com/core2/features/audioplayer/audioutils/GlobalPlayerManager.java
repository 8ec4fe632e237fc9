package core2.maz.com.core2.features.audioplayer.audioutils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import core2.maz.com.core2.features.audioplayer.model.AudioConstants;

/**
 * Tells the running audio player, from any screen, to pause or to go away.
 */
public class GlobalPlayerManager {

    public static void sendPausePlayer(Context context) {
        // Local broadcasts reach only receivers inside this app, and nothing happens if no player
        // is listening.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(AudioConstants.ACTION_PLAYER_PAUSE));
    }

    /**
     * An empty identifier removes the player whatever it plays; otherwise only when it is on that
     * item.
     */
    public static void sendRemovePlayer(Context context, String identifier) {
        Intent intent = new Intent(AudioConstants.ACTION_PLAYER_KILL);
        // The receiver must read the same "keyIdentifier" key, or the item filter is lost.
        intent.putExtra("keyIdentifier", identifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
