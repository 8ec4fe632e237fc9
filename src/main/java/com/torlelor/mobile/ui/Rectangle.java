package com.torlelor.mobile.ui;

/**
 * Rectangle represents a region in the space defined by the coordinate system
 * used by a Renderer.
 * 
 */
public class Rectangle {
	/**
	 * Nothing here keeps left at or below right, or top at or below bottom; the setters and
	 * inflate can leave edges inverted.
	 */
	private float m_left;
	private float m_top;
	private float m_right;
	private float m_bottom;

	/**
	 * Construct a Rectangle with the specified left/top/right/bottom
	 * coordinates.
	 * 
	 * @param left
	 *            the x coordinate of the left edge of the rectangle
	 * @param top
	 *            the y coordinate of the top edge of the rectangle
	 * @param right
	 *            the x coordinate of the right edge of the rectangle
	 * @param bottom
	 *            the y coordinate of the bottom edge of the rectangle
	 */
	public Rectangle(float left, float top, float right, float bottom) {
		m_left = left;
		m_top = top;
		m_right = right;
		m_bottom = bottom;
	}

    /**
     * @return Return the x coordinate of the left edge of this Rectangle.
     */
    public float getLeft() {
        return m_left;
    }

    public void setLeft(float left) {
        this.m_left = left;
    }

	/**
     * @return Return the y coordinate of the top edge of this Rectangle.
     */
	public float getTop() {
		return m_top;
	}

    /**
     * @return Return the x coordinate of the right edge of this Rectangle.
     */
	public float getRight() {
	    return m_right;
    }

	public void setRight(float right) {
        this.m_right = right;
    }

    /**
     * @return Return the y coordinate of the bottom edge of this Rectangle.
     */
	public float getBottom() {
		return m_bottom;
	}

    /**
     * @return Return the width of this Rectangle.
     */
    public float getWidth() {
        // Math.abs makes the width positive even when the edges are inverted, for example left 10
        // and right 4 gives 6.
        return Math.abs( m_right - m_left );
    }

    public void setWidth(float width) {
        // Keeps left fixed and moves right, so a negative width puts right to the left of left.
        m_right = m_left + width;
    }

    /**
     * @return Return the height of this Rectangle.
     */
    public float getHeight() {
        // Like getWidth, an inverted rectangle still reports a positive height.
        return Math.abs( m_bottom - m_top );
    }

    public void setHeight(float height) {
        // Keeps top fixed and moves bottom.
        m_bottom = m_top + height;
    }

	/**
	 * Shift each edge of this rectangle by the specified values.
	 * 
	 * @param deltaLeft
	 *            the amount to add to the left edge
	 * @param deltaTop
	 *            the amount to add to the top edge
	 * @param deltaRight
	 *            the amount to add to the right edge
	 * @param deltaBottom
	 *            the amount to add to the bottom edge
	 */
	public void inflate(float deltaLeft, float deltaTop, float deltaRight,
			float deltaBottom) {
		m_left += deltaLeft;
		m_top += deltaTop;
		m_right += deltaRight;
		m_bottom += deltaBottom;
	}

	/**
	 * Move this rectangle.
	 * 
	 * @param deltaX
	 *            the amount to add to the x coordinate of the left and right
	 *            edges of the rectangle
	 * @param deltaY
	 *            the amount to add to the y coordinate of the top and bottom
	 *            edges of the rectangle
	 */
	public void move(float deltaX, float deltaY) {
		m_left += deltaX;
		m_top += deltaY;
		m_right += deltaX;
		m_bottom += deltaY;
	}

	/**
	 * Return a rectangle which is the union of this rectangle and another.
	 */
	public Rectangle union(Rectangle other) {
	    Rectangle union;
	    if (other == null) {
	        // A null argument yields a copy of this rectangle, never this instance.
	        union = new Rectangle(m_left, m_top, m_right, m_bottom);
	    }
	    else {
	        // Assumes both rectangles have left at or below right and top at or below bottom;
	        // union of (0,0,10,10) and (5,5,20,8) is (0,0,20,10).
	        float left = Math.min(m_left, other.m_left);
	        float top = Math.min(m_top, other.m_top);
	        float right = Math.max(m_right, other.m_right);
	        float bottom = Math.max(m_bottom, other.m_bottom);
	        union = new Rectangle(left, top, right, bottom);
	    }
	    return union;
	}

	public boolean contains(Rectangle other) {
	    // Edges that touch count as contained, so every rectangle contains itself; other must not
	    // be null.
	    return     (m_left <= other.m_left)
                && (m_right >= other.m_right)
                && (m_top <= other.m_top)
                && (m_bottom >= other.m_bottom);
	}

	/**
	 * This overloads rather than overrides Object.equals, so hash-based collections and
	 * equals(Object) calls still use identity.
	 */
	public boolean equals(Rectangle other) {
	    return other != null && m_left == other.m_left
	                && m_top == other.m_top
	                && m_right == other.m_right
	                && m_bottom == other.m_bottom;
	}
}
