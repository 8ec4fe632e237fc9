/*
 * Background task that downloads an image and saves it through LoginAndRegistrationManger,
 * choosing the call by type. Any exception is caught and kept in coreException instead of escaping
 * the worker thread.
 */
package core2.maz.com.core2.utills;

import android.os.AsyncTask;

import core2.maz.com.core2.managers.LoginAndRegistrationManger;

public class DownloadAndSaveImageAsyncTask extends AsyncTask<Void, Void, Void> {

    private final String filename;
    private String path;
    private int type	     = 0;
    private String imageUrl="";
    private Exception coreException;


    public DownloadAndSaveImageAsyncTask(String imageUrl, String filename, int type, String path){
         this.imageUrl=imageUrl;
         this.filename=filename;
         this.type = type;
        this.path=path;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try{
            if(type==2)
                LoginAndRegistrationManger.downloadAndSaveImage(this.imageUrl,this.filename);
            // Only type 3 passes path, to the three-argument sponsor download.
            if(type==3)
                LoginAndRegistrationManger.downloadAndSaveSponsorImage(this.imageUrl,this.filename,this.path);
            else
                LoginAndRegistrationManger.downloadAndSaveSponsorImage(this.imageUrl,this.filename);
        }catch(Exception ex){
            // The stored exception is read back on the UI thread in onPostExecute.
            coreException=ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {

        if (coreException == null) {

        }
    }
}
