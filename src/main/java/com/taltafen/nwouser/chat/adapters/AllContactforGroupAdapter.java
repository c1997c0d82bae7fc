/*
 * Shows a searchable contact list where a tap reports the chosen contact and each row shows a
 * check mark when that contact is in selected_usersList. userLists holds the rows on screen and is
 * replaced on each search. filteredList is a copy of the starting list used as the search source.
 * list_for_position keeps the starting list object, so taps can be mapped back to unfiltered
 * positions. A tap clears any search before notifying the listener. The adapter is also the
 * callback for a conversation delete request and removes the conversation locally on success.
 */
package com.taltafen.nwouser.chat.adapters;

import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.helpers.DbHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllContactforGroupAdapter extends RecyclerView.Adapter<AllContactforGroupAdapter.ViewHolderItem> implements Filterable, CallBackInterface {

    private Context context;
    private ArrayList<Contact> userLists;
    private OnRecyclerViewItemClickListener listener;
    private DbHelper dbHelper;
    private ArrayList<Contact> filteredList;
    private int deletedContactIndex, deletedConversationId;
    private ContactFilterByName mFilter;
    /**
     * This adapter only reads this list, to decide check marks. Membership uses contains, so it
     * relies on Contact's equals.
     */
    public ArrayList<Contact> selected_usersList;
    /**
     * Same object as the list passed to the constructor, so it keeps the unfiltered order after
     * searches replace userLists.
     */
    private  ArrayList<Contact> list_for_position;


    public AllContactforGroupAdapter(Context context, ArrayList<Contact> userLists) {
        this.context = context;
        this.userLists = userLists;
        this.list_for_position = userLists;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(userLists);
        dbHelper = new DbHelper(context);
        selected_usersList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return userLists.size();
    }


    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ContactFilterByName();
        }
        return mFilter;
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row's width and height params are set here instead of
        // coming from the layout root.
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_contact_view, null, false);
        viewHolder.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem viewHolderItem, final int position) {
        // Profile pictures load from BASE_URL plus the contact's path with Glide's default
        // caching, cropped to a circle over a placeholder.
        Glide.with(context).load(ApplicationGlobal.BASE_URL+userLists.get(viewHolderItem.getAdapterPosition()).getProfilePic()).apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile)).into(viewHolderItem.profilePic);
        viewHolderItem.name.setText(Config.capitalizeString(userLists.get(viewHolderItem.getAdapterPosition()).getUserName()));
        if(selected_usersList != null) {
            if(selected_usersList.contains(userLists.get(position))) {
                viewHolderItem.selectedCheckImg.setVisibility(View.VISIBLE);
            } else {
                viewHolderItem.selectedCheckImg.setVisibility(View.GONE);
            }
        }
        // The status line prefers the last message and falls back to the user status when there is
        // none.
        if (userLists.get(viewHolderItem.getAdapterPosition()).getLastMessage() != null) {
            viewHolderItem.status.setText(userLists.get(viewHolderItem.getAdapterPosition()).getLastMessage());
        } else {
            viewHolderItem.status.setText(userLists.get(viewHolderItem.getAdapterPosition()).getUserStatus());
        }

        viewHolderItem.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // report the position in the unfiltered list, then clear the filter
                int pos = AllContactforGroupAdapter.this.list_for_position.indexOf(userLists.get(viewHolderItem.getAdapterPosition()));
                // Filtering runs on a worker thread and its results are published later on the
                // main thread. The listener below therefore runs while the filtered rows are still
                // shown.
                getFilter().filter("");
                listener.onRecyclerViewItemClicked(pos, -1);
            }
        });

        // A long press is consumed with no action, so it never also triggers the tap handler.
        viewHolderItem.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                return true;
            }
        });
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {

        private ImageView profilePic, selectedCheckImg;
        private AppCompatTextView name, status, time;
        private RelativeLayout parentLayout;


        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);

            parentLayout = itemLayoutView.findViewById(R.id.parentLayout);
            profilePic = itemLayoutView.findViewById(R.id.profile_pic);
            name = itemLayoutView.findViewById(R.id.name);
            status = itemLayoutView.findViewById(R.id.status);
            time = itemLayoutView.findViewById(R.id.time);
            selectedCheckImg = itemLayoutView.findViewById(R.id.selectedCheckImg);
        }
    }

    /**
     * Posts the delete request with this adapter as the callback. The conversation id is recorded
     * by createConversationParams for the success handler.
     */
    private void deleteConversation(Contact contact) {
        CallWebService callWebService = CallWebService.getInstance(context, false);
        callWebService.hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                ApplicationGlobal.BASE_URL + "conversition_delets", createConversationParams(contact), true, this);
    }

    /**
     * Matches a case-insensitive user-name prefix over the full copy, so each query starts from
     * all contacts. An empty or null query restores them all.
     */
    private class ContactFilterByName extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Contact> filteredUser = new ArrayList<>();

                // A query of only spaces trims to an empty pattern and so matches every contact.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Contact contact : filteredList) {
                    if (contact.getUserName().toLowerCase().startsWith(filterPattern)) {
                        filteredUser.add(contact);
                    }
                }
                results.count = filteredUser.size();
                results.values = filteredUser;
            } else {
                synchronized(this) {
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Copies the results into a new list so userLists never aliases filteredList, then
            // redraws every row.
            userLists = new ArrayList<>();
            userLists.addAll((ArrayList<Contact>) results.values);

            notifyDataSetChanged();
        }

    }

    /**
     * Builds {"conversition_delet": {"conversation_id": "<id>"}} with the id sent as a string. On
     * any exception it logs and returns null.
     */
    private JSONObject createConversationParams(Contact contact) {
        JSONObject objMain = null;
        try {
            deletedConversationId = contact.getConversationId();
            JSONObject objSub = new JSONObject();
            objSub.put("conversation_id", "" + contact.getConversationId());

            objMain = new JSONObject();
            objMain.put("conversition_delet", objSub);

        } catch (Exception e) {
            Log.e("Exception: ", "" + e.getLocalizedMessage());
            objMain = null;
        }
        return objMain;
    }

    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        // Only a true "success" acts: it shows the server message, deletes the conversation
        // locally by deletedConversationId, and drops the shown row at deletedContactIndex if in
        // range. JSON errors are logged and change nothing.
        try {
            if (response.getBoolean("success")) {
                Toast.makeText(context, "" + response.getString("msg"), Toast.LENGTH_SHORT).show();
                dbHelper.deleteConversation(deletedConversationId);
                if (deletedContactIndex < userLists.size()) {
                    userLists.remove(deletedContactIndex);
                    notifyDataSetChanged();
                }
            }

        } catch (JSONException e) {
            Log.e("JsonException: ", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Other responses and failures are ignored, so a failed delete changes nothing.
     */
    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    @Override
    public void onFailure(String response) {

    }
}
