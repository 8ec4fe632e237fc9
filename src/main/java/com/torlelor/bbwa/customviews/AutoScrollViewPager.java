/*
 * Adds a setCurrentItem overload that can swap ViewPager's private mScroller, through reflection,
 * for a linear scroller that always runs 500 ms. The original scroller is put back by a handler
 * callback 600 ms later. savedScroller keeps the real original across overlapping calls, so a slow
 * scroller is never restored as if it were the original.
 */
package com.torlelor.bbwa.customviews;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {

	private static final int SMOOTH_SCROLLER_DELAY = 500;
	private static final int SCROLLER_RESTORE_DELAY = 600;

	private Handler handler = new Handler();
	private Scroller savedScroller;

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentItem(int id, boolean smoothScroll,
			boolean customScroller) {
		Field scrollerField = null;
		Scroller oldScroller = null;
		if (customScroller) {
			// Temporarily swap in a slow linear scroller through reflection.
			try {
				scrollerField = ViewPager.class.getDeclaredField("mScroller");
				scrollerField.setAccessible(true);
				oldScroller = (Scroller) scrollerField.get(this);
				// A second call within 600 ms finds the slow scroller still in place; its pending
				// restore is cancelled and the saved original is reused.
				if (oldScroller instanceof SlowMoScroller) {
					handler.removeCallbacksAndMessages(null);
					oldScroller = savedScroller;
				}
				savedScroller = oldScroller;
				scrollerField.set(this, new SlowMoScroller(getContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.setCurrentItem(id, smoothScroll);

		if (customScroller) {
			// The 600 ms delay is longer than the 500 ms scroll, so the restore happens after the
			// scroll is over.
			handler.postDelayed(new RestoreOldScrollerRunnable(scrollerField,
					oldScroller), SCROLLER_RESTORE_DELAY);
		}
	}

	/**
	 * Extended scroller that provides linear scrolling with a fixed duration.
	 */
	private class SlowMoScroller extends Scroller {

		public SlowMoScroller(Context context) {
			super(context, new LinearInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The requested duration is ignored in favour of the fixed value.
			super.startScroll(startX, startY, dx, dy, SMOOTH_SCROLLER_DELAY);
		}
	}

	/**
	 * Simple runnable that can be used to asynchronously restore the pager's
	 * original scroller.
	 */
	private class RestoreOldScrollerRunnable implements Runnable {
		private Field scrollerField;
		private Scroller oldScroller;

		public RestoreOldScrollerRunnable(Field scrollerField,
				Scroller oldScroller) {
			this.scrollerField = scrollerField;
			this.oldScroller = oldScroller;
		}

		@Override
		public void run() {
			// A null scroller means reflection failed, so there is nothing to restore.
			if (oldScroller != null) {
				try {
					scrollerField.set(AutoScrollViewPager.this, oldScroller);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
