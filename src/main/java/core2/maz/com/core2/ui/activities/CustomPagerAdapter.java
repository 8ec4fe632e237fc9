/*
 * Gives a pager one page per entry of imageList, each an inflated image item layout tagged
 * "myview" plus its position so it can be found by tag. The pages take no data from the entries.
 * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 * removeView only shrinks the list, and the caller must follow it with notifyDataSetChanged.
 */
package core2.maz.com.core2.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    ArrayList<Menu> imageList;
    Activity activity;

    public CustomPagerAdapter(Context context, ArrayList<Menu> imageList) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageList = imageList;

    }

    @Override
    public int getCount() {

        return imageList.size();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast requires the image item layout's root to be a LinearLayout.
        container.removeView((LinearLayout) object);


    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.image_item_layout, container, false);
        // Example: the page at position 2 is tagged "myview2".
        itemView.setTag("myview" + position);

        container.addView(itemView);
        return itemView;


    }


    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == (LinearLayout) object;

    }

    public void removeView(int position) {
        // Removes by index, so later entries shift down one position.
        imageList.remove(position);
    }

}
