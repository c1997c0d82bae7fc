/*
 * Renders a chat conversation as RecyclerView rows, with one of seven layouts per entry: a
 * load-earlier-messages row at position 0, then text, image, gif, voice, video or document bubbles
 * chosen from each message's type string. onBindViewHolder splits every bubble by isCurrentUser
 * into the current user's side or the other side, then fills in the avatar, sender name, time and
 * media from the MessageModel at the holder's adapter position. A Filter rebuilds messageList from
 * a snapshot of the constructor's list, keeping the text messages whose text starts with the
 * query. A deletion needs setDeletingMessage first; when the delete reply later reaches
 * onJsonObjectSuccess, the adapter removes that message from the local database and from the list.
 */
package com.taltafen.nwouser.chat.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.helpers.DbHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallBackInterface so the delete request's JSON reply can be delivered straight to
 * this adapter. Implements Filterable so callers can get the text search Filter through
 * getFilter().
 */
public class ChatNewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CallBackInterface, Filterable {

    /**
     * Used to build the LayoutInflater and to show the Toast after a delete. Every image load goes
     * through the application context from ApplicationGlobal instead.
     */
    private Context context;
    /**
     * View type ids that getItemViewType returns and that onCreateViewHolder and onBindViewHolder
     * switch on. They must stay distinct, because each one selects both a layout and a holder
     * class.
     */
    private static final int MESSAGE_TEXT_TYPE = 0;
    private static final int MESSAGE_IMAGE_TYPE = 1;
    private static final int MESSAGE_GIF_TYPE = 2;
    private static final int MESSAGE_VOICE_TYPE = 3;
    private static final int MESSAGE_VIDEO_TYPE = 4;
    private static final int MESSAGE_DOC_TYPE = 5;
    /**
     * Always the type of position 0, whatever message sits at index 0 of messageList.
     */
    private static final int ROW_TYPE_LOAD_EARLIER_MESSAGES = 6;

    /**
     * isTemp, deletingMessageId and deletingMessageIndex describe the one pending deletion.
     * setDeletingMessage writes them and onJsonObjectSuccess reads them, so only one deletion at a
     * time can be tracked.
     */
    private boolean isTemp;
    private int deletingMessageId;
    private int deletingMessageIndex;
    /**
     * Local message store from the ApplicationGlobal singleton. It is touched only when a delete
     * succeeds.
     */
    private DbHelper dbHelper;
    /**
     * Created on the first getFilter call and reused after that, so repeated searches share one
     * Filter.
     */
    private FilterByMessageText mFilter;
    /**
     * The rows actually shown. Until a filter publishes, this is the same list object the caller
     * passed in, so the caller's later changes show up here once the caller notifies the adapter.
     * After publishResults it is a new ArrayList that the caller no longer reaches.
     */
    private List<MessageModel> messageList;
    private OnRecyclerViewItemClickListener listener;
    /**
     * A copy of the constructor's list that every filter run reads from. Messages removed from
     * messageList by a delete stay in it, so clearing the search brings back the list as it was at
     * construction.
     */
    private ArrayList<MessageModel> filteredList = new ArrayList<>();

    /**
     * Read each time the load-earlier row binds, not when it is set.
     */
    private boolean isLoadEarlierMsgs;
    private LayoutInflater mLayoutInflater;
    private int userId;

    /**
     * Stays null when the context does not implement LoadEarlierMessages; the button's click
     * handler checks for that.
     */
    private LoadEarlierMessages mLoadEarlierMessages;

    /**
     * filteredList is filled before messageList is assigned. The snapshot therefore holds the same
     * MessageModel references as the caller's list, but later additions to that list do not appear
     * in it.
     */
    public ChatNewListAdapter(RecyclerView recyclerView, Context context, List<MessageModel> userMessagesList) {
        this.context = context;
        filteredList.addAll(userMessagesList);
        this.messageList = userMessagesList;
        // the screen that builds this list fetches the older messages when it implements
        // LoadEarlierMessages
        if (context instanceof LoadEarlierMessages)
            mLoadEarlierMessages = (LoadEarlierMessages) context;
        // Fetched once here; onJsonObjectSuccess uses it without a null check.
        this.dbHelper = ApplicationGlobal.getInstance().getmDbHelperInstance();
        mLayoutInflater = LayoutInflater.from(context);
        this.userId = userId;
    }

    /**
     * Must be called before any gif or video play control is tapped, because those click handlers
     * call listener with no null check.
     */
    public void setItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType outside the seven constants, and getItemViewType never
        // produces one.
        RecyclerView.ViewHolder viewHolder = null;
        View itemLayoutView;
        switch (viewType) {
            case MESSAGE_TEXT_TYPE:
                // attachToRoot is false because RecyclerView attaches the item view itself; the
                // parent is passed only so the layout params resolve.
                itemLayoutView = mLayoutInflater.inflate(R.layout.message_text_type, parent, false);
                viewHolder = new MessageTextTypeHolder(itemLayoutView);
                break;
            case MESSAGE_IMAGE_TYPE:
                itemLayoutView = mLayoutInflater.inflate(R.layout.message_image_type, parent, false);
                viewHolder = new MessageImageTypeHolder(itemLayoutView);
                break;
            case MESSAGE_GIF_TYPE:
                itemLayoutView = mLayoutInflater.inflate(R.layout.message_gif_type, parent, false);
                viewHolder = new MessageGifTypeHolder(itemLayoutView);
                break;
            case MESSAGE_VOICE_TYPE:
                itemLayoutView = mLayoutInflater.inflate(R.layout.message_voice_type, parent, false);
                viewHolder = new MessageVoiceTypeHolder(itemLayoutView);
                break;
            case MESSAGE_VIDEO_TYPE:
                itemLayoutView = mLayoutInflater.inflate(R.layout.message_video_type, parent, false);
                viewHolder = new MessageVideoTypeHolder(itemLayoutView);
                break;
            case MESSAGE_DOC_TYPE:
                itemLayoutView = mLayoutInflater.inflate(R.layout.message_doc_type, parent, false);
                viewHolder = new MessageDocTypeHolder(itemLayoutView);
                break;
            // Only position 0 creates this holder, so at most one such row exists at a time.
            case ROW_TYPE_LOAD_EARLIER_MESSAGES:
                itemLayoutView = mLayoutInflater.inflate(R.layout.row_load_earlier_messages, parent, false);
                viewHolder = new LoadEarlierMsgsViewHolder(itemLayoutView);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The type comes from the bound position, while the message fields below are read through
        // getAdapterPosition. During a normal bind the two are equal.
        switch (getItemViewType(position)) {
            case MESSAGE_TEXT_TYPE:
                final MessageTextTypeHolder messageTextTypeHolder = (MessageTextTypeHolder) holder;
                // isCurrentUser selects which half of the two-sided layout is shown. Every branch
                // sets both halves' visibility, because a recycled holder may still show the other
                // side.
                if (messageList.get(messageTextTypeHolder.getAdapterPosition()).isCurrentUser()) {
                    messageTextTypeHolder.receivedLayout.setVisibility(View.GONE);
                    messageTextTypeHolder.receiverProfilePic.setVisibility(View.GONE);
                    // A continued message hides the avatar, so consecutive messages from one
                    // sender show a picture on the first one only. This rule is applied for text
                    // rows only.
                    if (messageList.get(messageTextTypeHolder.getAdapterPosition()).isContinueMessage())
                        messageTextTypeHolder.senderProfilePic.setVisibility(View.GONE);
                    else
                        messageTextTypeHolder.senderProfilePic.setVisibility(View.VISIBLE);

                    messageTextTypeHolder.senderLayout.setVisibility(View.VISIBLE);
                    messageTextTypeHolder.autherCurrentUser.setVisibility(View.VISIBLE);
                    messageTextTypeHolder.auther.setVisibility(View.GONE);

                    // The stored profile picture is a path relative to ApplicationGlobal.BASE_URL.
                    // Glide shows R.drawable.profile while the request loads, then crops the
                    // result into a circle.
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageTextTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageTextTypeHolder.senderProfilePic);
                    // The message text and the sender name both go through Config.capitalizeString
                    // before display.
                    messageTextTypeHolder.messageCurrentUser.setText(Config.capitalizeString(messageList.get(messageTextTypeHolder.getAdapterPosition()).getMessageText()));
                    messageTextTypeHolder.autherCurrentUser.setText(Config.capitalizeString(messageList.get(messageTextTypeHolder.getAdapterPosition()).getSenderName()));
                    // createAt is parsed with the millisecond pattern ending in a literal Z and
                    // shown as a 12-hour clock time with an AM/PM marker. A timestamp in any other
                    // shape depends on how Config.parseDateTimeUtc handles a parse failure.
                    messageTextTypeHolder.timeCurrentUser.setText(Config.parseDateTimeUtc(messageList.get(messageTextTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                } else {
                    // Other-party side. The received avatar follows the continued-message rule,
                    // and the current user's avatar and name are always hidden.
                    messageTextTypeHolder.receivedLayout.setVisibility(View.VISIBLE);
                    messageTextTypeHolder.senderLayout.setVisibility(View.GONE);
                    messageTextTypeHolder.auther.setVisibility(View.VISIBLE);

                    if (messageList.get(messageTextTypeHolder.getAdapterPosition()).isContinueMessage())
                        messageTextTypeHolder.receiverProfilePic.setVisibility(View.GONE);
                    else
                        messageTextTypeHolder.receiverProfilePic.setVisibility(View.VISIBLE);
                    messageTextTypeHolder.senderProfilePic.setVisibility(View.GONE);
                    messageTextTypeHolder.autherCurrentUser.setVisibility(View.GONE);

                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageTextTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageTextTypeHolder.receiverProfilePic);
                    messageTextTypeHolder.message.setText(Config.capitalizeString(messageList.get(messageTextTypeHolder.getAdapterPosition()).getMessageText()));
                    messageTextTypeHolder.auther.setText(Config.capitalizeString(messageList.get(messageTextTypeHolder.getAdapterPosition()).getSenderName()));
                    messageTextTypeHolder.time.setText(Config.parseDateTimeUtc(messageList.get(messageTextTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                }
                break;
            // Gif rows: the current user's gif is set from filePath as a URI string, while a
            // received gif is loaded from a path under external storage.
            case MESSAGE_GIF_TYPE:
                final MessageGifTypeHolder messageGifTypeHolder = (MessageGifTypeHolder) holder;
                if (messageList.get(messageGifTypeHolder.getAdapterPosition()).isCurrentUser()) {
                    messageGifTypeHolder.receivedLayoutGif.setVisibility(View.GONE);
                    messageGifTypeHolder.uploadedLayoutGif.setVisibility(View.VISIBLE);
                    // Reports the holder's position at click time, not at bind time, so the index
                    // stays right after rows above it are inserted or removed. The second argument
                    // is always -1 here.
                    messageGifTypeHolder.uploadPlayGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onRecyclerViewItemClicked(messageGifTypeHolder.getAdapterPosition(), -1);
                        }
                    });

                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageGifTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageGifTypeHolder.senderProfilePicGif);
                    // For the current user's side, filePath is parsed as a complete URI, such as a
                    // content or file URI. No storage prefix is added.
                    messageGifTypeHolder.uploadedGif.setImageURI(Uri.parse(messageList.get(messageGifTypeHolder.getAdapterPosition()).getFilePath()));
                    messageGifTypeHolder.autherCurrentUserGif.setText(Config.capitalizeString(messageList.get(messageGifTypeHolder.getAdapterPosition()).getSenderName()));
                    messageGifTypeHolder.uploadedTimeGif.setText(Config.parseDateTimeUtc(messageList.get(messageGifTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                } else {
                    messageGifTypeHolder.receivedLayoutGif.setVisibility(View.VISIBLE);
                    messageGifTypeHolder.uploadedLayoutGif.setVisibility(View.GONE);

                    BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + messageList.get(messageGifTypeHolder.getAdapterPosition()).getFilePath());
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageGifTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageGifTypeHolder.receiverProfilePicGif);
                    messageGifTypeHolder.autherGif.setText(Config.capitalizeString(messageList.get(messageGifTypeHolder.getAdapterPosition()).getSenderName()));
                    messageGifTypeHolder.receivedGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    messageGifTypeHolder.receivedPlayGif.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onRecyclerViewItemClicked(messageGifTypeHolder.getAdapterPosition(), -1);
                        }
                    });
                    // On the received side, filePath is relative to the external storage root. For
                    // example, "Chat/a.gif" becomes "<external storage>/Chat/a.gif", which is
                    // turned into a file URI for Glide.
                    if (messageList.get(messageGifTypeHolder.getAdapterPosition()).getFilePath() != null) {
                        String resultUri = Environment.getExternalStorageDirectory() + "/" + messageList.get(messageGifTypeHolder.getAdapterPosition()).getFilePath();
                        File myFile = new File(resultUri);
                        Uri videouri = Uri.fromFile(myFile);
                        Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(videouri).into(messageGifTypeHolder.receivedGif);
                    }
                    // The time is set whether or not a file path exists.
                    messageGifTypeHolder.receivedTimeGif.setText(Config.parseDateTimeUtc(messageList.get(messageGifTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                }
                break;
            // Image rows split the file path the same way as gif rows: a full URI on the current
            // user's side and a storage-relative path on the received side.
            case MESSAGE_IMAGE_TYPE:
                final MessageImageTypeHolder messageImageTypeHolder = (MessageImageTypeHolder) holder;
                if (messageList.get(messageImageTypeHolder.getAdapterPosition()).isCurrentUser()) {
                    messageImageTypeHolder.receivedLayoutImage.setVisibility(View.GONE);
                    messageImageTypeHolder.uploadedLayoutImage.setVisibility(View.VISIBLE);
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageImageTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageImageTypeHolder.senderProfilePicImage);
                    if (messageList.get(messageImageTypeHolder.getAdapterPosition()).getFilePath() != null)
                        messageImageTypeHolder.uploadedImage.setImageURI(Uri.parse(messageList.get(messageImageTypeHolder.getAdapterPosition()).getFilePath()));
                    messageImageTypeHolder.autherCurrentUserImage.setText(Config.capitalizeString(messageList.get(messageImageTypeHolder.getAdapterPosition()).getSenderName()));
                    messageImageTypeHolder.uploadedTime.setText(Config.parseDateTimeUtc(messageList.get(messageImageTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                    // A null caption is replaced with an empty string, so a recycled holder does
                    // not keep the previous row's caption.
                    if (messageList.get(messageImageTypeHolder.getAdapterPosition()).getMessageText() != null)
                        messageImageTypeHolder.uploadedText.setText(messageList.get(messageImageTypeHolder.getAdapterPosition()).getMessageText());
                    else
                        messageImageTypeHolder.uploadedText.setText("");
                } else {
                    messageImageTypeHolder.receivedLayoutImage.setVisibility(View.VISIBLE);
                    messageImageTypeHolder.uploadedLayoutImage.setVisibility(View.GONE);
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageImageTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageImageTypeHolder.receiverProfilePicImage);

                    // Builds the full storage path for a received image and loads it through Glide
                    // as a file URI.
                    if (messageList.get(messageImageTypeHolder.getAdapterPosition()).getFilePath() != null) {
                        String resultUri = Environment.getExternalStorageDirectory() + "/" + messageList.get(messageImageTypeHolder.getAdapterPosition()).getFilePath();
                        File myFile = new File(resultUri);
                        Uri videouri = Uri.fromFile(myFile);
                        Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(videouri).into(messageImageTypeHolder.receivedImage);
                    }
                    messageImageTypeHolder.autherImage.setText(Config.capitalizeString(messageList.get(messageImageTypeHolder.getAdapterPosition()).getSenderName()));
                    messageImageTypeHolder.receivedTime.setText(Config.parseDateTimeUtc(messageList.get(messageImageTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                    // Received captions get the same null-to-empty handling as the current user's
                    // captions.
                    if (messageList.get(messageImageTypeHolder.getAdapterPosition()).getMessageText() != null)
                        messageImageTypeHolder.receivedText.setText(messageList.get(messageImageTypeHolder.getAdapterPosition()).getMessageText());
                    else
                        messageImageTypeHolder.receivedText.setText("");
                }
                break;
            // Video rows show a thumbnail taken from the video itself. A play control reports the
            // click to the listener.
            case MESSAGE_VIDEO_TYPE:
                final MessageVideoTypeHolder messageVideoTypeHolder = (MessageVideoTypeHolder) holder;
                if (messageList.get(messageVideoTypeHolder.getAdapterPosition()).isCurrentUser()) {
                    messageVideoTypeHolder.receivedLayoutVideo.setVisibility(View.GONE);
                    messageVideoTypeHolder.uploadedLayoutVideo.setVisibility(View.VISIBLE);
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageVideoTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageVideoTypeHolder.senderProfilePicVideo);
                    messageVideoTypeHolder.autherVideo.setText(Config.capitalizeString(messageList.get(messageVideoTypeHolder.getAdapterPosition()).getSenderName()));
                    // The play overlay, not the thumbnail, sends the click on to
                    // listener.onRecyclerViewItemClicked with -1 as the second argument.
                    messageVideoTypeHolder.uploadPlayVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onRecyclerViewItemClicked(messageVideoTypeHolder.getAdapterPosition(), -1);
                        }
                    });
                    // The thumbnail is decoded synchronously during the bind, from filePath
                    // exactly as stored and without the storage prefix used for images.
                    // FULL_SCREEN_KIND asks for the larger thumbnail size.
                    messageVideoTypeHolder.uploadedVideo.setImageBitmap(createThumbnailFromPath(messageList.get(messageVideoTypeHolder.getAdapterPosition()).getFilePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
                    messageVideoTypeHolder.uploadedVideo.setVisibility(View.VISIBLE);
                    messageVideoTypeHolder.uploadedVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    messageVideoTypeHolder.uploadedTimeVideo.setText(Config.parseDateTimeUtc(messageList.get(messageVideoTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                } else {
                    messageVideoTypeHolder.receivedLayoutVideo.setVisibility(View.VISIBLE);
                    messageVideoTypeHolder.uploadedLayoutVideo.setVisibility(View.GONE);
                    // Made visible explicitly on every bind, before the thumbnail is set.
                    messageVideoTypeHolder.receivedVideo.setVisibility(View.VISIBLE);
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageVideoTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageVideoTypeHolder.receiverProfilePicVideo);
                    // On the received side the name goes into autherCurrentUserVideo, and on the
                    // current user's side into autherVideo. This is the reverse of the other row
                    // types.
                    messageVideoTypeHolder.autherCurrentUserVideo.setText(Config.capitalizeString(messageList.get(messageVideoTypeHolder.getAdapterPosition()).getSenderName()));
                    messageVideoTypeHolder.receivedVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // Same position-at-click reporting as the current user's play overlay.
                    messageVideoTypeHolder.receivedPlayVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onRecyclerViewItemClicked(messageVideoTypeHolder.getAdapterPosition(), -1);
                        }
                    });
                    // Same synchronous thumbnail extraction as the current user's side. A null
                    // bitmap clears the image view.
                    messageVideoTypeHolder.receivedVideo.setImageBitmap(createThumbnailFromPath(messageList.get(messageVideoTypeHolder.getAdapterPosition()).getFilePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
                    messageVideoTypeHolder.receivedTimeVideo.setText(Config.parseDateTimeUtc(messageList.get(messageVideoTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                }
                break;
            // Voice rows bind only layout visibility, avatar, name and time. The holder's seekbars
            // and play icons are not set here.
            case MESSAGE_VOICE_TYPE:
                final MessageVoiceTypeHolder messageVoiceTypeHolder = (MessageVoiceTypeHolder) holder;
                if (messageList.get(messageVoiceTypeHolder.getAdapterPosition()).isCurrentUser()) {
                    messageVoiceTypeHolder.receivedLayoutVoice.setVisibility(View.GONE);
                    messageVoiceTypeHolder.uploadedLayoutVoice.setVisibility(View.VISIBLE);
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageVoiceTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageVoiceTypeHolder.senderProfilePicVoice);
                    messageVoiceTypeHolder.autherCurrentUserVoice.setText(Config.capitalizeString(messageList.get(messageVoiceTypeHolder.getAdapterPosition()).getSenderName()));
                    messageVoiceTypeHolder.uploadedVoiceTime.setText(Config.parseDateTimeUtc(messageList.get(messageVoiceTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                } else {
                    messageVoiceTypeHolder.receivedLayoutVoice.setVisibility(View.VISIBLE);
                    messageVoiceTypeHolder.uploadedLayoutVoice.setVisibility(View.GONE);
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageVoiceTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageVoiceTypeHolder.receiverProfilePicVoice);
                    messageVoiceTypeHolder.autherVoice.setText(Config.capitalizeString(messageList.get(messageVoiceTypeHolder.getAdapterPosition()).getSenderName()));
                    messageVoiceTypeHolder.receivingVoiceTime.setText(Config.parseDateTimeUtc(messageList.get(messageVoiceTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                }
                break;
            case MESSAGE_DOC_TYPE:
                final MessageDocTypeHolder messageDocTypeHolder = (MessageDocTypeHolder) holder;
                if (messageList.get(messageDocTypeHolder.getAdapterPosition()).isCurrentUser()) {
                    messageDocTypeHolder.receivedLayoutDoc.setVisibility(View.GONE);
                    messageDocTypeHolder.uploadedLayoutDoc.setVisibility(View.VISIBLE);
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageDocTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageDocTypeHolder.senderProfilePicDoc);
                    // Takes the text after the last dot of the stored path. For example,
                    // "docs/report.pdf" gives "pdf", so the content description becomes
                    // "application/pdf". A path with no extension gives "application/".
                    String extension = FilenameUtils.getExtension(messageList.get(messageDocTypeHolder.getAdapterPosition()).getFilePath());
                    // A plain WebViewClient makes links load inside this WebView instead of being
                    // handed to another app.
                    messageDocTypeHolder.uploadedDoc.setWebViewClient(new WebViewClient());
                    messageDocTypeHolder.uploadedDoc.setContentDescription("application/" + extension);
                    messageDocTypeHolder.uploadedDoc.loadUrl("file://" + Environment.getExternalStorageDirectory() + "/" + messageList.get(messageDocTypeHolder.getAdapterPosition()).getFilePath());
                    messageDocTypeHolder.autherCurrentUserDoc.setText(Config.capitalizeString(messageList.get(messageDocTypeHolder.getAdapterPosition()).getSenderName()));
                    messageDocTypeHolder.uploadedDocTime.setText(Config.parseDateTimeUtc(messageList.get(messageDocTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                } else {
                    messageDocTypeHolder.receivedLayoutDoc.setVisibility(View.VISIBLE);
                    messageDocTypeHolder.uploadedLayoutDoc.setVisibility(View.GONE);
                    Glide.with(ApplicationGlobal.getInstance().getApplicationContext()).load(ApplicationGlobal.BASE_URL + messageList.get(messageDocTypeHolder.getAdapterPosition()).getUserProfilePic())
                            .apply(new RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.profile))
                            .into(messageDocTypeHolder.receiverProfilePicDoc);
                    // The received side builds the extension, content description and URL the same
                    // way as the current user's side.
                    String extension = FilenameUtils.getExtension(messageList.get(messageDocTypeHolder.getAdapterPosition()).getFilePath());
                    messageDocTypeHolder.receivedDoc.setWebViewClient(new WebViewClient());
                    messageDocTypeHolder.receivedDoc.setContentDescription("application/" + extension);
                    messageDocTypeHolder.receivedDoc.loadUrl("file://" + Environment.getExternalStorageDirectory() + "/" + messageList.get(messageDocTypeHolder.getAdapterPosition()).getFilePath());
                    messageDocTypeHolder.autherDoc.setText(Config.capitalizeString(messageList.get(messageDocTypeHolder.getAdapterPosition()).getSenderName()));
                    messageDocTypeHolder.receivingDocTime.setText(Config.parseDateTimeUtc(messageList.get(messageDocTypeHolder.getAdapterPosition()).getCreateAt(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a"));
                }
                break;
            // The load-earlier row: the button asks the hosting screen for older messages.
            case ROW_TYPE_LOAD_EARLIER_MESSAGES:
                final LoadEarlierMsgsViewHolder loadEarlierMsgsViewHolder = (LoadEarlierMsgsViewHolder) holder;
                // The flag is read only at bind time, so after setLoadEarlierMsgs the row at
                // position 0 must be rebound before the change appears. When the flag is true, the
                // button's visibility is left as it was.
                if (isLoadEarlierMsgs) {
                    loadEarlierMsgsViewHolder.btLoadEarlierMessages.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click does nothing when the context did not implement
                            // LoadEarlierMessages.
                            if (mLoadEarlierMessages != null) {
                                mLoadEarlierMessages.onLoadEarlierMessages();
                            }
                        }
                    });
                } else {
                    // Hides the button for this holder.
                    loadEarlierMsgsViewHolder.btLoadEarlierMessages.setVisibility(View.GONE);
                }
                break;

        }
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including index 0, which is drawn as the load-earlier row. A list of
        // n messages therefore shows n - 1 message bubbles, and an empty list shows no rows at
        // all.
        return messageList.size();
    }

    /**
     * type is a MediaStore thumbnail kind, and callers pass FULL_SCREEN_KIND. ThumbnailUtils
     * returns null when no frame can be extracted, which clears the image view.
     */
    public Bitmap createThumbnailFromPath(String filePath, int type) {
        return ThumbnailUtils.createVideoThumbnail(filePath, type);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 never looks at its message. Every other position maps its type string exactly
        // and case-sensitively: "text", "image", "gif", "audio", "video", "doc". For example, the
        // list [any, "audio", "doc"] yields types 6, 3 and 5.
        if (position == 0)
            return ROW_TYPE_LOAD_EARLIER_MESSAGES;
        else
            return (messageList.get(position).getMessageType().equals("text")) ? MESSAGE_TEXT_TYPE : (messageList.get(position).getMessageType().equals("image")) ?
                    MESSAGE_IMAGE_TYPE : (messageList.get(position).getMessageType().equals("gif")) ?
                    MESSAGE_GIF_TYPE : (messageList.get(position).getMessageType().equals("audio")) ?
                    MESSAGE_VOICE_TYPE : (messageList.get(position).getMessageType().equals("video")) ?
                    MESSAGE_VIDEO_TYPE : (messageList.get(position).getMessageType().equals("doc")) ?
                    MESSAGE_DOC_TYPE : Integer.parseInt(null);
    }

    @Override
    public Filter getFilter() {
        // Lazy creation means every caller gets the same Filter instance.
        if (mFilter == null) {
            mFilter = new FilterByMessageText();
        }
        return mFilter;
    }

    /**
     * Searches text messages by prefix. performFiltering builds the result and publishResults
     * swaps it into messageList.
     */
    private class FilterByMessageText extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread, so it reads only filteredList and does not touch
            // messageList.
            FilterResults results = new FilterResults();

            // A null, empty or all-blank-before-trim query is not equal here: only null and zero
            // length take the else branch. A query of spaces is trimmed to "", which matches every
            // non-empty text message.
            if (constraint != null && constraint.length() > 0) {


                ArrayList<MessageModel> filteredUser = new ArrayList<MessageModel>();
                // Constraint to search in Upper or Lower Case.
                String filterPattern = constraint.toString().toLowerCase().trim();
                // The first entry stays in front as the load-earlier row's placeholder, so the
                // matches are drawn from position 1.
                filteredUser.addAll(filteredList.subList(0, Math.min(1, filteredList.size())));

                // Starts right after the kept placeholder. With a snapshot of size 5 the loop
                // scans indexes 1 to 4.
                for (MessageModel message : filteredList.subList(filteredUser.size(), filteredList.size())) {
                    // Only "text" messages can match, so a search never keeps media rows beyond
                    // the placeholder.
                    if (message.getMessageType().equals("text")) {
                        // Null and empty texts are skipped before the prefix test, which keeps
                        // toLowerCase from being called on null.
                        if (message.getMessageText() != null && !message.getMessageText().equals(""))
                            if (message.getMessageText().toLowerCase().startsWith(filterPattern)) {
                                filteredUser.add(message);
                            }
                    }
                }
                // The count includes the placeholder entry, so a search with no matches still
                // reports 1 when the snapshot is not empty.
                results.count = filteredUser.size();
                results.values = filteredUser;
            } else {
                // Locks on the Filter object while the whole snapshot is handed back as the
                // result.
                synchronized (this) {
                    results.values = filteredList;
                    results.count = filteredList.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            try {
                // Runs on the main thread. A fresh list is built, so neither the snapshot nor the
                // caller's original list is changed by adding to messageList.
                messageList = new ArrayList<MessageModel>();
                // Position 0 is still the load-earlier row, which takes the placeholder kept in
                // front of the matches.
                messageList.addAll((ArrayList<MessageModel>) results.values);
                // A full refresh, because the new list can differ from the old one at any
                // position.
                notifyDataSetChanged();

            } catch (NullPointerException e) {
            }

        }
    }


    /**
     * Holds both halves of a text bubble. The sender views show the current user's messages and
     * the received views show the other party's; onBindViewHolder keeps exactly one half visible.
     */
    static class MessageTextTypeHolder extends RecyclerView.ViewHolder {
        CircleImageView senderProfilePic;
        CircleImageView receiverProfilePic;
        RelativeLayout messageTypeText;
        RelativeLayout senderLayout;
        RelativeLayout receivedLayout;
        AppCompatTextView message;
        AppCompatTextView time;
        AppCompatTextView auther;
        AppCompatTextView messageCurrentUser;
        AppCompatTextView timeCurrentUser;
        AppCompatTextView autherCurrentUser;

        /**
         * Looks up each view once when the holder is created, so binds do not repeat findViewById.
         */
        public MessageTextTypeHolder(View itemLayoutView) {
            super(itemLayoutView);
            senderProfilePic = (CircleImageView) itemLayoutView.findViewById(R.id.senderProfilePic);
            receiverProfilePic = (CircleImageView) itemLayoutView.findViewById(R.id.receiverProfilePic);
            messageTypeText = (RelativeLayout) itemLayoutView.findViewById(R.id.messageTypeText);
            // senderLayout is bound to R.id.sendedLayout, and the current user's text, time and
            // name come from the ids read just below.
            senderLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.sendedLayout);
            receivedLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedLayout);
            message = (AppCompatTextView) itemLayoutView.findViewById(R.id.message_text);
            time = (AppCompatTextView) itemLayoutView.findViewById(R.id.time_text);
            auther = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_reply_author);
            messageCurrentUser = (AppCompatTextView) itemLayoutView.findViewById(R.id.message_textt);
            timeCurrentUser = (AppCompatTextView) itemLayoutView.findViewById(R.id.time_textt);
            autherCurrentUser = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_author);
        }
    }

    /**
     * Image bubble views: the uploaded fields serve the current user's side and the received
     * fields the other party's, each with its own image, caption, time and avatar.
     */
    static class MessageImageTypeHolder extends RecyclerView.ViewHolder {
        RelativeLayout messageTypeImage;
        RelativeLayout uploadedLayoutImage;
        ImageView uploadedImage;
        TextView uploadedTime;
        TextView uploadedText;
        CircleImageView senderProfilePicImage;
        CircleImageView receiverProfilePicImage;
        AppCompatTextView autherImage;
        RelativeLayout receivedLayoutImage;
        ImageView receivedImage;
        TextView receivedTime;
        TextView receivedText;
        AppCompatTextView autherCurrentUserImage;

        /**
         * A view missing from message_image_type leaves its field null, and the bind that uses it
         * then throws.
         */
        public MessageImageTypeHolder(View itemLayoutView) {
            super(itemLayoutView);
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
            receivedTime = (TextView) itemLayoutView.findViewById(R.id.receivingTime);
            receivedText = (TextView) itemLayoutView.findViewById(R.id.receivingText);
            autherCurrentUserImage = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_authorImage);

        }
    }

    /**
     * Voice bubble views for both sides. Only the layouts, avatars, names and times are used by
     * onBindViewHolder.
     */
    static class MessageVoiceTypeHolder extends RecyclerView.ViewHolder {
        RelativeLayout messageTypeVoice;
        RelativeLayout uploadedLayoutVoice;
        RelativeLayout receivedLayoutVoice;
        ImageView receivedVoicePlay;
        ImageView uploadedVoicePlayIcon;
        TextView uploadedVoiceTime;
        TextView receivingVoiceTime;
        AppCompatSeekBar uploadedVoiceSeekbar;
        AppCompatSeekBar receivingVoiceSeekbar;
        CircleImageView senderProfilePicVoice;
        CircleImageView receiverProfilePicVoice;
        AppCompatTextView autherVoice;
        AppCompatTextView autherCurrentUserVoice;

        /**
         * Looks up each voice view once, so binds reuse them.
         */
        public MessageVoiceTypeHolder(View itemLayoutView) {
            super(itemLayoutView);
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

        }
    }

    /**
     * Gif bubble views. uploadPlayGif and receivedPlayGif are the containers whose clicks reach
     * the item click listener.
     */
    static class MessageGifTypeHolder extends RecyclerView.ViewHolder {
        RelativeLayout messageTypeGif;
        RelativeLayout uploadedLayoutGif;
        ImageView uploadedGif;
        AppCompatTextView autherGif;
        TextView uploadedTimeGif;
        CircleImageView senderProfilePicGif;
        CircleImageView receiverProfilePicGif;
        RelativeLayout receivedPlayGif;
        RelativeLayout receivedLayoutGif;
        ImageView receivedGif;
        TextView receivedTimeGif;
        AppCompatTextView autherCurrentUserGif;
        RelativeLayout uploadPlayGif;

        /**
         * Looks up each gif view once, so binds reuse them.
         */
        public MessageGifTypeHolder(View itemLayoutView) {
            super(itemLayoutView);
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

        }
    }

    /**
     * Video bubble views. The two ImageViews hold thumbnails, and uploadPlayVideo and
     * receivedPlayVideo carry the play clicks.
     */
    static class MessageVideoTypeHolder extends RecyclerView.ViewHolder {
        RelativeLayout messageTypeVideo;
        RelativeLayout uploadedLayoutVideo;
        ImageView uploadedVideo;
        TextView uploadedTimeVideo;
        AppCompatTextView autherVideo;
        RelativeLayout uploadPlayVideo;
        RelativeLayout receivedLayoutVideo;
        ImageView receivedVideo;
        TextView receivedTimeVideo;
        AppCompatTextView autherCurrentUserVideo;
        CircleImageView senderProfilePicVideo;
        CircleImageView receiverProfilePicVideo;
        RelativeLayout receivedPlayVideo;

        /**
         * Looks up each video view once, so binds reuse them.
         */
        public MessageVideoTypeHolder(View itemLayoutView) {
            super(itemLayoutView);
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
        }
    }

    /**
     * Document bubble views, where each side shows its file in a WebView instead of an ImageView.
     */
    static class MessageDocTypeHolder extends RecyclerView.ViewHolder {
        RelativeLayout messageTypeDocument;
        RelativeLayout uploadedLayoutDoc;
        RelativeLayout receivedLayoutDoc;
        TextView uploadedDocTime;
        TextView receivingDocTime;
        CircleImageView senderProfilePicDoc;
        CircleImageView receiverProfilePicDoc;
        AppCompatTextView autherDoc;
        AppCompatTextView autherCurrentUserDoc;
        WebView uploadedDoc;
        WebView receivedDoc;

        /**
         * Looks up each document view once, so binds reuse them.
         */
        public MessageDocTypeHolder(View itemLayoutView) {
            super(itemLayoutView);
            messageTypeDocument = (RelativeLayout) itemLayoutView.findViewById(R.id.messageTypeDoc);
            uploadedLayoutDoc = (RelativeLayout) itemLayoutView.findViewById(R.id.uploadedLayoutDoc);
            receivedLayoutDoc = (RelativeLayout) itemLayoutView.findViewById(R.id.receivedLayoutDoc);
            uploadedDocTime = (TextView) itemLayoutView.findViewById(R.id.uploadedDocTime);
            receivingDocTime = (TextView) itemLayoutView.findViewById(R.id.receivingDocTime);
            senderProfilePicDoc = (CircleImageView) itemLayoutView.findViewById(R.id.senderProfilePicDoc);
            receiverProfilePicDoc = (CircleImageView) itemLayoutView.findViewById(R.id.receiverProfilePicDoc);
            autherDoc = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_reply_authorDoc);
            autherCurrentUserDoc = (AppCompatTextView) itemLayoutView.findViewById(R.id.chat_companys_reply_authorDoc);
            uploadedDoc = (WebView) itemLayoutView.findViewById(R.id.uploadedDoc);
            receivedDoc = (WebView) itemLayoutView.findViewById(R.id.receivedDoc);
        }
    }

    /**
     * Holds only the button of the row at position 0.
     */
    static class LoadEarlierMsgsViewHolder extends RecyclerView.ViewHolder {
        Button btLoadEarlierMessages;

        public LoadEarlierMsgsViewHolder(View itemView) {
            super(itemView);
            btLoadEarlierMessages = (Button) itemView.findViewById(R.id.btLoadEarlierMsgs);
        }
    }

    /**
     * Records the message at this index as the pending deletion, before the delete request that
     * answers to this adapter is sent: its server id, or its temp id while it has none.
     */
    public void setDeletingMessage(int index) {
        // The index is stored as-is, so any insert or removal before the reply arrives makes
        // onJsonObjectSuccess remove whatever message is then at that index.
        deletingMessageIndex = index;
        // A messageId of 0 is taken to mean the message has no server id yet, so the temporary id
        // identifies it instead.
        isTemp = messageList.get(index).getMessageId() == 0;
        // For example, a message with messageId 0 and temp id 17 records 17 with isTemp true,
        // while messageId 42 records 42 with isTemp false.
        deletingMessageId = isTemp ? messageList.get(index).getMessageTemp_id() : messageList.get(index).getMessageId();
    }

    /**
     * This handles the delete response. setDeletingMessage must describe the pending deletion
     * before the request is sent, and the index must still point at that message when the reply
     * arrives.
     */
    @Override
    public void onJsonObjectSuccess(JSONObject response) {
        try {
            // A reply whose status is false changes nothing. A missing field raises JSONException,
            // which is caught and also leaves the list unchanged.
            if (response.getBoolean("status")) {
                // Shows the server's own message text. The empty-string prefix turns the value
                // into a String.
                Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                // Deletes by server id or by temporary id, following the kind recorded in
                // setDeletingMessage.
                if (!isTemp)
                    dbHelper.deleteMessage(deletingMessageId);
                else
                    dbHelper.deleteMessageByTempId(deletingMessageId);
                // The bounds check protects only against the list having shrunk below the recorded
                // index. It does not confirm that the same message is still at that index.
                if (deletingMessageIndex < messageList.size()) {
                    messageList.remove(deletingMessageIndex);
                    // A full refresh instead of notifyItemRemoved, so every row rebinds after the
                    // removal.
                    notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Array replies are ignored; the adapter expects only the org.json object reply of a delete.
     */
    @Override
    public void onJsonArrarSuccess(JSONArray response) {

    }

    /**
     * Gson object replies are ignored as well.
     */
    @Override
    public void onJsonObjectSuccess(JsonObject response) {

    }

    /**
     * A failed request leaves the list and the pending deletion unchanged, so a later success
     * reply would still act on the stored index.
     */
    @Override
    public void onFailure(String error) {

    }

    /**
     * Only stores the flag. The load-earlier row reads it at its next bind.
     */
    public void setLoadEarlierMsgs(boolean loadEarlierMsgs) {
        this.isLoadEarlierMsgs = loadEarlierMsgs;
    }

    /**
     * Implemented by the context passed to the constructor, so that the load-earlier button can
     * ask it for older messages.
     */
    public interface LoadEarlierMessages {
        void onLoadEarlierMessages();
    }
}
