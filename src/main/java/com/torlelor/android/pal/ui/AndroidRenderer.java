/*
 * Draws the platform-neutral Renderer calls onto an Android Canvas with one shared Paint, so color
 * and flag changes carry into every later draw that uses it. The stipple line and gradient fill
 * draw with copies of that Paint instead. Neutral paths become Android paths in
 * palPathToAndroidPath before drawing, and save and restore bracket Canvas state such as the clip.
 */
package com.torlelor.android.pal.ui;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.torlelor.mobile.ui.Path;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;

public class AndroidRenderer implements Renderer {

    private Canvas m_canvas;
    private Paint m_paint;

    public AndroidRenderer(Canvas canvas, Paint paint) {
        m_canvas = canvas;
        m_paint = paint;
    }

    @Override
    public void save() {
        m_canvas.save();
    }

    @Override
    public void restore() {
        m_canvas.restore();
    }

    @Override
    public int getFontAdvance(String what) {
        // measureText returns a float width and the cast truncates it, so a width of 12.7 comes
        // back as 12.
        return (int)m_paint.measureText(what);
    }

    @Override
    public void setAntiAlias(boolean on) {
        int flags = m_paint.getFlags();
        // Other flag bits already on the Paint are kept; the anti-alias bit is ORed in only when
        // on is true.
        if (on)
            flags |= Paint.ANTI_ALIAS_FLAG;
        m_paint.setFlags(flags);
    }

    @Override
    public void setColor(int color) {
        m_paint.setColor(color);
    }

    @Override
    public void setColor(int alpha, int red, int green, int blue) {
        //TODO: PAL FIXME
    }

    @Override
    public void setBGColor(int color) {
        //TODO: PAL FIXME
    }

    @Override
    public void setBGColor(int alpha, int red, int green, int blue) {
        //TODO: PAL FIXME
    }

    @Override
    public void drawStippleLine(float x1, float y1, float x2, float y2) {
        // Copying the Paint keeps the dash effect off the shared Paint; the {2, 2} intervals draw
        // 2 units, then skip 2 units, starting at phase 0.
        Paint p = new Paint(m_paint);
        p.setPathEffect(new DashPathEffect(new float[] {2, 2}, 0));
        m_canvas.drawLine(x1, y1, x2, y2, p);
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2) {
        m_canvas.drawLine(x1, y1, x2, y2, m_paint);
    }

    @Override
    public void drawRectangle(float left, float top, float right, float bottom) {
        m_canvas.drawRect(left, top, right, bottom, m_paint);
    }

    @Override
    public void drawString(String str, float x, float y) {
        m_canvas.drawText(str, x, y, m_paint);
    }

    @Override
    public void fillArc(float x, float y, float width, float height,
            float startAngle, float arcAngle) {
        //TODO: PAL FIXME
    }

    @Override
    public void fillRectangle(float x, float y, float width, float height) {
        //TODO: PAL FIXME
    }

    @Override
    public void fillCircle(float x, float y, float radius) {
        m_canvas.drawCircle(x, y, radius, m_paint);
    }

    @Override
    public void drawPoint(float x, float y) {
        m_canvas.drawPoint(x, y, m_paint);
    }

    @Override
    public Rectangle getClippingRectangle() {
        // TODO: PAL FIXME
        return null;
    }

    @Override
    public void setClippingRectangle(Rectangle rectangle) {
        // Canvas.clipRect intersects with the current clip, so repeated calls can only shrink it;
        // a save before and a restore after bring the earlier clip back.
        m_canvas.clipRect(rectangle.getLeft(),
                          rectangle.getTop(),
                          rectangle.getRight(),
                          rectangle.getBottom());
    }

    @Override
    public void drawPath(Path path) {
        //TODO: PAL FIXME
    }

    @Override
    public void fillPath(com.torlelor.mobile.ui.Path p) {
        android.graphics.Path path = palPathToAndroidPath(p);
        m_canvas.drawPath(path, m_paint);
    }

    @Override
    public void gradientFillPath(com.torlelor.mobile.ui.Path p, int startColor,
            int endColor, float startX, float startY, int endX, float endY) {
        // CLAMP repeats the start color before the start point and the end color past the end
        // point; endX is an int and is widened to float here.
        LinearGradient gradient = new LinearGradient(startX, startY, endX, endY,
                                                     startColor, endColor, Shader.TileMode.CLAMP);
        // The shader goes on a copy, so later fills with the shared Paint stay solid.
        Paint p2 = new Paint(m_paint);
        p2.setShader(gradient);
        android.graphics.Path path = palPathToAndroidPath(p);
        m_canvas.drawPath(path, p2);
    }

    
    /**
     * Starts from a new path, moving to the first point and drawing lines through the rest.
     * yCoords must be at least as long as xCoords.
     */
    private android.graphics.Path palPathToAndroidPath(com.torlelor.mobile.ui.Path path) 
    {
		float[] xCoords = path.getXCoordinates(); 
		float[] yCoords = path.getYCoordinates();

		android.graphics.Path p = new android.graphics.Path(); 
		// Example: x {0, 10, 10} and y {0, 0, 5} give moveTo(0, 0), lineTo(10, 0), lineTo(10, 5);
		// empty arrays give an empty path.
		for (int i = 0; i < xCoords.length; i++) {
		    if (i == 0)
		        p.moveTo(xCoords[i], yCoords[i]);
		    else
		        p.lineTo(xCoords[i], yCoords[i]);
		}
		    
		return p;
		
    }
}
