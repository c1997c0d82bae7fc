/*
 * Builds one square cell per message and picks what to draw from the message type string. Images
 * and gifs load from local storage, and videos load through Glide from whatever getVideo_thumb
 * returns. Documents, and every other type, get fixed drawables. Cells are 90 dp, a little smaller
 * than ImageAdapter's 100 dp previews.
 */
package com.taltafen.nwouser.chat.adapters;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListener;
import com.taltafen.nwouser.chat.model.MessageModel;

import java.io.File;
import java.util.ArrayList;

/**
 * The files shared in a conversation: a picture for images and gifs, the thumbnail for videos and
 * an icon for audio and documents. A tap hands the message to the Context when it implements
 * RecyclerViewListener.
 */
public class UserChatExchangeAdapter extends RecyclerView.Adapter<UserChatExchangeAdapter.ViewHolderItem> {
    private Context context;
    private ArrayList<MessageModel> messageList;

    public UserChatExchangeAdapter(Context context, ArrayList<MessageModel> messageList) {
        this.context = context;
        this.messageList = messageList;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // At density 3.0 the cell is 270 by 270 pixels, and the int cast drops any fraction.
        int size = (int) (90 * parent.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolderItem(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem mViewHolder, int position) {
        MessageModel message = messageList.get(position);
        String type = message.getMessageType();
        // Matching is exact and case-sensitive, and any type not named in these branches falls
        // through to the last one.
        if (type.equals("image") || type.equals("gif")) {
            // A stored path without the external storage root is relative to it.
            String filepath = message.getFilePath();
            // With the storage root /storage/emulated/0, a stored "Chat/a.jpg" becomes
            // /storage/emulated/0/Chat/a.jpg; a path that already contains the root anywhere is
            // used as it is.
            if (!filepath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                filepath = Environment.getExternalStorageDirectory() + "/" + filepath;
            }
            Glide.with(context).load(new File(filepath))
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.image_placeholder))
                    .into(mViewHolder.image);
        } else if (type.equals("video")) {
            Glide.with(context).load(message.getVideo_thumb())
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.videoplaceholder))
                    .into(mViewHolder.image);
        } else if (type.equals("doc")) {
            mViewHolder.image.setImageResource(R.drawable.document);
        } else {
            // Reached by audio and by every type not matched above, so any new type also shows the
            // music icon.
            mViewHolder.image.setImageResource(R.drawable.message_music);
        }
        // The message is looked up by the row's position at the time of the tap, so the listener
        // reports the message now in that row.
        mViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RecyclerViewListener) context).itemClickListener(messageList.get(mViewHolder.getAdapterPosition()));
            }
        });
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {
        private ImageView image;

        public ViewHolderItem(View itemLayoutView) {
            super(itemLayoutView);
            image = (ImageView) itemLayoutView;
        }
    }
}
