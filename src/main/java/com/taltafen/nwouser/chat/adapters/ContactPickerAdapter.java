/*
 * Shows a searchable list of chat contacts, passes row clicks to a listener, and deletes a
 * contact's conversation after a confirm dialog. Three lists work together: userLists holds the
 * rows on screen, filteredList is a full copy taken at construction that the name filter searches,
 * and list_for_position is the caller's list whose indexes clicks report. A long press posts a
 * delete request through CallWebService with this adapter as the callback. The reply comes back to
 * onJsonObjectSuccess, which deletes the conversation from the local database and removes the
 * contact from all three lists.
 */
package com.taltafen.nwouser.chat.adapters;

import com.taltafen.nwouser.common.common.ApplicationGlobal;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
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
import com.taltafen.nwouser.common.interfaces.ITwoBtnDialogListener;
import com.taltafen.nwouser.common.views.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallBackInterface so the reply to the delete request comes back to this same adapter,
 * which still holds the contact's index and conversation id.
 */
public class ContactPickerAdapter extends
        RecyclerView.Adapter<ContactPickerAdapter.ViewHolderItem> implements Filterable, CallBackInterface {
    private Context context;
    /**
     * userLists starts as the caller's own list object and is replaced by a new list on each
     * filter result. filteredList is a separate copy, so filtering never shrinks the set that
     * later searches look through.
     */
    private ArrayList<Contact> userLists, filteredList;
    /**
     * The caller's own list, whose places the item listener reads.
     */
    private ArrayList<Contact> list_for_position;
    private ContactFilterByName mFilter;

    private OnRecyclerViewItemClickListener listener;
    private DbHelper dbHelper;
    /**
     * Set when a delete is confirmed and when its parameters are built, then read when the server
     * reply arrives; they hold the values of the most recent delete request.
     */
    private int deletedConversationId, deletedContactIndex;

    public ContactPickerAdapter(Context ctx, ArrayList<Contact> list) {
        this.context = ctx;
        this.userLists = list;
        this.list_for_position = list;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(list);
        this.dbHelper = new DbHelper(context);
    }

    @Override
    public int getItemCount() {
        // After a search this counts only the matching contacts, since userLists then holds just
        // the filter result.
        return userLists.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null)
            mFilter = new ContactFilterByName();
        return mFilter;
    }

    private class ContactFilterByName extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                ArrayList<Contact> filteredUser = new ArrayList<Contact>();
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Contact contact : filteredList) {
                    // The query is lowercased and trimmed, the names only lowercased, and a
                    // contact matches when its name starts with the query. For query " Al " the
                    // pattern is "al", so "Alice" and "alan" match but "Sal" does not. Every
                    // contact must have a non-null user name.
                    if (contact.getUserName().toLowerCase().startsWith(filterPattern)) {
                        filteredUser.add(contact);
                    }
                }
                results.count = filteredUser.size();
                results.values = filteredUser;

            } else {
                // A null or empty query returns the full copy, so clearing the search shows every
                // contact again.
                synchronized (this) {
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A fresh list is built so that userLists never becomes the same object as
            // filteredList. A delete removes the contact from each list itself.
            userLists = new ArrayList<>();
            userLists.addAll((ArrayList<Contact>) results.values);
            notifyDataSetChanged();
        }
    }


    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.all_contact_view,
                null, false);
        // Inflating with no parent leaves the row without layout params, so full width and wrapped
        // height are set here; without them the row would not stretch across the list.
        viewHolder.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolderItem(viewHolder);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem mViewHolder, final int position) {
        // setting the appropriate values in the views of the list item

        Glide.with(context).load(ApplicationGlobal.BASE_URL + "user-default.png")
                .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile)).
                into(mViewHolder.profilePic);
        // Every row loads the same default picture from the server. The name is read at the
        // holder's current adapter position and passed through Config.capitalizeString.
        mViewHolder.name.setText(Config.capitalizeString(userLists.get(mViewHolder.getAdapterPosition()).getUserName()));
        // Contact rows hide the time and status views of the shared row layout.
        mViewHolder.time.setVisibility(View.GONE);
        mViewHolder.status.setVisibility(View.GONE);


        mViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {

            // Example: caller list [A, B, C] filtered down to [C]; clicking row 0 passes
            // indexOf(C) = 2. The second argument is always -1.
            @Override
            public void onClick(View arg0) {
                // setOnItemClickListener must have been called before any row is clicked. The
                // listener reads the caller's list: a filtered row passes its place there.
                listener.onRecyclerViewItemClicked(list_for_position.indexOf(userLists.get(mViewHolder.getAdapterPosition())), -1);
            }
        });

        mViewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Asks with the delete_message text and Yes and No buttons; No only closes the
                // dialog.
                CustomDialog busyDialogue = new CustomDialog(context);

                busyDialogue.displayTwoButtonsDialog(context.getResources().getString(R.string.delete_message),
                        "Yes", "No", new ITwoBtnDialogListener() {
                            @Override
                            public void onPositiveClickListener(CustomDialog dialogInstance) {
                                dialogInstance.dismiss();
                                // The position is read when Yes is pressed, not when the long
                                // press began, and is kept so the reply handler can remove the
                                // same row.
                                Contact contact_to_delete = userLists.get(mViewHolder.getAdapterPosition());
                                deletedContactIndex = mViewHolder.getAdapterPosition();
                                deleteConversation(contact_to_delete);


                            }

                            @Override
                            public void onNegativeClickListener(CustomDialog dialogInstance) {
                                dialogInstance.dismiss();
                            }
                        });
                return true;
            }
        });
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {
        private ImageView profilePic;
        private AppCompatTextView name, status, time;
        private RelativeLayout parentLayout;

        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);
            parentLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.parentLayout);
            profilePic = (ImageView) itemLayoutView
                    .findViewById(R.id.profile_pic);
            name = (AppCompatTextView) itemLayoutView.findViewById(R.id.name);
            status = (AppCompatTextView) itemLayoutView.findViewById(R.id.status);
            time = (AppCompatTextView) itemLayoutView.findViewById(R.id.time);
        }
    }


    /**
     * Posts the delete request to the server, passing this adapter as the callback that receives
     * the reply.
     */
    private void deleteConversation(Contact contact) {
        CallWebService.getInstance(context, false).
                hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "conversition_delets", createConversationParams(contact), true, this);
    }

    /**
     * Builds the request body and records the conversation id for the reply handler. For id 42 the
     * body is {"conversition_delet":{"conversation_id":"42"}}, with the id sent as a string. If
     * building fails, the method returns null.
     */
    private JSONObject createConversationParams(Contact contact) {
        JSONObject paramObject = null;
        try {
            deletedConversationId = contact.getConversationId();
            JSONObject conversationObject = new JSONObject();
            conversationObject.put("conversation_id", "" + contact.getConversationId());
            paramObject = new JSONObject();
            paramObject.put("conversition_delet", conversationObject);
        } catch (Exception e) {
            paramObject = null;
        }
        return paramObject;
    }

    @Override
    public void onJsonObjectSuccess(JSONObject obj) {
        try {

            // The reply must hold a boolean success and, when that is true, a msg string. If
            // either is missing, the JSONException ends the method before the database row or any
            // list entry is removed.
            boolean status = obj.getBoolean("success");
            if (status) {

                Toast.makeText(context, "" + obj.getString("msg"), Toast.LENGTH_SHORT).show();
                dbHelper.deleteConversation(deletedConversationId);
                // The filter's full copy and the caller's list lose the contact as well, so a
                // search does not bring it back and rows keep their places.
                if (deletedContactIndex < userLists.size()) {
                    // The size check stops a removal when the list has shrunk since the delete was
                    // confirmed. The same Contact object is then removed from the other two lists
                    // by equality.
                    Contact deleted = userLists.remove(deletedContactIndex);
                    filteredList.remove(deleted);
                    list_for_position.remove(deleted);
                    this.notifyDataSetChanged();


                }

            }
        } catch (JSONException e) {


        }

    }

    /**
     * The Gson, array and failure callbacks do nothing, so a failed delete leaves the database and
     * all three lists unchanged.
     */
    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }

    @Override
    public void onJsonArrarSuccess(JSONArray jarr) {

    }

    @Override
    public void onFailure(String statusText) {

    }
}
