/*
 * Refreshes one menu of the feed tree from the server, then reloads deeper the sections whose
 * modified date is newer than the stored copy. startPullToRefresh stores the parent menu and runs
 * RefreshFeedAsynkTask. That task fetches and parses the menu's item list, updates the shared
 * AppFeedManager maps (myMap, parentMap, childrenMap, lockedItemList) and writes the raw response.
 * Each changed section goes to a GetSubMenu task, which walks on through handleItemFeed.
 * synAsyncTaskList counts running tasks and synPendingAsyncTaskList queues the ones over
 * MAXIMUM_POOL_SIZE. finishRefresh is called at the end of RefreshFeedAsynkTask when nothing
 * changed, or when a GetSubMenu finishes with no task counted and none queued.
 */
package core2.maz.com.core2.features.feedrefresh;

import android.os.AsyncTask;
import android.text.TextUtils;

import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.api.ParseManager;
import core2.maz.com.core2.data.api.WebServiceManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.api.responsemodel.ItemListResponseModel;
import core2.maz.com.core2.data.api.responsemodel.ModuleResponseModel;
import core2.maz.com.core2.data.api.responsemodel.ModulesResponseModel;
import core2.maz.com.core2.data.api.responsemodel.StoryResponseModel;
import core2.maz.com.core2.utills.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Refresh state is kept in static fields, so each new instance replaces the callback of any earlier
 * one.
 */
public class PullToRefreshFeed {

    /**
     * Set by startPullToRefresh and handed back to finishRefresh by both task types, so it names
     * the menu of the most recently started refresh.
     */
    public static  Menu parentMenu;
    public static RefreshFeed pullToRefresh;

    public PullToRefreshFeed(RefreshFeed pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public class RefreshFeedAsynkTask extends AsyncTask<Void, Void, Void> {
        Exception exception = null;
        private boolean isParsingStart;
        private String localMenuIdentifier;
        /**
         * Filled on the background thread and read in onPostExecute; AsyncTask runs onPostExecute
         * only after doInBackground has returned, so no extra locking is needed.
         */
        private ArrayList<Menu> changedSections = new ArrayList<>();
        public RefreshFeedAsynkTask(String localMenuIdentifier) {
            this.localMenuIdentifier = localMenuIdentifier;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String signature = AppFeedManager.getSignature();
                Menu menu = AppFeedManager.getItem(localMenuIdentifier);
                String menuResponse = WebServiceManager.callWebService(menu.getContentUrl() + signature, "", 1, 65000);
                // A menu with module layout is fetched but nothing else happens to it here; only
                // item-list layouts update the tree and the stored response.
                if(!menu.getLayout().equalsIgnoreCase("module") ) {
                    ItemListResponseModel menuLocalResponseModel = (ItemListResponseModel) ParseManager.prepareWebServiceResponseObject(ItemListResponseModel.class, menuResponse);
                    // Only converted (isModule): the stored copies stay in the tree for the date check.
                    ArrayList<Menu> sections = AppFeedManager.prepareMenuList(menuLocalResponseModel.getItems(), menu, false, true);
                    for (Menu section : sections) {
                        // Sections without a modified value are never treated as changed, so no
                        // GetSubMenu is started for them.
                        if(!TextUtils.isEmpty(section.getModified())) {
                            Menu itemMenu = AppFeedManager.getItem(section.getIdentifier());
                            if( isModifiedDate(section, itemMenu)) {
                                // Child loads are started in onPostExecute and finishing is left to
                                // GetSubMenu, so onPostExecute does not call the callback.
                                isParsingStart = true;
                                changedSections.add(section);
                            }
                        }
                    }
                    // Only menu and fake sections are registered in myMap here. Locked ones with a
                    // non-empty IAP identifier add it to lockedItemList, which
                    // GetLocalePriceAsynkTask later reads to ask for prices.
                    for (Menu section : sections) {
                        if ("menu".equalsIgnoreCase(section.getType()) || "fake".equalsIgnoreCase(section.getType())) {
                            AppFeedManager.myMap.put(section.getIdentifier(), section);
                            if(section.isLocked() && section.getMenuAccess() != null && section.getMenuAccess().getIap() != null && section.getMenuAccess().getIap().getIdentifier() != null && !section.getMenuAccess().getIap().getIdentifier().isEmpty()) {
                                AppFeedManager.lockedItemList.add(section.getMenuAccess().getIap().getIdentifier());
                            }
                        }
                    }

                    for (Menu menuLocal : sections) {
                        // Every returned item is linked to this menu as parent, and the children
                        // are replaced with the new order.
                        AppFeedManager.parentMap.put(menuLocal.getIdentifier(), localMenuIdentifier);
                    }

                    AppFeedManager.childrenMap.put(localMenuIdentifier, sections);

                    // Runs last, so a parse failure earlier in the block skips the write and the
                    // stored response stays as before.
                    AppFeedManager.writeMenu(localMenuIdentifier, menuResponse);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The failure is only recorded. onPostExecute still runs, and with isParsingStart
                // still false the callback fires, so the refresh also ends after an error that
                // happens before any change is found.
                exception = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Each changed section gets its own GetSubMenu with a one-element list, so every
            // section is fetched even though handleItemFeed stops after its first successful menu
            // section.
            for (Menu section : changedSections) {
                ArrayList<Menu> sectionArrayList = new ArrayList<>();
                sectionArrayList.add(section);
                new GetSubMenu(sectionArrayList, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // With at least one changed section, the last GetSubMenu to finish makes this call
            // instead.
            if( isParsingStart == false && pullToRefresh != null) { pullToRefresh.finishRefresh(parentMenu); }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Walks the list, skipping entries with a null type and registering the rest in myMap. The
     * first menu or fake section whose fetch and parse succeed is expanded, then the loop stops.
     * For item-list layouts its menu and fake children get their own GetSubMenu, other children
     * are registered directly, and parent links, children and the raw response are stored. For
     * module layouts the modules and story parent links are stored. It always returns an empty
     * string.
     */
    private static String handleItemFeed(ArrayList<Menu> sections, Menu parentMenu) throws Exception {
        int count=0,length=sections.size();
        String signature=AppFeedManager.getSignature();

        for(Menu section:sections){
            count++;

            if(section.getType() == null)
                continue;

            AppFeedManager.myMap.put(section.getIdentifier(), section);
            if("menu".equalsIgnoreCase(section.getType()) || section.getType().equals("fake")){

                try {
                    String menuResponse = WebServiceManager.callWebService(section.getContentUrl()+signature, "", 1, 65000);
                    if(!section.getLayout().equalsIgnoreCase("module")) {
                        ItemListResponseModel menuLocalResponseModel = (ItemListResponseModel) ParseManager.prepareWebServiceResponseObject(ItemListResponseModel.class, menuResponse);
                        ArrayList<Menu> localSections = AppFeedManager.prepareMenuList(menuLocalResponseModel.getItems(), section, false, true);

                        // The lock is held across the loop so that the size check and the
                        // increment in GetSubMenu.onPreExecute happen together. executeOnExecutor
                        // runs onPreExecute at once on this thread, and it re-enters this same
                        // monitor.
                        synchronized (AppFeedManager.synAsyncTaskList) {
                            for (Menu s : localSections) {
                                if (s != null && (s.getType().equalsIgnoreCase("menu") || s.getType().equalsIgnoreCase("fake"))) {
                                    ArrayList<Menu> localArray = new ArrayList<>();
                                    localArray.add(s);
                                    if(AppFeedManager.synAsyncTaskList.size() < AppFeedManager.MAXIMUM_POOL_SIZE) {
                                        new GetSubMenu(localArray,section).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        // The two locks are taken in the same order here as in
                                        // GetSubMenu.onPostExecute: the running list first, then
                                        // the pending list.
                                        synchronized (AppFeedManager.synPendingAsyncTaskList) {
                                            AppFeedManager.synPendingAsyncTaskList.add(localArray);
                                        }
                                    }
                                } else {
                                    // Menu and fake children are not registered here; each one
                                    // reaches myMap at the top of the loop in its own GetSubMenu.
                                    AppFeedManager.myMap.put(s.getIdentifier(), s);
                                    if(s.isLocked() && s.getMenuAccess() != null && s.getMenuAccess().getIap() != null && s.getMenuAccess().getIap().getIdentifier() != null && !s.getMenuAccess().getIap().getIdentifier().isEmpty()) {
                                        AppFeedManager.lockedItemList.add(s.getMenuAccess().getIap().getIdentifier());
                                    }
                                }
                            }
                        }
                        for (Menu s : localSections) {
                            AppFeedManager.parentMap.put(s.getIdentifier(), section.getIdentifier());
                        }
                        AppFeedManager.childrenMap.put(section.getIdentifier(), localSections);

                        AppFeedManager.writeMenu(section.getIdentifier(), menuResponse);

                        if(section.isLocked() && section.getMenuAccess() != null && section.getMenuAccess().getIap() != null && section.getMenuAccess().getIap().getIdentifier() != null && !section.getMenuAccess().getIap().getIdentifier().isEmpty()) {
                            AppFeedManager.lockedItemList.add(section.getMenuAccess().getIap().getIdentifier());
                        }
                    }else {
                        ModulesResponseModel modulesResponseModel  = (ModulesResponseModel) ParseManager.prepareWebServiceResponseObject(ModulesResponseModel.class, menuResponse);
                        if(modulesResponseModel != null) {
                            ArrayList<ModuleResponseModel> arrayList = new ArrayList <>();
                            arrayList.addAll(modulesResponseModel.getModulesResponseModels());
                            if (arrayList != null && !arrayList.isEmpty()) {
                                AppFeedManager.moduleMap.put(section.getIdentifier(), arrayList);
                                for (ModuleResponseModel moduleResponseModel : arrayList) {
                                    if (moduleResponseModel != null) {
                                        ArrayList<StoryResponseModel> stories = moduleResponseModel.getStories();
                                        if (stories != null && !stories.isEmpty()) {
                                            for (StoryResponseModel story : stories) {
                                                AppFeedManager.parentMap.put(story.getIdentifier(), section.getIdentifier());
                                                // For a "2up" story the paired story is linked to
                                                // the same section too.
                                                if("2up".equalsIgnoreCase(story.getaType())){ AppFeedManager.parentMap.put(story.getPair().getIdentifier(), section.getIdentifier()); }
                                            }
                                        }
                                    }
                                }
                            }
                            // Written only when parsing gave a non-null model, even if it held no
                            // modules.
                            AppFeedManager.writeMenu(section.getIdentifier(), menuResponse);
                        }
                    }
                }catch (Exception e){
                    // Any failed fetch, parse or store for this section moves on to the next one,
                    // so a later menu section can still be tried; the break is reached only on
                    // success.
                    continue;
                }
                // Stops after the first menu section that was fetched without error
                break;
            }
        }
        return "";
    }

    /**
     * The task gets only the identifier and loads the menu again through AppFeedManager.getItem on
     * the background thread.
     */
    public void startPullToRefresh(Menu parentMenu) {
        this.parentMenu = parentMenu;
        new RefreshFeedAsynkTask(parentMenu.getIdentifier()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each instance adds one placeholder entry to synAsyncTaskList before it runs and removes one
     * when it ends, so that list's size is the number of tasks in flight.
     */
    public static class GetSubMenu extends AsyncTask<Void,Void,Void>{
        Exception exception=null;
        ArrayList<Menu>sections;
        public GetSubMenu(ArrayList<Menu>sections,Menu parentMenu){
            this.sections=sections;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            synchronized (AppFeedManager.synAsyncTaskList) {
                AppFeedManager.synAsyncTaskList.add(1);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try{
                // Failures inside each section are caught in handleItemFeed; only earlier ones,
                // such as one from getSignature, reach this catch, and they are just recorded.
                handleItemFeed(sections, null);
            }catch(Exception e){
                e.printStackTrace();
                exception=e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            synchronized (AppFeedManager.synAsyncTaskList) {
                if(AppFeedManager.synAsyncTaskList.size() > 0) {
                    AppFeedManager.synAsyncTaskList.remove(0);
                    // The check comes before a queued entry is started. Example: with one task
                    // counted and one entry queued, the ending task drops the count to 0, but the
                    // queue is not empty, so no callback is made. The queued entry is then started
                    // and will make the call itself when it ends.
                    if(AppFeedManager.synAsyncTaskList.size() == 0 && AppFeedManager.synPendingAsyncTaskList.size() == 0) { pullToRefresh.finishRefresh(parentMenu); }

                }

                synchronized (AppFeedManager.synPendingAsyncTaskList) {
                    // At most one queued list is started per finishing task, and only while the
                    // count is below the cap.
                    if(AppFeedManager.synPendingAsyncTaskList.size() > 0 && AppFeedManager.synAsyncTaskList.size() < AppFeedManager.MAXIMUM_POOL_SIZE) {
                        new GetSubMenu(AppFeedManager.synPendingAsyncTaskList.get(0),null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        AppFeedManager.synPendingAsyncTaskList.remove(0);
                    }
                }
            }
        }
    }

    /**
     * True when there is no stored copy, or when the new date is strictly later. A new value one
     * second after the stored one counts as changed; two equal values do not.
     */
    private boolean isModifiedDate(Menu currentMenu, Menu localMenu) {
        boolean isModifiedDate = false;
        if(localMenu == null) {
            isModifiedDate = true;
        } else {
            // The pattern uses HH, a 24-hour field, to parse both dates.
            Date currentMenuDate = DateUtils.getDateObject(currentMenu.getModified(), "yyyy-MM-dd HH:mm:ss");
            Date localMenuDate = DateUtils.getDateObject(localMenu.getModified(), "yyyy-MM-dd HH:mm:ss");
            if (currentMenuDate.after( localMenuDate) ){
                isModifiedDate = true;
            }
        }
        return isModifiedDate;
    }
}
