/*
 * Sends analytics to the mParticle SDK: plain events, screen views, commerce purchase events and
 * timed events, each tagged with a PlatformName attribute chosen by AppConstants.isAmazon. Labels
 * come from getCompletePath, which walks a menu item's parents through AppFeedManager and joins
 * titles root-first with " | ". Purchase and subscription logging read the SubscriptionInfo held
 * by PersistentManager, log a category event, a screen view and a commerce event, then clear that
 * info. A timed event lives in the static sessionList as a serialized builder from its start call
 * until the matching end call logs and removes it.
 */
package core2.maz.com.core2.managers;

import android.text.TextUtils;

import com.mparticle.MPEvent;
import com.mparticle.MParticle;
import com.mparticle.commerce.CommerceEvent;
import com.mparticle.commerce.Product;
import com.mparticle.commerce.TransactionAttributes;

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.BaseActivity;
import core2.maz.com.core2.application.MyApplication;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.model.SubscriptionInfo;
import core2.maz.com.core2.model.Subscriptions;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MParticleHandler {
    MPEvent.Builder eventBuilder = null;
    private final static String PLATFORM_NAME = "PlatformName";

    private final static String PLATFORM_TYPE_ANDROID = "Android-Mobile";
    private final static String PLATFORM_TYPE_AMAZON = "Amazon-Mobile";

    /**
     * Shared by all callers: maps a timed-event key to the string form of its started builder.
     * Starting again under the same key replaces the earlier entry, and an end call with no entry
     * logs nothing.
     */
    private static Map<String, String> sessionList = new HashMap<String, String>(4);

   //Time in feed start log event
    public static void TimeInFeedStartLogEvent(Menu menu, String feedNameStr){
       // A null menu starts nothing and leaves the stored feed name unchanged.
       if(menu != null){
            String label = getCompletePath(menu);
            // The feed name is saved because startTimedEvent keys sessionList by event name, and
            // endTimeInFeedEvent needs that same name to close it.
            PersistentManager.setMparticleMeteringCategoryInfo(feedNameStr);
            startTimedEvent("Time In Feed", feedNameStr, label);
        }
    }

    //Time in feed stop log event
    public static void timeInFeedStopLogEvent(ArrayList<Menu> menu, Menu feedArticle){
       // Ends the feed timer only when the first entry exists, is not of type "menu", and an
       // article was supplied.
       if(menu != null && !menu.isEmpty() && menu.get(0)!= null){
           if(!"menu".equalsIgnoreCase(menu.get(0).getType())){
               if(feedArticle != null){
                   endTimeInFeedEvent();
               }
           }
       }
    }

    public static void meteringExpiredViewLogEvent(String identifier){
        // getMenuItem also finds items that are only listed in their parent's modular menu list.
        Menu menu = getMenuItem(identifier);
        String label = getCompletePath(menu);
        logEventToMParticleServer("Metering", "Meter - Expired", label);
    }

    public static void meteringStartLogEvent(Menu previousMenu, Menu nestedMenuItem){
        // Logs "Meter - Start" only when the stored remaining time still equals the full allowance
        // in milliseconds, meaning the countdown has not begun. For example, getTimed() of 30
        // gives "30000": a stored "30000" logs, while "29000", "Expired", "Locked" or empty do
        // not.
        String remainingTime = PersistentManager.getFeedUnLockedTime(previousMenu.getIdentifier());
        if(!TextUtils.isEmpty(remainingTime)){
            if (!"Expired".equalsIgnoreCase(remainingTime) && !"Locked".equalsIgnoreCase(remainingTime)) {
                String timeAccess = String.valueOf(previousMenu.getMenuAccess().getTimed() * 1000);
                if(!TextUtils.isEmpty(timeAccess)){
                    if(remainingTime.equalsIgnoreCase(timeAccess)){
                        String label = getCompletePath(nestedMenuItem);
                        logEventToMParticleServer("Metering", "Meter - Start", label);
                    }
                }
            }
        }
    }

    public static void meteringExpiredLogEvent(Menu menu){
        String label = getCompletePath(menu);
        logEventToMParticleServer("Metering", "Meter - Expired", label);
    }

    public static void meteringStartLogEvent(String identifier){
        Menu menu = getMenuItem(identifier);
        String label = getCompletePath(menu);
        logEventToMParticleServer("Metering", "Meter - Start", label);
    }

    /**
     * If the stored info has an empty identifier, nothing is logged, but the info is still
     * cleared.
     */
    public static void purchaseLogEvent(String productId){
        SubscriptionInfo subscriptionInfo = PersistentManager.getSubscriptionInfo();
        if(subscriptionInfo!= null) {
            if (!TextUtils.isEmpty(subscriptionInfo.getIdentifier())) {
                Menu menu = getMenuItem(subscriptionInfo.getIdentifier());
                String categoryInfo = subscriptionInfo.getCategoryName();
                String action = getActionForPurchases(menu);
                String completePath = getCompletePath(menu);
                // Timed-access or metered items get an Active, Expired or Inactive action; other
                // items get the plain CTA action.
                if (AppUtils.isTimeAccess(menu) || MeteringManager.isMeteringExist()) {
                    logEventToMParticleServer(categoryInfo, action, menu.getTitle());
                 } else {
                    logEventToMParticleServer(categoryInfo, "Single Purchase - CTA", menu.getTitle());
                }
                logScreenView( "Purchase | " +completePath, "");
                purchaseEvent(completePath, productId);
            }
            // Clearing the info stops a later purchase from reusing this purchase's context.
            PersistentManager.setSubscriptionInfo(null);
        }
    }

    public static void subscriptionLogEvent(String productId){
        SubscriptionInfo subscriptionInfo = PersistentManager.getSubscriptionInfo();
        if(subscriptionInfo!= null) {
            String screenName;
            String label;
            // An empty identifier means the purchase did not start from a menu item. The screen
            // name is then built from the duration type and the subscribe screen, e.g. "Sub |
            // <duration> | Subscribe Section".
            if (TextUtils.isEmpty(subscriptionInfo.getIdentifier())) {
                 String categoryInfo = subscriptionInfo.getCategoryName();
                 String subType = getStubscriptionType(productId);
                 screenName = "Sub | " + subType+ " | " + ("Sub Section".equals(subscriptionInfo.getScreenName()) ? "Subscribe Section" : "Subscribe Window");
                 logScreenView(screenName, "");
                if("Sub Section".equalsIgnoreCase(subscriptionInfo.getScreenName())){
                    logEventToMParticleServer(categoryInfo, "Sub Purchase - Sub Section", subType);
                }else {
                    logEventToMParticleServer(categoryInfo, "Sub Purchase - Sub Window", subType);
                }

                purchaseEvent(subType, productId);
            }else{
                Menu menu = getMenuItem(subscriptionInfo.getIdentifier());
                String categoryInfo = subscriptionInfo.getCategoryName();
                String action = getActionForSubscription(menu);
                String completePath = getCompletePath(menu);

                String type = getStubscriptionType(productId);
                // The label joins the duration type and the item's path, e.g. "<duration> | R | S
                // | A".
                label = type + " | " +getCompletePath(menu);
                screenName = "Sub | " + type + " | " +  completePath;
                logScreenView(screenName , "");
                if (AppUtils.isTimeAccess(menu) || MeteringManager.isMeteringExist()) {
                    logEventToMParticleServer(categoryInfo, action, label);
                }else {
                    logEventToMParticleServer(categoryInfo, "Sub Purchase - CTA", label);
                }
                purchaseEvent(type, productId);
            }
            PersistentManager.setSubscriptionInfo(null);
        }
    }

    public static void purchaseEvent(String name, String productId){

        // The resource flag kLogPurchaseEvents gates all commerce logging. The price comes from
        // BaseActivity.price, rounded to cents, and is used as both product price and revenue. The
        // transaction id is the current time in milliseconds.
        if(MyApplication.getAppContext().getResources().getBoolean(R.bool.kLogPurchaseEvents)) {
            double price = round(BaseActivity.price, 2);
            Product product = new Product.Builder(name, productId, price)
                    .build();

            CommerceEvent event = new CommerceEvent.Builder("purchase", product)
                    .currency("USD")
                    .transactionAttributes(new TransactionAttributes().setRevenue(price).setId(String.valueOf(System.currentTimeMillis())))
                    .build();


            MParticle.getInstance().logEvent(event);
        }
    }

    /**
     * Scales by 10^places, rounds with Math.round and scales back. For example, 1.23456 with 2
     * places gives 123.456, then 123, then 1.23. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    /**
     * Returns "default" unless the productId matches a subscription's IAP identifier, ignoring
     * case. In that case it returns AppUtils.getDuration of that subscription's duration, and the
     * first match wins.
     */
    private static String getStubscriptionType(String identifier){
        String duration = "default";

        if(!TextUtils.isEmpty(identifier) && CachingManager.getAppFeed()!=null && CachingManager.getAppFeed().getSubscriptions()!=null && CachingManager.getAppFeed().getSubscriptions().size() > 0){
           ArrayList<Subscriptions>  subscriptions = CachingManager.getAppFeed().getSubscriptions();
            if(subscriptions != null){
                for(Subscriptions subscriptions1: subscriptions){
                    if(subscriptions1.getIap() != null && subscriptions1.getIap().getIdentifier().equalsIgnoreCase(identifier)){
                        duration = AppUtils.getDuration(subscriptions1.getDuration());
                        break;
                    }
                }
            }
        }
    return duration;
    }

    /**
     * With metering, the viewed count decides: 0 gives Inactive, no free views left gives Expired,
     * anything else gives Active. With timed access, viewAccess is timed*1000 minus the stored
     * milliseconds. For getTimed() of 30, a stored "30000" gives 0 (Inactive). "Expired" parses as
     * 0, giving 30000 and then Expired. A stored "12000" gives 18000 (Active).
     */
    private static String getActionForPurchases(Menu menu){
       int usage = menu!= null ? (menu.getMenuAccess()!=null ? menu.getMenuAccess().getTimed() : 0): 0;
       int maxMeteringCount = MeteringManager.isMeteringExist() ? MeteringManager.getFreeViewsCount() : usage * 1000;
       String unlockedTime = PersistentManager.getFeedUnLockedTime(menu.getIdentifier());
       // "Expired" and "Locked" are blanked here so that Integer.parseInt only ever sees a numeric
       // string or nothing.
       String remainingTime  = ("Expired".equalsIgnoreCase(unlockedTime) || "Locked".equalsIgnoreCase(unlockedTime))? "" : unlockedTime;

        String action;
        int used = !TextUtils.isEmpty(remainingTime) ? Integer.parseInt(remainingTime) : 0;
        int viewAccess = MeteringManager.isMeteringExist() ?  MeteringManager.getViewedCount() : maxMeteringCount - used;
         if(viewAccess == 0){
            action = "Single Purchase - CTA (Inactive)";
        } else if((MeteringManager.isMeteringExist() ? MeteringManager.getRemaningFreeAccessCount() == 0: "Expired".equalsIgnoreCase(unlockedTime))){
            action = "Single Purchase - CTA (Expired)";
        }else {
            action = "Single Purchase - CTA (Active)";
        }

        return action;
    }


    /**
     * Same decision as getActionForPurchases, but returns the "Sub Purchase" action names.
     */
    private static String getActionForSubscription(Menu menu){
        int usage = menu!= null ? (menu.getMenuAccess()!=null ? menu.getMenuAccess().getTimed() : 0): 0;
        int maxMeteringCount = MeteringManager.isMeteringExist() ? MeteringManager.getFreeViewsCount() : usage * 1000;
        String unlockedTime = PersistentManager.getFeedUnLockedTime(menu.getIdentifier());
        String remainingTime  = ("Expired".equalsIgnoreCase(unlockedTime) || "Locked".equalsIgnoreCase(unlockedTime))? "" : unlockedTime;

        String action;
        int used = !TextUtils.isEmpty(remainingTime) ? Integer.parseInt(remainingTime) : 0;
        int viewAccess = MeteringManager.isMeteringExist() ?  MeteringManager.getViewedCount() : maxMeteringCount - used;
        if(viewAccess == 0){
            action = "Sub Purchase - CTA (Inactive)";
        } else if((MeteringManager.isMeteringExist() ? MeteringManager.getRemaningFreeAccessCount() == 0: "Expired".equalsIgnoreCase(unlockedTime))){
            action = "Sub Purchase - CTA (Expired)";
        }else {
            action = "Sub Purchase - CTA (Active)";
        }

        return action;
    }
    /**
     * Collects the item's own title plus its ancestors' titles, nearest first, then reverses to
     * root-first. For article A under section S under root R, the list builds as [S,R], becomes
     * [A,S,R] after the insert and [R,S,A] after the reverse, giving "R | S | A".
     */
    public static String getCompletePath(Menu model) {
        ArrayList<String> titles2 = new ArrayList<>();
        Menu parent = getParent(model);

        String title = Utils.getTitleForAnalytics(model);

        if (parent == null) {
            titles2.add(title);
        } else {
            recursiveCheckParent(parent, titles2);
        }

        // Because of this contains check, an item whose title equals an ancestor's title is not
        // added again.
        if (!titles2.contains(title)) {
            titles2.add(0, title);
        }

        Collections.reverse(titles2);
        String completePath = TextUtils.join(" | ", titles2);
        // The stored item title is appended unless the path already contains it as a substring.
        if(!TextUtils.isEmpty(PersistentManager.getItemTitle()) && !completePath.contains(PersistentManager.getItemTitle())){
            completePath = completePath + " | "+PersistentManager.getItemTitle();
        }
        return completePath;
    }

    /**
     * Builds the same root-first path as getCompletePath, but without appending the stored item
     * title; screenNameLogEvent uses it.
     */
    public static String getItemPath(Menu model) {
        ArrayList<String> titles2 = new ArrayList<>();
        Menu parent = getParent(model);

        String title = Utils.getTitleForAnalytics(model);

        if (parent == null) {
            titles2.add(title);
        } else {
            recursiveCheckParent(parent, titles2);
        }

        if (!titles2.contains(title)) {
            titles2.add(0, title);
        }

        Collections.reverse(titles2);
        return TextUtils.join(" | ", titles2);
    }

    /**
     * Adds one title per level, recursing until AppFeedManager reports no parent.
     */
    private static void recursiveCheckParent(Menu menu, ArrayList<String> titles) {
        titles.add(Utils.getTitleForAnalytics(menu));
        Menu parent = getParent(menu);
        if (parent != null) {
            recursiveCheckParent(parent, titles);
        }
    }

    private static Menu getParent(Menu child) {
        Menu parent = AppFeedManager.getParent(child.getIdentifier());
        return parent;
    }

    /**
     * Falls back to scanning the parent's modular menu list. With no break, the last
     * case-insensitive match wins, and null is returned if neither lookup finds the item.
     */
    private static Menu getMenuItem(String menuId) {
        Menu menu  = null;
        menu = AppFeedManager.getItem(menuId);
        if (menu == null) {
            Menu parent = AppFeedManager.getParent(menuId);
            if(parent!=null){
                for(Menu un_nested_menu_item:AppFeedManager.getModularMenuList(parent.getIdentifier())){
                    if(menuId.equalsIgnoreCase(un_nested_menu_item.getIdentifier())){
                        menu = un_nested_menu_item;
                    }
                }
            }
        }

        return menu;
    }

    public static void screenNameLogEvent(Menu menu, boolean isFeedLocked){
        String screenName = "";
        // A locked feed yields a screen name such as "Locked | R | S".
        if(isFeedLocked)
            screenName = screenName + "Locked" + " | ";

        screenName = screenName + getItemPath(menu);
        Map<String, String> eventAttributes = new HashMap<String, String>();
        eventAttributes.put(PLATFORM_NAME, getPlatformType());
       MParticle.getInstance().logScreen(screenName, eventAttributes);
    }

    public static void startArticleViewTimedEvent(String eventCategory, String timedEventName, String label){
        // Any article-view event still open is closed first, so only one article-view timer runs
        // at a time. It is keyed by its label in both PersistentManager and sessionList.
        if(!TextUtils.isEmpty(PersistentManager.getViewArticleState())){
            endArticleViewTimedEvent(PersistentManager.getViewArticleState());
        }

        Map<String, String> eventAttributes = new HashMap<String, String>(3);
        eventAttributes.put(PLATFORM_NAME, getPlatformType());
        eventAttributes.put("$label", label);
        MPEvent.Builder event = new MPEvent.Builder(timedEventName, MParticle.EventType.Other).info(eventAttributes).category(eventCategory).startTime();
        PersistentManager.setViewArticleState(label);
        // The builder is stored as a string and rebuilt with MPEvent.Builder.parseString when
        // ended, so its start time survives in that form.
        sessionList.put(label,  event.toString());
    }

    /**
     * eventName here is the label used as the key in startArticleViewTimedEvent.
     */
    public static void endArticleViewTimedEvent(String eventName){
        if(null != sessionList.get(eventName)){
            MPEvent.Builder event = MPEvent.Builder.parseString(sessionList.get(eventName));
            event.endTime();
            MParticle.getInstance().logEvent(event.build());
            sessionList.remove(eventName);
        }
    }
    public static void startTimedEvent(String eventCategory, String timedEventName, String label){
        Map<String, String> eventAttributes = new HashMap<String, String>(3);
        eventAttributes.put(PLATFORM_NAME, getPlatformType());
        eventAttributes.put("$label", label);
        MPEvent.Builder event = new MPEvent.Builder(timedEventName, MParticle.EventType.Other).info(eventAttributes).category(eventCategory).startTime();
        // Keyed by event name rather than label, unlike article-view events.
        sessionList.put(timedEventName,  event.toString());
    }
    public static void endTimedEvent(String eventName){
        if(null != sessionList.get(eventName)){
            MPEvent.Builder event = MPEvent.Builder.parseString(sessionList.get(eventName));
            event.endTime();
           MParticle.getInstance().logEvent(event.build());
            sessionList.remove(eventName);
        }
    }


    public static void endTimeInFeedEvent(){
        String timedEventName =  PersistentManager.getMparticleMeteringCategoryInfo();
        if(!TextUtils.isEmpty(timedEventName)){
            endTimedEvent(timedEventName);
            // Clearing the stored name makes a repeated call do nothing.
            PersistentManager.setMparticleMeteringCategoryInfo("");
        }
    }
    public static void logEventToMParticleServer(String category, String eventName, String label){
        Map<String, String> eventAttributes = new HashMap<String, String>(1);
        eventAttributes.put(PLATFORM_NAME, getPlatformType());
        // The label travels as the "$label" attribute beside PlatformName.
        eventAttributes.put("$label", label);
        MPEvent event = new MPEvent.Builder(eventName, MParticle.EventType.Other).category(category).info(eventAttributes).build();
        MParticle.getInstance().logEvent(event);
    }

    public static void logEventToMParticleServer(String category, String eventName){
        Map<String, String> eventAttributes = new HashMap<String, String>(1);
        eventAttributes.put(PLATFORM_NAME, getPlatformType());
        MPEvent event = new MPEvent.Builder(eventName, MParticle.EventType.Other).category(category).info(eventAttributes).build();
        MParticle.getInstance().logEvent(event);
    }

    public static void logScreenView(String screenName, String label) {
        Map<String, String> eventAttributes = new HashMap<String, String>();
        eventAttributes.put("PlatformName", getPlatformType());
        MParticle.getInstance().logScreen(screenName, eventAttributes);
    }

    // Logs a commerce event
    public static void logCommerceEvent(String label, String id, String category) {

        if(MyApplication.getAppContext().getResources().getBoolean(R.bool.kLogPurchaseEvents)) {
            double price = round(BaseActivity.price, 2);
            // Same flow as purchaseEvent, with id and category placed in the product's name and
            // SKU positions.
            Product product = new Product.Builder(id, category, price)
                    .build();

            CommerceEvent event = new CommerceEvent.Builder("purchase", product)
                    .currency("USD")
                    .transactionAttributes(new TransactionAttributes().setRevenue(price).setId(String.valueOf(System.currentTimeMillis())))
                    .build();


            MParticle.getInstance().logEvent(event);
        }
    }

    public static String createLabelFromMenu(Menu mainMenuItem){
        return getCompletePath(mainMenuItem);
    }

    private static String getPlatformType(){
        if(AppConstants.isAmazon){
            return PLATFORM_TYPE_AMAZON;
        }
        return PLATFORM_TYPE_ANDROID;
    }
}
