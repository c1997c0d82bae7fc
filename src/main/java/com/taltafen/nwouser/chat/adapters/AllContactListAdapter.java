/*
 * Backs a searchable contact list in AllContactsActivity, where a tap reports a contact to the
 * listener and a long press starts selecting up to three contacts. userLists holds the rows on
 * screen and is replaced by ContactFilterByName on each search. filteredList is a fixed copy of
 * the full list, taken at construction, and serves both as the search source and as the index
 * space for selectedItems. Selection changes are pushed to the activity through updateUI. The
 * adapter is also the web-service callback for a conversation delete and removes the conversation
 * locally when the server reports success.
 */
package com.taltafen.nwouser.chat.adapters;

import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.AllContactsActivity;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.helpers.DbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllContactListAdapter extends RecyclerView.Adapter<AllContactListAdapter.ViewHolderItem> implements Filterable, CallBackInterface {

    private Context context;
    private ArrayList<Contact> userLists;
    private OnRecyclerViewItemClickListener listener;
    private DbHelper dbHelper;
    /**
     * Full copy of the initial contacts. Its indices are the keys in selectedItems and the
     * positions sent to the listener.
     */
    private ArrayList<Contact> filteredList;
    private int deletedContactIndex, deletedConversationId;
    private ContactFilterByName mFilter;
    private List<Contact> items=null;
    AllContactsActivity allContactsActivity;
    /**
     * Maps a full-list index to true for each selected contact. Unselecting deletes the key, so
     * size() is the selection count.
     */
    private SparseBooleanArray selectedItems;

    /**
     * True once a long press has started selection; while it holds, taps toggle rows instead of
     * reporting them.
     */
    Boolean selectMode = false;


    public AllContactListAdapter(Context context, ArrayList<Contact> userLists) {
        this.context = context;
        this.userLists = userLists;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(userLists);
        this.items = userLists;
        this.selectedItems = new SparseBooleanArray();
        dbHelper = new DbHelper(context);
        // The cast requires the context to be an AllContactsActivity; any other context throws
        // ClassCastException here.
        allContactsActivity = (AllContactsActivity) context;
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
        // Inflating with a null parent drops the layout root's params, so full width and wrapped
        // height are set explicitly on the row.
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_contact_view, null, false);
        viewHolder.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem viewHolderItem, final int position) {
        // The signature is the current time, so every bind makes a new cache key. Together with
        // disabled disk and memory caching, the picture is fetched from BASE_URL plus the profile
        // path each time a row is bound.
        Glide.with(context).load(ApplicationGlobal.BASE_URL+userLists.get(viewHolderItem.getAdapterPosition()).getProfilePic()).apply(new RequestOptions().centerCrop().circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .placeholder(R.drawable.profile)).into(viewHolderItem.profilePic);
        viewHolderItem.name.setText(Config.capitalizeString(userLists.get(viewHolderItem.getAdapterPosition()).getUserName()));
        // The status line prefers the last message and falls back to the user status when there is
        // none.
        if (userLists.get(viewHolderItem.getAdapterPosition()).getLastMessage() != null) {
            viewHolderItem.status.setText(userLists.get(viewHolderItem.getAdapterPosition()).getLastMessage());
        } else {
            viewHolderItem.status.setText(userLists.get(viewHolderItem.getAdapterPosition()).getUserStatus());
        }
        // show the check mark on selected rows
        if (selectedItems.get(filteredList.indexOf(userLists.get(position)))) {
            viewHolderItem.selectedCheckImg.setVisibility(View.VISIBLE);
        } else {
            viewHolderItem.selectedCheckImg.setVisibility(View.GONE);
        }

        // In select mode a tap toggles the row. Otherwise the listener gets the contact's index in
        // the full list, not the shown position, with -1 as the second argument.
        viewHolderItem.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectMode) {
                    toggleSelection(position,viewHolderItem);
                }else{
                    listener.onRecyclerViewItemClicked(filteredList.indexOf(userLists.get(viewHolderItem.getAdapterPosition())), -1);
                }
            }
        });

        // A long press turns on select mode and toggles this row. Returning true consumes the
        // event, so the click listener does not also fire.
        viewHolderItem.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectMode = true;
                AllContactsActivity smsContext = (AllContactsActivity) context;
                int idx = viewHolderItem.getAdapterPosition();
                toggleSelection(idx,viewHolderItem);
                return true;
            }
        });
    }

    /**
     * Clears every selection and rebinds all rows so the check marks disappear. selectMode is not
     * changed here.
     */
    public void resetAllData(){
        selectedItems.clear();
        notifyDataSetChanged();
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
            selectedCheckImg = itemLayoutView.findViewById(R.id.selectedCheckImg);
            name = itemLayoutView.findViewById(R.id.name);
            status = itemLayoutView.findViewById(R.id.status);
            time = itemLayoutView.findViewById(R.id.time);
        }
    }

    /**
     * Posts the delete request with this adapter as the callback. createConversationParams records
     * the conversation id that onJsonObjectSuccess later removes locally.
     */
    private void deleteConversation(Contact contact) {
        CallWebService callWebService = CallWebService.getInstance(context, false);
        callWebService.hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                ApplicationGlobal.BASE_URL + "conversition_delets", createConversationParams(contact), true, this);
    }

    /**
     * Matches a case-insensitive prefix of the user name. It always searches the full copy, so a
     * narrower query is not limited to the previous results.
     */
    private class ContactFilterByName extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Contact> filteredUser = new ArrayList<>();

                // Lowercasing happens before trimming, so a query of only spaces trims to an empty
                // pattern and matches every contact. "jo" matches "John" but not "Ajo".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Contact contact : filteredList) {
                    if (contact.getUserName().toLowerCase().startsWith(filterPattern)) {
                        filteredUser.add(contact);
                    }
                }
                results.count = filteredUser.size();
                results.values = filteredUser;
            } else {
                // A null or empty query returns the full list object itself. publishResults copies
                // it, so the shown list never aliases filteredList.
                synchronized(this) {
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results are copied into a new list. selectedItems keys are positions in the full
            // contact list, so a selection survives a search.
            userLists = new ArrayList<>();
            userLists.addAll((ArrayList<Contact>) results.values);

            notifyDataSetChanged();
        }

    }

    /**
     * Builds {"conversition_delet": {"conversation_id": "<id>"}}, sending the id as a string. Any
     * exception yields null, which deleteConversation then passes on as the request body.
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
            objMain = null;
        }
        return objMain;
    }

    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        // Only a true "success" field acts: it shows the server's "msg", deletes the conversation
        // from the local database by deletedConversationId, and removes the shown row at
        // deletedContactIndex when that index is in range. A missing field throws JSONException,
        // which is swallowed, so nothing changes.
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
        }
    }

    /**
     * Array and Gson responses and failures are ignored, so a failed delete leaves both the list
     * and the database unchanged.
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

    /**
     * Toggles the contact at shown position pos, keyed by its full-list index. Removing the last
     * selection turns select mode off and tells the activity with false. Adding is refused with a
     * toast once three are selected: with three chosen, a fourth tap keeps the count at 3.
     */
    public void toggleSelection(int pos,ViewHolderItem viewHolderItem) {
        int contactIndex = filteredList.indexOf(userLists.get(pos));
        if (selectedItems.get(contactIndex, false)) {
            selectedItems.delete(contactIndex);
            allContactsActivity.updateUI(String.valueOf(selectedItems.size()),true,selectedItems);
            if(selectedItems.size() < 1){
                selectMode = false;
                allContactsActivity.updateUI(String.valueOf(selectedItems.size()),false,selectedItems);
            }
        }
        else {
            if(selectedItems.size() < 3){
                selectedItems.put(contactIndex, true);
                allContactsActivity.updateUI(String.valueOf(selectedItems.size()),true,selectedItems);
            }else{
                if(context!=null)
                    Toast.makeText(context, context.getResources().getString(R.string.nomoreContacts), Toast.LENGTH_SHORT).show();
            }
        }
        // Rebinds only this row so its check mark matches the new state, including after a refused
        // add.
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected full-list indices in ascending key order, as SparseBooleanArray keeps
     * them.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items =
                new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

}
