/*
 * Custom LinearLayout for a podcast list's featured header, showing rounded artwork plus a title
 * and subtitle in the app's configured fonts. The constructor loads the header and primary
 * typefaces, then inflates and binds the layout. setData(Menu) either hides the header or fills it
 * and applies those typefaces through setDynamicFonts.
 */
package core2.maz.com.core2.ui.themes.podcast;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torritra.customLayouts.image.CacheStrategy;
import com.torritra.customLayouts.image.ImageOptions;
import com.torritra.customLayouts.image.MazImageView;
import com.torritra.customLayouts.image.Priority;
import com.torritra.customLayouts.image.TransformImage;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.managers.FontManger;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.Utils;

public class CustomPodCastHeader extends LinearLayout {

    private final View inflate;
    /**
     * Both typefaces stay null when loading fails or is skipped; setDynamicFonts then leaves the
     * layout's fonts in place.
     */
    private Typeface headerTypeFace;
    private Typeface typeface;

    @BindView(R.id.headerPodcast)
    ConstraintLayout headerPodcast;
    @BindView(R.id.ivHeader)
    MazImageView ivHeader;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSubTitle)
    TextView tvSubTitle;

    public CustomPodCastHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Font loading is skipped when AppUtils.isEmpty reports the context as empty. Any
        // exception is printed and swallowed, so the view is still built.
        if (!AppUtils.isEmpty(context)) {
            try {
                String headerFont = FontManger.getHeaderFontName(context);
                headerTypeFace = FontManger.getTypeface(headerFont);
                String primaryFont = FontManger.getPrimaryFontName(context);
                typeface = FontManger.getTypeface(primaryFont);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation attaches to this view, and binding has to follow it so the ids can be found.
        inflate = inflater.inflate(R.layout.layout_podcast_header, this, true);
        ButterKnife.bind(this);

    }


    public void setData(Menu menu) {
        // When the flag is off, only the container is hidden; image, texts and fonts from an
        // earlier call are left as they were.
        if (menu.isDisplayFeaturedHeader()) {
            headerPodcast.setVisibility(VISIBLE);
            if (!AppUtils.isEmpty(CachingManager.getAppFeed()) && (!AppUtils.isEmpty(CachingManager.getAppFeed().getPrimaryColor()))) {
                String primaryBackgroundColor = CachingManager.getAppFeed().getPrimaryColor();
                GradientDrawable backgroundColor = Utils.getColorDrawable(primaryBackgroundColor, 10);
                ivHeader.setBackground(backgroundColor);
            }

            if (menu.getImage() != null) {
                ImageOptions imageOptions = new ImageOptions(Priority.HIGH, TransformImage.CENTER_CROP_ROUNDED);
                imageOptions.setDiskStrategy(CacheStrategy.SOURCE);
                // Unlike the detail header, this view sets a rounded radius of 10 on the image
                // before loading.
                ivHeader.setRoundedRadius(10);
                ivHeader.loadImage(menu.getImage(), imageOptions);
            }

            tvTitle.setText(menu.getTitle());
            tvSubTitle.setText(menu.getSubtitle());

            // Fonts are applied only in the visible branch, after the texts are set.
            setDynamicFonts();
        } else {
            headerPodcast.setVisibility(GONE);
        }
    }

    private void setDynamicFonts() {
        if (!AppUtils.isEmpty(headerTypeFace)) {
            tvTitle.setTypeface(headerTypeFace);
        }
        if (!AppUtils.isEmpty(typeface)) {
            tvSubTitle.setTypeface(typeface);
        }
    }
}
