/*
 * Checked exception that wraps the Exception it is given as its cause;
 * IOptionalTransformer.transform declares it.
 */
package com.torlelor.android.optional.exceptions;

public class OptionalTransformException extends Exception {
    private static final long serialVersionUID = 8376970913768837151L;

    public OptionalTransformException(Exception ex) {
        super(ex);
    }

}
