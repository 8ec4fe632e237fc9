/*
 * Callback the image loader runs on the UI thread after an uncancelled load decodes a bitmap.
 */
package com.torlelor.bbwa.cache;

public interface LoadImageListener {
    public void onLoadComplete();
}
