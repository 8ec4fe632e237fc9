/*
 * Downloads one file for an item id on a background thread and reports percent progress. Progress
 * is kept in the shared AppFeedManager.progressMap and announced by a local broadcast that carries
 * only the id. onPreExecute seeds the entry at 0, onProgressUpdate overwrites it on the main
 * thread, and onPostExecute sends a last broadcast, dropping the entry first on failure. URLs
 * containing ".zip" are saved as Hpubs/<id>.zip, unpacked into a folder named by the id, and the
 * archive is then deleted. Other downloads go to TempPdfs and are moved to Pdfs/<id>.pdf only when
 * no exception was raised.
 */
package core2.maz.com.core2.utills.asynctasks;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.utills.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadZipAynkTask extends AsyncTask<Void, Integer, Void> {
    String url;
    File newfile = null;
    String id;
    Exception exception = null;
    boolean isChapter;
    boolean isZip;

    public DownloadZipAynkTask(String downloadUrl, String identifier, boolean isChapter) {
        this.url = downloadUrl;
        this.id = identifier;
        this.isChapter = isChapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The entry is seeded before any bytes arrive, so listeners find it at once; onPostExecute
        // later checks for it to decide whether to broadcast.
        AppFeedManager.progressMap.put(id, 0);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if(!isChapter) {
                // Only non-chapter URLs get the feed signature appended; chapter URLs are
                // requested as given.
                this.url = url + AppFeedManager.getSignature();
            }
            String result = downloadFile(this.url);
            // downloadFile returns "" on success and a message otherwise. If its catch block
            // already stored the real exception, that one is kept; only a non-200 reply is wrapped
            // here as an IOException.
            if (!result.isEmpty()) {
                if (exception == null) {
                    exception = new IOException(result);
                }
                return null;
            }
            // This line is reached only after downloadFile succeeded, and for zips that includes
            // unzip, so the archive is removed only once extraction worked.
            if(url.contains(".zip")) {
                AppUtils.deleteZip(id + ".zip", "Hpubs");
            }
        } catch (Exception e) {
            // Exceptions here are only logged and do not set the exception field, so onPostExecute
            // treats them as success.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Log.d("Progress: " + id, values[0] + "");
        AppFeedManager.progressMap.put(id, values[0]);
        fireBroadcast(id);
    }

    /**
     * Receivers are told only which id changed and must read the current percentage from
     * progressMap themselves.
     */
    private static void fireBroadcast(String menuId) {
        Intent intent = new Intent("com.torritra.progress_update_receiver");
        intent.putExtra("identifier", menuId);
        LocalBroadcastManager.getInstance(MyApplication.getAppContext()).sendBroadcast(intent);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Sends one final broadcast; on failure the progress entry is dropped before listeners are told.
        if (exception != null) {
            AppFeedManager.progressMap.remove(this.id);
            fireBroadcast(this.id);
        } else if (AppFeedManager.progressMap.containsKey(this.id)) {
            fireBroadcast(this.id);
        }
    }

    private String downloadFile(String url) {
        int count;

        HttpURLConnection con = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL Url = new URL(url);

            con = (HttpURLConnection) Url.openConnection();
            con.connect();
            if (con.getResponseCode() != 200) {
                // Non-200 responses end without writing a file; doInBackground records the returned
                // message as the failure.
                return "Server returned HTTP " + con.getResponseCode() + " " + con.getResponseMessage();
            }

            // Get the length
            int lenghtOfFile = con.getContentLength();

            // Input stream to read file
            is = con.getInputStream();

            // The ".zip" check runs on the full URL, including any appended signature.
            isZip = url.contains(".zip");

            if (isZip) {
                File folderOnExternalDirectory = FileManager.getFolderOnExternalDirectory("Hpubs");
                newfile = new File(folderOnExternalDirectory + "/" + id + ".zip");
            } else {
                File folderOnExternalDirectory = FileManager.getFolderOnExternalDirectory("TempPdfs");
                newfile = new File(folderOnExternalDirectory + "/" + id + ".pdf");
            }

            fos = new FileOutputStream(newfile);

            byte data[] = new byte[1024 * 10];
            long total = 0;
            int prevProgress = 0;

            while ((count = is.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (lenghtOfFile > 0) // only if total length is known
                {
                    // Example: for a 204800-byte body, the first 10240-byte read gives total
                    // 10240, so progress is 10240*100/204800 = 5. total is a long, so total*100
                    // cannot overflow. With an unknown length (-1), no progress is ever published.
                    int progress = (int) (total * 100 / lenghtOfFile);
                    // Only whole-percent increases are published, so one download sends at most
                    // 100 updates.
                    if (progress > prevProgress) {
                        publishProgress(progress);
                        prevProgress = progress;
                    }
                }
                fos.write(data, 0, count);
            }
            if (isZip) {
                unzip();
            }
        } catch (Exception e) {
            exception = e;
            return e.toString();
        } finally {
            try {
                // A PDF is moved from TempPdfs to Pdfs/<id>.pdf only after a transfer with no
                // exception. On a non-200 reply, newfile is still null and nothing moves.
                if(!isZip && exception == null) {
                    if (newfile != null) {
                        File folderOnExternalDirectory = FileManager.getFolderOnExternalDirectory("Pdfs");
                        File orignalFile = new File(folderOnExternalDirectory + "/" + id + ".pdf");
                        newfile.renameTo(orignalFile);
                    }
                }
                if (fos != null)
                    fos.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                Log.d("DownloadException: ", e.toString());
            }
            if (con != null)
                con.disconnect();
        }
        return "";
    }
    public void unzip() throws IOException {

        // The archive path is the destination folder path plus ".zip", which matches the
        // Hpubs/<id>.zip written by downloadFile.
        File folderOnExternalDirectory = FileManager.getFolderOnExternalDirectory("Hpubs/" + id);
        String destDirectory = folderOnExternalDirectory.getAbsolutePath();// destination
        String ZIP_FILE = folderOnExternalDirectory + ".zip";

        try {
            FileInputStream fis = new FileInputStream(ZIP_FILE);
            ZipInputStream zis = new ZipInputStream(fis);
            // The trailing separator matters: without it, a sibling folder like "abc2" would pass
            // the prefix test for destination "abc".
            String destCanonicalPath = new File(destDirectory).getCanonicalPath() + File.separator;
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                File newFile = new File(destDirectory + "/" + ze.getName());
                // An entry such as "../x" resolves outside the destination, so nothing is written
                // for it and the loop moves on to the next entry.
                if (!newFile.getCanonicalPath().startsWith(destCanonicalPath)) {
                    // skip entries that would be written outside the destination folder
                } else if (ze.isDirectory()) {
                    newFile.mkdirs();
                } else {
                    // Parent folders are created here because a file entry can come before its
                    // directory entry, or have none at all.
                    newFile.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(newFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    byte[] buffer = new byte[1024 * 10];
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    zis.closeEntry();
                    bos.close();
                    fos.close();
                }


                ze = zis.getNextEntry();
            }
            zis.close();
        } catch (Exception e) {
            // Every failure is rethrown as IOException; downloadFile catches it and returns its
            // text, so doInBackground skips deleting the archive.
            throw new IOException(e);
        }
    }


}
