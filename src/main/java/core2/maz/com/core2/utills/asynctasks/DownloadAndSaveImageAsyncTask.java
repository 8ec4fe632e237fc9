/*
 * Downloads and stores one image off the main thread, picking one of three ApiManager calls from
 * the type code passed in. Any exception is caught and kept in a field rather than thrown, and the
 * finished task reports nothing back to its caller.
 */
package core2.maz.com.core2.utills.asynctasks;

import android.os.AsyncTask;

import core2.maz.com.core2.data.api.mazapiclient.ApiManager;

public class DownloadAndSaveImageAsyncTask extends AsyncTask<Void, Void, Void> {
    private String imageUrl;
    private final String filename;
    private Exception coreException;
    private int type;
    private String path;

    public DownloadAndSaveImageAsyncTask(String imUrl, String filename, int type, String path) {
        this.imageUrl = imUrl;
        this.filename = filename;
        this.type = type;
        this.path = path;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Type 2 uses the plain image download, and type 3 is the only case that passes the
            // extra path. Every other value, including 0 and negatives, takes the two-argument
            // sponsor download.
            if(type == 2) {
                ApiManager.downloadAndSaveImage(this.imageUrl, this.filename);
            } else if(type == 3) {
                ApiManager.downloadAndSaveSponsorImage(this.imageUrl, this.filename, path);
            } else {
                ApiManager.downloadAndSaveSponsorImage(this.imageUrl, this.filename);
            }
        } catch (Exception e) {
            coreException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (coreException != null) {
            return;
        }
    }
}
