/*
 * Previews media files chosen for sending before they are passed on. The paths come from the
 * intent's array_key extra and are also stored in ApplicationGlobal. The first path is shown large
 * and all of them appear in a horizontal strip; tapping a strip item swaps the large preview. An
 * mp4 shows a play overlay that replaces the preview with a VideoView. Sending starts the matching
 * activity through ApplicationGlobal on a new thread and closes this screen, while Back tells the
 * chat screen to clear its selection when that screen opened this one.
 */
package com.taltafen.nwouser.chat.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.ImageAdapter;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListener;
import com.taltafen.nwouser.chat.interfaces.SendDataToOtherUser;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class SendActivity extends AppCompatActivity implements RecyclerViewListener {
    ImageView firstImage, backButton,sendMessage;
    RecyclerView recyclerView;
    private ArrayList<String> photoPaths;
    RelativeLayout uploadPlayVideo;
    LinearLayout video_view_send_layout;
    /**
     * Path of the video the play overlay will open. It is set from the first path or a tapped mp4,
     * and otherwise stays null.
     */
    String videopath=null;
    SendDataToOtherUser sendDataToOtherUser;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        photoPaths = new ArrayList<>();
        photoPaths = getIntent().getStringArrayListExtra("array_key");
        // A value of 1 marks the user chat screen as the caller, and the same value is later
        // passed to startCorrespondingActivty. Without the extra the value is -1 and no selection
        // callback is kept.
        final int whichActivity=getIntent().getIntExtra("activity",-1);
        if (whichActivity==1){
            sendDataToOtherUser=UserChatActivity.getActivityInstance();
        }
         firstImage = (ImageView) this.findViewById(R.id.firstImage);
         backButton = (ImageView) this.findViewById(R.id.backButton);
         sendMessage = (ImageView) this.findViewById(R.id.sendMessage);
        uploadPlayVideo=(RelativeLayout)this.findViewById(R.id.uploadPlayVideo);
        video_view_send_layout = (LinearLayout) this.findViewById(R.id.video_view_send_layout);
        ApplicationGlobal.getInstance().setPhotoPaths(photoPaths);
        // The intent must carry a non-empty path list; a missing or empty list throws here.
        String firstPath=photoPaths.get(0);

        String extension = FilenameUtils.getExtension(firstPath);
        // The extension check is case-sensitive, so MP4 or JPEG match neither branch and the
        // overlay keeps its layout visibility, though Glide still loads the file.
        if (extension.equals("mp4")) {
            videopath=firstPath;
            uploadPlayVideo.setVisibility(View.VISIBLE);
        } else if (extension.equals("png") || extension.equals("jpg") || extension.equals("gif")) {
            uploadPlayVideo.setVisibility(View.GONE);
          }
        Glide.with(this).load(new File(firstPath)).into(firstImage);
        addThemToView(photoPaths);

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the activity launch runs on the new thread; finish is called at once on the
                // UI thread without waiting for it.
                Thread t=new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApplicationGlobal.getInstance().startCorrespondingActivty(whichActivity);
                    }
                });
                t.start();
                finish();
            }
        });
        uploadPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                VideoView video_view = new VideoView(SendActivity.this);
                MediaController mediaController = new MediaController(SendActivity.this);
                mediaController.setAnchorView(video_view);
                String finalPath=null;
                // Paths already under external storage are used as given. Others are treated as
                // relative to it, so DCIM/a.mp4 becomes the external storage directory followed by
                // /DCIM/a.mp4.
                if(videopath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
                    finalPath=videopath;
                    }else{
                    finalPath=Environment.getExternalStorageDirectory()+"/"+videopath;
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER;
                video_view.setLayoutParams(lp);

                File video=new File(finalPath);

                Uri uri = Uri.fromFile(video);
                video_view.setMediaController(mediaController);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                video_view.requestFocus();
                uploadPlayVideo.setVisibility(View.GONE);
                // The video is loaded from the parsed path string and started before the view is
                // attached, and the preview image is hidden so the video takes its place.
                video_view.setVideoURI(Uri.parse(finalPath));
                video_view.start();
                // Clearing the container first means repeated taps keep only one VideoView.
                video_view_send_layout.removeAllViews();
                video_view_send_layout.addView(video_view);
                video_view_send_layout.setVisibility(View.VISIBLE);
                firstImage.setVisibility(View.GONE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // only set when opened from the user chat screen
        if (sendDataToOtherUser != null) {
            sendDataToOtherUser.cancelSelectValues();
        }
        finish();
    }

    private void addThemToView(ArrayList<String> imagePaths) {
        // Copies the paths so the adapter gets its own list. A null argument gives an empty strip
        // and a count of 0 in the toast.
        ArrayList<String> filePaths = new ArrayList<>();
        if(imagePaths != null){
            filePaths.addAll(imagePaths);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            ImageAdapter imageAdapter = new ImageAdapter(this, filePaths);
            recyclerView.setAdapter(imageAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        Toast.makeText(this, "Num of files selected: " + filePaths.size(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void itemClickListener(String imageuri) {
        String extension = FilenameUtils.getExtension(imageuri);
            if (extension.equals("mp4")) {
                videopath=imageuri;
                video_view_send_layout.setVisibility(View.GONE);
                uploadPlayVideo.setVisibility(View.VISIBLE);
                firstImage.setVisibility(View.VISIBLE);
            } else if (extension.equals("png") || extension.equals("jpg") || extension.equals("gif")) {
                uploadPlayVideo.setVisibility(View.GONE);
                video_view_send_layout.setVisibility(View.GONE);
                firstImage.setVisibility(View.VISIBLE);
            }
             Glide.with(this).load(new File(imageuri)).into(firstImage);
    }


    @Override
    public void itemClickListener(MessageModel messageModel) {

    }
}
