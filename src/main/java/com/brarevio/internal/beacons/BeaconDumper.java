/*
 * Sends the VAST tracking requests for one ad as it plays. It observes ad-group events, and for
 * each event it looks up the matching URL set in the creative's tracking events or in the ad's
 * impression and error lists. Each URL becomes a BeaconRequest handed to the context's network
 * manager, and applyMacro expands the URL only when that request builds it. Quartile beacons wait
 * in a deque ordered by offset, and onTimeUpdate drains every entry whose offset has been reached,
 * so each quartile fires once and in order.
 */
package com.brarevio.internal.beacons;

import android.support.annotation.VisibleForTesting;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.Pair;

import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;
import com.brarevio.internal.util.SPXLog;
import com.brarevio.internal.vast.Ad;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

/**
 * Fires the VAST tracking beacons of an ad
 */
public class BeaconDumper implements SpotXAdGroup.Observer {
  private static final String TAG = BeaconDumper.class.getSimpleName();
  /**
   * Pending quartile beacons as (offset in milliseconds, URL set) pairs in rising offset order;
   * entries leave from the head as their offsets pass.
   */
  private final Deque<Pair<Integer, Set<String>>> _q;
  private final SpotXAd.Friend _friend = SpotXAd.friend(this);
  private final SpotXAd _ad;
  private final Ad _vast;
  private final SPXContext _ctx;
  private final String _assetUri;

  public BeaconDumper(SPXContext ctx, SpotXAd ad, String assetUri) {
    this(ctx, ad, assetUri, null, null);
  }

  /**
   * Either the VAST ad or the queue can be injected, and null falls back to the ad's own VAST data
   * or to a queue built from its duration. _vast must be assigned before setupQueue, which reads
   * it through getTrackingEvents.
   */
  public BeaconDumper(SPXContext ctx, SpotXAd ad, String assetUri, Ad vastAd, Deque<Pair<Integer, Set<String>>> queue) {
    _ctx = ctx;
    _ad = ad;
    _vast = vastAd != null ? vastAd : _friend.getVastAd(_ad);
    _assetUri = assetUri;
    _q = queue != null ? queue : setupQueue();
  }

  private Pair<Integer, Set<String>> quartilesFor(String key, double multiplier) {
    // Offset is duration times fraction times 1000, truncated; e.g. a duration of 30 with
    // multiplier 0.5 gives 15000. The set is null when the creative lacks the event, and
    // fireBeacons then skips it.
    return new Pair<>((int) (_ad.duration * multiplier * 1000.0), getTrackingEvents().get(key));
  }

  private Deque<Pair<Integer, Set<String>>> setupQueue() {
    Deque<Pair<Integer, Set<String>>> q = new ArrayDeque<>();
    q.add(quartilesFor("firstQuartile", 1.0f / 4));
    q.add(quartilesFor("midpoint", 2.0f / 4));
    q.add(quartilesFor("thirdQuartile", 3.0f / 4));

    return q;
  }

  protected String applyMacro(String url) {
    String out = url;

    if (out.contains("[CACHEBUSTING]")) {
      // Zero-padded to eight digits, e.g. 42 becomes 00000042. The bound keeps the value below
      // 10^8, so it never exceeds eight digits. Every occurrence in one URL gets the same value,
      // and a new value is drawn on each expansion.
      out = out.replace("[CACHEBUSTING]", String.format("%08d", new Random().nextInt(100000000)));
    }

    if (out.contains("[ASSETURI]")) {
      // String.replace throws on a null replacement, so _assetUri must be non-null whenever the
      // macro appears.
      out = out.replace("[ASSETURI]", _assetUri);
    }

    if (out.contains("[TIMESTAMP]")) {
      TimeZone tz = TimeZone.getTimeZone("UTC");
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.mmmZ");
      // The time is formatted in UTC whatever the device zone is.
      df.setTimeZone(tz);
      String ts = df.format(new Date());
      out = out.replace("[TIMESTAMP]", ts);
    }

    return out;
  }

  /**
   * Null sets are ignored, which covers events the creative lacks. The log records the URL before
   * macro expansion, since expansion happens later in onCreateURL.
   */
  protected void fireBeacons(Set<String> urls) {
    if (urls != null) {

      for (String url : urls) {
        BeaconRequest br = new BeaconRequest(_ctx, url);
        _ctx.getNetworkManager().execute(br);
        log("Beacon Fired: " + url);
      }
    }
  }

  @VisibleForTesting
  protected Map<String, Set<String>> getTrackingEvents() {
    // An empty map when there is no creative makes lookups return null instead of throwing.
    return _vast.getCreative() != null ? _vast.getCreative().trackingEvents : new ArrayMap<String, Set<String>>();
  }

  @VisibleForTesting
  protected void log(String s) {
    SPXLog.v(TAG, s);
  }

  @Override
  public void onClick(SpotXAd ad) {
    fireBeacons(getTrackingEvents().get("clickTracking"));
  }

  @Override
  public void onComplete(SpotXAd ad) {
    fireBeacons(getTrackingEvents().get("complete"));
  }

  @Override
  public void onError(SpotXAd ad, Error error) {
    fireBeacons(_vast.errors);
  }

  @Override
  public void onSkip(SpotXAd ad) {
    // no skip beacon
  }

  @Override
  public void onStart(SpotXAd ad) {
    // Impressions fire first, then start, then creativeView.
    fireBeacons(_vast.impressions);
    fireBeacons(getTrackingEvents().get("start"));
    fireBeacons(getTrackingEvents().get("creativeView"));
  }

  @Override
  public void onTimeUpdate(SpotXAd ad, int second) {
    // Peeking before polling leaves entries that are not yet due in place. A jump past several
    // offsets fires each of them in one call. Offsets are in milliseconds, and the VPAID
    // controller passes milliseconds here.
    while (!_q.isEmpty() && _q.peek().first <= second) {
      Set<String> urls = _q.poll().second;
      fireBeacons(urls);
    }
  }

  @Override
  public void onGroupStart() {
  }

  @Override
  public void onGroupComplete() {
  }

  /**
   * An inner class, so onCreateURL can reach this dumper's applyMacro and asset URI. Nothing is
   * written to the connection, and the result is the response code.
   */
  class BeaconRequest extends NetworkRequest<Integer> {
    private final String TAG = BeaconRequest.class.getSimpleName();
    protected String _url;

    public BeaconRequest(SPXContext ctx, String url) {
      super(ctx);
      _url = url;
    }

    @Override
    protected String onCreateURL() {
      return applyMacro(_url);
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onRequest(HttpURLConnection conn) throws IOException {
    }

    @Override
    protected Integer onResponse(HttpURLConnection connection) throws IOException {
      return connection.getResponseCode();
    }
  }
}
