// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;

/** The eraser settings panel: an eraser size bar and a "Clear all" button. */
public class SpenSettingEraserLayout extends LinearLayout {

    public interface EventListener {
        void onClearAll();
    }

    private SpenSurfaceView canvasView;
    private SpenSettingEraserInfo info = new SpenSettingEraserInfo();
    private EventListener listener;
    private final SeekBar sizeBar;

    /**
     * customImagePath and canvasLayout are ignored in this stub, which shows only a plain seek bar
     * and button; the SDK's panel takes its images from customImagePath.
     */
    public SpenSettingEraserLayout(Context context, String customImagePath, RelativeLayout canvasLayout) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFEEEEEE);
        sizeBar = new SeekBar(context);
        sizeBar.setMax(100);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    info.size = Math.max(1, progress);
                    if (canvasView != null) {
                        canvasView.setEraserSettingInfo(info);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(sizeBar);
        Button clearAll = new Button(context);
        clearAll.setText("Clear all");
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClearAll();
                }
            }
        });
        addView(clearAll);
    }

    public void setCanvasView(SpenSurfaceView canvasView) {
        this.canvasView = canvasView;
    }

    public void setInfo(SpenSettingEraserInfo info) {
        this.info = info;
        sizeBar.setProgress((int) info.size);
    }

    public SpenSettingEraserInfo getInfo() {
        return info;
    }

    public void setEraserListener(EventListener listener) {
        this.listener = listener;
    }

    public void close() {
        canvasView = null;
        listener = null;
    }
}
