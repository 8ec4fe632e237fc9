/*
 * Feeds a pager with one image page per banner. Each page is inflated, gets its image from the
 * banner's asset URL through Glide, and is tagged with its position. When the banner lists at
 * least two sizes, the URL is first rewritten with a size suffix. A tap reads the tag back to open
 * the banner's action URL as a deep link and log an analytics event. Separately,
 * sendBannerVisibleEventToMParticle logs a view event per banner name at most once, until
 * restBannerListVariable clears the record of names already logged.
 */
package core2.maz.com.core2.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.responsemodel.BannerModel;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.ui.activities.MainActivity;
import core2.maz.com.core2.utills.AppUtils;

import java.util.ArrayList;

public class BannerViewPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<BannerModel> banners;
    /**
     * Names of banners whose view event was already logged, checked before logging again; emptied
     * by restBannerListVariable.
     */
    private ArrayList<String> bannerList;
    /**
     * Same object as context, kept typed as MainActivity so sendBannerVisibleEventToMParticle can
     * read its customViewPager.
     */
    private MainActivity activity ;
    /**
     * Only used as a gate: while it is null, sendBannerVisibleEventToMParticle logs nothing.
     */
    private Menu menu;

    public BannerViewPagerAdapter(ArrayList<BannerModel> banners, MainActivity context , Menu menu) {
        this.banners = banners;
        this.context = context;
        this.activity = context;
        this.menu = menu;
        bannerList = new ArrayList<>();
    }

    /**
     * @param url
     * @param suffix
     * @return prepares the url for given tab specific size
     */
    private String prepareTabUrl(String url, String suffix) {
        // Returns an empty string when url is null, empty or has no dot; otherwise "-" + suffix
        // goes before the last dot, e.g. "img/a.jpg" with suffix "480" gives "img/a-480.jpg".
        StringBuilder result = new StringBuilder();
        if (url != null && url.length() > 0) {
            int lastIndexOf = url.lastIndexOf(".");
            if (lastIndexOf != -1) {
                result = new StringBuilder(url);

                // Insert "-" + suffix right before the file extension.
                result.insert(lastIndexOf, "-" + suffix);
            }
        }

        return result.toString();
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }


    @Override
    public int getCount() {
        // The banners list must be non-null; the pager takes its page count straight from it.
        return banners.size();
    }


    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached here (attachToRoot false) because addView below attaches it once the image
        // and click handling are set.
        View v = LayoutInflater.from(context).inflate(R.layout.banner_layout, container, false);
        ImageView bannerImageView = v.findViewById(R.id.imageViewBanner);
        BannerModel banner = banners.get(position);
        String assetImageURL;
        int[] sizes = banner.getSizes();
        if (sizes != null && sizes.length > 1) {
            // Uses the second entry of the size array; with fewer sizes the asset loads as it is.
            assetImageURL = prepareTabUrl(banner.getAsset(), String.valueOf(sizes[1]));
        } else {
            assetImageURL = banner.getAsset();
        }

        Glide.with(context).load(assetImageURL).into(bannerImageView);
        // onClick reads this position back to pick the banner, so the banners list must keep its
        // order while pages are shown.
        v.setTag(position);
        v.setOnClickListener(this);
        container.addView(v);

        return v;


    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own root view, so identity is enough to match them.
        return view == object;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        BannerModel banner = banners.get(position);
        String actionURL = banner.getActionUrl();
        // The cast holds because the constructor only accepts a MainActivity as context.
        AppUtils.handleDeeplink((MainActivity)context, actionURL);
        GoogleAnalyaticHandler.logEventToGA("Ads","BannerAction",banner.getName());
    }

    public void restBannerListVariable(){
        if (bannerList != null){
            // Starts a fresh list, so banners already logged will log their view event again on
            // the next matching call.
            bannerList = new ArrayList<>();
        }
    }
    public void sendBannerVisibleEventToMParticle(int pos){
        // Logs only when pos is the pager's current page; calls for any other position do nothing.
        if (activity.customViewPager != null) {
            if (activity.customViewPager.getCurrentItem() == pos) {
                BannerModel banner = banners.get(pos);
                // A name already recorded skips logging, so two banners sharing one name log a
                // single view event between resets.
                if (menu != null && (bannerList.size() == 0 || !bannerList.contains(banner.getName()))) {
                    bannerList.add(banner.getName());
                    GoogleAnalyaticHandler.logEventToGA("Banners","Banner View",banner.getName());
                }
            }
        }
    }
}
