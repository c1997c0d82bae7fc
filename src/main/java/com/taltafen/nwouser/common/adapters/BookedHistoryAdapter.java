/*
 * Binds a list of booked trips into a RecyclerView, one row per entry showing its source and
 * destination texts. The list is held by reference from the caller, so additions or removals made
 * elsewhere appear only after the adapter is notified.
 */
package com.taltafen.nwouser.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.common.Models.BookedHistoryModel;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;

public class BookedHistoryAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    OnRecyclerViewItemClickListener listener;
    /**
     * Shared with the constructor's caller rather than copied; getItemCount and binding read it
     * directly.
     */
    public ArrayList<BookedHistoryModel> bookedHistoryModelArrayList;

    public BookedHistoryAdapter(Context ctx, ArrayList<BookedHistoryModel> BookedHistoryModel) {
        this.context = ctx;
        this.bookedHistoryModelArrayList = BookedHistoryModel;
    }
    @Override
    public int getItemCount() {
        return bookedHistoryModelArrayList.size();
    }

    /**
     * Caches the two text views, looked up once per inflated row, so rebinding only sets text.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {

        private AppCompatTextView sourceTxt ,destinationTxt ;

        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);
            sourceTxt = itemLayoutView.findViewById(R.id.sourceTxt);
            destinationTxt = itemLayoutView.findViewById(R.id.destinationTxt);

        }

    }
    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.booked_history_row_layout, parent, false);
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ViewHolderItem rows.
        ViewHolderItem viewHolderItem = (ViewHolderItem) holder;
        bindDefaultFeedItem(position, viewHolderItem);
    }

    private void bindDefaultFeedItem(final int position, final ViewHolderItem holder) {
        holder.sourceTxt.setText(bookedHistoryModelArrayList.get(position).getSource());
        // Reads the entry at the bound position for each field, so the row always mirrors the
        // list's current contents at bind time.
        holder.destinationTxt.setText(bookedHistoryModelArrayList.get(position).getDestination());

    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

}
