// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A note: pages of the same size, kept in memory and saved to (or opened from) a file of this
 * stand-in's own format.
 */
public class SpenNoteDoc {

    private static final int MAGIC = 0x53504431; // "SPD1"

    private final int width;
    private final int height;
    private final ArrayList<SpenPageDoc> pages = new ArrayList<SpenPageDoc>();
    boolean changed;

    public SpenNoteDoc(Context context, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
    }

    /**
     * The width argument does not scale the pages here, which keep the size stored in the file,
     * whereas the SDK opens the note at the width asked for. The mode argument is ignored too, so
     * a note opened read-only can still be changed and saved.
     */
    public SpenNoteDoc(Context context, String path, int width, int mode)
            throws IOException, SpenUnsupportedTypeException, SpenInvalidPasswordException, SpenUnsupportedVersionException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        try {
            if (in.readInt() != MAGIC) {
                throw new SpenUnsupportedTypeException("not a note file: " + path);
            }
            this.width = in.readInt();
            this.height = in.readInt();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                SpenPageDoc page = new SpenPageDoc(this, this.width, this.height);
                page.read(in);
                pages.add(page);
            }
        } finally {
            in.close();
        }
        changed = false;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPageCount() {
        return pages.size();
    }

    public SpenPageDoc getPage(int index) {
        return pages.get(index);
    }

    public String getPageIdByIndex(int index) {
        return pages.get(index).getId();
    }

    public int getPageIndexById(String id) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public SpenPageDoc appendPage() {
        return insertPage(pages.size());
    }

    public SpenPageDoc insertPage(int index) {
        SpenPageDoc page = new SpenPageDoc(this, width, height);
        pages.add(index, page);
        changed = true;
        return page;
    }

    public void removePage(int index) {
        pages.remove(index);
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    public void save(String path) throws IOException {
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
        try {
            out.writeInt(MAGIC);
            out.writeInt(width);
            out.writeInt(height);
            out.writeInt(pages.size());
            for (SpenPageDoc page : pages) {
                page.write(out);
            }
        } finally {
            out.close();
        }
        changed = false;
    }

    /**
     * This only drops the pages, whereas the SDK's close also releases the note's native
     * resources, after which the note must not be used.
     */
    public void close() throws IOException {
        pages.clear();
    }
}
