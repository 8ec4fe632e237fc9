/*
 * Custom LinearLayout that shows a podcast episode's detail header: artwork, remaining time, a
 * resume-progress bar, and save, share and play buttons. setData(Menu) fills everything once from
 * the menu item, the app feed's primary color, the cached save list and the stored RememberSpot
 * position. After that, updateProgress and updatePlayPause change the bar, the time text and the
 * play icon during playback. Views are bound in the constructor, so every method relies on
 * construction having finished.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torritra.customLayouts.image.CacheStrategy;
import com.torritra.customLayouts.image.ImageOptions;
import com.torritra.customLayouts.image.MazImageView;
import com.torritra.customLayouts.image.Priority;
import com.torritra.customLayouts.image.TransformImage;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.audioplayer.audioutils.AudioUtil;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.Utils;

public class CustomPodCastDetailHeader extends LinearLayout {


    /**
     * Kept because the RememberSpot lookups and the save-icon helper both need a Context.
     */
    private Context mContext;
    private final View inflate;


    @BindView(R.id.ivDetailHeader)
    MazImageView ivDetailHeader;
    @BindView(R.id.tvDetailTime)
    TextView tvDetailTime;
    @BindView(R.id.ivSave)
    ImageView ivSave;
    @BindView(R.id.ivShare)
    ImageView ivShare;
    @BindView(R.id.ivPlay)
    ImageView ivPlay;
    @BindView(R.id.rememberSpot)
    ProgressBar rememberSpot;
    @BindView(R.id.viewBottomDetailHeader)
    View viewBottomDetailHeader;

    public CustomPodCastDetailHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this layout;
        // ButterKnife.bind must run after this, because it finds the annotated views by id inside
        // this view.
        inflate = inflater.inflate(R.layout.layout_podcast_detail_header, this, true);
        ButterKnife.bind(this);

    }

    public void setData(Menu menu) {
        // The primary-color background is applied only when both the app feed and its primary
        // color are present; otherwise the image view keeps the background the layout gives it.
        if (!AppUtils.isEmpty(CachingManager.getAppFeed()) && (!AppUtils.isEmpty(CachingManager.getAppFeed().getPrimaryColor()))) {
            String primaryBackgroundColor = CachingManager.getAppFeed().getPrimaryColor();
            GradientDrawable backgroundColor = Utils.getColorDrawable(primaryBackgroundColor, 10);
            ivDetailHeader.setBackground(backgroundColor);
        }

        // With no image, no load is started and the view shows only its background.
        if (menu.getImage() != null) {
            ImageOptions imageOptions = new ImageOptions(Priority.HIGH, TransformImage.CENTER_CROP_ROUNDED);
            imageOptions.setDiskStrategy(CacheStrategy.SOURCE);
            ivDetailHeader.loadImage(menu.getImage(), imageOptions);
        }

        setButtonColor();

        handleSaveStatus(menu);

        setRemainingTime(menu);

        setRememberSpot(menu);

    }

    private void setButtonColor() {
        // This flag branch wins over any configured button color: the progress tint and all three
        // icons are multiplied with black. Without the flag and without a button color, nothing is
        // tinted and the layout's own colors stay.
        if (AppConstants.isBloomberg()) {
            rememberSpot.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#000000")));
            ivSave.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
            ivShare.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
            ivPlay.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
        } else if (!AppUtils.isEmpty(AudioUtil.getButtonColor())) {
            // The configured color name is resolved to an int through CachingManager;
            // ImageView.setColorFilter(int) uses SRC_ATOP, unlike the MULTIPLY mode in the branch
            // above.
            int color = CachingManager.getColor(AudioUtil.getButtonColor());
            rememberSpot.setProgressTintList(ColorStateList.valueOf(color));
            ivSave.setColorFilter(color);
            ivShare.setColorFilter(color);
            ivPlay.setColorFilter(color);
        }


    }


    private void setRememberSpot(Menu menu) {


        // The value is scaled by 100 and truncated by the cast, so 0.427 gives progress 42; the
        // bar is made visible even when the stored value is 0.
        float percentage = RememberSpot.getInstance(mContext).getPercentage(menu);
        rememberSpot.setVisibility(View.VISIBLE);
        rememberSpot.setProgress((int) (percentage * 100));


    }

    // Shows the remaining time: total duration minus the remembered position (converted to ms).
    private void setRemainingTime(Menu menu) {
        if (!AppUtils.isEmpty(menu.getDuration())) {
            // Example: if getTimeRemaining yields 600000 and 90.5 s are remembered, 90500 is
            // subtracted and 509500 is formatted. An empty duration leaves the text as it was.
            long duration = AudioUtil.getTimeRemaining(menu.getDuration());
            float currentTime = RememberSpot.getInstance(mContext).getCurrentTimeInSeconds(menu);
            long currentTimeMs = (long) (currentTime * 1000);
            tvDetailTime.setText(AudioUtil.getTimeInHourMin(String.valueOf(duration - currentTimeMs)));
        }
    }

    /**
     * Called during playback: currentComplete is set directly as the bar's progress, and
     * totalTimeRemaining goes through the same formatter as setRemainingTime, so it should use the
     * same unit.
     */
    public void updateProgress(int currentComplete, int totalTimeRemaining) {
        rememberSpot.setVisibility(View.VISIBLE);
        rememberSpot.setProgress(currentComplete);
        tvDetailTime.setText(AudioUtil.getTimeInHourMin(String.valueOf(totalTimeRemaining)));
    }

    /**
     * true shows the pause icon, false the play icon.
     */
    public void updatePlayPause(boolean canShowPause) {
        if (canShowPause) {
            ivPlay.setImageResource(R.drawable.podcast_pause);
        } else {
            ivPlay.setImageResource(R.drawable.podcast_play);
        }
    }

    private void handleSaveStatus(Menu menu) {
        boolean saveStatus;
        int resource ;
        // A null or empty save list and an identifier missing from the list both end in the hollow
        // icon with status false; only a listed identifier gives the filled icon and true.
        if (CachingManager.getSaveList() != null && !CachingManager.getSaveList().isEmpty()) {
            if (CachingManager.getSaveList().contains(menu.getIdentifier())) {
                saveStatus = true;
                resource = R.drawable.save_inner_holo_white;
            } else{
                saveStatus = false;
                resource = R.drawable.saved_hollow_icon_white;

            }
        } else {
            saveStatus = false;
            resource = R.drawable.saved_hollow_icon_white;
        }
        // The status and drawable are handed to CachingManager, which applies them to ivSave.
        CachingManager.setSaveOrUnSavedIcon(ivSave, saveStatus , resource, mContext);

    }


}
