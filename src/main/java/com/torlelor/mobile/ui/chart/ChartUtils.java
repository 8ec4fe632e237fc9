/*
 * Formats axis tick values as text: getTickLabel divides a value by a unit factor and writes it
 * with a fixed number of decimal places, using round for half-up rounding.
 */
package com.torlelor.mobile.ui.chart;

import java.util.Vector;

public class ChartUtils
{
    /**
     * With non-zero digits the magnitude is scaled by 10^digits and rounded, e.g. 3.14159 with
     * digits 2 becomes 314, collected as 4, 1, 3 and written as 3.14. With zero digits the value
     * is truncated toward zero, and lvunit is appended only when lvfactor is not 1.
     */
    static String getTickLabel(double what, int digits, long lvfactor, String lvunit)
    {
        if (digits != 0)
        {
            StringBuffer label = new StringBuffer(16);
            
            if (lvfactor != 1)
            {
                what /= lvfactor;
            }
            
            boolean neg = false;
            
            if (what < 0.0)
            {
                neg = true;
                
                what = -what;
            }
    
            double factor = 1;
                
            for (int i = 1; i <= digits; ++i)
            {
                factor *= 10;
            }
            
            what *= factor;
            
            long whatLong = round(what);
            
            Vector vector = new Vector();
            
            while (whatLong > 0)
            {
                vector.addElement(new Long(whatLong % 10));
                
                whatLong /= 10;
            }

            // Pad with zeros so there is always an integer digit and all fractional digits
            while (vector.size() <= digits)
            {
                vector.addElement(new Long(0));
            }
    
            if (neg)
            {
                label.append('-');
            }
            
            for (int i = vector.size(); i > 0; --i)
            {
                // i counts the digits still to write, so the point goes before the last 'digits'
                // of them; the padding makes 5 (from 0.05 with digits 2) print as 0.05.
                if (i == digits)
                {
                    label.append('.');
                }
                
                label.append(((Long)(vector.elementAt(i - 1))).longValue());
            }
            
            if (lvunit != null)
            {
                label.append(lvunit);
            }
            
            return label.toString();
        }
        else
        {
            return (lvfactor == 1 ? String.valueOf((long)what) : String.valueOf((long)what/lvfactor) + lvunit);
        }
    }
    
    /**
     * Rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
     */
    public static long round(double what)
    {
        return (long)(Math.floor(0.5 + what));
    }
}
