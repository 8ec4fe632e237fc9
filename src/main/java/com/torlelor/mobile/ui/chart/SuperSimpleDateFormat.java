/*
 * Produces a one-character month label: the parent formats the MMM pattern in the default locale
 * into a scratch buffer, and only that buffer's first character is appended.
 */
package com.torlelor.mobile.ui.chart;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

// formats a date as the first letter of its month name
class SuperSimpleDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = -1503396176038205410L;

    public SuperSimpleDateFormat() {
        super("MMM");
    }

    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {

        StringBuffer temp = new StringBuffer();

        // Positions reported through fieldPosition refer to this scratch buffer, not to
        // toAppendTo.
        temp = super.format(date,temp,fieldPosition);

        // An empty result appends nothing, so toAppendTo comes back unchanged.
        if (temp.length() != 0) {
            toAppendTo.append(temp.toString().charAt(0));
        }

        return toAppendTo;
    }
}
