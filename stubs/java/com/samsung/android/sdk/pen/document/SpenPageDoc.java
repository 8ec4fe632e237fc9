// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.document;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/** One page of a note: its objects in drawing order, a background colour and an undo history. */
public class SpenPageDoc {

    public interface HistoryListener {
        void onCommit(SpenPageDoc page);

        void onUndoable(SpenPageDoc page, boolean isUndoable);

        void onRedoable(SpenPageDoc page, boolean isRedoable);
    }

    /** One undone or redone step: the object added (added) or removed (!added). */
    public static class HistoryUpdateInfo {
        public final SpenObjectBase object;
        public final boolean added;

        HistoryUpdateInfo(SpenObjectBase object, boolean added) {
            this.object = object;
            this.added = added;
        }
    }

    private final SpenNoteDoc note;
    private String id = UUID.randomUUID().toString();
    private final int width;
    private final int height;
    private int backgroundColor = 0xFFFFFFFF;
    private int backgroundImageMode;
    private final ArrayList<SpenObjectBase> objects = new ArrayList<SpenObjectBase>();
    private final ArrayList<HistoryUpdateInfo> undoStack = new ArrayList<HistoryUpdateInfo>();
    private final ArrayList<HistoryUpdateInfo> redoStack = new ArrayList<HistoryUpdateInfo>();
    private HistoryListener historyListener;
    private SpenObjectBase selectedObject;

    SpenPageDoc(SpenNoteDoc note, int width, int height) {
        this.note = note;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        note.changed = true;
    }

    /**
     * The mode is only stored and saved here and never affects drawing, whereas in the SDK it sets
     * how a background image is fitted to the page.
     */
    public void setBackgroundImageMode(int mode) {
        backgroundImageMode = mode;
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return new ArrayList<SpenObjectBase>(objects);
    }

    public void appendObject(SpenObjectBase object) {
        objects.add(object);
        commit(new HistoryUpdateInfo(object, true));
    }

    public void removeObject(SpenObjectBase object) {
        if (objects.remove(object)) {
            if (selectedObject == object) {
                selectedObject = null;
            }
            commit(new HistoryUpdateInfo(object, false));
        }
    }

    public void removeAllObject() {
        for (SpenObjectBase object : new ArrayList<SpenObjectBase>(objects)) {
            removeObject(object);
        }
    }

    public void selectObject(SpenObjectBase object) {
        selectedObject = object;
    }

    /** The object selected with selectObject, taken once by the surface view that opens a control on it. */
    public SpenObjectBase takeSelectedObject() {
        SpenObjectBase object = selectedObject;
        selectedObject = null;
        return object;
    }

    /** Marks the note changed after an object's content was edited in place. */
    public void notifyObjectChanged() {
        note.changed = true;
    }

    /** The union of all objects' rectangles; an empty rectangle at the origin for an empty page. */
    public RectF getDrawnRectOfAllObject() {
        RectF result = null;
        for (SpenObjectBase object : objects) {
            if (result == null) {
                result = object.getRect();
            } else {
                result.union(object.getRect());
            }
        }
        return result == null ? new RectF() : result;
    }

    public void setHistoryListener(HistoryListener listener) {
        historyListener = listener;
    }

    public void clearHistory() {
        undoStack.clear();
        redoStack.clear();
        notifyHistory();
    }

    public boolean isUndoable() {
        return !undoStack.isEmpty();
    }

    public boolean isRedoable() {
        return !redoStack.isEmpty();
    }

    public HistoryUpdateInfo[] undo() {
        if (undoStack.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        HistoryUpdateInfo step = undoStack.remove(undoStack.size() - 1);
        apply(step, !step.added);
        redoStack.add(step);
        notifyHistory();
        return new HistoryUpdateInfo[] { step };
    }

    public HistoryUpdateInfo[] redo() {
        if (redoStack.isEmpty()) {
            return new HistoryUpdateInfo[0];
        }
        HistoryUpdateInfo step = redoStack.remove(redoStack.size() - 1);
        apply(step, step.added);
        undoStack.add(step);
        notifyHistory();
        return new HistoryUpdateInfo[] { step };
    }

    /** Draws the background and every object. */
    public void draw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        for (SpenObjectBase object : objects) {
            object.draw(canvas);
        }
    }

    private void apply(HistoryUpdateInfo step, boolean add) {
        if (add) {
            objects.add(step.object);
        } else {
            objects.remove(step.object);
        }
        note.changed = true;
    }

    private void commit(HistoryUpdateInfo step) {
        undoStack.add(step);
        redoStack.clear();
        note.changed = true;
        if (historyListener != null) {
            historyListener.onCommit(this);
        }
        notifyHistory();
    }

    private void notifyHistory() {
        if (historyListener != null) {
            historyListener.onUndoable(this, isUndoable());
            historyListener.onRedoable(this, isRedoable());
        }
    }

    void write(DataOutputStream out) throws IOException {
        out.writeUTF(id);
        out.writeInt(backgroundColor);
        out.writeInt(backgroundImageMode);
        out.writeInt(objects.size());
        for (SpenObjectBase object : objects) {
            out.writeInt(object.type());
            object.write(out);
        }
    }

    void read(DataInputStream in) throws IOException {
        id = in.readUTF();
        backgroundColor = in.readInt();
        backgroundImageMode = in.readInt();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            objects.add(SpenObjectBase.read(in));
        }
    }
}
