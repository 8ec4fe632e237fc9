/*
 * Lays out items with a width, image height and symmetric side padding computed once from the
 * screen size and orientation, so each item sits centered horizontally. Example: a 1200 px wide
 * tablet in portrait gets 900 px items and 150 px padding; a 1920 by 1080 landscape screen gets
 * 960 px items, 480 px padding and 580 px image height.
 */
package core2.maz.com.core2.utills.customviews;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;

import core2.maz.com.core2.utills.AppUtils;

public class EdgeViewCenterLayoutManager extends LinearLayoutManager {

    private int widthOfItemView;
    private int heightOfImageView;
    private int padding;

    public EdgeViewCenterLayoutManager(Activity context) {
        super(context);
        DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(context);
        int heightOfDevice = displayMetrics.heightPixels;
        int widthOfDevice = displayMetrics.widthPixels;
        boolean isSmartPhone = AppUtils.isSmartPhone(context);

            if (AppUtils.isDeviceInPortraitView()) {
            if (isSmartPhone) {
                widthOfItemView = widthOfDevice;
                padding=0;
                // Example: on a 1920 px tall phone in portrait this gives 960 - 70 = 890 px.
                heightOfImageView = (heightOfDevice / 2)-70;
            } else {
                widthOfItemView = widthOfDevice - (widthOfDevice / 4);
                padding=(widthOfDevice - widthOfItemView)/2;
                heightOfImageView = (heightOfDevice / 3);
            }
        } else {
            widthOfItemView = widthOfDevice / 2;
            padding=(widthOfDevice - widthOfItemView)/2;
            heightOfImageView = (heightOfDevice / 2)+40;
        }
    }

    public int getWidthOfItemView() {
        return widthOfItemView;
    }

    public int getHeightOfImageView() {
        return heightOfImageView;
    }

    /**
     * Reports zero top padding and the computed side padding in place of the RecyclerView's own
     * padding values.
     */
    @Override
    public int getPaddingTop() {
        return 0;
    }

    @Override
    public int getPaddingLeft() {

        return padding;
    }

    /**
     * Returns the same value as getPaddingLeft, keeping the item centered between equal side gaps.
     */
    @Override
    public int getPaddingRight() {
       return padding;
    }

}
