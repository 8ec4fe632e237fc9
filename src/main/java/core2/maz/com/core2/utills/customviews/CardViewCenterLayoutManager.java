package core2.maz.com.core2.utills.customviews;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;

import core2.maz.com.core2.utills.AppUtils;

/**
 * Vertical layout manager for the cards theme: cards keep a small side margin on a phone in
 * portrait and are centred at three quarters (tablet portrait) or half (landscape) of the width
 * elsewhere, with equal left and right padding.
 */
public class CardViewCenterLayoutManager extends LinearLayoutManager {

    private int padding;

    /**
     * Sizes are fixed here, so a new width after rotation needs a new manager.
     */
    public CardViewCenterLayoutManager(Activity context) {
        super(context);
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(context);
        int widthOfDevice = displayMetrics.widthPixels;
        int widthOfItemView;
        if (AppUtils.isDeviceInPortraitView()) {
            if (AppUtils.isSmartPhone(context)) {
                // Example: on a 1080 px phone at density 3, 10 dp is 30 px, so cards are 1020 px
                // with 30 px padding.
                widthOfItemView = widthOfDevice - 2 * (int) AppUtils.dipToPixels(context, 10);
            } else {
                widthOfItemView = widthOfDevice - (widthOfDevice / 4);
            }
        } else {
            // Example: on a 1920 px wide landscape screen, cards are 960 px with 480 px padding on
            // each side.
            widthOfItemView = widthOfDevice / 2;
        }
        padding = (widthOfDevice - widthOfItemView) / 2;
    }

    @Override
    public int getPaddingLeft() {
        return padding;
    }

    @Override
    public int getPaddingRight() {
        return padding;
    }
}
