// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** An object on a page: a text box or a stroke. */
public abstract class SpenObjectBase {

    protected RectF rect = new RectF();

    public RectF getRect() {
        return new RectF(rect);
    }

    public void setRect(RectF rect, boolean regionOnly) {
        this.rect = new RectF(rect);
    }

    public abstract void draw(Canvas canvas);

    abstract int type();

    abstract void write(DataOutputStream out) throws IOException;

    static SpenObjectBase read(DataInputStream in) throws IOException {
        int type = in.readInt();
        SpenObjectBase object = type == SpenObjectTextBox.TYPE ? new SpenObjectTextBox() : new SpenObjectStroke();
        object.readFields(in);
        return object;
    }

    abstract void readFields(DataInputStream in) throws IOException;
}
