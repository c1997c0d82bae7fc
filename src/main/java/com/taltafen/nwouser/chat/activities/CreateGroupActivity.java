/*
 * Lets the user name a group, drop members from the picked list and choose a picture, then sends
 * all three through the web-service helper. The response callback turns the returned group into a
 * group Contact and adds a participant row for each member. It then creates the group's message
 * table, inserts the group as a contact and writes an "info" message announcing the creation.
 * Finally it posts two EventBus events, opens UserChatActivity on the new group and finishes. The
 * progress dialog opened before the request is dismissed in both the success and failure
 * callbacks.
 */
package com.taltafen.nwouser.chat.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.CreateGroupAdapter;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListenerSecond;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Constants;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.FinishAddContactForGroupAcvtivity;
import com.taltafen.nwouser.common.utils.RefreshChatListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Names a new group of the contacts picked in AddContactforGroupActivity (extra "contact"), with
 * an optional picture. The group the server answers with is stored locally and opened.
 */
public class CreateGroupActivity extends AppCompatActivity implements RecyclerViewListenerSecond, View.OnClickListener, CallBackInterface {
    private static final int PICK_IMAGE = 1;
    /**
     * Starts as the picked contacts from the intent and is the list sent on create.
     * itemClickListener removes entries from it.
     */
    private ArrayList<Contact> selected_usersList;
    private CreateGroupAdapter adapter;
    private EditText groupNameEdt;
    private ImageView groupImage;
    private Button createGroupBtn;
    private Uri imageUri;
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Requires the "contact" extra as a parcelable list.
        selected_usersList = getIntent().getParcelableArrayListExtra("contact");
        groupNameEdt = findViewById(R.id.groupNameEdt);
        groupImage = findViewById(R.id.groupImage);
        createGroupBtn = findViewById(R.id.createGroupBtn);
        groupImage.setOnClickListener(this);
        createGroupBtn.setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.members_recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new CreateGroupAdapter(this, selected_usersList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The remove button of a picked contact.
     */
    @Override
    public void itemClickListener(int position) {
        // Position is the adapter position, and notifyDataSetChanged redraws the whole strip after
        // the removal.
        selected_usersList.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == groupImage) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
        if (view == createGroupBtn) {
            String name = groupNameEdt.getText().toString().trim();
            // Members are checked before the name, so when both are missing the user sees the
            // contact message first.
            if (selected_usersList.isEmpty()) {
                Toast.makeText(this, "Atleast select one contact", Toast.LENGTH_SHORT).show();
            } else if (name.isEmpty()) {
                Toast.makeText(this, R.string.group_name_req, Toast.LENGTH_SHORT).show();
            } else {
                dialog = new MaterialDialog.Builder(this).content(R.string.please_wait).progress(true, 0).progressIndeterminateStyle(true).show();
                // imageUri is null when no picture was picked; the helper receives it either way.
                CallWebService.getInstance(this, true).createGroup(imageUri, name, selected_usersList, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            groupImage.setImageURI(imageUri);
        }
    }

    /**
     * A true success carries the new group as "group" {id, image, name, group_members[]}, stored
     * the way the login stores the user's groups; otherwise the server's message is shown.
     */
    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {
        dialog.dismiss();
        // A false success flag shows the server's message and keeps the form open, so the user can
        // try again.
        if (!jobj.get(Constants.SUCCESS).getAsBoolean()) {
            Toast.makeText(this, jobj.get(Constants.MSG).getAsString(), Toast.LENGTH_SHORT).show();
            return;
        }
        JsonObject group = jobj.getAsJsonObject("group");
        DbHelper dbHelper = ApplicationGlobal.getInstance().getmDbHelperInstance();
        // The group id keys everything stored below: the participants, the per-group table and the
        // first message.
        int group_id = group.get("id").getAsInt();
        Contact groupContact = new Contact();
        groupContact.setUserId(group_id);
        groupContact.setUserName(group.get("name").getAsString());
        // The picture is copied only when it is not JSON null; otherwise the profile picture is
        // left unset.
        if (!group.get("image").isJsonNull()) {
            groupContact.setProfilePic(group.get("image").getAsString());
        }
        groupContact.setIsGroup(1);
        JsonArray members = group.getAsJsonArray("group_members");
        // Each member needs user_user_id, user_name, phone_number, is_admin and a user_image
        // object. user_quickblox and user_image.url may be null.
        for (int i = 0; i < members.size(); i++) {
            JsonObject member = members.get(i).getAsJsonObject();
            Contact participant = new Contact();
            participant.setUserId(member.get("user_user_id").getAsInt());
            participant.setUserName(member.get("user_name").getAsString());
            if (!member.get("user_quickblox").isJsonNull()) {
                participant.setUser_qbId(member.get("user_quickblox").getAsInt());
            }
            JsonObject user_image = member.getAsJsonObject("user_image");
            if (!user_image.get("url").isJsonNull()) {
                participant.setProfilePic(user_image.get("url").getAsString());
            }
            participant.setPhone(member.get("phone_number").getAsString());
            // is_admin is stored as 1 for true and 0 for false.
            dbHelper.insertParticipants(participant, group_id, member.get("is_admin").getAsBoolean() ? 1 : 0);
        }
        // The table is created before the contact row and the first message are written, because
        // the info message is inserted into it.
        dbHelper.createGroupTable(String.valueOf(group_id));
        // The group is inserted like any other contact, with isGroup 1 telling it apart. Phone and
        // email were never set on groupContact.
        dbHelper.insertOrUpdateContact(groupContact.getUserId(), groupContact.getUserName(), groupContact.getProfilePic(), groupContact.getPhone(), groupContact.getEmail(), groupContact.getUser_qbId(), "0", groupContact.getIsGroup());

        // Timestamps are in UTC with millisecond precision and a literal 'Z', in the shape
        // yyyy-MM-ddTHH:mm:ss.SSSZ. The created and updated times are equal.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = df.format(Calendar.getInstance().getTime());
        MessageModel messageModel = new MessageModel();
        messageModel.setMessageType("info");
        // The resource string is followed directly by the group name, with no separator added
        // here.
        messageModel.setMessageText(getString(R.string.group_created) + groupContact.getUserName());
        messageModel.setConversationId(group_id);
        messageModel.setCreateAt(date);
        messageModel.setUpdateAt(date);
        messageModel.setReceiver_id(group_id);
        // The sender is the current user's id from preferences, shown as "You" with the user's own
        // picture.
        messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
        messageModel.setCurrentUser(true);
        messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
        messageModel.setSenderName("You");
        dbHelper.insertGroupChatData(messageModel, String.valueOf(group_id));

        EventBus.getDefault().post(new FinishAddContactForGroupAcvtivity());
        EventBus.getDefault().post(new RefreshChatListFragment());
        Intent intent = new Intent(this, UserChatActivity.class);
        // Passes the group Contact, with isGroup set, as the chat's "contact" extra.
        intent.putExtra("contact", groupContact);
        startActivity(intent);
        finish();
    }

    /**
     * The org.json object and array callbacks do nothing here.
     */
    @Override
    public void onJsonObjectSuccess(JSONObject jsonObject) {
    }

    @Override
    public void onJsonArrarSuccess(JSONArray jsonArray) {
    }

    @Override
    public void onFailure(String error) {
        dialog.dismiss();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }
}
