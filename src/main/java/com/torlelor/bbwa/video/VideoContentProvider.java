/*
 * Lets a player open a downloaded video through a content URI whose path is the file's absolute
 * path, as constructVideoUri builds it. openFile turns the URI back into a canonical file and
 * opens it read-only, but only when it is a regular file under one of the app's own storage
 * folders. Any other request fails with FileNotFoundException, and the row methods do nothing.
 */
package com.torlelor.bbwa.video;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's downloaded video files read-only, so the player can open a video kept in the
 * app's private storage through a content URI.
 */
public class VideoContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.torlelor.bbwa.video";

    /**
     * Turns a local file path into this provider's URI string, for example
     * "/data/x/files/v.mp4" into "content://com.torlelor.bbwa.video/data/x/files/v.mp4".
     */
    public static String constructVideoUri(String path) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(path).build().toString();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        try {
            // Canonical form resolves ".." and symbolic links, so a path such as files/../x is
            // checked as the place it really points to.
            file = new File(uri.getPath()).getCanonicalFile();
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
        if (!file.isFile() || !isInAppStorage(file)) {
            throw new FileNotFoundException(uri.toString());
        }
        // Opened read-only whatever mode the caller asked for.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private boolean isInAppStorage(File file) {
        Context context = getContext();
        // The two external folders are null when shared storage is unavailable, hence the null
        // check below.
        File[] roots = {context.getFilesDir(), context.getCacheDir(),
                context.getExternalFilesDir(null), context.getExternalCacheDir()};
        for (File root : roots) {
            try {
                // The added separator stops a sibling folder from matching: with root /a/files,
                // /a/files2/v.mp4 is refused while /a/files/v.mp4 passes.
                if (root != null && file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
                    return true;
                }
            } catch (IOException ignored) {
                // skip a root that cannot be resolved
            }
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
