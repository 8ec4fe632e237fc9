// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** A pen stroke: its points, colour and width. */
public class SpenObjectStroke extends SpenObjectBase {

    static final int TYPE = 1;

    private final ArrayList<PointF> points = new ArrayList<PointF>();
    private int color = 0xFF000000;
    private float penSize = 1;

    public SpenObjectStroke() {
    }

    public SpenObjectStroke(int color, float penSize) {
        this.color = color;
        this.penSize = penSize;
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
        if (points.size() == 1) {
            rect.set(x, y, x, y);
        } else {
            rect.union(x, y);
        }
    }

    /** True if the point lies within distance of any point of this stroke. */
    public boolean isNear(float x, float y, float distance) {
        for (PointF p : points) {
            if (Math.hypot(p.x - x, p.y - y) <= distance + penSize / 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RectF getRect() {
        RectF r = new RectF(rect);
        r.inset(-penSize / 2, -penSize / 2);
        return r;
    }

    /**
     * Every stroke is drawn as straight segments of one fixed width and colour; the pen type and
     * per-point pressure that SDK strokes carry play no part here.
     */
    @Override
    public void draw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(penSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        if (points.size() == 1) {
            path.lineTo(points.get(0).x + 0.1f, points.get(0).y);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    int type() {
        return TYPE;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeInt(color);
        out.writeFloat(penSize);
        out.writeInt(points.size());
        for (PointF p : points) {
            out.writeFloat(p.x);
            out.writeFloat(p.y);
        }
    }

    @Override
    void readFields(DataInputStream in) throws IOException {
        color = in.readInt();
        penSize = in.readFloat();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            addPoint(in.readFloat(), in.readFloat());
        }
    }
}
