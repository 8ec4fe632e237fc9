/*
 * Plays a list of video items from the app feed in a full-screen ExoPlayer, auto-advancing to the
 * next item when one ends and tracking progress, analytics and paywall limits along the way.
 * onCreate builds the item list and filters it to playable entries, onResume creates the player
 * for currentItem and may request an interstitial ad, and the player's state callbacks drive
 * nextVideo. Interstitial ads load on an AsyncTask and pause the player; their observer resumes or
 * rebuilds it from the saved URL. Shared AppConstants flags (isPauseFromAd, isResumedFromAd)
 * coordinate the ad screen with this activity's onStop and onResume, so the player is kept rather
 * than released while the ad is shown. Locked feeds are gated either by metering view counts or by
 * a timed-access countdown whose remaining time is saved on pause.
 */
package core2.maz.com.core2.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.brarevio.v3.SpotX;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdBuilder;
import com.brarevio.v3.SpotXAdGroup;
import com.brarevio.v3.view.InterstitialPresentationController;

import core2.maz.com.core2.R;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.responsemodel.CaptionModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.features.analytics.GoogleAnalyaticHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MenuAccess;
import core2.maz.com.core2.features.purchases.PurchaseHelper;
import core2.maz.com.core2.features.usersync.RememberSpot;
import core2.maz.com.core2.features.analytics.AnswersWrapper;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.Utils;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoActivity extends BaseActivity implements ExoPlayer.EventListener,
        PlaybackControlView.VisibilityListener {

  public static final String DRM_SCHEME_UUID_EXTRA = "drm_scheme_uuid";
  public static final String DRM_LICENSE_URL = "drm_license_url";
  public static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
  public static final String PREFER_EXTENSION_DECODERS = "prefer_extension_decoders";
  /**
   * One static meter serves the adaptive track selector and the media data sources, so every
   * player instance shares its bandwidth estimate.
   */
  private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

  private static final CookieManager DEFAULT_COOKIE_MANAGER;

  static {
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  /**
   * Answers whether a feed is locked for the current user; it is used for gating playback and for
   * choosing between locked and unlocked analytics events.
   */
  public PurchaseHelper helper;
  private SimpleExoPlayerView simpleExoPlayerView;
  private DataSource.Factory mediaDataSourceFactory;
  private SimpleExoPlayer player;
  private String userAgent;
  private boolean shouldAutoPlay;
  private MappingTrackSelector trackSelector;
  private RelativeLayout progressContainer;
  /**
   * Set to true each time releasePlayer runs; initializePlayer then seeks to
   * playerWindow/playerPosition and prepares without resetting the position.
   */
  private boolean shouldRestorePosition;
  private int playerWindow;
  private long playerPosition;
  private Handler mainHandler;
  private ArrayList<Menu> menus;
  /**
   * Index into menus of the playing item; it is moved past the end by one when the last item
   * finishes, which nextVideo detects.
   */
  private int currentItem = 0;
  private boolean playerNeedsSource;
  /**
   * URL of the item an ad was requested for, so the ad observer can rebuild the player for it if
   * the player was released during the ad.
   */
  private String currUrl;
  private boolean isLocked;
  private View blurView;
  private FeedCountDown feedCountDown;
  /**
   * Remaining timed-access milliseconds, updated each second by FeedCountDown and written to
   * storage on pause.
   */
  private long persistTime;
  private Dialog dialog;
  /**
   * Non-null only until the first onResume, which restores from it instead of starting fresh and
   * then clears it.
   */
  private Bundle saveState = null;
  /**
   * Set on back press so an ad that finishes loading afterwards is not presented.
   */
  private boolean isBack = false;

  @Override protected int getLayoutResource() {
    return R.layout.video_activity;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any non-OK result for request code 60 closes the player screen.
    if (requestCode == 60 && resultCode != RESULT_OK) {
      finish();
    }
  }

  /**
   * Saves the playback spot and releases the player before finishing; for a deep-linked menu that
   * tracks its last viewed item, it also stores a deep-link URL for the current item under the
   * menu identifier plus "url" in the "LastViewed" preferences and clears the deep-link flag.
   */
  @Override public void onBackPressed() {
    isBack = true;
    setRememberSpot(currentItem);
    releasePlayer();
    if (AppConstants.currDeeplinkMenu != null
        && AppConstants.isDeeplinkAccessed
        && AppConstants.currDeeplinkMenu.isLastViewed()) {
      String identifier = menus.get(currentItem).getIdentifier();
      SharedPreferences sharedPreferences =
          getSharedPreferences("LastViewed", MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putString(AppConstants.currDeeplinkMenu.getIdentifier() + "url",
          AppUtils.getDeeplinkUrl(AppConstants.currDeeplinkMenu.getCustomUrl(), identifier));
      editor.commit();

      AppConstants.isDeeplinkAccessed = false;
    }
    finish();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    AppUtils.setStatusBarColor(this);

    blurView = findViewById(R.id.videoBackground);
    blurView.setVisibility(View.GONE);

    Intent intent = getIntent();
    Menu clicked = (Menu) intent.getSerializableExtra("menu");
    // The list comes from cached search results, cached saved items, or the clicked item's
    // siblings under its parent, in that order of precedence; the loop below finds the clicked
    // item by identifier, and if it occurs more than once the last match wins.
    menus = intent.hasExtra("isSearch") ? new ArrayList<>(CachingManager.getSearchResult()) : intent.hasExtra("isSave")
        ? new ArrayList<>(CachingManager.getSaveItemList()) : new ArrayList<>(AppFeedManager.getMenus(AppFeedManager.getParent(clicked.getIdentifier()).getIdentifier()));
    for (int i = 0; i < menus.size(); i++) if (menus.get(i).getIdentifier().equals(clicked.getIdentifier())) currentItem = i;
    helper = PurchaseHelper.getInstance();
    SpotX.initialize(this);

    // Search results go through a stricter filter that also checks lock state; other lists keep
    // only non-ad video, live and "fake" items.
    if (intent.hasExtra("isSearch")) {
      searchOnlyVidMenu();
    } else {
      onlyVidMenu();
    }

    simpleExoPlayerView = findViewById(R.id.player_view);
    progressContainer = findViewById(R.id.progressBar);
    simpleExoPlayerView.requestFocus();

    simpleExoPlayerView.setBackgroundColor(Color.parseColor("#000000"));

    mainHandler = new Handler();
    userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
    mediaDataSourceFactory = buildDataSourceFactory(true);

    shouldAutoPlay = true;
    saveState = savedInstanceState;

    // With an empty list, no ad, lock or consumption handling runs and onResume also builds no
    // player.
    if (menus != null && !menus.isEmpty()) {
      Menu parentMenu = AppFeedManager.getParent(this.menus.get(currentItem).getIdentifier());
      // Ads default to on and are switched by the parent feed's video-ad flag only when a parent
      // exists.
      AppConstants.showAd = true;
      if (parentMenu != null) {
        AppConstants.showAd = parentMenu.isShowVideoAd();
        GoogleAnalyaticHandler.logEventToGA("Content",
            "VideoUserInitiated",
            AppFeedManager.sectionTitle + "|" + menus.get(currentItem).getTitle());
      }

      // Cleared here so the first onResume is free to request an ad.
      AppConstants.isResumedFromAd = false;
      isLocked = helper.isLocked(parentMenu);
      // Locked feeds are gated by metering view counts when metering is configured, otherwise by a
      // timed-access countdown.
      if (isLocked) {
        if (MeteringManager.isMeteringExist()) {
          updateViewCounter(menus.get(currentItem).getIdentifier());
        } else {
          showCounterForLockedFeed(parentMenu);
        }
      }

      // A feed that is locked by configuration but open to this user counts as consumed the first
      // time; consumed identifiers are kept as one comma-joined string, so the event is logged
      // once per feed.
      if (parentMenu != null && parentMenu.isLocked() && !isLocked) {
        if (!PersistentManager.getConsumedFeed().contains(parentMenu.getIdentifier())) {
          GoogleAnalyaticHandler.logEventToGA("Content", "FeedConsumed",
              parentMenu.getTitle());
          PersistentManager.setConsumedFeed(PersistentManager.getConsumedFeed() + "," + parentMenu.getIdentifier());

        }
      }
    }
  }

  @Override protected void onDestroy() {
    Log.e(getClass().getName(), "onDestroy event occured");
    PersistentManager.setItemTitle("");
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    super.onDestroy();
  }

  // ExoPlayer.EventListener implementation

  @Override public void onLoadingChanged(boolean isLoading) {
    // Do nothing.
  }

  @Override protected void onPause() {
    persistTimeOnSharedPreference();
    super.onPause();
  }

  @Override public void onPlayerError(ExoPlaybackException error) {
  }

  /**
   * Buffering shows the progress overlay and ready hides it; the ended state advances currentItem
   * before calling nextVideo, which therefore refers to the finished item as currentItem - 1.
   */
  @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    switch (playbackState) {
      case ExoPlayer.STATE_BUFFERING:
        progressContainer.setVisibility(View.VISIBLE);
        break;
      case ExoPlayer.STATE_ENDED:
        currentItem = currentItem + 1;
        nextVideo();
        break;
      case ExoPlayer.STATE_IDLE:
        // Do nothing.
        break;
      case ExoPlayer.STATE_READY:
        progressContainer.setVisibility(View.GONE);
        break;
      default:
        break;
    }
  }

  @Override public void onPositionDiscontinuity() {
    // Do nothing.
  }

  /**
   * A fresh start builds the player and may request an ad, while a recreated activity only
   * restores its saved item and position, skipping the analytics and ad check.
   */
  @Override protected void onResume() {
    super.onResume();

    MeteringManager.resetDate(this);

    if (saveState == null) {
      if (this.menus != null && !this.menus.isEmpty()) {
        initializePlayer(menus.get(currentItem).getContentUrl());

        // The time-in-feed event starts only while the stored metering category info is empty,
        // labelled by whether the parent feed is locked.
        if (TextUtils.isEmpty(PersistentManager.getMparticleMeteringCategoryInfo())) {
          if(menus.get(currentItem) != null) {
            Menu menu = AppFeedManager.getParent(menus.get(currentItem).getIdentifier());
            GoogleAnalyaticHandler.TimeInFeedStartLogEvent(menu,helper.isLocked(menu) ? "Time in Feed (locked)" : "Time in Feed (unlocked)");
          }
        }

        // After returning from an ad screen this flag is set, which prevents requesting another ad
        // on the same resume.
        if (!AppConstants.isResumedFromAd) {
          checkForAd(menus.get(currentItem).getContentUrl());
        }
      }
    } else {
      restoreState(saveState);
      saveState = null;
    }
  }

  /**
   * Only the restore inputs are saved; restorePosition is always true so a recreated activity
   * seeks back to playerWindow and playerPosition.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("currentItem", currentItem);
    outState.putBoolean("restorePosition", true);
    outState.putInt("playerWindow", playerWindow);
    outState.putLong("playerPosition", playerPosition);
  }

  @Override public void onStop() {

    // Time-in-feed is ended only when the whole app goes to the background, not when this screen
    // merely stops.
    if(AppUtils.isApplicationSentToBackground()) {
      GoogleAnalyaticHandler.endTimeInFeedEvent();
    }

    // While an interstitial ad covers this screen, onStop arrives with isPauseFromAd set; the
    // player is kept so the ad observer can resume it, and the flag is consumed here so the next
    // stop releases normally.
    if (!AppConstants.isPauseFromAd) {
      setRememberSpot(currentItem);
      releasePlayer();
    } else
      AppConstants.isPauseFromAd = false;

    super.onStop();
  }

  @Override public void onTimelineChanged(Timeline timeline, Object manifest) {
    // Do nothing.
  }

  @Override public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {

  }

  @Override public void onVisibilityChange(int visibility) {

  }

  // Internal methods

  private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
    // Passing the meter makes transfers through this factory feed the bandwidth estimate; the
    // false variant passes null, so those loads are not measured.
    return new DefaultDataSourceFactory(this,
        useBandwidthMeter ? BANDWIDTH_METER : null,
        buildHttpDataSourceFactory(useBandwidthMeter));
  }

  private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
    // Connect and read timeouts are both 8000 ms, and redirects between HTTP and HTTPS are
    // followed.
    return new DefaultHttpDataSourceFactory(userAgent,
        useBandwidthMeter ? BANDWIDTH_METER : null,
        8000, 8000, true /* allowCrossProtocolRedirects */);
  }

  /**
   * Picks the source type from the URL's last path segment, or from the override extension with a
   * leading dot added, so "m3u8" becomes ".m3u8" and yields HLS. DASH and SmoothStreaming load
   * their manifests through an unmetered factory while media chunks use the metered one; an
   * unrecognised type throws IllegalStateException.
   */
  private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
    int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
        : uri.getLastPathSegment());
    switch (type) {
      case C.TYPE_DASH:
        return new DashMediaSource(uri, buildDataSourceFactory(false),
            new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
      case C.TYPE_SS:
        return new SsMediaSource(uri, buildDataSourceFactory(false),
            new DefaultSsChunkSource.Factory(mediaDataSourceFactory), mainHandler, null);
      case C.TYPE_HLS:
        return new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler, null);
      case C.TYPE_OTHER:
        return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
            mainHandler, null);
      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  /**
   * An ad plays on the video whose running counter reaches the first ad index and then on every
   * interval-th video after it. For example with first index 2 and interval 3, counters 2, 5 and 8
   * trigger ads. The >= test is needed because Java's remainder can be zero for negatives: with
   * first index 3 and counter 0, (0 - 3) % 3 is 0 but no ad is wanted. The counter advances only
   * when ads are enabled.
   */
  private void checkForAd(String currUrl) {
    if (AppUtils.playAd()) {
      int firstVideoAdIndex = CachingManager.getAppFeed().getFirstVideoAdIndex();
      if (((AppConstants.currVideoNum - firstVideoAdIndex) % AppUtils.getSpotXAdInterval() == 0
          && AppConstants.currVideoNum >= firstVideoAdIndex)) {
        this.currUrl = currUrl;
        loadAd();
      }
      AppConstants.currVideoNum++;
    }
  }

  /**
   * Does nothing while a player exists, so callers must release the player first to switch items.
   * It logs open events, applies metering, then builds a player with adaptive video track
   * selection and prepares it for the URL.
   */
  private void initializePlayer(String url) {

    if (player == null) {

      AnswersWrapper.logContentViewEvent(menus.get(currentItem), "VideoOpen");
      PersistentManager.setItemTitle(menus.get(currentItem).getTitle());
      if (!isLocked) {
        GoogleAnalyaticHandler.screenNameLogEvent(menus.get(currentItem), false);
        GoogleAnalyaticHandler.startTimedEvent("Content", "VideoOpen",
            AppFeedManager.sectionTitle + "|" + menus.get(currentItem).getTitle());
      } else {
        GoogleAnalyaticHandler.screenNameLogEvent(menus.get(currentItem), true);
        GoogleAnalyaticHandler.startTimedEvent("Content", "VideoOpenTimedAccess",
            AppFeedManager.sectionTitle + "|" + menus.get(currentItem).getTitle());
        GoogleAnalyaticHandler.startTimedEvent("Content", "VideoOpen",
            AppFeedManager.sectionTitle + "|" + menus.get(currentItem).getTitle());
      }

      Menu menu = AppFeedManager.getParent(menus.get(currentItem).getIdentifier());
      // The lock state is recomputed for the current item's parent here, because after
      // auto-advance the new item may sit under a different feed.
      isLocked = helper.isLocked(menu);

      Log.e(getClass().getSimpleName(),"isLocked : " + isLocked);

      if (isLocked && MeteringManager.isMeteringExist()) {

        Log.e(getClass().getSimpleName(),"isMeteringExist");

        // Locked video items get the background view shown before the view counter is updated.
        if ("fake".equals(menus.get(currentItem).getType()) ||
            "live".equalsIgnoreCase(menus.get(currentItem).getType()) ||
            "vid".equalsIgnoreCase(menus.get(currentItem).getType())) {
          blurView.setVisibility(View.VISIBLE);
        }
        updateViewCounter(menus.get(currentItem).getIdentifier());

        boolean viewedCountEqualToRegisterAfter = isViewedCountEqualToRegisterAfter();

        boolean viewedCountEqualToFreeViews = isViewedCountEqualToFreeViews();

        // When either metering check returns true, the method returns before any player is built,
        // so nothing plays for this item.
        if (viewedCountEqualToRegisterAfter || viewedCountEqualToFreeViews) {
          return;
        }
      }

      TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);

      trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

      player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl(), null, 0);
      player.addListener(this);

      simpleExoPlayerView.setPlayer(player);
      player.setPlayWhenReady(shouldAutoPlay);
      // Always true at this point, so a non-null URL is always prepared.
      playerNeedsSource = true;

      // Restoring seeks to the saved window and position; an unset position means the window's
      // default start.
      if (shouldRestorePosition) {
        if (playerPosition == C.TIME_UNSET) {
          player.seekToDefaultPosition(playerWindow);
        } else {
          player.seekTo(playerWindow, playerPosition);
        }
      }

      if (playerNeedsSource && url != null) {
        MediaSource mediaSource = buildMediaSource(Uri.parse(url), null);
        // With captions on, the item's first caption file plays beside the video as a text track.
        ArrayList<CaptionModel> captions = menus.get(currentItem).getClosedCaptions();
        if (Utils.isCaptionEnabled(this) && captions != null && !captions.isEmpty()) {
          // The caption track uses the WebVTT MIME type, is flagged as the default text selection
          // and takes its language from the first caption entry.
          Format captionFormat = Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, C.SELECTION_FLAG_DEFAULT, captions.get(0).getLang());
          mediaSource = new MergingMediaSource(mediaSource, new SingleSampleMediaSource(Uri.parse(captions.get(0).getUrl()),
              mediaDataSourceFactory, captionFormat, C.TIME_UNSET));
        }

        // resetPosition is false when restoring so the seek above is kept; player state is never
        // reset.
        player.prepare(mediaSource, !shouldRestorePosition, false);

        RememberSpot rememberSpot = RememberSpot.getInstance(this);
        // The remembered spot in seconds is converted to milliseconds for the seek, for example
        // 45.5 s becomes 45500; a zero or negative value seeks to the start.
        float value = rememberSpot.getCurrentTimeInSeconds(menus.get(currentItem));

        double percentage = rememberSpot.getPercentage(menus.get(currentItem));
        // A finished video starts again from the beginning
        if (percentage >= 1.0) {
          value = 0.0f;
        }

        int val = value > 0.0f ? (int) (value * 1000) : 0;
        player.seekTo(val);
      }
    }
  }

  private void loadAd() {
    Log.d("Video Activity", "loadAd: ");
    // isPauseFromAd keeps onStop from releasing the player while the ad screen is in front, and
    // isResumedFromAd stops onResume from requesting another ad on return.
    AppConstants.isPauseFromAd = true;
    AppConstants.isResumedFromAd = true;
    String channelId = CachingManager.getAppFeed().getSpotxId();
    // Requests one ad with a ten-second wait on a background thread; the result comes back to
    // adLoadingFinished on the main thread.
    AdLoader adLoader = new AdLoader(channelId, 1, 10);
    adLoader.execute();
  }

  /**
   * Records the finished item's spot and logs all four progress milestones for it, since it played
   * to the end. If another item exists, the timed open events are restarted for it, the old player
   * is released and a new one built, and the ad counter is checked. Past the last item the player
   * is stopped and the screen closes.
   */
  private void nextVideo() {
    setRememberSpot(currentItem - 1);
    String title = AppFeedManager.sectionTitle + "|" + menus.get(currentItem - 1).getTitle();
    GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay25", title);
    GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay50", title);
    GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay75", title);
    GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay100", title);
    if (currentItem < menus.size()) {

      GoogleAnalyaticHandler.logEventToGA("Content", "VideoAutoPlay",
          AppFeedManager.sectionTitle + "|" + menus.get(currentItem).getTitle());

      if (!isLocked) {
        GoogleAnalyaticHandler.endTimedEvent("VideoOpen");
        GoogleAnalyaticHandler.startTimedEvent("Content", "VideoOpen",
            AppFeedManager.sectionTitle + "|" + menus.get(currentItem).getTitle());
      } else {
        GoogleAnalyaticHandler.endTimedEvent("VideoOpen");
        GoogleAnalyaticHandler.endTimedEvent("VideoOpenTimedAccess");
        GoogleAnalyaticHandler.startTimedEvent("Content", "VideoOpenTimedAccess",
            AppFeedManager.sectionTitle + "|" + menus.get(currentItem).getTitle());
        GoogleAnalyaticHandler.startTimedEvent("Content", "VideoOpen",
            AppFeedManager.sectionTitle + "|" + menus.get(currentItem).getTitle());
      }

      // The player must be released and nulled first because initializePlayer does nothing while a
      // player exists.
      player.stop();
      player.release();
      player = null;
      initializePlayer(menus.get(currentItem).getContentUrl());
      checkForAd(menus.get(currentItem).getContentUrl());
    } else {
      player.stop();
      finish();
    }
  }

  /**
   * Keeps only items that are not DFP ads and whose type is vid, live or fake (case-insensitive),
   * in original order, then moves currentItem to the clicked item's index in the filtered list.
   */
  private void onlyVidMenu() {
    ArrayList<Menu> items = new ArrayList<>();
    items.addAll(menus);
    Menu mCurrMenu = menus.get(currentItem);
    menus.clear();
    for (int i = 0; i < items.size(); i++) {
      if (!items.get(i).isDfpAd() && ("vid".equalsIgnoreCase(items.get(i).getType()) ||
          "live".equalsIgnoreCase(items.get(i).getType()) ||
          "fake".equalsIgnoreCase(items.get(i).getType())))
        menus.add(items.get(i));
    }

    for (int i = 0; i < menus.size(); i++) {
      if (menus.get(i).getIdentifier().equals(mCurrMenu.getIdentifier())) {
        currentItem = i;
        break;
      }
    }
  }

  /**
   * For a feed that is locked by configuration, the running countdown is cancelled so it cannot
   * close the screen while paused, and the remaining milliseconds are stored unless access has
   * expired, so the next open resumes the countdown from there.
   */
  private void persistTimeOnSharedPreference() {
    if (menus != null && !menus.isEmpty()
        && menus.size() > currentItem) {
      Menu menu = AppFeedManager.getParent(menus.get(currentItem).getIdentifier());
      if (menu != null && menu.isLocked()) {
        if (feedCountDown != null) {
          feedCountDown.cancel();
          feedCountDown = null;
        }
        if (!AppUtils.isExpired(menu, helper)) {
          PersistentManager.setFeedUnLockedTime(menu.getIdentifier(), String.valueOf(persistTime));
        }
      }
    }
  }

  /**
   * Ends the open timers matching the lock state, remembers whether playback was running, and
   * records the window index; a position is recorded only for a non-dynamic window past index
   * zero, and an unseekable window records an unset position.
   */
  private void releasePlayer() {
    if (player != null) {
      if (isLocked) {
        GoogleAnalyaticHandler.endTimedEvent("VideoOpenTimedAccess");
        GoogleAnalyaticHandler.endTimedEvent("VideoOpen");
      } else {
        GoogleAnalyaticHandler.endTimedEvent("VideoOpen");
      }
      shouldAutoPlay = player.getPlayWhenReady();
      shouldRestorePosition = true;
      Timeline timeline = player.getCurrentTimeline();
      if (timeline != null) {
        playerWindow = player.getCurrentWindowIndex();
        if (playerWindow > 0) {
          Timeline.Window window = timeline.getWindow(playerWindow, new Timeline.Window());
          if (!window.isDynamic) {
            shouldRestorePosition = true;
            playerPosition = window.isSeekable ? player.getCurrentPosition() : C.TIME_UNSET;
          }
        }
      }
      player.stop();
      player.release();
      player = null;
    }
  }

  /**
   * Expects the keys written by onSaveInstanceState; the saved index is applied to the list
   * rebuilt in onCreate before the player is created.
   */
  private void restoreState(Bundle savedInstanceState) {
    currentItem = savedInstanceState.getInt("currentItem");
    shouldRestorePosition = savedInstanceState.getBoolean("restorePosition");
    playerWindow = savedInstanceState.getInt("playerWindow");
    playerPosition = savedInstanceState.getLong("playerPosition");
    String url = menus.get(currentItem).getContentUrl();
    initializePlayer(url);
  }

  /**
   * A search hit in a locked feed with unexpired timed access plays alone at index 0. Otherwise
   * only "vid" items whose parent feed is unlocked are kept, and currentItem moves to the clicked
   * item. The local isLocked shadows the field, so the field is left untouched here.
   */
  private void searchOnlyVidMenu() {
    ArrayList<Menu> items = new ArrayList<>();
    items.addAll(menus);
    Menu mCurrMenu = menus.get(currentItem);
    menus.clear();
    Menu parentMenu = AppFeedManager.getParent(mCurrMenu.getIdentifier());
    boolean isLocked = helper.isLocked(parentMenu);
    boolean isExpired = AppUtils.isExpired(parentMenu, helper);
    if (isLocked && !isExpired) {
      menus.add(mCurrMenu);
      currentItem = 0;
    } else {
      for (int i = 0; i < items.size(); i++) {
        parentMenu = AppFeedManager.getParent(items.get(i).getIdentifier());
        isLocked = helper.isLocked(parentMenu);
        boolean isType = items.get(i).getType().equalsIgnoreCase("vid");
        if (isType && !isLocked)
          menus.add(items.get(i));
      }

      for (int i = 0; i < menus.size(); i++) {
        if (menus.get(i).getIdentifier().equals(mCurrMenu.getIdentifier())) {
          currentItem = i;
          break;
        }
      }
    }
  }

  /**
   * Saves position and duration in seconds and logs the milestones reached below 100%. For example
   * 45000 ms of 120000 ms gives 0.375, so per is 37 and only the 25% event is logged. Nothing is
   * saved when the player is gone, still at position zero, or the index is past the list end.
   */
  private void setRememberSpot(int videoItem) {
    if (player != null && player.getCurrentPosition() > 0 && videoItem < menus.size()) {
      RememberSpot.getInstance(this).setRememberSpotForItem(menus.get(videoItem),
          (float) player.getCurrentPosition() / 1000, (float) player.getDuration() / 1000, null);
      float val = (float) player.getCurrentPosition() / player.getDuration();
      val = val * 100;
      int per = (int) (val);

      String title = AppFeedManager.sectionTitle + "|" + menus.get(videoItem).getTitle();

      if (per >= 25 && per < 50) {
        GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay25", title);
      } else if (per >= 50 && per < 75) {
        GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay25", title);
        GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay50", title);
      } else if (per >= 75 && per < 100) {
        GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay25", title);
        GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay50", title);
        GoogleAnalyaticHandler.logEventToGA("Content", "VideoPlay75", title);
      }
    }
  }

  /**
   * A null group means loading failed or timed out; clearing isPauseFromAd lets the next onStop
   * release the player normally.
   */
  private void adLoadingFinished(@Nullable final SpotXAdGroup group) {
    if (group == null) {
      AppConstants.isPauseFromAd = false;
      showNoAdsMessage();
    } else {
      showAd(group);
    }
  }

  private void showNoAdsMessage() {
    Log.d("VideoActivity", "No Ad Found");
  }

  /**
   * Pauses playback before presenting the ad; the observer then resumes playback or rebuilds the
   * player. After back was pressed, no ad is shown and the pause flag is cleared instead.
   */
  private void showAd(final SpotXAdGroup group) {
    if(!isBack) {
      if (player != null) {
        player.setPlayWhenReady(false);
      }

      group.registerObserver(new MySpotXObserver());

      GoogleAnalyaticHandler.logEventToGA("Ads", "AdPlayed");

      InterstitialPresentationController.show(this, group);
    } else {
      AppConstants.isPauseFromAd = false;
    }
  }

  /**
   * The stored value for a feed is empty on first visit, then a millisecond count, "Locked" or
   * "Expired". On first visit a timed-access length of 300 seconds is stored as 300000 and a
   * countdown with one-second ticks starts; a zero length stores "Locked" with no timer. A stored
   * count restarts the countdown from that remainder, while "Expired" starts nothing.
   */
  private void showCounterForLockedFeed(Menu feed) {
    String unLockedTime = PersistentManager.getFeedUnLockedTime(feed.getIdentifier());
    MenuAccess menuAccess = feed.getMenuAccess();
    if (unLockedTime.equals("")) {
      if (menuAccess != null) {
        long timedMillis = menuAccess.getTimed() * 1000;
        if (timedMillis != 0) {
          PersistentManager.setFeedUnLockedTime(feed.getIdentifier(), String.valueOf(timedMillis));
          feedCountDown = new FeedCountDown(timedMillis, 1000);
          feedCountDown.start();
        } else {
          PersistentManager.setFeedUnLockedTime(feed.getIdentifier(), "Locked");
        }
      }
    } else if (!unLockedTime.equals("Expired")) {

      GoogleAnalyaticHandler.meteringStartLogEvent(feed, menus.get(currentItem));

      // Throws NumberFormatException if the stored value is any other non-numeric string, such as
      // "Locked".
      long timeInMillis = Long.valueOf(unLockedTime);
      feedCountDown = new FeedCountDown(timeInMillis, 1000);
      feedCountDown.start();
    }
  }

  /**
   * Loads an ad group off the main thread and hands it back to the activity on completion. Count
   * and timeout come from the caller, and the timeout is in seconds.
   */
  public class AdLoader extends AsyncTask<Void, Void, SpotXAdGroup> {

    private final String _channelId;
    private final int _count;
    private final long _timeout;

    public AdLoader(String channelId, int count, long timeout) {
      this._channelId = channelId;
      this._count = count;
      this._timeout = timeout;
    }

    @Override protected SpotXAdGroup doInBackground(Void... voids) {
      // The skip delay comes from app configuration when positive, otherwise 120 is used.
      if (AppUtils.getVideoAdSkipAfter() > 0) {
        SpotX.setConfigurationValue("skippableTime",
            String.valueOf(AppUtils.getVideoAdSkipAfter()));
      } else {
        SpotX.setConfigurationValue("skippableTime", String.valueOf(120));
      }
      SpotXAdBuilder builder = SpotX.newAdBuilder(this._channelId);
      SpotXAdGroup group;
      // Any failure, including the wait timing out, is logged and turned into a null group, which
      // the activity treats as no ad.
      try {
        group = builder.loadWithCount(this._count).get(this._timeout, TimeUnit.SECONDS);
      } catch (Exception e) {
        Log.e(AdLoader.class.getSimpleName(), "Unable to load SpotX Ad", e);
        group = null;
      }
      return group;
    }

    @Override protected void onPostExecute(@Nullable SpotXAdGroup group) {
      super.onPostExecute(group);
      adLoadingFinished(group);
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  /**
   * Resumes the video when an ad ends, errors or is skipped. If the player was released meanwhile,
   * it is rebuilt from currUrl, which checkForAd set before loading.
   */
  private class MySpotXObserver implements SpotXAdGroup.Observer {

    @Override public void onClick(SpotXAd spotXAd) {
      Log.d("Fake", "onClick: Ad clicked");
    }

    @Override public void onComplete(SpotXAd spotXAd) {
      Log.d("Video Activity", "onComplete: ");
      if (player != null)
        player.setPlayWhenReady(true);
      else
        initializePlayer(currUrl);
    }

    @Override public void onError(SpotXAd spotXAd, Error error) {
      Log.d("Video Activity", "onError: " + error);
      // An ad error is handled exactly like a completed ad, so playback always continues.
      onComplete(spotXAd);
    }

    @Override public void onGroupComplete() {
      if (player != null)
        player.setPlayWhenReady(true);
    }

    @Override public void onGroupStart() {
      Log.d("Video Activity", "onGroupStart: ");
    }

    @Override public void onSkip(SpotXAd spotXAd) {
      Log.d("Video Activity", "onSkip: Ad Skipped");
      if (player != null)
        player.setPlayWhenReady(true);
      else
        initializePlayer(currUrl);
      GoogleAnalyaticHandler.logEventToGA("Ads", "AdSkipped");
    }

    @Override public void onStart(SpotXAd spotXAd) {
      Log.d("Video Activity", "onStart: ");
    }

    @Override public void onTimeUpdate(SpotXAd spotXAd, int i) {
    }
  }

  /**
   * Counts down timed access for a locked feed, saving the remaining milliseconds on each tick so
   * onPause can persist them.
   */
  private class FeedCountDown extends CountDownTimer {

    public FeedCountDown(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    /**
     * When time runs out, the current item's parent feed is marked "Expired", which later opens
     * treat as no longer counting down, and the player screen closes.
     */
    @Override public void onFinish() {
      PersistentManager.setFeedUnLockedTime(AppFeedManager.getParent(menus.get(currentItem).getIdentifier()).getIdentifier(), "Expired");
      GoogleAnalyaticHandler.meteringExpiredLogEvent(menus.get(currentItem));
      finish();
    }

    @Override public void onTick(long millisUntilFinished) {
      persistTime = millisUntilFinished;
      AppUtils.convertSecondsToMinutes(millisUntilFinished);
    }
  }
}
