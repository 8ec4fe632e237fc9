package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Font;
import com.torlelor.mobile.ui.Renderable;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

import java.util.Vector;

// LINE CHECK DISABLED: LineLength

/**
 * Lists the plots on a chart.
 */
public class Legend implements Renderable {
    /**
     * Both constants fit in an int, because one billion is below Integer.MAX_VALUE.
     */
    private static final int ONE_BILLION = 1000 * 1000 * 1000;
    private static final int ONE_MILLION = 1000 * 1000;
    private float mLeft;
    private float mTop;
    private int mSelectedIndex = Integer.MIN_VALUE;

    private Vector mLabels = new Vector();
    private Vector mTimeseries = new Vector();
    private Vector mColours = new Vector();
    public Vector mDecimalPlaces = new Vector();
    private final Font mFont;

    /**
     * Constructor.
     *
     * @param font The font.
     */
    public Legend(Font font) {
        mFont = font;
    }

    public void setLeft(float left) {
        mLeft = left;
    }

    public void setTop(float top) {
        mTop = top;
    }

    @Override
    public void render(Renderer renderer) {
        // STYLE CHECK DISABLED:
        float height = 1f * mFont.getHeight();
        int space = renderer.getFontAdvance(" ");

        // Layout (left to right)
        //   mLeft
        //      space
        //      colorBlock
        //      space
        //      label
        //      space
        //      value
        //      space

        float top = mTop + height;
        float colorBlockSize = mFont.getAscent();
        // The widths start at Integer.MIN_VALUE, so the first measured advance always replaces
        // them.
        int labels = Integer.MIN_VALUE;
        int values = Integer.MIN_VALUE;

        // Calculate the widest label.
        for (int idx = 0; idx < mLabels.size(); idx++) {
            String s = (String) mLabels.get(idx);
            int advance = renderer.getFontAdvance(s);

            labels = Math.max(labels, advance);
        }

        String[] valuesAsString = new String[mTimeseries.size()];

        // Calculate the widest value as a string to be displayed.
        for (int idx = 0; idx < mTimeseries.size(); idx++) {
            Timeseries ts = (Timeseries) mTimeseries.get(idx);
            int index = mSelectedIndex;

            // Integer.MIN_VALUE shows the latest point. An index past the end of a shorter series
            // is clamped to that series' last point, so series of different lengths can share one
            // selection.
            if (Integer.MIN_VALUE == index) {
                index = ts.length() - 1;
            } else {
                if (index >= ts.length()) {
                    index = ts.length() - 1;
                }
            }

            double value = ts.get(index);
            // mDecimalPlaces is indexed in step with mTimeseries. addItem keeps all four vectors
            // the same length and in the same order.
            int decimalPlaces = ((Integer) mDecimalPlaces.get(idx)).intValue();
            String label = formatLabel(value, decimalPlaces);

            int advance = renderer.getFontAdvance(label);
            values = Math.max(values, advance);
            valuesAsString[idx] = label;
        }

        // Figure out how wide the legend should be.
        float width = space + colorBlockSize + space + labels + space + values + space;

        // Draw a translucent black background behind the legend
        renderer.setColor(0x80000000);
        // The height covers one font height per item, plus the descent below the last baseline.
        renderer.drawRectangle(mLeft, mTop, mLeft + width, mTop + mLabels.size() * height + mFont.getDescent());

        // Plot the legend items.
        renderer.setColor(0xFFFFFFFF);

        for (int idx = 0; idx < mLabels.size(); idx++) {
            float left = mLeft + space;

            renderer.setColor(((Integer) mColours.get(idx)).intValue());
            // The colour block is a square of ascent height that sits on the text baseline.
            renderer.drawRectangle(left, top - colorBlockSize, left + colorBlockSize, top);

            left += colorBlockSize;
            left += space;

            renderer.setColor(0xFFFFFFFF);
            renderer.drawString((String) mLabels.get(idx), left, top);

            // Values start after the widest label plus a space, so they line up in a column.
            left += labels;
            left += space;

            renderer.drawString(valuesAsString[idx], left, top);
            top += height;
        }
        // STYLE CHECK ENABLED:
    }

    /**
     * Chooses which point in the legend's timeseries is shown.
     *
     * @param index The index of the point to show, or Integer.MIN_VALUE to select the latest
     *        values.
     */
    public void select(int index) {
        mSelectedIndex = index;
    }

    /**
     * Each call appends to all four parallel vectors at the same index.
     */
    public void addItem(String label, Timeseries ts, int decimalPlaces, int argb) {
        mLabels.add(label);
        mTimeseries.add(ts);
        mDecimalPlaces.add(new Integer(decimalPlaces));
        mColours.add(new Integer(argb));
    }

    private String formatLabel(double tick, int decimalPlaces) {
        int scaleFactor = 1;
        String suffix = "";

        // The comparisons are strict, so exactly 1e9 is shown in millions. Values that are
        // negative or at most 1e6 keep a scale factor of 1.
        if (tick > 1e9) {
            scaleFactor = ONE_BILLION;
            suffix = "B";
        } else {
            if (tick > 1e6) {
                scaleFactor = ONE_MILLION;
                suffix = "M";
            }
        }

        return ChartUtils.getTickLabel(tick, decimalPlaces, scaleFactor, suffix);
    }
}
// LINE CHECK ENABLED: LineLength
