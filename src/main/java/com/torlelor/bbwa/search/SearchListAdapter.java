/*
 * Adapts a list of CompanyStoryIndex entries for a ListView, where each entry is drawn either as a
 * heading letter or as a company row. getView inflates one shared row layout and toggles which
 * half is visible, so a recycled row can switch between the two forms. A ViewHolder kept in the
 * row's tag caches the child views between calls. Company rows hide their divider when the next
 * entry is a heading, and show a marker when the company has more than one story id.
 */
package com.torlelor.bbwa.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlelor.bbwa.R;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    private Context context;
    private List<CompanyStoryIndex> items;

    public SearchListAdapter ( Context context, List<CompanyStoryIndex> items ) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView ( int pos, View convertView, ViewGroup parent ) {
        ViewHolder holder;

        if ( convertView == null ) {
            // Reached only for a fresh row; the ViewHolder constructor also stores itself as the
            // tag that the else branch reads back.
            convertView = LayoutInflater.from( context ).inflate( R.layout.search_company_item_layout, null );
            holder = new ViewHolder( convertView );
        } else {
            holder = ( ViewHolder ) convertView.getTag();
        }

        // An out-of-range position skips all binding and returns the view as it was.
        if ( pos < items.size() ) {
            CompanyStoryIndex item = items.get( pos );
            if ( item != null && item.isHeader() ) {
                // set the heading values and turn off the company views
                holder.companyContainer.setVisibility( View.GONE );
                holder.headingLetter.setVisibility( View.VISIBLE );
                holder.divider.setVisibility( View.GONE );
                holder.headingLetter.setText( item.getCompanyName() );
            } else {
                // set the company values and turn off the heading letter
                holder.companyContainer.setVisibility( View.VISIBLE );
                holder.headingLetter.setVisibility( View.GONE );

                // For example, with entries [heading, company, heading], the company at position 1
                // sees a heading at position 2 and hides its divider; the final entry has no next
                // row, so its divider stays visible.
                if ( pos + 1 < items.size() && items.get( pos + 1 ).isHeader() ) {
                    // hide divider if the next row is a header
                    holder.divider.setVisibility( View.GONE );
                } else {
                    // show divider if the next row is also an item
                    holder.divider.setVisibility( View.VISIBLE );
                }

                holder.companyName.setText( item.getCompanyName() );
                // Attaches the entry itself to the container, so code holding the view can recover
                // which company it shows.
                holder.companyContainer.setTag( item );

                if ( item.getCompanyStoryIds().size() > 1 ) {
                    holder.multipleIssues.setVisibility( View.VISIBLE );
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space in the layout.
                    holder.multipleIssues.setVisibility( View.INVISIBLE );
                }
            }
        }

        return convertView;
    }

    @Override
    public int getCount () {
        return items.size();
    }

    @Override
    public Object getItem ( int position ) {
        return items.get( position );
    }

    @Override
    public long getItemId ( int position ) {
        // The position doubles as the row id.
        return position;
    }

    private static class ViewHolder {
        ViewGroup companyContainer;
        TextView companyName;
        ImageView multipleIssues;
        TextView headingLetter;
        View divider;

        ViewHolder ( View convertView ) {
            companyContainer = ( ViewGroup ) convertView.findViewById( R.id.search_company_container );
            companyName = ( TextView ) convertView.findViewById( R.id.search_company_name );
            multipleIssues = ( ImageView ) convertView.findViewById( R.id.search_multiple_issues );
            headingLetter = ( TextView ) convertView.findViewById( R.id.search_heading_letter );
            divider = convertView.findViewById( R.id.search_row_divider );
            convertView.setTag( this );
        }
    }
}
