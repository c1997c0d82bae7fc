/*
 * Shows the group's current name and picture and lets the user pick a new image through the system
 * content picker. The name, plus any picked image, is sent to the web-service helper only when the
 * update button is pressed with a non-blank name. The helper answers through the
 * Change_group_image_or_name callbacks. Both callbacks dismiss the progress dialog opened before
 * the call. On success the local database row is updated and RefreshChatListFragment is posted on
 * EventBus.
 */
package com.taltafen.nwouser.chat.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.interfaces.Change_group_image_or_name;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Constants;
import com.taltafen.nwouser.common.utils.RefreshChatListFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Changes the name and, optionally, the picture of the group in the "contact" extra, and stores
 * what the server answers.
 */
public class Change_group_name_and_image extends AppCompatActivity implements View.OnClickListener, Change_group_image_or_name {
    private static final int PICK_IMAGE = 1;
    private Contact contact;
    private EditText groupNameEdt;
    private ImageView groupImage;
    private Button updateGroupBtn;
    /**
     * Stays null until a picture is picked; the helper receives it either way.
     */
    private Uri imageUri;
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_group_name_and_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Requires the "contact" extra. getExtras or getParcelable returning null would make the
        // lines below throw.
        contact = getIntent().getExtras().getParcelable("contact");
        groupNameEdt = findViewById(R.id.groupNameEdt);
        groupImage = findViewById(R.id.groupImage);
        updateGroupBtn = findViewById(R.id.updateGroupBtn);
        groupNameEdt.setText(contact.getUserName());
        // The stored picture path is relative and is joined onto BASE_URL. centerCrop fits the
        // image to the view, and the placeholder shows while it loads.
        Glide.with(this).load(ApplicationGlobal.BASE_URL + contact.getProfilePic())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.profileplaceholder))
                .into(groupImage);
        groupImage.setOnClickListener(this);
        updateGroupBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == groupImage) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
        if (view == updateGroupBtn) {
            String name = groupNameEdt.getText().toString().trim();
            // The name is trimmed first, so a name made only of spaces is also rejected.
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.group_name_req, Toast.LENGTH_SHORT).show();
            } else {
                // Kept in a field so that either callback can dismiss it. It is indeterminate
                // because there is no progress to report.
                dialog = new MaterialDialog.Builder(this).content(R.string.please_wait).progress(true, 0).progressIndeterminateStyle(true).show();
                CallWebService.getInstance(this, true).change_group_image_or_group_name(imageUri, name, contact.getUserId(), this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves the earlier imageUri unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            groupImage.setImageURI(imageUri);
        }
    }

    /**
     * A true success carries the group as "group" {id, name, image}; otherwise the server's
     * message is shown.
     */
    @Override
    public void onSuccess(JsonObject res) {
        dialog.dismiss();
        // A false success flag shows the server's message and keeps the screen open, so the user
        // can try again.
        if (!res.get(Constants.SUCCESS).getAsBoolean()) {
            Toast.makeText(this, res.get(Constants.MSG).getAsString(), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject group = res.getAsJsonObject("group");
        // A JSON null image is passed on as a Java null.
        String image = group.get("image").isJsonNull() ? null : group.get("image").getAsString();
        // Updates the stored row, keyed by the contact's id as a string, with the name and image
        // the server returned rather than what was typed.
        ApplicationGlobal.getInstance().getmDbHelperInstance().update_name_image_ofGroup(String.valueOf(contact.getUserId()),
                group.get("name").getAsString(), image, 1);
        EventBus.getDefault().post(new RefreshChatListFragment());
        finish();
    }

    @Override
    public void onFailure(String errorresponce) {
        dialog.dismiss();
        Toast.makeText(this, errorresponce, Toast.LENGTH_SHORT).show();
    }
}
