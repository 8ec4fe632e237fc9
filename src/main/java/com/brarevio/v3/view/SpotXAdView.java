/*
 * Base FrameLayout for one ad's playback view; subclasses supply load, play, pause, skip and
 * dispose. It plays while at least half its area is on screen and pauses otherwise, checking on
 * each scroll change and layout. Lifecycle callbacks are registered on attach and dropped on
 * detach or when its activity is destroyed. It pauses on activity pause and plays again when its
 * own activity resumes. A tap reports a click and opens the creative's click-through in an in-app
 * browser or through ACTION_VIEW, depending on a configuration flag.
 */
package com.brarevio.v3.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brarevio.internal.vast.Ad;
import com.brarevio.internal.vast.Creative;
import com.brarevio.v3.SpotX;
import com.brarevio.v3.SpotXAd;
import com.brarevio.v3.SpotXAdGroup;

public abstract class SpotXAdView extends FrameLayout
  implements ViewTreeObserver.OnScrollChangedListener, Application.ActivityLifecycleCallbacks
{
    /**
     * Share of the view's area that must be on screen for isVisible to return true.
     */
    private static final double MINIMUM_VIEWABLE_PERCENTAGE = .5;
    public static final String TAG = SpotXAdView.class.getSimpleName();

    private final SpotXAd.Friend friend = SpotXAd.friend(SpotXAdView.this);
    private Activity _activity;
    private View _closeButton;

    public int skippableTime = 0;
    public boolean muted = false;

    protected View.OnClickListener _onClickCloseButton = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            skip();
        }
    };

    protected SpotXAd ad;
    protected SpotXAdGroup adGroup;

    private final View.OnTouchListener _onTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Acts only on finger lift, so one tap gives one click; the listener returns true for
            // every event and so consumes all touches.
            if (MotionEvent.ACTION_UP == event.getAction())
            {
                adGroup.trigger.onClick(ad);

                Ad vastAd = friend.getVastAd(ad);
                Creative creative = vastAd.getCreative();
                if (creative != null)
                {
                    String clickThrough = creative.clickThrough;
                    if (clickThrough != null && !clickThrough.isEmpty())
                    {
                        Intent intent = null;
                        // For the in-app browser the URL travels as an intent extra; otherwise the
                        // system picks an app for the URI.
                        if (SpotX.getConfigurationBoolean("use_in_app_browser"))
                        {
                            intent = new Intent(getContext(), InAppBrowserActivity.class);
                            intent.putExtra(InAppBrowserActivity.URL, clickThrough);
                        }
                        else
                        {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(clickThrough));
                        }

                        // Paused before the browser opens, so the ad does not keep playing behind
                        // it.
                        pause();
                        getContext().startActivity(intent);
                    }
                }
            }

            return true;
        }
    };

    /**
     * Being private, these constructors cannot be used to inflate the view from layout XML; only
     * the ad constructor below is reachable.
     */
    private SpotXAdView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    private SpotXAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private SpotXAdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private SpotXAdView(Context context)
    {
        super(context);
    }

    public SpotXAdView(Context context, SpotXAd ad, SpotXAdGroup adGroup)
    {
        super(context);

        this.ad = ad;
        this.adGroup = adGroup;

        setOnTouchListener(_onTouchListener);
    }

    public abstract void dispose();

    /**
     * The on-screen rect from getGlobalVisibleRect is intersected with the view's full bounds at
     * its screen location, and the view counts as visible when the overlap covers at least half
     * its area. A 400×300 view needs 60000 px²: with 200 rows showing, 400×200 = 80000 passes;
     * with 100 rows, 40000 fails.
     */
    public boolean isVisible()
    {
        boolean result = false;
        if (getVisibility() == View.VISIBLE)
        {
            Rect r = new Rect();
            if (getGlobalVisibleRect(r))
            {
                int x = 0;
                int y = 0;
                int location[] = new int[] { x, y };
                getLocationOnScreen(location);
                x = location[0];
                y = location[1];
                Rect viewport = new Rect(x, y, x + getWidth(), y + getHeight());
                double viewPercentage = MINIMUM_VIEWABLE_PERCENTAGE;
                double minSize = getWidth() * getHeight() * viewPercentage;
                Rect bestIntersectionRect = new Rect();
                boolean intersecting = bestIntersectionRect.setIntersect(r, viewport);
                result = intersecting && bestIntersectionRect.width() * bestIntersectionRect.height() >= minSize;
            }
        }
        return result;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        // Unregisters only when the activity holding this view is destroyed.
        if (_activity == activity)
        {
            activity.getApplication().unregisterActivityLifecycleCallbacks(SpotXAdView.this);
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        // Pauses when any activity pauses, while play below waits for this view's own activity to
        // resume.
        pause();
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        if (_activity == activity)
        {
            play();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnScrollChangedListener(this);

        // The context must be an Activity, or this cast throws; it is kept so callbacks can tell
        // this view's activity apart from others.
        _activity = (Activity) getContext();
        _activity.getApplication().registerActivityLifecycleCallbacks(SpotXAdView.this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (_activity != null)
        {
            _activity.getApplication().unregisterActivityLifecycleCallbacks(SpotXAdView.this);
            _activity = null;
        }
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnScrollChangedListener(this);

        // Every detach disposes the subclass player, including removal by removeAd or by a
        // container clearing its children.
        dispose();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Laid out with less than half its area on screen, the ad pauses; a later scroll back into
        // view plays it again.
        if (!isVisible())
        {
            pause();
        }
    }

    @Override
    public void onScrollChanged()
    {
        if (isVisible())
        {
            play();
        }
        else
        {
            pause();
        }
    }

    public abstract void load();

    public abstract void pause();

    public abstract void play();

    /**
     * Wraps the view, centered, in a full-size RelativeLayout with a transparent 80×80 px close
     * button at the top right. The button starts invisible, and the wrapper replaces all existing
     * children of this view.
     */
    protected void setContentView(View view)
    {
        RelativeLayout parent = new RelativeLayout(view.getContext());
        parent.setLayoutParams(new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(lp);
        parent.addView(view);

        Button closeButton = new Button(view.getContext());
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setText("\u274E");
        closeButton.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(80, 80);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(relativeParams);
        parent.addView(closeButton);
        closeButton.setOnClickListener(_onClickCloseButton);
        // Kept for showCloseButton, which needs setContentView to have run first or the field is
        // still null.
        _closeButton = closeButton;

        removeAllViews();
        addView(parent);
    }

    protected void showCloseButton(final boolean visible)
    {
        // Posting to the main looper lets subclasses call this from any thread; hiding uses GONE
        // rather than the INVISIBLE set at creation.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                _closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    public abstract void skip();
}
