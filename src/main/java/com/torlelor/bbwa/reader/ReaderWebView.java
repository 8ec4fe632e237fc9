/*
 * Extends WebView to show reader pages from a local cache directory, take messages from those
 * pages, and place one inline DFP ad over the page content. Pages reach native code in two ways:
 * URLs with the custom scheme, which the WebViewClient intercepts and routes to the
 * ReaderListener, and bridge methods on the inner JavaScriptInterface, which receive ad positions,
 * generated CSS and serialized page HTML. For ads, loadUrl records whether a TOC or a story is
 * loading, page-load-complete asks the page for its ad position, and the reply goes to displayAds,
 * which stores offsets and sizes, posts a relayout and lazy-loads the ad once setDfpInlineAd has
 * prepared it, the view is marked visible and no interstitial blocks it. Caching runs as
 * startCacheRequest, then a cache-request URL that sets the expected page count, then one
 * serializedHTML callback per page until that count is reached. Most state is held in fields
 * written both by bridge callbacks and by Runnables posted to uiThreadHandler.
 */
package com.torlelor.bbwa.reader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.ads.AdManager;
import com.torlelor.bbwa.ads.AdParams;
import com.torlelor.bbwa.ads.DfpAdListener;
import com.torlelor.bbwa.ads.DfpAdQueue;
import com.torlelor.bbwa.ads.DfpAdRequestListener;
import com.torlelor.bbwa.ads.DfpInterstitialAdManager;
import com.torlelor.bbwa.ads.moat.IMoatTrackerHost;
import com.torlelor.bbwa.app.BusinessweekApplication;
import com.torlelor.bbwa.cache.CacheUtils;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.customviews.AdViewFlipper;
import com.torlelor.bbwa.debug.DebugUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.moat.analytics.mobile.WebAdTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

/**
 * A high level helper class for setting up, downloading and viewing the Reader WebView. It is used for displaying
 * content when the WebView JavaScript interface is needed. 
 * 
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class ReaderWebView extends WebView {

	private static final String TAG = ReaderWebView.class.getSimpleName();

	// Prefix of the URLs pages navigate to when sending commands; shouldOverrideUrlLoading strips
	// it and splits the rest on "/".
	private static final String SCHEMA_NAME = "businessweek:";
	private static final String FILE_SEPARATOR = "/";
	// Page scripts reach the JavaScriptInterface object under this global name, registered in
	// init.
	private static final String JAVASCRIPT_INTERFACE_NAME = "JavascriptResponseInterface";

	// Values of the first path segment after the scheme, compared case-insensitively to pick a
	// handler in shouldOverrideUrlLoading.
	private static final String HOTSPOT_CLASS = "hotspot";
	private static final String EDU_BUBBLE_CLASS = "edu-bubble";
	private static final String REF_CLASS = "ref";
	private static final String VIEW_VIDEO_CLASS = "view-video";
	private static final String VIEW_NEXT_PAGE_CLASS = "view-next-page";
	private static final String TAP_CLASS = "tap";
	private static final String ERROR_CLASS = "error";
	private static final String PAGE_LOAD_COMPLETE_CLASS = "page-load-complete";
	private static final String MEDIA_CONTROLLER_CLASS = "media-controller";
	private static final String VIEW_GALLERY_CLASS = "view-gallery";
	private static final String CACHE_REQUEST_CLASS = "cache-request";

	// Prefixes stripped from single path segments; for example the segment "pages:5:3" becomes a
	// page count of 5 and a clipped page count of 3.
	private static final String CACHE_REQUEST_PAGES_KEY = "pages:";
	private static final String CACHE_REQUEST_FILE_KEY = "file:";
	// Marker searched for in serialized HTML; the digits after it, up to the next space or ">",
	// give the page number appended to the cache file name.
	private static final String JAVASCRIPT_INDEX_KEY = "index-";
	private static final String VIEW_GALLERY_FROM_KEY = "from:";
	private static final String VIEW_GALLERY_INDEX_KEY = "index:";

	// The second argument of each call matches a bridge method of JavaScriptInterface
	// (serializedDeviceCSS or adPosition), which receives the string result.
	private static final String JAVASCRIPT_DEVICE_EXTENTS_CSS_METHOD = "javascript:BWCallJRIWithStringFromFunction(\"BWGetComputedCSSText\", \"serializedDeviceCSS\")";
	private static final String JAVASCRIPT_TOC_AD_POSITION_METHOD = "javascript:BWCallJRIWithStringFromFunction(\"BWGetTOCAdPosition\", \"adPosition\")";
	private static final String JAVASCRIPT_STORY_AD_POSITION_METHOD = "javascript:BWCallJRIWithStringFromFunction(\"BWGetStoryAdPosition\", \"adPosition\")";
	private static final String JAVASCRIPT_HIDE_STORY_AD_SPOT_DISPLAY_STRAP_METHOD = "javascript:BWHideStoryAdSpot(\"display-strap\")";
	private static final String JAVASCRIPT_HIDE_STORY_AD_SPOT_INLINE_METHOD = "javascript:BWHideStoryAdSpot(\"inline-ad\")";

	public static final int FONT_SIZE_SMALL = 0;
	public static final int FONT_SIZE_MEDIUM = 1;
	public static final int FONT_SIZE_LARGE = 2;

	// Paths under cacheDirectory; a second copy of each file is kept under a Clippings directory.
	private static final String DEVICE_EXTENTS_CSS_PATH = "/Reader/stylesheets/device-extents.css";
	private static final String DEVICE_EXTENTS_STORY_CSS_PATH = "/Reader/stylesheets/device-extents-story.css";

	// Used in onScrollChanged: with a view height of 800 and content height of 2000, the article
	// end counts as reached once the scroll offset is 1170 or more.
	private static final int ARTICLE_END_THRESHOLD = 30; // in pixels

	// Format strings taking width and height in px; lazyLoadInlineAd uses them to enlarge the
	// page's placeholder element when it is smaller than the requested ad size.
	private static final String JAVASCRIPT_ADJUST_STORY_AD_SIZE_METHOD = "{var ad; if ((ad = document.getElementById('inline-ad'))) { ad.style.width = '%dpx'; ad.style.height = '%dpx'; }}";
	private static final String JAVASCRIPT_ADJUST_TOC_AD_SIZE_METHOD = "{var ad; if ((ad = document.getElementById('toc-ad'))) { ad.style.width = '%dpx'; ad.style.height = '%dpx'; }}";

	// Container params at position 0,0; updateLayoutParams overwrites width and height, and
	// onLayout shifts the container to the reported offset.
	private AbsoluteLayout.LayoutParams adInlineContainerLayout;
	// Base ad sizes for each page type and orientation, built once in initLayoutParams and chosen
	// in updateLayoutParams.
	private FrameLayout.LayoutParams adInlineStoryPortraitLayout;
	private FrameLayout.LayoutParams adInlineStoryLandscapeLayout;
	private FrameLayout.LayoutParams adInlineSectionFeaturesPortraitLayout;
	private FrameLayout.LayoutParams adInlineSectionFeaturesLandscapeLayout;
	private FrameLayout.LayoutParams adInlineSectionEtcPortraitLayout;
	private FrameLayout.LayoutParams adInlineSectionEtcLandscapeLayout;
	private FrameLayout.LayoutParams adInlineSectionDefaultPortraitLayout;
	private FrameLayout.LayoutParams adInlineSectionDefaultLandscapeLayout;

	/* Device screen density. */
	private float screenDensity;

	// Delay before hiding the progress views on phones without a display strap ad.
	private static final int PHONE_COLLAPSABLE_AD_LOADING_DELAY = 500;

	private Context context;

	// One shared instance; cache requests set its page index and cache path before running the
	// page's JavaScript method.
	private JavaScriptInterface javaScriptInterface;
	// Root for every cache file written here; serializedHTML skips paths that resolve outside it.
	private File cacheDirectory;

	/** Type of the page currently loaded. */
	private boolean isTOC, isFeatures, isEtc;
	// Set by initDeviceExtentsStoryCss so that serializedDeviceCSS writes the story CSS path
	// instead of the general one.
	private boolean initDeviceExtentsStoryCss;

	// Held weakly so this view does not keep them alive; hideViews checks both the reference and
	// its referent.
	private WeakReference<View> progressView;
	private WeakReference<View> overlayView;

	private AdViewFlipper inlineAd;

	// Container hosting the inline ad flipper.
	private FrameLayout inlineAdContainer;

	/** DFP inline ad. */
	private PublisherAdView inlineDfpAd;
	private DfpAdListener inlineDfpAdListener;
	// Section name used to look up alternate ad parameters in displayAds.
	private String inlineAdSectionName;

	// True once setDfpInlineAd got parameters with a unit id; lazyLoadInlineAd clears it when an
	// alternate position has no alternate unit id.
	private boolean isInlineAdAvailable;
	// Whether the latest position report carried offsets; onLayout hides the container when it is
	// false.
	private boolean inlineAdPresent;

	// Offsets in density-independent pixels as reported by the page; onLayout multiplies them by
	// screenDensity.
	private int inlineAdOffsetX, inlineAdOffsetY;

	// Placeholder size in dp from the page; on tablets updateLayoutParams shrinks the ad to fit
	// it, and zero means no size has been reported.
	private int adspaceHeight;
	private int adspaceWidth;
	// Created in init, so it posts to the looper of the thread that built the view; bridge
	// callbacks use it to get work onto that thread.
	private Handler uiThreadHandler;
	// Null makes cache-request URLs do nothing; for multi-page landscape requests it is a format
	// string taking the page index as one string argument.
	private String javaScriptMethod;
	// Number of serializedHTML callbacks a cache request waits for; numPagesCached counts those
	// received.
	private int cachedPageCount;
	private int cachedClippedPageCount;
	private int numPagesCached;
	// While true, loadUrl leaves the page-type flags alone and page-load-complete does not ask for
	// an ad position.
	private boolean cacheRequestInProgress;
	// Stays false until the first displayAds call, so onLayout leaves the container's visibility
	// alone before any position is known.
	private boolean shouldLayoutAds;
	private boolean cacheRequestComplete;
	// Set when the page reports a named ad position; on a TOC it selects the default landscape ad
	// size whatever the orientation.
	private boolean hasAlternateAdPosition;
	private boolean isDisplayStrapAdAvailable;
	private boolean isSpecialTOCLayout;

	// Parameters passed to AdManager.populateDfpAdView; displayAds replaces them when a lookup for
	// an alternate position succeeds.
	private AdParams mInlineDfpAdParams;

	// Screen width minus both story margins, used as the container width on phones; for example
	// 1080 - 2 * 48 = 984.
	private int phoneContentWidth;

	private WeakReference<Activity> inlineAdRequestingActivity;

	// Records the outcome in inlineDfpAdStatus before forwarding it; LOADED or ERROR stops further
	// lazy loading and lets markVisible(false) tear the ad down.
	private AdListener mMyDfpListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			inlineDfpAdStatus = ReaderWebView.DfpAdStatus.LOADED;
			if (inlineDfpAdListener != null) {
				inlineDfpAdListener.onAdLoaded();
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			inlineDfpAdStatus = ReaderWebView.DfpAdStatus.ERROR;
			if (inlineDfpAdListener != null) {
				inlineDfpAdListener.onAdFailedToLoad(errorCode);
			}
		}
	}; // end of mMyDfpListener

	// Both constructors end in init, which needs the resources and context of the view being
	// built.
	public ReaderWebView(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 init();
	}

	public ReaderWebView(Context context) {
		 super(context);
		 init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// Must be read before updateLayoutParams, which scales the placeholder size by it.
		screenDensity = BusinessweekApplication.getScreenDensity();
		// Must come before updateLayoutParams below, which reads the layout params and
		// phoneContentWidth built here.
		initLayoutParams();

		setOverScrollMode(OVER_SCROLL_NEVER);
		context = getContext();
		uiThreadHandler = new Handler();
		// inline ad
		inlineAdContainer = new FrameLayout(context);
		inlineAd = new AdViewFlipper(context);
		// isTOC is still false here, so the story size is chosen; requestLayoutRunnable recomputes
		// this each time a position report arrives.
		updateLayoutParams();
		inlineAdContainer.addView(inlineAd);
		this.addView(inlineAdContainer);
		// Field initializers run before the constructor body, so mMoatTrackerCallback and the
		// Runnables declared further down are already set here.
		inlineAd.setMoatTrackerHost(mMoatTrackerCallback);

		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The setter only exists from API 16; it lets pages loaded from file URLs in the cache
		// reach other file URLs.
		if(Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowUniversalAccessFromFileURLs(true);
		}
		// Remote debugging of page content is turned on only for debug builds on API 19 and later,
		// where the method exists.
		if(BusinessweekApplication.isDebugBuild() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )) {
			setWebContentsDebuggingEnabled(true);
		}
		cacheDirectory = CacheUtils.getFilesDir();

		javaScriptInterface = new JavaScriptInterface(this);
		addJavascriptInterface(javaScriptInterface, JAVASCRIPT_INTERFACE_NAME);
		setWebViewClient(new ReaderWebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Returning true marks the message as handled after it is sent to the debug log.
				DebugUtils.Log.d(TAG, "Console: " + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				return true;
			}
		});
	}

	private void initLayoutParams() {
		int adInlineStoryPortraitWidth = getResources().getDimensionPixelSize(R.dimen.ad_inline_story_portrait_width);
		int adInlineStoryPortraitHeight = getResources().getDimensionPixelSize(R.dimen.ad_inline_story_portrait_height);
		int adInlineStoryLandscapeWidth = getResources().getDimensionPixelSize(R.dimen.ad_inline_story_landscape_width);
		int adInlineStoryLandscapeHeight = getResources().getDimensionPixelSize(R.dimen.ad_inline_story_landscape_height);
		int adInlineSectionFeaturesPortraitWidth = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_features_portrait_width);
		int adInlineSectionFeaturesPortraitHeight = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_features_portrait_height);
		int adInlineSectionFeaturesLandscapeWidth = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_features_landscape_width);
		int adInlineSectionFeaturesLandscapeHeight = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_features_landscape_height);
		int adInlineSectionEtcPortraitWidth = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_etc_portrait_width);
		int adInlineSectionEtcPortraitHeight = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_etc_portrait_height);
		int adInlineSectionEtcLandscapeWidth = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_etc_landscape_width);
		int adInlineSectionEtcLandscapeHeight = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_etc_landscape_height);
		int adInlineSectionDefaultPortraitWidth = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_default_portrait_width);
		int adInlineSectionDefaultPortraitHeight = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_default_portrait_height);
		int adInlineSectionDefaultLandscapeWidth = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_default_landscape_width);
		int adInlineSectionDefaultLandscapeHeight = getResources().getDimensionPixelSize(R.dimen.ad_inline_section_default_landscape_height);
		// Starts at 0,0 with wrap-content size; onLayout moves it and updateLayoutParams sets its
		// size.
		adInlineContainerLayout = new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				0,
				0
				);
		adInlineStoryPortraitLayout = new FrameLayout.LayoutParams(
				adInlineStoryPortraitWidth,
				adInlineStoryPortraitHeight
				);
		// Every ad size is anchored top and centered horizontally inside the container.
		adInlineStoryPortraitLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		adInlineStoryLandscapeLayout = new FrameLayout.LayoutParams(
				adInlineStoryLandscapeWidth,
				adInlineStoryLandscapeHeight
				);
		adInlineStoryLandscapeLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		adInlineSectionFeaturesPortraitLayout = new FrameLayout.LayoutParams(
				adInlineSectionFeaturesPortraitWidth,
				adInlineSectionFeaturesPortraitHeight
				);
		adInlineSectionFeaturesPortraitLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		adInlineSectionFeaturesLandscapeLayout = new FrameLayout.LayoutParams(
				adInlineSectionFeaturesLandscapeWidth,
				adInlineSectionFeaturesLandscapeHeight
				);
		adInlineSectionFeaturesLandscapeLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		adInlineSectionEtcPortraitLayout = new FrameLayout.LayoutParams(
				adInlineSectionEtcPortraitWidth,
				adInlineSectionEtcPortraitHeight
				);
		adInlineSectionEtcPortraitLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		adInlineSectionEtcLandscapeLayout = new FrameLayout.LayoutParams(
				adInlineSectionEtcLandscapeWidth,
				adInlineSectionEtcLandscapeHeight
				);
		adInlineSectionEtcLandscapeLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		adInlineSectionDefaultPortraitLayout = new FrameLayout.LayoutParams(
				adInlineSectionDefaultPortraitWidth,
				adInlineSectionDefaultPortraitHeight
				);
		adInlineSectionDefaultPortraitLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		adInlineSectionDefaultLandscapeLayout = new FrameLayout.LayoutParams(
				adInlineSectionDefaultLandscapeWidth,
				adInlineSectionDefaultLandscapeHeight
				);
		adInlineSectionDefaultLandscapeLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

		int phoneStoryPortraitMargins = getResources().getDimensionPixelSize(R.dimen.story_portrait_margins);
		this.phoneContentWidth = BusinessweekApplication.getScreenWidth() - (phoneStoryPortraitMargins*2);
	}

	// The chosen base params are never changed; a shrunk size goes into a new params object, so
	// each call starts again from the resource sizes.
	private void updateLayoutParams() {
		FrameLayout.LayoutParams inlineAdLayout;
		// Select correct ad size based on portrait vs landscape and TOC vs
		// Story.
		if (isTOC) {
			if (hasAlternateAdPosition) {
				// A TOC with an alternate position always uses the default landscape size, even in
				// portrait.
				inlineAdLayout = adInlineSectionDefaultLandscapeLayout;
			} else if (isFeatures) {
				if (BusinessweekApplication.isPortrait()) {
					inlineAdLayout = adInlineSectionFeaturesPortraitLayout;
				} else {
					inlineAdLayout = adInlineSectionFeaturesLandscapeLayout;
				}
			} else if (isEtc) {
				if (BusinessweekApplication.isPortrait()) {
					inlineAdLayout = adInlineSectionEtcPortraitLayout;
				} else {
					inlineAdLayout = adInlineSectionEtcLandscapeLayout;
				}
			} else { // default case
				if (BusinessweekApplication.isPortrait()) {
					inlineAdLayout = adInlineSectionDefaultPortraitLayout;
				} else {
					inlineAdLayout = adInlineSectionDefaultLandscapeLayout;
				}
			}
		} else {
			if (BusinessweekApplication.isPortrait()) {
				inlineAdLayout = adInlineStoryPortraitLayout;
			} else {
				inlineAdLayout = adInlineStoryLandscapeLayout;
			}
		}
		inlineAd.setLayoutParams(inlineAdLayout);

		// Need to determine best ad size to fit in collapsable area if TABLET
		if (BusinessweekApplication.isTablet()) {
			// Without a reported placeholder size the container keeps its previous size and the ad
			// keeps its base size.
			if ((adspaceWidth != 0) && (adspaceHeight != 0)) {
				float newWidth = (float) adspaceWidth * screenDensity;
				float newHeight = (float) adspaceHeight * screenDensity;

				// The container takes the placeholder size converted to px; for example 300 x 250
				// dp at density 2 gives 600 x 500.
				adInlineContainerLayout.width = (int) newWidth;
				adInlineContainerLayout.height = (int) newHeight;

				if ((newWidth < inlineAdLayout.width) || (newHeight < inlineAdLayout.height)) {
					// Resize ad image only if the image does not fit.
					float widthScale = ((float) newWidth - (2.0f * screenDensity)) / (float) inlineAdLayout.width;
					float heightScale = ((float) newHeight - (2.0f * screenDensity)) / (float) inlineAdLayout.height;

					float actualScale = Math.min(widthScale, heightScale);

					int newHorizontalSize = (int) ((float) inlineAdLayout.width * actualScale);
					int newVerticalSize = (int) ((float) inlineAdLayout.height * actualScale);

					FrameLayout.LayoutParams newInlineAdLayout = new FrameLayout.LayoutParams(
							newHorizontalSize, newVerticalSize);
					newInlineAdLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

					inlineAd.setLayoutParams(newInlineAdLayout);
				}
			}
		} else {
			// For phones the container width is the story content width
			adInlineContainerLayout.width = phoneContentWidth ;
		}
		// Params are reassigned each time so size changes take effect on the next layout pass.
		inlineAdContainer.setLayoutParams(adInlineContainerLayout);
	}

	/**
	 * Helper method for setting progress and overlay views.
	 * 
	 * @param progressView
	 * @param overlayView
	 */
	public void setViews(View progressView, View overlayView) {
		// Stored weakly; hideViewsRunnable hides both views after displayAds runs.
		this.progressView = new WeakReference<View>(progressView);
		this.overlayView = new WeakReference<View>(overlayView);
	}

	/* Hides the progress and overlay views */
	private void hideViews() {
		// Does nothing when setViews was never called or a view has been collected.
		if (progressView != null && progressView.get() != null) {
			progressView.get().setVisibility(View.GONE);
		}
		if (overlayView != null && overlayView.get() != null) {
			overlayView.get().setVisibility(View.GONE);
		}
	}

	/**
	 * Set the DFP inline ad for display.
	 * 
	 * @param act
	 * @param adPosition
	 * @param adParams
	 * @param sectionName
	 * @param l
	 * @return PublisherAdView
	 */
	public PublisherAdView setDfpInlineAd(Activity act, String adPosition, AdParams adParams,
			String sectionName, DfpAdListener l) {
		// Creates the ad view and sets status INIT, the only status lazyLoadInlineAd loads from;
		// nothing is requested here, and loading waits for a position report while the view is
		// visible.
		PublisherAdView dfpAd;
		if ((adParams != null) && (adParams.adUnitId != null)) {
			isInlineAdAvailable = true;
			inlineAd.setAdDetails(adPosition, sectionName);
			mInlineDfpAdParams = adParams;
			inlineAdSectionName = sectionName;
			inlineAdRequestingActivity = new WeakReference<Activity>(act);
			inlineDfpAdListener = l;
			inlineDfpAd = AdManager.createDfpAdView(act);
			inlineDfpAdStatus = DfpAdStatus.INIT;
			dfpAd = inlineDfpAd;
		} else {
			// Without parameters or a unit id the container is hidden and null returned, and later
			// reports cannot load an ad since inlineDfpAd stays unset.
			inlineAdContainer.setVisibility(View.GONE);
			dfpAd = null;
		}
		return dfpAd;
	}

	/*---- baseline functionality --*/

	/**
	 * When a layout page is loaded, hides the inline ad container and records whether the page is a TOC or a story.
	 */
	@Override
	public void loadUrl(String url) {
		DebugUtils.Log.i(TAG, "loadUrl: " + url);
		// Page-type detection is skipped while caching and for any URL without "Reader/layouts",
		// such as the javascript: URLs sent through this method, so those leave the flags as they
		// were.
		if (!cacheRequestInProgress) {
			if (url != null && url.contains("Reader/layouts")) {
				// INVISIBLE hides the previous page's ad while keeping the container in layout
				// until onLayout shows or hides it.
				inlineAdContainer.setVisibility(View.INVISIBLE);
				if (url.contains("toc-")) {
					isTOC = true;
					if (url.contains("tocID=Features")) {
						isFeatures = true;
						isEtc = false;
					} else if (url.contains("tocID=Etc")) {
						isFeatures = false;
						isEtc = true;
					} else {
						isFeatures = false;
						isEtc = false;
					}
					// For displaying ad background similar to the content
					// background
					inlineAdContainer.setBackgroundResource(R.color.White);
				} else if (url.contains("story-")) {
					// A story URL leaves isFeatures and isEtc as the last TOC set them.
					isTOC = false;
				}
			}
		}
		super.loadUrl(url);
	}

	/** Positions and shows the inline ad container once ad layout is requested. */
	@Override
	protected void onLayout(final boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (shouldLayoutAds) {
			if (inlineAdPresent && isInlineAdAvailable) {
				// Offsets come in dp and are scaled here; for example 20, 350 at density 2 moves
				// the container by 40, 700 px.
				inlineAdContainer.offsetLeftAndRight((int) (inlineAdOffsetX * screenDensity));
				inlineAdContainer.offsetTopAndBottom((int) (inlineAdOffsetY * screenDensity));
				inlineAdContainer.setVisibility(View.VISIBLE);
			} else {
				inlineAdContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (Build.VERSION.SDK_INT >= 16) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				/*
				 * On tablets, the webview only invokes the CSS animations when
				 * there is a scroll event on the webview
				 * (WebView.onScrollChanged). This is a temporary fix to ensure
				 * that the event is triggered
				 */
				final int scrollY = getScrollY();
				// Scrolling down one pixel and back fires onScrollChanged twice with no net
				// movement, which also reruns the ad visibility and article-end checks there.
				scrollTo(getScrollX(), getScrollY() + 1);
				scrollTo(getScrollX(), scrollY);
			}
		}
		return super.onTouchEvent(ev);
	}

	public int getFontSize() {
		// Font size is stored in ConfigManager rather than in this view.
		return ConfigManager.getInstance(getContext()).getDefaultRenderFont();
	}

	public void setFontSize(int fontValue) {
		ConfigManager.getInstance(getContext()).setDefaultRenderFont(fontValue);
	}

	/**
	 * Initializes device extents CSS on tablet.
	 */
	public void initDeviceExtentsCss() {
		// Runs only on tablets and only when either cached copy is missing; generation is
		// asynchronous, through the setup page, onPageFinished and serializedDeviceCSS.
		File deviceExtentsPathOnDisk = new File(cacheDirectory, DEVICE_EXTENTS_CSS_PATH);
		File clsppingsdeviceExtentsPathOnDisk = new File(cacheDirectory, "Clippings/" + DEVICE_EXTENTS_CSS_PATH);
		boolean cssExists = deviceExtentsPathOnDisk.exists();
		boolean clippingCssExists = clsppingsdeviceExtentsPathOnDisk.exists();

		if (BusinessweekApplication.isTablet()) {
			if (!cssExists || !clippingCssExists) {
				// A right margin of 0 leaves the margin parameter off the setup URL.
				createDeviceExtentsCss(0);
			}
		}
	}

	public void initDeviceExtentsStoryCss() {
		// Use story specific device extent CSS:
		File deviceExtentsPathOnDisk = new File(cacheDirectory, DEVICE_EXTENTS_STORY_CSS_PATH);
		File clsppingsdeviceExtentsPathOnDisk = new File(cacheDirectory, "Clippings/" + DEVICE_EXTENTS_STORY_CSS_PATH);
		boolean cssExists = deviceExtentsPathOnDisk.exists();
		boolean clippingCssExists = clsppingsdeviceExtentsPathOnDisk.exists();

		if (BusinessweekApplication.isTablet()) {
			if (!cssExists || !clippingCssExists) {
				// Routes the later serializedDeviceCSS callback to the story CSS path.
				initDeviceExtentsStoryCss = true;

				Context appContext = BusinessweekApplication.getInstance().getApplicationContext();
				int rightMargin = appContext.getResources().getDimensionPixelSize(R.dimen.story_landscape_margin_right);
				createDeviceExtentsCss(rightMargin);
			}
		}
	}

	private void createDeviceExtentsCss(int rightMargin) {
		// Works out the WebView size in px for both orientations, saves it to ConfigManager,
		// converts it to dp and loads the setup page with those values in the URL fragment.
		Context appContext = BusinessweekApplication.getInstance().getApplicationContext();
		int actionBarHeight = BusinessweekApplication.getActionBarHeight();
		int navigationBarHeight = BusinessweekApplication.getNavigationBarHeight();
		int statusBarHeight = BusinessweekApplication.getStatusBarHeight();
		int tabWidth = appContext.getResources().getDimensionPixelSize(R.dimen.tab_min_width);
		int tabHeight = appContext.getResources().getDimensionPixelSize(R.dimen.tab_min_height);
		int tabSepThickness = appContext.getResources().getDimensionPixelSize(R.dimen.tab_separator_thickness);
		int tabMargin = appContext.getResources().getDimensionPixelSize(R.dimen.tab_margin_from_separator);
		int bottomBarHeight = appContext.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
		int screenWidth = BusinessweekApplication.getScreenWidth();
		int screenHeight = BusinessweekApplication.getScreenHeight();

		DebugUtils.Log.i(TAG, "screenWidth=" + screenWidth + ", screenHeight=" + screenHeight +
				", actionBarHeight=" + actionBarHeight + ", navigationBarHeight=" + navigationBarHeight +
				", statusBarHeight=" + statusBarHeight + ", bottomBarHeight=" + bottomBarHeight);

		// On API 11 to 15, a navigation bar height equal to the status bar height drops the status
		// bar; a zero navigation height with a positive status height moves the status height over
		// to the navigation bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			if (navigationBarHeight == statusBarHeight) {
				statusBarHeight = 0; // ignore status bar
			} else if (navigationBarHeight == 0 && statusBarHeight > 0) {
				navigationBarHeight = statusBarHeight;
				statusBarHeight = 0;
			}
		}

		int navigationBarHeightPort = navigationBarHeight;
		int navigationBarHeightLand = navigationBarHeight;

		// Explicitly handle Nexus 7 which has different heights for in portrait vs landscape.
		if (BusinessweekApplication.isNexus7() && navigationBarHeight == 75) {
			navigationBarHeightPort = appContext.getResources().getDimensionPixelSize(R.dimen.nexus_7_nav_bar_height_port);
			navigationBarHeightLand = appContext.getResources().getDimensionPixelSize(R.dimen.nexus_7_nav_bar_height_land);
		}

		/*
		 * WebView height is the screen size with status bar, action bar and navigation bar subtracted
		 * WebView width is the screen size with tab separator and tab width subtracted.
		 */
		int landscapeWidth = 0;
		int landscapeHeight = 0;
		int portraitWidth = 0;
		int portraitHeight = 0;
		// For example screen 800 x 1280, status 50, action 100, bottom bar 80, navigation 0, tab
		// width 100, tab height 60, margin 10, separator 2 gives landscape 1168 x 570 and portrait
		// 800 x 988.
		if (screenHeight > screenWidth) {
			// Device is in native portrait mode.
			landscapeWidth = screenHeight + navigationBarHeightPort - tabWidth - tabMargin - tabSepThickness;
			landscapeHeight = screenWidth - statusBarHeight - actionBarHeight - bottomBarHeight - navigationBarHeightLand;

			portraitWidth = screenWidth;
			portraitHeight = screenHeight - statusBarHeight - actionBarHeight - tabHeight - tabSepThickness - bottomBarHeight;
		} else {
			// Device is in native landscape mode.
			landscapeWidth = screenWidth - tabWidth - tabMargin - tabSepThickness;
			landscapeHeight = screenHeight - statusBarHeight - actionBarHeight - bottomBarHeight;

			portraitWidth = screenHeight + navigationBarHeightLand;
			portraitHeight = screenWidth - statusBarHeight - actionBarHeight - tabHeight - tabSepThickness - bottomBarHeight - navigationBarHeightPort;
		}

		DebugUtils.Log.i(TAG, "WebView dimensions: landscapeWidth=" + landscapeWidth + ", landscapeHeight=" + landscapeHeight + ", portraitWidth=" + portraitWidth + ", portraitHeight=" + portraitHeight);

		// Save the dimensions to configuration so that they are available to the rest of the application.
		WebViewDimensions webViewDimensions = new WebViewDimensions(portraitWidth, portraitHeight, landscapeWidth, landscapeHeight);
		ConfigManager.getInstance(appContext).setWebViewDimensions(webViewDimensions);

		if (BusinessweekApplication.isTablet()) {
			// Generate our own versions of layouts with updated gutter widths.
			ReaderUtils.copyUpdatedLayoutTemplates(cacheDirectory, portraitWidth, landscapeWidth);
		}

		// Pass the dimensions to JavaScript in density-independent pixels.
		landscapeWidth /= screenDensity;
		landscapeHeight /= screenDensity;
		portraitWidth /= screenDensity;
		portraitHeight /= screenDensity;

		// With the example values at density 2 the fragment reads
		// "#landscapeWidth=584&landscapeHeight=285&portraitWidth=400&portraitHeight=494".
		String javascriptCode = "file://" + cacheDirectory.getAbsolutePath();
		if (BusinessweekApplication.isXLargeTablet()) {
			javascriptCode += "/Reader/config/device-setup-large.html";
		} else {
			javascriptCode += "/Reader/config/device-setup.html";
		}

		javascriptCode += "#landscapeWidth=" + landscapeWidth + "&landscapeHeight=" + landscapeHeight + "&portraitWidth=" + portraitWidth +
				"&portraitHeight=" + portraitHeight;

		if (rightMargin > 0) {
			// Inform template engine about the right margin.
			javascriptCode += "&landscapeRightMargin=" + rightMargin;
		}

		// This goes through the overridden loadUrl, but the URL has no "Reader/layouts", so the
		// page-type flags stay as they were.
		loadUrl(javascriptCode);
	}

	public void startCacheRequest() {
		// Must come before the cache-request URL; the in-progress flag is cleared once the page
		// count is reached or an error URL arrives.
		cacheRequestInProgress = true;
		cacheRequestComplete = false;
		numPagesCached = 0;
		cachedPageCount = 0;
		cachedClippedPageCount = 0;
	}

	public boolean cacheRequestComplete() {
		// True once every expected page was serialized or the page sent an error URL.
		return cacheRequestComplete;
	}

	public int getCachedPageCount() {
		return cachedPageCount;
	}

	public int getCachedClippedPageCount() {
		return cachedClippedPageCount;
	}

	/** Set JavaScript method to be used for this view (AlbumPage, StoryPage, etc.). **/
	protected void setJavaScriptMethod(String javaScriptMethod) {
		this.javaScriptMethod = javaScriptMethod;
	}

	// Offsets and sizes are dp from the page; a null offset means no ad spot. onLoaded is true for
	// later, changed reports, which only reposition; loading is tried only on a first report while
	// the view is marked visible.
	private void displayAds(final Integer inlineAdoffsetX, final Integer inlineAdoffsetY, final String adPosition,
			final Integer adWidth, final Integer adHeight, final boolean portraitAlbumPage, final boolean onLoaded) {
		if ((inlineAdoffsetX != null) && (inlineAdoffsetY != null)) {
			inlineAdPresent = true;
			inlineAdOffsetX = inlineAdoffsetX;
			inlineAdOffsetY = inlineAdoffsetY;
			// For a portrait story with no inline ad, the page is asked to hide its inline slot
			// and no sizes are stored.
			if (!isTOC && !isInlineAdAvailable && BusinessweekApplication.isPortrait()) {
				// if ad is not available, then we're done
				uiThreadHandler.post(hideStoryAdSpotInlineRunnable);
			} else {
				// Sizes arrive only in the TOC six-field and story four-field report formats.
				if ((adWidth != null) && (adHeight != null)) {
					this.adspaceWidth = adWidth;
					this.adspaceHeight = adHeight;
				}
				if (portraitAlbumPage) {
					isSpecialTOCLayout = true;
				}
				// only load ad when the current page is displayed
				if (!onLoaded && isViewVisible()) {
					// select ad params if we have position after page is rendered
					if (!TextUtils.isEmpty(adPosition) && !adPosition.equalsIgnoreCase("undefined")) {
						inlineAd.setAlternateUnitId(true);
						AdParams alternateAdParams;
						if (isFeatures) {
							alternateAdParams = AdManager.getDfpAdParams(inlineAdSectionName,
									BusinessweekApplication.getInstance().getString(R.string.ad_section_banner_portrait_special));
						} else {
							alternateAdParams = AdManager.getDfpAdParams(inlineAdSectionName, adPosition);
						}
						if (alternateAdParams != null) {
							mInlineDfpAdParams = alternateAdParams;
						}
						hasAlternateAdPosition = true;
					} else {
						hasAlternateAdPosition = false;
					}
					// -1 means no placeholder size, which makes lazyLoadInlineAd skip resizing the
					// placeholder.
					this.adWidth = (adWidth != null) ? adWidth.intValue() : -1;
					this.adHeight = (adHeight != null) ? adHeight.intValue() : -1;
					lazyLoadInlineAd("dispAds()");
				}
			}

		} else {
			inlineAdPresent = false;
		}

		// On phones, hide the display strap ad spot when no display strap ad is available.
		if (!onLoaded && isViewVisible() && !isDisplayStrapAdAvailable && !BusinessweekApplication.isTablet()) {
			uiThreadHandler.post(hideStoryAdSpotDisplayStrapRunnable);
		}

		// Set here so onLayout starts placing the container only after the first report; the
		// relayout is posted because bridge callbacks call this off the UI thread.
		shouldLayoutAds = true;
		uiThreadHandler.post(requestLayoutRunnable);

		if (!BusinessweekApplication.isTablet() && !isDisplayStrapAdAvailable) {
			// need delay to hide the views
			uiThreadHandler.postDelayed(hideViewsRunnable, PHONE_COLLAPSABLE_AD_LOADING_DELAY);
		} else {
			// execute immediately otherwise
			uiThreadHandler.post(hideViewsRunnable);
		}

	}

	private boolean isInCacheDirectory(File file) {
		try {
			// Canonical paths resolve ".." and symbolic links; the trailing separator stops a
			// sibling such as "/files2/a" from matching a base of "/files".
			String base = cacheDirectory.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so serializedHTML writes nothing.
			return false;
		}
	}

	private void parsePositionStringAndShowAd(String position, boolean onLoaded) {
		// Accepted formats are "x,y,position,w,h,albumFlag" (six or more fields) on a TOC, exactly
		// "x,y,w,h" on a story, or "x,y" on either; anything else is handled as an error with no
		// ad spot.
		String[] values = position.split(",");
		if (isTOC && values.length >= 6) {
			// For example "12,340,banner,300,250,true" on a TOC calls displayAds(12, 340,
			// "banner", 300, 250, true, onLoaded); Boolean.valueOf is false for anything but
			// "true" in any case.
			displayAds(Integer.valueOf(values[0]), Integer.valueOf(values[1]), values[2],
					Integer.valueOf(values[3]), Integer.valueOf(values[4]), Boolean.valueOf(values[5]), onLoaded);
		} else if (!isTOC && values.length == 4) {
			// Stores the story ad's top in px for the visibility test in isInlineAdVisible;
			// adPosition is always set before this runs, which onScrollChanged relies on.
			adPositionY = BusinessweekApplication.convertDensityIndependentToPixels(Integer.valueOf(values[1]));
			displayAds(Integer.valueOf(values[0]), Integer.valueOf(values[1]), null,
					Integer.valueOf(values[2]), Integer.valueOf(values[3]), false, onLoaded);
		} else if (values.length == 2) {
			displayAds(Integer.valueOf(values[0]), Integer.valueOf(values[1]), null, null, null, false, onLoaded);
		} else {
			// error response from JavaScript
			displayAds(null, null, null, null, null, false, onLoaded);
		}
	}

	/*---- JavaScript */

	private class JavaScriptInterface {
		private WebView webView;
		/**
		 * -1 marks a single-page request; any value above -1 means page numbers are taken from the
		 * serialized HTML.
		 */
		private int pageIndex = -1;
		private String cachePath;
		private int numOfPasses;
		/**
		 * adPosition handles at most 11 distinct reports, with numOfPasses from 0 to 10; repeats
		 * of the last report are not counted.
		 */
		private static final int MAX_NUM_OF_PASSES = 10;

		public JavaScriptInterface(WebView webView) {
			this.webView = webView;
		}

		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		public void setCachePath(String cachePath) {
			this.cachePath = cachePath;
		}

		@JavascriptInterface 
		public void adPosition(String result) {
			DebugUtils.Log.i(TAG, "WebView " + webView.hashCode() + ", Ad position: " + result);
			if (result != null) {
				// A report matching the last accepted one is dropped, which stops the repeated
				// queries from invalidate from reloading anything.
				if (result.equals(adPosition)) {
					DebugUtils.Log.i(TAG, "WebView " + webView.hashCode() + ", Ad position is the same. Stopping position check.");
					return;
				}

				if(numOfPasses > MAX_NUM_OF_PASSES) {
					return;
				}

				final boolean onLoaded = (adPosition != null);

				if(onLoaded) {
					DebugUtils.Log.i(TAG, "WebView " + webView.hashCode() + ", Ad position is different. Updating ad position. Pass #" + numOfPasses);
				}

				adPosition = result;
				parsePositionStringAndShowAd(result, onLoaded);
				numOfPasses++;
			}
		}

		@JavascriptInterface 
		public void galleryTouchStart() {
			// only needed on galleries
			requestDisallowInterceptTouchEvent(true);
		}

		@JavascriptInterface 
		public void serializedDeviceCSS(String css) {
			// Writes the same UTF-8 bytes to the main path and its Clippings copy, replacing
			// existing files; an IOException is logged and skips any write not yet done.
			if (cacheDirectory == null || TextUtils.isEmpty(css)) {
				return;
			}

			String relativePath = initDeviceExtentsStoryCss ? DEVICE_EXTENTS_STORY_CSS_PATH : DEVICE_EXTENTS_CSS_PATH;

			File serializedDeviceCssOnDisk = new File(cacheDirectory, relativePath);
			File clippingsSerializedDeviceCssOnDisk = new File(cacheDirectory, "Clippings" + relativePath);

			try {
				FileOutputStream out = new FileOutputStream(serializedDeviceCssOnDisk);
				out.write(css.getBytes(Charset.forName("utf-8")));
				out.close();

				out = new FileOutputStream(clippingsSerializedDeviceCssOnDisk);
				out.write(css.getBytes(Charset.forName("utf-8")));
				out.close();
				
				DebugUtils.Log.i(TAG, "CSS file generated: " + relativePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface 
		public void serializedHTML(String html) {
			if (cacheDirectory == null || TextUtils.isEmpty(cachePath)) {
				return;
			}

			String pathOnDisk = cachePath;
			if (pageIndex > -1) {
				int indexOfject = html.indexOf(JAVASCRIPT_INDEX_KEY);
				if (indexOfject != -1) {
					int endPosition = html.indexOf(" ", indexOfject);
					if (endPosition == -1) {
						endPosition = html.indexOf(">", indexOfject);
					}

					String strIndex = html.substring(indexOfject + JAVASCRIPT_INDEX_KEY.length(), endPosition);
					int index = Integer.parseInt(strIndex);
					pathOnDisk = pathOnDisk + "." + index;
				}
			}

			File cacheFile = new File(cacheDirectory, pathOnDisk);
			// Empty HTML is replaced with a notice so the file still gets written and the page
			// counted.
			if (TextUtils.isEmpty(html)) {
				html = "<p>This page is missing. Please delete and redownload the issue.</p>";
			}

			try {
				if (!isInCacheDirectory(cacheFile)) {
					DebugUtils.Log.i(TAG, "Cache file outside cache directory: " + pathOnDisk);
				} else if (!cacheFile.exists()) {
					cacheFile.createNewFile();

					FileOutputStream out = new FileOutputStream(cacheFile);
					out.write(html.getBytes(Charset.forName("utf-8")));
					out.close();
					
					DebugUtils.Log.i(TAG, "Cache file generated: " + pathOnDisk);
				}else {
					DebugUtils.Log.i(TAG, "Cache file already generated: " + pathOnDisk);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Counted whether the file was written, skipped, outside the cache or failed, so the
			// request completes only once every expected callback has arrived.
			numPagesCached++;

			// Equality test: with cachedPageCount 5 the fifth callback completes the request.
			if (numPagesCached == cachedPageCount) {
				cacheRequestInProgress = false;
				cacheRequestComplete = true;
			}
		}
	}

	private class ReaderWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isOverrided = false;
			if ((url != null) && url.startsWith(SCHEMA_NAME)) {
				DebugUtils.Log.i(TAG, "Override URL: " + url);
				isOverrided = true;

				// For example "businessweek:view-gallery/from:S1/index:4" splits into
				// "view-gallery", "from:S1" and "index:4" and calls handleGallery("S1", 4).
				String content = url.substring(SCHEMA_NAME.length(), url.length());
				String data[] = content.split(FILE_SEPARATOR);

				if (data.length > 0) {
					// Fetched once per URL; each handler that uses it checks it for null, and
					// cache requests do not need it.
					ReaderListener listener = ReaderManager.getInstance(context).getReaderListener();

					if (data[0].equalsIgnoreCase(CACHE_REQUEST_CLASS)) {
						if (javaScriptMethod != null) {
							// Only requests whose last segment contains "landscape" can span
							// several pages; the cache path is everything after the first "file:"
							// in the content, slashes included.
							if (data[data.length - 1].contains("landscape")) {
								int fileIndex = content.indexOf(CACHE_REQUEST_FILE_KEY) + CACHE_REQUEST_FILE_KEY.length();
								javaScriptInterface.setCachePath(content.substring(fileIndex, content.length()));

								int pageCount = 1;
								int clippedPageCount = 1;
								String pageCountString = null;
								try {
									// "cache-request/pages:5:3/file:issues/a-landscape.html" gives
									// the count text "5:3" here and the cache path
									// "issues/a-landscape.html".
									pageCountString = data[1].substring(CACHE_REQUEST_PAGES_KEY.length(), data[1].length());
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								int colonPosition = -1;

								if (pageCountString != null) {
									colonPosition = pageCountString.indexOf(":");
								}

								String clippedPageCountString = null;
								if (colonPosition != -1) {
									try {
										clippedPageCountString = pageCountString.substring(colonPosition + 1, pageCountString.length());
										pageCountString = pageCountString.substring(0, colonPosition);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								pageCount = Integer.parseInt(pageCountString);

								// A count of 1 or less is cached as a single page, with pageIndex
								// -1 and "null" passed to the JavaScript method.
								if (pageCount > 1) {
									cachedPageCount = pageCount;
									
									// The clipped count is optional; when it is missing the parse
									// error is caught and the value from startCacheRequest stays.
									try {
										clippedPageCount = Integer.parseInt(clippedPageCountString);
										cachedClippedPageCount = clippedPageCount;
									}catch (Exception e) {
										e.printStackTrace();
									}

									// One JavaScript call per page, each expected to answer
									// through serializedHTML.
									for (int i = 0; i < pageCount; i++) {
										javaScriptInterface.setPageIndex(i);
										view.loadUrl(String.format(javaScriptMethod, String.valueOf(i)));
									}
								} else {
									cachedPageCount = 1;
									cachedClippedPageCount = 1;
									javaScriptInterface.setPageIndex(-1);
									view.loadUrl(String.format(javaScriptMethod, "null"));
								}
							} else {
								cachedPageCount = 1;
								cachedClippedPageCount = 1;
								javaScriptInterface.setPageIndex(-1);

								int fileIndex = content.indexOf(CACHE_REQUEST_FILE_KEY) + CACHE_REQUEST_FILE_KEY.length();
								javaScriptInterface.setCachePath(content.substring(fileIndex, content.length()));
								view.loadUrl(javaScriptMethod);
							}
						}
					} else if (data[0].equalsIgnoreCase(HOTSPOT_CLASS)) {
						String ticker;

						// With more than four segments the ticker is the rest of the content from
						// the first occurrence of the fourth segment, so slashes inside it are
						// kept; otherwise it is the last segment.
						if (data.length > 4) {
							int stockidIndex = content.indexOf(data[3]);
							ticker = content.substring(stockidIndex);
						} else {
							ticker = data[data.length - 1];
						}

						if (listener != null) {
							listener.handleTicker(ticker);
						}
					} else if (data[0].equalsIgnoreCase(REF_CLASS)) {
						// Launch new story.
						String storyId = data[data.length - 1];

						if (listener != null) {
							listener.handleStory(storyId);
						}
					} else if (data[0].equalsIgnoreCase(VIEW_VIDEO_CLASS)) {
						String storyId = data[data.length - 1];
						// The last segment is expected to start with "from:", whose length is cut
						// off to leave the id.
						storyId = storyId.substring(VIEW_GALLERY_FROM_KEY.length(), storyId.length());

						if (listener != null) {
							listener.handleVideo(storyId);
						}
					} else if (data[0].equalsIgnoreCase(EDU_BUBBLE_CLASS)) {
						// Nothing to do for education bubbles.
					} else if (data[0].equalsIgnoreCase(VIEW_NEXT_PAGE_CLASS)) {
						if (listener != null) {
							listener.handleNextPage();
						}
					} else if (data[0].equalsIgnoreCase(PAGE_LOAD_COMPLETE_CLASS)) {
						// Asks the page for its ad position, which comes back through the
						// adPosition bridge method; skipped while caching.
						if (!cacheRequestInProgress) {
							if (isTOC) {
								view.loadUrl(JAVASCRIPT_TOC_AD_POSITION_METHOD);
								// Reset the scroll position of the secondary stories list.
								view.loadUrl("javascript:document.getElementById(\"secondary-stories\").scrollTop = 1");
							} else {
								view.loadUrl(JAVASCRIPT_STORY_AD_POSITION_METHOD);
							}
						}
					} else if (data[0].equalsIgnoreCase(MEDIA_CONTROLLER_CLASS)) {
						if (listener != null) {
							listener.handleVideo(data[data.length - 1]);
						}
					} else if (data[0].equalsIgnoreCase(TAP_CLASS)) {
						// Expects "tap/from:<tocId>/.../index:<n>"; the same prefix stripping is
						// used for view-gallery below.
						String tocId = data[1];

						tocId = tocId.substring(VIEW_GALLERY_FROM_KEY.length(), tocId.length());

						String indexString = data[data.length - 1];
						int itemIndex = Integer.parseInt(indexString.substring(VIEW_GALLERY_INDEX_KEY.length(), indexString.length()));
						if (listener != null) {
							listener.handleTap(tocId, itemIndex);
						}
					} else if (data[0].equalsIgnoreCase(VIEW_GALLERY_CLASS)) {
						String storyId = data[1];

						storyId = storyId.substring(VIEW_GALLERY_FROM_KEY.length(), storyId.length());

						String indexString = data[data.length - 1];
						int photoIndex = Integer.parseInt(indexString.substring(VIEW_GALLERY_INDEX_KEY.length(), indexString.length()));
						if (listener != null) {
							listener.handleGallery(storyId, photoIndex);
						}
					} else if (data[0].equalsIgnoreCase(ERROR_CLASS)) {
						// Ends the cache request as complete even though not every page was
						// serialized.
						cacheRequestInProgress = false;
						cacheRequestComplete = true;
					}
				}
			}

			return isOverrided;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (url != null) {
				// Once the device setup page has loaded, its CSS is requested and arrives in
				// serializedDeviceCSS.
				if (url.contains("device-setup.html") || url.contains("device-setup-large.html")) {
					view.loadUrl(JAVASCRIPT_DEVICE_EXTENTS_CSS_METHOD);
				}
			}
		}
	}

	/*----layout --*/

	// We utilize this to bring the ad container to the very front to avoid ad
	// from being overlapped.
	private Runnable requestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (shouldLayoutAds) {
				inlineAdContainer.bringToFront();
			}
			// Runs on the UI thread so sizes stored by displayAds are applied before the requested
			// layout pass.
			updateLayoutParams();
			requestLayout();
		}
	};

	private Runnable hideViewsRunnable = new Runnable() {
		@Override
		public void run() {
			hideViews();
		}
	};

	private Runnable hideStoryAdSpotDisplayStrapRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted because these javascript URLs must be loaded from the UI thread, and
			// displayAds can be called from the bridge thread.
			loadUrl(JAVASCRIPT_HIDE_STORY_AD_SPOT_DISPLAY_STRAP_METHOD);
		}
	};

	private Runnable hideStoryAdSpotInlineRunnable = new Runnable() {
		@Override
		public void run() {
			loadUrl(JAVASCRIPT_HIDE_STORY_AD_SPOT_INLINE_METHOD);
		}
	};

	@Override
	protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
		super.onScrollChanged(newX, newY, oldX, oldY);

		if (!isTOC) {
			scrollPosY = newY;
			// Load the inline ad once its position is known and it scrolls into view.
			if ((adPositionY != -1) && (inlineDfpAd != null) &&
					(inlineDfpAdStatus == DfpAdStatus.NONE || inlineDfpAdStatus == DfpAdStatus.INIT)) {
				if (isInlineAdVisible()) {
					// Reruns the last report with onLoaded false so displayAds may start the load
					// now that the slot is on screen.
					parsePositionStringAndShowAd(adPosition, false);
				}
			}
			if (!hasReachedArticleBottom) {
				// If article is unfinished, then check if we're reached the end and activate interstitial ad.
				final int h = getHeight();
				// Content height is in CSS units, so it is scaled to px before comparing with the
				// scroll offset.
				final int hContent = (int) (getContentHeight() * getScale());
				if ((newY + h + ARTICLE_END_THRESHOLD) >= hContent) {
					// If article ends, then activate interstitial ad.
					hasReachedArticleBottom = true;
					DebugUtils.Log.d(TAG, "Reached article end. dfp int ad activated. h=" + h + ", hC=" + hContent + ", t=" + newY);
					DfpInterstitialAdManager.getInstance().activateInterstitialAd(true);
				}
			}
		}
	}

	/*---- checks --*/

	private boolean isVisible = false;
	// Last accepted position report, replayed by markVisible and onScrollChanged.
	private String adPosition;
	private int adPositionY = -1;
	// -1 until the first scroll, in which case isInlineAdVisible falls back to getScrollY.
	private int scrollPosY = -1;
	private int adWidth = -1; // size of the ad placeholder on web page
	private int adHeight = -1;

	private boolean isViewVisible() {
		return isVisible;
	}

	// Showing replays the last position so the ad can load; hiding, once a load has been
	// requested, removes and destroys the ad, creates a new view when the activity is still alive,
	// and resets status to INIT so it loads again later.
	public void markVisible(boolean b) {
		isVisible = b;
		if (isVisible) {
			if (adPosition != null) {
				parsePositionStringAndShowAd(adPosition, false);
			}
		} else {
			if ((inlineDfpAdStatus != DfpAdStatus.NONE && inlineDfpAdStatus != DfpAdStatus.INIT)) {
				inlineAd.removeOnlineDfpAd(inlineDfpAd);
				inlineDfpAd.destroy();
				Activity act = (inlineAdRequestingActivity != null) ? inlineAdRequestingActivity.get() : null;
				if (act != null) {
					inlineDfpAd = AdManager.createDfpAdView(act);
				}
				inlineDfpAdStatus = DfpAdStatus.INIT;
			}
		}
	}

	private boolean isInlineAdVisible() {
		// A TOC ad always counts as visible; a story ad counts as visible only when its top lies
		// in [scroll, scroll + height). With height 1000 and scroll 2500, a top of 3000 is visible
		// and 3600 is not.
		if (isTOC) {
			return true;
		} else if (adPositionY == -1) {
			return false;
		} else {
			final int heightView = getHeight();
			final int scrollPosY = ((this.scrollPosY != -1) ? this.scrollPosY : getScrollY());
			return (((adPositionY < scrollPosY) || (adPositionY >= (heightView + scrollPosY))) ?
					false : true);
		}
	}

	private AdSize calculateAdSize() {
		final boolean isPortrait = BusinessweekApplication.isPortrait();
		// Portrait stories get the medium standard size and every other case the small one, as
		// integers from resources.
		final int x = getResources().getInteger((isPortrait && !isTOC) ?
				R.integer.std_ad_width_medium_int : R.integer.std_ad_width_small_int);
		final int y = getResources().getInteger((isPortrait && !isTOC) ?
				R.integer.std_ad_height_medium_int : R.integer.std_ad_height_small_int);
		return new AdSize(x, y);
	}

	// NONE until setDfpInlineAd, INIT when ready to load, LOADING once queued, then LOADED or
	// ERROR from mMyDfpListener.
	public enum DfpAdStatus {
		NONE, INIT, LOADING, LOADED, ERROR
	}

	private DfpAdStatus inlineDfpAdStatus = DfpAdStatus.NONE;

	/*---- interstitial ad */

	private DfpAdRequestListener mInterstitialRequestListener = new DfpAdRequestListener() {

		@Override
		public void onDfpAdAvailable(String unitId) {
			// Nothing to do here.
		}

		@Override
		public void onDfpAdRequestFailed(String unitId, String error) {
			DebugUtils.Log.d(TAG, " dfp interstitial ad req failed w reason=" + error);
			lazyLoadInlineAd("interstitialReqFailed");
		}

		@Override
		public void onDfpAdNotConfiged(String unitId) {
			DebugUtils.Log.d(TAG, " dfp interstitial ad NOT config. id=" + unitId);
			lazyLoadInlineAd(" interstitialNoConfig");
		}

		@Override
		public void onDfpAdClosed(String unitId) {
			DebugUtils.Log.d(TAG, " dfp interstitial ad closed. id=" + unitId);
			lazyLoadInlineAd(" interstitialAdClosed");

		}
	};

	// Per view; once set it stays true and restoreInterstitialAdActivationStatus passes it on.
	private boolean hasReachedArticleBottom = false;

	// Re-applies this article's interstitial activation state.
	public void restoreInterstitialAdActivationStatus() {
		DebugUtils.Log.d(TAG, "Restore dfp int ad activation status. " + hasReachedArticleBottom);
		DfpInterstitialAdManager.getInstance().activateInterstitialAd(hasReachedArticleBottom);
	}

	private void lazyLoadInlineAd(String why) {
		// Needs setDfpInlineAd to have run, an activity still alive, status INIT and a visible
		// slot; otherwise nothing happens.
		if (inlineAdRequestingActivity == null || inlineAdRequestingActivity.get() == null ||
				inlineDfpAdListener == null ||
				inlineDfpAd == null || inlineDfpAdStatus != DfpAdStatus.INIT || !isInlineAdVisible()) {
			return;
		} else if (!inlineAd.hasAlternateUnitId() && this.hasAlternateAdPosition) {
			// A reported alternate position with no alternate unit id makes the ad unavailable, so
			// onLayout hides the container on its next pass.
			isInlineAdAvailable = false;
		} else {
			uiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because several posts can pass the first test before any runs;
					// the second one then sees LOADING and stops.
					if (inlineDfpAdStatus == DfpAdStatus.INIT) {
						// When the interstitial blocks, status stays INIT so a later callback on
						// mInterstitialRequestListener can retry.
						if (DfpInterstitialAdManager.getInstance().shouldStopLoadingNonInterstitialAd(
								mInterstitialRequestListener)) {
							DebugUtils.Log.d(TAG, "dfp inline ad in lock down mode due to interstitial.");
						} else {
							AdSize adSize = calculateAdSize();
							DfpAdQueue.inQueue(inlineDfpAdListener, inlineDfpAd, inlineAd);
							// Set before populating so repeated calls skip this ad while it loads.
							inlineDfpAdStatus = DfpAdStatus.LOADING;
							DebugUtils.Log.d(TAG, "dfp lazy loading ad by " + why);
							if ((adWidth != -1) && (adHeight != -1)) {
								// Each side takes the larger value; a 300 x 50 placeholder for a
								// 320 x 50 ad becomes 320 x 50 in the page.
								if ((adWidth < adSize.getWidth()) || (adHeight < adSize.getHeight())) {
									int width = (adWidth < adSize.getWidth()) ? adSize.getWidth() : adWidth;
									int height = (adHeight < adSize.getHeight()) ? adSize.getHeight() : adHeight;
									String JS = String.format(
											isTOC ? JAVASCRIPT_ADJUST_TOC_AD_SIZE_METHOD : JAVASCRIPT_ADJUST_STORY_AD_SIZE_METHOD,
											width, height);
									// evaluateJavascript exists from API 19; older versions run
									// the same code as a javascript URL.
									if (Build.VERSION.SDK_INT >= 19) {
										evaluateJavascript(JS, null);
										DebugUtils.Log.d(TAG, "dfp eval JS: " + JS);
									} else {
										loadUrl("javascript:" + JS);
										DebugUtils.Log.d(TAG, "dfp load JS: " + JS);
									}
									StringBuffer sb = new StringBuffer("dfp ad place holder size adjusted from ");
									sb.append(adWidth).append("X").append(adHeight).append(" to ").append(width).append("X").append(height);
									DebugUtils.Log.d(TAG, sb.toString());
								}
							}
							AdManager.populateDfpAdView((Activity) inlineAdRequestingActivity.get(), inlineDfpAd,
									mInlineDfpAdParams, adSize.getWidth(), adSize.getHeight(), mMyDfpListener);
						}
					}
				}
			});
		}
	}

	/*---- MOAT tracking */

	private WebAdTracker mMoatBannerAdTracker = null;
	// Holds the tracker only while tracking runs on this view's own flipper; events from other
	// flippers are ignored.
	private IMoatTrackerHost mMoatTrackerCallback = new IMoatTrackerHost() {

		@Override
		public void onBannerAdTrackingStarted(AdViewFlipper flipper, WebAdTracker tracker) {
			if (flipper == inlineAd) {
				mMoatBannerAdTracker = tracker;
				DebugUtils.Log.d(TAG, "MOAT dfp banner ad tracking started on adUnitId=" + flipper.getDfpAdUnitId());
			}
		}

		@Override
		public void onBannerAdTrackingStopped(AdViewFlipper flipper) {
			if (flipper == inlineAd) {
				mMoatBannerAdTracker = null;
				DebugUtils.Log.d(TAG, "MOAT dfp banner ad tracking stopped on adUnitId=" + flipper.getDfpAdUnitId());
			}
		}
	};

	/*---- overrides */

	@Override
	public void invalidate() {
		// Each invalidate checks the content height, and only a change in a positive height asks
		// the page for its ad position again.
		super.invalidate();
		final int height = getContentHeight();
		if (height > 0) {
			onContentHeightChanged(height);
		}
	}

	// -1 makes the first positive height count as a change.
	private int mLastContentHeight = -1;

	private void onContentHeightChanged(int newHeight) {
		if (newHeight != mLastContentHeight) {
			mLastContentHeight = newHeight;
			DebugUtils.Log.d(TAG, "dfp Web content height changed: " + newHeight);
			scheduleToGetAdMarkerPosition();
		}
	}

	/* invoke JavaScript to check ad position */
	private Runnable mGetAdMarkerPositionRunnable = new Runnable() {
		@Override
		public void run() {
			invokeJavaScriptToReportAdPosition();
		}
	};

	private void scheduleToGetAdMarkerPosition() {
		// Posted rather than run inline, so the position query runs after the current invalidate
		// call has returned.
		uiThreadHandler.post(mGetAdMarkerPositionRunnable);
	}

	private void invokeJavaScriptToReportAdPosition() {
		DebugUtils.Log.d(TAG, "dfp invoke JavaScript to report adPosition...");
		if (isTOC) {
			loadUrl(JAVASCRIPT_TOC_AD_POSITION_METHOD);
		} else {
			loadUrl(JAVASCRIPT_STORY_AD_POSITION_METHOD);
		}
	}
}
