/*
 * Shows chosen group members as rows with a picture, a name and a remove icon, reporting remove
 * taps by adapter position to the hosting Context, which must implement
 * RecyclerViewListenerSecond. The row count comes from userLists, but each row's picture and name
 * come from selected_usersList, which starts empty. So setselected_usersList must be given a list
 * at least as long as userLists before any row is bound; otherwise reading by position fails.
 */
package com.taltafen.nwouser.chat.adapters;

import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListenerSecond;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.helpers.DbHelper;

import java.util.ArrayList;

public class SelectedContactforGroupAdapter extends
        RecyclerView.Adapter<SelectedContactforGroupAdapter.ViewHolderItem> {
    private Context context;
    private ArrayList<Contact> userLists, filteredList;
    /**
     * Starts as a new empty list and is replaced through setselected_usersList; binding reads it
     * at every position below getItemCount.
     */
    public ArrayList<Contact> selected_usersList;
    private RecyclerViewListenerSecond listener;

    private DbHelper dbHelper;
    private int deletedConversationId, deletedContactIndex;

    public SelectedContactforGroupAdapter(Context ctx, ArrayList<Contact> list) {
        this.context = ctx;
        this.userLists = list;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(list);
        this.dbHelper = new DbHelper(context);
        // The Context is cast to the listener type, so passing a Context that does not implement
        // RecyclerViewListenerSecond throws ClassCastException here.
        listener = (RecyclerViewListenerSecond) ctx;
        selected_usersList=new ArrayList<>();
    }

    /**
     * Swaps only the reference and does not notify the RecyclerView, so rows on screen change only
     * after the caller notifies or rows are rebound.
     */
    public void setselected_usersList(ArrayList<Contact> selected_usersList)
    {
        this.selected_usersList=selected_usersList;
    }

    @Override
    public int getItemCount() {
        // For three contacts in userLists there are three rows, indexes 0 to 2, each used to read
        // selected_usersList.
        return userLists.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params from the row layout's root element are not
        // applied.
        View viewHolder = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.selected_contact_view,
                null, false);
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem mViewHolder, final int position) {
        // setting the appropriate values in the views of the list item
        Glide.with(context).load(ApplicationGlobal.BASE_URL + selected_usersList.get(mViewHolder.getAdapterPosition()).getProfilePic())
                .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile)).
                into(mViewHolder.profilePic);
        // The picture URL is the server base URL followed by the contact's profile picture path,
        // with the placeholder shown until it loads. The name is shown as given, without
        // capitalizing.
        mViewHolder.selected_user_name.setText(selected_usersList.get(mViewHolder.getAdapterPosition()).getUserName());

        mViewHolder.removeitem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The position is read at tap time, so it stays correct for rows that have moved
                // since binding.
                listener.itemClickListener(mViewHolder.getAdapterPosition());
            }
        });


    }
    static class ViewHolderItem extends RecyclerView.ViewHolder {
        private ImageView profilePic,removeitem;
        private AppCompatTextView name, status, time;
        private in.workarounds.typography.AppCompatTextView selected_user_name;
        private RelativeLayout parentLayout;

        /**
         * Looks up the row's views once so binding need not search the layout again.
         * selected_user_name is cast to the typography library's text view type.
         */
        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);
            parentLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.parentLayout);
            profilePic = (ImageView) itemLayoutView
                    .findViewById(R.id.profile_pic);
            name = (AppCompatTextView) itemLayoutView.findViewById(R.id.name);
            status = (AppCompatTextView) itemLayoutView.findViewById(R.id.status);
            time = (AppCompatTextView) itemLayoutView.findViewById(R.id.time);
            removeitem=(ImageView)itemLayoutView.findViewById(R.id.removeitem);
            selected_user_name=(in.workarounds.typography.AppCompatTextView)itemLayoutView.findViewById(R.id.selected_user_name);
        }
    }

}
