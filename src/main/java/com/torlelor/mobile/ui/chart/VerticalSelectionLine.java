/*
 * Draws a stippled vertical line through the centre of the selected point's slot, spanning the
 * full height of the view. Nothing is drawn while getSelectedIndex returns Integer.MIN_VALUE.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

public class VerticalSelectionLine
    extends Plot
{
    private int color;
    
    public VerticalSelectionLine(int color, Timeseries timeSeries, double rangeMin, double rangeMax)
    {
        super(rangeMin, rangeMax, timeSeries);
        
        this.color = color;
    }

    @Override
    public void render(Renderer r)
    {
        int selected = getSelectedIndex();
        if (Integer.MIN_VALUE != selected)
        {        
            Rectangle rectangle = getArea();
            Rectangle view = getView();
            float step = getStep(rectangle);
            // Example: left 0, step 3, selected 10 gives x = 31.5.
            float x = rectangle.getLeft() + (selected * step) + step/2.0f;
            r.setColor(this.color);
            r.drawStippleLine(x, view.getTop(), x, view.getBottom());
        }
    }
}
