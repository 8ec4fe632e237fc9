/*
 * Hosts three tool-setting panels in one frame over the note canvas: a pen-size bar, the eraser
 * settings layout and a text-size bar, all at the top and hidden until setViewMode shows one. The
 * pen and text info objects are held here and pushed to the canvas view whenever a setter or a
 * user drag changes them. Until setCanvasView supplies a canvas, and again after close, setters
 * only store the value and move the bar.
 */
package com.torlelor.bbwa.note;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.settingui.SpenSettingEraserLayout;

/**
 * The note's tool settings popups over the canvas: pen size (mode 1), the eraser panel (mode 2)
 * and text size (mode 3). Settings changed here are applied to the canvas view at once.
 */
public class SettingView extends FrameLayout {

    private static final int MODE_PEN = 1;
    private static final int MODE_ERASER = 2;
    private static final int MODE_TEXT = 3;

    /**
     * Null until setCanvasView and again after close; every setter checks it, so settings made
     * without a canvas are kept only locally.
     */
    private SpenSurfaceView canvasView;
    /**
     * Replaced wholesale by setSpenPenInfo and setTextInfo; the size bars change whichever
     * instance is current and pass it back in.
     */
    private SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
    private SpenSettingTextInfo textInfo = new SpenSettingTextInfo();

    private final SeekBar penSizeBar;
    private final SpenSettingEraserLayout eraserLayout;
    private final SeekBar textSizeBar;

    public SettingView(Context context, RelativeLayout canvasLayout) {
        super(context);
        // Each createSizeBar call adds its bar to this frame, so the bars exist as children before
        // the eraser layout is added.
        penSizeBar = createSizeBar(context, MODE_PEN);
        textSizeBar = createSizeBar(context, MODE_TEXT);
        eraserLayout = new SpenSettingEraserLayout(context, "", canvasLayout);
        addView(eraserLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // Starts with every panel hidden, so the first setViewMode call opens a panel rather than
        // closing it.
        closeSettingView();
    }

    private SeekBar createSizeBar(Context context, final int mode) {
        SeekBar bar = new SeekBar(context);
        // The pen bar runs 0..40 and the text bar 0..60; the listener below raises low values to a
        // floor.
        bar.setMax(mode == MODE_PEN ? 40 : 60);
        bar.setBackgroundColor(0xFFEEEEEE);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setSpenPenInfo and setTextInfo call setProgress, which fires this listener again
                // with fromUser false; returning here stops that echo from applying the setting
                // twice.
                if (!fromUser) {
                    return;
                }
                if (mode == MODE_PEN) {
                    // Clamped to at least 1 for the pen and 8 for text: dragging the text bar to 5
                    // stores size 8, and setTextInfo then moves the bar itself to 8.
                    penInfo.size = Math.max(1, progress);
                    setSpenPenInfo(penInfo);
                } else {
                    textInfo.size = Math.max(8, progress);
                    setTextInfo(textInfo);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return bar;
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        this.canvasView = canvasView;
        eraserLayout.setCanvasView(canvasView);
    }

    public SpenSettingPenInfo getSpenPenInfo() {
        return penInfo;
    }

    public void setSpenPenInfo(SpenSettingPenInfo info) {
        penInfo = info;
        // The float size is truncated for the bar, so 12.7 shows as 12.
        penSizeBar.setProgress((int) info.size);
        if (canvasView != null) {
            canvasView.setPenSettingInfo(info);
        }
    }

    public SpenSettingTextInfo getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(SpenSettingTextInfo info) {
        textInfo = info;
        textSizeBar.setProgress((int) info.size);
        if (canvasView != null) {
            canvasView.setTextSettingInfo(info);
        }
    }

    public void setEraserInfo(SpenSettingEraserInfo info) {
        eraserLayout.setInfo(info);
        if (canvasView != null) {
            canvasView.setEraserSettingInfo(info);
        }
    }

    public void setEraserListener(SpenSettingEraserLayout.EventListener listener) {
        eraserLayout.setEraserListener(listener);
    }

    public SpenSettingEraserLayout getSpenSettingEraserLayout() {
        return eraserLayout;
    }

    /** Opens the popup of the given mode, or closes it if it is already open; subMode is unused. */
    public void setViewMode(int mode, int subMode) {
        // Any mode other than 1, 2 or 3 maps to no panel, so the call only closes everything.
        View view = mode == MODE_PEN ? penSizeBar : mode == MODE_ERASER ? eraserLayout : mode == MODE_TEXT ? textSizeBar : null;
        // Visibility is read before closeSettingView hides all panels, so the same mode twice
        // opens then closes its panel, and switching modes leaves only the new one shown.
        boolean open = view != null && view.getVisibility() == VISIBLE;
        closeSettingView();
        if (view != null && !open) {
            view.setVisibility(VISIBLE);
        }
    }

    public void closeSettingView() {
        penSizeBar.setVisibility(GONE);
        eraserLayout.setVisibility(GONE);
        textSizeBar.setVisibility(GONE);
    }

    public void close() {
        closeSettingView();
        eraserLayout.close();
        // Afterwards setters still update the bars and stored info but reach no canvas until
        // setCanvasView is called again.
        canvasView = null;
    }
}
