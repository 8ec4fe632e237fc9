/*
 * Computes tick values, tick labels and a preferred label width for a numeric axis over a fixed
 * domain. calculateRange pads the domain by 5%, searches for a 1/2/5-times-power-of-ten step that
 * fits the number of labels the area height allows, and picks a k/M/B suffix and a count of
 * fractional digits for the labels. It runs once in the constructor and again from setView
 * whenever the view changes. The getters return the padded bounds and the arrays computed by the
 * latest run.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Font;
import com.torlelor.mobile.ui.Rectangle;

public class ValueAxis extends Axis
{
    private static String[] VALUE_SUFFIXES = { null, "k", "M", "B" };  // 10^0, 10^3, 10^6, 10^9
    
    private static final long[]  VALUE_SCALE_FACTORS = { 1, 1000, 1000000, 1000000000 };
    
    private int fractionalDigitCount;
    private String labelValueSuffix; // could be null
    private long labelValueScaleFactor = 1;
    private double[] ticks;
    private String[] labels;
    private double m_start;
    private double m_end;
    /**
     * The padded bounds and range from the latest calculateRange; m_start and m_end keep the
     * unpadded domain that each recalculation starts from.
     */
    private double m_start2;
    private double m_end2;
    private double m_range2;
    private float m_preferedWidth;

    /**
     * Creates a value axis.
     *
     * @param type The orientation (vertical or horizontal).
     * @param font The label font.
     * @param start The domain start.
     * @param end The domain end.
     */
    public ValueAxis(int type, Font font, double start, double end)
    {
        super(type, font);
        m_start = start;
        m_end = end;
        // Uses a 100 by 100 area so ticks, labels and preferred width exist before any view is
        // set.
        calculateRange(start, end, new Rectangle(0,0, 100,100));
    }

    @Override
    public void setView(Rectangle view)
    {
        Rectangle current = getView();
        // Recalculates only when the view actually differs, because calculateRange rebuilds all
        // tick and label arrays.
        if ((current == null) || !view.equals(current))
        {
            calculateRange(m_start, m_end, view);
            super.setView(view);
        }    
    }

    @Override
    public float getPreferredWidth()
    {
        return m_preferedWidth;    
    }

    private void calculateRange(double start, double end, Rectangle rectangle)
    {
        clearCoarseTicks();
        clearFineTicks();
    
        // Example: start 0, end 200 gives range 200 and padding 10, so end becomes 210 and range
        // 210. Start stays at 0, since only a nonzero start is padded.
        double range = Math.abs(start - end);
        if (range > 0)
        {
            double fivePercent = (range) * 0.05;
            end += fivePercent;
            if (start != 0)
            {
                start -= fivePercent;
            }
            range = Math.abs(start-end);
        }

        m_start2 = start;
        m_end2 = end;
        m_range2 = range;

        // Allows about one label per two font heights, with at least 2. Example: height 100 and
        // font height 10 give 5.
        int yLabels = (int) Math.max(2, rectangle.getHeight() / getFont().getHeight() / 2.0f);
        
        // determine the step size
        double step = 1;

        int scalingFactorLog10 = 0;  // 10^scalingFactorLog10 equals scalingFactor

        if (range > 0)
        {
            double maxPadding = Double.NaN;
            double lastStep = Double.NaN;
            // Tries from yLabels+2 intervals down to 2. Each tentative step range/(interval-1) is
            // scaled into [1,10), rounded down to 1, 2 or 5, and scaled back.
            for (int interval = yLabels + 2; interval >= 2; interval--)
            {
                // tentative step
                double tms = range / (interval - 1);
                double scaledStep = tms;
                double scalingFactor = 1;
                int sfLog10 = 0;

                // scale 1 <= scaledStep < 10
                while (scaledStep < 1.0)
                {
                    // scalingFactor is a power of ten and sfLog10 is its exponent, so a negative
                    // sfLog10 means the step is 10 or larger.
                    scalingFactor *= 10;
                    sfLog10++;
                    scaledStep *= 10;
                }
                while (scaledStep >= 10.0)
                {
                    scalingFactor /= 10;
                    sfLog10--;
                    scaledStep /= 10;
                }

                // round 1,2,5
                double roundStep = 1.0;
                if (scaledStep >= 5.0)
                {
                    roundStep = 5.0;
                }
                else if (scaledStep >= 2.0)
                {
                    roundStep = 2.0;
                }

                double newStep = roundStep / scalingFactor;

                // Neighbouring interval counts often round to the same step, which has already
                // been judged.
                if (!Double.isNaN(lastStep) && (lastStep == newStep))
                {
                    continue;
                }

                lastStep = newStep;

                // could this have covered the range
                double covered = (Math.ceil(m_start2 / newStep) * newStep);
                // how many labels needed
                double remaining  = m_end2 - covered;
                // Counts the ticks from the first multiple of the step at or above the start up to
                // the end. Example: range 210 from 0 and interval 5 give 52.5, rounded to 50, so 5
                // labels (0..200). That fits 5, with padding 4*50/210 ≈ 0.95.
                int labels = 1 + (int) (remaining / newStep);
                if (labels <= yLabels)
                {
                    // Padding is the share of the range the ticks span. The widest fitting
                    // candidate wins, and a span of 1 or more ends the search.
                    double padding = (labels-1) * newStep / range;
                    if (Double.isNaN(maxPadding) || padding > maxPadding)
                    {
                        maxPadding = padding;
                        step = roundStep / scalingFactor;

                        // in case of stepping on the 10^x fractal of .1
                        if (scalingFactor < 1)
                        {
                            step = ChartUtils.round(step);
                        }

                        scalingFactorLog10 = sfLog10;

                        if (padding >= 1.0)
                        {
                            break;
                        }
                    }
                }
            }

            // No candidate fitted the label budget, so the range is split into four unrounded
            // steps.
            if (Double.isNaN(maxPadding))
            {
                step = range / 4.0;
            }
        }

        // first tick value and tick count
        double preStep = Math.ceil(m_start2 / step) * step;
        // The first tick is the smallest multiple of step at or above the padded start.
        double covered = preStep;
        int labels = (int) (1 + (int) ((m_end2 - preStep) / step));

        // set value multipliers

        if (scalingFactorLog10 < 0)
        {
            // compute which magnitude to use 
            int magnitude = Math.min(Math.max(0, (-scalingFactorLog10) / 3), VALUE_SUFFIXES.length - 1);
            // Each magnitude takes three powers of ten off the exponent. Example: step 5000
            // (exponent -3) gives magnitude 1 with "k", a factor of 1000 and exponent 0.
            scalingFactorLog10 += magnitude * 3;

            // steps in the hundreds: use the next suffix with one fractional digit
            if (scalingFactorLog10 == -2 && magnitude + 1 < VALUE_SUFFIXES.length)
            {
                // Example: step 200 (exponent -2) moves up to "k" with exponent 1, so the label
                // reads 0.2k.
                scalingFactorLog10 += 3;
                magnitude++;
                fractionalDigitCount = 1;
            }
            else
            {
                fractionalDigitCount = 0;
            }
            labelValueSuffix = VALUE_SUFFIXES[magnitude];
            labelValueScaleFactor = VALUE_SCALE_FACTORS[magnitude];
        }
        else 
        {
            // A positive exponent means the step is below 1. Example: step 0.2 has exponent 1, so
            // one fractional digit.
            fractionalDigitCount = scalingFactorLog10;
            labelValueSuffix = null;
            labelValueScaleFactor = 1;
        }

        if (scalingFactorLog10 <= 0)
        {
            // no negative fractional digit count
            scalingFactorLog10 = 0;
        }
        // The clamped exponent sets the digit count used for every label below.
        fractionalDigitCount = scalingFactorLog10;

        ticks = new double[labels];
        this.labels = new String[labels];

        float maxLabelAdvance = 0;
        Font font = getFont();
        float negativeLabelWorstCasePaddingWidth = 0;

        // if this range contains negative values pre-calculate width for '-'
        if (covered < 0)
        {
            // When the first tick is negative, nonnegative labels get the width of a '-' added, so
            // they are measured as if they carried a sign.
            negativeLabelWorstCasePaddingWidth = font.getAdvance('-');
        }

        for (int i = 0; i < this.labels.length; i++)
        {
            double value = covered + i * step;
            ticks[i] = value;

            String label = ChartUtils.getTickLabel(
                    value, 
                    fractionalDigitCount, 
                    labelValueScaleFactor, 
                    labelValueSuffix);
            this.labels[i] = label;

            maxLabelAdvance = Math.max(
                    maxLabelAdvance,
                    font.getAdvance(label) + (value >= 0 ? negativeLabelWorstCasePaddingWidth : 0));
        }
        
        // 4 points so the label does not stick to the border, plus the width of '-'
        float spaceSize = 4.0F;        
        m_preferedWidth = spaceSize + font.getAdvance('-') + maxLabelAdvance;
    }
    
    @Override
    public double getMinimum()
    {
        return m_start2;
    }

    @Override
    public double getMaximum()
    {
        return m_end2;
    }

    @Override
    public double getRange()
    {
        return m_range2;
    }

    @Override
    protected double[] getTicks()
    {
        return this.ticks;
    }

    @Override
    protected String[] getLabels()
    {
        return this.labels;
    }
}
