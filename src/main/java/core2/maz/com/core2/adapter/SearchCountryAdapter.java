/*
 * Lists countries and narrows them by name prefix, ignoring case, through its Filterable filter.
 * countryList holds the full list and filteredCountryList the rows shown; both start as the same
 * list. Tapping a row hides the soft keyboard and opens a confirmation dialog. On confirm, the
 * activity returns RESULT_OK with the country's name under "Country" and its alpha 2 value under
 * "alpha2", then finishes.
 */
package core2.maz.com.core2.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import core2.maz.com.core2.R;
import core2.maz.com.core2.model.Country;

import java.util.ArrayList;
import java.util.List;

public class SearchCountryAdapter extends RecyclerView.Adapter<SearchCountryAdapter.SearchCountryViewHolder> implements Filterable {
    private final LayoutInflater inflater;
    private Activity context;
    /**
     * Full source list that every filter pass starts from; only replaced when it is null.
     */
    private List<Country> countryList;
    /**
     * Rows currently shown, replaced by each filter result and read by getItemCount and
     * onBindViewHolder.
     */
    private List<Country> filteredCountryList;
    private EditText searchEditText;

    public SearchCountryAdapter(Activity context, List<Country> countryList, EditText et) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.countryList = countryList;
        this.filteredCountryList = countryList;
        this.searchEditText = et;
    }

    /**
     * The view must carry a Country tag, which bind sets on the row layout.
     */
    private void locationChangeConfirmationDialog(final Activity context, final View view) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.reset_location_confirmation_title))
                .setMessage(context.getString(R.string.reset_location_confirmation_message))
                .setPositiveButton(context.getResources().getString(R.string.reset_location_confirmation_success_btn_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent data = new Intent();
                                data.putExtra("Country", ((Country) view.getTag()).getName());
                                data.putExtra("alpha2", ((Country) view.getTag()).getAlpha_2());
                                // Hands the chosen country to whichever activity started this one
                                // for a result, then closes it.
                                context.setResult(Activity.RESULT_OK, data);
                                context.finish();
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.reset_location_confirmation_failure_btn_text),
                        new DialogInterface.OnClickListener() {
                            // Left empty: the dialog closes on its own and nothing changes.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter over the same two lists.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Country> filteredArrayNames = new ArrayList<>();
                if (countryList == null) {
                    countryList = new ArrayList<>(filteredCountryList);
                }
                // An empty or null query shows the whole list again, the same instance as
                // countryList.
                if (constraint == null || constraint.length() == 0) {
                    results.count = countryList.size();
                    results.values = countryList;
                } else {
                    // Matching is by prefix: "un" keeps "United Kingdom" but not "Tunisia".
                    constraint = constraint.toString().toLowerCase();
                    int size = countryList.size();
                    for (int i = 0; i < size; i++) {
                        // Every country needs a non-null name, or lowering it throws.
                        String data = countryList.get(i).getName();
                        if (data.toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                            filteredArrayNames.add(countryList.get(i));
                        }
                    }
                    results.count = filteredArrayNames.size();
                    results.values = filteredArrayNames;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter then rebinds from the new list; an empty result shows no rows.
                filteredCountryList = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // filteredCountryList must be non-null; an empty list gives zero.
        return (filteredCountryList.size() > 0 ? filteredCountryList.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(SearchCountryViewHolder searchShowViewHolder, int position) {
        Country country = filteredCountryList.get(position);
        searchShowViewHolder.bind(country);
    }

    @Override
    public SearchCountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_country_item_layout, parent, false);
        SearchCountryViewHolder searchShowViewHolder = new SearchCountryViewHolder(view);
        return searchShowViewHolder;
    }

    class SearchCountryViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.linLay_country)
        LinearLayout linLay_country;

        @BindView(R.id.tv_countryName)
        TextView tv_countryName;

        public SearchCountryViewHolder(View itemView) {
            super(itemView);
            // Fills both fields through the view binding class, which throws if either view is
            // missing.
            ButterKnife.bind(this, itemView);
        }

        public void bind(Country country) {
            tv_countryName.setText(country.getName());
            // The tag carries the country to the confirmation dialog's positive button.
            linLay_country.setTag(country);

            // A new listener is set on each bind, replacing the one from the previous country.
            linLay_country.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSoftKeyboard();
                    locationChangeConfirmationDialog(context, view);
                }
            });
        }
    }

    public void showSoftKeyboard () {
        // Hides the soft keyboard from the focused view's window; HIDE_NOT_ALWAYS keeps it up when
        // it was shown with SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = context.getCurrentFocus();
        // Nothing to hide when no view has focus
        if (currentFocus == null) {
            return;
        }
        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
