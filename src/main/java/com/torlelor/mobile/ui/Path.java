package com.torlelor.mobile.ui;

import com.torlelor.mobile.containers.ContainerFactory;
import com.torlelor.mobile.containers.IVector;

/**
 * The <code>Path</code> class provides support for rendering closed figures.
 * 
 * @see com.torlelor.mobile.ui.Renderer#drawPath(Path)
 * 
 */
public class Path {
    /**
     * The x and y vectors grow together, so index i of each forms one point.
     */
    private IVector xCoords = ContainerFactory.factory().newVector();
    private IVector yCoords = ContainerFactory.factory().newVector();

    /**
     * Draw a line from the previous point to the specified point.
     * 
     * @param x the x coordinate of the point
     * @param y the y coordinate of the point
     */
    public void lineTo(float x, float y) {
        // The values are boxed as Float, and vectorToArray relies on that when it casts each
        // element back.
        xCoords.addElement(new Float(x));
        yCoords.addElement(new Float(y));
    }
    
    /**
     * Close the path by drawing a line from the last point to the first point.
     */
    public void close() {
        // Closing an empty path does nothing, and calling close twice appends the first point
        // again.
        if ( xCoords.size() != 0 ) {
            xCoords.addElement(xCoords.get(0));
            yCoords.addElement(yCoords.get(0));
        }
    }

    /**
     * Return an array of x coordinates for all points in this path.
     * 
     * @return an array of x coordinates for this path
     */
    public float[] getXCoordinates() {
        return vectorToArray(xCoords);
    }

    /**
     * Return an array of y coordinates for all points in this path.
     * 
     * @return an array of y coordinates for this path
     */
    public float[] getYCoordinates() {
        return vectorToArray(yCoords);
    }
    
    /**
     * Returns a new array on every call; an empty path gives a zero-length array.
     */
    private static float[] vectorToArray(IVector v) {
        float[] x = new float[v.size()];
        for (int i = 0; i < v.size(); i++) {
            x[i] = ((Float)v.get(i)).floatValue();
        }
        
        return x;
    }
}
