/*
 * Backs a plain list of company rows built from the map's keys, showing each name with any
 * parenthesised suffix cut off. A click on a row records that row's full key as the current
 * company and passes it to the CompanyClickListener. getCurrentCompany then returns that key, or
 * the first key if no row has been clicked. Row views are recycled through a ViewHolder stored in
 * the row's tag.
 */
package com.torlelor.bbwa.related;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlelor.bbwa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RelatedContentListAdapter extends BaseAdapter {

    private Context context;

    private Map<String, String> companies;

    private String section;

    /**
     * A snapshot of the keys taken in the constructor fixes row order; getCount reads the map's
     * size instead.
     */
    private List<String> companyNames;

    private String currentCompany;

    public RelatedContentListAdapter(Context context, Map<String, String> companies, String section, CompanyClickListener listener) {
        this.context = context;
        this.companies = companies;
        this.section = section;
        this.listener = listener;
        companyNames = new ArrayList<>(companies.keySet());
    }

    private CompanyClickListener listener;

    /**
     * One listener is shared by all rows; each row container's tag carries the full key it
     * reports.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a listener, a click does not even record the current company.
            if (listener != null) {
                currentCompany = (String)view.getTag();
                listener.onCompanyClicked(currentCompany);
            }
        }
    };

    public String getCurrentCompany(boolean stripTicker) {
        if (currentCompany == null) {
            // Defaults to the first key; with an empty map, List.get throws
            // IndexOutOfBoundsException here.
            currentCompany = companyNames.get(0);
        }
        String result;
        if (stripTicker) {
            result = currentCompany;
            // Example: "Acme (ACME)" gives "Acme "; the stored currentCompany keeps the full key.
            int index = currentCompany.indexOf("(");
            if (index > 0) {
                result = result.substring(0, index);
            }
        } else {
            result = currentCompany;
        }
        return result;
    }

    public interface CompanyClickListener {
        public void onCompanyClicked(String company);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.related_content_company_row_layout, null);
            holder = new ViewHolder(convertView);
        } else {
            // The tag was set by the ViewHolder constructor when the row was first inflated.
            holder = (ViewHolder)convertView.getTag();
        }
        String company = companyNames.get(position);
        // The full key is tagged before trimming so that clicks report the key with its suffix.
        holder.viewGroup.setTag(company);
        int paren = company.indexOf("(");
        if (paren > 0) {
            company = company.substring(0, paren);
        }
        holder.companyName.setText(company);
        holder.viewGroup.setOnClickListener(onClickListener);
        return convertView;
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's container and name views so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        ViewGroup viewGroup;

        TextView companyName;

        ViewHolder(View itemView) {
            viewGroup = (ViewGroup)itemView.findViewById(R.id.related_content_row_container);
            companyName = (TextView)itemView.findViewById(R.id.related_content_company_name);
            itemView.setTag(this);
        }
    }
}
