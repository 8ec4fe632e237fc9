/*
 * Downloads one file for a given id and reports progress through AppFeedManager.progressMap plus a
 * broadcast. A zip archive is extracted into its own folder; anything else is saved as a PDF.
 * onPreExecute seeds the map with 0, onProgressUpdate stores each new percentage and broadcasts
 * it, and onPostExecute sends the final broadcast. doInBackground signs the URL unless it is a
 * chapter, runs downloadFile and turns a non-empty result string into an exception. State passes
 * from the worker to the UI-thread callbacks through the fields exception and newfile.
 */
package core2.maz.com.core2.utills;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.FileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadZipAynkTask extends AsyncTask<Void, Integer, Void> {

    String url;
    /**
     * Destination of the download, set by downloadFile and renamed in its finally block when a PDF
     * finishes.
     */
    File newfile = null;
    boolean isZip;
    String id;
    /**
     * First failure seen, set by downloadFile's catch or by doInBackground, and read in
     * onPostExecute to choose the failure path.
     */
    Exception exception= null;
    boolean isChapter;

    public DownloadZipAynkTask(String url,String id,boolean isChapter){
        this.url=url;
        this.id=id;
        this.isChapter = isChapter;
    }

    /**
     * Returns an empty string on success and a message otherwise; exceptions are caught, not
     * thrown.
     */
    private String downloadFile(String sourceFileUrl) {
        try {
            OutputStream output = null;
            InputStream in = null;
            HttpURLConnection connection = null;
            try {
                // download the file
                URL url = new URL(sourceFileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                in = connection.getInputStream();

                // The check runs on the URL as passed in, which for non-chapter downloads already
                // has the signature appended in doInBackground.
                isZip = sourceFileUrl.contains(".zip");
                File file = null;
                // Zips go to Hpubs/<id>.zip to be extracted. PDFs go to TempPdfs and move to Pdfs
                // only after a download with no exception, so a failed download stays out of Pdfs.
                if (isZip){
                    file = FileManager.getFolderOnExternalDirectory("Hpubs");
                    newfile = new File(file, "/" + this.id + ".zip");
                }
                else{
                    file = FileManager.getFolderOnExternalDirectory("TempPdfs");
                    newfile = new File(file,"/"+this.id+".pdf");
                }
                output = new FileOutputStream(newfile);

                byte data[] = new byte[1024*10];
                long total = 0;
                int count;
                int progress = 0;
                while ((count = in.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                    {
                        // total is a long, so total * 100 cannot overflow. Example: fileLength
                        // 1,000,000 and total 10,240 give 1. A percent is published only when it
                        // rises, so there are at most 100 updates.
                        int now =  (int) (total * 100 / fileLength);
                        if (now > progress) {
                            progress = now;
                            publishProgress(progress);
                        }
                    }

                    output.write(data, 0, count);
                }

                // Extraction runs inside the try, so an unzip failure is caught below and reported
                // like a download error.
                if(isZip)
                unzip();

            } catch (Exception e) {
                exception = e;
                return e.toString();
            } finally {
                try {
                    if (!isZip && exception==null) {
                        File file = FileManager.getFolderOnExternalDirectory("Pdfs");
                        File newPath = new File(file,this.id+".pdf");
                        newfile.renameTo(newPath);
                    }
                    if (output != null)
                        output.close();
                    if (in != null)
                        in.close();
                } catch (IOException ignored) {
                    Log.d("DownloadException: ", ignored.toString());
                }

                if (connection != null)
                    connection.disconnect();
            }
            return "";
        } catch (Exception e) {
            Log.d("DownloadException: ", e.toString());
            return "";
        }
    }

    private static void fireBroadcast(String identifier) {
        // Carries the id as the identifier extra so listeners can find its entry in progressMap.
        Intent intent = new Intent("com.torritra.progress_update_receiver");
        intent.putExtra("identifier", identifier);
        MyApplication.getAppContext().sendBroadcast(intent);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            if(!isChapter) {
                // Chapter URLs are used unchanged; all others get the AppFeedManager signature
                // appended.
                url += AppFeedManager.getSignature();
            }
            String result = downloadFile(url);
            if (!result.isEmpty()) {
                if (exception == null)
                    exception = new IOException(result);
                return null;
            }

            // The archive is deleted after a successful extraction.
            if (url.contains(".zip"))
                AppUtils.deleteZip(this.id + ".zip", "Hpubs");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // On failure the id is dropped from progressMap before the final broadcast. Otherwise the
        // final broadcast is sent only if the id is still tracked, meaning some other code may
        // have removed it to cancel the notice.
        if (exception != null) {
            AppFeedManager.progressMap.remove(id);
            fireBroadcast(id);
        } else if (AppFeedManager.progressMap.containsKey(id)) {
            fireBroadcast(id);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The id is entered at 0 before any work starts, so the progress and final broadcasts find
        // it present.
        AppFeedManager.progressMap.put(id,0);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Log.d("Progress: " + id,""+progress[0]);
        AppFeedManager.progressMap.put(id, progress[0]);
        fireBroadcast(id);
    }

    public void unzip() throws IOException {
        // The archive path is this folder's path plus .zip, which is expected to match where
        // downloadFile saved Hpubs/<id>.zip.
        File directory = FileManager.getFolderOnExternalDirectory("Hpubs/" +this.id);

        String outputLocation =  directory.getAbsolutePath();

        String existingZipFile = directory+".zip";

        try {
            FileInputStream fin = new FileInputStream(existingZipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            // The trailing separator makes the prefix check exact: a sibling folder named <id>2
            // does not pass as being inside <id>.
            String outputRoot = new File(outputLocation).getCanonicalPath() + File.separator;
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                File file = new File(outputLocation, "/" + ze.getName());
                // skip entries that would be extracted outside the target folder
                if (!file.getCanonicalPath().startsWith(outputRoot))
                    continue;
                if (ze.isDirectory())
                    file.mkdirs();
                else {
                    // Parent folders are created first, since a file entry can come without its
                    // directory entries.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    byte buffer[] = new byte[1024*10];
                    int len = 0;
                    while ( (len = zin.read(buffer)) != -1 )
                        bos.write(buffer,0,len);
                    // Each entry is closed before the next getNextEntry. A failure in the middle
                    // leaves the streams open, and the exception is passed on to downloadFile.
                    zin.closeEntry();
                    bos.close();
                    fos.close();
                }
            }
            zin.close();

        } catch (Exception e) {
            // Every failure is rethrown as IOException, which downloadFile's catch records as the
            // task's exception.
            throw new IOException(e);
        }
    }
}
