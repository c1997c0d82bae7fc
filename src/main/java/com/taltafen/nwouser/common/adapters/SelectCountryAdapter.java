/*
 * Shows a searchable list of countries, each with a flag image and label, and reports the tapped
 * country's code to a listener. The constructor copies the full list into filteredList, which the
 * name-prefix filter always searches. countryModelArrayList holds the rows currently displayed and
 * is replaced whenever filter results are published. Clicks look up the row's current adapter
 * position in that displayed list, so they stay correct after filtering.
 */
package com.taltafen.nwouser.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.OnCountryRecyclerViewClickListener;
import com.taltafen.nwouser.common.Models.CountryModel;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;

public class SelectCountryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    Context context;
    private CountryFilterByName mFilter;
    private OnCountryRecyclerViewClickListener listener;
    public ArrayList<CountryModel> countryModelArrayList;
    /**
     * This is the complete unfiltered copy made at construction despite its name; it is the source
     * for every filter pass and for restoring the full list.
     */
    ArrayList<CountryModel> filteredList;
    private ArrayList<CountryModel> userLists;


    public SelectCountryAdapter(Context ctx, ArrayList<CountryModel> countryModelArrayList) {
        this.context = ctx;
        this.countryModelArrayList = countryModelArrayList;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(countryModelArrayList);
    }
    @Override
    public int getItemCount() {
        // Counts only the rows currently displayed, which shrink or grow with the active filter.
        return countryModelArrayList.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated searches share one Filter instance.
        if (mFilter == null) {
            mFilter = new CountryFilterByName();
        }
        return mFilter;
    }

    private class CountryFilterByName extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults results = new Filter.FilterResults();

            if (constraint != null && constraint.length() > 0) {
                ArrayList<CountryModel> filteredUser = new ArrayList<>();

                // Matching ignores case and surrounding spaces: " In" becomes "in", which matches
                // names such as "India" or "Indonesia" but not "Spain".
                constraint = constraint.toString().toLowerCase().trim();
                // Always searches the full copy, so narrowing and widening a query both work
                // without reloading data.
                for (CountryModel user : filteredList) {

                    if (user.getCountry_name().toLowerCase().startsWith(constraint.toString()))
                        filteredUser.add(user);

                }

                results.count = filteredUser.size();
                results.values = filteredUser;
            } else {
                // A null or empty query restores the full list.
                synchronized (this) {
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread after filtering and builds a new list, so the caller's
            // original list object is no longer the one displayed.
            countryModelArrayList = new ArrayList<>();
            countryModelArrayList.addAll((ArrayList<CountryModel>) results.values);
            SelectCountryAdapter.this.notifyDataSetChanged();
        }
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {

        private AppCompatTextView countryTxt ;
        ImageView countryImg;
        LinearLayout mainCountryLayout;

        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);
            countryTxt = itemLayoutView.findViewById(R.id.countryTxt);
            countryImg =itemLayoutView.findViewById(R.id.countryImg);
            mainCountryLayout =itemLayoutView.findViewById(R.id.mainCountryLayout);

        }

    }
    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.country_layout_row, parent, false);
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
        bindDefaultFeedItem(position, viewHolderItem);
    }

    private void bindDefaultFeedItem(final int position, final ViewHolderItem holder) {
        // Loads the flag asynchronously with Glide, showing the profile drawable until it arrives.
        Glide.with(context).load(countryModelArrayList.get(position).getCountry_Img()).apply(new RequestOptions().placeholder(R.drawable.profile)).into(holder.countryImg);
        holder.countryTxt.setText(countryModelArrayList.get(position).getText_to_show());
        holder.mainCountryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses getAdapterPosition rather than the bound position, so the reported code
                // matches the row even after filtering. The listener must have been set before a
                // row is tapped.
                listener.onRecyclerViewItemClicked(holder.getAdapterPosition(), -1, countryModelArrayList.get(holder.getAdapterPosition()).getCountry_code());
            }
        });
    }
    public void setOnItemClickListener(OnCountryRecyclerViewClickListener listener) {
        this.listener = listener;
    }

}
