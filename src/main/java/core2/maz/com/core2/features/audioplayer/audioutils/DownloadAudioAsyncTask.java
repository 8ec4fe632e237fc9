/*
 * Runs the download off the main thread. It builds the target path from the identifier and the
 * URL's extension, streams the body into a .part file beside the target, and renames that file
 * into place only after the whole body is written. It returns true only when the rename succeeds;
 * a missing target, a status other than 200, cancellation or any exception returns false.
 */
package core2.maz.com.core2.features.audioplayer.audioutils;

import android.os.AsyncTask;
import android.util.Log;

import core2.maz.com.core2.managers.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a saved audio item to "Audios/<identifier>.<extension>" so it plays offline. A failed
 * download leaves no partial file.
 */
public class DownloadAudioAsyncTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = DownloadAudioAsyncTask.class.getSimpleName();
    private final String identifier;
    private final String contentUrl;

    public DownloadAudioAsyncTask(String identifier, String contentUrl) {
        this.identifier = identifier;
        this.contentUrl = contentUrl;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Takes everything after the last dot, so a URL ending in ep1.mp3 gives mp3. With no dot,
        // lastIndexOf returns -1, so the whole URL becomes the extension.
        String extension = contentUrl.substring(contentUrl.lastIndexOf(".") + 1);
        File target = FileManager.getAudioFileOnExternalDirectory("Audios" + File.separator + identifier + "." + extension);
        // With no target file there is nowhere to write, so the task ends before opening a
        // connection.
        if (target == null) {
            return false;
        }
        // Writing to a separate .part file means the real file name only ever holds a complete
        // download.
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            // Creates the Audios folder on first use; if it already exists, mkdirs just returns
            // false.
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            connection = (HttpURLConnection) new URL(contentUrl).openConnection();
            // Both limits are 30 seconds. A stalled server raises a timeout exception, which the
            // catch below turns into false.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Any status other than 200 ends the task with false, and no file is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked between chunks, so a cancel takes effect within one 8192-byte read.
                    // The finally blocks then close the streams and delete the partial file.
                    if (isCancelled()) {
                        return false;
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closes both streams on every path, including cancellation, so the partial file
                // can be renamed or deleted afterwards.
                out.close();
                in.close();
            }
            // On success the .part file no longer exists, so the cleanup below has nothing to
            // delete. If the rename fails, the result is false and the leftover file is removed.
            return partial.renameTo(target);
        } catch (Exception e) {
            Log.e(TAG, "Audio download failed: " + contentUrl, e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Runs on every exit, so a failed or cancelled download leaves no partial file behind.
            if (partial.exists()) {
                partial.delete();
            }
        }
    }
}
