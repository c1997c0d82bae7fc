/*
 * Turns a list of file paths into square previews, one cell per path in list order. Glide loads
 * and crops each file into its cell with a placeholder until the load finishes. The click listener
 * passes the chosen path back to the hosting screen, which decides what to do with it.
 */
package com.taltafen.nwouser.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListener;

import java.io.File;
import java.util.ArrayList;

/**
 * Thumbnails of local image and video files. A tap hands the file's path to the Context when it
 * implements RecyclerViewListener.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolderItem> {
    private Context context;
    /**
     * The owner's list is kept by reference, so its changes appear once the adapter is notified of
     * them.
     */
    private ArrayList<String> filePaths;

    public ImageAdapter(Context context, ArrayList<String> filePaths) {
        this.context = context;
        this.filePaths = filePaths;
    }

    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Converts 100 dp to pixels and truncates, so density 2.625 gives 262.5, stored as 262;
        // the margins are a fixed 4 pixels per side.
        int size = (int) (100 * parent.getResources().getDisplayMetrics().density);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolderItem(imageView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem mViewHolder, int position) {
        Glide.with(context).load(new File(filePaths.get(position)))
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.image_placeholder))
                .into(mViewHolder.image);
        // The position is read when the tap happens, not at bind time, so the path matches the
        // item even after rows have shifted.
        mViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RecyclerViewListener) context).itemClickListener(filePaths.get(mViewHolder.getAdapterPosition()));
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
