/*
 * Saves, unsaves or saves all of an article, both on the server and for offline reading, on a
 * background thread.
 */
package core2.maz.com.core2.utills;

import android.os.AsyncTask;

import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.LoginAndRegistrationManger;
import core2.maz.com.core2.model.Menu;

public class HandleSaveAsynkTask extends AsyncTask<Void, Void, Void> {
    private Menu menu = null;
    /**
     * 1 saves one article, 2 deletes a saved one, and any other value saves all.
     */
    private int actionPerform = 1;
    private String identifier;

    public HandleSaveAsynkTask(Menu menu, int actionPerform) {
        this.menu = menu;
        this.actionPerform = actionPerform;
        this.identifier = menu.getIdentifier();
    }

    /**
     * With this constructor the Menu is looked up by identifier in doInBackground, off the calling
     * thread.
     */
    public HandleSaveAsynkTask(String identifier, int actionPerform) {
        this.identifier = identifier;
        this.actionPerform = actionPerform;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (menu == null) {
                menu = AppFeedManager.getItem(identifier);
            }
            if (this.actionPerform == 1) {
                LoginAndRegistrationManger.saveArticleToServer(identifier);
                // Items of type "hpub" are saved on the server but not stored for offline reading.
                if (!menu.getType().equalsIgnoreCase("hpub")) {
                    AppUtils.savedArticleForOffline(menu);
                }
            } else if (this.actionPerform == 2) {
                LoginAndRegistrationManger.deleteSavedArticleFromServer(identifier);
            } else {
                LoginAndRegistrationManger.saveAllArticleToServer(identifier);
                AppUtils.savedAllArticleForOffline(menu);
            }
        } catch (Exception e) {
            // Any failure, including a lookup that leaves menu null, is only logged; no caller is
            // told.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
    
}
