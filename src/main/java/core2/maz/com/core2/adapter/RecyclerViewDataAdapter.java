/*
 * Shows a vertical list of sections, each row titled by the section's labels joined with " / " and
 * holding a nested vertical list of that section's items. The items come from the app feed. A
 * section whose last identifier resolves to a "module" layout has its modules turned into menus
 * through CachingManager, while any other layout takes its menus directly. Each nested adapter
 * also gets a deep-link prefix built from the app name and the section's identifier path.
 */
package core2.maz.com.core2.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core2.maz.com.core2.R;
import core2.maz.com.core2.data.api.AppFeedManager;
import core2.maz.com.core2.data.cache.CachingManager;
import core2.maz.com.core2.data.model.Menu;
import core2.maz.com.core2.model.SectionContentModel;
import core2.maz.com.core2.data.api.responsemodel.ModuleResponseModel;
import core2.maz.com.core2.utills.SimpleDividerIncludingLastItemDecoration;

import java.util.ArrayList;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {

    private ArrayList<SectionContentModel> dataList;
    private Context mContext;

    public RecyclerViewDataAdapter(Context context, ArrayList<SectionContentModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;

    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }


    @Override
    public void onBindViewHolder(ItemRowHolder itemRowHolder, int i) {
        // Example: labels ["News", "World"] give the title "News / World".
        String submenuName = TextUtils.join(" / ",dataList.get(i).getLabelList());
        itemRowHolder.itemTitle.setText(submenuName);
        ArrayList<Menu> sectionItemList = null;
        // The feed must return an item for the last identifier; a null item throws here.
        if ("module".equalsIgnoreCase(AppFeedManager.getItem(dataList.get(i).getLastIdentifier()).getLayout())) {
            ArrayList<ModuleResponseModel> moduleList = AppFeedManager.getModuleList(dataList.get(i).getLastIdentifier());
            // With no modules, sectionItemList stays null and the nested adapter receives null.
            if (moduleList != null && moduleList.size()> 0){
                sectionItemList = CachingManager.getMenuList(moduleList);
            }
        } else {
            sectionItemList = AppFeedManager.getMenus(dataList.get(i).getLastIdentifier());
        }
        String deelinkPrefix = mContext.getString(R.string.app_name) + "://item/" +
                TextUtils.join("/",dataList.get(i).getIdentifierList()) + "?item=";
        SectionListOfferAdapter itemListDataAdapter = new SectionListOfferAdapter(mContext, sectionItemList, deelinkPrefix);
        // Each bind builds a fresh nested adapter and layout manager, replacing whatever the
        // recycled holder showed before.
        itemRowHolder.recycler_view_list.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        itemRowHolder.recycler_view_list.setLayoutManager(mLayoutManager);

        itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
        // Nested scrolling is off so scroll gestures are handled by the outer list.
        itemRowHolder.recycler_view_list.setNestedScrollingEnabled(false);
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so layout params on the row's root in XML are not applied.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.debug_list_item, null);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;

        protected RecyclerView recycler_view_list;

        public ItemRowHolder(View view) {
            super(view);
            this.itemTitle = view.findViewById(R.id.itemTitle);
            this.recycler_view_list = view.findViewById(R.id.recycler_view_list);
            // Added once per holder, so a recycled holder keeps a single divider decoration.
            this.recycler_view_list.addItemDecoration(new SimpleDividerIncludingLastItemDecoration(
                    mContext.getResources()
            ));
        }
    }

}
