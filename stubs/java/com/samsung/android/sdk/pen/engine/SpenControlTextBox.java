// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

/** Edits a text box's text at a cursor, with an optional selection [selStart, cursor). */
public class SpenControlTextBox extends SpenControlBase {

    private final SpenObjectTextBox textBox;
    private final SpenPageDoc page;
    private int cursor;
    private int selStart;

    SpenControlTextBox(SpenSurfaceView surfaceView, SpenPageDoc page, SpenObjectTextBox textBox) {
        super(surfaceView);
        this.page = page;
        this.textBox = textBox;
        this.cursor = textBox.getText().length();
        this.selStart = cursor;
    }

    public SpenObjectTextBox getObject() {
        return textBox;
    }

    @Override
    public String getText(boolean selectedOnly) {
        String text = textBox.getText();
        if (!selectedOnly) {
            return text;
        }
        return selStart == cursor ? null : text.substring(Math.min(selStart, cursor), Math.max(selStart, cursor));
    }

    @Override
    public void appendText(String text) {
        removeText();
        String old = textBox.getText();
        textBox.setText(old.substring(0, cursor) + text + old.substring(cursor));
        cursor += text.length();
        selStart = cursor;
        page.notifyObjectChanged();
        surfaceView.update();
    }

    @Override
    public void removeText() {
        if (selStart != cursor) {
            int start = Math.min(selStart, cursor);
            int end = Math.max(selStart, cursor);
            String old = textBox.getText();
            textBox.setText(old.substring(0, start) + old.substring(end));
            cursor = start;
            selStart = start;
            page.notifyObjectChanged();
            surfaceView.update();
        }
    }

    /** Deletes the selection, or the character before the cursor. */
    void deleteBackward() {
        if (selStart == cursor && cursor > 0) {
            selStart = cursor - 1;
        }
        removeText();
    }

    @Override
    public void selectAllText() {
        selStart = 0;
        cursor = textBox.getText().length();
        surfaceView.onSelectionChanged(selStart, cursor);
    }

    @Override
    public int getTextCursorPosition() {
        return cursor;
    }

    @Override
    public void setTextCursorPosition(int position) {
        cursor = Math.max(0, Math.min(position, textBox.getText().length()));
        selStart = cursor;
    }
}
