/*
 * Lists Menu items by title and, when one is tapped, builds a test notification payload for it and
 * stores it through PersistentManager.setFirstNotificationTypeRequest. The payload's "l_url" joins
 * the prefix given to the constructor with the item's identifier, "message" is the fixed text
 * "Testing", and "item" holds an ItemNotification with the content URL, identifier, type and
 * source URL. A toast with the title appears before the payload is built.
 */
package core2.maz.com.core2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import core2.maz.com.core2.R;
import core2.maz.com.core2.managers.PersistentManager;
import core2.maz.com.core2.data.model.ItemNotification;
import core2.maz.com.core2.data.model.Menu;

import java.util.ArrayList;

import org.json.JSONObject;

public class SectionListOfferAdapter extends RecyclerView.Adapter<SectionListOfferAdapter.SingleItemRowHolder> {

    private ArrayList<Menu> itemsList;
    private Context mContext;
    /**
     * Prefix for "l_url"; with prefix "p/" and identifier "42", the payload carries "p/42".
     */
    private String _lurl = "";

    public SectionListOfferAdapter(Context context, ArrayList<Menu> itemsList, String lurl) {
        this.itemsList = itemsList;
        this.mContext = context;
        this._lurl = lurl;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.debug_notification_row_item, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder feedListRowHolder, int i) {

        Menu singleItem = itemsList.get(i);
        feedListRowHolder.tv_title_name.setText(singleItem.getTitle());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView tv_title_name;

        public SingleItemRowHolder(View view) {
            super(view);
            this.tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            Menu singleItem = itemsList.get(getAdapterPosition());
            Toast.makeText(mContext, "Copy payload : " + singleItem.getTitle(), Toast.LENGTH_SHORT).show();

            try {
                JSONObject root = new JSONObject();
                JSONObject itemObj;
                root.put("l_url", _lurl + singleItem.getIdentifier());
                root.put("message", "Testing");

                // item part of the test notification payload
                ItemNotification _itemObj = new ItemNotification();
                _itemObj.setContentUrl(itemsList.get(getAdapterPosition()).getContentUrl());
                _itemObj.setIdentifier(singleItem.getIdentifier());
                _itemObj.setType(singleItem.getType());
                _itemObj.setUrl(singleItem.getSourceUrl());
                Gson gson = new Gson();
                String json = gson.toJson(_itemObj);
                // The Gson string is parsed back into a JSONObject so that "item" nests as an
                // object instead of a quoted string.
                itemObj = new JSONObject(json);
                root.put("item", itemObj);

                // Stored as the whole JSON text; a later tap overwrites it.
                PersistentManager.setFirstNotificationTypeRequest(root.toString());


            } catch (Exception e) {
                // Any JSON or Gson failure before the store is logged with an empty message, and
                // nothing is saved.
                Log.e(getClass().getSimpleName(), "");
            }
        }
    }

}
