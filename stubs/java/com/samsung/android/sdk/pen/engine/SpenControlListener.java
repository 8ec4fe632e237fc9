// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

public interface SpenControlListener {
    boolean onCreated(ArrayList<SpenObjectBase> objectList, ArrayList<Rect> relativeRectList,
            ArrayList<SpenContextMenuItemInfo> menu, ArrayList<Integer> styleList, int pressType, PointF point);

    void onRectChanged(RectF rect, SpenObjectBase object);

    void onRotationChanged(float angle, SpenObjectBase object);

    boolean onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId);

    boolean onClosed(ArrayList<SpenObjectBase> objectList);

    void onObjectChanged(ArrayList<SpenObjectBase> objectList);
}
