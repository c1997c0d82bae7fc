/*
 * Shows the user's conversations in a RecyclerView, with an unread badge, a last-message preview,
 * a picture and a time, and lets the user search them by name. A tap is passed to a listener. A
 * long press on a group hands it to the fragment callback for delete or exit; for a one-to-one
 * chat it asks for confirmation and posts a delete request to the server. The adapter is its own
 * web-service callback: createConversationParams records which conversation and user are being
 * deleted. The JSONObject success handler then uses those fields and the index saved at confirm
 * time to clear the local database and drop the row. Like the call list, the adapter keeps a shown
 * list, a full copy for the filter and the caller's list.
 */
package com.taltafen.nwouser.chat.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.fragments.ChatListFragment;
import com.taltafen.nwouser.chat.interfaces.Exit_Delete_ChatListFragment;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.Participant;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.helpers.DbHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolderItem> implements Filterable, CallBackInterface {
    /**
     * Rows shown now. This is the same object as list_for_position until the first published
     * filter result replaces it with a copy.
     */
    private ArrayList<Contact> userLists;
    /**
     * Full copy taken at construction. The filter searches it, and a row click reports the tapped
     * contact's index in it.
     */
    private ArrayList<Contact> filteredList;
    /**
     * The caller's own list, whose places the item listener reads.
     */
    private ArrayList<Contact> list_for_position;
    private Context context;

    private ContactFilterByName mFilter;
    private OnRecyclerViewItemClickListener listener;
    /**
     * Shown-row index saved when a delete is confirmed and read when the server replies.
     */
    private int deletedContactIndex;
    /**
     * Set while the delete request body is built and read by the success handler; a newer delete
     * request overwrites them.
     */
    private int deletedConversationId,deleted_user_id;
    /**
     * The adapter's own DbHelper for cleanup after a delete; the long-press group check uses the
     * global helper instead.
     */
    private DbHelper dbHelper;
    /**
     * The fragment passed to the constructor, used as the callback for deleting or exiting a
     * group.
     */
    private Exit_Delete_ChatListFragment exit_delete_chatListFragment;

    public ChatListAdapter(Context c, ArrayList<Contact> userLists, ChatListFragment chatListFragment) {
        this.context = c;
        this.userLists = userLists;
        this.list_for_position = userLists;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(userLists);
        dbHelper = new DbHelper(context);
        this.exit_delete_chatListFragment=chatListFragment;
    }

    @Override
    public int getItemCount() {
        return this.userLists.size();
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ContactFilterByName();
        }
        return mFilter;
    }

    @Override
    public ViewHolderItem onCreateViewHolder(final ViewGroup viewGroup, final int i) {
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.chat_list_view, null, false);
        itemLayoutView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolderItem(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem mViewHolder, final int i) {
        try {

            // A count of zero hides the badge. Any other count fills the badge and sets it visible
            // again, because the row may have been recycled from one where the badge was hidden.
            if (userLists.get(mViewHolder.getAdapterPosition()).getMessageCount()==0) {
                mViewHolder.counter_layout.setVisibility(View.GONE);
            } else {
                mViewHolder.counter.setText(String.valueOf(userLists.get(mViewHolder.getAdapterPosition()).getMessageCount()));
                mViewHolder.counter_layout.setVisibility(View.VISIBLE);
            }
            // Glide keys its cache on the signature. A new time-based key on each bind makes every
            // bind load the picture again instead of reusing a cached copy. Centre crop and then
            // circle crop shape the picture, and the profile drawable shows while it loads.
            Glide.with(context)
                    .load(ApplicationGlobal.BASE_URL+userLists.get(mViewHolder.getAdapterPosition()).getProfilePic())
                    .apply(new RequestOptions().centerCrop().signature(new ObjectKey(
                            String.valueOf(System.currentTimeMillis()))).circleCrop().placeholder(R.drawable.profile))
                    .into(mViewHolder.profilePic);

            mViewHolder.name.setText(Config.capitalizeString(userLists.get(mViewHolder.getAdapterPosition()).getUserName()));

            // The preview is set only when a last message exists. For media kinds the type chain
            // below overwrites it with a label.
            if (userLists.get(mViewHolder.getAdapterPosition()).getLastMessage() != null) {

                if (!"info".equals(userLists.get(mViewHolder.getAdapterPosition()).getMessagetype())) {


                    mViewHolder.status.setText(userLists.get(mViewHolder.getAdapterPosition()).getLastMessage());
                } else {
                    // "info" messages show the user status instead of the last message
                    if (userLists.get(mViewHolder.getAdapterPosition()).getUserStatus() != null)
                        mViewHolder.status.setText(userLists.get(mViewHolder.getAdapterPosition()).getUserStatus());
                }
            }

            if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype() != null) {
                // Text hides the type icon. Image, video, audio, gif and doc replace the preview
                // with a fixed label and show an icon, while recording keeps the last message as
                // the preview.
                if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype().equals("text")) {
                    mViewHolder.messageTypeIcon.setVisibility(View.GONE);
                } else if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype().equals("image")) {
                    mViewHolder.messageTypeIcon.setVisibility(View.VISIBLE);
                    mViewHolder.status.setText("Image");
                    mViewHolder.messageTypeIcon.setImageResource(R.drawable.message_video);
                } else if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype().equals("video")) {
                    mViewHolder.messageTypeIcon.setVisibility(View.VISIBLE);
                    mViewHolder.status.setText("Video");
                    mViewHolder.messageTypeIcon.setImageResource(R.drawable.message_video);
                } else if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype().equals("audio")) {
                    mViewHolder.messageTypeIcon.setVisibility(View.VISIBLE);
                    mViewHolder.status.setText("Audio");
                    mViewHolder.messageTypeIcon.setImageResource(R.drawable.message_audio);
            } else if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype().equals("recording")) {
                mViewHolder.messageTypeIcon.setVisibility(View.VISIBLE);
                mViewHolder.status.setText(userLists.get(mViewHolder.getAdapterPosition()).getLastMessage());
                mViewHolder.messageTypeIcon.setImageResource(R.drawable.message_music);
            } else if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype().equals("gif")) {
                mViewHolder.messageTypeIcon.setVisibility(View.VISIBLE);
                mViewHolder.status.setText("GIF");
                mViewHolder.messageTypeIcon.setImageResource(R.drawable.message_music);
            } else if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype().equals("doc")) {
                mViewHolder.messageTypeIcon.setVisibility(View.VISIBLE);
                mViewHolder.status.setText("Document");
                mViewHolder.messageTypeIcon.setImageResource(R.drawable.document);
            }else if (userLists.get(mViewHolder.getAdapterPosition()).getMessagetype().equals("info")) {

                mViewHolder.status.setText(""); 
            }
        }
        // The time comes from getUserStatus, read as a UTC stamp with milliseconds and printed in
        // 12-hour form. For example, a stamp whose time comes out as 14:05 shows 02:05 PM.
        mViewHolder.time.setText(Config.parseDateTimeUtc(userLists.get(mViewHolder.getAdapterPosition()).getUserStatus(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));

        mViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the listener reads the full list: a filtered row passes its place there
                listener.onRecyclerViewItemClicked(filteredList.indexOf(userLists.get(mViewHolder.getAdapterPosition())), -1);
            }
        });

        mViewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The contact is taken when the press happens. Groups go to the fragment
                // callbacks; other contacts get a confirmation dialog.
                final Contact contact = userLists.get(mViewHolder.getAdapterPosition());

                //check whether it is a group or a contact
                if (contact.getIsGroup()==1){
                    // A null result means the id stored in preferences is not a participant of the
                    // group, so the fragment is asked to delete it; otherwise it is asked to exit.
                    Participant isparticipant = ApplicationGlobal.getInstance().getmDbHelperInstance().isPaticipants_in_group(ApplicationGlobal.getInstance().getPreference().getIntData("id"), contact.getUserId());
                    if (isparticipant==null) {
                        exit_delete_chatListFragment.delete_ChatListFragment(String.valueOf(contact.getUserId()),contact.getUserName());
                    } else {
                        exit_delete_chatListFragment.exit_ChatListFragment(String.valueOf(contact.getUserId()),contact.getUserName());
                    }
                }else {

                    new MaterialDialog.Builder(context).content(context.getResources().getString(R.string.delete_message))
                            .positiveText(R.string.delete)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    // Contact and position are read again at confirm time because
                                    // rows may have moved while the dialog was open. This saved
                                    // index is the one the success handler later removes.
                                    Contact contact = userLists.get(mViewHolder.getAdapterPosition());
                                    deletedContactIndex = mViewHolder.getAdapterPosition();
                                    ChatListAdapter.this.deleteConversation(contact);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }

        });

    } catch(ArrayIndexOutOfBoundsException e){
    } catch(NullPointerException e){

    }catch(RuntimeException e){
    }
}
/**
 * A failed request changes nothing: the row stays in the list and in the database.
 */
@Override
public void onFailure(String message) {

}

@Override
public void onJsonObjectSuccess(JsonObject jsonObject) {

}

/**
 * Handles the delete reply and acts only on success true. A false flag, or a reply missing success
 * or msg (which raises JSONException before the database is touched), leaves everything as it was.
 */
@Override
public void onJsonObjectSuccess(JSONObject jsonObject) {
    try {
        if (jsonObject.getBoolean("success")) {

            Toast.makeText(context, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            //delete from database
            dbHelper.deleteConversation(deletedConversationId);
            // The user's unread count is reset to 0 together with removing the conversation.
            dbHelper.updateMessageCount(deleted_user_id,"0");
            // The index is from confirm time and is only bounds-checked here. If the list shrank
            // meanwhile, no row is removed. The filter's full copy and the caller's list lose the
            // contact as well, so a search does not bring it back and rows keep their places.
            if (deletedContactIndex < userLists.size()) {
                Contact deleted = userLists.remove(deletedContactIndex);
                filteredList.remove(deleted);
                list_for_position.remove(deleted);
                notifyDataSetChanged();
            }

        }
    } catch (JSONException e) {
    }

}

    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {

    }

    /**
     * Holds one row's views, looked up once per inflated row.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {
    private AppCompatTextView name, status, time, counter;
    private ImageView messageTypeIcon, profilePic;
    private RelativeLayout parentLayout;
    private LinearLayout counter_layout;

    public ViewHolderItem(View itemLayoutView) {
        super(itemLayoutView);
        parentLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.parentLayout);
        profilePic = (ImageView) itemLayoutView.findViewById(R.id.profile_pic);
        messageTypeIcon = (ImageView) itemLayoutView.findViewById(R.id.messageTypeIcon);
        name = (AppCompatTextView) itemLayoutView.findViewById(R.id.name);
        counter = (AppCompatTextView) itemLayoutView.findViewById(R.id.counter);
        counter_layout = (LinearLayout) itemLayoutView.findViewById(R.id.counter_layout);
        status = (AppCompatTextView) itemLayoutView.findViewById(R.id.status);
        time = (AppCompatTextView) itemLayoutView.findViewById(R.id.time);
    }
}

    /**
     * The row click handler calls this listener without a null check, so set it before the first
     * tap.
     */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Method for deleting conversation on server
     */
    public void deleteConversation(Contact contact) {
        // The body is built first, and building it records the ids the reply handler needs. The
        // post then goes out with this adapter as the callback.
        CallWebService.getInstance(this.context, false).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,
                ApplicationGlobal.BASE_URL + "conversition_delets", createConversationParams(contact), true, ChatListAdapter.this);
    }

    /**
     * Method for creating JSONOBJECT
     */
    private JSONObject createConversationParams(Contact contact) {
        // For conversation id 42 the body is {"conversition_delet":{"conversation_id":"42"}}, with
        // the id sent as a string. Any exception while building makes the method return null
        // instead of a partial object.
        JSONObject obj_userdata = null;
        try {
            // These fields are set before the request is sent, so the reply handler works with
            // this contact's ids.
            deletedConversationId = contact.getConversationId();
            deleted_user_id=contact.getUserId();
            //create JSONOBJECT
            JSONObject userDataObj = new JSONObject();
            userDataObj.put("conversation_id", contact.getConversationId() + "");

            obj_userdata = new JSONObject();
            obj_userdata.put("conversition_delet", userDataObj);
        } catch (Exception ex) {
            Log.e("Exception: ", "" + ex.getLocalizedMessage());
            obj_userdata = null;
        }
        return obj_userdata;
    }

    /**
     * Matches contacts whose lowercased user name starts with the trimmed, lowercased query; for
     * example, ' Ab' finds 'Abcd' but not 'Xabc'. Android runs performFiltering on a worker thread
     * and publishResults on the UI thread.
     */
    private class ContactFilterByName extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // We implement here the filter logic
            if (constraint == null || constraint.length() <= 0) {
                // No filter implemented we return all the list
                synchronized (this) {
                    // An empty query returns filteredList itself, not a copy.
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            } else {
                // We perform filtering operation
                ArrayList<Contact> filteredUser = new ArrayList<>();
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (Contact data : filteredList) {
                    if (data.getUserName().toLowerCase().startsWith(filterPattern))
                        filteredUser.add(data);
                }
                results.count = filteredUser.size();
                results.values = filteredUser;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            userLists = new ArrayList<Contact>();
            // The matches are copied into a new list, so after the first search userLists is no
            // longer the caller's list and removing a shown row never alters the filter's result.
            userLists.addAll((Collection<? extends Contact>) results.values);
            notifyDataSetChanged();
        }
    }
}
