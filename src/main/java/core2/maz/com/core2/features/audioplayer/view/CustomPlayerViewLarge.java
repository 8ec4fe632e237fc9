/*
 * Expanded audio player widget: it inflates its layout into itself, binds its child views, and
 * turns taps and SeekBar drags into calls on a PlayBack, while outside code pushes in the track,
 * elapsed and remaining time, progress and volume. setPlayerConfig must run before any control is
 * used, since it supplies playBack and the colors. Playback speed is a three-step cycle kept in
 * position and the parallel speedImage and speedValue arrays. Both SeekBars share one listener and
 * are told apart by view id.
 */
package core2.maz.com.core2.features.audioplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.audioplayer.audioutils.DrawableGradient;
import core2.maz.com.core2.features.audioplayer.model.AudioConstants;
import core2.maz.com.core2.features.audioplayer.model.CurrentAudio;
import core2.maz.com.core2.features.audioplayer.model.PlayBack;
import core2.maz.com.core2.features.audioplayer.model.PlayerConfig;
import core2.maz.com.core2.features.audioplayer.model.PlayerState;
import core2.maz.com.core2.utills.AppUtils;

public class CustomPlayerViewLarge extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvAudioTitleLarge)
    TextView tvAudioTitleLarge;

    @BindView(R.id.seekBarAudio)
    SeekBar seekBarAudio;
    @BindView(R.id.tvCurrentDuration)
    TextView tv_currentDuration;
    @BindView(R.id.tvTotalDuration)
    TextView tv_totalDuration;
    @BindView(R.id.ivSpeed)
    ImageView ivSpeed;
    @BindView(R.id.ivBackward)
    ImageView ivBackward;
    @BindView(R.id.ivPlay)
    ImageView ivPlayPause;
    @BindView(R.id.ivForward)
    ImageView ivForward;
    @BindView(R.id.ivCast)
    ImageView ivCast;
    @BindView(R.id.ivVolDown)
    ImageView ivVolDown;
    @BindView(R.id.ivVolUp)
    ImageView ivVolUp;
    @BindView(R.id.volSeekBar)
    SeekBar volSeekBar;
    @BindView(R.id.viewBottom)
    View viewBottom;
    @BindView(R.id.ivCollapse)
    ImageView ivCollapse;
    /**
     * Index into speedImage and speedValue, kept between 0 and 2 by onSpeedClicked and
     * setDefaultSpeed; 0 is the 1x entry.
     */
    int position = 0;
    /**
     * Playback rates matching speedImage by index: 1x, 1.5x and 2x.
     */
    float[] speedValue = new float[3];
    /**
     * With attachToRoot true, inflate returns this view itself, so setGradientBackground paints
     * the whole widget.
     */
    private final View inflate;
    int[] speedImage;
    @BindView(R.id.player_small_large)
    ConstraintLayout playerSmallLarge;
    @BindView(R.id.ivLogo)
    public MazImageView ivLogoLarge;
    @BindView(R.id.ivBackground)
    MazImageView ivBackground;
    @BindView(R.id.viewGradient)
    View viewGradient;
    PlayerConfig config;
    PlayBack playBack;

    public CustomPlayerViewLarge(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The first attribute is read but its value is not kept; recycle hands the TypedArray back
        // once it is obtained.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.Player, 0, 0);
        if (styledAttributes != null) {
            styledAttributes.getString(0);
            styledAttributes.recycle();
        }

        LayoutInflater inflaterActive = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The children of player_active_large become children of this LinearLayout, which bind
        // then searches.
        inflate = inflaterActive.inflate(R.layout.player_active_large, this, true);
        // Must come after inflate, because each bound id is looked up among the inflated children
        // and a missing one throws.
        ButterKnife.bind(this);
        speedImage = new int[3];
        speedImage[0] = R.drawable.normal_speed;
        speedImage[1] = R.drawable.medium_speed;
        speedImage[2] = R.drawable.max_speed;
        speedValue[0] = 1f;
        speedValue[1] = 1.5f;
        speedValue[2] = 2f;
        // Both bars report to onProgressChanged, which branches on the bar's id.
        seekBarAudio.setOnSeekBarChangeListener(this);
        volSeekBar.setOnSeekBarChangeListener(this);

    }

    /**
     * Each color is applied only when its string is non-empty, so an empty value keeps whatever
     * the layout set; the gradient overlay is replaced on every call.
     */
    private void setColors() {
        if (!AppUtils.isEmpty(config.getBgColor())) {
            playerSmallLarge.setBackgroundColor(CachingManager.getColor(config.getBgColor()));

        }
        if (!AppUtils.isEmpty(config.getButtonColor())) {
            // One button color tints the play, skip, speed and cast icons and the progress bar
            // alike.
            int color = CachingManager.getColor(config.getButtonColor());
            ivPlayPause.setColorFilter(color);
            ivForward.setColorFilter(color);
            ivBackward.setColorFilter(color);
            ivSpeed.setColorFilter(color);
            ivCast.setColorFilter(color);
            // A single entry for the enabled state, so the tint is defined for the bar while it is
            // enabled.
            int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}};
            int[] colors = new int[]{color};
            ColorStateList list = new ColorStateList(states,
                    colors);
            seekBarAudio.setProgressTintList(list);
            // SRC_IN keeps the thumb's shape and replaces its color.
            seekBarAudio.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (!AppUtils.isEmpty(config.getTextColor())) {
            tvAudioTitleLarge.setTextColor(CachingManager.getColor(config.getTextColor()));
        }
        viewGradient.setBackground(config.getGradient());
        viewGradient.setAlpha(AudioConstants.ALPHA_PLAYER_BACKGROUND);
    }

    /**
     * The icon shows the next action: while playing, a tap shows the play icon and pauses;
     * otherwise it shows the pause icon and plays.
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
        ivPlayPause.setImageResource(R.drawable.play_large);
    }

    public void setPauseIcon() {
        ivPlayPause.setImageResource(R.drawable.pause_large);

    }


    /**
     * Date and title are always set; the blurred background and the centre-cropped logo both load
     * from the same logo URL and cache the source on disk. With an empty URL neither image is
     * touched, so the previous track's images stay.
     */
    public void setAudioModel(CurrentAudio audio) {
        tvDate.setText(audio.getPublishedDate());
        tvAudioTitleLarge.setText(audio.getTitle());
        String logoUrl = audio.getLogoUrl();
        if (AppUtils.isNotEmpty(logoUrl)) {
            ImageOptions imageOptions = new ImageOptions(TransformImage.BLUR);
            imageOptions.setDiskStrategy(CacheStrategy.SOURCE);
            ivBackground.loadImage(logoUrl, imageOptions);
            ImageOptions imageOptions2 = new ImageOptions(Priority.HIGH, TransformImage.CENTER_CROP);
            imageOptions2.setDiskStrategy(CacheStrategy.SOURCE);
            ivLogoLarge.loadImage(logoUrl, imageOptions2);
        }
    }


    /**
     * Steps 0, 1, 2, then back to 0, e.g. from 2 (2x) a tap goes to 0 and sets 1x, updating the
     * icon and the PlayBack together.
     */
    @OnClick(R.id.ivSpeed)
    public void onSpeedClicked() {
        if (position < 2) {
            position++;
        } else if (position == 2) position = 0;
        ivSpeed.setImageResource(speedImage[position]);
        playBack.speed(speedValue[position]);
    }

    /**
     * Returns to index 0, the 1x icon and rate.
     */
    public void setDefaultSpeed() {
        position = 0;
        ivSpeed.setImageResource(speedImage[position]);
        playBack.speed(speedValue[position]);

    }

    @OnClick(R.id.ivForward)
    public void forward() {
        playBack.forward(AudioConstants.SEEK_DURATION);
    }

    /**
     * Reuses forward with a negative amount, so one tap moves back by 15000.
     */
    @OnClick(R.id.ivBackward)
    public void backward() {
        playBack.forward(-AudioConstants.SEEK_DURATION);

    }

    private void setGradientBackground(DrawableGradient gradient) {
        inflate.setBackgroundDrawable(gradient);
    }

    public void setPlayerConfig(PlayerConfig config) {
        this.config = config;
        this.playBack = config.getPlayBack();
        // Uses the public gradient field, not getGradient, for this view's own background.
        setGradientBackground(this.config.gradient);
        // Runs after playBack is set, because setMax and setVolume can fire onProgressChanged,
        // which calls playBack.setVolume.
        volSeekBar.setMax(config.getMaxVolume());
        setVolume(config.getCurrentVolume());
        setColors();
    }

    public void setVolume(int currentVolume) {
        volSeekBar.setProgress(currentVolume);

    }

    public void setCurrentPosition(int position) {
        // Negative positions are ignored and the last shown text stays.
        if (position >= 0) tv_currentDuration.setText(AudioUtil.stringForTime(position));
    }

    /**
     * Zero still shows a time; only a negative value is taken as past the end, and it calls
     * playNext with an empty string instead of updating the text.
     */
    public void setRemainingDuration(int position) {
        if (position >= 0) tv_totalDuration.setText("-" + AudioUtil.stringForTime(position));
        else playBack.playNext("");
    }

    public void setAudioProgress(int progress) {
        // A programmatic change, so onProgressChanged receives fromUser false and does not seek
        // back.
        seekBarAudio.setProgress(progress);
    }


    public void setPlayerState(PlayerState state) {
        switch (state) {
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBarAudio:
                // Only user drags seek, so setAudioProgress updates do not loop into seek calls.
                if (fromUser)
                    playBack.seek(progress);
                break;
            case R.id.volSeekBar:
                // Every change is forwarded, including the one setVolume makes through
                // setProgress.
                playBack.setVolume(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @OnClick(R.id.ivCast)
    public void cast() {
    }

    public void setVolumeProgress(int progress) {
    }

}
