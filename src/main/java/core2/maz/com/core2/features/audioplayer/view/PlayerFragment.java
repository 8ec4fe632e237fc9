/*
 * The fragment's lifecycle drives the flow. onViewCreated builds one PlayerConfig that both player
 * views share, binds the service and starts a repeating progress tick. When the connection
 * delivers the binder, the fragment registers itself for service callbacks and sends the
 * start-queue command. Each PlayBack action becomes a startService intent tagged with an action
 * code, and play, pause and progress are also sent as local broadcasts that carry
 * currentIdentifier. Service callbacks update the icons, the lock state and the current item id,
 * which is also published in MainActivity.audioIdentifier. onDestroyView undoes the tick, the
 * callbacks and the binding.
 */
package core2.maz.com.core2.features.audioplayer.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.torritra.customLayouts.image.MazImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.audioplayer.AudioPlayerService;
import core2.maz.com.core2.features.audioplayer.AudioServiceCallbacks;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.audioplayer.model.AudioConstants;
import core2.maz.com.core2.features.audioplayer.model.CurrentAudio;
import core2.maz.com.core2.features.audioplayer.model.PlayBack;
import core2.maz.com.core2.features.audioplayer.model.PlayerConfig;
import core2.maz.com.core2.features.audioplayer.model.PlayerState;
import core2.maz.com.core2.ui.activities.MainActivity;
import ru.rambler.libs.swipe_layout.SwipeLayout;

/**
 * The bottom-sheet audio player: the mini player (with its close button) and, when toggled open,
 * the full player. It binds AudioPlayerService, starts the queue given in its arguments
 * (key_identifier, key_position, key_save_search) and sends the service the user's commands.
 */
public class PlayerFragment extends Fragment implements AudioServiceCallbacks, PlayBack {
    FrameLayout bottomWrapper;
    CoordinatorLayout clCanvas;
    CustomPlayerViewLarge cpvsPlayerLarge;
    CustomPlayerViewSmall cpvsPlayerSmall;
    MazImageView ivTranslate;
    RelativeLayout bottomSheet;
    SwipeLayout swipeLayout;
    Button btnClose;

    /**
     * This comes from ButterKnife.bind in onCreateView; onDestroyView releases it and sets it to
     * null.
     */
    private Unbinder unbinder;
    /**
     * Set when the service connects and cleared on disconnect or in onDestroyView; player() turns
     * a null binder into a null player, and every reader checks for that.
     */
    private AudioPlayerService.AudioServiceBinder binder;
    /**
     * Holds the result of bindService; unbindService runs only while this is true, and the flag is
     * then reset so the fragment never unbinds twice.
     */
    private boolean isBound;
    /**
     * False means only the mini player shows; only toggleBottomSheet flips it.
     */
    private boolean isExpanded;
    /**
     * The asset id sent as keyIdentifier with each broadcast. startQueue takes it from the
     * arguments, and setAudioModel replaces it when the service reports the item actually playing.
     */
    private String currentIdentifier = "";
    private AudioManager audioManager;
    /**
     * Handler() attaches to the looper of the thread that builds the fragment, so the ticks run on
     * that thread.
     */
    private final Handler progressHandler = new Handler();

    /**
     * This runnable reschedules itself: after each updateProgress it posts itself again after
     * SET_TIME_DELAY. It keeps running, even while paused, until onDestroyView removes it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, AudioConstants.SET_TIME_DELAY);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This assumes the service's binder is an AudioServiceBinder; any other binder type
            // throws ClassCastException here.
            binder = (AudioPlayerService.AudioServiceBinder) service;
            // Callbacks and the activity are set before startQueue, so the service can already
            // report the first item back to this fragment.
            binder.getService().setCallbacks(PlayerFragment.this);
            binder.getService().setActivity(getActivity());
            startQueue();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service connection is lost, not on unbindService;
            // afterwards player() returns null and each tick returns early.
            binder = null;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        PlayerConfig config = new PlayerConfig(this, CachingManager.getAppFeed());
        // The music stream's maximum and current volume seed the shared config, and setVolume
        // later writes to the same stream.
        config.setMaxVolume(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        config.setCurrentVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        config.setGradient(AudioUtil.getAudioGradient());
        // Both views get the same config object, so they share its settings and gradient.
        cpvsPlayerSmall.setPlayerConfig(config);
        cpvsPlayerLarge.setPlayerConfig(config);
        cpvsPlayerSmall.setPlayerState(PlayerState.SMALL);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True marks this as a user close, so the service is also told to release.
                removePlayerView(true);
            }
        });
        Context context = getContext();
        // BIND_AUTO_CREATE creates the service if it is not running; the queue does not start here
        // but in onServiceConnected, once the binder exists.
        isBound = context.bindService(new Intent(context, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
        // Ticks begin at once; until the binder arrives, updateProgress returns without doing
        // anything.
        progressHandler.post(progressUpdater);
    }

    /** Asks the service to play the queue starting at the item of the arguments. */
    private void startQueue() {
        // When there are no arguments, an empty bundle stands in, so the defaults apply: empty
        // identifier, position 0 and empty search text.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        currentIdentifier = args.getString(AudioConstants.KEY_PLAYER_IDENTIFIER, "");
        Intent intent = serviceIntent(AudioConstants.IDENTIFIER);
        intent.putExtra(AudioConstants.KEY_PLAYER_IDENTIFIER, currentIdentifier);
        intent.putExtra(AudioConstants.KEY_PLAYER_POSITION, args.getInt(AudioConstants.KEY_PLAYER_POSITION, 0));
        intent.putExtra(AudioConstants.KEY_SAVE_SEARCH, args.getString(AudioConstants.KEY_SAVE_SEARCH, ""));
        getContext().startService(intent);
        // The views reset to the default speed and show the pause icon at once, before the service
        // reports its real state through getPlayerState.
        cpvsPlayerLarge.setDefaultSpeed();
        cpvsPlayerSmall.setPauseIcon();
        cpvsPlayerLarge.setPauseIcon();
    }

    /**
     * The service reads the KEY_PLAYER_ACTION code of each command to choose the operation, and
     * extras carry any arguments.
     */
    private Intent serviceIntent(int action) {
        Intent intent = new Intent(getContext(), AudioPlayerService.class);
        intent.putExtra(AudioConstants.KEY_PLAYER_ACTION, action);
        return intent;
    }

    private void sendCommand(Intent intent) {
        // getContext() is null once the fragment is detached, and the command is then silently
        // dropped.
        if (getContext() != null) {
            getContext().startService(intent);
        }
    }

    private void broadcast(String action) {
        if (getContext() != null) {
            Intent intent = new Intent(action);
            // Each broadcast carries the current id under keyIdentifier, the same key
            // GlobalPlayerManager uses for its remove request.
            intent.putExtra("keyIdentifier", currentIdentifier);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Nullable
    private SimpleExoPlayer player() {
        return binder != null ? binder.getExoPlayerInstance() : null;
    }

    /** Shows position, remaining time and progress, and tells the podcast lists. */
    private void updateProgress() {
        SimpleExoPlayer player = player();
        if (player == null || cpvsPlayerLarge == null) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // Duration is not positive while it is still unknown; returning here also avoids dividing
        // by zero below.
        if (duration <= 0) {
            return;
        }
        // The product is computed as a long before the cast. For example, position 45000 ms of
        // duration 180000 ms gives progress 25 and remaining 135000 ms.
        int progress = (int) (position * 100 / duration);
        int remaining = (int) (duration - position);
        cpvsPlayerLarge.setCurrentPosition((int) position);
        cpvsPlayerLarge.setRemainingDuration(remaining);
        cpvsPlayerLarge.setAudioProgress(progress);
        if (getContext() != null) {
            Intent intent = new Intent(AudioConstants.ACTION_PLAYER_PROGRESS);
            intent.putExtra("keyIdentifier", currentIdentifier);
            intent.putExtra("keyProgress", progress);
            intent.putExtra("keyRemaining", remaining);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    /** Opens the full player, or closes it back to the mini player. */
    public void toggleBottomSheet() {
        // Each call flips between the two sheets; the mini view switches to FULL whenever the
        // large view is visible.
        isExpanded = !isExpanded;
        cpvsPlayerLarge.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        cpvsPlayerSmall.setPlayerState(isExpanded ? PlayerState.FULL : PlayerState.SMALL);
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    // PlayBack

    @Override
    public void play(boolean isRestart) {
        // The command goes to the service first, then a play broadcast tells other screens;
        // isRestart travels as KEY_RESTART.
        Intent intent = serviceIntent(AudioConstants.PLAY);
        intent.putExtra(AudioConstants.KEY_RESTART, isRestart);
        sendCommand(intent);
        broadcast(AudioConstants.ACTION_PLAYER_PLAY);
    }

    @Override
    public void pause(boolean isRestart) {
        Intent intent = serviceIntent(AudioConstants.PAUSE);
        intent.putExtra(AudioConstants.KEY_RESTART, isRestart);
        sendCommand(intent);
        broadcast(AudioConstants.ACTION_PLAYER_PAUSE);
    }

    @Override
    public void forward(int skipMs) {
        Intent intent = serviceIntent(AudioConstants.SKIP);
        intent.putExtra(AudioConstants.KEY_SKIP_DURATION, skipMs);
        sendCommand(intent);
    }

    @Override
    public void seek(int percentage) {
        Intent intent = serviceIntent(AudioConstants.SEEK);
        intent.putExtra(AudioConstants.KEY_SEEK_VALUE, percentage);
        sendCommand(intent);
    }

    @Override
    public void speed(float speed) {
        Intent intent = serviceIntent(AudioConstants.SPEED);
        intent.putExtra(AudioConstants.KEY_SPEED_VALUE, speed);
        sendCommand(intent);
    }

    @Override
    public void setVolume(int volume) {
        if (audioManager != null) {
            // This sets the system music stream directly, without going through the service; flags
            // 0 means no system volume panel appears.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    @Override
    public void playNext(String identifier) {
        // Only the NEXT action is sent; the identifier argument does not go into the intent.
        sendCommand(serviceIntent(AudioConstants.NEXT));
    }

    @Override
    public boolean isPlaying() {
        SimpleExoPlayer player = player();
        // getPlayWhenReady reports that playback is wanted, so it is true while buffering too;
        // with no binder the answer is false.
        return player != null && player.getPlayWhenReady();
    }

    // AudioServiceCallbacks

    @Override
    public void setAudioModel(CurrentAudio currentAudio) {
        // The service's item id replaces the one from the arguments for all later broadcasts, and
        // MainActivity.audioIdentifier is updated with it.
        currentIdentifier = currentAudio.getAssetId();
        MainActivity.audioIdentifier = currentIdentifier;
        // Only the small view is checked for null; the large one is bound alongside it. The mini
        // player is unlocked and made clickable again after any earlier lock.
        if (cpvsPlayerSmall != null) {
            cpvsPlayerSmall.setAudioModel(currentAudio);
            cpvsPlayerLarge.setAudioModel(currentAudio);
            cpvsPlayerSmall.setPlayerState(PlayerState.UNLOCKED);
            cpvsPlayerSmall.handleViewClick(true);
        }
        // A play broadcast goes out only if playback is already running, so listeners learn of the
        // new item with its playing state.
        if (isPlaying()) {
            broadcast(AudioConstants.ACTION_PLAYER_PLAY);
        }
    }

    @Override
    public void getPlayerState(boolean isPlaying) {
        if (cpvsPlayerSmall == null) {
            return;
        }
        if (isPlaying) {
            cpvsPlayerSmall.setPauseIcon();
            cpvsPlayerLarge.setPauseIcon();
        } else {
            cpvsPlayerSmall.setPlayIcon();
            cpvsPlayerLarge.setPlayIcon();
        }
    }

    @Override
    public void lockPlayer(Menu menu) {
        if (cpvsPlayerSmall != null) {
            // When the item is locked, the mini player is locked with clicks disabled, and both
            // views show the play icon.
            cpvsPlayerSmall.setPlayerState(PlayerState.LOCKED);
            cpvsPlayerSmall.handleViewClick(false);
            cpvsPlayerSmall.setPlayIcon();
            cpvsPlayerLarge.setPlayIcon();
        }
    }

    @Override
    public void removePlayerView(boolean isFromUser) {
        // Only a user close sends RELEASE; with false the service gets no command, but the pause
        // broadcast and the cleared MainActivity id still happen.
        if (isFromUser) {
            sendCommand(serviceIntent(AudioConstants.RELEASE));
        }
        broadcast(AudioConstants.ACTION_PLAYER_PAUSE);
        MainActivity.audioIdentifier = "";
        if (isAdded() && getFragmentManager() != null) {
            // commitAllowingStateLoss lets the removal happen even after state is saved, where
            // commit would throw; the isAdded check skips a fragment that is already removed.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void collapseFullPlayerView() {
        if (isExpanded) {
            toggleBottomSheet();
        }
    }

    @Override
    public void updateViewMetering(Menu menu) {
        // The service has counted the view; the screens read the meter when they next show it.
    }

    @Override
    public void onDestroyView() {
        // The tick stops first, and callbacks are cleared before unbinding, so neither the handler
        // nor the service calls into views that are about to be unbound.
        progressHandler.removeCallbacks(progressUpdater);
        if (binder != null) {
            binder.getService().setCallbacks(null);
            binder.getService().setActivity(null);
        }
        // isBound is cleared so a second onDestroyView never unbinds again.
        if (isBound && getContext() != null) {
            getContext().unbindService(connection);
            isBound = false;
        }
        binder = null;
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}
