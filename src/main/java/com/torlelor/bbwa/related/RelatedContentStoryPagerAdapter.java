/*
 * Pages through the stories held by RelatedContentStoryContainer, plus one trailing page that
 * shows a loading, error or no-more-stories state. The constructor copies the container's list and
 * registers a listener that recopies it and calls notifyDataSetChanged on each container change.
 * Because getItemPosition reports POSITION_UNCHANGED, pages already built keep their views, and
 * callers use refresh or refreshAll to repopulate them. Each page is tagged with a marker plus its
 * position so those methods, noMoreStories and onLoadError can find it. Text stories are shown as
 * generated HTML in a WebView; other formats show the link and a button that opens it.
 */
package com.torlelor.bbwa.related;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.dataobjects.RelatedContentStories;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RelatedContentStoryPagerAdapter extends PagerAdapter {
    private static final String MARKER = "view_pager_child";

    /**
     * Child indexes of the loading flipper; they must match the order of that flipper's children
     * in the layout.
     */
    private static final int FLIPPER_STORY_CHILD = 0;
    private static final int FLIPPER_LOADING_CHILD = 1;
    private static final int FLIPPER_ERROR_CHILD = 2;
    private static final int FLIPPER_NO_STORIES_CHILD = 3;

    private static final String TEXT_STORY = "text";
    private static final String FEATURED_THUMBNAIL = "Featured Thumbnail";

    private ArrayList<RelatedContentStories.RelatedContentStory> stories;

    /**
     * Kept in a field because the container holds listeners only weakly; without this reference
     * updates could stop once the listener is collected.
     */
    private RelatedContentStoryContainer.DataSetChangedListener dataSetChangedListener;

    /**
     * Once set, the trailing page shows no-stories instead of loading; nothing in this class
     * resets it.
     */
    private boolean endReached;

    @Override
    public int getCount() {
        // Add one for the loading view
        return stories.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public RelatedContentStoryPagerAdapter() {
        final RelatedContentStoryContainer container = RelatedContentStoryContainer.getInstance();
        dataSetChangedListener = new RelatedContentStoryContainer.DataSetChangedListener() {
            @Override
            public void onDataSetChanged() {
                // A copy keeps the pager's list unchanged between notifications even while the
                // container's list grows.
                RelatedContentStoryPagerAdapter.this.stories = new ArrayList<>(container.getAll());
                RelatedContentStoryPagerAdapter.this.notifyDataSetChanged();
            }
        };
        container.addListener(dataSetChangedListener);
        stories = new ArrayList<>(container.getAll());
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages already built are never recreated on a data change, which is why refresh exists.
        return POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();

        // Inflated without a parent; populateView attaches it to the container.
        View view = LayoutInflater.from(context).inflate(R.layout.related_content_popout_story_layout, null);
        // Example: the page at position 3 is tagged "view_pager_child3".
        view.setTag(MARKER + position);
        populateView(context, container, view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void refresh(ViewGroup container, int index) {
        View view = container.findViewWithTag(MARKER + index);
        if (view != null) {
            // A null container tells populateView not to add the view again, since it is already
            // attached.
            populateView(container.getContext(), null, view, index);
        }
    }

    public void refreshAll(ViewGroup container) {
        // Covers story pages only; the trailing status page is left as it is.
        for (int i = 0; i < stories.size(); i++) {
            refresh(container, i);
        }
    }

    public void noMoreStories(ViewGroup container, int pos) {
        // Recording the end also makes a trailing page built later show no-stories.
        endReached = true;
        View view = container.findViewWithTag(MARKER + pos);
        if (view != null) {
            ViewFlipper flipper = (ViewFlipper)view.findViewById(R.id.related_content_loading_flipper);
            flipper.setDisplayedChild(FLIPPER_NO_STORIES_CHILD);
        }
    }

    public void onLoadError(ViewGroup container, int position) {
        View view = container.findViewWithTag(MARKER + position);
        if (view != null) {
            ViewFlipper flipper = (ViewFlipper)view.findViewById(R.id.related_content_loading_flipper);
            if (flipper != null){
                flipper.setDisplayedChild(FLIPPER_ERROR_CHILD);
            }
        }
    }

    public RelatedContentStories.RelatedContentStory getStory(int pos) {
         // Returns null for the trailing status page or any index past the list.
         return pos < stories.size() ? stories.get(pos) : null;
    }

    private void populateView(Context context, ViewGroup container, View view, int position) {
        if (view != null) {
            ViewFlipper flipper = (ViewFlipper)view.findViewById(R.id.related_content_loading_flipper);
            // Position 0 always takes the story branch; with an empty list getStory returns null
            // and the page keeps its inflated fields.
            if (position == 0 || position < stories.size()) {
                flipper.setDisplayedChild(FLIPPER_STORY_CHILD);
                RelatedContentStories.RelatedContentStory story = getStory(position);
                if (story != null) {
                    TextView titleTextView = (TextView)view.findViewById(R.id.related_content_title);
                    if (!TextUtils.isEmpty(story.headline)) {
                        titleTextView.setText(story.headline);
                    }
                    TextView sourceAndDateTextView = (TextView)view.findViewById(R.id.related_content_source);
                    String sourceAndDateString = "";
                    // Example: a wire gives "<wire>, " followed by the formatted date; without one
                    // only the date is shown.
                    if (!TextUtils.isEmpty(story.wire)) {
                        sourceAndDateString += story.wire + ", ";
                    }
                    sourceAndDateString += getDateString(story.date);
                    sourceAndDateTextView.setText(sourceAndDateString);

                    // storyformat is read without a null check, so a story must carry it.
                    boolean textStory = story.storyformat.equals(TEXT_STORY);
                    ViewFlipper flipper2 = (ViewFlipper)view.findViewById(R.id.related_content_story_body_flipper);
                    // The external image is shown only for stories that are not text.
                    view.findViewById(R.id.related_content_external_image).setVisibility(textStory ? View.GONE : View.VISIBLE);
                    if (textStory) {
                        flipper2.setDisplayedChild(0);
                        if (!TextUtils.isEmpty(story.body)) {
                            // The viewport width comes from a dimension resource, so the HTML lays
                            // out at the side panel's pixel width.
                            int width = context.getResources().getDimensionPixelSize(R.dimen.large_side_panel_related_content_webview_width);
                            StringBuilder sb = new StringBuilder("<html><body>\n");
                            sb.append("<head>").append("<meta name=\"viewport\" content=\"width=");
                            sb.append(width).append("\"/>");
                            // White text on a transparent page lets the WebView background color
                            // show through.
                            sb.append("<style type=\"text/css\">\n").append("body { color: #ffffff; background: transparent; }\n")
                                    .append("</style></head>\n").append("<body>\n");
                            String htmlEnd = "\n</body></html>";

                            WebView webView = (WebView)view.findViewById(R.id.related_content_story_webview);

                            webView.setBackgroundColor(context.getResources().getColor(R.color.grey_background));
                            // Featured Thumbnail
                            String imgUrl = null;
                            // Only the first artifact's assets are searched, and the first one
                            // whose type matches case-insensitively is used.
                            if (story.artifacts != null && story.artifacts.size() > 0) {
                                List<RelatedContentStories.Artifact.Asset> assets = story.artifacts.get(0).assets;
                                if (assets != null && assets.size() > 0) {
                                    for (int i = 0; i < assets.size(); i++) {
                                        if (FEATURED_THUMBNAIL.equalsIgnoreCase(assets.get(i).type)) {
                                            imgUrl = assets.get(i).url;
                                            break;
                                        }
                                    }
                                }
                            }
                            String webviewBody;
                            if (imgUrl == null) {
                                webviewBody = story.body;
                            } else {
                                // The thumbnail is floated left at up to 120px wide and placed
                                // before the body text.
                                StringBuffer sb2 = new StringBuffer();
                                sb2.append("<img align=\"left\" ");
                                sb2.append("style=\"max-width: 120px; height: auto; padding-right: 10px; padding-bottom: 10px; float: left;\" ");
                                sb2.append("src=\"").append(imgUrl).append("\">");
                                sb2.append(story.body);
                                webviewBody = sb2.toString();
                            }
                            if (webviewBody != null) {
                                // Bodies with <pre> are shown at full width with overview mode and
                                // zoom so their layout is kept.
                                if (webviewBody.contains("<pre>")) {
                                    // Preformatted bodies are shown zoomable at full width
                                    sb.append(webviewBody);
                                    webView.getSettings().setUseWideViewPort(true);
                                    webView.getSettings().setLoadWithOverviewMode(true);
                                    webView.getSettings().setBuiltInZoomControls(true);
                                } else {
                                    // Newlines become spaces so that line breaks in other bodies
                                    // do not split words.
                                    webviewBody = webviewBody.replaceAll("\n", " ");
                                    sb.append(webviewBody);
                                    int defaultFontSize = context.getResources().getDimensionPixelSize(R.dimen.font_t2);
                                    webView.getSettings().setDefaultFontSize(defaultFontSize);
                                }
                            }
                            sb.append(htmlEnd);
                            // With a null base URL, relative links in the body have no base to
                            // resolve against.
                            webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // The background color is applied again once the page has
                                    // finished loading.
                                    webView.setBackgroundColor(context.getResources().getColor(R.color.grey_background));
                                }
                            });
                        }
                    } else {
                        flipper2.setDisplayedChild(1);
                        // Without a longurl the link text and button are left untouched and the
                        // button gets no listener.
                        if (!TextUtils.isEmpty(story.longurl)) {
                            TextView urlTextView = (TextView)view.findViewById(R.id.related_content_story_url);
                            urlTextView.setText(story.longurl);
                            Button fullStoryButton = (Button)view.findViewById(R.id.related_content_full_story_button);
                            fullStoryButton.setTag(story.longurl);
                            fullStoryButton.setOnClickListener(fullStoryClickListener(context));
                        }
                    }
                }
            } else {
                // The trailing page shows loading until noMoreStories has been called.
                if (!endReached) {
                    flipper.setDisplayedChild(FLIPPER_LOADING_CHILD);
                } else {
                    flipper.setDisplayedChild(FLIPPER_NO_STORIES_CHILD);
                }
            }
            // instantiateItem passes the pager here, while refresh passes null because the view is
            // already attached.
            if (container != null) {
                container.addView(view);
            }
        }
    }

    private View.OnClickListener fullStoryClickListener(final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's tag holds the story URL set in populateView; it is opened with a
                // view intent.
                String url = (String)view.getTag();
                if (url != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
            }
        };
    }

    private String getDateString(long time) {
        String pattern = "MMMM d, yyyy hh:mm a z";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        // story.date is in seconds and is turned into milliseconds, then formatted with US month
        // names in the device's default time zone.
        return simpleDateFormat.format(new Date(time * 1000L));
    }
}
