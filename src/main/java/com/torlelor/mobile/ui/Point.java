package com.torlelor.mobile.ui;

/**
 * A point in the coordinate system used by a Renderer.
 */
public class Point {
    /**
     * Both coordinates are fixed at construction and have no setters, so a Point can be shared.
     */
    private final float m_x;
    private final float m_y;

    public Point(float x, float y) {
        m_x = x;
        m_y = y;
    }

    public float getX() {
        return m_x;
    }

    public float getY() {
        return m_y;
    }
}
