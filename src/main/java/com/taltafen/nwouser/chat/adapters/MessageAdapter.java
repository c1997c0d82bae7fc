/*
 * Binds a conversation to RecyclerView rows. Each row's single layout holds a sub-layout per
 * message type, and onBindViewHolder shows the one matching the message and its sent or received
 * half. The shown list, messageList, starts as the caller's own list; a search swaps in a new list
 * built from filteredList, and deleteItems removes from messageList, filteredList and givenList.
 * Upload and download events find a message by temp id or server id, draw progress into its
 * on-screen holder, and on completion or failure set its file status and rebind. Audio rows share
 * one MediaPlayer, with a Handler loop feeding the seek bar until releasePlayer stops it.
 */
package com.taltafen.nwouser.chat.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.internal.zzahn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.AddContactforForwardActivity;
import com.taltafen.nwouser.chat.interfaces.OnLoadMoreListener;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.chat.utils.DownloadProgressUpdation;
import com.taltafen.nwouser.chat.utils.ProgressUpdation;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.helpers.DbHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Adapter that displays the messages of a conversation in the list.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolderItem> implements CallBackInterface, Filterable {

    /**
     * Also supplies receiver_id for upload retries. When getIsGroup() is 1, database deletes,
     * download status writes and download retries go to the group variants, with getUserId()
     * passed along, and one-to-one variants are used otherwise.
     */
    Contact contact;//purpose is to check weater its a group or not

    //Global Variables
    private Context context;//Context
    /**
     * Turned on by the first long press and turned off after a confirmed delete. While it is on, a
     * tap on a row toggles that row's selection instead of reaching the item click listener.
     */
    boolean isMultiSelect = false;// Multi select or single select
    /**
     * Null until the first long press, and replaced by a new list each time a long press starts a
     * selection. onBindViewHolder sets no selection background while it is null. Entries are the
     * MessageModel objects taken from messageList, and contains and remove match them by equality.
     */
    public ArrayList<MessageModel> selected_usersList;//Array list to store the single or multi selected items
    /**
     * Kept in step with selected_usersList, one type string per selected message. remove drops the
     * first equal string, which suits a list that is only tested for membership. With two videos
     * selected and one deselected, one "video" remains, so media is still reported as selected.
     */
    public ArrayList<String> selected_usersList_messageType;//Array list to store the single or multi selected items
    /**
     * Holds the raw constraint of the last non-empty search, untrimmed and in the user's own case.
     * Text rows use it to highlight the first match in their text. An empty search does not set
     * it.
     */
    public String filterPattern = null;// Global String variable to store the pattern send by the user from the search filter
    private FilterByMessageText mFilter;//Custom filter to filter the messageList on updates  from the filterList
    /**
     * Replaced on every non-empty search with the messages that matched. The same list becomes the
     * FilterResults value that publishResults copies.
     */
    public ArrayList<MessageModel> filteredUser;//Result of the last search
    RecyclerView recyclerView;
    Runnable runnable;
    /**
     * Copied once in the constructor from the caller's list, and searched by the filter. An empty
     * search restores messageList from it. Messages the caller adds to its own list later are not
     * in this copy.
     */
    private ArrayList<MessageModel> filteredList;//Filtered messageList is stored for the search
    /**
     * The same object as messageList until the first search replaces messageList with a new list.
     */
    private ArrayList<MessageModel> givenList;//The list the adapter was built with, the caller's own
    /**
     * Rows are drawn from this list by adapter position. Until a search runs it is the caller's
     * list itself, not a copy, so messages the caller appends appear once the adapter is notified.
     * publishResults later swaps in a fresh ArrayList.
     */
    public ArrayList<MessageModel> messageList;//ArrayList to store the conversation messages
    private OnRecyclerViewItemClickListener listener;
    private OnLoadMoreListener onLoadMoreListener;//Variable for load more  listener
    // Sets the minimum number of items remaining before we should load more item.
    private int visibleThreshold = 5;
    /**
     * Both are refreshed on every scroll event from the layout manager and are read only by the
     * load-more test.
     */
    private int lastVisibleItem, totalItemCount;//Last visible item  Total item count
    /**
     * Set to true once load-more fires, and set back to false only by setLoaded. The host must
     * call setLoaded after appending the requested messages, or no further load-more fires.
     */
    private boolean isLoading;//Denotes the loading state
    private final int VIEW_TYPE_ITEM = 0;//Denotes the view item type
    private final int VIEW_TYPE_LOADING = 1;//Denotes the loading item type
    private DbHelper dbHelper;//dbHelper instance
    private int stateMediaPlayer;//Current state of the media player
    private final int stateMP_NotStarter = 0;//Denotes the state of the mediaplayer as not started
    private final int stateMP_Playing = 1;//Denotes the state of the mediaplayer as playing
    private final int stateMP_Pausing = 2;//Denotes the state of the mediaplayer as pause
    private final int stateMP_Complete = 3;//Denotes the state of the mediaplayer as complete
    /**
     * Position, captured at bind time, of the row that owns the player. The value -1 means no row
     * yet, so the first play tap always counts as a tap on a new row.
     */
    private int previous_position = -1;  //store the previous position of recyclerview
    /**
     * Holder whose play button was tapped last. MediaPlayerWork and SeekUpdation read its seek
     * bars to set their maximum, and the completion listener resets its icon and seek bar.
     */
    private ViewHolderItem globalViewolder = null;//store the globalViewolder object
    /**
     * Id used for the local delete once the server confirms. createConversationParams sets it to
     * the server id, or to the temp id when the message has no server id.
     */
    private int deletingMessageId;
    private int deletingMessageIndex;
    /**
     * Holder that last started a new clip. When another row starts, this holder's play icons go
     * back to the play drawable and both of its seek bars go to 0. Pausing also switches its icon
     * back to play.
     */
    private ViewHolderItem previous_viewHolderItem = null;//stores the previous view holder object
    /**
     * True when deletingMessageId holds a temp id. After the server replies, this chooses
     * deleteMessageByTempId over deleteMessage.
     */
    private boolean isTemp;
    sliderListener sldListener = new sliderListener();
    /**
     * Single player shared by all audio rows. MediaPlayerWork stops and releases it before making
     * a new one, so only one clip plays at a time.
     */
    private MediaPlayer player;

    /**
     * Keeps arrayList itself as messageList and givenList, copies it into filteredList, and takes
     * DbHelper from ApplicationGlobal. It then hooks a scroll listener into the given
     * RecyclerView, which must already have a LinearLayoutManager, because the listener reads
     * positions from it.
     */
    public MessageAdapter(RecyclerView recyclerView, Context ctx, ArrayList<MessageModel> arrayList, Contact contact) {
        this.context = ctx;
        this.messageList = arrayList;
        this.givenList = arrayList;
        this.contact = contact;
        filteredList = new ArrayList<>();
        filteredList.addAll(arrayList);
        dbHelper = ApplicationGlobal.getInstance().getmDbHelperInstance();
        this.recyclerView = recyclerView;

        // The layout manager is cast once here, so a layout manager of another class fails with
        // ClassCastException right away. Replacing it later leaves the listener reading this one.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                // Measured on every scroll in either direction. Nearness to the end of the list
                // decides whether to load more, not the direction of the scroll.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items loaded and position 15 the last visible, 20 <= 15 + 5
                // holds, so load-more fires; at position 14 it waits. With 40 items, it fires at
                // position 35. isLoading then blocks repeat calls until setLoaded.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, which leaves load-more off until
                    // setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    //Filter operation to filter the data in the list based on the filterText
    @Override
    public Filter getFilter() {
        // One filter is created on first request and reused for every later search.
        if (mFilter == null) {
            mFilter = new FilterByMessageText();
        }
        return mFilter;
    }


    /**
     * Receives row taps, play taps on gif and video rows, and selection count updates. It must be
     * set before the first tap or long press, because calls on it are made without a null check.
     */
    public void setItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws no rows.
        return messageList == null ? 0 : messageList.size();
    }

    /**
     * Marks the file message with the given temp id as failed.
     * <p>
     * The failed state lets the view of each message type show its retry button.
     */

    public void onFileFailure(int messageId) {
        // A one-element array holds the matched index. It is 0 both for a match at the head of the
        // list and for no match at all; the no-match case is caught by the type check below.
        int pos[] = {0};
        MessageModel messageModel = null;
        String messsagetype = null;
        {
            // Scans the whole list and keeps the last message whose temp id matches, so when temp
            // ids repeat, the later row is the one marked. count equals the list index, because
            // every element is a MessageModel.
            Iterator<MessageModel> itr = messageList.iterator();
            int count = 0;
            while (itr.hasNext()) {
                Object o = itr.next();

                if (o instanceof MessageModel) {
                    int temp_id = ((MessageModel) o).getMessageTemp_id();
                    if (temp_id == messageId) {
                        pos[0] = count;
                        messageModel = (MessageModel) o;
                        messsagetype = ((MessageModel) o).getMessageType();

                    }
                    count++;
                }
            }

        }
        // A message outside the shown list (filtered out or deleted) has no row to mark.
        if (messsagetype == null)
            return;
        // Only image, video, gif and doc messages are marked; a text or audio message is left
        // unchanged and not rebound. fileStatus -1 is what onBindViewHolder reads to show the
        // retry icon, and notifyItemChanged triggers that rebind.
        if (messsagetype.equals("image")) {
            if (messageModel != null) {
                messageModel.setFileStatus(-1);
                messageList.set(pos[0], messageModel);
            }
            notifyItemChanged(pos[0]);

        } else {
            if (messsagetype.equals("video")) {
                if (messageModel != null) {
                    messageModel.setFileStatus(-1);
                    messageList.set(pos[0], messageModel);
                }
                notifyItemChanged(pos[0]);
            } else {
                if (messsagetype.equals("gif")) {
                    if (messageModel != null) {
                        messageModel.setFileStatus(-1);
                        messageList.set(pos[0], messageModel);
                    }
                    notifyItemChanged(pos[0]);
                } else {
                    if (messsagetype.equals("doc")) {
                        if (messageModel != null) {
                            messageModel.setFileStatus(-1);
                            messageList.set(pos[0], messageModel);
                        }
                        notifyItemChanged(pos[0]);
                    }
                }
            }
        }
    }

    /**
     * Marks a failed download. Unlike onFileFailure, the message is found by its server message
     * id, the key that download events and retry calls use. Setting fileStatus to -1 makes the
     * next bind show the download retry icon.
     */
    public void OnDownloadFileFailure(int messageId) {
        int pos[] = {0};
        MessageModel messageModel = null;
        String messsagetype = null;
        {
            Iterator<MessageModel> itr = messageList.iterator();
            int count = 0;
            while (itr.hasNext()) {
                Object o = itr.next();

                if (o instanceof MessageModel) {
                    int message_id = ((MessageModel) o).getMessageId();
                    if (message_id == messageId) {
                        pos[0] = count;
                        messageModel = (MessageModel) o;
                        messsagetype = ((MessageModel) o).getMessageType();

                    }
                    count++;
                }
            }

        }
        // A message outside the shown list (filtered out or deleted) has no row to mark.
        if (messsagetype == null)
            return;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out. In that
        // case the whole update is skipped, the status change included.
        final ViewHolderItem viewHolder = (ViewHolderItem) recyclerView.findViewHolderForAdapterPosition(pos[0]);
        if (viewHolder != null) {
            if (messsagetype.equals("image")) {
                if (messageModel != null) {
                    messageModel.setFileStatus(-1);
                    messageList.set(pos[0], messageModel);
                    notifyItemChanged(pos[0]);
                }

            } else {
                if (messsagetype.equals("video")) {
                    if (messageModel != null) {
                        messageModel.setFileStatus(-1);
                        messageList.set(pos[0], messageModel);
                    }
                    notifyItemChanged(pos[0]);
                } else {
                    if (messsagetype.equals("gif")) {


                        if (messageModel != null) {
                            messageModel.setFileStatus(-1);
                            messageList.set(pos[0], messageModel);
                        }
                        notifyItemChanged(pos[0]);
                    } else {
                        if (messsagetype.equals("doc")) {
                            if (messageModel != null) {
                                messageModel.setFileStatus(-1);
                                messageList.set(pos[0], messageModel);
                            }
                            notifyItemChanged(pos[0]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the forward screen with the selected messages.
     */
    public void forwardItems() {
        // selected_usersList is sent as a Serializable extra, the putExtra overload an ArrayList
        // selects, so MessageModel must be serializable when the activity starts. The extra is
        // null if no long press has started a selection.
        Intent i = new Intent(context, AddContactforForwardActivity.class);
        i.putExtra("selected_data_list", selected_usersList);
        context.startActivity(i);
    }


    /**
     * Asks for confirmation and deletes the selected messages from the database and the list.
     */

    public void deleteItems() {

        // The dialog does not block: nothing is deleted until Yes is tapped, and No only dismisses
        // it. The title is a literal string, while the body and button labels come from resources.
        new MaterialDialog.Builder(context)
                .title("Alert")
                .content(R.string.delete_message)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // An empty selection does nothing, not even leave selection mode.
                        if (selected_usersList.size() > 0) {
                            for (int i = 0; i < selected_usersList.size(); i++) {
                                int result = 0;

                                // A message id of 0 means no server id was ever stored, so the
                                // database row is found by temp id instead. Each branch picks the
                                // group variant, with the group's user id, when the contact is a
                                // group.
                                if (selected_usersList.get(i).getMessageId() != 0) {
                                    if (contact.getIsGroup() == 1) {
                                        result = dbHelper.deleteMessage_from_group(selected_usersList.get(i).getMessageId(), String.valueOf(contact.getUserId()));

                                    } else {
                                        result = dbHelper.deleteMessage(selected_usersList.get(i).getMessageId());

                                    }
                                } else {
                                    String tempId = selected_usersList.get(i).getMessageText();
                                    if (contact.getIsGroup() == 1) {
                                        result = dbHelper.deleteMessageByTempId_from_group(selected_usersList.get(i).getMessageTemp_id(), String.valueOf(contact.getUserId()));

                                    } else {
                                        result = dbHelper.deleteMessageByTempId(selected_usersList.get(i).getMessageTemp_id());

                                    }


                                }

                                // A message whose database delete affected no rows stays in every
                                // list, so the screen keeps showing what the database still holds.
                                if (result > 0) {
                                    // Removal matches by MessageModel equality, so the selected
                                    // object must match one still in messageList. The search's
                                    // copy and the caller's list lose it too, so neither clearing
                                    // a search nor the next adapter brings it back.
                                    messageList.remove(selected_usersList.get(i));
                                    filteredList.remove(selected_usersList.get(i));
                                    givenList.remove(selected_usersList.get(i));
                                    notifyDataSetChanged();
                                }

                            }

                            // Selection mode ends only after the whole loop has run.
                            // selected_usersList itself is kept, and the next long press that
                            // starts a selection replaces it.
                            isMultiSelect = false;

                            // Tells the listener that zero items are selected, passing true as the
                            // flag, the same value multi_select passes for a selection without
                            // video, audio, gif or doc messages.
                            listener.onReycleViewItemClickedtoDelete(0, true);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Without a listener, the scroll listener still sets isLoading but asks nobody for more
     * messages.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Delegates to ThumbnailUtils.createVideoThumbnail. type is a thumbnail kind constant such as
     * MediaStore.Images.Thumbnails.MINI_KIND.
     */
    public Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    /**
     * Re-arms load-more after the host has appended the messages it was asked for.
     */
    public void setLoaded() {
        isLoading = false;
    }


    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated without a parent, so no layout params from the root element
        // apply; full-width, wrap-height params are therefore set by hand. viewType is ignored and
        // every row gets this same layout, because one holder carries the views of all message
        // types.
        View viewHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_view, null, false);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        viewHolder.setLayoutParams(params);
        return new ViewHolderItem(viewHolder);
    }

    /**
     * Called for each download progress event. The message is found by server message id, and the
     * progress value runs from 0 to 100, where 100 means the download is complete.
     */
    public void updateDownloadProgress(DownloadProgressUpdation event) {
        int pos[] = {0};

        MessageModel messageModel = null;
        String messsagetype = null;
        {
            Iterator<MessageModel> itr = messageList.iterator();
            int count = 0;
            while (itr.hasNext()) {
                Object o = itr.next();

                if (o instanceof MessageModel) {
                    // Keeps the last match, as onFileFailure does.
                    int message_id = ((MessageModel) o).getMessageId();
                    if (message_id == event.getMessage_id()) {
                        pos[0] = count;
                        messageModel = (MessageModel) o;
                        messsagetype = ((MessageModel) o).getMessageType();

                    }
                    count++;
                }
            }

        }
        // A message outside the shown list (filtered out or deleted) has no row to update.
        if (messsagetype == null)
            return;
        // A download that ends while its row is off screen is marked downloaded all the same
        // (DbHelper's download listener stores the status); its row draws it when bound again.
        if (event.getProgress_update() == 100 && messageModel != null)
            messageModel.setFileStatus(2);
        // Progress for rows that are not on screen is not drawn.
        final ViewHolderItem viewHolder = (ViewHolderItem) recyclerView.findViewHolderForAdapterPosition(pos[0]);
        if (viewHolder != null) {
            // Each event shows the bar and the stop icon and hides the retry icon, so a retried
            // download swaps its retry icon for live progress. At 100 the controls hide,
            // fileStatus 2 is written to the model and the database, and notifyItemChanged rebinds
            // the row.
            if (messsagetype.equals("image")) {
                viewHolder.image_downloading_progress.setVisibility(View.VISIBLE);
                viewHolder.image_downloading_progress.setProgress(event.getProgress_update());
                viewHolder.stop_image_downloading.setVisibility(View.VISIBLE);
                viewHolder.retry_image_downloading.setVisibility(View.GONE);
                if (event.getProgress_update() == 100) {

                    viewHolder.image_downloading_progress.setVisibility(View.GONE);
                    viewHolder.stop_image_downloading.setVisibility(View.GONE);
                    viewHolder.retry_image_downloading.setVisibility(View.GONE);
                    if (messageModel != null) {


                        messageModel.setFileStatus(2);
                        messageList.set(pos[0], messageModel);
                    }

                    // The status write follows the same group or one-to-one split as deletes and
                    // download retries, with the group's user id passed for groups.
                    if (contact.getIsGroup() == 1) {
                        dbHelper.updateDownloadedGroupFileStatus(event.getMessage_id(), 2, String.valueOf(contact.getUserId()));
                    } else {
                        dbHelper.updateDownloadedFileStatus(event.getMessage_id(), 2);

                    }
                    notifyItemChanged(pos[0]);
                }

            } else {
                // Video rows also hide the play overlay while the download runs and show it again
                // at 100.
                if (messsagetype.equals("video")) {

                    viewHolder.video_downloading_progress.setVisibility(View.VISIBLE);
                    viewHolder.video_downloading_progress.setProgress(event.getProgress_update());
                    viewHolder.stop_video_downloading.setVisibility(View.VISIBLE);
                    viewHolder.retry_video_downloading.setVisibility(View.GONE);
                    viewHolder.receivedPlayVideo.setVisibility(View.GONE);
                    if (event.getProgress_update() == 100) {
                        viewHolder.video_downloading_progress.setVisibility(View.GONE);
                        viewHolder.stop_video_downloading.setVisibility(View.GONE);
                        viewHolder.retry_video_downloading.setVisibility(View.GONE);
                        viewHolder.receivedPlayVideo.setVisibility(View.VISIBLE);
                        if (messageModel != null) {


                            messageModel.setFileStatus(2);
                            messageList.set(pos[0], messageModel);
                        }

                        if (contact.getIsGroup() == 1) {
                            dbHelper.updateDownloadedGroupFileStatus(event.getMessage_id(), 2, String.valueOf(contact.getUserId()));
                        } else {
                            dbHelper.updateDownloadedFileStatus(event.getMessage_id(), 2);

                        }
                        notifyItemChanged(pos[0]);

                    }
                } else {
                    if (messsagetype.equals("gif")) {
                        viewHolder.gif_downloading_progress.setVisibility(View.VISIBLE);
                        viewHolder.gif_downloading_progress.setProgress(event.getProgress_update());
                        viewHolder.stop_gif_downloading.setVisibility(View.VISIBLE);
                        viewHolder.retry_gif_downloading.setVisibility(View.GONE);
                        if (event.getProgress_update() == 100) {
                            viewHolder.gif_downloading_progress.setVisibility(View.GONE);
                            viewHolder.stop_gif_downloading.setVisibility(View.GONE);
                            viewHolder.retry_gif_downloading.setVisibility(View.GONE);
                            if (messageModel != null) {


                                messageModel.setFileStatus(2);
                                messageList.set(pos[0], messageModel);
                            }

                            if (contact.getIsGroup() == 1) {
                                dbHelper.updateDownloadedGroupFileStatus(event.getMessage_id(), 2, String.valueOf(contact.getUserId()));
                            } else {
                                dbHelper.updateDownloadedFileStatus(event.getMessage_id(), 2);

                            }
                            notifyItemChanged(pos[0]);
                        }


                    } else {
                        // Only image, video, gif and doc rows draw download progress. An audio
                        // message matches no branch here, so its progress is not drawn.
                        if (messsagetype.equals("doc")) {
                            viewHolder.doc_downloading_progress.setVisibility(View.VISIBLE);
                            viewHolder.retry_doc_downloading.setVisibility(View.GONE);
                            viewHolder.doc_downloading_progress.setProgress(event.getProgress_update());
                            viewHolder.stop_doc_downloading.setVisibility(View.VISIBLE);
                            if (event.getProgress_update() == 100) {
                                viewHolder.doc_downloading_progress.setVisibility(View.GONE);
                                viewHolder.stop_doc_downloading.setVisibility(View.GONE);
                                viewHolder.retry_doc_downloading.setVisibility(View.GONE);
                                if (messageModel != null) {


                                    messageModel.setFileStatus(2);
                                    messageList.set(pos[0], messageModel);
                                }

                                if (contact.getIsGroup() == 1) {
                                    dbHelper.updateDownloadedGroupFileStatus(event.getMessage_id(), 2, String.valueOf(contact.getUserId()));
                                } else {
                                    dbHelper.updateDownloadedFileStatus(event.getMessage_id(), 2);

                                }
                                notifyItemChanged(pos[0]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the upload progress between 0 to 100
     * <p>
     * The message is looked up by the temp id carried in the progress update event.
     */

    public void updateProgress(ProgressUpdation event) {
        int pos[] = {0};

        MessageModel messageModel = null;

        {
            Iterator<MessageModel> itr = messageList.iterator();
            int count = 0;
            while (itr.hasNext()) {
                Object o = itr.next();

                if (o instanceof MessageModel) {
                    int temp_id = ((MessageModel) o).getMessageTemp_id();
                    if (temp_id == event.getPosition().getMessageTemp_id()) {
                        pos[0] = count;
                        messageModel = (MessageModel) o;

                    }
                    count++;
                }
            }

        }
        // Only a laid-out row draws upload progress. Binding hides the bars, so a row scrolled
        // back into view shows none until the next event arrives.
        final ViewHolderItem viewHolder = (ViewHolderItem) recyclerView.findViewHolderForAdapterPosition(pos[0]);
        if (viewHolder != null) {
            // getPosition() returns the uploading MessageModel, and its type picks which set of
            // upload views is updated.
            if (event.getPosition().getMessageType().equals("image")) {
                viewHolder.twice_colored_progress.setVisibility(View.VISIBLE);
                viewHolder.twice_colored_progress.setProgress(event.getProgress_update());
                viewHolder.delete_progress_image.setVisibility(View.VISIBLE);
                viewHolder.retry_image_uploading.setVisibility(View.GONE);
                // At 100 the upload controls hide and fileStatus becomes 2 in the model. Unlike a
                // completed download, no database write is made here before the row is rebound.
                if (event.getProgress_update() == 100) {

                    viewHolder.twice_colored_progress.setVisibility(View.GONE);
                    viewHolder.delete_progress_image.setVisibility(View.GONE);
                    viewHolder.retry_image_uploading.setVisibility(View.GONE);
                    if (messageModel != null) {


                        messageModel.setFileStatus(2);
                        messageList.set(pos[0], messageModel);
                    }
                    notifyItemChanged(pos[0]);
                }

            } else {
                if (event.getPosition().getMessageType().equals("video")) {

                    // The video's play overlay is hidden while the upload runs and shown again at
                    // 100.
                    viewHolder.circle_progress_video.setVisibility(View.VISIBLE);
                    viewHolder.circle_progress_video.setProgress(event.getProgress_update());
                    viewHolder.delete_progress_video.setVisibility(View.VISIBLE);
                    viewHolder.uploadPlayVideo.setVisibility(View.GONE);
                    viewHolder.retry_video_uploading.setVisibility(View.GONE);
                    if (event.getProgress_update() == 100) {
                        viewHolder.circle_progress_video.setVisibility(View.GONE);
                        viewHolder.uploadPlayVideo.setVisibility(View.VISIBLE);
                        viewHolder.delete_progress_video.setVisibility(View.GONE);
                        viewHolder.retry_video_uploading.setVisibility(View.GONE);
                        if (messageModel != null) {


                            messageModel.setFileStatus(2);
                            messageList.set(pos[0], messageModel);
                        }
                        notifyItemChanged(pos[0]);

                    }
                } else {
                    if (event.getPosition().getMessageType().equals("gif")) {
                        viewHolder.gif_uploading_progress.setVisibility(View.VISIBLE);
                        viewHolder.gif_uploading_progress.setProgress(event.getProgress_update());
                        viewHolder.stop_gif_uploading.setVisibility(View.VISIBLE);
                        viewHolder.retry_gif_uploading.setVisibility(View.GONE);

                        if (event.getProgress_update() == 100) {
                            viewHolder.gif_uploading_progress.setVisibility(View.GONE);
                            viewHolder.stop_gif_uploading.setVisibility(View.GONE);
                            viewHolder.retry_gif_uploading.setVisibility(View.GONE);


                            if (messageModel != null) {


                                messageModel.setFileStatus(2);
                                messageList.set(pos[0], messageModel);
                            }
                            notifyItemChanged(pos[0]);
                        }


                    } else {
                        if (event.getPosition().getMessageType().equals("doc")) {
                            viewHolder.doc_uploading_progress.setVisibility(View.VISIBLE);
                            viewHolder.doc_uploading_progress.setProgress(event.getProgress_update());
                            viewHolder.stop_doc_uploading.setVisibility(View.VISIBLE);
                            viewHolder.retry_doc_uploading.setVisibility(View.GONE);

                            if (event.getProgress_update() == 100) {
                                viewHolder.doc_uploading_progress.setVisibility(View.GONE);
                                viewHolder.stop_doc_uploading.setVisibility(View.GONE);
                                viewHolder.retry_doc_uploading.setVisibility(View.GONE);
                                if (messageModel != null) {


                                    messageModel.setFileStatus(2);
                                    messageList.set(pos[0], messageModel);
                                }
                                notifyItemChanged(pos[0]);
                            }
                        }
                    }
                }
            }
        }


    }


    /**
     * Every read goes through getAdapterPosition rather than position, and the click listeners
     * read it again when tapped, so a recycled holder acts on the message it shows now. Listeners
     * are set again on every bind for the same reason.
     */
    @Override
    public void onBindViewHolder(final ViewHolderItem mViewHolder, final int position) {
        // An IllegalArgumentException or OutOfMemoryError thrown while binding is caught and
        // ignored. The rest of the row then keeps whatever the recycled holder last showed.
        try {
            // A message without a type gets no binding and no listeners at all.
            if (messageList.get(mViewHolder.getAdapterPosition()).getMessageType() != null) {
                mViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In selection mode a tap toggles the row. Otherwise the listener gets the
                        // position with -1 as the second argument, the value every tap handler in
                        // this adapter passes.
                        if (isMultiSelect) {
                            multi_select(mViewHolder.getAdapterPosition());
                        } else {
                            listener.onRecyclerViewItemClicked(mViewHolder.getAdapterPosition(), -1);
                        }

                    }
                });


                //change background color when selected
                if (selected_usersList != null) {
                    // Selected rows get R.color.text_color as background, and the rest are reset
                    // to transparent. The reset matters because a recycled holder may still carry
                    // a highlight.
                    if (selected_usersList.contains(messageList.get(position))) {
                        mViewHolder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.text_color));
                    } else {
                        mViewHolder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                    }
                }

                // Info rows hide every typed sub-layout and show only the detail line, filled with
                // the message text.
                if (messageList.get(mViewHolder.getAdapterPosition()).getMessageType().equals("info")) {
                    mViewHolder.messageTypeImage.setVisibility(View.GONE);
                    mViewHolder.messageTypeVoice.setVisibility(View.GONE);
                    mViewHolder.messageTypeGif.setVisibility(View.GONE);
                    mViewHolder.messageTypeVideo.setVisibility(View.GONE);
                    mViewHolder.messageTypeDocument.setVisibility(View.GONE);
                    mViewHolder.messageTypeText.setVisibility(View.GONE);
                    mViewHolder.detail_info_layout.setVisibility(View.VISIBLE);
                    mViewHolder.detail_info_textview.setText(messageList.get(mViewHolder.getAdapterPosition()).getMessageText());
                }

                /*** Message Type TEXT**/
                if (messageList.get(mViewHolder.getAdapterPosition()).getMessageType().equals("text")) {
                    // Text rows show messageTypeText and hide the other typed sub-layouts and the
                    // info line.
                    mViewHolder.messageTypeImage.setVisibility(View.GONE);
                    mViewHolder.messageTypeVoice.setVisibility(View.GONE);
                    mViewHolder.messageTypeGif.setVisibility(View.GONE);
                    mViewHolder.messageTypeVideo.setVisibility(View.GONE);
                    mViewHolder.messageTypeDocument.setVisibility(View.GONE);
                    mViewHolder.messageTypeText.setVisibility(View.VISIBLE);

                    mViewHolder.detail_info_layout.setVisibility(View.GONE);
                    // isCurrentUser picks the sent bubble, with its messageCurrentUser,
                    // autherCurrentUser and timeCurrentUser views. Received rows use message,
                    // auther and time instead. Both branches hide the profile pictures whether or
                    // not the message continues a run.
                    if (messageList.get(mViewHolder.getAdapterPosition()).isCurrentUser()) {
                        mViewHolder.receivedLayout.setVisibility(View.GONE);
                        mViewHolder.receiverProfilePic.setVisibility(View.GONE);
                        if (messageList.get(mViewHolder.getAdapterPosition()).isContinueMessage()) {
                            mViewHolder.senderProfilePic.setVisibility(View.GONE);
                        } else {
                            mViewHolder.senderProfilePic.setVisibility(View.GONE);
                        }
                        mViewHolder.senderLayout.setVisibility(View.VISIBLE);
                        mViewHolder.autherCurrentUser.setVisibility(View.VISIBLE);
                        mViewHolder.auther.setVisibility(View.GONE);
                        if (filterPattern != null) {
                            if (filterPattern.length() > 0) {
                                // The search matches case-insensitively, so the highlight does too
                                int startIndex = messageList.get(mViewHolder.getAdapterPosition()).getMessageText().toLowerCase().indexOf(filterPattern.toLowerCase());
                                if (startIndex >= 0) {
                                    // Example: the text "Hello World" with the pattern "wor" gives
                                    // startIndex 6 and stopIndex 9, so "Wor" gets the background.
                                    // Highlighted text keeps its original case, while text without
                                    // a highlight goes through Config.capitalizeString.
                                    int stopIndex = startIndex + filterPattern.length();
                                    Spannable WordtoSpan = new SpannableString(messageList.get(mViewHolder.getAdapterPosition()).getMessageText());
                                    // 0xFF00FF00 is opaque green in ARGB. SPAN_EXCLUSIVE_EXCLUSIVE
                                    // keeps the span from growing when text is inserted at its
                                    // edges.
                                    WordtoSpan.setSpan(new BackgroundColorSpan(0xFF00FF00), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mViewHolder.messageCurrentUser.setText(WordtoSpan);
                                } else {
                                    mViewHolder.messageCurrentUser.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getMessageText()));
                                }
                            } else {
                                mViewHolder.messageCurrentUser.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getMessageText()));
                            }
                        } else {
                            mViewHolder.messageCurrentUser.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getMessageText()));
                        }

                        mViewHolder.autherCurrentUser.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        // createAt is read with the pattern of a UTC timestamp with milliseconds
                        // and a literal Z, and Config.parseDateTimeUtc formats it as 12-hour time
                        // with an AM/PM marker.
                        mViewHolder.timeCurrentUser.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));


                    } else {
                        mViewHolder.receivedLayout.setVisibility(View.VISIBLE);
                        mViewHolder.senderLayout.setVisibility(View.GONE);
                        mViewHolder.auther.setVisibility(View.VISIBLE);

                        if (messageList.get(mViewHolder.getAdapterPosition()).isContinueMessage()) {
                            mViewHolder.receiverProfilePic.setVisibility(View.GONE);
                        } else {
                            mViewHolder.receiverProfilePic.setVisibility(View.GONE);
                        }
                        mViewHolder.senderProfilePic.setVisibility(View.GONE);
                        mViewHolder.autherCurrentUser.setVisibility(View.GONE);
                        if (filterPattern != null) {
                            if (filterPattern.length() > 0) {
                                // The search matches case-insensitively, so the highlight does too
                                int startIndex = messageList.get(mViewHolder.getAdapterPosition()).getMessageText().toLowerCase().indexOf(filterPattern.toLowerCase());
                                if (startIndex >= 0) {
                                    int stopIndex = startIndex + filterPattern.length();
                                    Spannable WordtoSpan = new SpannableString(messageList.get(mViewHolder.getAdapterPosition()).getMessageText());
                                    WordtoSpan.setSpan(new BackgroundColorSpan(0xFF00FF00), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mViewHolder.message.setText(WordtoSpan);
                                } else {
                                    mViewHolder.message.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getMessageText()));
                                }
                            } else {
                                mViewHolder.message.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getMessageText()));
                            }

                        } else {
                            mViewHolder.message.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getMessageText()));
                        }

                        mViewHolder.auther.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        mViewHolder.time.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));

                    }

                }


                /*** Message Type IMAGE**/
                if (messageList.get(mViewHolder.getAdapterPosition()).getMessageType().equals("image")) {
                    mViewHolder.messageTypeImage.setVisibility(View.VISIBLE);
                    mViewHolder.messageTypeText.setVisibility(View.GONE);
                    mViewHolder.messageTypeGif.setVisibility(View.GONE);
                    mViewHolder.messageTypeVideo.setVisibility(View.GONE);
                    mViewHolder.messageTypeDocument.setVisibility(View.GONE);
                    mViewHolder.detail_info_layout.setVisibility(View.GONE);

                    mViewHolder.messageTypeVoice.setVisibility(View.GONE);

                    // Sent images start with the upload bar and cancel icon hidden; updateProgress
                    // shows them for a running upload. A fileStatus of -1 alone shows the retry
                    // icon.
                    if (messageList.get(mViewHolder.getAdapterPosition()).isCurrentUser()) {
                        mViewHolder.receivedLayoutImage.setVisibility(View.GONE);
                        mViewHolder.uploadedLayoutImage.setVisibility(View.VISIBLE);

                        mViewHolder.twice_colored_progress.setVisibility(View.GONE);
                        mViewHolder.delete_progress_image.setVisibility(View.GONE);
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFileStatus() == -1) {
                            mViewHolder.retry_image_uploading.setVisibility(View.VISIBLE);
                        } else {
                            mViewHolder.retry_image_uploading.setVisibility(View.GONE);
                        }


                        mViewHolder.retry_image_uploading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The retry rebuilds the multipart fields of an upload: receiver
                                // id, empty body, temp id and type, with the file taken from the
                                // message's local path. The conversation id comes from
                                // ApplicationGlobal, and the adapter position, the message and the
                                // group flag are passed along.
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("receiver_id", "" + contact.getUserId());
                                hashMap.put("body", "");
                                hashMap.put("temp_id", "" + messageList.get(mViewHolder.getAdapterPosition()).getMessageTemp_id());
                                hashMap.put("message_type", messageList.get(mViewHolder.getAdapterPosition()).getMessageType());
                                hashMap.put("file_name", "abc.jpg");

                                String filepath = messageList.get(mViewHolder.getAdapterPosition()).getFilePath();
                                CallWebService.getInstance(context, false, false).makeMultiPartRequestWithRetrofit(Uri.fromFile(new File(filepath)), hashMap, String.valueOf(ApplicationGlobal.getInstance().getConversationId()), mViewHolder.getAdapterPosition(), messageList.get(mViewHolder.getAdapterPosition()), contact.getIsGroup());
                            }
                        });


                        mViewHolder.delete_progress_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The pending Retrofit call is looked up by temp id. Only a call
                                // that was already executed is cancelled and has its progress
                                // hidden; fileStatus is left as it was.
                                Call<JsonElement> jsonElementCall = ApplicationGlobal.getInstance().getGetretrofitObject(messageList.get(mViewHolder.getAdapterPosition()).getMessageTemp_id());
                                if (jsonElementCall.isExecuted()) {
                                    jsonElementCall.cancel();
                                    mViewHolder.twice_colored_progress.setVisibility(View.GONE);
                                    mViewHolder.delete_progress_image.setVisibility(View.GONE);
                                }


                            }
                        });
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFilePath() != null) {

                            // Sent images load from getFilePath as given, while received images
                            // below are resolved under external storage. The profile drawable is
                            // shown until the load finishes.
                            Glide.with(context)
                                    .load(messageList.get(mViewHolder.getAdapterPosition()).getFilePath())
                                    .apply(new RequestOptions()
                                            .centerCrop()
                                            .placeholder(R.drawable.profile)
                                    )
                                    .into(mViewHolder.uploadedImage);
                        }


                        mViewHolder.autherCurrentUserImage.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        mViewHolder.uploadedTime.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                        // A null caption sets empty text, so a recycled holder shows no stale
                        // caption.
                        if (messageList.get(mViewHolder.getAdapterPosition()).getMessageText() != null) {
                            mViewHolder.uploadedText.setText(messageList.get(mViewHolder.getAdapterPosition()).getMessageText());
                        } else {
                            mViewHolder.uploadedText.setText("");
                        }

                    } else {
                        // Received images start with the download bar and stop icon hidden;
                        // updateDownloadProgress shows them while a download runs.
                        mViewHolder.receivedLayoutImage.setVisibility(View.VISIBLE);
                        mViewHolder.uploadedLayoutImage.setVisibility(View.GONE);
                        mViewHolder.image_downloading_progress.setVisibility(View.GONE);
                        mViewHolder.stop_image_downloading.setVisibility(View.GONE);

                        if (messageList.get(mViewHolder.getAdapterPosition()).getFileStatus() == -1) {
                            mViewHolder.retry_image_downloading.setVisibility(View.VISIBLE);
                        } else {
                            mViewHolder.retry_image_downloading.setVisibility(View.GONE);
                        }
                        mViewHolder.retry_image_downloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (contact.getIsGroup() == 1) {
                                    // Group downloads pass 1 and the group's user id to
                                    // DbHelper.downloadFile, and one-to-one downloads pass 0 and
                                    // -1. The URL, the relative file path and the server message
                                    // id are the same in both.
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().downloadFile(messageList.get(mViewHolder.getAdapterPosition()).getUrl_todownloadFile(), messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), messageList.get(mViewHolder.getAdapterPosition()).getMessageId(), 1, contact.getUserId());

                                } else {
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().downloadFile(messageList.get(mViewHolder.getAdapterPosition()).getUrl_todownloadFile(), messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), messageList.get(mViewHolder.getAdapterPosition()).getMessageId(), 0, -1);

                                }
                            }
                        });
                        mViewHolder.stop_image_downloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The download manager's request id is looked up from the server
                                // message id, and that request is cancelled. The controls hide,
                                // but fileStatus is left unchanged.
                                int id = ApplicationGlobal.getInstance().getUplodingFileid(messageList.get(mViewHolder.getAdapterPosition()).getMessageId());
                                ApplicationGlobal.getInstance().getThinDownloadmanager().cancel(id);
                                mViewHolder.image_downloading_progress.setVisibility(View.GONE);
                                mViewHolder.stop_image_downloading.setVisibility(View.GONE);
                            }
                        });
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFilePath() != null) {
                            // Received files are stored under a path relative to external storage,
                            // so the storage root and a slash are prefixed before loading.
                            String completePath = Environment.getExternalStorageDirectory() + "/" + messageList.get(mViewHolder.getAdapterPosition()).getFilePath();
                            File file = new File(completePath);
                            Uri imageUri = Uri.fromFile(file);
                            Glide.with(context)
                                    .load(imageUri)
                                    .apply(new RequestOptions()
                                            .centerCrop()
                                            .placeholder(R.drawable.profile)
                                    )
                                    .into(mViewHolder.receivedImage);
                        }

                        mViewHolder.autherImage.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        mViewHolder.receivedTime.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                        if (messageList.get(mViewHolder.getAdapterPosition()).getMessageText() != null) {
                            mViewHolder.receivedText.setText(messageList.get(mViewHolder.getAdapterPosition()).getMessageText());
                        } else {
                            mViewHolder.receivedText.setText("");
                        }

                    }

                }


                /*** Message Type GIF**/
                if (messageList.get(mViewHolder.getAdapterPosition()).getMessageType().equals("gif")) {
                    mViewHolder.messageTypeGif.setVisibility(View.VISIBLE);
                    mViewHolder.messageTypeText.setVisibility(View.GONE);
                    mViewHolder.detail_info_layout.setVisibility(View.GONE);
                    mViewHolder.messageTypeVideo.setVisibility(View.GONE);
                    mViewHolder.messageTypeVoice.setVisibility(View.GONE);
                    mViewHolder.messageTypeDocument.setVisibility(View.GONE);
                    mViewHolder.messageTypeImage.setVisibility(View.GONE);
                    // Sent gifs follow the same retry, cancel and status rules as sent images,
                    // using their own gif views. The image is loaded without centerCrop.
                    if (messageList.get(mViewHolder.getAdapterPosition()).isCurrentUser()) {
                        mViewHolder.receivedLayoutGif.setVisibility(View.GONE);
                        mViewHolder.uploadedLayoutGif.setVisibility(View.VISIBLE);

                        mViewHolder.stop_gif_uploading.setVisibility(View.GONE);
                        mViewHolder.gif_uploading_progress.setVisibility(View.GONE);
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFileStatus() == -1) {
                            mViewHolder.retry_gif_uploading.setVisibility(View.VISIBLE);
                        } else {
                            mViewHolder.retry_gif_uploading.setVisibility(View.GONE);
                        }
                        mViewHolder.retry_gif_uploading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("receiver_id", "" + contact.getUserId());
                                hashMap.put("body", "");
                                hashMap.put("temp_id", "" + messageList.get(mViewHolder.getAdapterPosition()).getMessageTemp_id());
                                hashMap.put("message_type", messageList.get(mViewHolder.getAdapterPosition()).getMessageType());
                                hashMap.put("file_name", "abc.jpg");

                                String filepath = messageList.get(mViewHolder.getAdapterPosition()).getFilePath();
                                CallWebService.getInstance(context, false, false).makeMultiPartRequestWithRetrofit(Uri.fromFile(new File(filepath)), hashMap, String.valueOf(ApplicationGlobal.getInstance().getConversationId()), mViewHolder.getAdapterPosition(), messageList.get(mViewHolder.getAdapterPosition()), contact.getIsGroup());
                            }
                        });
                        mViewHolder.stop_gif_uploading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Call<JsonElement> jsonElementCall = ApplicationGlobal.getInstance().getGetretrofitObject(messageList.get(mViewHolder.getAdapterPosition()).getMessageTemp_id());
                                if (jsonElementCall.isExecuted()) {
                                    jsonElementCall.cancel();
                                    mViewHolder.gif_uploading_progress.setVisibility(View.GONE);
                                    mViewHolder.stop_gif_uploading.setVisibility(View.GONE);
                                }


                            }
                        });

                        // Tapping the gif's play overlay reaches the item click listener with the
                        // current position, the same call a plain row tap makes outside selection
                        // mode.
                        mViewHolder.uploadPlayGif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onRecyclerViewItemClicked(mViewHolder.getAdapterPosition(), -1);

                            }
                        });


                        Glide.with(context)
                                .load(messageList.get(mViewHolder.getAdapterPosition()).getFilePath())
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.profile)
                                )
                                .into(mViewHolder.uploadedGif);


                        mViewHolder.autherCurrentUserGif.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        mViewHolder.uploadedTimeGif.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                    } else {
                        mViewHolder.receivedLayoutGif.setVisibility(View.VISIBLE);
                        mViewHolder.uploadedLayoutGif.setVisibility(View.GONE);
                        mViewHolder.stop_gif_downloading.setVisibility(View.GONE);
                        mViewHolder.gif_downloading_progress.setVisibility(View.GONE);
                        // A fileStatus of -1 from OnDownloadFileFailure shows the retry icon, and
                        // any other status hides it.
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFileStatus() == -1) {
                            mViewHolder.retry_gif_downloading.setVisibility(View.VISIBLE);
                        } else {
                            mViewHolder.retry_gif_downloading.setVisibility(View.GONE);
                        }

                        mViewHolder.retry_gif_downloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (contact.getIsGroup() == 1) {
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().downloadFile(messageList.get(mViewHolder.getAdapterPosition()).getUrl_todownloadFile(), messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), messageList.get(mViewHolder.getAdapterPosition()).getMessageId(), 1, contact.getUserId());

                                } else {
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().downloadFile(messageList.get(mViewHolder.getAdapterPosition()).getUrl_todownloadFile(), messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), messageList.get(mViewHolder.getAdapterPosition()).getMessageId(), 0, -1);

                                }
                            }
                        });

                        mViewHolder.stop_gif_downloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int id = ApplicationGlobal.getInstance().getUplodingFileid(messageList.get(mViewHolder.getAdapterPosition()).getMessageId());
                                ApplicationGlobal.getInstance().getThinDownloadmanager().cancel(id);
                                mViewHolder.stop_gif_downloading.setVisibility(View.GONE);
                                mViewHolder.gif_downloading_progress.setVisibility(View.GONE);

                            }
                        });

                        String path = Environment.getExternalStorageDirectory() + "/" + messageList.get(mViewHolder.getAdapterPosition()).getFilePath();
                        Bitmap bitmap = BitmapFactory.decodeFile(path);

                        mViewHolder.autherGif.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));


                        mViewHolder.receivedGif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                        mViewHolder.receivedPlayGif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onRecyclerViewItemClicked(mViewHolder.getAdapterPosition(), -1);

                            }
                        });
                        // Received gifs load from the same external-storage path form as received
                        // images, with no placeholder or crop.
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFilePath() != null) {
                            String completePath = Environment.getExternalStorageDirectory() + "/" + messageList.get(mViewHolder.getAdapterPosition()).getFilePath();
                            File file = new File(completePath);
                            Uri imageUri = Uri.fromFile(file);
                            Glide.with(context).load(imageUri).into(mViewHolder.receivedGif);
                        }
                        mViewHolder.receivedTimeGif.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                    }
                }


                /*** Message Type VIDEO**/
                if (messageList.get(mViewHolder.getAdapterPosition()).getMessageType().equals("video")) {
                    mViewHolder.messageTypeVideo.setVisibility(View.VISIBLE);
                    mViewHolder.messageTypeGif.setVisibility(View.GONE);
                    mViewHolder.messageTypeText.setVisibility(View.GONE);
                    mViewHolder.messageTypeVoice.setVisibility(View.GONE);
                    mViewHolder.detail_info_layout.setVisibility(View.GONE);
                    mViewHolder.messageTypeDocument.setVisibility(View.GONE);
                    mViewHolder.messageTypeImage.setVisibility(View.GONE);
                    if (messageList.get(mViewHolder.getAdapterPosition()).isCurrentUser()) {
                        mViewHolder.receivedLayoutVideo.setVisibility(View.GONE);
                        mViewHolder.uploadedLayoutVideo.setVisibility(View.VISIBLE);

                        mViewHolder.circle_progress_video.setVisibility(View.GONE);
                        mViewHolder.delete_progress_video.setVisibility(View.GONE);
                        // A failed upload swaps the play overlay for the retry icon, so only retry
                        // can be tapped; any other status shows play.
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFileStatus() == -1) {
                            mViewHolder.retry_video_uploading.setVisibility(View.VISIBLE);
                            mViewHolder.uploadPlayVideo.setVisibility(View.GONE);
                        } else {
                            mViewHolder.retry_video_uploading.setVisibility(View.GONE);
                            mViewHolder.uploadPlayVideo.setVisibility(View.VISIBLE);
                        }

                        mViewHolder.retry_video_uploading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("receiver_id", "" + contact.getUserId());
                                hashMap.put("body", "");
                                hashMap.put("temp_id", "" + messageList.get(mViewHolder.getAdapterPosition()).getMessageTemp_id());
                                hashMap.put("message_type", messageList.get(mViewHolder.getAdapterPosition()).getMessageType());
                                hashMap.put("file_name", "abc.jpg");

                                String filepath = messageList.get(mViewHolder.getAdapterPosition()).getFilePath();
                                CallWebService.getInstance(context, false, false).makeMultiPartRequestWithRetrofit(Uri.fromFile(new File(filepath)), hashMap, String.valueOf(ApplicationGlobal.getInstance().getConversationId()), mViewHolder.getAdapterPosition(), messageList.get(mViewHolder.getAdapterPosition()), contact.getIsGroup());
                            }
                        });

                        mViewHolder.delete_progress_video.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Call<JsonElement> jsonElementCall = ApplicationGlobal.getInstance().getGetretrofitObject(messageList.get(mViewHolder.getAdapterPosition()).getMessageTemp_id());
                                if (jsonElementCall.isExecuted()) {
                                    jsonElementCall.cancel();
                                    mViewHolder.circle_progress_video.setVisibility(View.GONE);

                                    mViewHolder.delete_progress_video.setVisibility(View.GONE);
                                }


                            }
                        });
                        mViewHolder.autherVideo.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        // Playback is left to the item click listener, which gets the current
                        // position.
                        mViewHolder.uploadPlayVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onRecyclerViewItemClicked(mViewHolder.getAdapterPosition(), -1);

                            }
                        });

                        String videoPath = messageList.get(mViewHolder.getAdapterPosition()).getVideo_thumb();

                        // The preview comes from getVideo_thumb rather than from the video file,
                        // with videoplaceholder shown until it loads.
                        Glide.with(context)
                                .load(messageList.get(mViewHolder.getAdapterPosition()).getVideo_thumb())
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.videoplaceholder)
                                )
                                .into(mViewHolder.uploadedVideo);
                        mViewHolder.uploadedVideo.setVisibility(View.VISIBLE);
                        mViewHolder.uploadedVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        mViewHolder.uploadedTimeVideo.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                    } else {
                        // Received videos show the thumbnail view at once and keep the download
                        // controls hidden until updateDownloadProgress shows them.
                        mViewHolder.receivedLayoutVideo.setVisibility(View.VISIBLE);
                        mViewHolder.uploadedLayoutVideo.setVisibility(View.GONE);
                        mViewHolder.receivedVideo.setVisibility(View.VISIBLE);
                        mViewHolder.video_downloading_progress.setVisibility(View.GONE);
                        mViewHolder.stop_video_downloading.setVisibility(View.GONE);
                        // A failed download hides the play overlay, so only retry can be tapped.
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFileStatus() == -1) {
                            mViewHolder.retry_video_downloading.setVisibility(View.VISIBLE);
                            mViewHolder.receivedPlayVideo.setVisibility(View.GONE);
                        } else {
                            mViewHolder.retry_video_downloading.setVisibility(View.GONE);

                            mViewHolder.receivedPlayVideo.setVisibility(View.VISIBLE);
                        }

                        mViewHolder.retry_video_downloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (contact.getIsGroup() == 1) {
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().downloadFile(messageList.get(mViewHolder.getAdapterPosition()).getUrl_todownloadFile(), messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), messageList.get(mViewHolder.getAdapterPosition()).getMessageId(), 1, contact.getUserId());

                                } else {
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().downloadFile(messageList.get(mViewHolder.getAdapterPosition()).getUrl_todownloadFile(), messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), messageList.get(mViewHolder.getAdapterPosition()).getMessageId(), 0, -1);

                                }
                            }
                        });
                        mViewHolder.stop_video_downloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                int id = ApplicationGlobal.getInstance().getUplodingFileid(messageList.get(mViewHolder.getAdapterPosition()).getMessageId());
                                ApplicationGlobal.getInstance().getThinDownloadmanager().cancel(id);
                                mViewHolder.video_downloading_progress.setVisibility(View.GONE);
                                mViewHolder.stop_video_downloading.setVisibility(View.GONE);
                            }
                        });

                        mViewHolder.autherCurrentUserVideo.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));


                        mViewHolder.receivedVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                        mViewHolder.receivedPlayVideo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                listener.onRecyclerViewItemClicked(mViewHolder.getAdapterPosition(), -1);

                            }
                        });

                        String cdnthumnailpath = messageList.get(mViewHolder.getAdapterPosition()).getVideo_thumb();

                        // Received previews also come from getVideo_thumb, so they load whether or
                        // not the video file has been downloaded.
                        Glide.with(context)
                                .load(messageList.get(mViewHolder.getAdapterPosition()).getVideo_thumb())
                                .apply(new RequestOptions()
                                        .centerCrop()
                                        .placeholder(R.drawable.videoplaceholder)
                                )

                                .into(mViewHolder.receivedVideo);

                        mViewHolder.receivedTimeVideo.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));


                    }
                }
                /*** Message Type VOICE**/
                if (messageList.get(mViewHolder.getAdapterPosition()).getMessageType().equals("audio")) {
                    mViewHolder.messageTypeImage.setVisibility(View.GONE);
                    mViewHolder.messageTypeText.setVisibility(View.GONE);
                    mViewHolder.messageTypeGif.setVisibility(View.GONE);
                    mViewHolder.messageTypeDocument.setVisibility(View.GONE);
                    mViewHolder.detail_info_layout.setVisibility(View.GONE);
                    mViewHolder.messageTypeVideo.setVisibility(View.GONE);
                    mViewHolder.messageTypeVoice.setVisibility(View.VISIBLE);
                    // Sent clips play from getFilePath as given, and received clips from the
                    // external-storage path. The val argument, 1 for sent and 0 for received,
                    // tells MediaPlayerWork and SeekUpdation which seek bar and icon to drive.
                    if (messageList.get(mViewHolder.getAdapterPosition()).isCurrentUser()) {
                        mViewHolder.receivedLayoutVoice.setVisibility(View.GONE);
                        mViewHolder.uploadedLayoutVoice.setVisibility(View.VISIBLE);
                        mViewHolder.autherCurrentUserVoice.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        mViewHolder.uploadedVoiceTime.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                        if (messageList.get(mViewHolder.getAdapterPosition()).getMessageText() != null) {
                            mViewHolder.uploadedText.setText(messageList.get(mViewHolder.getAdapterPosition()).getMessageText());
                        } else {
                            mViewHolder.uploadedText.setText("");
                        }
                        mViewHolder.uploadedVoiceSeekbar.setOnSeekBarChangeListener(
                                new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                    }
                                }
                        );

                        mViewHolder.uploadedVoicePlayIcon.setOnClickListener(new View.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(View view) {

                                                                                     // Recorded first, so the completion listener and the
                                                                                     // seek bar setup act on this row.
                                                                                     globalViewolder = mViewHolder;
                                                                                     try {
                                                                                         // A tap on a different row resets the previous row
                                                                                         // and loads this clip into a fresh player; a tap on
                                                                                         // the same row only toggles play and pause below.
                                                                                         // Example: the first tap on row 4 finds
                                                                                         // previous_position -1, loads the clip, and the idle
                                                                                         // new player is started; a second tap on row 4
                                                                                         // pauses it, and a third resumes it.
                                                                                         if (previous_position != position) {
                                                                                             if (previous_viewHolderItem != null) {
                                                                                                 // Both sets of the previous holder's controls are
                                                                                                 // reset, because that row may have been a sent or a
                                                                                                 // received one.
                                                                                                 stateMediaPlayer = stateMP_NotStarter;
                                                                                                 previous_viewHolderItem.uploadedVoicePlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.play_audio));
                                                                                                 previous_viewHolderItem.receivedVoicePlay.setImageDrawable(context.getResources().getDrawable(R.drawable.play_audio));
                                                                                                 previous_viewHolderItem.uploadedVoiceSeekbar.setProgress(0);
                                                                                                 previous_viewHolderItem.receivingVoiceSeekbar.setProgress(0);
                                                                                             }
                                                                                             previous_viewHolderItem = mViewHolder;
                                                                                             previous_position = position;


                                                                                             mViewHolder.uploadedVoicePlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_audio));
                                                                                             MediaPlayerWork(messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), 1, mViewHolder, null);

                                                                                         }
                                                                                         if (player.isPlaying()) {
                                                                                             player.pause();
                                                                                             // the seek bar refresh stops with the clip; start() posts it again
                                                                                             mHandler.removeCallbacks(runnable);
                                                                                             previous_viewHolderItem.uploadedVoicePlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.play_audio));

                                                                                         } else {
                                                                                             mViewHolder.uploadedVoicePlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_audio));
                                                                                             // start() resumes the clip, and SeekUpdation then
                                                                                             // posts a new 100 ms refresh for this row's seek
                                                                                             // bar.
                                                                                             player.start();
                                                                                             SeekUpdation(1, mViewHolder);

                                                                                         }

                                                                                     } catch (IllegalArgumentException e) {
                                                                                         e.printStackTrace();
                                                                                     } catch (Exception ex) {
                                                                                         System.out.println("Exception of type : " + ex.toString());
                                                                                         ex.printStackTrace();
                                                                                     }
                                                                                 }
                                                                             }
                        );

                    } else {
                        mViewHolder.receivedLayoutVoice.setVisibility(View.VISIBLE);
                        mViewHolder.uploadedLayoutVoice.setVisibility(View.GONE);

                        mViewHolder.autherVoice.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        mViewHolder.receivingVoiceTime.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));

                        if (messageList.get(mViewHolder.getAdapterPosition()).getMessageText() != null) {
                            mViewHolder.receivedText.setText(messageList.get(mViewHolder.getAdapterPosition()).getMessageText());
                        } else {
                            mViewHolder.receivedText.setText("");
                        }
                        mViewHolder.receivingVoiceSeekbar.setOnSeekBarChangeListener(
                                new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                    }
                                }
                        );
                        mViewHolder.receivedVoicePlay.setOnClickListener(new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(View view) {
                                                                                 globalViewolder = mViewHolder;
                                                                                 try {
                                                                                     if (previous_position != position) {
                                                                                         if (previous_viewHolderItem != null) {
                                                                                             stateMediaPlayer = stateMP_NotStarter;
                                                                                             previous_viewHolderItem.uploadedVoicePlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.play_audio));
                                                                                             previous_viewHolderItem.receivedVoicePlay.setImageDrawable(context.getResources().getDrawable(R.drawable.play_audio));
                                                                                             previous_viewHolderItem.uploadedVoiceSeekbar.setProgress(0);
                                                                                             previous_viewHolderItem.receivingVoiceSeekbar.setProgress(0);
                                                                                         }
                                                                                         previous_viewHolderItem = mViewHolder;
                                                                                         previous_position = position;


                                                                                         mViewHolder.receivedVoicePlay.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_audio));

                                                                                         // Received clips live under external storage, so the
                                                                                         // storage root is prefixed. val 0 selects
                                                                                         // receivingVoiceSeekbar and the receivedVoicePlay
                                                                                         // icon.
                                                                                         MediaPlayerWork(Environment.getExternalStorageDirectory() + "/" + messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), 0, mViewHolder, null);
                                                                                     }
                                                                                     if (player.isPlaying()) {
                                                                                         player.pause();
                                                                                         // the seek bar refresh stops with the clip; start() posts it again
                                                                                         mHandler.removeCallbacks(runnable);
                                                                                         previous_viewHolderItem.receivedVoicePlay.setImageDrawable(context.getResources().getDrawable(R.drawable.play_audio));

                                                                                     } else {
                                                                                         mViewHolder.receivedVoicePlay.setImageDrawable(context.getResources().getDrawable(R.drawable.pause_audio));
                                                                                         player.start();
                                                                                         SeekUpdation(0, mViewHolder);

                                                                                     }

                                                                                 } catch (IllegalArgumentException e) {
                                                                                     e.printStackTrace();
                                                                                 } catch (Exception ex) {

                                                                                     System.out.println("Exception of type : " + ex.toString());
                                                                                     ex.printStackTrace();
                                                                                 }
                                                                             }
                                                                         }
                        );


                    }

                }


                /*** Message Type DOCUMENT**/
                if (messageList.get(mViewHolder.getAdapterPosition()).getMessageType().equals("doc")) {
                    mViewHolder.messageTypeImage.setVisibility(View.GONE);
                    mViewHolder.messageTypeText.setVisibility(View.GONE);
                    mViewHolder.messageTypeGif.setVisibility(View.GONE);
                    mViewHolder.detail_info_layout.setVisibility(View.GONE);
                    mViewHolder.messageTypeDocument.setVisibility(View.VISIBLE);
                    mViewHolder.messageTypeVideo.setVisibility(View.GONE);
                    mViewHolder.messageTypeVoice.setVisibility(View.GONE);
                    // Sent documents show a fixed document icon whatever the file type, with
                    // upload progress hidden until updateProgress draws it. Retry and cancel work
                    // as they do for sent images.
                    if (messageList.get(mViewHolder.getAdapterPosition()).isCurrentUser()) {
                        mViewHolder.receivedLayoutDoc.setVisibility(View.GONE);
                        mViewHolder.uploadedLayoutDoc.setVisibility(View.VISIBLE);
                        mViewHolder.doc_uploading_progress.setVisibility(View.GONE);
                        mViewHolder.stop_doc_uploading.setVisibility(View.GONE);
                        if (messageList.get(mViewHolder.getAdapterPosition()).getFileStatus() == -1) {
                            mViewHolder.retry_doc_uploading.setVisibility(View.VISIBLE);
                        } else {
                            mViewHolder.retry_doc_uploading.setVisibility(View.GONE);
                        }

                        mViewHolder.retry_doc_uploading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("receiver_id", "" + contact.getUserId());
                                hashMap.put("body", "");
                                hashMap.put("temp_id", "" + messageList.get(mViewHolder.getAdapterPosition()).getMessageTemp_id());
                                hashMap.put("message_type", messageList.get(mViewHolder.getAdapterPosition()).getMessageType());
                                hashMap.put("file_name", "abc.jpg");

                                String filepath = messageList.get(mViewHolder.getAdapterPosition()).getFilePath();
                                CallWebService.getInstance(context, false, false).makeMultiPartRequestWithRetrofit(Uri.fromFile(new File(filepath)), hashMap, String.valueOf(ApplicationGlobal.getInstance().getConversationId()), mViewHolder.getAdapterPosition(), messageList.get(mViewHolder.getAdapterPosition()), contact.getIsGroup());
                            }
                        });

                        mViewHolder.stop_doc_uploading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Call<JsonElement> jsonElementCall = ApplicationGlobal.getInstance().getGetretrofitObject(messageList.get(mViewHolder.getAdapterPosition()).getMessageTemp_id());
                                if (jsonElementCall.isExecuted()) {
                                    jsonElementCall.cancel();
                                    mViewHolder.doc_uploading_progress.setVisibility(View.GONE);
                                    mViewHolder.stop_doc_uploading.setVisibility(View.GONE);
                                }

                            }
                        });
                        String extension = FilenameUtils.getExtension(messageList.get(mViewHolder.getAdapterPosition()).getFilePath());

                        mViewHolder.uploadedDoc.setImageResource(R.drawable.document);
                        String absolutePathofImage = messageList.get(mViewHolder.getAdapterPosition()).getFilePath();
                        mViewHolder.autherCurrentUserDoc.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        mViewHolder.uploadedDocTime.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                    } else {
                        // Received documents keep the download controls hidden until
                        // updateDownloadProgress shows them. Retry and stop work as they do for
                        // received images, keyed by server message id.
                        mViewHolder.receivedLayoutDoc.setVisibility(View.VISIBLE);
                        mViewHolder.uploadedLayoutDoc.setVisibility(View.GONE);

                        mViewHolder.doc_downloading_progress.setVisibility(View.GONE);
                        mViewHolder.stop_doc_downloading.setVisibility(View.GONE);

                        if (messageList.get(mViewHolder.getAdapterPosition()).getFileStatus() == -1) {
                            mViewHolder.retry_doc_downloading.setVisibility(View.VISIBLE);
                        } else {
                            mViewHolder.retry_doc_downloading.setVisibility(View.GONE);
                        }
                        mViewHolder.retry_doc_downloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (contact.getIsGroup() == 1) {
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().downloadFile(messageList.get(mViewHolder.getAdapterPosition()).getUrl_todownloadFile(), messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), messageList.get(mViewHolder.getAdapterPosition()).getMessageId(), 1, contact.getUserId());

                                } else {
                                    ApplicationGlobal.getInstance().getmDbHelperInstance().downloadFile(messageList.get(mViewHolder.getAdapterPosition()).getUrl_todownloadFile(), messageList.get(mViewHolder.getAdapterPosition()).getFilePath(), messageList.get(mViewHolder.getAdapterPosition()).getMessageId(), 0, -1);

                                }
                            }
                        });
                        mViewHolder.stop_doc_downloading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int id = ApplicationGlobal.getInstance().getUplodingFileid(messageList.get(mViewHolder.getAdapterPosition()).getMessageId());
                                ApplicationGlobal.getInstance().getThinDownloadmanager().cancel(id);
                                mViewHolder.doc_downloading_progress.setVisibility(View.GONE);
                                mViewHolder.stop_doc_downloading.setVisibility(View.GONE);
                            }
                        });
                        String extension = FilenameUtils.getExtension(messageList.get(mViewHolder.getAdapterPosition()).getFilePath());

                        // Received documents also get the fixed document icon.
                        mViewHolder.receivedDoc.setImageResource(R.drawable.document);
                        mViewHolder.autherDoc.setText(Config.capitalizeString(messageList.get(mViewHolder.getAdapterPosition()).getSenderName()));
                        mViewHolder.receivingDocTime.setText(Config.parseDateTimeUtc(messageList.get(mViewHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                    }
                }

                //To initiate the MultiSelect functionality
                mViewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {


                    // The first long press starts a fresh selection, and every long press then
                    // toggles the pressed row. Returning true consumes the event, so the plain
                    // click listener does not also run and toggle the row back.
                    public boolean onLongClick(View view) {

                        if (!isMultiSelect) {

                            selected_usersList = new ArrayList<MessageModel>();
                            selected_usersList_messageType = new ArrayList<String>();
                            isMultiSelect = true;

                        }
                        multi_select(mViewHolder.getAdapterPosition());
                        return true;

                    }
                });

            }
        } catch (IllegalArgumentException e) {

        } catch (OutOfMemoryError oom) {

        }

    }

    //Method that handles the multi selection functionality
    public void multi_select(int position) {

        // Adds the row's message and its type when absent, or removes them when present. It then
        // tells the listener the count and whether the selection is free of video, audio, gif and
        // doc messages. Example: one text and one image selected gives (2, true); adding a video
        // gives (3, false). selected_usersList must already exist, which the long press ensures.
        if (selected_usersList.contains(messageList.get(position))) {
            selected_usersList.remove(messageList.get(position));
            selected_usersList_messageType.remove(messageList.get(position).getMessageType());
        } else {
            selected_usersList.add(messageList.get(position));
            selected_usersList_messageType.add(messageList.get(position).getMessageType());
        }
        boolean whatto_pass;

        if (selected_usersList_messageType.contains("video") || selected_usersList_messageType.contains("audio") || selected_usersList_messageType.contains("gif") || selected_usersList_messageType.contains("doc")) {
            whatto_pass = false;
        } else {
            whatto_pass = true;
        }

        listener.onReycleViewItemClickedtoDelete(selected_usersList.size(), whatto_pass);
        notifyDataSetChanged();
    }

    /**
     * Initiates the Media player
     * <p>
     * This the method which is used to play the audio files.
     */
    public void MediaPlayerWork(String path, final int val, final ViewHolderItem viewHolderItem, final SeekBar seekBar) {
        // Any previous player is stopped if it is playing and then released before a new one is
        // made, so two clips never overlap and the old player's resources are freed.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = new MediaPlayer();
        } else {
            player = new MediaPlayer();
        }
        try {
            // prepare() is synchronous and runs on the calling thread, which for the play taps is
            // the UI thread. An IOException is only logged.
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On completion the refresh loop is removed, and val picks which of globalViewolder's
        // icons and seek bars go back to play and 0.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                player.pause();
                mHandler.removeCallbacks(runnable);
                if (val == 0) {
                    globalViewolder.receivedVoicePlay.setImageDrawable(context.getResources().getDrawable(R.drawable.play_audio));
                    globalViewolder.receivingVoiceSeekbar.setProgress(0);
                } else if (val == 1) {
                    globalViewolder.uploadedVoicePlayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.play_audio));
                    globalViewolder.uploadedVoiceSeekbar.setProgress(0);
                }

            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                         public void onPrepared(MediaPlayer mediaPlayer) {
                                             if (seekBar != null) {
                                                 player.seekTo(seekBar.getProgress());
                                             } else {
                                                 player.start();
                                             }

                                         }
                                     }
        );

        if (val == 1) {
            // The seek bar counts whole seconds: a 95,400 ms clip gives a maximum of 95, and the
            // loop sets the progress to getCurrentPosition() / 1000.
            globalViewolder.uploadedVoiceSeekbar.setMax(player.getDuration() / 1000);
            // The runnable posts itself again every 100 ms. It stops only when removeCallbacks is
            // given the instance held in the runnable field at that time.
            runnable = new Runnable() {
                @Override
                public void run() {

                    if (player != null) {
                        zzahn.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Any exception while reading the position is ignored, and the
                                    // bar keeps its last value.
                                    final int mCurrentPosition = player.getCurrentPosition() / 1000;
                                    viewHolderItem.uploadedVoiceSeekbar.setProgress(mCurrentPosition);
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }
                    mHandler.postDelayed(runnable, 100);
                }
            };
            mHandler.postDelayed(runnable, 100);
        }
        if (val == 0) {
            // The same loop for received clips, driving receivingVoiceSeekbar.
            globalViewolder.receivingVoiceSeekbar.setMax(player.getDuration() / 1000);
            runnable = new Runnable() {
                @Override
                public void run() {

                    if (player != null) {
                        zzahn.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final int mCurrentPosition = player.getCurrentPosition() / 1000;
                                    viewHolderItem.receivingVoiceSeekbar.setProgress(mCurrentPosition);
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }
                    mHandler.postDelayed(runnable, 100);
                }
            };
            mHandler.postDelayed(runnable, 100);
        }


    }

    /**
     * The chat screen is closing: the clip stops, its player is released and the seek bar refresh
     * ends.
     */
    public void releasePlayer() {
        // Removing the loop first keeps it from reading the player after release.
        mHandler.removeCallbacks(runnable);
        if (player != null)
            player.release();
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs the adapter. The adapter
     * must therefore be built on the main thread for the seek bar loops to run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Restarts the seek bar refresh after a resume. It sets the bar's maximum in seconds from the
     * current player and stores a new self-posting 100 ms runnable in the runnable field. player
     * and globalViewolder must already be set, which a play tap does first.
     */
    public void SeekUpdation(final int val, final ViewHolderItem viewHolderItem) {


        if (val == 1) {
            globalViewolder.uploadedVoiceSeekbar.setMax(player.getDuration() / 1000);
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        zzahn.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final int mCurrentPosition = player.getCurrentPosition() / 1000;
                                    viewHolderItem.uploadedVoiceSeekbar.setProgress(mCurrentPosition);
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }
                    mHandler.postDelayed(runnable, 100);
                }
            };
            mHandler.postDelayed(runnable, 100);
        }
        if (val == 0) {
            globalViewolder.receivingVoiceSeekbar.setMax(player.getDuration() / 1000);
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        zzahn.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final int mCurrentPosition = player.getCurrentPosition() / 1000;
                                    viewHolderItem.receivingVoiceSeekbar.setProgress(mCurrentPosition);
                                } catch (Exception ex) {

                                }

                            }
                        });
                    }
                    mHandler.postDelayed(runnable, 100);
                }
            };
            mHandler.postDelayed(runnable, 100);
        }


    }

    /**
     * Snaps a seek bar to multiples of smoothnessFactor when the user lets go.
     */
    private class sliderListener implements SeekBar.OnSeekBarChangeListener {
        private int smoothnessFactor = 10;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int stepValue = Math.round(progress / smoothnessFactor);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Example: released at 27, (27 + 5) / 10 is 3 in integer division, so the bar moves to
            // 30; released at 24, it moves to 20.
            seekBar.setProgress(Math.round((seekBar.getProgress() + smoothnessFactor / 2) / smoothnessFactor) * smoothnessFactor);
        }
    }

    /**
     * Prepares the file in a new player and keeps the seek bar in sync with it.
     */

    private void playFile(String path, final AppCompatSeekBar seekbar) {
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            // The maximum is in whole seconds, as in the other audio rows.
            seekbar.setMax(player.getDuration() / 1000);
            seekbar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                            if (player != null && fromUser) {
                                // Only drags by the user seek. A drag to 12 seeks the player to
                                // 12000 ms, converting seconds back to the player's milliseconds.
                                player.seekTo(progresValue * 1000);
                                seekBar.setProgress(progresValue);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    }
            );

            // The refresh posts itself again through mHandler every 1000 ms and keeps the bar at
            // the player's current second.
            zzahn.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        int mCurrentPosition = player.getCurrentPosition() / 1000;
                        seekbar.setProgress(mCurrentPosition);
                    }
                    mHandler.postDelayed(this, 1000);
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            System.out.println("Exception of type : " + ex.toString());
            ex.printStackTrace();
        }

        try {
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (player.isPlaying()) {
            seekbar.setProgress(player.getCurrentPosition());
        }


    }

    private void deleteMessage(MessageModel message) {
        // Posts the delete request to the message_deletes endpoint, with this adapter passed as
        // the callback for the reply.
        String requestUrl = ApplicationGlobal.BASE_URL + "message_deletes";
        CallWebService callWebService = CallWebService.getInstance(context, false);
        callWebService.hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, requestUrl, createConversationParams(message), true, this);
    }

    private JSONObject createConversationParams(MessageModel message) {
        JSONObject paramObject = null;
        try {
            // Records which local row to delete once the reply arrives: the server id when there
            // is one, otherwise the temp id, with isTemp set.
            if (message.getMessageId() != 0) {
                deletingMessageId = message.getMessageId();
                isTemp = false;
            } else {
                deletingMessageId = message.getMessageTemp_id();
                isTemp = true;
            }
            JSONObject mainObjectforDelete = new JSONObject();
            // The body is {"message_delete": {"message_id": "<id>"}}, with the id written as a
            // string. A message with no server id sends "0".
            mainObjectforDelete.put("message_id", "" + message.getMessageId());
            paramObject = new JSONObject();
            paramObject.put("message_delete", mainObjectforDelete);


        } catch (Exception exp) {
            // Any failure while building the body yields null instead of throwing.
            paramObject = null;
        }
        return paramObject;

    }

    @Override
    public void onJsonObjectSuccess(JSONObject object) {
        try {
            // A reply without a boolean status throws JSONException, which is ignored, so nothing
            // is deleted locally.
            boolean status = object.getBoolean("status");
            if (status) {
                // The server's message text is shown as it is. The local delete follows only a
                // true status, using the id kind that isTemp records.
                Toast.makeText(context, "" + object.getString("message"), Toast.LENGTH_SHORT).show();

                if (!isTemp) {
                    dbHelper.deleteMessage(deletingMessageId);
                } else {
                    dbHelper.deleteMessageByTempId(deletingMessageId);
                }
                if (deletingMessageIndex < messageList.size()) {

                    messageList.remove(deletingMessageIndex);
                    notifyDataSetChanged();
                }
            }

        } catch (JSONException expp) {

        }
    }

    @Override
    public void onJsonArrarSuccess(JSONArray array) {

    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }


    /**
     * Filters the text messages of the conversation by the search pattern.
     */

    private class FilterByMessageText extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // Runs on the Filter's worker thread. android.widget.Filter then runs publishResults
            // on the UI thread.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<MessageModel> filteredUser = null;
                filteredUser = new ArrayList<>();
                // Searches filteredList, not messageList, so each search starts from the whole
                // conversation rather than narrowing the last result. The match uses the trimmed,
                // lowercased constraint, so " Hi " finds "Hi there" and "ship". Only text messages
                // with non-empty text are searched, so info lines and media captions never match.
                String filterPattern = constraint.toString().toLowerCase().trim();
                // The untrimmed constraint is kept for the highlight in text rows.
                MessageAdapter.this.filterPattern = constraint.toString();

                //Matching All the data to be filter with the  keywords.
                for (MessageModel message : filteredList) {
                    if (message.getMessageType().equals("text") && message.getMessageText() != null && !message.getMessageText().equals("")) {
                        if (message.getMessageText().toLowerCase().contains(filterPattern)) {
                            filteredUser.add(message);
                        }
                    }
                }
                MessageAdapter.this.filteredUser = filteredUser;
                results.count = filteredUser.size();
                results.values = filteredUser;
            } else {
                //No pattern: the full list is shown.
                synchronized (this) {
                    // Null or empty search: the constructor snapshot, less the messages deleted
                    // since, is returned whole, not the current messageList.
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // A new list is built, so later edits to the result or to filteredList do not show
                // through. From here on, messageList is no longer the caller's list.
                messageList = new ArrayList<>();
                messageList.addAll((ArrayList<MessageModel>) results.values);
                MessageAdapter.this.notifyDataSetChanged();
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Looks up every view of message_view once, across all message types, so binding only toggles
     * visibility and sets content. The holder keeps no message state of its own.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {

        /*** Common layout for all the types*/
        private RelativeLayout parentLayout;
        /**
         * onBindViewHolder hides both pictures on text rows at every bind.
         */
        private CircleImageView senderProfilePic, receiverProfilePic;
        private RelativeLayout messageTypeText, senderLayout, receivedLayout;
        private AppCompatTextView message, time, auther;
        private AppCompatTextView messageCurrentUser, timeCurrentUser, autherCurrentUser;


        /*** Layout for message type image*/
        private RelativeLayout messageTypeImage;
        private RelativeLayout uploadedLayoutImage;
        private ImageView uploadedImage;
        private TextView uploadedTime;
        /**
         * Set by both the sent image binding and the sent audio binding.
         */
        private TextView uploadedText;
        private CircleImageView senderProfilePicImage, receiverProfilePicImage;
        private AppCompatTextView autherImage;
        private RelativeLayout receivedLayoutImage;
        private ImageView receivedImage;
        private TextView receivedTime;
        /**
         * Set by both the received image binding and the received audio binding.
         */
        private TextView receivedText;
        private AppCompatTextView autherCurrentUserImage;

        /*** Layout for message type gif*/
        private RelativeLayout messageTypeGif;
        private RelativeLayout uploadedLayoutGif;
        private ImageView uploadedGif;
        private AppCompatTextView autherGif;
        private TextView uploadedTimeGif;
        private CircleImageView senderProfilePicGif, receiverProfilePicGif;
        private RelativeLayout receivedPlayGif;
        private RelativeLayout receivedLayoutGif;
        private ImageView receivedGif;
        private TextView receivedTimeGif;
        private AppCompatTextView autherCurrentUserGif;
        private RelativeLayout uploadPlayGif;

        /*** Layout for message type video*/
        private RelativeLayout messageTypeVideo;
        private RelativeLayout uploadedLayoutVideo;
        private ImageView uploadedVideo;
        private TextView uploadedTimeVideo;
        private TextView autherVideo;
        private RelativeLayout uploadPlayVideo, receivedLayoutVideo;
        private ImageView receivedVideo;
        private TextView receivedTimeVideo;
        private TextView autherCurrentUserVideo;
        private CircleImageView senderProfilePicVideo, receiverProfilePicVideo;
        private RelativeLayout receivedPlayVideo;
        /**
         * Progress bars, stop or cancel icons and retry icons for each type and direction.
         * Transfer events draw into them directly, and each bind resets them.
         */
        private ProgressBar twice_colored_progress, image_downloading_progress, circle_progress_video;
        private ImageView delete_progress_image, stop_image_downloading, delete_progress_video, stop_gif_uploading;
        private ProgressBar gif_uploading_progress, gif_downloading_progress, doc_downloading_progress;
        private ImageView stop_gif_downloading;
        private ImageView stop_doc_downloading;
        private ProgressBar doc_uploading_progress;
        private ImageView stop_doc_uploading;
        private ProgressBar video_downloading_progress;
        private ImageView stop_video_downloading;
        private ImageView retry_image_downloading, retry_video_downloading, retry_gif_downloading, retry_doc_downloading;
        private ImageView retry_image_uploading, retry_video_uploading, retry_gif_uploading, retry_doc_uploading;

        /*** Layout for message type voice*/
        private RelativeLayout messageTypeVoice, uploadedLayoutVoice, receivedLayoutVoice;
        private ImageView receivedVoicePlay, uploadedVoicePlayIcon;
        private TextView uploadedVoiceTime, receivingVoiceTime;
        private AppCompatSeekBar uploadedVoiceSeekbar, receivingVoiceSeekbar;
        private CircleImageView senderProfilePicVoice, receiverProfilePicVoice;
        private AppCompatTextView autherVoice, autherCurrentUserVoice;

        /*** Layout for message type document*/
        private RelativeLayout messageTypeDocument;
        private RelativeLayout uploadedLayoutDoc;
        private RelativeLayout receivedLayoutDoc;
        private TextView uploadedDocTime;
        private TextView receivingDocTime;
        private CircleImageView senderProfilePicDoc, receiverProfilePicDoc;
        private AppCompatTextView autherDoc, autherCurrentUserDoc;
        private ImageView uploadedDoc, receivedDoc;
        private LinearLayout detail_info_layout;
        private TextView detail_info_textview;

        /**
         * Each cast must match the view class in message_view, or creating the holder throws
         * ClassCastException.
         */
        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);


            parentLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.parentLayoutMessage);
            senderProfilePic = (CircleImageView) itemLayoutView.findViewById(R.id.senderProfilePic);
            receiverProfilePic = (CircleImageView) itemLayoutView.findViewById(R.id.receiverProfilePic);
            messageTypeText = (RelativeLayout) itemLayoutView.findViewById(R.id.messageTypeText);
            // Field and id names differ here: senderLayout reads the sendedLayout id.
            senderLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.sendedLayout);
            receivedLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedLayout);
            message = (AppCompatTextView) itemLayoutView.findViewById(R.id.message_text);
            time = (AppCompatTextView) itemLayoutView.findViewById(R.id.time_text);
            auther = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_reply_author);

            messageCurrentUser = (AppCompatTextView) itemLayoutView.findViewById(R.id.message_textt);
            timeCurrentUser = (AppCompatTextView) itemLayoutView.findViewById(R.id.time_textt);
            autherCurrentUser = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_author);
            /*** Message Type IMAGE*/

            messageTypeImage = (RelativeLayout) itemLayoutView.findViewById(R.id.messageTypeImage);
            uploadedLayoutImage = (RelativeLayout) itemLayoutView.findViewById(R.id.uploadedLayoutImage);
            uploadedImage = (ImageView) itemLayoutView.findViewById(R.id.uploadedImage);
            uploadedTime = (TextView) itemLayoutView.findViewById(R.id.uploadedTime);
            uploadedText = (TextView) itemLayoutView.findViewById(R.id.uploadedText);
            senderProfilePicImage = (CircleImageView) itemLayoutView.findViewById(R.id.senderProfilePicImage);
            receiverProfilePicImage = (CircleImageView) itemLayoutView.findViewById(R.id.receiverProfilePicImage);
            autherImage = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_reply_authorImage);
            receivedLayoutImage = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedLayoutImage);
            receivedImage = (ImageView) itemLayoutView.findViewById(R.id.receivedImage);
            // receivedTime and receivedText read the receivingTime and receivingText ids.
            receivedTime = (TextView) itemLayoutView.findViewById(R.id.receivingTime);
            receivedText = (TextView) itemLayoutView.findViewById(R.id.receivingText);
            autherCurrentUserImage = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_authorImage);

            /*** Message Type Gif*/

            messageTypeGif = (RelativeLayout) itemLayoutView.findViewById(R.id.messageTypeGif);
            uploadedLayoutGif = (RelativeLayout) itemLayoutView.findViewById(R.id.uploadedLayoutGif);
            uploadedGif = (ImageView) itemLayoutView.findViewById(R.id.uploadedGif);
            autherGif = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_reply_authorGif);
            uploadedTimeGif = (TextView) itemLayoutView.findViewById(R.id.uploadedTimeGif);
            senderProfilePicGif = (CircleImageView) itemLayoutView.findViewById(R.id.senderProfilePicGif);
            receiverProfilePicGif = (CircleImageView) itemLayoutView.findViewById(R.id.receiverProfilePicGif);
            receivedPlayGif = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedPlayGif);
            receivedLayoutGif = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedLayoutGif);
            receivedGif = (ImageView) itemLayoutView.findViewById(R.id.receivedGif);
            receivedTimeGif = (TextView) itemLayoutView.findViewById(R.id.receivingTimeGif);
            autherCurrentUserGif = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_authorGif);
            uploadPlayGif = (RelativeLayout) itemLayoutView.findViewById(R.id.uploadPlayGif);


            /*** Message Type Video*/

            messageTypeVideo = (RelativeLayout) itemLayoutView.findViewById(R.id.messageTypeVideo);
            uploadedLayoutVideo = (RelativeLayout) itemLayoutView.findViewById(R.id.uploadedLayoutVideo);
            uploadedVideo = (ImageView) itemLayoutView.findViewById(R.id.uploadedVideo);
            uploadedTimeVideo = (TextView) itemLayoutView.findViewById(R.id.uploadedTimeVideo);
            autherVideo = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_reply_authorVideo);
            uploadPlayVideo = (RelativeLayout) itemLayoutView.findViewById(R.id.uploadPlayVideo);
            receivedLayoutVideo = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedLayoutVideo);
            receivedVideo = (ImageView) itemLayoutView.findViewById(R.id.receivedVideo);
            receivedTimeVideo = (TextView) itemLayoutView.findViewById(R.id.receivingTimeVideo);
            autherCurrentUserVideo = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_authorVideo);
            senderProfilePicVideo = (CircleImageView) itemLayoutView.findViewById(R.id.senderProfilePicVideo);
            receiverProfilePicVideo = (CircleImageView) itemLayoutView.findViewById(R.id.receiverProfilePicVideo);
            receivedPlayVideo = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedPlayVideo);
            // twice_colored_progress reads the circle_progress id and is the image upload bar.
            twice_colored_progress = (ProgressBar) itemLayoutView.findViewById(R.id.circle_progress);
            image_downloading_progress = (ProgressBar) itemLayoutView.findViewById(R.id.image_downloading_progress);
            circle_progress_video = (ProgressBar) itemLayoutView.findViewById(R.id.circle_progress_video);
            delete_progress_image = (ImageView) itemLayoutView.findViewById(R.id.delete_progress_image);
            stop_image_downloading = (ImageView) itemLayoutView.findViewById(R.id.stop_image_downloading);
            delete_progress_video = (ImageView) itemLayoutView.findViewById(R.id.delete_progress_video);


            stop_gif_uploading = (ImageView) itemLayoutView.findViewById(R.id.stop_gif_uploading);
            gif_uploading_progress = (ProgressBar) itemLayoutView.findViewById(R.id.gif_uploading_progress);
            stop_gif_downloading = (ImageView) itemLayoutView.findViewById(R.id.stop_gif_downloading);
            gif_downloading_progress = (ProgressBar) itemLayoutView.findViewById(R.id.gif_downloading_progress);
            doc_downloading_progress = (ProgressBar) itemLayoutView.findViewById(R.id.doc_downloading_progress);
            stop_doc_downloading = (ImageView) itemLayoutView.findViewById(R.id.stop_doc_downloading);
            doc_uploading_progress = (ProgressBar) itemLayoutView.findViewById(R.id.doc_uploading_progress);
            stop_doc_uploading = (ImageView) itemLayoutView.findViewById(R.id.stop_doc_uploading);
            video_downloading_progress = (ProgressBar) itemLayoutView.findViewById(R.id.video_downloading_progress);
            stop_video_downloading = (ImageView) itemLayoutView.findViewById(R.id.stop_video_downloading);
            retry_image_downloading = (ImageView) itemLayoutView.findViewById(R.id.retry_image_downloading);
            retry_video_downloading = (ImageView) itemLayoutView.findViewById(R.id.retry_video_downloading);
            retry_gif_downloading = (ImageView) itemLayoutView.findViewById(R.id.retry_gif_downloading);
            retry_doc_downloading = (ImageView) itemLayoutView.findViewById(R.id.retry_doc_downloading);
            retry_image_uploading = (ImageView) itemLayoutView.findViewById(R.id.retry_image_uploading);
            retry_video_uploading = (ImageView) itemLayoutView.findViewById(R.id.retry_video_uploading);
            retry_gif_uploading = (ImageView) itemLayoutView.findViewById(R.id.retry_gif_uploading);
            retry_doc_uploading = (ImageView) itemLayoutView.findViewById(R.id.retry_doc_uploading);

            /*** Message Type Voice*/

            messageTypeVoice = (RelativeLayout) itemLayoutView.findViewById(R.id.messageTypeVoice);
            uploadedLayoutVoice = (RelativeLayout) itemLayoutView.findViewById(R.id.uploadedLayoutVoice);
            receivedLayoutVoice = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedLayoutVoice);
            receivedVoicePlay = (ImageView) itemLayoutView.findViewById(R.id.receivedVoicePlay);
            uploadedVoicePlayIcon = (ImageView) itemLayoutView.findViewById(R.id.uploadedVoicePlayIcon);
            uploadedVoiceTime = (TextView) itemLayoutView.findViewById(R.id.uploadedVoiceTime);
            receivingVoiceTime = (TextView) itemLayoutView.findViewById(R.id.receivingVoiceTime);
            uploadedVoiceSeekbar = (AppCompatSeekBar) itemLayoutView.findViewById(R.id.uploadedVoiceSeekbar);
            receivingVoiceSeekbar = (AppCompatSeekBar) itemLayoutView.findViewById(R.id.receivingVoiceSeekbar);
            senderProfilePicVoice = (CircleImageView) itemLayoutView.findViewById(R.id.senderProfilePicVoice);
            receiverProfilePicVoice = (CircleImageView) itemLayoutView.findViewById(R.id.receiverProfilePicVoice);
            autherVoice = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_reply_authorVoice);
            autherCurrentUserVoice = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_authorVoice);

            /*** Message Type Document*/

            messageTypeDocument = (RelativeLayout) itemLayoutView.findViewById(R.id.messageTypeDoc);
            uploadedLayoutDoc = (RelativeLayout) itemLayoutView.findViewById(R.id.uploadedLayoutDoc);
            receivedLayoutDoc = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedLayoutDoc);
            uploadedDocTime = (TextView) itemLayoutView.findViewById(R.id.uploadedDocTime);
            receivingDocTime = (TextView) itemLayoutView.findViewById(R.id.receivingDocTime);
            senderProfilePicDoc = (CircleImageView) itemLayoutView.findViewById(R.id.senderProfilePicDoc);
            receiverProfilePicDoc = (CircleImageView) itemLayoutView.findViewById(R.id.receiverProfilePicDoc);
            autherDoc = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_reply_authorDoc);
            autherCurrentUserDoc = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_authorDoc);
            uploadedDoc = (ImageView) itemLayoutView.findViewById(R.id.uploadedDoc);
            receivedDoc = (ImageView) itemLayoutView.findViewById(R.id.receivedDoc);
            // The info line's container is a LinearLayout, unlike the RelativeLayout containers of
            // the message types.
            detail_info_layout = (LinearLayout) itemLayoutView.findViewById(R.id.detail_info_layout);
            detail_info_textview = (TextView) itemLayoutView.findViewById(R.id.detail_info_textview);


        }
    }
}
