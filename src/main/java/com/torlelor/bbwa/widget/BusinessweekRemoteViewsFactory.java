/*
 * Supplies the rows of the widget's story list: a header with the issue cover, followed by one row
 * per story. On each data-change signal, init re-reads the widget feed JSON stored by
 * ConfigManager and parses it with the shared Gson instance. It then synchronously downloads and
 * decodes the cover images and every story thumbnail into fields, so getViewAt only reads those
 * fields to build RemoteViews. Header and rows open an issue reader when the issue is already
 * downloaded and the cover flow otherwise, through fill-in intents that complete the list template
 * set by WidgetProvider.
 */
package com.torlelor.bbwa.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.app.SplashScreenActivity;
import com.torlelor.bbwa.cache.CacheManager;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.coverflow.CoverFlowActivity;
import com.torlelor.bbwa.dataobjects.Image;
import com.torlelor.bbwa.dataobjects.WidgetIssueDetail;
import com.torlelor.bbwa.dataobjects.WidgetIssueDetailWrapper;
import com.torlelor.bbwa.debug.DebugUtils;
import com.torlelor.bbwa.download.DownloadManager;
import com.torlelor.bbwa.download.DownloadStatus;
import com.torlelor.bbwa.issue.IssuePhoneActivity;
import com.torlelor.bbwa.issue.IssueTabletActivity;
import com.torlelor.bbwa.reader.ReaderUtils;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

class BusinessweekRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{
    /**
     * Issue shown by the list; null until init parses a valid feed, and left as the last valid
     * issue when a later feed is invalid.
     */
    private WidgetIssueDetail widgetIssueDetail;
    /**
     * Decoded thumbnails keyed by story id; a story whose download yields null gets no visible
     * thumbnail.
     */
    private HashMap<String, Bitmap> thumbnailBitmaps;
    /**
     * Maps each special section name to the order in which it was first met in the story list;
     * ReaderUtils uses that index to pick the section's color.
     */
    private HashMap<String, Integer> widgetIssueSpecialSections;

    private Bitmap bitmapLandscape;
    private Bitmap bitmapPortrait;
    private Context context = null;
    /**
     * True when CacheManager reports the issue as DOWNLOADED; decides whether taps open the issue
     * reader or the cover flow.
     */
    private boolean isDownloaded;
    /**
     * Id of the issue whose images were last cached; when a different id arrives, init wipes the
     * cache folder.
     */
    private String issueId;

    public BusinessweekRemoteViewsFactory(Context context, Intent intent)
    {
        this.context = context;
    }

    @Override
    public void onCreate()
    {
        // The maps are created once here and afterwards only cleared, by init before each reload
        // and by onDestroy.
        thumbnailBitmaps = new HashMap<String, Bitmap>();
        widgetIssueSpecialSections = new HashMap<String, Integer>();
    }

    @Override
    public void onDestroy()
    {
        bitmapLandscape = null;
        bitmapPortrait = null;
        thumbnailBitmaps.clear();
        widgetIssueSpecialSections.clear();
    }

    @Override
    public int getCount()
    {
        // Zero while no valid feed is loaded, so the list shows no rows. With 10 stories the count
        // is 11.
        int size = 0;
        if (widgetIssueDetail != null)
        {
            //+1 to include header view
            size =  widgetIssueDetail.getNumberOfStories() + 1;
        }

        return size;
    }

    @Override
    public RemoteViews getViewAt(int index)
    {
        RemoteViews rv;

        if (0 == index)
        {
            // index = 0 returns a Widget Header item
            if (BusinessweekApplication.isTablet() )
            {
                // Tablets use the landscape header in landscape, and Samsung tablets above Android
                // 4.2 (API 17) use it in either orientation; phones have a single header layout.
                if (BusinessweekApplication.isLandscape() ||
                        (Build.MANUFACTURER.equalsIgnoreCase("samsung") &&
                                Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1))
                    rv = new RemoteViews(this.context.getPackageName(), R.layout.widget_header_item_layout_land);
                else
                    rv = new RemoteViews(this.context.getPackageName(), R.layout.widget_header_item_layout_port);
            }
            else
                rv = new RemoteViews(this.context.getPackageName(), R.layout.widget_header_item_layout);

            Class targetActivityClass;

            // The header opens the whole issue without a story id; story rows below apply the same
            // target rule.
            if (isDownloaded)
            {
                if (BusinessweekApplication.isTablet())
                    targetActivityClass = IssueTabletActivity.class;
                else
                    targetActivityClass = IssuePhoneActivity.class;
            }
            else
            {
                targetActivityClass = CoverFlowActivity.class;
            }

            Intent fillInIntent = SplashScreenActivity.createIntent(this.context, targetActivityClass, widgetIssueDetail.getId(),
                    widgetIssueDetail.getDate(), null, null, null, false, false, true);

            // Each cover is set only if its download produced a bitmap; init fetches the portrait
            // cover on tablets only.
            if (bitmapLandscape != null)
            {
                rv.setImageViewBitmap(R.id.widget_header_image_landscape, bitmapLandscape);
                rv.setOnClickFillInIntent(R.id.widget_header_image_landscape, fillInIntent);
                DebugUtils.Log.i("WidgetService", "Set cached landscape bitmap!");
            }

            if (bitmapPortrait != null)
            {
                rv.setImageViewBitmap(R.id.widget_header_image_portrait, bitmapPortrait);
                rv.setOnClickFillInIntent(R.id.widget_header_image_portrait, fillInIntent);
                DebugUtils.Log.i("WidgetService", "Set cached portrait bitmap!");
            }
        }
        else
        {
            // index > 0 returns a story from menu
            rv = new RemoteViews(this.context.getPackageName(), R.layout.widget_item_layout);

            if (widgetIssueDetail != null)
            {
                // The index is shifted by one because row 0 is the header, so index 1 maps to the
                // first story.
                final WidgetIssueDetail.Story story = widgetIssueDetail.getStory(index - 1);
                // Sections that are not special have no map entry and fall back to index 0.
                Integer specialSectionIndex = widgetIssueSpecialSections == null ? null : widgetIssueSpecialSections.get(story.getSectionName());
                final int sectionColor = ReaderUtils.getSectionColor(story.getSectionName(), specialSectionIndex == null ? 0 : specialSectionIndex);

                rv.setInt(R.id.widget_item_section_separator, "setBackgroundColor", sectionColor);
                if (!TextUtils.isEmpty(story.getSectionName()))
                {
                    // Section names, headlines and decks may contain HTML, so they are converted
                    // to plain text before display.
                    rv.setTextViewText(R.id.widget_item_section_name, android.text.Html.fromHtml(story.getSectionName()).toString());
                    rv.setTextColor(R.id.widget_item_section_name, sectionColor);
                }
                if (!TextUtils.isEmpty(story.getPrintHeadline()))
                    rv.setTextViewText(R.id.widget_item_headline, android.text.Html.fromHtml(story.getPrintHeadline()).toString());

                // The thumbnail container's visibility is set on every path. It is shown with a
                // cached thumbnail and hidden when the story has no id or no decoded bitmap.
                if (!TextUtils.isEmpty(story.getId()))
                {
                    Bitmap thumbnailBitmap = thumbnailBitmaps.get(story.getId());

                    if (thumbnailBitmap != null)
                    {
                        rv.setImageViewBitmap(R.id.widget_item_thumbnail_image, thumbnailBitmap);
                        rv.setViewVisibility(R.id.widget_item_thumbnail_container, View.VISIBLE);
                    }
                    else
                        rv.setViewVisibility(R.id.widget_item_thumbnail_container, View.GONE);
                }
                else
                    rv.setViewVisibility(R.id.widget_item_thumbnail_container, View.GONE);

                if (!TextUtils.isEmpty(story.getPrintDeck()))
                    rv.setTextViewText(R.id.widget_item_deck, android.text.Html.fromHtml(story.getPrintDeck()).toString());

                // Lower-casing with Locale.US keeps the drawable lookup independent of the device
                // locale.
                String sectionColorString = ReaderUtils.getSectionColorString(story.getSectionName(), specialSectionIndex == null ? 0 : specialSectionIndex);
                if (sectionColorString != null)
                    sectionColorString = sectionColorString.toLowerCase(Locale.US);
                final int drawable = ReaderUtils.getArrowCircleColorDrawable(story.getSectionName(), sectionColorString);
                // A zero resource id means no matching arrow drawable, so the layout's own image
                // is left in place.
                if (drawable != 0)
                    rv.setImageViewResource(R.id.widget_item_section_arrow_circle, drawable);

                Class targetActivityClass;

                if (isDownloaded)
                {
                    if (BusinessweekApplication.isTablet())
                        targetActivityClass = IssueTabletActivity.class;
                    else
                        targetActivityClass = IssuePhoneActivity.class;
                }
                else
                {
                    targetActivityClass = CoverFlowActivity.class;
                }

                // Unlike the header's fill-in intent, a row's fill-in intent carries the story id
                // and headline, so the tap targets that story.
                Intent fillInIntent = SplashScreenActivity.createIntent(this.context, targetActivityClass, widgetIssueDetail.getId(),
                        widgetIssueDetail.getDate(), story.getId(), null, story.getPrintHeadline(), false, false, true);

                rv.setOnClickFillInIntent(R.id.widget_item_layout, fillInIntent);

            }
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView()
    {
        // The host shows this while a row has not been produced yet.
        return new RemoteViews(this.context.getPackageName(), R.layout.widget_loading_layout);
    }

    @Override
    public int getViewTypeCount()
    {
        // One type for the header and one for story rows.
        return 2;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions and are declared stable; a position keeps pointing at the same story
        // until the next data change.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public void onDataSetChanged()
    {
        DebugUtils.Log.i("WidgetService", "onDataSetChanged");
        // The host calls this off the main thread, which is what allows init to download images
        // synchronously.
        init();
    }

    private void init()
    {
        // Clearing first means that a feed with fewer stories or special sections leaves no stale
        // entries behind.
        thumbnailBitmaps.clear();
        widgetIssueSpecialSections.clear();

        final String widgetFeed = ConfigManager.getInstance(context).getWidgetFeed();
        if (widgetFeed != null)
        {
            Gson gson = WebServiceManager.getGsonInstance();

            final WidgetIssueDetailWrapper widgetIssueDetailWrapper = gson.fromJson(widgetFeed, WidgetIssueDetailWrapper.class);
            final WidgetIssueDetail cachedWidgetIssue = widgetIssueDetailWrapper.getWidgetDetails();

            if (cachedWidgetIssue != null && cachedWidgetIssue.isValid())
            {
                DebugUtils.Log.i("WidgetService", "Cached widget details are valid!");
                widgetIssueDetail = cachedWidgetIssue;

                CacheManager cm =  CacheManager.getInstance(context);
                // Recomputed on every reload because the issue may have been downloaded since the
                // previous one.
                isDownloaded = (cm.getIssueStatus(widgetIssueDetail.getId()) == DownloadStatus.DOWNLOADED ? true : false);

                // On the first load the id is only recorded, and the cache is left untouched.
                if (issueId == null)
                {
                    issueId = widgetIssueDetail.getId();
                }
                else if (!issueId.equals(widgetIssueDetail.getId()))
                {
                    // Device has a new issue to display, so flush the cache
                    issueId = widgetIssueDetail.getId();
                    CacheUtils.deleteFolder(CacheUtils.getCacheDir());
                }

                int screenDensityDpi = BusinessweekApplication.getScreenDensityDpi();
                // Decoding sample sizes for the images, based on screen density
                int coverImageSampleSize = 4;
                int thumbnailSampleSize = 4;

                // Cover sample size by case: a tablet at 240 dpi gets 1, a phone on API 15 at 160
                // dpi keeps 4, and a phone on API 16 or later at 160 dpi gets 2.
                if (BusinessweekApplication.isTablet() || Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                {
                    if (screenDensityDpi > DisplayMetrics.DENSITY_DEFAULT)
                    {
                        coverImageSampleSize = 1;
                    } else
                    {
                        coverImageSampleSize = 2;
                    }
                } else
                {
                    if (screenDensityDpi > DisplayMetrics.DENSITY_DEFAULT)
                        coverImageSampleSize = 2;
                }

                // Thumbnails change only at 320 dpi and above; for example, 480 dpi gives 2 while
                // 240 dpi keeps 4.
                if (screenDensityDpi >= DisplayMetrics.DENSITY_XHIGH)
                    thumbnailSampleSize = 2;

                Image.ImageDetail portraitImage = widgetIssueDetail.getPortraitCoverImage();
                Image.ImageDetail landscapeImage = widgetIssueDetail.getLandscapeCoverImage();

                // The portrait cover is fetched only on tablets, while the landscape cover is
                // fetched on every device.
                if (BusinessweekApplication.isTablet())
                {
                    if (portraitImage != null && portraitImage.url != null)
                    {
                        bitmapPortrait = DownloadManager.getInstance(context).downloadAndDecodeWidgetImage(portraitImage.url, coverImageSampleSize);
                    }
                }

                if (landscapeImage != null && landscapeImage.url != null)
                {
                    bitmapLandscape = DownloadManager.getInstance(context).downloadAndDecodeWidgetImage(landscapeImage.url, coverImageSampleSize);
                }

                final ArrayList<WidgetIssueDetail.Story> stories = widgetIssueDetail.getStories();
                for (WidgetIssueDetail.Story story : stories)
                {
                    if (story != null)
                    {
                        final String storyId = story.getId();
                        final String thumbnailUrl = story.getThumbnailUrl();

                        // The first special section met gets 0 and the next new one gets 1, while
                        // repeats keep their first value. For example, sections A, B, A give A→0
                        // and B→1.
                        if (ReaderUtils.isSpecialSection(story.getSectionName()) && !widgetIssueSpecialSections.containsKey(story.getSectionName()))
                        {
                            widgetIssueSpecialSections.put(story.getSectionName(), widgetIssueSpecialSections.size());
                        }

                        if (storyId != null && thumbnailUrl != null)
                        {
                            // Downloads run one after another on this thread, so a reload lasts as
                            // long as all image downloads together.
                            final Bitmap thumbnailBitmap = DownloadManager.getInstance(context).downloadAndDecodeWidgetImage(thumbnailUrl, thumbnailSampleSize);
                            thumbnailBitmaps.put(storyId, thumbnailBitmap);
                        }
                    }
                }
            }
        }
    }
}
