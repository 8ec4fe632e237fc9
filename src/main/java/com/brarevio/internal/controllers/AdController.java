/*
 * Base controller that follows one ad's playback through ad-group callbacks and decides when its
 * view shows the close button. The constructor reads the skippable time from settings, registers
 * with the group and starts a one-second timer. The timer counts down only while active, after
 * onStart or play, and pause halts it. The button appears when a time update reaches the skippable
 * time or when the countdown, 1.75 times the duration, runs out; error, complete and skip cancel
 * the timer.
 */
package com.brarevio.internal.controllers;

import com.brarevio.internal.util.SPXLog;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Ad controller
 */
public abstract class AdController implements SpotXAdGroup.Observer {
  private static final String TAG = AdController.class.getSimpleName();
  private static final double ABORT_TIME_PERCENTAGE = 1.75;
  Timer _timer;

  /**
   * Below zero means never skippable; otherwise it is milliseconds, compared against onTimeUpdate
   * values.
   */
  private int _skippableTime = -1;
  /**
   * Read by the timer thread on each tick; ticks change nothing while it is false.
   */
  private boolean _timerActive = false;
  private int _timerSeconds = 0;
  protected SpotXAd.Friend _friend = SpotXAd.friend(this);
  protected SpotXAd _ad;
  protected SpotXAdGroup _adGroup;
  protected View _view;

  /**
   * Ad view
   */
  public interface View {
    void setCloseButtonVisible(boolean visible);
  }

  /**
   * Get current ad
   *
   * @return current ad
   */
  public SpotXAd getAd() {
    return _ad;
  }

  /**
   * Calling it again after the timer is gone only clears the flag.
   */
  private void destroyTimer() {
    _timerActive = false;

    if (_timer != null) {
      _timer.cancel();
      _timer = null;
    }
  }

  private void initTimer() {
    // E.g. a duration of 20 gives ceil(35.0) = 35 ticks.
    _timerSeconds = (int) Math.ceil(_ad.duration * ABORT_TIME_PERCENTAGE);
    _timer = new Timer();
    _timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        if (_timerActive) {
          _timerSeconds--;

          // This runs on the Timer's own thread, so the view is called off the main thread here.
          if (_timerSeconds <= 0) {
            destroyTimer();
            _view.setCloseButtonVisible(true);
          }
        }
      }
    }, 0, 1000);
  }

  private void pauseTimer() {
    _timerActive = false;
  }

  private void startTimer() {
    _timerActive = true;
  }

  /**
   * The ad controller provides core ad logic and communicates with the view directly
   *
   * @param ad      ad
   * @param adGroup ad group
   * @param view    view
   */
  public AdController(SpotXAd ad, SpotXAdGroup adGroup, View view) {
    _ad = ad;
    _adGroup = adGroup;
    _view = view;
    // A missing setting yields "-1", which parses to -1000 and stays negative, so the button is
    // not shown early. A parse failure keeps -1.
    String settingsTime = adGroup.getContext().getSettings().getString("skippableTime", Integer.toString(_skippableTime));

    try {
      _skippableTime = Integer.parseInt(settingsTime) * 1000;
    } catch (Exception exception) {
      SPXLog.w(TAG, "AdController::Exception::" + exception.getMessage());
    }

    _adGroup.registerObserver(this);
    // The timer starts ticking now but idles until startTimer sets the flag.
    initTimer();
  }

  @Override
  public void onGroupStart() {
  }

  @Override
  public void onGroupComplete() {

  }

  @Override
  public void onStart(SpotXAd ad) {
    _view.setCloseButtonVisible(false);
    startTimer();
  }

  @Override
  public void onError(SpotXAd ad, Error error) {
    destroyTimer();
  }

  @Override
  public void onComplete(SpotXAd ad) {
    destroyTimer();
  }

  @Override
  public void onClick(SpotXAd ad) {

  }

  @Override
  public void onSkip(SpotXAd ad) {
    destroyTimer();
  }

  @Override
  public void onTimeUpdate(SpotXAd ad, int second) {
    // E.g. a setting of 5 gives 5000, so any update at 5000 or later shows the button again.
    if (_skippableTime >= 0 && second >= _skippableTime) {
      _view.setCloseButtonVisible(true);
    }
  }

  /**
   * Called after instantiated
   */
  public void load() {
  }

  /**
   * Called when the app should toggle playback to play
   */
  public void play() {
    startTimer();
  }

  /**
   * Called when the app should toggle playback to pause
   */
  public void pause() {
    pauseTimer();
  }

  /**
   * Called to skip the ad
   */
  public void skip() {
  }
}
