/*
 * Compact audio player bar that inflates player_active_small into itself, binds its child views
 * with ButterKnife, and drives playback through the PlayBack taken from a PlayerConfig.
 * setPlayerConfig must run before the play or forward buttons are tapped, because both handlers
 * call into playBack, which is null until then. setAudioModel fills in the title and loads one
 * logo URL twice, once blurred as the background and once center-cropped as the logo.
 * setPlayerState and handleViewClick decide which view groups show and whether the controls
 * respond.
 */
package core2.maz.com.core2.features.audioplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torritra.customLayouts.image.CacheStrategy;
import com.torritra.customLayouts.image.ImageOptions;
import com.torritra.customLayouts.image.MazImageView;
import com.torritra.customLayouts.image.Priority;
import com.torritra.customLayouts.image.TransformImage;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.audioplayer.model.CurrentAudio;
import core2.maz.com.core2.features.audioplayer.model.PlayBack;
import core2.maz.com.core2.features.audioplayer.model.PlayerConfig;
import core2.maz.com.core2.features.audioplayer.model.PlayerState;
import core2.maz.com.core2.utills.AppUtils;

public class CustomPlayerViewSmall extends LinearLayout {
    /**
     * Result of inflate with attachToRoot true, which is this view itself rather than the layout's
     * top element.
     */
    private final View inflate;

    @BindView(R.id.viewMargin)
    View viewMargin;
    @BindView(R.id.ivPlay)
    ImageView ivPlayPause;
    @BindView(R.id.ivForward)
    ImageView ivForward;
    @BindView(R.id.tvAudioTitle)
    TextView tvAudioTitle;
    @BindView(R.id.viewOverlay)
    View viewOverlay;
    @BindView(R.id.ivLock)
    ImageView ivLock;
    @BindView(R.id.player_small_active)
    ConstraintLayout playerSmallActive;
    @BindView(R.id.groupLocked)
    Group groupLocked;
    @BindView(R.id.groupFull)
    Group groupFull;
    @BindView(R.id.ivLogo)
    public MazImageView ivLogoSmall;
    @BindView(R.id.ivBackground)
    MazImageView ivBackground;
    @BindView(R.id.viewGradient)
    View viewGradient;

    /**
     * Taken from config in setPlayerConfig and used by onPlay and forward.
     */
    PlayBack playBack;
    PlayerConfig config;

    /**
     * Inflation has to come before ButterKnife.bind(this), because binding looks up ids among the
     * children that inflate has just attached. The styled attributes are recycled before that
     * happens.
     */
    public CustomPlayerViewSmall(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Player, 0, 0);
        if (array != null) {
            array.getString(
                    0);

            array.recycle();

        }
        inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_active_small, this, true);
        ButterKnife.bind(this);
    }

    /**
     * Applies only the colors the config supplies, and an empty color string keeps the layout
     * default; for example, a config with only a text color recolors just the title. All three
     * button icons share one tint. The gradient is applied whether or not it is set and is made
     * fully opaque.
     */
    private void setColors() {
        if (!AppUtils.isEmpty(config.getBgColor())) {
            playerSmallActive.setBackgroundColor(CachingManager.getColor(config.getBgColor()));
        }
        if (!AppUtils.isEmpty(config.getButtonColor())) {
            int buttonColorInteger = CachingManager.getColor(config.getButtonColor());
            ivPlayPause.setColorFilter(buttonColorInteger);
            ivForward.setColorFilter(buttonColorInteger);
            ivLock.setColorFilter(buttonColorInteger);
        }
        if (!AppUtils.isEmpty(config.getTextColor())) {
            tvAudioTitle.setTextColor(CachingManager.getColor(config.getTextColor()));
        }

        if(!AppUtils.isEmpty(config.getBorderColor())){
            viewMargin.setBackgroundColor(CachingManager.getColor(config.getBorderColor()));
        }
        viewGradient.setBackgroundDrawable(config.getGradient());
        viewGradient.setAlpha(1);

    }

    /**
     * Chooses the action from the current PlayBack state and switches the icon first, so the icon
     * shows what the next tap will do. For example, while audio is playing the icon becomes play
     * and playback pauses.
     */
    @OnClick(R.id.ivPlay)
    public void onPlay() {
        if (playBack.isPlaying()) {
            setPlayIcon();
            playBack.pause(false);
        } else {
            setPauseIcon();
            playBack.play(false);
        }
    }

    public void setPlayIcon() {
        ivPlayPause.setImageResource(R.drawable.play_mini);
    }

    public void setPauseIcon() {
        ivPlayPause.setImageResource(R.drawable.pause_mini);
    }


    /**
     * Always sets the title, but changes the images only when the logo URL is non-empty, so an
     * empty URL leaves the previous images on screen. The blurred background and the
     * immediate-priority, center-cropped logo both cache the source image on disk.
     */
    public void setAudioModel(CurrentAudio audioModel) {
        tvAudioTitle.setText(audioModel.getTitle());
        String logoUrl = audioModel.getLogoUrl();
        if (AppUtils.isNotEmpty(logoUrl)) {
            ImageOptions options = new ImageOptions(TransformImage.BLUR);
            options.setDiskStrategy(CacheStrategy.SOURCE);
            ivBackground.loadImage(logoUrl, options);
            ImageOptions logoOptions = new ImageOptions(Priority.IMMEDIATE, TransformImage.CENTER_CROP);
            logoOptions.setDiskStrategy(CacheStrategy.SOURCE);
            ivLogoSmall.loadImage(logoUrl, logoOptions);
        }


    }

    /**
     * The skip amount is fixed at 15000 and is interpreted by PlayBack. This needs setPlayerConfig
     * to have run first.
     */
    @OnClick(R.id.ivForward)
    public void forward() {
        playBack.forward(15000);
    }


    /**
     * config and playBack are stored before setColors runs, because setColors reads config. A
     * later call swaps in a new playback controller and applies the colors again.
     */
    public void setPlayerConfig(PlayerConfig playerConfig) {
        this.config = playerConfig;
        playBack = playerConfig.getPlayBack();
        setColors();

    }

    /**
     * Affects only whether the play/pause and forward buttons respond to taps; setPlayerState
     * controls what is visible.
     */
    public void handleViewClick(boolean enabled) {
        ivPlayPause.setEnabled(enabled);
        ivForward.setEnabled(enabled);
    }

    /**
     * LOCKED and UNLOCKED set the play/pause button's visibility, while FULL and SMALL only switch
     * the groups, so the button keeps whatever the last LOCKED or UNLOCKED call left. FULL hides
     * both groups.
     */
    public void setPlayerState(PlayerState playerState) {
        switch (playerState) {

            case LOCKED:
                groupFull.setVisibility(GONE);
                groupLocked.setVisibility(VISIBLE);
                ivPlayPause.setVisibility(INVISIBLE);
                break;
            case UNLOCKED:
                groupFull.setVisibility(VISIBLE);
                groupLocked.setVisibility(GONE);
                ivPlayPause.setVisibility(VISIBLE);
                break;
            case FULL:
                groupFull.setVisibility(GONE);
                groupLocked.setVisibility(GONE);
                break;
            case SMALL:
                groupLocked.setVisibility(GONE);
                groupFull.setVisibility(VISIBLE);
                break;
        }
    }
}
