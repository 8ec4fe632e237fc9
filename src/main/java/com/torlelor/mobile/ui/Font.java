/*
 * Subclasses supply text metrics: advance width of a string or character, ascent, descent and
 * height.
 */
package com.torlelor.mobile.ui;

public abstract class Font {

    public abstract float getAdvance(String text);
    public abstract float getAdvance(char ch);
    public abstract float getAscent();
    public abstract float getDescent();
    public abstract float getHeight();

}
