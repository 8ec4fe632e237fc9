// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** A text box on a page. Of the span and paragraph infos, font size and colour are drawn. */
public class SpenObjectTextBox extends SpenObjectBase {

    static final int TYPE = 2;

    public static class TextSpanInfo {
        public int startPos;
        public int endPos;
    }

    public static class FontSizeSpanInfo extends TextSpanInfo {
        public float fontSize;
    }

    public static class ForegroundColorSpanInfo extends TextSpanInfo {
        public int foregroundColor;
    }

    public static class BoldStyleSpanInfo extends TextSpanInfo {
        public boolean isBold;
    }

    public static class ItalicStyleSpanInfo extends TextSpanInfo {
        public boolean isItalic;
    }

    public static class UnderlineStyleSpanInfo extends TextSpanInfo {
        public boolean isUnderline;
    }

    public static class FontNameSpanInfo extends TextSpanInfo {
        public String fontName;
    }

    public static class TextDirectionSpanInfo extends TextSpanInfo {
        public int textDirection;
    }

    public static class TextParagraphInfo {
        public int startPos;
        public int endPos;
    }

    public static class IndentLevelParagraphInfo extends TextParagraphInfo {
        public int indentLevel;
    }

    public static class AlignParagraphInfo extends TextParagraphInfo {
        public int align;
    }

    public static class LineSpacingParagraphInfo extends TextParagraphInfo {
        public int type;
        public float lineSpacing;
    }

    private String text = "";
    private float fontSize = 20;
    private int textColor = 0xFF000000;
    private int textStyle;
    private float lineSpacing = 1;
    private ArrayList<TextParagraphInfo> paragraphs = new ArrayList<TextParagraphInfo>();
    private ArrayList<TextSpanInfo> spans = new ArrayList<TextSpanInfo>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextStyle(int style) {
        this.textStyle = style;
    }

    /**
     * Spacing is taken as a multiplier whatever its type, and the last info applies to the whole
     * text, whereas in the SDK the type tells pixels from percent and each info covers only its
     * range.
     */
    public void setParagraph(ArrayList<TextParagraphInfo> paragraphs) {
        this.paragraphs = paragraphs;
        for (TextParagraphInfo info : paragraphs) {
            if (info instanceof LineSpacingParagraphInfo) {
                lineSpacing = ((LineSpacingParagraphInfo) info).lineSpacing;
            }
        }
    }

    /**
     * Only font size and colour are taken, for the whole text, ignoring positions and the bold,
     * italic, underline and font spans, which the SDK applies per range.
     */
    public void setSpan(ArrayList<TextSpanInfo> spans) {
        this.spans = spans;
        for (TextSpanInfo info : spans) {
            if (info instanceof FontSizeSpanInfo) {
                fontSize = ((FontSizeSpanInfo) info).fontSize;
            } else if (info instanceof ForegroundColorSpanInfo) {
                textColor = ((ForegroundColorSpanInfo) info).foregroundColor;
            }
        }
    }

    /**
     * These four setters do nothing in this stub, while the SDK applies read-only, rotation,
     * gravity and auto-fit settings to the box.
     */
    public void setReadOnlyEnabled(boolean readOnly) {
    }

    public void setRotatable(boolean rotatable) {
    }

    public void setGravity(int gravity) {
    }

    public void setAutoFitOption(int option) {
    }

    /** Lays the text out at the box width, as it is drawn. */
    public StaticLayout createLayout() {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setColor(textColor);
        paint.setTypeface(Typeface.defaultFromStyle(textStyle));
        int width = Math.max(1, (int) rect.width());
        return new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacing, 0, false);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(rect.left, rect.top);
        createLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    int type() {
        return TYPE;
    }

    @Override
    void write(DataOutputStream out) throws IOException {
        out.writeFloat(rect.left);
        out.writeFloat(rect.top);
        out.writeFloat(rect.right);
        out.writeFloat(rect.bottom);
        out.writeUTF(text);
        out.writeFloat(fontSize);
        out.writeInt(textColor);
        out.writeInt(textStyle);
        out.writeFloat(lineSpacing);
    }

    @Override
    void readFields(DataInputStream in) throws IOException {
        rect.set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        text = in.readUTF();
        fontSize = in.readFloat();
        textColor = in.readInt();
        textStyle = in.readInt();
        lineSpacing = in.readFloat();
    }
}
