/*
 * Saves, unsaves or bulk-saves one Menu item in two phases. The constructor calls
 * makeSaveDeleteApiCall right away, on the thread that builds the task, to make the server call: a
 * save for action 1 and a delete for action 2. doInBackground then caches content for offline use,
 * chosen by action code and item type. Action 2 does no local work, action 3 caches without a
 * server call, and any other code calls the save-all API and caches all articles. The Menu is
 * either passed in or looked up by identifier, and whichever phase runs first stores it in the
 * shared field.
 */
package core2.maz.com.core2.utills.asynctasks;

import android.os.AsyncTask;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.features.audioplayer.audioutils.DownloadAudioAsyncTask;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.Utils;

import java.io.File;

public class HandleSaveAsynkTask extends AsyncTask<Void, Void, Void> {

    private int actionPerform;
    private Menu menu = null;
    private String identifier;


    public HandleSaveAsynkTask(Menu menu, int actionPerform) {
        this.menu = menu;
        this.actionPerform = actionPerform;
        this.identifier = menu.getIdentifier();
        // This network call runs before execute(), on the caller's thread.
        makeSaveDeleteApiCall();


    }

    public HandleSaveAsynkTask(String identifier, int actionPerform) {
        this.identifier = identifier;
        this.actionPerform = actionPerform;
        makeSaveDeleteApiCall();

    }


    @Override
    protected void onPostExecute(Void aVoid) {
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            // makeSaveDeleteApiCall already tried this lookup, so menu is null here only if that
            // lookup failed. A null menu then throws at getType, the exception is caught below,
            // and nothing is cached.
            if (menu == null) {
                menu = AppFeedManager.getItem(identifier);
            }
            //save the article
            if (actionPerform == 1) {
                // hpub, audio and image items are skipped here; image and audio items are handled
                // by the two checks below.
                if(!menu.getType().equalsIgnoreCase("hpub") && !"audio".equalsIgnoreCase(menu.getType()) && !"image".equalsIgnoreCase(menu.getType())) {
                    AppUtils.savedArticleForOffline(menu, true, false);
                }
                if("image".equalsIgnoreCase(menu.getType()) && !AppUtils.getAutoCachedImageFile(menu).exists()){

                    AppUtils.saveImageForOffline(menu);
                }
                if("audio".equalsIgnoreCase(menu.getType()) && !AppUtils.isEmpty(menu.getContentUrl())){
                    // Download audio file in background
                    String contentUrl = menu.getContentUrl();
                    // Example: ".../track.mp3" gives "mp3" and path "Audios/<id>.mp3". With no
                    // dot, lastIndexOf is -1 and the whole URL becomes the extension.
                    String fileExtension = contentUrl.substring(contentUrl.lastIndexOf(".") + 1);
                    String filePath = "Audios" + File.separator + identifier + "." + fileExtension;
                    if(!FileManager.checkIfFolderExistsOnExternalDirectory(filePath)) {
                        DownloadAudioAsyncTask audioAsyncTask = new DownloadAudioAsyncTask(identifier, contentUrl);
                        // The audio download is handed to its own task on the thread pool, so it
                        // runs apart from this task.
                        audioAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else if (actionPerform == 2) {
                // deletion is done in makeSaveDeleteApiCall
            } else if (actionPerform == 3) {
                // Only an image whose cached file is missing is saved as an image; every other
                // item, including an image already cached, goes through savedArticleForOffline.
                if("image".equalsIgnoreCase(menu.getType()) && !AppUtils.getAutoCachedImageFile(menu).exists()){
                    AppUtils.saveImageForOffline(menu);
                }
                else {
                    AppUtils.savedArticleForOffline(menu, true, false);
                }
            } else {
                // The server save-all call runs first, on this background thread, before the local
                // bulk caching.
                ApiManager.callSaveAllArticlesApi(identifier);
                AppUtils.savedAllArticleForOffline(menu);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    private void makeSaveDeleteApiCall() {
        try {
            if (menu == null) {
                menu = AppFeedManager.getItem(identifier);
            }
            //save the article
            if (actionPerform == 1) {

                // Action codes other than 1 and 2 make no server call here.
                ApiManager.callSaveArticleApi(identifier);

            } else if (actionPerform == 2) {
                //delete the menu
                ApiManager.callDeleteSavedArticleApi(Utils.getUserId(), identifier, (AppConstants.isAmazon) ? "amazon_mobile" : "android_mobile", Utils.getAuthToken());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
