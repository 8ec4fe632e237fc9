// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

/**
 * Shows a page and edits it with the pen: the action set for the touching tool (finger or
 * stylus) draws strokes, erases strokes, or adds text; text boxes are edited through a
 * SpenControlTextBox and the keyboard. No zoom or pan: the page is drawn at 1:1.
 */
public class SpenSurfaceView extends View {

    public static final int TOOL_FINGER = 1;
    public static final int TOOL_SPEN = 2;

    public static final int ACTION_NONE = 0;
    public static final int ACTION_GESTURE = 1;
    public static final int ACTION_STROKE = 2;
    public static final int ACTION_ERASER = 3;
    public static final int ACTION_SELECTION = 5;
    public static final int ACTION_TEXT = 6;

    private SpenPageDoc page;
    private SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
    private SpenSettingTextInfo textInfo = new SpenSettingTextInfo();
    private SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
    private int fingerAction = ACTION_GESTURE;
    private int spenAction = ACTION_STROKE;
    private SpenControlBase control;
    private SpenObjectStroke currentStroke;

    private SpenControlListener controlListener;
    private SpenTouchListener touchListener;
    private SpenTextChangeListener textChangeListener;

    public SpenSurfaceView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPageDoc(SpenPageDoc page, boolean update) {
        closeControl();
        this.page = page;
        if (update) {
            update();
        }
    }

    /**
     * Ignored in this stub, so the page always stays at 1:1; the SDK's surface view turns pinch
     * zoom on or off with this flag.
     */
    public void setZoomable(boolean zoomable) {
    }

    /**
     * Ignored in this stub, which draws no scroll bars; the SDK's view shows or hides them.
     */
    public void setScrollBarEnabled(boolean enabled) {
    }

    /**
     * Fixed at 1 here because this stub never zooms; the SDK's view reports its current zoom
     * ratio.
     */
    public float getZoomRatio() {
        return 1;
    }

    /**
     * Always (0, 0) here because this stub never pans; the SDK's view returns its current pan
     * position.
     */
    public PointF getPan() {
        return new PointF(0, 0);
    }

    public SpenSettingPenInfo getPenSettingInfo() {
        return penInfo;
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        penInfo = info;
    }

    public SpenSettingTextInfo getTextSettingInfo() {
        return textInfo;
    }

    public void setTextSettingInfo(SpenSettingTextInfo info) {
        textInfo = info;
    }

    public SpenSettingEraserInfo getEraserSettingInfo() {
        return eraserInfo;
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        eraserInfo = info;
    }

    public int getToolTypeAction(int toolType) {
        return toolType == TOOL_FINGER ? fingerAction : spenAction;
    }

    public void setToolTypeAction(int toolType, int action) {
        if (toolType == TOOL_FINGER) {
            fingerAction = action;
        } else {
            spenAction = action;
        }
    }

    public void setControlListener(SpenControlListener listener) {
        controlListener = listener;
    }

    public void setTouchListener(SpenTouchListener listener) {
        touchListener = listener;
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
        textChangeListener = listener;
    }

    /**
     * The listener is dropped, so onChanged is never called in this stub; the SDK's view calls it
     * when its color picker takes a color.
     */
    public void setColorPickerListener(SpenColorPickerListener listener) {
    }

    /**
     * The listener is dropped, so onDetached is never called here; the SDK's view reports the S
     * Pen being pulled out or put back.
     */
    public void setPenDetachmentListener(SpenPenDetachmentListener listener) {
    }

    public SpenControlBase getControl() {
        return control;
    }

    /** Closes the open control, if any, and tells the control listener. */
    public void closeControl() {
        if (control != null) {
            SpenControlBase closing = control;
            control = null;
            if (controlListener != null) {
                ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
                if (closing instanceof SpenControlTextBox) {
                    list.add(((SpenControlTextBox) closing).getObject());
                }
                controlListener.onClosed(list);
            }
            invalidate();
        }
    }

    /** Redraws the page; an object selected on the page since the last update gets a control. */
    public void update() {
        if (page != null) {
            SpenObjectBase selected = page.takeSelectedObject();
            if (selected instanceof SpenObjectTextBox) {
                openTextControl((SpenObjectTextBox) selected);
            }
        }
        invalidate();
    }

    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] info) {
        invalidate();
    }

    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] info) {
        invalidate();
    }

    public void close() {
        closeControl();
        page = null;
    }

    void onSelectionChanged(int start, int end) {
        if (textChangeListener != null) {
            textChangeListener.onSelectionChanged(start, end);
        }
    }

    private void openTextControl(SpenObjectTextBox textBox) {
        closeControl();
        if (textBox.getText().length() == 0) {
            textBox.setFontSize(textInfo.size);
            textBox.setTextColor(textInfo.color);
        }
        ArrayList<SpenObjectBase> list = new ArrayList<SpenObjectBase>();
        list.add(textBox);
        RectF r = textBox.getRect();
        ArrayList<Rect> rects = new ArrayList<Rect>();
        rects.add(new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom));
        if (controlListener == null || controlListener.onCreated(list, rects, new ArrayList<SpenContextMenuItemInfo>(),
                new ArrayList<Integer>(), 0, new PointF(r.left, r.top))) {
            control = new SpenControlTextBox(this, page, textBox);
            requestFocus();
            if (textChangeListener != null) {
                textChangeListener.onFocusChanged(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null && touchListener.onTouch(this, event)) {
            return true;
        }
        if (page == null) {
            return false;
        }
        int tool = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS ? TOOL_SPEN : TOOL_FINGER;
        int action = getToolTypeAction(tool);
        float x = event.getX();
        float y = event.getY();
        if (action == ACTION_STROKE) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    closeControl();
                    currentStroke = new SpenObjectStroke(penInfo.color, penInfo.size);
                    currentStroke.addPoint(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentStroke != null) {
                        currentStroke.addPoint(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentStroke != null) {
                        currentStroke.addPoint(x, y);
                        page.appendObject(currentStroke);
                        currentStroke = null;
                    }
                    break;
                default:
                    break;
            }
            invalidate();
            return true;
        } else if (action == ACTION_ERASER) {
            for (SpenObjectBase object : page.getObjectList()) {
                if (object instanceof SpenObjectStroke && ((SpenObjectStroke) object).isNear(x, y, eraserInfo.size / 2)) {
                    page.removeObject(object);
                }
            }
            invalidate();
            return true;
        } else if (action == ACTION_TEXT || action == ACTION_SELECTION) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                for (SpenObjectBase object : page.getObjectList()) {
                    if (object instanceof SpenObjectTextBox && object.getRect().contains(x, y)) {
                        openTextControl((SpenObjectTextBox) object);
                        return true;
                    }
                }
                closeControl();
            }
            return true;
        }
        // ACTION_GESTURE and ACTION_NONE end here unhandled, so a finger set to gesture neither
        // pans nor zooms in this stub, unlike the SDK's view.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (control instanceof SpenControlTextBox) {
            SpenControlTextBox textControl = (SpenControlTextBox) control;
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                textControl.deleteBackward();
                return true;
            }
            int c = event.getUnicodeChar();
            if (c != 0) {
                textControl.appendText(String.valueOf((char) c));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page != null) {
            page.draw(canvas);
        }
        if (currentStroke != null) {
            currentStroke.draw(canvas);
        }
    }
}
