/*
 * Holds the content tree as static maps that are filled again from scratch on each refreshFeed
 * call. refreshFeed reads the app feed, fetches the URL signature, and stores the feed text before
 * it touches any map. It then converts the sections through prepareFeed and prepareMenuList, which
 * fill myMap and parentMap. Next, loadChildren walks the tree depth-first and fills childrenMap
 * and moduleMap. The getters read the current maps, so they return null or false until a refresh
 * has run.
 */
package core2.maz.com.core2.data.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConfig;
import core2.maz.com.core2.data.api.mazapiclient.ApiManager;
import core2.maz.com.core2.data.api.mazapiclient.MazConnectAPIClient;
import core2.maz.com.core2.data.api.responsemodel.AppFeedResponseModel;
import core2.maz.com.core2.data.api.responsemodel.IAPModel;
import core2.maz.com.core2.data.api.responsemodel.ItemResponseModel;
import core2.maz.com.core2.data.api.responsemodel.MenuAccessModel;
import core2.maz.com.core2.data.api.responsemodel.ModuleResponseModel;
import core2.maz.com.core2.data.api.responsemodel.SignatureResponseModel;
import core2.maz.com.core2.data.api.responsemodel.SponsorResponseModel;
import core2.maz.com.core2.data.api.responsemodel.StoryResponseModel;
import core2.maz.com.core2.data.api.responsemodel.SubscriptionModel;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Feed;
import core2.maz.com.core2.data.model.IAP;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.data.model.MenuAccess;
import core2.maz.com.core2.data.model.SectionGradient;
import core2.maz.com.core2.data.model.Sponsor;
import core2.maz.com.core2.data.model.Subscriptions;
import core2.maz.com.core2.utills.exception.CoreException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The feed tree in memory. The app feed (at "&lt;AppId&gt;/feed.json" under the base URL) lists
 * the sections; every entry of type "menu" or "fake" has an item feed at its contentUrl (a module
 * feed when its layout is "module"), loaded here as its children. Every feed's JSON is also kept
 * in internal storage, so the tree can be built again without the network.
 */
public class AppFeedManager {

    /**
     * Storage name of the app feed; each item feed is stored under its menu identifier instead.
     */
    private static final String APP_FEED_FILE = "appfeed";

    /** Every entry of the tree by identifier. */
    public static HashMap<String, Menu> myMap = new HashMap<>();
    /** Download progress in percent by identifier. */
    public static HashMap<String, Integer> progressMap = new HashMap<>();
    /** Identifiers of the feeds whose articles are cached for offline reading. */
    public static ArrayList<String> autoCacheFeedList = new ArrayList<>();
    /** Identifiers of the items unlocked by a subscription. */
    public static ArrayList<String> unlockItemList = new ArrayList<>();
    /** IAP identifiers of the locked sections that a pull-to-refresh met, whose local prices are asked for. */
    public static ArrayList<String> lockedItemList = new ArrayList<>();
    /** Title of the section shown, for analytics. */
    public static String sectionTitle;
    /** A content URL to open once the main screen is up. */
    public static String contentDeepLinkUrl;

    /** Pull-to-refresh section loads: one entry per running load, the loads waiting, the cap. */
    public static final ArrayList<Integer> synAsyncTaskList = new ArrayList<>();
    public static final ArrayList<ArrayList<Menu>> synPendingAsyncTaskList = new ArrayList<>();
    public static final int MAXIMUM_POOL_SIZE = 4;

    /**
     * Children by parent identifier; only feeds with a layout other than "module" are entered
     * here.
     */
    public static HashMap<String, ArrayList<Menu>> childrenMap = new HashMap<>();
    /**
     * Identifier of an entry mapped to the identifier of the menu whose feed listed it; sections
     * have no entry.
     */
    public static HashMap<String, String> parentMap = new HashMap<>();
    /**
     * Parsed modules by menu identifier, for menus whose layout is "module".
     */
    public static HashMap<String, ArrayList<ModuleResponseModel>> moduleMap = new HashMap<>();
    /**
     * Kept only in memory; refreshFeed does not clear it, so it lasts until the process ends.
     */
    private static HashSet<String> defaultStateIds = new HashSet<>();
    /**
     * Stays "" until a network refresh fetches it; a refresh from storage keeps the value it had.
     */
    private static String signature = "";

    /**
     * Builds the tree again: from the server, or with fromStorage from the JSON kept by the last
     * load. The feed is handed to CachingManager only once the whole tree is in place. Throws when
     * the app feed cannot be had; an item feed that fails leaves its menu without children.
     */
    public static synchronized void refreshFeed(boolean fromStorage) throws Exception {
        // From storage, a missing stored file throws here and the whole refresh fails before any
        // map is touched.
        String json = fromStorage ? readMenu(APP_FEED_FILE) : download(AppConfig.AppId + "/feed.json");
        AppFeedResponseModel response = new Gson().fromJson(json, AppFeedResponseModel.class);
        // Gson returns null for an empty document, so an empty feed becomes CoreException code
        // 2004.
        if (response == null)
            throw new CoreException("2004", "The app feed is empty");
        if (!fromStorage) {
            // Has to run before loadChildren, because every item feed URL has the signature
            // appended. An error response leaves the body null and the signature "".
            SignatureResponseModel signatureResponse = MazConnectAPIClient.getRequest().getSignatures(AppConfig.AppId + "/signature.json").execute().body();
            signature = signatureResponse == null || signatureResponse.getSignature() == null ? "" : signatureResponse.getSignature();
            // The text is stored only after it has parsed, so a broken download does not overwrite
            // the last good copy.
            writeMenu(APP_FEED_FILE, json);
        }
        // New maps are made instead of clearing the old ones, so maps fetched earlier keep the old
        // tree. A failure after this point leaves the new maps half built while CachingManager
        // still holds the previous feed.
        myMap = new HashMap<>();
        childrenMap = new HashMap<>();
        parentMap = new HashMap<>();
        moduleMap = new HashMap<>();
        autoCacheFeedList = new ArrayList<>();

        // Must follow the reset, because prepareMenuList writes the sections into the new myMap.
        Feed feed = prepareFeed(response);
        HashMap<String, Menu> sectionMap = new HashMap<>();
        // Every section goes into autoCacheFeedList, whatever its type. With duplicate
        // identifiers, sectionMap keeps the last one.
        for (Menu section : feed.getSections()) {
            sectionMap.put(section.getIdentifier(), section);
            autoCacheFeedList.add(section.getIdentifier());
            loadChildren(section, fromStorage);
        }
        // Only a network refresh downloads the images; a refresh from storage relies on the files
        // saved earlier.
        if (!fromStorage)
            downloadImages(feed);
        // The sections and the feed come from the converted Feed, while the other settings are
        // passed on straight from the response model.
        CachingManager.setSections(feed.getSections());
        CachingManager.setSectionMap(sectionMap);
        CachingManager.setFonts(response.getFonts());
        CachingManager.setLoginUiMetaData(response.getLoginUiMetaData());
        CachingManager.setRestorePasswordMetaData(response.getRestorePasswordMetadata());
        CachingManager.setSubscriptionUiMetaData(response.getSubscriptionUiMetaData());
        CachingManager.setSubscriberTypeMeatData(response.getSubscriberTypeMetaData());
        CachingManager.setGdprData(response.getGdpr());
        CachingManager.setVideoAds(response.getVideoAds());
        CachingManager.setSpotxKeys(response.getSpotxKeys());
        CachingManager.setCcMenu(response.isCcMenu());
        CachingManager.setSingleSignOn(response.isSingleSignOn());
        CachingManager.setUserSync(response.isUserSync());
        CachingManager.setAppFeed(feed);
    }

    /**
     * Returns at once for types other than "menu" or "fake" (compared ignoring case) and for an
     * empty contentUrl. Any failure is only printed and leaves this menu without children, so one
     * bad feed does not stop its siblings.
     */
    public static void loadChildren(Menu menu, boolean fromStorage) {
        if (!("menu".equalsIgnoreCase(menu.getType()) || "fake".equalsIgnoreCase(menu.getType())) || TextUtils.isEmpty(menu.getContentUrl()))
            return;
        try {
            // The signature is appended to the URL as it is, with no separator added.
            String json = fromStorage ? readMenu(menu.getIdentifier()) : download(menu.getContentUrl() + getSignature());
            if ("module".equalsIgnoreCase(menu.getLayout())) {
                // Stories in modules are entered in myMap and parentMap with this menu as their
                // parent, but not in childrenMap. getMenus therefore returns null for a module
                // menu, and its stories are never loaded further.
                ArrayList<ModuleResponseModel> modules = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, ModuleResponseModel[].class)));
                moduleMap.put(menu.getIdentifier(), modules);
                for (ModuleResponseModel module : modules) {
                    if (module.getStories() == null)
                        continue;
                    for (StoryResponseModel story : module.getStories()) {
                        prepareMenuList(Arrays.asList(story), menu, false, false);
                        // A "2up" story carries a paired story, which is entered as well so that
                        // getItem can find it.
                        if ("2up".equalsIgnoreCase(story.getaType()) && story.getPair() != null)
                            prepareMenuList(Arrays.asList(story.getPair()), menu, false, false);
                    }
                }
            } else {
                ArrayList<Menu> children = prepareMenuList(Arrays.asList(new Gson().fromJson(json, ItemResponseModel[].class)), menu, false, false);
                // Entered before the recursion below, so a feed that lists an ancestor stops
                // there. For example, if A lists B and B lists A, the second visit to A is
                // skipped.
                childrenMap.put(menu.getIdentifier(), children);
                for (Menu child : children) {
                    // A child whose feed is already in childrenMap is not loaded again. Module
                    // menus never enter childrenMap, so a module menu listed twice is loaded
                    // twice.
                    if (!childrenMap.containsKey(child.getIdentifier()))
                        loadChildren(child, fromStorage);
                }
            }
            // Stored only after the parse above succeeded, so a feed that failed to parse keeps
            // its previous copy.
            if (!fromStorage)
                writeMenu(menu.getIdentifier(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the text at the URL (relative ones resolve against the base URL); anything but HTTP
     * 200 throws.
     */
    private static String download(String url) throws Exception {
        // Blocking call, so it has to run off the main thread.
        Response<ResponseBody> response = MazConnectAPIClient.getRequest().getJsonResponse(url).execute();
        // For example, a 404 answer becomes a CoreException with code "404" and the response
        // message.
        if (response.code() != 200 || response.body() == null)
            throw new CoreException(String.valueOf(response.code()), response.message());
        return response.body().string();
    }

    /**
     * Keeps the sponsor image and the saved icons as files, where the screens read them.
     */
    private static void downloadImages(Feed feed) {
        // One try covers all three downloads, so the first failure skips the ones after it and is
        // only printed.
        try {
            if (feed.getSponsor() != null && !TextUtils.isEmpty(feed.getSponsor().getImage()))
                ApiManager.downloadAndSaveSponsorImage(feed.getSponsor().getImage(), "sponsorimage.png");
            if (!TextUtils.isEmpty(feed.getSavedIconUrl()))
                ApiManager.downloadAndSaveSponsorImage(feed.getSavedIconUrl(), "saved.png", "saved_images");
            if (!TextUtils.isEmpty(feed.getSavedFillIconUrl()))
                ApiManager.downloadAndSaveSponsorImage(feed.getSavedFillIconUrl(), "saved_filled.png", "saved_filled_images");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the response into a Feed. A null logo, section list or subscription list becomes a
     * null logo URL or an empty list.
     */
    private static Feed prepareFeed(AppFeedResponseModel response) {
        Feed feed = new Feed();
        feed.setModified(response.getModified());
        feed.setPrimaryColor(response.getPrimaryThemeColor());
        feed.setSecondaryColor(response.getSecondaryThemeColor());
        feed.setTabBarColor(response.getTabBarColor());
        feed.setSplashBackgroundColor(response.getSplashBackgroundColor());
        feed.setBorderColor(response.getBorderColor());
        feed.setBgColor(response.getBgColor());
        feed.setTextColor(response.getTextColor());
        feed.setButtonColor(response.getButtonColor());
        feed.setLogo(response.getLogo() == null ? null : response.getLogo().getUrl());
        feed.setSavedIconUrl(response.getSavedIconUrl());
        feed.setSavedFillIconUrl(response.getSavedFillIconUrl());
        feed.setSavedLabel(response.getSavedLabel());
        feed.setSavedBgColor(response.getSavedBgColor());
        feed.setSavedTextColor(response.getSavedTextColor());
        feed.setSavedEmptyText(response.getSavedEmptyText());
        // Sections are entered in myMap with a null parent, so getParent returns null for them.
        feed.setSections(response.getSections() == null ? new ArrayList<Menu>() : prepareMenuList(response.getSections(), null, true, false));
        feed.setSponsor(prepareSponsor(response.getSponsor()));
        ArrayList<Subscriptions> subscriptions = new ArrayList<>();
        if (response.getSubscriptionModels() != null) {
            for (SubscriptionModel model : response.getSubscriptionModels()) {
                Subscriptions subscription = new Subscriptions();
                subscription.setIap(prepareIap(model.getIap()));
                subscription.setDuration(model.getDuration());
                subscription.setFreeTrial(model.getFreeTrial());
                subscription.setIsDefault(model.isDefault());
                subscriptions.add(subscription);
            }
        }
        feed.setSubscriptions(subscriptions);
        feed.setSubscriptionLabel(response.getSubscriptionLabel());
        feed.setSubscriptionAllAccess(response.isSubscriptionAllAccess());
        feed.setAdFrequency(response.getAdFrequency());
        feed.setFirstAdIndex(response.getFirstAdIndex());
        feed.setVideoAdFrequency(response.getVideoAdFrequency());
        feed.setFirstVideoAdIndex(response.getFirstVideoAdIndex());
        feed.setVideoAdSkipAfter(response.getVideoAdSkipAfter());
        // Only the Android id of the SpotX object is kept; it is null when that object is absent.
        feed.setSpotxId(response.getSpotXIdResponseModel() == null ? null : response.getSpotXIdResponseModel().getAndroid());
        feed.setVideoAds(response.getVideoAds());
        feed.setCtaModel(response.getCtaModel());
        feed.setSingleSignOn(response.isSingleSignOn());
        feed.setUserSync(response.isUserSync());
        feed.setBannerGroups(response.getBannerGroups());
        return feed;
    }

    /**
     * Returns null when there is no sponsor. When the gradient is absent, the sponsor's gradient
     * is left unset.
     */
    private static Sponsor prepareSponsor(SponsorResponseModel model) {
        if (model == null)
            return null;
        Sponsor sponsor = new Sponsor();
        sponsor.setName(model.getName());
        sponsor.setHeader(model.getHeader());
        sponsor.setImage(model.getImage());
        sponsor.setDuration(model.getDuration());
        sponsor.setActionText(model.getActionText());
        sponsor.setActionUrl(model.getActionUrl());
        sponsor.setBgColor(model.getBgColor());
        if (model.getGradient() != null) {
            SectionGradient gradient = new SectionGradient();
            gradient.setTop(model.getGradient().getTop());
            gradient.setBottom(model.getGradient().getBottom());
            sponsor.setSponsorBGGradient(gradient);
        }
        return sponsor;
    }

    /**
     * Only the identifier and the price are copied; a null model gives a null IAP.
     */
    private static IAP prepareIap(IAPModel model) {
        if (model == null)
            return null;
        IAP iap = new IAP();
        iap.setIdentifier(model.getIdentifier());
        iap.setPrice(model.getPrice());
        return iap;
    }

    /**
     * Turns feed entries into Menus. Sections (isSection) and the items of a feed are entered in
     * the tree, with parent as their parent; module stories (isModule) are only converted.
     */
    public static ArrayList<Menu> prepareMenuList(List<? extends ItemResponseModel> items, Menu parent, boolean isSection, boolean isModule) {
        // Null entries are skipped, so the result can be shorter than the input. When identifiers
        // repeat, the later entry replaces the earlier one in myMap and parentMap, but both stay
        // in the returned list.
        ArrayList<Menu> menus = new ArrayList<>();
        for (ItemResponseModel item : items) {
            if (item == null)
                continue;
            Menu menu = new Menu();
            menu.setIdentifier(item.getIdentifier());
            menu.setTitle(item.getTitle());
            menu.setSubtitle(item.getSubtitle());
            menu.setSummary(item.getSummary());
            menu.setLabel(item.getLabel());
            menu.setFeedTitle(item.getFeedTitle());
            menu.setType(item.getType());
            menu.setLayout(item.getLayout());
            menu.setModified(item.getModified());
            menu.setCoverDate(item.getCoverDate());
            menu.setDuration(item.getDuration());
            // Without a cover, the image, width, height and sizes stay unset.
            if (item.getCover() != null) {
                menu.setImage(item.getCover().getUrl());
                menu.setWidth(item.getCover().getWidth());
                menu.setHeight(item.getCover().getHeight());
                menu.setSizes(item.getCover().getSizes());
            }
            menu.setContentUrl(item.getContentUrl());
            menu.setSourceUrl(item.getSourceUrl());
            menu.setCustomUrl(item.getCustomUrl());
            menu.setHpubUrl(item.getHpubUrl());
            menu.setDownloadUrl(item.getDownloadUrl());
            menu.setBannerId(item.getBannerId());
            menu.setLocked(item.isLocked());
            menu.setSpecial(item.isSpecial());
            menu.setShareable(item.isShareable());
            menu.setDefault(item.isDefault());
            menu.setTabletDefault(item.isTabletDefault());
            menu.setLastViewed(item.isLastViewed());
            menu.setShowAd(item.isShowAd());
            menu.setShowVideoAd(item.isShowVideoAd());
            menu.setShowGigyaAd(item.isShowGigyaAd());
            menu.setShowDownload(item.isShowDownLoad());
            MenuAccessModel access = item.getAccess();
            if (access != null) {
                MenuAccess menuAccess = new MenuAccess();
                menuAccess.setTimed(access.getTimed());
                menuAccess.setIap(prepareIap(access.getIapModel()));
                menu.setMenuAccess(menuAccess);
            }
            menu.setClosedCaptions(item.getClosedCaptions());
            menu.setSpotxKvp(item.getSpotxKvp());
            menu.setVideoAdTag(item.getVideoAdTag());
            // Both lists are left untouched when isModule is true; each call shown in this class
            // passes false.
            if (!isModule) {
                myMap.put(menu.getIdentifier(), menu);
                if (parent != null)
                    parentMap.put(menu.getIdentifier(), parent.getIdentifier());
            }
            menus.add(menu);
        }
        return menus;
    }

    /**
     * Returns null for an unknown identifier or before the first refresh.
     */
    public static Menu getItem(String identifier) {
        return myMap.get(identifier);
    }

    public static Menu getParent(String identifier) {
        // For example, an item "a" listed by section "s" maps to "s", and the section object is
        // returned. A section itself has no entry, so the result is null.
        String parentId = parentMap.get(identifier);
        return parentId == null ? null : myMap.get(parentId);
    }

    /**
     * The children of a menu, or null when it has none loaded.
     */
    public static ArrayList<Menu> getMenus(String identifier) {
        return childrenMap.get(identifier);
    }

    public static ArrayList<ModuleResponseModel> getModuleList(String identifier) {
        return moduleMap.get(identifier);
    }

    /**
     * The stories of a module feed as one list of Menus.
     */
    public static ArrayList<Menu> getModularMenuList(String identifier) {
        // Reads the same modules as getModuleList and hands them, possibly null, to
        // CachingManager.
        return CachingManager.getMenuList(getModuleList(identifier));
    }

    /**
     * The URL signature issued by the server, appended to content URLs; "" when none.
     */
    public static String getSignature() {
        return signature;
    }

    public static boolean isIapAvail(Menu menu) {
        // An IAP with an empty identifier counts as no IAP.
        return menu != null && menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null
                && !TextUtils.isEmpty(menu.getMenuAccess().getIap().getIdentifier());
    }

    /**
     * True for a content item placed in the feed as a section of its own.
     */
    public static boolean isContentAsSection(String identifier) {
        // False before the first refresh, when no section map is set. For example, a section of
        // type "article" gives true, while "Menu" gives false because case is ignored.
        Menu menu = CachingManager.getSectionMap() == null ? null : CachingManager.getSectionMap().get(identifier);
        return menu != null && !"menu".equalsIgnoreCase(menu.getType());
    }

    /**
     * A feed can be saved as a whole when it holds only content items, no submenus.
     */
    public static boolean showSaveIcon(String identifier) {
        // For example, children of types article and video give true, and article plus menu give
        // false. A feed with no children loaded gives false.
        ArrayList<Menu> children = getMenus(identifier);
        if (children == null || children.isEmpty())
            return false;
        for (Menu child : children) {
            if ("menu".equalsIgnoreCase(child.getType()))
                return false;
        }
        return true;
    }

    /**
     * Whether the default item of this feed was already opened once.
     */
    public static boolean isDefaultStateGetForSpecificTheme(String identifier) {
        return defaultStateIds.contains(identifier);
    }

    public static void setIsDefaultStateGetForSpecificTheme(String identifier) {
        // A set, so marking the same identifier twice changes nothing.
        defaultStateIds.add(identifier);
    }

    /**
     * Keeps the JSON under the given name in internal storage.
     */
    public static void writeMenu(String fileName, String json) {
        // MODE_PRIVATE replaces any earlier file of that name. A null context or a write error is
        // only printed, leaving the previous file as it was.
        try (FileOutputStream out = MyApplication.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(json.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws on a missing file. An empty file makes Scanner.next throw NoSuchElementException.
     */
    private static String readMenu(String fileName) throws Exception {
        try (FileInputStream in = MyApplication.getAppContext().openFileInput(fileName)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
