package com.taltafen.nwouser.chat.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.ImageAdapter;
import com.taltafen.nwouser.chat.fragments.DocumentFragment;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListener;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;

import java.io.File;
import java.util.ArrayList;

/**
 * Shared media of the "contact" extra: a Media tab with the pictures and videos in a grid and a
 * Documents tab showing DocumentFragment.
 */
public class ShowMedia extends AppCompatActivity implements DocumentFragment.OnFragmentInteractionListener, RecyclerViewListener {
    private Contact contact;
    private ArrayList<MessageModel> mediaList;
    private ArrayList<String> mediaPaths;
    private RecyclerView media_recycleView;
    private FrameLayout document_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_media);
        contact = getIntent().getExtras().getParcelable("contact");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(contact.getUserName());
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mediaList = ApplicationGlobal.getInstance().getmDbHelperInstance().getUserSharedMediaList(contact.getUserId(),
                ApplicationGlobal.getInstance().getPreference().getIntData("id"));
        mediaPaths = new ArrayList<>();
        for (MessageModel message : mediaList) {
            mediaPaths.add(getFullPath(message));
        }
        media_recycleView = findViewById(R.id.media_recycleView);
        media_recycleView.setLayoutManager(new GridLayoutManager(this, 3));
        media_recycleView.setAdapter(new ImageAdapter(this, mediaPaths));

        document_container = findViewById(R.id.document_container);
        DocumentFragment documentFragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putParcelable("contact", contact);
        documentFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.document_container, documentFragment).commit();

        TabLayout tabs = findViewById(R.id.media_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.media));
        tabs.addTab(tabs.newTab().setText(R.string.documents));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                media_recycleView.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                document_container.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * A stored path without the external storage root is relative to it.
     */
    private String getFullPath(MessageModel message) {
        if (message.getFilePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return message.getFilePath();
        }
        return Environment.getExternalStorageDirectory() + "/" + message.getFilePath();
    }

    @Override
    public void itemClickListener(String imageuri) {
        itemClickListener(mediaList.get(mediaPaths.indexOf(imageuri)));
    }

    /**
     * Pictures and videos open in ViewActivity, other files in an app that views them.
     */
    @Override
    public void itemClickListener(MessageModel message) {
        String type = message.getMessageType();
        if (type.equals("image") || type.equals("gif") || type.equals("video")) {
            Intent viewItem = new Intent(this, ViewActivity.class);
            viewItem.putExtra("message", message);
            viewItem.putExtra("contact", contact);
            startActivity(viewItem);
            return;
        }
        try {
            Uri uri = FileProvider.getUriForFile(this, "com.taltafen.nwouser.provider", new File(getFullPath(message)));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type.equals("doc") ? "application/*" : "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
