package com.brarevio.internal.videoview;

import android.content.Context;
import android.widget.VideoView;

/** The VideoView that plays video ads, filling the space its parent gives it. */
public class SPXVideoView extends VideoView {

    public SPXVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, EXACTLY and AT_MOST take the spec's size, so the view fills its
        // parent whatever the video's aspect ratio. UNSPECIFIED gives 0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
