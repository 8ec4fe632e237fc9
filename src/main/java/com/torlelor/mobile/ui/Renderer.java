package com.torlelor.mobile.ui;

/**
 * A simple drawing environment for CPU-driven graphics. The drawing environment
 * maintains a coordinate system with an arbitrary origin. The
 * origin point can be in any location and need not be within the
 * Renderer-managed coordinate system.
 * <p>
 * The Renderer maintains a base clipping region and color values. Clipping
 * region and color values can be modified, and previous values retrieved by
 * using the save() and restore() methods.
 */
public interface Renderer {

    /**
     * Colors are packed 0xAARRGGBB, and every constant here has an alpha of 0xff, which means
     * fully opaque.
     */
    public static final int NEARLY_BLACK = 0xff161616;
    public static final int BLACK = 0xff000000;
    public static final int LIGHT_BLUE = 0xff108090;
    public static final int DARK_BLUE = 0xff000f0f;
    public static final int GREY_BOTTOM = 0xff1b1d23;
    public static final int GREY_TOP = 0xff444649;
    public static final int LIGHT_GREY = 0xffd3d3d3;
    public static final int CHART_GREY = 0xff868686;
    public static final int RED = 0xffff0000;
    public static final int DARK_GREY = 0xff404040;
    public static final int GREY = 0xff808080;
    public static final int DEEP_PINK = 0xffff1493;
    public static final int WHITE = 0xffffffff;

    public static final int ORANGE = 0xffff8000;
    public static final int YELLOW = 0xffffff00;
    public static final int GREEN = 0xff00ff00;
    public static final int BLUE = 0xff0000ff;

    /**
     * Set the base clip region for this renderer. The base clip region is used
     * when restore() has been called back to the original save of the instance.
     * 
     * @param rect
     *            a Rectangle object representing the base clip region
     */
    public void setClippingRectangle(Rectangle rect);

    /**
     * Return the base clip region.
     * 
     * @return a Rectangle object representing the base clip region
     */
    public Rectangle getClippingRectangle();

    /**
     * Restore a group of properties which have been previously saved. The
     * current set of properties is replaced with the most recently saved
     * properties. If a set of properties has not been saved, then the set of
     * base properties are restored.
     * 
     * @see #save()
     */
    public void restore();

    /**
     * Save the current properties maintained by the Renderer. Only properties
     * related to drawing of objects are saved. The base clip region is not
     * saved.
     * 
     * @see #restore()
     */
    public void save();

    /**
     * Set the color to be used when drawing objects.
     * 
     * @param argb
     *            color value represented by (0xAARRGGBB)
     */
    public void setColor(int argb);

    /**
     * Component form of setColor; each value is expected to be in the range 0 to 255.
     */
    public void setColor(int alpha, int red, int green, int blue);

    /**
     * Packed 0xAARRGGBB, the same form as setColor.
     */
    public void setBGColor(int argb);
    
    public void setAntiAlias(boolean state);
    

    /**
     * Component form of setBGColor, with each value in the range 0 to 255.
     */
    public void setBGColor(int alpha, int red, int green, int blue);

    /**
     * Draw the border of a rectangle.
     * 
     * @param x
     *            x coordinate of the upper left corner of the rectangle
     * @param y
     *            y coordinate of the upper left corner of the rectangle
     * @param width
     *            width of rectangle
     * @param height
     *            height of rectangle
     */
    public void drawRectangle(float x, float y, float width, float height);

    /**
     * Draw a filled rectangle.
     * 
     * @param x
     *            x coordinate of the upper left corner of the rectangle
     * @param y
     *            y coordinate of the upper left corner of the rectangle
     * @param width
     *            width of rectangle
     * @param height
     *            height of rectangle
     */
    public void fillRectangle(float x, float y, float width, float height);

    /**
     * Fill a circle centered at a given point, with the given radius
     * 
     * @param x
     *            x coordinate of the center
     * @param y
     *            y coordinate of the center
     * @param radius
     *            radius of the circle
     */
    public void fillCircle(float x, float y, float radius);

    /**
     * Draw a line between two points.
     * 
     * @param x1
     *            x coordinate of the first point
     * @param y1
     *            y coordinate of the first point
     * @param x2
     *            x coordinate of the second point
     * @param y2
     *            y coordinate of the second point
     */
    public void drawLine(float x1, float y1, float x2, float y2);

    /**
     * Draw a stippled line between two points.
     * 
     * @param x1 dist from left of image
     */
    public void drawStippleLine(float x1, float x2, float y1, float y2);

    /**
     * Draw a point.
     * 
     * @param x
     *            x location of the point to draw
     * @param y
     *            y location of the point to draw
     */
    public void drawPoint(float x, float y);

    /**
     * Draw a string in the current foreground color.
     * 
     * @param text
     *            text string to draw
     * @param x
     *            x location of the string to draw
     * @param y
     *            y location of the string to draw
     */
    public void drawString(String text, float x, float y);

    /**
     * Get the advance width of a string.
     * 
     * @param string
     *            string to measure
     * @return the advance width of the string, in pixels.
     */
    public int getFontAdvance(String string);

    /**
     * Draw a path.
     * 
     * @param path
     *            the path to draw
     */
    public void drawPath(Path path);

    /**
     * Fill a path.
     * 
     * @param path
     *            the path to fill
     */
    public void fillPath(Path path);

    /**
     * Fill a path with a gradient.
     * 
     * @param path
     *            the path to fill
     * @param fromColor
     *            the initial color of the gradient
     * @param toColor
     *            the terminal color of the gradient
     */
    public void gradientFillPath(Path path, int fromColor, int toColor, float lineX1, float lineX2, int lineY1, float lineY2);

    /** 
    * Fill an arc
    * 
    * @param x
    *    x position of the rectangle
    * @param y
    *    y position of the rectangle
    * @param width
    *           total width of the arc
    * @param height
    *           total height of the arc
    * @param startAngle
    *           angle (in degrees) of the first line
    * @param arcAngle
    *           angle (in degrees) between the two lines
    */
   public void fillArc(float x, float y, float width, float height,
           float startAngle, float arcAngle);
   
}
