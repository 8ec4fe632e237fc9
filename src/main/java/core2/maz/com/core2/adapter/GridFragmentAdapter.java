/*
 * Feeds a RecyclerView grid of feed menu items: position 0 is bound with the larger single layout
 * and its purchase row, and every later position with the regular tile layout. Binding chooses per
 * item between a locked state (own in-app purchase or subscription offer, with timed free access
 * or metered view counts) and an unlocked state whose download, downloading or offline-available
 * views follow files on external storage and the shared AppFeedManager.progressMap. Taps go from
 * the holders' onClick through regularViewClickEvent or singleViewClickEvent, which check
 * connectivity, offline copies, expiry and metering, into callImageClickHandle and then
 * handleImageClick or the deeplink handlers. The context is cast to MainActivity throughout.
 */
package core2.maz.com.core2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import core2.maz.com.core2.R;
import core2.maz.com.core2.activities.BaseActivity;
import core2.maz.com.core2.activities.BloombergExistingSubscriberActivity;
import core2.maz.com.core2.activities.CoverActivity;
import core2.maz.com.core2.activities.MainActivity;
import core2.maz.com.core2.activities.PrintSubActivity;
import core2.maz.com.core2.activities.SubscriptionActivity;
import core2.maz.com.core2.activities.WebViewActivity;
import core2.maz.com.core2.cache.ApplicationCache;
import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.fragments.BaseFragment;
import core2.maz.com.core2.fragments.GridFragment;
import core2.maz.com.core2.managers.AppFeedManager;
import core2.maz.com.core2.managers.CachingManager;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.managers.MParticleHandler;
import core2.maz.com.core2.managers.MeteringManager;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.model.Feed;
import core2.maz.com.core2.model.Menu;
import core2.maz.com.core2.model.MenuAccess;
import core2.maz.com.core2.model.SplitterBean;
import core2.maz.com.core2.model.Subscriptions;
import core2.maz.com.core2.model.ViewModel;
import core2.maz.com.core2.responsemodel.Book;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.DownloadZipAynkTask;
import core2.maz.com.core2.utills.ImageCoverHandler;
import core2.maz.com.core2.utills.UiUtil;

import java.io.File;
import java.util.ArrayList;

public class GridFragmentAdapter extends RecyclerView.Adapter<GridFragmentAdapter.MainViewHolder> {

    /**
     * View type codes returned by getItemViewType; only position 0 gets SINGLE_VIEW_TYPE, so a
     * non-empty grid has exactly one single layout, at the top.
     */
    private final int SINGLE_VIEW_TYPE = 1;
    private final int REGULAR_VIEW_TYPE = 2;
    /**
     * Zero, or an item of type pdf, switches on the lock, purchase and download handling in both
     * setData methods; any other value hides those views for non-pdf items.
     */
    private int contentType;
    private Context context;
    /**
     * Filtered list built in the constructor; adapter positions, getAdapterPosition() and every
     * list.get in this class index this list, never oldList.
     */
    private ArrayList<Menu> list;
    private GridLayoutManager gridLayoutManager;
    /**
     * Size in pixels applied to each regular tile image in the RegularViewHolder constructor.
     */
    private int height;
    private int width;
    /**
     * Index into the feed's sections, read by handleWebDeeplink and passed on to replaceFragment
     * for child menus.
     */
    private int sectionIdentifier;
    private RecyclerView recyclerView;
    /**
     * Height of the single item's image; setData also uses it to choose how many summary lines to
     * show.
     */
    private int singleHeight;
    /**
     * Width of the single item's image; it is also the width handed to ImageCoverHandler when
     * choosing image URLs for regular tiles.
     */
    private int getSingleWidth;
    /**
     * The list as passed to the constructor, the same reference the caller holds, including items
     * the filter drops; WebViewActivity receives it together with newPosition.
     */
    ArrayList<Menu> oldList = new ArrayList<>();
    private GridFragment gridFragment;
    /**
     * Index of the last tapped item in oldList, written by both click events before navigation;
     * indexOf gives -1 when the item is absent.
     */
    private int newPosition;
    /**
     * Shared instance handed out by getInstanse.
     */
    static GridFragmentAdapter adapter;

    /**
     * Leaves context and both lists null, so getItemCount reports 0 for an adapter built this way.
     */
    public GridFragmentAdapter() {

    }


    /**
     * Takes the two image sizes, the unfiltered menus, the section index and the hosting fragment;
     * the context must be a MainActivity because every click and bind path casts it.
     */
    public GridFragmentAdapter(Context context, int width, int height, int SingleWidth, int SingleHeight, ArrayList<Menu> menus, int sectionIdentifier, GridFragment gridFragment, int contentType, GridLayoutManager gridLayoutManager, RecyclerView recyclerView) {
        this.width = width;
        this.height = height;
        this.context = context;
        this.sectionIdentifier = sectionIdentifier;
        this.singleHeight = SingleHeight;
        this.getSingleWidth = SingleWidth;
        this.oldList = menus;
        this.gridFragment = gridFragment;
        this.contentType = contentType;
        this.gridLayoutManager = gridLayoutManager;
        this.recyclerView = recyclerView;
        // Once items are filtered out, a position in list no longer matches the same item's
        // position in oldList, which is why the click events compute both indexes.
        list = AppUtils.getListWithoutExtraType(menus);
    }

    /**
     * Creates the shared instance on first call with the no-arg constructor; it has no context or
     * data, and the full constructor never replaces it.
     */
    public static GridFragmentAdapter getInstanse() {
        if (adapter == null)
            adapter = new GridFragmentAdapter();
        return adapter;
    }

    @Override
    public int getItemCount() {
        // Null and empty both yield 0, so the RecyclerView requests no holders.
        return (list != null && list.size() > 0) ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Menu menu = list.get(position);
        // Only the position decides the type; the item's content plays no part.
        return position == 0 ? SINGLE_VIEW_TYPE : REGULAR_VIEW_TYPE;
    }


    /**
     * Overrides the subscription price text that setSubsData has just set. Precedence: a non-empty
     * sub1 button title from the feed CTA model, then the store price found in CachingManager's
     * price list under the IAP identifier, then the currency symbol joined with the feed price.
     * Nothing changes when AppConstants.isAmazon is set, the price list is missing, or the
     * subscription or its IAP is null.
     */
    private void displayLocalPricesForFirstSubcriptionRow(Subscriptions mostBasicSubscription, SingleViewHolder holder) {
        if (!AppConstants.isAmazon && CachingManager.getPriceList() != null && mostBasicSubscription != null) {
            if (CachingManager.getPriceList() != null && mostBasicSubscription != null && mostBasicSubscription.getIap() != null) {
                if (!TextUtils.isEmpty(CachingManager.getAppFeed().getCtaModel().getSub1ButtonTitle())) {
                    holder.subsPrice.setText(CachingManager.getAppFeed().getCtaModel().getSub1ButtonTitle());
                } else {
                    // A price list entry for the identifier is shown as is; with no entry get
                    // returns null and the currency-symbol fallback below runs.
                    String localPrice = CachingManager.getPriceList().get(mostBasicSubscription.getIap().getIdentifier());
                    if (localPrice != null && mostBasicSubscription != null) {
                        holder.subsPrice.setVisibility(View.VISIBLE);
                        holder.subsPrice.setText(localPrice);
                    } else {
                        holder.subsPrice.setText((String) AppConstants.CURRENCY_SYMBOL + mostBasicSubscription.getIap().getPrice());

                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(MainViewHolder holder, int position) {
        // Binding is driven by list, the filtered list, so positions here match getItemViewType.
        Menu menu = list.get(position);
        Book hpub = null;

        // Only items with an hpub URL read a book from the Hpubs/<identifier> folder; for the rest
        // hpub stays null and setData falls back to per-type checks.
        if (menu.getHpubUrl() != null) {
            File file = FileManager.getFolderOnExternalDirectory("Hpubs/" + menu.getIdentifier());
            hpub = AppUtils.getBookforSingle(file.getAbsolutePath());
        }

        // The holder class follows getItemViewType, so position 0 reaches
        // SingleViewHolder.setData, which also receives the holder itself for the purchase row
        // helpers.
        if (holder instanceof RegularViewHolder) {
            RegularViewHolder newHolder = ((RegularViewHolder) holder);
            newHolder.setData(menu, hpub);
        } else if (holder instanceof SingleViewHolder) {
            SingleViewHolder holder1 = ((SingleViewHolder) holder);
            holder1.setData(menu, hpub, holder1);
        }
    }


    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MainViewHolder viewHolder = null;
        // Only the two codes from getItemViewType arrive here; any other value would return a null
        // holder.
        if (viewType == REGULAR_VIEW_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_layout_items, null);
            viewHolder = new RegularViewHolder(view);
        } else if (viewType == SINGLE_VIEW_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.grid_single_item, null);
            viewHolder = new SingleViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Handles a tap on a regular tile image, with pos being the adapter position in list. It first
     * records newPosition in oldList, then works out whether the item can open from local files,
     * then gates on connectivity, metering and expiry before calling callImageClickHandle.
     */
    public void regularViewClickEvent(Menu menu, int pos) {
        // Expiry only matters while online without metering; the offline branches below ignore it.
        boolean expired = ((MainActivity) context).isExpired(menu);
        newPosition = oldList.indexOf(menu);
        Menu parentMenu;
        boolean isOffline = false;
        // The offline check looks in the parent's hpubs folder; a "menu" item is treated as its
        // own parent.
        parentMenu = AppFeedManager.getParent(menu.getIdentifier());
        if (menu != null && menu.getType() != null) {
            if (menu.getType().equalsIgnoreCase("menu")) {
                parentMenu = menu;
            }


            String magzName = "hpubs/" + parentMenu.getIdentifier();
            File destinationFile = FileManager.getFolderOnExternalDirectory(magzName);
            File file;
            file = new File(destinationFile.getAbsolutePath() + "/book.json");
            // An item counts as offline when book.json exists and the folder holds more than one
            // entry, so a folder holding only book.json does not count.
            if (file.exists() && FileManager.getFolderOnExternalDirectory("hpubs/" + parentMenu.getIdentifier()).listFiles().length > 1) {
                isOffline = true;
            }
            // A pdf also counts as offline when Pdfs/<identifier>.pdf exists, whatever the hpub
            // check found.
            if (menu.getType().equalsIgnoreCase("pdf")) {
                String pdfsDir = FileManager.getFolderOnExternalDirectory("Pdfs/").getAbsolutePath();
                File pdfFile = new File(pdfsDir, menu.getIdentifier() + ".pdf");
                if (pdfFile.exists()) {
                    isOffline = true;
                }
            }
        }
        // Online with metering, the true flag lets handleImageClick apply the metering rules;
        // without metering an expired item is stopped here with the locked message.
        if (AppUtils.isInternetAvailableOnDevice()) {
            if (MeteringManager.isMeteringExist()) {
                callImageClickHandle(pos, menu, true);
            } else {
                if (!expired) {
                    callImageClickHandle(pos, menu, false);

                } else {
                    UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.feed_locked_msg), false);
                }
            }
        } else {
            //when we are offline
            if (!isOffline) {
                //when hpub is not offline and we have no internet connection than show a alert message that no internet connection
                // available
                UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.no_internet_msg), false);
            } else if (MeteringManager.isMeteringExist()) {
                // Offline with a local copy, the call is the same as online, with the flag chosen
                // only by whether metering exists.
                callImageClickHandle(pos, menu, true);

            } else {
                callImageClickHandle(pos, menu, false);

            }
        }
    }

    /**
     * Fills the single item's in-app purchase row. helper.checkDatabase returns an empty value for
     * an identifier not yet bought; any other value hides the row. The label falls back from the
     * item's label to "feed" for menu items or "item" otherwise, so a menu item with no label
     * reads "Unlock this feed".
     */
    public void setIapData(Menu menu, String months, SingleViewHolder holder) {
        if (menu != null && menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null) {

            String checkDatabase = ((MainActivity) context).helper.checkDatabase(menu.getMenuAccess().getIap().getIdentifier());
            // The database is checked before any text is set, so a purchased item never shows a
            // price.
            if (TextUtils.isEmpty(checkDatabase)) {
                if (menu != null) {//used in buy product
                    holder.iapPrice.setTag(menu);
                }
                // Default text is "$ " plus the feed price; the store price below replaces it when
                // the price list has an entry for this identifier.
                holder.iapPrice.setText("$ " + menu.getMenuAccess().getIap().getPrice());
                String labelForIapItem;
                if (menu.getLabel() != null) {
                    labelForIapItem = menu.getLabel();
                } else {
                    if (menu.getType().equalsIgnoreCase("menu")) {
                        labelForIapItem = "feed";
                    } else {
                        labelForIapItem = "item";
                    }
                }

                holder.iapLabel.setText("Unlock this " + labelForIapItem);
                if (months != null) {
                    holder.iapRightLabel.setText(months);
                }
                if (((MainActivity) context).isActivePrintSubscription())
                    holder.iapRightLabel.setVisibility(View.GONE);
                else
                    holder.iapRightLabel.setVisibility(View.GONE);// the right label is always hidden
                if (!AppConstants.isAmazon && menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null) {
                    // An empty price list is treated like a missing one and keeps the feed price.
                    if (CachingManager.getPriceList() != null && CachingManager.getPriceList().size() > 0) {

                        String localprice = CachingManager.getPriceList().get(menu.getMenuAccess().getIap().getIdentifier());
                        if (localprice != null) {
                            holder.iapPrice.setText(localprice);
                        }
                    }
                }
            } else {
                //when iap is allready purchased container will not visible
                holder.iapContainer.setVisibility(View.GONE);
            }

        } else {
            //if iap not avail than the iap container visible
            holder.iapContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the single item's subscription row. The row is hidden when a print subscription is
     * active, when print all-access is stored, or when MainActivity gives no sub1 type. Otherwise
     * the sub1 type picks the price text: "default" uses the best-value subscription, "print" and
     * "subscribe" show the feed button title or a fixed word, and any other value is looked up as
     * a subscription identifier. SingleViewHolder.onClick branches on the same values, so both
     * must change together.
     */
    public void setSubsData(final boolean isIap, final SingleViewHolder holder, Menu menu) {
        if (((MainActivity) context).isActivePrintSubscription() || (PersistentManager.getPrintSubAllAccessValue())) {
            holder.subsContainer.setVisibility(View.GONE);
        } else {
            String sub1Type = ((MainActivity) context).getSub1Type();
            //showing subscription title and price value with date which is coming from feed
            if (TextUtils.isEmpty(sub1Type)) {
                //if no title is coming form feed than container will not visible
                holder.subsContainer.setVisibility(View.GONE);
            } else {
                if (menu != null) {//used in buy product
                    holder.subsPrice.setTag(menu);
                }
                // The feed is read from CachingManager on every bind rather than stored in the
                // adapter.
                Feed feed = CachingManager.getAppFeed();

                holder.subsContainer.setVisibility(View.VISIBLE);
                if ("default".equals(sub1Type)) {
                    Subscriptions mostBasicSubscription = AppUtils.getBestValue(feed.getSubscriptions());
                    if (mostBasicSubscription != null) {
                        holder.subsPrice.setVisibility(View.VISIBLE);
                        // Binding writes the static BaseActivity.price, so the last row bound sets
                        // it until a purchase click overwrites it.
                        BaseActivity.price = mostBasicSubscription.getIap().getPrice();
                        if (TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle()))
                            holder.subsPrice.setText((String) AppConstants.CURRENCY_SYMBOL + mostBasicSubscription.getIap().getPrice());
                        else
                            holder.subsPrice.setText(feed.getCtaModel().getSub1ButtonTitle());
                    } else {
                        holder.subsPrice.setVisibility(View.GONE);
                    }

                    // Runs after the text above, so a button title or a store price replaces the
                    // feed price.
                    displayLocalPricesForFirstSubcriptionRow(mostBasicSubscription, holder);
                } else if ("print".equals(sub1Type)) {
                    holder.subsPrice.setVisibility(View.VISIBLE);
                    // With an empty button title "print" shows Free.
                    holder.subsPrice.setText(TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle()) ? "Free" : feed.getCtaModel().getSub1ButtonTitle());

                } else if ("subscribe".equalsIgnoreCase(sub1Type)) {
                    holder.subsPrice.setVisibility(View.VISIBLE);
                    // The "subscribe" match ignores case, unlike "default" and "print".
                    holder.subsPrice.setText(TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle()) ? "Login" : feed.getCtaModel().getSub1ButtonTitle());
                } else {
                    // Any other sub1 type is taken as a subscription identifier; no match hides
                    // the price text.
                    Subscriptions subcription = AppUtils.getSubscritpionOnTheBasisOfIdentifier(feed.getSubscriptions(), sub1Type);
                    if (subcription != null) {
                        if (subcription.getIap() != null) {
                            BaseActivity.price = subcription.getIap().getPrice();
                        }
                        holder.subsPrice.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(feed.getCtaModel().getSub1ButtonTitle())) {
                            // The price text is only set when the subscription has an IAP.
                            if (subcription.getIap() != null)
                                holder.subsPrice.setText((String) AppConstants.CURRENCY_SYMBOL + subcription.getIap().getPrice());
                        } else {
                            holder.subsPrice.setText(feed.getCtaModel().getSub1ButtonTitle());
                        }
                    } else {
                        holder.subsPrice.setVisibility(View.GONE);
                    }

                    // Also called with a null subscription, in which case it changes nothing.
                    displayLocalPricesForFirstSubcriptionRow(subcription, holder);
                }
                SplitterBean sub1Text;

                // isIap selects the locked text variant from MainActivity, used when the item also
                // offers its own purchase.
                if (isIap) {
                    sub1Text = ((MainActivity) context).getLockedSub1Text();
                } else {
                    sub1Text = ((MainActivity) context).getSub1Text();
                }

                // The left and right parts are only ever made visible here, so an empty part keeps
                // the visibility the layout or an earlier bind gave it.
                if (!TextUtils.isEmpty(sub1Text.getLeftContentPart())) {
                    holder.subsLabel.setVisibility(View.VISIBLE);
                    holder.subsLabel.setText(sub1Text.getLeftContentPart());
                }

                if (!TextUtils.isEmpty(sub1Text.getRightContentPart())) {
                    holder.subsRightLabel.setVisibility(View.VISIBLE);
                    holder.subsRightLabel.setText(sub1Text.getRightContentPart());
                }
            }

        }
    }


    /**
     * Keeps a per-item free-access state in PersistentManager under the item identifier: empty or
     * "0" means not started, "Locked" means no free time, "Expired" means used up, and any other
     * value is the remaining time in milliseconds as text. The first call starts the allowance
     * from MenuAccess.getTimed() seconds; later calls read the stored value back and render it.
     * The countdown itself is not advanced in this method.
     */
    public void showCounterForLockedFeedGrid(final Menu item, TextView tvMinutesleft, Context context) {

        String unlockedTime;
        unlockedTime = PersistentManager.getFeedUnLockedTime(item.getIdentifier());// Getting the unlocked time from shared preferences

        final MenuAccess access = item.getMenuAccess(); // getting the menu access from feed item
        if (unlockedTime.equals("") || unlockedTime.equals("0")) {

            // With no MenuAccess nothing is stored and the label keeps its previous state.
            if (access != null) {
                // Example: a timed value of 300 seconds is stored as "300000".
                long timed = access.getTimed() * 1000; //free time from feed, converted from seconds to milliseconds
                if (timed > 0) {
                    PersistentManager.setFeedUnLockedTime(item.getIdentifier(), String.valueOf(timed));

                    // The minute count shown is the text before the first colon of the formatted
                    // value.
                    String minutesLeft = AppUtils.convertSecondsToMinutes(timed, "%d : %d");

                    tvMinutesleft.setVisibility(View.VISIBLE);
                    if (timed == 60000) {
                        tvMinutesleft.setText(minutesLeft.split(":")[0] + "Minutes of free access.");
                    } else {
                        tvMinutesleft.setText(minutesLeft.split(":")[0] + "Minutes of free access.");

                    }
                } else {
                    // A zero or negative allowance stores "Locked", so later binds hide the label
                    // without reading the feed allowance again.
                    tvMinutesleft.setVisibility(View.GONE);

                    PersistentManager.setFeedUnLockedTime(item.getIdentifier(), "Locked");
                }

            }
        } else {

            // "Expired" shows LOCKED in the locked text colour.
            if (unlockedTime.equals("Expired")) {
                tvMinutesleft.setVisibility(View.VISIBLE);
                tvMinutesleft.setText("LOCKED");
                tvMinutesleft.setTextColor(Color.parseColor("#717171"));
            } else if (unlockedTime.equals("Locked")) {
                tvMinutesleft.setVisibility(View.GONE);

            } else {
                tvMinutesleft.setVisibility(View.VISIBLE);

                // Any stored value other than the three special words must parse as a long; other
                // text throws NumberFormatException.
                long time = Long.valueOf(unlockedTime);

                tvMinutesleft.setVisibility(View.VISIBLE);

                if (time != 0) {

                    // A stored value equal to the full allowance means no time has been used yet,
                    // so the allowance text is shown again rather than a countdown.
                    if (time == (access.getTimed() * 1000)) {

                        String minutesLeft = AppUtils.convertSecondsToMinutes(time, "%d : %d");
                        if (time == 60000) {
                            tvMinutesleft.setText(minutesLeft.split(":")[0] + "Minutes of free access.");
                        } else {
                            tvMinutesleft.setText(minutesLeft.split(":")[0] + "Minutes of free access.");

                        }
                    } else {

                        // Partly used time is rendered with the one-argument conversion, followed
                        // by " remaining" in black.
                        String minutesLeft = AppUtils.convertSecondsToMinutes(time);
                        tvMinutesleft.setText(minutesLeft + " remaining");// converting miliseconds to minutes
                        tvMinutesleft.setTextColor(Color.BLACK);
                    }
                } else {
                    tvMinutesleft.setVisibility(View.VISIBLE);

                    tvMinutesleft.setText("LOCKED");
                    tvMinutesleft.setTextColor(Color.parseColor("#717171"));
                    // Zero remaining switches the stored state to "Expired", so later binds take
                    // the short Expired branch.
                    PersistentManager.setFeedUnLockedTime(item.getIdentifier(), "Expired");
                }
            }
        }
    }

    /**
     * Opens a tapped item by type; pos indexes list and ismenter is true when metering exists.
     * Gallery, article, video and hpub items open WebViewActivity over oldList at newPosition for
     * subscribers, or MainActivity.launchActivity over a post list for others. "menu" items resume
     * a last-viewed URL or push a child fragment and may open their issue. pdf, vid and image go
     * to MainActivity.handleClickEvent with codes 20, 30 and 40.
     */
    private void handleImageClick(int pos, boolean ismenter) {
        final Menu menuItem = list.get(pos);
        String menuItemTitle = menuItem.getTitle();
        String menuItemLayout = menuItem.getLayout();
        AppUtils.getLastViewedUrl((MainActivity) context, menuItem.getIdentifier());
        // Without metering, expiry is judged on the parent menu, not the item itself.
        final Menu parent = AppFeedManager.getParent(menuItem.getIdentifier());
        boolean expired = ((MainActivity) context).isExpired(parent);

        // Only "article" is matched ignoring case; the other three types must match exactly.
        if ("gallery".equals(menuItem.getType()) || "article".equalsIgnoreCase(menuItem.getType())
                || "video".equals(menuItem.getType()) || "hpub".equals(menuItem.getType())) {
            if (ismenter) {
                boolean expire = ((MainActivity) context).isExpired(list.get(pos));
                // With metering, an expired item opens only when isMeteringConditionVerify accepts
                // this row_click; when it refuses, this method does nothing further.
                if (expire && ((MainActivity) context).isMeteringConditionVerify(menuItem.getIdentifier(), pos, menuItem.getType(), "row_click", "", false)) {
                    //for poststory menu user will able to see the article view
                    boolean activeSubcription = ((MainActivity) context).helper.isAnySubcriptionPurchasedByUser();
                    // Any purchased subscription opens the web view over the unfiltered oldList
                    // instead of the metered post list.
                    if (activeSubcription) {
                        callWebviewActivity(menuItem, newPosition, oldList);
                    } else {
                        // Non-subscribers get MeteringManager's post list built from list and pos,
                        // and the item's index is looked up again inside that sublist.
                        ArrayList<Menu> menulist = MeteringManager.getPostListOfMenuItem(list, pos);
                        int positionForSpecifiedMenuItem = MeteringManager.getPositionForMenu(menulist, menuItem.getIdentifier());
                        ((MainActivity) context).launchActivity(menulist, positionForSpecifiedMenuItem, 10, "", false, false, true);
                    }
                } else {
                    // An unexpired item opens the same way without consulting the meter.
                    if (!expire) {
                        boolean activeSubcription = ((MainActivity) context).helper.isAnySubcriptionPurchasedByUser();
                        if (activeSubcription) {
                            callWebviewActivity(menuItem, newPosition, oldList);
                        } else {
                            ArrayList<Menu> menulist = MeteringManager.getPostListOfMenuItem(list, pos);
                            int positionForSpecifiedMenuItem = MeteringManager.getPositionForMenu(menulist, menuItem.getIdentifier());
                            ((MainActivity) context).launchActivity(menulist, positionForSpecifiedMenuItem, 10, "", false, false, true);
                        }
                    }
                }
            } else {
                // Without metering, an expired parent makes the tap do nothing here.
                if (!expired) {
                    callWebviewActivity(menuItem, newPosition, oldList);

                }
            }
        } else if ("menu".equals(menuItem.getType())) {
            // A last-viewed menu with a stored URL resumes there through the deeplink handler and
            // stops.
            if (menuItem.isLastViewed()) {
                AppConstants.currDeeplinkMenu = menuItem;
                String newCustomUrl = AppUtils.getLastViewedUrl((MainActivity) context, menuItem.getIdentifier());
                if (newCustomUrl != null) {
                    AppUtils.handleDeeplink((MainActivity) context, newCustomUrl);
                    return;
                }
            }
            // A menu without an hpub URL pushes its children as a new fragment; with no children
            // only a "module" layout gets the module variant, which also receives the item and
            // activity.
            if (menuItem.getHpubUrl() == null) {
                ArrayList<Menu> menuItems = AppFeedManager.getMenus(menuItem.getIdentifier());
                if (menuItems != null && !menuItems.isEmpty()) {
                    ((BaseFragment) gridFragment.getParentFragment()).replaceFragment(menuItemTitle, sectionIdentifier, menuItems, menuItemLayout);
                } else if (menuItem.getLayout().equalsIgnoreCase("module")) {
                    ((BaseFragment) gridFragment.getParentFragment()).replaceFragment(menuItemTitle, sectionIdentifier, menuItems, menuItemLayout, menuItem, (MainActivity) context);
                }
            } else {
                // A menu with an hpub URL checks its own expiry and shows the locked message when
                // expired.
                boolean isExpired = ((MainActivity) gridFragment.getActivity()).isExpired(menuItem);
                if (!isExpired) {
                    ArrayList<Menu> menuItems = AppFeedManager.getMenus(menuItem.getIdentifier());
                    String menuTitle = menuItem.getTitle();
                    String menuLayout = menuItem.getLayout();
                    // With children, both the child fragment and an activity are started; the
                    // activity opens the first child, in WebViewActivity when book.json exists in
                    // hpubs/<identifier>, otherwise in CoverActivity. With no children nothing
                    // happens.
                    if (menuItems != null && !menuItems.isEmpty()) {
                        ((BaseFragment) gridFragment.getParentFragment()).replaceFragment(menuTitle, sectionIdentifier, menuItems, menuLayout);
                        String magzanienName = "hpubs/" + menuItem.getIdentifier();

                        File destinationFile = FileManager.getFolderOnExternalDirectory(magzanienName);
                        File file = new File(destinationFile.getAbsolutePath() + "/book.json");
                        Intent intent = null;
                        if (file.exists()) {
                            //in case of hpub Url we start a activity here
                            intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("menu", menuItems.get(0));
                            intent.putExtra("position", 0);
                            intent.putExtra("menus", menuItems);

                            intent.setAction(Intent.ACTION_VIEW);
                            intent.putExtra("isComingFromDeepLink", true);
                            // Started for result code 5001 on the fragment's activity, flagged as
                            // coming from a deep link.
                            gridFragment.getActivity().startActivityForResult(intent, 5001);

                        } else {
                            //in case of hpub url we start a activity here
                            intent = new Intent(context, CoverActivity.class);
                            intent.putExtra("menu1", menuItems.get(0));
                            intent.putExtra("menu", menuItem);
                            intent.putExtra("position", 0);
                            intent.putExtra("isComingFromDeepLink", true);
                            gridFragment.getActivity().startActivityForResult(intent, 5001);
                        }
                    }
                } else {
                    UiUtil.showAlertDialog(gridFragment.getActivity(), gridFragment.getActivity().getString(R.string.feed_locked_msg), false);
                }
            }

        } else if ("pdf".equalsIgnoreCase(menuItem.getType())) {

            ((MainActivity) context).handleClickEvent(menuItem.getIdentifier(), (MainActivity) context, list, pos, 20, "", false, false, true, null, "row_click", true);

        } else if ("vid".equals(menuItem.getType())) {
            ((MainActivity) context).handleClickEvent(menuItem.getIdentifier(), (MainActivity) context, list, pos, 30, "", false, false, true, null, "row_click", true);
        } else if ("image".equals(menuItem.getType())) {
            ((MainActivity) context).handleClickEvent(menuItem.getIdentifier(), (MainActivity) context, list, pos, 40, "", false, false, true, null, "row_click", true);
        }
    }

    /**
     * Handles items that carry a custom URL; the argument shadows the newPosition field and
     * indexes list. A last-viewed item confirmed by AppUtils.isLastView resumes its stored URL,
     * falling back to its own custom URL. Register-type URLs need a finished login before the item
     * opens through handleImageClick. Anything else goes straight to AppUtils.handleDeeplink.
     */
    private void handleDeepLinkClick(int newPosition) {
        Menu menuItem = list.get(newPosition);
        if (menuItem.isLastViewed() && AppUtils.isLastView((MainActivity) context, menuItem.getIdentifier())) {
            AppConstants.currDeeplinkMenu = menuItem;
            String newCustomUrl = AppUtils.getLastViewedUrl((MainActivity) context, menuItem.getIdentifier());
            if (newCustomUrl == null) {
                newCustomUrl = menuItem.getCustomUrl();
            }
            // The chosen URL is written into the menu, so later reads of getCustomUrl see the
            // resumed address.
            menuItem.setCustomUrl(newCustomUrl);
            AppConstants.currDeeplinkMenu = menuItem;
            AppUtils.handleDeeplink((MainActivity) context, newCustomUrl);
        } else {
            boolean isRegisterType = ((MainActivity) context).isRegisterTypeCustomUrl(menuItem);
            if (isRegisterType) {
                if (PersistentManager.isUserAuthenticationDone()) {
                    // The metering flag is read again here rather than passed in by the caller.
                    handleImageClick(newPosition, MeteringManager.isMeteringExist());
                } else {
                    // Without authentication the login screen opens and the item is not opened.
                    AppUtils.launchLoginActivity((MainActivity) context, true);
                }
            } else {
                AppConstants.currDeeplinkMenu = menuItem;
                AppUtils.handleDeeplink((MainActivity) context, menuItem.getCustomUrl());
                // After a plain deeplink, a last-viewed item is marked true in the LastViewed
                // preferences under its identifier; commit writes synchronously.
                if (menuItem.isLastViewed()) {
                    SharedPreferences pref = context.getSharedPreferences("LastViewed", 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(menuItem.getIdentifier(), true);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Tap handler for the first-row image. Deeplink items go straight to the activity. Otherwise
     * the flow matches regularViewClickEvent.
     */
    public void singleViewClickEvent(Menu menu, int pos) {
        // pos is only used for the deeplink branch; the other paths compute their own positions.
        boolean expired = ((MainActivity) context).isExpired(menu);

        // Deeplink items skip the connectivity, offline and expiry checks.
        if (menu.getType().equals("deeplink")) {
            ((MainActivity) context).deepLinkHandlingForHPub(menu, pos, context);
        } else {
            newPosition = oldList.indexOf(menu);
            // newPosition belongs to oldList, while callImageClickHandle indexes list, so the
            // position passed on is looked up in list.
            int amendedPosition = list.indexOf(menu);
            // The menu comes from list.get in onClick, so list.indexOf finds it; with duplicate
            // entries it returns the first match.
            boolean isOffline = false;
            Menu parentMenu = AppFeedManager.getParent(menu.getIdentifier());
            if (menu != null && menu.getType() != null) {

                if (menu.getType().equalsIgnoreCase("menu")) {
                    parentMenu = menu;
                }
                String magzName = "hpubs/" + parentMenu.getIdentifier();

                File destinationFile = FileManager.getFolderOnExternalDirectory(magzName);
                File file = new File(destinationFile.getAbsolutePath() + "/book.json");
                // Same offline rule as the regular tile: book.json plus at least one more entry in
                // the parent's folder.
                if (file.exists() && FileManager.getFolderOnExternalDirectory("hpubs/" + parentMenu.getIdentifier()).listFiles().length > 1) {
                    isOffline = true;
                }

                if (menu.getType().equalsIgnoreCase("pdf")) {
                    String pdfsDir = FileManager.getFolderOnExternalDirectory("Pdfs/").getAbsolutePath();
                    File pdfFile = new File(pdfsDir, menu.getIdentifier() + ".pdf");
                    if (pdfFile.exists()) {
                        isOffline = true;
                    }
                }
            }
            // The gating below matches regularViewClickEvent step for step, using amendedPosition
            // in every call.
            if (AppUtils.isInternetAvailableOnDevice()) {
                if (MeteringManager.isMeteringExist()) {
                    callImageClickHandle(amendedPosition, menu, true);
                } else {
                    if (!expired) {
                        callImageClickHandle(amendedPosition, menu, false);
                    } else {
                        // Expired without metering while online stops here with the locked
                        // message.
                        UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.feed_locked_msg), false);
                    }
                }
            } else {
                //when we are offline
                if (!isOffline) {
                    //when hpub is not offline and we have no internet connection than show a alert message that no internet connection
                    // available
                    UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.no_internet_msg), false);
                } else if (MeteringManager.isMeteringExist()) {
                    callImageClickHandle(amendedPosition, menu, true);
                } else {
                    callImageClickHandle(amendedPosition, menu, false);

                }
            }

        }
    }

    /**
     * Routes by the item's custom URL: none goes to handleImageClick with the metering flag; an
     * http or https URL opens outside the app through handleWebDeeplink unless a last-viewed URL
     * is stored, in which case handleDeepLinkClick resumes it; any other URL goes to
     * handleDeepLinkClick. The URL is read from list.get(pos), so pos must index list.
     */
    private void callImageClickHandle(int pos, Menu menu, boolean isCondition) {
        if (list.get(pos).getCustomUrl() == null) {
            //in this case we can handle the imageClickEvent and user can see the coressponding view for item
            handleImageClick(pos, isCondition);
        } else {
            // in this case we handle the click event and perfom the custom URL option here
            if (list.get(pos).getCustomUrl().contains("http:") || list.get(pos).getCustomUrl().contains("https:")) {
                // The web branch reads the URL from the menu argument rather than list.get(pos);
                // both are the same item when pos came from list.indexOf or getAdapterPosition.
                if (AppUtils.getLastViewedUrl((MainActivity) context, menu.getIdentifier()) == null) {
                    handleWebDeeplink(menu, menu.getCustomUrl());
                } else {
                    handleDeepLinkClick(pos);
                }
            } else {
                handleDeepLinkClick(pos);
            }
        }
    }

    /**
     * Hands WebViewActivity the item, its index in oldList and oldList itself, so index and list
     * agree even when list has filtered items out. Menu and the list must be storable as intent
     * extras.
     */
    private void callWebviewActivity(Menu menuItem, int newPosition, ArrayList<Menu> oldList) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("menu", menuItem);
        intent.putExtra("position", newPosition);
        intent.putExtra("menus", oldList);
        intent.setAction(Intent.ACTION_VIEW);
        context.startActivity(intent);
    }


    /**
     * Opens an http or https custom URL with an ACTION_VIEW intent, which the system routes to a
     * matching app such as a browser. For last-viewed items it first stores in the LastViewed
     * preferences a flag under the identifier and an in-app item URL under identifier + "url",
     * built from the section at sectionIdentifier, the menu identifier and its first child's
     * identifier. That lookup fails when the menu has no children or sectionIdentifier is out of
     * range.
     */
    private void handleWebDeeplink(Menu menuItem, String menuItemUrl) {
        if (menuItem.isLastViewed()) {
            String lastVisitedView = "examplepub" + "://item/" + CachingManager.getAppFeed().getSections().get(sectionIdentifier).getIdentifier() + "/" + menuItem.getIdentifier() + "?" + "item" + "=" + AppFeedManager.getMenus(menuItem.getIdentifier()).get(0).getIdentifier();
            SharedPreferences pref = context.getSharedPreferences("LastViewed", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(menuItem.getIdentifier(), true);

            editor.putString(menuItem.getIdentifier() + "url", lastVisitedView);
            editor.commit();
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(menuItemUrl));
        context.startActivity(i);

    }


    /**
     * Asks before removing an offline copy. On Ok the file or folder is deleted recursively, view
     * (the offline indicator) is hidden, view1 (the download icon) is shown, and a Content/Delete
     * event is logged with section and item titles. Cancel only closes the dialog.
     */
    private void showDialog(final File pdfFile, final View view, final View view1, final Menu menu) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(Html.fromHtml(context.getString(R.string.confirm_offline_title)));
        alertDialog.setMessage(context.getString(R.string.confirm_offline_message));
        alertDialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.deleteRecursive(pdfFile);
                        view.setVisibility(View.GONE);
                        view1.setVisibility(View.VISIBLE);
                        MParticleHandler.logEventToMParticleServer("Content", "Delete", AppFeedManager.sectionTitle + "|" + menu.getTitle());
                    }
                });

        alertDialog.setNegativeButton("Cancel", null).show();
    }

    /**
     * Common base so onCreateViewHolder and onBindViewHolder can handle both holder kinds through
     * the adapter's single generic parameter.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {


        public MainViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Holder for every position after the first; it handles its own clicks on the image, download,
     * offline and purchase views.
     */
    public class RegularViewHolder extends MainViewHolder implements View.OnClickListener {

        @BindView(R.id.gridImage)
        ImageView imageView;
        @BindView(R.id.gridTitle)
        TextView gridTitle;
        @BindView(R.id.subtitle)
        TextView subTitle;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.textFreeAccess)
        TextView textViewTimeRemaining; // shows the free access time or the locked state
        @BindView(R.id.iapText)
        TextView iapLockText;
        @BindView(R.id.subsText)
        TextView subsLockText;
        @BindView(R.id.textViewIapPrice)
        TextView iapButton;
        @BindView(R.id.textViewSubsPrice)
        TextView subsButton;
        @BindView(R.id.iapContainer)
        LinearLayout iapContainer;
        @BindView(R.id.subsContainer)

        LinearLayout subsContainer;
        @BindView(R.id.download)
        ImageView downloadIcon;
        @BindView(R.id.progressBar)
        ProgressBar progressBar;
        @BindView(R.id.offlineAvail)
        LinearLayout offlineAvailContainer;
        @BindView(R.id.downloading)
        TextView downloading_for_offline;

        @BindView(R.id.tv_time_view_left)
        TextView tv_time_view_left;
        @BindView(R.id.tv_time_view_price_text)
        TextView tv_time_view_price_text;
        @BindView(R.id.tv_time_view_right)
        TextView tv_time_view_right;
        @BindView(R.id.time_view_layout)
        RelativeLayout time_view_layout;

        /**
         * Binds the annotated views first; the sizing below reads them, so ButterKnife.bind must
         * come before it.
         */
        public RegularViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewGroup.LayoutParams thumbFrameParams = imageView.getLayoutParams();
            thumbFrameParams.width = width;
            thumbFrameParams.height = height;
            imageView.setLayoutParams(thumbFrameParams);
            // The value stored in oneDpInPixels is 20 dp in pixels; it widens the progress bar on
            // phones only, so on a phone the bar spans width plus 20 dp and on a tablet exactly
            // width.
            int oneDpInPixels = Math.round(AppUtils.dipToPixels(context, 20));
            //converting the 2dp value into pixels value
            int progressBarHeightInPixels = Math.round(AppUtils.dipToPixels(context, 2));
            int progressBarWidth = width;
            if (AppUtils.isSmartPhone(context)) {
                progressBarWidth = (width + oneDpInPixels);
            }
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.width = progressBarWidth;
            params.height = progressBarHeightInPixels;
            progressBar.setLayoutParams(params);
            // All five clickable views share this holder's onClick, which switches on the view ID.
            iapButton.setOnClickListener(this);
            subsButton.setOnClickListener(this);
            downloadIcon.setOnClickListener(this);
            imageView.setOnClickListener(this);
            offlineAvailContainer.setOnClickListener(this);
        }


        /**
         * Replaces the view's text with the store price when AppConstants.isAmazon is false, the
         * item has an IAP and the non-empty price list has an entry for that IAP identifier;
         * otherwise the caller's text stays.
         */
        private void displayLocalPrice(Menu menu, TextView view) {
            if (!AppConstants.isAmazon && menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null) {
                if (CachingManager.getPriceList() != null && CachingManager.getPriceList().size() > 0) {

                    String localprice = CachingManager.getPriceList().get(menu.getMenuAccess().getIap().getIdentifier());
                    if (localprice != null) {
                        view.setText(localprice);
                    }
                }
            }

        }

        /**
         * Shows the metering line: a number between left and right text parts taken from a
         * MainActivity SplitterBean. Which bean and number apply follows from MeteringManager's
         * viewed count compared with the free views allowed.
         */
        private void handleViewCount(ViewModel viewModel, Context context) {
            time_view_layout.setVisibility(View.VISIBLE);
            tv_time_view_price_text.setVisibility(View.VISIBLE);

            SplitterBean meteringSplitterString = null;
            // Nothing viewed yet: the number is the whole allowance.
            if (MeteringManager.getViewedCount() == 0 && viewModel.getFreeViews() > 0) {
                meteringSplitterString = ((MainActivity) context).getFullTextData();
                tv_time_view_price_text.setText(String.valueOf(viewModel.getFreeViews()));

            } else if (MeteringManager.getViewedCount() > 0 && MeteringManager.getViewedCount() < viewModel.getFreeViews()) {
                meteringSplitterString = ((MainActivity) context).getRemainingTextData();
                // Example: 5 free views with 2 viewed shows 3.
                int viewRemaining = (viewModel.getFreeViews() - MeteringManager.getViewedCount());
                if (viewRemaining > 0) {
                    tv_time_view_price_text.setText(String.valueOf(viewRemaining));

                }

            } else {
                // Any other case, such as a viewed count at or above the allowance or an allowance
                // of zero: the complete text's value, or the reset date when that text carries a
                // delimiter.
                meteringSplitterString = ((MainActivity) context).getCompleteTextData();
                if (!meteringSplitterString.isDelimeterAvailable()) {
                    tv_time_view_price_text.setText(meteringSplitterString.getValue());
                } else {
                    tv_time_view_price_text.setText(((MainActivity) context).getResetAfterDate(context, viewModel.getResetAfter()));
                }

            }

            // Parts are made visible only when non-empty; setData hides and clears them beforehand
            // for locked items.
            if (!TextUtils.isEmpty(meteringSplitterString.getLeftContentPart())) {
                tv_time_view_left.setVisibility(View.VISIBLE);
                tv_time_view_left.setText(meteringSplitterString.getLeftContentPart());

            }

            if (!TextUtils.isEmpty(meteringSplitterString.getRightContentPart())) {
                tv_time_view_right.setVisibility(View.VISIBLE);
                tv_time_view_right.setText(meteringSplitterString.getRightContentPart());
            }

        }

        /**
         * Binds a regular tile. Lock handling applies only when contentType is 0 or the item is a
         * pdf: a locked item shows its own IAP price or the best-value subscription, with metered
         * views or timed free access beneath, while an unlocked item shows one of download,
         * downloading or offline available. Holders are recycled, so any view a branch leaves
         * untouched keeps the previous item's state.
         */
        private void setData(Menu menu, Book hpub) {
            // The image URL is chosen for getSingleWidth, the single item's width, not the tile
            // width.
            String imageUrl = ImageCoverHandler.getBestImageUrl(menu.getSizes(), getSingleWidth, menu.getImage());
            ImageCoverHandler.loadImage(context, menu.getImage(), imageUrl, imageView);
            if (!TextUtils.isEmpty(menu.getTitle())) {
                gridTitle.setText(menu.getTitle());
            } else {
                gridTitle.setVisibility(View.GONE);
            }
            // Subtitle and summary are only bound on tablets.
            if (!AppUtils.isSmartPhone(context)) {
                if (!TextUtils.isEmpty(menu.getSubtitle())) {
                    subTitle.setText(menu.getSubtitle());
                } else {
                    subTitle.setVisibility(View.GONE);
                }
                description.setText(menu.getSummary());
            }

            if (contentType == 0 || menu.getType().equalsIgnoreCase("pdf")) {
                // helper.isLocked decides the locked state; the metering views are hidden and
                // emptied first so a recycled holder shows none of the previous item's counts.
                if (((MainActivity) context).helper.isLocked(menu)) {
                    textViewTimeRemaining.setVisibility(View.GONE);// Setting time visiblity to gone when the menu is locked
                    time_view_layout.setVisibility(View.GONE);
                    tv_time_view_left.setVisibility(View.GONE);
                    tv_time_view_price_text.setVisibility(View.GONE);
                    tv_time_view_right.setVisibility(View.GONE);
                    tv_time_view_left.setText("");
                    tv_time_view_price_text.setText("");
                    tv_time_view_right.setText("");


                    // An item with its own IAP offers only the IAP button, priced "$ " plus the
                    // feed price unless a store price is found.
                    if (menu.getMenuAccess() != null && menu.getMenuAccess().getIap() != null) {
                        iapContainer.setVisibility(View.VISIBLE);
                        subsContainer.setVisibility(View.GONE);
                        textViewTimeRemaining.setVisibility(View.VISIBLE);
                        iapButton.setTag(menu);//used in buy product
                        iapLockText.setText("Unlock " + menu.getLabel());
                        iapButton.setText("$ " + menu.getMenuAccess().getIap().getPrice());
                        displayLocalPrice(menu, iapButton);
                        downloadIcon.setVisibility(View.GONE);
                        downloading_for_offline.setVisibility(View.GONE);
                        offlineAvailContainer.setVisibility(View.GONE);
                        textViewTimeRemaining.setVisibility(View.GONE);// Setting time visiblity to gone when the menu is locked
                        // Metering replaces the time label with the view-count line; without
                        // metering a non-zero timed value starts or continues the countdown and
                        // zero shows LOCKED.
                        if (MeteringManager.isMeteringExist()) {
                            textViewTimeRemaining.setVisibility(View.GONE);// Setting time visiblity to gone when the menu is locked
                            handleViewCount(ApplicationCache.getInstance().getFeed().getCtaModel().getMetering(), context);

                        } else {

                            if (menu.getMenuAccess() != null) {


                                if (menu.getMenuAccess().getTimed() != 0) {
                                    textViewTimeRemaining.setVisibility(View.VISIBLE);
                                    showCounterForLockedFeedGrid(menu, textViewTimeRemaining, context);

                                } else {
                                    textViewTimeRemaining.setVisibility(View.VISIBLE);

                                    textViewTimeRemaining.setText("LOCKED");
                                    textViewTimeRemaining.setTextColor(Color.parseColor("#717171"));
                                }

                            }
                        }
                    } else {

                        // Without an IAP the subscription offer is only considered when the feed
                        // lists subscriptions; an empty list leaves the purchase views as they
                        // were.
                        if (CachingManager.getAppFeed().getSubscriptions() != null && !CachingManager.getAppFeed().getSubscriptions().isEmpty()) {
                            iapContainer.setVisibility(View.GONE);
                            downloadIcon.setVisibility(View.GONE);
                            String sub1Type = ((MainActivity) context).getSub1Type();
                            // An active print subscription hides the offer, but the metering or
                            // time label below is still set.
                            if (((MainActivity) context).isActivePrintSubscription()) {
                                subsContainer.setVisibility(View.GONE);
                            } else {

                                if (TextUtils.isEmpty(sub1Type)) {//if no title is coming form feed than container will not visible
                                    subsContainer.setVisibility(View.GONE);
                                } else {
                                    //used in buy product
                                    subsButton.setTag(menu);
                                    // Uses the best-value subscription's price; the tag set just
                                    // above lets onClick find the item.
                                    Subscriptions bestValue = AppUtils.getBestValue(CachingManager.getAppFeed().getSubscriptions());
                                    subsContainer.setVisibility(View.VISIBLE);
                                    textViewTimeRemaining.setVisibility(View.VISIBLE);
                                    subsLockText.setText("Subscribe");
                                    subsButton.setText("$ " + bestValue.getIap().getPrice());
                                    displayLocalPrice(menu, subsButton);


                                }

                            }

                            // With metering the view-count line replaces the time label, as in the
                            // IAP branch.
                            if (MeteringManager.isMeteringExist()) {
                                textViewTimeRemaining.setVisibility(View.GONE);// Setting time visiblity to gone when the menu is locked
                                handleViewCount(ApplicationCache.getInstance().getFeed().getCtaModel().getMetering(), context);

                            } else {

                                if (menu.getMenuAccess() != null) {


                                    if (menu.getMenuAccess().getTimed() != 0) {

                                        // Timed is in seconds and integer division drops the rest,
                                        // so 90 seconds reads "1 Minutes of free access".
                                        int timeInMinutes = menu.getMenuAccess().getTimed() / 60;
                                        textViewTimeRemaining.setText(timeInMinutes + " Minutes of free access");

                                    } else {
                                        //Locked for free
                                        textViewTimeRemaining.setText("LOCKED");
                                        textViewTimeRemaining.setTextColor(Color.parseColor("#717171"));
                                    }

                                }
                            }
                        }
                    }

                } else {
                    // Unlocked: purchase and time views are hidden and the progress bar reset
                    // before the download state is chosen.
                    iapContainer.setVisibility(View.GONE);
                    subsContainer.setVisibility(View.GONE);
                    textViewTimeRemaining.setVisibility(View.GONE);
                    time_view_layout.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    // A book was read from the Hpubs folder; its first chapter's file decides the
                    // state, so getChapters must hold at least one entry.
                    if (hpub != null && hpub.getChapters() != null) {
                        String firstArticle = hpub.getChapters().get(0).getUrl();

                        String magzName = "Hpubs/" + menu.getIdentifier();

                        File destinationFile = FileManager.getFolderOnExternalDirectory(magzName);
                        File file = new File(destinationFile.getAbsolutePath() + "/" + firstArticle);
                        if (file.exists()) {
                            // hpub is completely available
                            offlineAvailContainer.setVisibility(View.VISIBLE);
                            downloadIcon.setVisibility(View.GONE);
                            downloading_for_offline.setVisibility(View.GONE);
                        } else {

                            // Without that file, an entry in progressMap means a download is
                            // running; otherwise the download icon shows only if the feed allows
                            // downloads.
                            if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                downloading_for_offline.setVisibility(View.VISIBLE);
                                offlineAvailContainer.setVisibility(View.GONE);
                                downloadIcon.setVisibility(View.GONE);
                            } else {
                                downloading_for_offline.setVisibility(View.GONE);

                                offlineAvailContainer.setVisibility(View.GONE);
                                if (menu.isShowDownload()) {
                                    downloadIcon.setVisibility(View.VISIBLE);
                                } else {
                                    //if show download is false than downloadicon will not visible
                                    downloadIcon.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // No book on disk: the state follows the item type. Only menu items with
                        // an hpub URL and pdf items can show a download icon; other types hide it.
                        switch (menu.getType()) {
                            case "menu":
                                if (menu.getHpubUrl() != null) {
                                    if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                        downloading_for_offline.setVisibility(View.VISIBLE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        downloadIcon.setVisibility(View.GONE);
                                    } else {

                                        downloading_for_offline.setVisibility(View.GONE);
                                        offlineAvailContainer.setVisibility(View.GONE);

                                        if (menu.isShowDownload()) {
                                            downloadIcon.setVisibility(View.VISIBLE);

                                        } else {
                                            //if show download is false than downloadicon will not visible
                                            downloadIcon.setVisibility(View.GONE);
                                        }

                                    }

                                } else {
                                    downloading_for_offline.setVisibility(View.GONE);
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    downloadIcon.setVisibility(View.GONE);
                                }
                                break;
                            case "pdf":
                                // With an empty progress map no download runs, so the idle state
                                // is shown, unless the pdf file exists below.
                                if (!AppFeedManager.progressMap.isEmpty()) {
                                    if (AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                        downloading_for_offline.setVisibility(View.VISIBLE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        downloadIcon.setVisibility(View.GONE);
                                    } else {
                                        downloading_for_offline.setVisibility(View.GONE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        if (menu.isShowDownload()) {
                                            downloadIcon.setVisibility(View.VISIBLE);

                                        } else {
                                            //if show download is false than downloadicon will not visible
                                            downloadIcon.setVisibility(View.GONE);
                                        }

                                    }
                                } else {
                                    downloading_for_offline.setVisibility(View.GONE);
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    downloadIcon.setVisibility(menu.isShowDownload() ? View.VISIBLE : View.GONE);
                                }
                                // Runs after the branches above, so an existing pdf file with no
                                // running download overrides them with the offline view.
                                String pdfPath = FileManager.getFolderOnExternalDirectory("Pdfs/").getAbsolutePath();
                                File pdfFile = new File(pdfPath, menu.getIdentifier() + ".pdf");
                                if (pdfFile.exists() && !AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                    offlineAvailContainer.setVisibility(View.VISIBLE);
                                    downloadIcon.setVisibility(View.GONE);
                                    downloading_for_offline.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                downloadIcon.setVisibility(View.GONE);

                                break;
                        }
                    }
                    // Progress comes from the shared progressMap keyed by identifier. A value
                    // above 99 is treated as finished: binding removes the entry, which also frees
                    // a slot in the five-download limit checked in onClick.
                    if (!AppFeedManager.progressMap.isEmpty()) {
                        if (AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                            progressBar.setProgress(AppFeedManager.progressMap.get(menu.getIdentifier()));
                            if (progressBar.getProgress() > 99) {
                                AppFeedManager.progressMap.remove(menu.getIdentifier());
                                progressBar.setProgress(0);
                                offlineAvailContainer.setVisibility(View.VISIBLE);
                                downloadIcon.setVisibility(View.GONE);
                                downloading_for_offline.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        progressBar.setProgress(0);
                    }
                }
            } else {
                // Other content types with non-pdf items get no purchase, time or download views.
                iapContainer.setVisibility(View.GONE);
                subsContainer.setVisibility(View.GONE);
                textViewTimeRemaining.setVisibility(View.GONE);
                offlineAvailContainer.setVisibility(View.GONE);
                time_view_layout.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(final View v) {
            // The item is taken from list at the holder's current adapter position, so it follows
            // the data even after the holder is rebound.
            Menu menu = list.get(getAdapterPosition());
            boolean expired = ((MainActivity) context).isExpired(menu);
            switch (v.getId()) {
                case R.id.gridImage:
                    regularViewClickEvent(menu, getAdapterPosition());
                    break;
                case R.id.offlineAvail:
                    File pdfFile = null;
                    // Non-pdf items delete the whole Hpubs/<identifier> folder; pdf items delete
                    // the single file Pdfs/<identifier>.pdf.
                    if (!menu.getType().equalsIgnoreCase("pdf")) {
                        pdfFile = FileManager.getFolderOnExternalDirectory("Hpubs/" + list.get(getAdapterPosition()).getIdentifier());
                    } else {
                        pdfFile = FileManager.getFolderOnExternalDirectory("Pdfs/" + list.get(getAdapterPosition()).getIdentifier() + ".pdf");
                    }
                    showDialog(pdfFile, offlineAvailContainer, downloadIcon, menu);
                    break;
                case R.id.download:
                    // Deeplink items skip the download and are handed to MainActivity.
                    if (menu.getType().equals("deeplink")) {
                        ((MainActivity) context).deepLinkHandlingForHPub(menu, getAdapterPosition(), context);
                    } else if (AppUtils.isInternetAvailableOnDevice()) {
                        if (!expired) {
                            // At most five downloads run at once: five entries in progressMap
                            // block a new one with a toast.
                            if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                                Toast.makeText(context.getApplicationContext(), "Please wait for downloads to finish", Toast.LENGTH_SHORT).show();
                            } else {
                                // The views switch to downloading before the task starts, so the
                                // icon cannot be tapped again meanwhile.
                                downloadIcon.setVisibility(View.GONE);
                                downloading_for_offline.setVisibility(View.VISIBLE);
                                String downloadUrl = null;
                                try {
                                    String signature = AppFeedManager.getSignature();
                                    // pdf items download their content URL and every other type
                                    // its hpub URL, each with the feed signature appended. If
                                    // building the URL throws, the error is printed and the task
                                    // still starts with the URL left null.
                                    downloadUrl = (!list.get(getAdapterPosition()).getType().equalsIgnoreCase("pdf")) ? list.get(getAdapterPosition()).getHpubUrl() + signature : list.get(getAdapterPosition()).getContentUrl() + signature;
                                    MParticleHandler.logEventToMParticleServer("Content", "Download", AppFeedManager.sectionTitle + "|" + menu.getTitle());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DownloadZipAynkTask downloadZipAynkTask = new DownloadZipAynkTask(downloadUrl, list.get(getAdapterPosition()).getIdentifier(), false);
                                // executeOnExecutor with the thread pool lets several downloads
                                // run in parallel.
                                downloadZipAynkTask.executeOnExecutor(DownloadZipAynkTask.THREAD_POOL_EXECUTOR);
                            }
                        } else {
                            // Expired items are refused with the locked-download message instead.
                            UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.feed_locked_download_msg), false);
                        }
                    } else {
                        //if there is no internet connection alert box is shown
                        UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.no_internet_msg), false);
                    }
                    break;
                case R.id.textViewIapPrice:
                    // Stores the price for the purchase analytics, then starts an in-app purchase
                    // for the item's IAP identifier.
                    BaseActivity.price = menu.getMenuAccess().getIap().getPrice();
                    ((MainActivity) context).saveInAppPurchaseInfoToSendMparticle(v);
                    ((MainActivity) context).helper.startPurchaseProcess((MainActivity) context, menu.getMenuAccess().getIap().getIdentifier(), "inapp");
                    break;
                case R.id.textViewSubsPrice:
                    // Buys the best-value subscription from the feed with the product type
                    // "inapp".
                    Subscriptions bestValue = AppUtils.getBestValue(CachingManager.getAppFeed().getSubscriptions());
                    BaseActivity.price = (String) bestValue.getIap().getPrice();
                    ((MainActivity) context).saveSubscriptionInfoToSendMParticle(v);
                    ((MainActivity) context).helper.startPurchaseProcess((MainActivity) context, bestValue.getIap().getIdentifier(), "inapp");
                    break;
            }
        }
    }


    /**
     * A view holder class used for the first item of the grid.
     */
    public class SingleViewHolder extends MainViewHolder implements View.OnClickListener {

        @BindView(R.id.gridImageSingleItem)
        ImageView imageView;
        @BindView(R.id.download)
        ImageView download;
        @BindView(R.id.gridTitle)
        TextView title;
        @BindView(R.id.subtitles)
        TextView subTitle;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.relativeLayoutInAppContainer)
        RelativeLayout iapContainer;
        @BindView(R.id.relativeLayoutSubsContainer)
        RelativeLayout subsContainer;
        @BindView(R.id.textViewInAppLabel)
        TextView iapLabel;
        @BindView(R.id.textViewInAppPrice)
        TextView iapPrice;
        @BindView(R.id.textViewSubsLeftLabel)
        TextView subsLabel;
        @BindView(R.id.textViewSubsPrice)
        TextView subsPrice;
        @BindView(R.id.textViewSubsRightLabel)
        TextView subsRightLabel;
        @BindView(R.id.textViewIapRightLabel)
        TextView iapRightLabel;
        @BindView(R.id.CtaContainer)
        RelativeLayout CtaContainer;
        @BindView(R.id.textViewTimeCounter)
        TextView textViewTimeCounter;// Createed for the purpose to show the free time for the locked feed
        @BindView(R.id.progressBar)
        ProgressBar progressBar;
        @BindView(R.id.offlineAvail)
        LinearLayout offlineAvailContainer;
        @BindView(R.id.downloading)
        TextView downloading;

        @BindView(R.id.tv_time_view_left)
        TextView tv_time_view_left;
        @BindView(R.id.tv_time_view_price_text)
        TextView tv_time_view_price_text;
        @BindView(R.id.tv_time_view_right)
        TextView tv_time_view_right;
        @BindView(R.id.time_view_layout)
        RelativeLayout time_view_layout;

        /**
         * Sizes the image to the single width and height and the progress bar to 2 dp tall.
         */
        public SingleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ViewGroup.LayoutParams thumbFrameParams = imageView.getLayoutParams();
            thumbFrameParams.width = getSingleWidth;
            thumbFrameParams.height = singleHeight;
            imageView.setLayoutParams(thumbFrameParams);
            int oneDpInPixels = Math.round(AppUtils.dipToPixels(context, 20));
            //converting the 2dp value into pixels value
            int progressBarHeightInPixels = Math.round(AppUtils.dipToPixels(context, 2));
            // Unlike the regular tile, the extra 20 dp is added on every device type.
            int progressBarWidth = (getSingleWidth + oneDpInPixels);
            ViewGroup.LayoutParams params = progressBar.getLayoutParams();
            params.width = progressBarWidth;
            params.height = progressBarHeightInPixels;
            progressBar.setLayoutParams(params);
            progressBar.setTag(getAdapterPosition());
            download.setTag(getAdapterPosition());
            // Five clickable views route to onClick, which switches on the view ID.
            offlineAvailContainer.setOnClickListener(this);
            imageView.setOnClickListener(this);
            download.setOnClickListener(this);
            iapPrice.setOnClickListener(this);
            subsPrice.setOnClickListener(this);
        }


        /**
         * Same three metering cases as the regular tile, except the completed case: a zero
         * resetAfter shows only the complete text's value, any other value appends the reset date
         * after a space.
         */
        private void handleViewCount(ViewModel viewModel, Context context) {
            time_view_layout.setVisibility(View.VISIBLE);
            tv_time_view_price_text.setVisibility(View.VISIBLE);

            SplitterBean meteringSplitterString = null;
            if (MeteringManager.getViewedCount() == 0 && viewModel.getFreeViews() > 0) {
                meteringSplitterString = ((MainActivity) context).getFullTextData();
                tv_time_view_price_text.setText(String.valueOf(viewModel.getFreeViews()));

            } else if (MeteringManager.getViewedCount() > 0 && MeteringManager.getViewedCount() < viewModel.getFreeViews()) {
                meteringSplitterString = ((MainActivity) context).getRemainingTextData();
                int viewRemaining = (viewModel.getFreeViews() - MeteringManager.getViewedCount());
                if (viewRemaining > 0) {
                    tv_time_view_price_text.setText(String.valueOf(viewRemaining));

                }

            } else {
                meteringSplitterString = ((MainActivity) context).getCompleteTextData();
                if (viewModel.getResetAfter() == 0) {
                    tv_time_view_price_text.setText((meteringSplitterString.getValue()));
                } else {
                    tv_time_view_price_text.setText((meteringSplitterString.getValue() + " " + ((MainActivity) context).getResetAfterDate(context, viewModel.getResetAfter())));
                }

            }

            if (!TextUtils.isEmpty(meteringSplitterString.getLeftContentPart())) {
                tv_time_view_left.setVisibility(View.VISIBLE);
                tv_time_view_left.setText(meteringSplitterString.getLeftContentPart());

            }

            if (!TextUtils.isEmpty(meteringSplitterString.getRightContentPart())) {
                tv_time_view_right.setVisibility(View.VISIBLE);
                tv_time_view_right.setText(meteringSplitterString.getRightContentPart());
            }

        }

        private void setData(Menu menu, Book hpub, final SingleViewHolder holder) {
            String imageUrl = ImageCoverHandler.getBestImageUrl(menu.getSizes(), getSingleWidth, menu.getImage());
            ImageCoverHandler.loadImage(context, menu.getImage(), imageUrl, imageView);
            // Example: a single image 500 px tall or less gets a 2-line summary, a taller one 6
            // lines, both ending in an ellipsis.
            if (singleHeight <= 500) {
                description.setMaxLines(2);
                description.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                description.setMaxLines(6);
                description.setEllipsize(TextUtils.TruncateAt.END);
            }

            if (!TextUtils.isEmpty(menu.getTitle())) {
                title.setText(menu.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            // Subtitle and summary are bound on every device type here, unlike the regular tile.
            if (!TextUtils.isEmpty(menu.getSubtitle())) {
                subTitle.setText(menu.getSubtitle());
            } else {
                subTitle.setVisibility(View.GONE);
            }
            description.setText(menu.getSummary());
            // Same gate as the regular tile: contentType 0 or a pdf item.
            if (contentType == 0 || (menu.getType() != null && menu.getType().equalsIgnoreCase("pdf"))) {
                // Locked: download, purchase and time views are hidden and emptied first, then the
                // counter or metering line and the purchase rows are filled.
                if (((MainActivity) context).helper.isLocked(menu)) {
                    download.setVisibility(View.GONE);
                    downloading.setVisibility(View.GONE);
                    subsContainer.setVisibility(View.GONE);
                    iapContainer.setVisibility(View.GONE);
                    textViewTimeCounter.setVisibility(View.GONE);// Setting time visiblity to gone when the menu is locked
                    time_view_layout.setVisibility(View.GONE);
                    tv_time_view_left.setVisibility(View.GONE);
                    tv_time_view_price_text.setVisibility(View.GONE);
                    tv_time_view_right.setVisibility(View.GONE);
                    tv_time_view_left.setText("");
                    tv_time_view_price_text.setText("");
                    tv_time_view_right.setText("");
                    if (MeteringManager.isMeteringExist()) {
                        handleViewCount(ApplicationCache.getInstance().getFeed().getCtaModel().getMetering(), context);

                    } else {
                        // Without metering the counter label is filled by
                        // AppUtils.showCounterForLockedFeed rather than this adapter's
                        // showCounterForLockedFeedGrid.
                        AppUtils.showCounterForLockedFeed(menu, textViewTimeCounter, context);
                    }
                    // Special items offer only their own purchase, with no months text.
                    if (menu.isSpecial()) {
                        subsContainer.setVisibility(View.GONE);
                        iapContainer.setVisibility(View.VISIBLE);
                        setIapData(menu, null, holder);
                    } else {
                        // The best-value subscription supplies the months text for the IAP row;
                        // without one the months stay null and the subscription row is not filled.
                        Subscriptions mostBasicSubscription = AppUtils.getBestValue(CachingManager.getAppFeed().getSubscriptions());
                        String months = null;
                        if (mostBasicSubscription != null) {
                            months = AppUtils.getMonthsSubscriptionString(AppUtils.subPeriod(mostBasicSubscription.getDuration()));
                        }
                        // isIapAvail also tells setSubsData to use the locked sub1 text.
                        boolean isIapAvail = AppFeedManager.isIapAvail(menu);
                        if (isIapAvail) {
                            iapContainer.setVisibility(View.VISIBLE);
                            setIapData(menu, months, holder);
                        } else {
                            iapContainer.setVisibility(View.GONE);
                        }
                        // With an active subscription or no best-value subscription the row keeps
                        // the GONE set at the top of the locked branch.
                        if (!MainActivity.isActiveSubscription && mostBasicSubscription != null) {
                            subsContainer.setVisibility(View.VISIBLE);
                            setSubsData(isIapAvail, holder, menu);
                        }
                    }
                } else {
                    // Unlocked: the purchase row is hidden and the download state follows the same
                    // rules as the regular tile.
                    CtaContainer.setVisibility(View.GONE);
                    if (hpub != null && hpub.getChapters() != null) {
                        //in case of hpub Url
                        String firstArticle = hpub.getChapters().get(0).getUrl();

                        String magzName = "Hpubs/" + menu.getIdentifier();
                        File destinationFile = FileManager.getFolderOnExternalDirectory(magzName);
                        File file = new File(destinationFile.getAbsolutePath() + "/" + firstArticle);
                        if (file.exists()) {
                            // this portion is being executed when the whole Hpub is downloaded
                            offlineAvailContainer.setVisibility(View.VISIBLE);
                            download.setVisibility(View.GONE);
                            downloading.setVisibility(View.GONE);


                        } else {
                            if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                offlineAvailContainer.setVisibility(View.GONE);
                                download.setVisibility(View.GONE);
                                downloading.setVisibility(View.VISIBLE);
                            } else {
                                downloading.setVisibility(View.GONE);
                                offlineAvailContainer.setVisibility(View.GONE);
                                if (menu.isShowDownload()) {
                                    download.setVisibility(View.VISIBLE);
                                } else {
                                    download.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        // IF user not downloaded the Hpub
                        switch (menu.getType()) {
                            case "menu":
                                if (menu.getHpubUrl() != null) {
                                    if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        download.setVisibility(View.GONE);
                                        downloading.setVisibility(View.VISIBLE);

                                    } else {

                                        downloading.setVisibility(View.GONE);
                                        offlineAvailContainer.setVisibility(View.GONE);
                                        if (menu.isShowDownload()) {
                                            download.setVisibility(View.VISIBLE);
                                        } else {
                                            download.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    download.setVisibility(View.GONE);
                                    downloading.setVisibility(View.GONE);
                                }
                                break;
                            case "pdf":
                            // "apdf" items get the same download handling and the same Pdfs file
                            // check as "pdf".
                            case "apdf":
                                if (!AppFeedManager.progressMap.isEmpty() && AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                    downloading.setVisibility(View.VISIBLE);
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    download.setVisibility(View.GONE);

                                } else {
                                    downloading.setVisibility(View.GONE);
                                    offlineAvailContainer.setVisibility(View.GONE);
                                    if (menu.isShowDownload()) {
                                        download.setVisibility(View.VISIBLE);
                                    } else {
                                        download.setVisibility(View.GONE);
                                    }

                                }
                                String pdfPath = FileManager.getFolderOnExternalDirectory("Pdfs/").getAbsolutePath();
                                File pdfFile = new File(pdfPath, menu.getIdentifier() + ".pdf");
                                // An existing pdf file overrides the states above unless a
                                // download for this item is in progress.
                                if (pdfFile.exists() && !AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                                    offlineAvailContainer.setVisibility(View.VISIBLE);
                                    download.setVisibility(View.GONE);
                                    downloading.setVisibility(View.GONE);

                                }
                                break;
                            default:
                                download.setVisibility(View.GONE);

                                break;
                        }
                    }
                }
                // this code is being executed when the ProgressMap is not Empty
                if (!AppFeedManager.progressMap.isEmpty()) {
                    if (AppFeedManager.progressMap.containsKey(menu.getIdentifier())) {
                        progressBar.setProgress(AppFeedManager.progressMap.get(menu.getIdentifier()));
                        if (progressBar.getProgress() > 99) {
                            AppFeedManager.progressMap.remove(menu.getIdentifier());
                            progressBar.setProgress(0);
                            offlineAvailContainer.setVisibility(View.VISIBLE);
                            download.setVisibility(View.GONE);
                            downloading.setVisibility(View.GONE);
                        }
                    }
                } else {
                    progressBar.setProgress(0);
                }
                // with metering the time and purchase views are hidden
                if (MeteringManager.isMeteringExist()) {
                    textViewTimeCounter.setVisibility(View.GONE);
                    time_view_layout.setVisibility(View.GONE);
                    iapContainer.setVisibility(View.GONE);
                    subsContainer.setVisibility(View.GONE);
                }
            } else {
                // Other content types with non-pdf items get no purchase row or download icon.
                CtaContainer.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
            }
        }


        @Override
        public void onClick(View v) {
            Menu menu = list.get(getAdapterPosition());
            boolean expired = ((MainActivity) context).isExpired(menu);
            switch (v.getId()) {
                case R.id.gridImageSingleItem:
                    // Passes the newPosition field, the oldList index from the previous tap (0
                    // before any), which singleViewClickEvent only uses for deeplink items.
                    singleViewClickEvent(menu, newPosition);
                    break;
                case R.id.textViewInAppPrice:
                    // Same in-app purchase start as the regular tile's IAP button.
                    BaseActivity.price = menu.getMenuAccess().getIap().getPrice();
                    ((MainActivity) context).saveInAppPurchaseInfoToSendMparticle(v);
                    ((MainActivity) context).helper.startPurchaseProcess((MainActivity) context, menu.getMenuAccess().getIap().getIdentifier(), "inapp");
                    break;
                case R.id.textViewSubsPrice:
                    ((MainActivity) context).saveSubscriptionInfoToSendMParticle(v);
                    // The sub1 type chooses the flow and must match the branches in setSubsData:
                    // "print" opens one of two subscriber activities chosen by a flag in
                    // AppConstants, "default" buys the best-value subscription, "subscribe" opens
                    // SubscriptionActivity for result 60, and any other value is bought as a
                    // subscription product identifier.
                    String sub1Type = ((MainActivity) context).getSub1Type();
                    if ("print".equals(sub1Type)) {
                        if (AppConstants.isBloomberg()) {
                            ((MainActivity) context).launchActivity(context, BloombergExistingSubscriberActivity.class, null);
                        } else {
                            ((MainActivity) context).launchActivity(context, PrintSubActivity.class, null);
                        }
                    } else if ("default".equals(sub1Type)) {    //FOR DEFAULT
                        Subscriptions bestValue = AppUtils.getBestValue(CachingManager.getAppFeed().getSubscriptions());
                        // Unlike the regular tile, the best-value subscription is bought with the
                        // product type "subs".
                        BaseActivity.price = (String) bestValue.getIap().getPrice();
                        ((MainActivity) context).helper.startPurchaseProcess((MainActivity) context, bestValue.getIap().getIdentifier(), "subs");
                    } else if ("subscribe".equalsIgnoreCase(sub1Type)) {    //FOR LOGIN
                        ((MainActivity) context).launchActivityForResult((MainActivity) context, SubscriptionActivity.class, null, 60);
                    } else {// purchase by subscription identifier
                        ((MainActivity) context).helper.startPurchaseProcess((MainActivity) context, sub1Type, "subs");
                    }
                    break;
                case R.id.download:
                    if (AppUtils.isInternetAvailableOnDevice()) {

                        if (!expired) {
                            // Same five-download limit as the regular tile.
                            if (AppFeedManager.progressMap != null && AppFeedManager.progressMap.size() >= 5) {
                                Toast.makeText(context.getApplicationContext(), "Please wait for downloads to finish", Toast.LENGTH_SHORT).show();
                            } else {
                                String downloadUrl = null;
                                downloading.setVisibility(View.VISIBLE);
                                download.setVisibility(View.GONE);
                                try {
                                    String signature = AppFeedManager.getSignature();
                                    // Only an exact "pdf" type downloads the content URL here;
                                    // every other type uses the hpub URL.
                                    downloadUrl = (!list.get(getAdapterPosition()).getType().equals("pdf")) ? list.get(getAdapterPosition()).getHpubUrl() + signature : list.get(getAdapterPosition()).getContentUrl() + signature;
                                    MParticleHandler.logEventToMParticleServer("Content", "Download", AppFeedManager.sectionTitle + "|" + menu.getTitle());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DownloadZipAynkTask downloadZipAynkTask = new DownloadZipAynkTask(downloadUrl, list.get(getAdapterPosition()).getIdentifier(), false);
                                // execute() is used here, not the thread pool executor of the
                                // regular tile.
                                downloadZipAynkTask.execute();
                            }
                        } else {
                            UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.feed_locked_download_msg), false);
                        }
                    } else {
                        //if there is no internet connection alert box is shown
                        UiUtil.showAlertDialog((MainActivity) context, context.getString(R.string.no_internet_msg), false);
                    }
                    break;
                case R.id.offlineAvail:
                    File pdfFile = null;
                    // Non-pdf items delete the Hpubs/<identifier> folder, pdf items the single
                    // Pdfs/<identifier>.pdf file.
                    if (!menu.getType().equalsIgnoreCase("pdf")) {
                        pdfFile = FileManager.getFolderOnExternalDirectory("Hpubs/" + list.get(getAdapterPosition()).getIdentifier());
                    } else {
                        pdfFile = FileManager.getFolderOnExternalDirectory("Pdfs/" + list.get(getAdapterPosition()).getIdentifier() + ".pdf");
                    }
                    showDialog(pdfFile, offlineAvailContainer, download, menu);
                    break;
            }
        }
    }

}
