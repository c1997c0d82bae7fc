/*
 * Shows contacts in a RecyclerView so the user can pick participants, and greys the names of users
 * whose ids are already in the given participant id list. The caller's list is held twice.
 * userLists holds what is on screen and is replaced by a new list each time the name filter
 * publishes. list_for_position keeps the caller's list, so a click is reported by its index there.
 * filteredList is a copy made at construction, and the filter always searches it. The adapter is
 * also its own web-service callback: it posts a conversation delete and, on success, removes the
 * local conversation and a row.
 */
package com.taltafen.nwouser.chat.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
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
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.helpers.DbHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllContactforParticipantAdapter extends RecyclerView.Adapter<AllContactforParticipantAdapter.ViewHolderItem> implements Filterable, CallBackInterface {

    /**
     * Rows currently shown. It starts as the caller's list itself and becomes a fresh filtered
     * copy after each publishResults, so getItemCount and binding always follow the filter.
     */
    private ArrayList<Contact> userLists;
    /**
     * Stays the caller's list. Click handlers look up the bound object here with indexOf, which
     * compares with Contact.equals, so the reported index is in unfiltered order.
     */
    private ArrayList<Contact> list_for_position;
    /**
     * Filled once in the constructor, so items added to the caller's list later are not searched
     * by the filter.
     */
    private ArrayList<Contact> filteredList;

    private Context context;
    private DbHelper dbHelper;
    public ArrayList<Contact> selected_usersList;
    private OnRecyclerViewItemClickListener listener;
    /**
     * deletedConversationId is set when the delete request body is built and read in the success
     * callback; deletedContactIndex is the row index removed there.
     */
    private int deletedConversationId, deletedContactIndex;

    /**
     * Ids of users who already take part; every bind checks the row's user id against this list
     * with contains, which compares by equals.
     */
    private ArrayList<Integer> participants_ids;

    public AllContactforParticipantAdapter(Context context, ArrayList<Contact> contacts, ArrayList<Integer> participants_ids) {
        this.context = context;
        this.userLists = contacts;
        this.list_for_position = contacts;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(contacts);
        dbHelper = new DbHelper(context);
        selected_usersList = new ArrayList<>();
        this.participants_ids=participants_ids;
    }

    /**
     * Created lazily by getFilter and then reused, so every filter call goes through this one
     * instance.
     */
    private ContactFilterByName mFilter;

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
        // Inflating with a null parent means the layout's own root width and height are not
        // applied, so the next line sets full width and content height.
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_contact_view, null, false);
        viewHolder.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem mViewHolder, int position) {
        // The stored picture path is appended to BASE_URL; Glide shows the profile drawable until
        // the image loads, then centre-crops it into a circle.
        String image=ApplicationGlobal.BASE_URL+userLists.get(mViewHolder.getAdapterPosition()).getProfilePic();
        Glide.with(context).load(image).apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile)).into(mViewHolder.profilePic);

        mViewHolder.name.setText(Config.capitalizeString(userLists.get(mViewHolder.getAdapterPosition()).getUserName()));
        // users who are already participants are shown greyed out, the others in the row's colour
        if(participants_ids.contains(userLists.get(mViewHolder.getAdapterPosition()).getUserId())){
            mViewHolder.name.setTextColor(ApplicationGlobal.getInstance().getResources().getColor(R.color.gray));
        } else {
            // Restores the colour captured when the holder was created, because a recycled view
            // may still carry the grey from an earlier participant row.
            mViewHolder.name.setTextColor(mViewHolder.nameColors);
        }
        // The check mark follows membership in the public selected_usersList, matched by
        // Contact.equals; it is set on every bind, so recycled rows lose a stale mark.
        if (selected_usersList != null) {
            if (selected_usersList.contains(userLists.get(position))) {
                mViewHolder.selectedCheckImg.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.selectedCheckImg.setVisibility(View.GONE);
            }
        }

        // The last message is preferred as the subtitle, with the user's status as the fallback
        // when there is none.
        if (userLists.get(mViewHolder.getAdapterPosition()).getLastMessage() != null) {
            mViewHolder.status.setText(userLists.get(mViewHolder.getAdapterPosition()).getLastMessage());
        } else {
            mViewHolder.status.setText(userLists.get(mViewHolder.getAdapterPosition()).getUserStatus());
        }

        mViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position in the unfiltered list, taken before the filter is cleared
                int pos = list_for_position.indexOf(userLists.get(mViewHolder.getAdapterPosition()));
                // Filtering runs on a worker thread, so the full list is republished later on the
                // UI thread, after the listener call below has returned.
                getFilter().filter("");
                 // The listener must be set through setOnItemClickListener before any row is
                 // clicked; the second argument is always -1 here.
                 listener.onRecyclerViewItemClicked(pos, -1);
            }
        });
        mViewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * nameColors is read here, before any bind changes the text colour, so it keeps the layout's
     * original colour list.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {
        private AppCompatTextView name, status, time;
        private ColorStateList nameColors;
        private ImageView profilePic, selectedCheckImg;
        private RelativeLayout parentLayout;

        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);
            parentLayout = itemLayoutView.findViewById(R.id.parentLayout);
            profilePic = itemLayoutView.findViewById(R.id.profile_pic);
            name = itemLayoutView.findViewById(R.id.name);
            nameColors = name.getTextColors();
            status = itemLayoutView.findViewById(R.id.status);
            time = itemLayoutView.findViewById(R.id.time);
            selectedCheckImg = itemLayoutView.findViewById(R.id.selectedCheckImg);
        }
    }

    /**
     * Case-insensitive prefix match of user names against the trimmed query, always over
     * filteredList; for example " Jo" becomes "jo" and keeps "John" and "jolene" but not "Ajo".
     */
    private class ContactFilterByName extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A blank query such as "  " passes this test but trims to empty, and because every
            // name starts with the empty string, all rows are kept.
            if (charSequence != null && charSequence.length() > 0) {
                ArrayList<Contact> filteredUser = new ArrayList<>();
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (Contact contact : filteredList) {
                    if (contact.getUserName().toLowerCase().startsWith(filterPattern)) {
                        filteredUser.add(contact);
                    }
                }
                results.count = filteredUser.size();
                results.values = filteredUser;
            } else {
                synchronized (this) {
                    // A null or empty query returns filteredList itself; publishResults copies it,
                    // so removing rows from the shown list later never alters this source.
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread; assigning a new list leaves list_for_position and
            // filteredList with their own contents.
            userLists = new ArrayList<>();
            userLists.addAll((ArrayList<Contact>) filterResults.values);
            notifyDataSetChanged();
        }
    }

    /**
     * method for deleting a conversation on the server
     */
    private void deleteConversation(Contact contact) {
        // POSTs the body to BASE_URL plus the endpoint name; the reply arrives at this adapter's
        // CallBackInterface methods.
        CallWebService.getInstance(context, false)
                .hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "conversition_delets",
                        createConversationParams(contact), true, this);
    }


    /**
     * Builds {"conversition_delet": {"conversation_id": "42"}} for conversation 42, with the id
     * sent as a string; any exception logs and returns null.
     */
    private JSONObject createConversationParams(Contact contact) {
        JSONObject paramObject = null;
        try {
            // Recorded before the JSON is built, so that the success handler deletes this same
            // conversation locally.
            deletedConversationId = contact.getConversationId();
            JSONObject conversationObject = new JSONObject();
            conversationObject.put("conversation_id", "" + contact.getConversationId());
            paramObject = new JSONObject();
            paramObject.put("conversition_delet", conversationObject);

        } catch (Exception e) {
            Log.e("Exception: ", "" + e.getLocalizedMessage());
            paramObject = null;
        }
        return paramObject;
    }

    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {
        try {
            // getBoolean throws JSONException when "success" is missing or not boolean, and the
            // catch only logs it; a false value does nothing.
            if (jsonObject.getBoolean("success")) {
                String message = jsonObject.getString("msg");
                Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                // Local rows for the conversation are removed only after the server confirms; the
                // returned count is only logged.
                int deletedMessages = dbHelper.deleteConversation(deletedConversationId);
                // Only the upper bound is checked: with 5 rows, index 5 skips the removal while
                // index 4 removes the last row.
                if (deletedContactIndex < userLists.size()) {
                    userLists.remove(deletedContactIndex);
                    notifyDataSetChanged();
                }
                Log.d("deletedConversations", "" + deletedMessages);
            }
        } catch (JSONException e) {
            Log.e("JsonException: ", "" + e.getLocalizedMessage());
        }

    }

    /**
     * Gson objects, arrays and failures are not acted on, so a failed delete leaves the list and
     * the local database as they were.
     */
    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {

    }

    @Override
    public void onFailure(String s) {
    }


}
