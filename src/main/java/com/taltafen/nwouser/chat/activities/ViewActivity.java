/*
 * Shows one chat attachment on its own screen, with the contact's name and a status passed through
 * Config.getTime in the toolbar. onCreate reads a MessageModel and a Contact from the intent
 * extras and keeps the message type, file path and sender flag in fields. It then calls setView,
 * which builds an ImageView or a VideoView for the "image", "gif" or "video" type and adds it to
 * viewLayout. Before loading, a path that does not already contain the external storage root is
 * resolved against that root.
 */
package com.taltafen.nwouser.chat.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.Config;

import java.io.File;

public class ViewActivity extends AppCompatActivity {

    private LinearLayout viewLayout;
    private String fileType;
    private TextView userName,user_status;
    private Bundle extras;
    private boolean isCurrentUser=false;
    private String fileUrl;
    private Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        viewLayout = findViewById(R.id.viewLayout);
        toolbar = findViewById(R.id.toolbarHomePage);
        userName = toolbar.findViewById(R.id.userName);
        user_status = toolbar.findViewById(R.id.user_status);
        ImageView homeButton = toolbar.findViewById(R.id.homeButton);
        // With no extras only the toolbar appears. When extras exist, both "message" and "contact"
        // are dereferenced without checks, so both must be present.
        extras = getIntent().getExtras();
        if (extras != null)
        {
           MessageModel message = extras.getParcelable("message");
           Contact contact=extras.getParcelable("contact");
           userName.setText(contact.getUserName());
        user_status.setText(Config.getTime(contact.getUserStatus()));
            fileType= message.getMessageType();
            fileUrl=message.getFilePath();
            isCurrentUser = message.isCurrentUser();
            // setView runs only for a non-null path, so a message without a file leaves viewLayout
            // empty.
            if(fileUrl!=null)
            {
                setView();
            }
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            finish();
            }
        });
    }

    /**
     * Builds the view for fileType and appends it to viewLayout. The three checks are separate ifs
     * on exact strings, so any other type adds nothing, and each call adds a new view rather than
     * replacing one.
     */
    private void setView() {
       if(fileType.equals("image"))
        {
            ImageView imgView = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            lp.gravity= Gravity.CENTER;
            imgView.setLayoutParams(lp);
            // Files the current user sent are loaded from fileUrl as given. Received files go
            // through the external storage check below.
            if (isCurrentUser){
                Glide.with(this)
                        .load(new File(fileUrl))
                        .into(imgView);
            }else{

                File file;
                Uri uri;

                // A path that already contains the external storage root is used as is. Otherwise
                // it is treated as relative and joined with a slash, so "Chat/a.jpg" becomes
                // "<external root>/Chat/a.jpg".
                if (fileUrl.contains(Environment.getExternalStorageDirectory().toString())) {
                    file = new File(fileUrl);
                    uri = Uri.fromFile(file);
                } else {
                    final String fullDir =Environment.getExternalStorageDirectory()+"/"+fileUrl;
                    file = new File(fullDir);
                    uri = Uri.fromFile(file);
                }

                Glide.with(this).load(uri).into(imgView);
            }
            viewLayout.addView(imgView);
        }
        if(fileType.equals("gif"))
        {
            ImageView imgView = new ImageView(this);
            // GIFs take the full width with a wrapped height instead of filling the screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity= Gravity.CENTER;
            imgView.setLayoutParams(lp);
            String gif_url;

            // GIFs ignore isCurrentUser and always go through this check. The relative branch
            // joins with no separator, so fileUrl must start with its own slash: "/Chat/a.gif"
            // gives "<external root>/Chat/a.gif".
            if (fileUrl.contains(Environment.getExternalStorageDirectory().toString())) {
                gif_url=fileUrl;
            } else {
                gif_url=Environment.getExternalStorageDirectory()+ fileUrl;
            }

            Glide.with(this).load(new File(gif_url)).into(imgView);
            viewLayout.addView(imgView);
        }
        if(fileType.equals("video"))
        {
            final VideoView videoView = new VideoView(this);
            // The controller supplies play, pause and seek controls anchored to the video view.
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            ImageView thumb = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity= Gravity.CENTER;
            videoView.setLayoutParams(lp);
            File file;Uri uri;
            String video_url;

            // Same resolution rule as for images, compared against the absolute path of the
            // external storage root.
            if (fileUrl.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                video_url=fileUrl;
                file = new File(video_url);
                uri = Uri.fromFile(file);
            } else {
                video_url=Environment.getExternalStorageDirectory()+"/"+fileUrl;
                file = new File(video_url);
                uri = Uri.fromFile(file);
            }

            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            // Playback uses the resolved path string parsed as a URI and starts at once, before
            // the view is attached to the layout.
            videoView.setVideoURI(Uri.parse(video_url));
            videoView.start();
            viewLayout.addView(videoView);
        }
    }
}
