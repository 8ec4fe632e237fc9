package com.torlelor.android.optional.interfaces;

import com.torlelor.android.optional.exceptions.OptionalTransformException;

/**
 * Interface that makes a transformation call only available if the device supports the transformer.
 */
public interface IOptionalTransformer {
    /**
     * Runs the transformation and returns its result. Any failure is wrapped in
     * OptionalTransformException.
     */
    String transform() throws OptionalTransformException;
}
