/*
 * Shows the profile screen for the one-to-one contact or group passed in as the "contact"
 * parcelable extra: shared media, call buttons, block, report and delete actions, and for groups
 * the participant list with admin, add, remove and exit actions. onCreate binds the views and
 * reads block status, membership and admin rights from the local SQLite helper. For groups it
 * starts LoadAllUserData to fill contactArrayList in the background. Most actions show a progress
 * dialog stored in the shared dialog field, send a request through CallWebService with this
 * activity as the callback, and the matching callback dismisses that dialog, updates the database
 * and posts EventBus events so other screens refresh or close. Blocking and unblocking also
 * rewrite the chat server's "public" privacy list. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.taltafen.nwouser.chat.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.AllParticipantsAdapter;
import com.taltafen.nwouser.chat.adapters.UserChatExchangeAdapter;
import com.taltafen.nwouser.chat.call.CallActivity;
import com.taltafen.nwouser.chat.call.PermissionsActivity;
import com.taltafen.nwouser.chat.interfaces.Add_new_participants_interface;
import com.taltafen.nwouser.chat.interfaces.Block_Unblock_interface;
import com.taltafen.nwouser.chat.interfaces.ExitGroupInterface;
import com.taltafen.nwouser.chat.interfaces.MakeorRemoveAsAdmin;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.interfaces.ParticipantsLongClickPressed;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListener;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.chat.model.Participant;
import com.taltafen.nwouser.chat.services.CallService;
import com.taltafen.nwouser.chat.utils.Consts;
import com.taltafen.nwouser.chat.utils.HeaderView;
import com.taltafen.nwouser.chat.utils.PermissionsChecker;
import com.taltafen.nwouser.chat.utils.PushNotificationSender;
import com.taltafen.nwouser.chat.utils.WebRtcSessionManager;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.Config;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.ClearChat;
import com.taltafen.nwouser.common.utils.FinishUserChatAcvtivity;
import com.taltafen.nwouser.common.utils.FinishUserChatProfileAcvtivity;
import com.taltafen.nwouser.common.utils.FinishUserSecondChatAcvtivity;
import com.taltafen.nwouser.common.utils.GotoUserChatProfile;
import com.taltafen.nwouser.common.utils.RefreshChatListFragment;
import com.taltafen.nwouser.common.utils.UpdatedUserMessageList;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivacyListsManager;
import com.quickblox.chat.model.QBPrivacyList;
import com.quickblox.chat.model.QBPrivacyListItem;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the listener interfaces itself so it can be passed as the result target to
 * CallWebService and the participant adapter; the server results for block, report, admin changes,
 * add, remove and exit all come back into methods of this class.
 */
public class UserChatProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, RecyclerViewListener, View.OnClickListener,ParticipantsLongClickPressed,CallBackInterface,Add_new_participants_interface,Block_Unblock_interface ,MakeorRemoveAsAdmin ,ExitGroupInterface{
    /**
     * Only the two header views are injected by ButterKnife.bind in onCreate; every other view is
     * looked up with findViewById.
     */
    @BindView(R.id.float_header_view)
    HeaderView floatHeaderView;
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar_header_view)
    HeaderView toolbarHeaderView;
    /**
     * True while toolbarHeaderView is hidden. onOffsetChanged reads it so it changes visibility
     * only when the app bar crosses the fully collapsed point, not on every scroll step.
     */
    private boolean isHideToolbarView = false;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Subject of the screen, read from the intent extras. For a group, getUserId holds the group
     * id: it is passed as the group id to the admin, remove, exit and delete calls and used as the
     * conversation id of info messages.
     */
    private Contact contact;
    private UserPreference userPreference;
    /**
     * Shared media for this conversation, set by setUpData; the shared media click reads its size,
     * so setUpData must have run first.
     */
    private ArrayList<MessageModel> messageArrayList;
    RecyclerView shared_itms_recycleview;
    TextView shared_media_count;
    LinearLayout ll_shared_media_count;

    ImageView message_user;
    ImageView video_call;
    ImageView voice_call;
    ImageView back_profile_button;
    AppCompatTextView user_mobile_number;
    private DbHelper mDbHandler;
    /**
     * Checks the call permissions when the voice or video button is tapped.
     */
    private PermissionsChecker checker;

    LinearLayout ll_single_contact;
    LinearLayout ll_group_contact;
    RecyclerView participants_recycleview;
    /**
     * Group participants. LoadAllUserData replaces it on each run, and the add and remove
     * callbacks change it in place. It stays null until the first load finishes, and for
     * one-to-one contacts it is never loaded.
     */
    private ArrayList<Participant> contactArrayList;
    private AllParticipantsAdapter adapter;
    private OnRecyclerViewItemClickListener listener;
    TextView participants_count;
    CardView block_user;
    TextView block_user_textview;
    CardView exit_user_from_group;
    CardView delete_group;
    CardView report_spam;
    private LinearLayout add_participants;
    /**
     * Taken from QBChatService in onCreate; the block and unblock confirmation handlers read,
     * delete, create and apply the "public" list through it.
     */
    QBPrivacyListsManager privacyListsManager;
    /**
     * Index into contactArrayList of the participant whose popup was opened last; -1 until the
     * first long press. The popup handlers and the removal success callback all read it.
     */
    private int postion_click=-1;
    /**
     * Single progress dialog shared by all actions: each action stores a new dialog here before
     * its request, and the matching callback dismisses whatever dialog is stored here at that
     * moment.
     */
    private MaterialDialog dialog;
    /**
     * Static reference to the running screen, set in onCreate.
     */
    public static UserChatProfileActivity instance;

    ImageView profile_dp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_chat_profile);
        // Must follow setContentView so the @BindView header fields resolve before bindTo is
        // called on them below.
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        instance=UserChatProfileActivity.this;
        privacyListsManager = QBChatService.getInstance().getPrivacyListsManager();
        // Registers the @Subscribe methods onStartProgress and Killit; onDestroy removes the
        // registration.
        EventBus.getDefault().register(this);
        // Must be set before setUpData and the blocked-status query below, because both use the
        // database helper.
        mDbHandler = ApplicationGlobal.getInstance().getmDbHelperInstance();

        // The rest of onCreate dereferences contact, so callers must supply a "contact" extra.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                contact = extras.getParcelable("contact");
            } catch (NullPointerException ex) {
            }
        }
        checker = new PermissionsChecker(getApplicationContext());
        collapsingToolbarLayout =  findViewById(R.id.collapsing_toolbar);
        profile_dp= findViewById(R.id.profile_dp);
        profile_dp.setOnClickListener(this);
        appBarLayout = findViewById(R.id.appBarLayout);
        // A single space as the collapsing title keeps the layout from showing its own title text;
        // the capitalized name is shown by the two header views instead.
        collapsingToolbarLayout.setTitle(" ");
        user_mobile_number =  findViewById(R.id.user_mobile_number);
        user_mobile_number.setText(contact.getPhone());
        toolbarHeaderView.bindTo(Config.capitalizeString(contact.getUserName()), "");
        floatHeaderView.bindTo(Config.capitalizeString(contact.getUserName()), "");

        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.expandedappbar);
        appBarLayout.addOnOffsetChangedListener(this);

        // The signature built from the current time gives a new cache key on every load, so Glide
        // fetches the picture again instead of reusing a cached copy.
        Glide.with(UserChatProfileActivity.this).load(ApplicationGlobal.BASE_URL + contact.getProfilePic()).apply(new RequestOptions()
                .fitCenter()
                .centerCrop()
                .centerInside()
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .placeholder(R.drawable.profileplaceholder)
        ).into(profile_dp);

        shared_itms_recycleview=  findViewById(R.id.shared_itms_recycleview);
        shared_media_count=  findViewById(R.id.shared_media_count);
        ll_shared_media_count= findViewById(R.id.ll_shared_media_count);
        ll_shared_media_count.setOnClickListener(this);

        message_user= findViewById(R.id.message_user);
        voice_call=  findViewById(R.id.voice_call);
        video_call=  findViewById(R.id.video_call);
        message_user.setOnClickListener(this);
        voice_call.setOnClickListener(this);
        video_call.setOnClickListener(this);

        back_profile_button=  findViewById(R.id.back_profile_button);
        back_profile_button.setOnClickListener(this);


        ll_single_contact=  findViewById(R.id.ll_single_contact);
        ll_group_contact=  findViewById(R.id.ll_group_contact);
        participants_count =  findViewById(R.id.participants_count);
        participants_recycleview=  findViewById(R.id.participants_recycleview);
        block_user= findViewById(R.id.block_user);
        block_user.setOnClickListener(this);
        block_user_textview=  findViewById(R.id.block_user_textview);
        // isUserBlocked returns a long: 1 shows "Unblock", any other value shows "Block". The
        // label only reflects the stored status; the block button handler reads the database again
        // rather than the label.
        long  isBlockedCheck=mDbHandler.isUserBlocked(String.valueOf(contact.getUserId()));
        if(isBlockedCheck==1){
            block_user_textview.setText("Unblock");
        }
        else {
            block_user_textview.setText("Block");
        }

        exit_user_from_group= findViewById(R.id.exit_user_from_group);
        exit_user_from_group.setOnClickListener(this);
        delete_group= findViewById(R.id.delete_group);
        delete_group.setOnClickListener(this);
        report_spam= findViewById(R.id.report_spam);
        report_spam.setOnClickListener(this);
        // The vertical layout manager is attached now; the adapter is attached later by
        // LoadAllUserData.onPostExecute.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        participants_recycleview.setLayoutManager(layoutManager);

        add_participants =  findViewById(R.id.add_participants);
        add_participants.setOnClickListener(this);

        // setUpData also assigns userPreference, which the membership check and the amIAdmin call
        // below read, so it must run before them.
        setUpData();

        // For a group where the current user has no participant row, only "delete group" is
        // offered. A member gets "exit group". One-to-one contacts get "block" instead of both.
        if (contact.getIsGroup() == 1) {
            //check i am part of group
            Participant isparticipant = mDbHandler.isPaticipants_in_group(userPreference.getIntData("id"), contact.getUserId());
            if (isparticipant == null) {
                //i am not part of this group
                exit_user_from_group.setVisibility(View.GONE);
                block_user.setVisibility(View.GONE);
                delete_group.setVisibility(View.VISIBLE);
            } else {
                exit_user_from_group.setVisibility(View.VISIBLE);
                block_user.setVisibility(View.GONE);
                delete_group.setVisibility(View.GONE);
            }

        } else {
            exit_user_from_group.setVisibility(View.GONE);
            block_user.setVisibility(View.VISIBLE);
            delete_group.setVisibility(View.GONE);
        }

        // LoadAllUserData runs asynchronously, so contactArrayList can still be null when onCreate
        // returns.
        if (contact.getIsGroup() == 1) {
            ll_single_contact.setVisibility(View.GONE);
            ll_group_contact.setVisibility(View.VISIBLE);
            new LoadAllUserData().execute();

        } else {
            ll_single_contact.setVisibility(View.VISIBLE);
            ll_group_contact.setVisibility(View.GONE);
        }

        // Handed to every participant adapter created in onPostExecute; the item callback only
        // compares the position with the list size.
        listener = new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int id) {
                if (contactArrayList!= null && contactArrayList.size() > position) {
                }
            }

            @Override
            public void onReycleViewItemClickedtoDelete(int count, boolean istoShowForwardIcon) {

            }
        };
       // The add-participants row is visible only when amIAdmin(conversation id, my id) returns
       // true; the check runs for one-to-one contacts as well.
       if(mDbHandler.amIAdmin(contact.getUserId(),userPreference.getIntData("id"))){
           add_participants.setVisibility(View.VISIBLE);
       }
       else {
           add_participants.setVisibility(View.GONE);
       }
    }

    static UserChatProfileActivity getInstance(){
        if(instance==null){
            instance = new UserChatProfileActivity();
        }
        return instance;
    }
    /**
     * Loads the shared messages between the contact and the current user. An exception here is
     * swallowed. If it happens before the list is created, messageArrayList stays null and the UI
     * step below falls into its NullPointerException catch.
     */
    private void setUpData() {
        try {
            userPreference = ApplicationGlobal.getInstance().getPreference();
            messageArrayList = new ArrayList<>();
            if (mDbHandler != null) {
                messageArrayList = mDbHandler.getUserSharedMessageList(contact.getUserId(), userPreference.getIntData("id"));
            }

        } catch (Exception ex) {
        }
        // The new thread only posts the Runnable; the RecyclerView setup itself runs on the main
        // thread through runOnUiThread.
        new Thread() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (shared_itms_recycleview != null) {
                                LinearLayoutManager layoutManager = new LinearLayoutManager(UserChatProfileActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                shared_itms_recycleview.setLayoutManager(layoutManager);
                                UserChatExchangeAdapter imageAdapter = new UserChatExchangeAdapter(UserChatProfileActivity.this, messageArrayList);
                                shared_itms_recycleview.setAdapter(imageAdapter);
                                shared_itms_recycleview.setItemAnimator(new DefaultItemAnimator());
                                // Shows the number of shared items, so three stored messages show
                                // "3".
                                shared_media_count.setText("" + messageArrayList.size());
                            }
                        } catch (NullPointerException ex) {

                        }

                    }
                });
            }
        }.start();

    }


    /**
     * Long presses on the current user's own row are ignored. For any other row the popup opens
     * and pos is stored, which is in time because a menu click can only arrive after this method
     * returns.
     */
    @Override
    public void LongClickPressed( int pos,View view) {
        if(contactArrayList.get(pos).getUserId()!= userPreference.getIntData("id")) {
            showPopup(view,pos);
            postion_click=pos;
        }
    }

    /**
     * Shows the add-participant progress dialog when a GotoUserChatProfile event is posted; it is
     * stored in dialog, where onNew_participants_interfaceSuccess and
     * onNew_participants_interfaceFailure dismiss it.
     */
    @Subscribe
    public  void onStartProgress(GotoUserChatProfile event){
        dialog = new MaterialDialog.Builder(UserChatProfileActivity.this).title(R.string.add_participant).content(R.string.please_wait).progress(true, 0).progressIndeterminateStyle(true).show();

    }

    /**
     * Item ids 1 to 4 select the branches of onOptionsItemSelected. Items 3 and 4 are added only
     * when the current user is a group admin, and the label of item 3 depends on whether the
     * pressed participant is already an admin.
     */
    public void showPopup(View v, int pos) {
        PopupMenu popup = new PopupMenu(this, v,Gravity.RIGHT);
        // Routes popup clicks into onOptionsItemSelected, so popup items and action bar items
        // share one switch on item id.
        popup.setOnMenuItemClickListener(this::onOptionsItemSelected);

        popup.getMenu().add(0,1,1,"Message "+ contactArrayList.get(pos).getUserName());
        popup.getMenu().add(0,2,2,"View "+ contactArrayList.get(pos).getUserName());


        if (mDbHandler.amIAdmin(contact.getUserId(),userPreference.getIntData("id"))) {
            if (mDbHandler.amIAdmin(contact.getUserId(),contactArrayList.get(pos).getUserId())) {
                popup.getMenu().add(0,3,3,"Remove as admin");
            } else {
                popup.getMenu().add(0,3,3,"Make group admin");
            }
            popup.getMenu().add(0,4,4,"Remove " + contactArrayList.get(pos).getUserName());
        }

        popup.show();
    }


    /**
     * Every popup branch reads contactArrayList at postion_click, so the list must not be
     * reordered or reloaded between the long press and the menu click.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Closes any open chat screens through EventBus, copies the participant's fields into
            // a Contact because UserChatActivity reads a "contact" extra, opens that chat and
            // finishes this profile.
            case 1:
                //case for message
                EventBus.getDefault().post(new FinishUserChatAcvtivity());
                EventBus.getDefault().post(new FinishUserSecondChatAcvtivity());
                com.taltafen.nwouser.chat.model.Participant user=contactArrayList.get(postion_click);
                com.taltafen.nwouser.chat.model.Contact argcontact=new com.taltafen.nwouser.chat.model.Contact();
                argcontact.setUserName(user.getUserName());
                argcontact.setPhone(user.getPhone());
                argcontact.setProfilePic(user.getProfilePic());
                argcontact.setUserId(user.getUserId());
                argcontact.setUser_qbId(user.getUser_qbId());
                argcontact.setIsGroup(user.getIsGroup());
                Intent intent=new Intent(this,UserChatActivity.class);
                intent.putExtra("contact",argcontact);
                startActivity(intent);
                finish();


                return super.onOptionsItemSelected(item);
            // Opens a second profile screen for the participant on top of this one; this screen
            // stays in the back stack.
            case 2:
                //case for view
                Participant user1=contactArrayList.get(postion_click);
                com.taltafen.nwouser.chat.model.Contact argcontact1=new com.taltafen.nwouser.chat.model.Contact();
                argcontact1.setUserName(user1.getUserName());
                argcontact1.setPhone(user1.getPhone());
                argcontact1.setProfilePic(user1.getProfilePic());
                argcontact1.setUserId(user1.getUserId());
                argcontact1.setUser_qbId(user1.getUser_qbId());
                argcontact1.setIsGroup(user1.getIsGroup());
                Intent intent1=new Intent(this,UserChatProfileActivity.class);
                intent1.putExtra("contact",argcontact1);
                startActivity(intent1);

                Toast.makeText(ApplicationGlobal.getInstance().getApplicationContext(), "opt1 clicked", Toast.LENGTH_LONG).show();
                return true;
            // Chooses the request from the participant's current admin flag in the database: an
            // admin is demoted, anyone else is promoted. The result arrives in madeAsGroupAdmin,
            // removeAsGroupAdmin or makeorRemoveAsAdminFailure, each of which dismisses this
            // dialog.
            case 3:
                //case for make group admin or remove as group admin
                dialog = new MaterialDialog.Builder(UserChatProfileActivity.this).content(R.string.please_wait).progress(true, 0).progressIndeterminateStyle(true).show();
                if(mDbHandler.amIAdmin(contact.getUserId(),contactArrayList.get(postion_click).getUserId())){
                    CallWebService.getInstance(UserChatProfileActivity.this,true,false).remove_as_group_admin(String.valueOf(contact.getUserId()),String.valueOf(contactArrayList.get(postion_click).getUserId()),UserChatProfileActivity.this);
                }
                else {
                    CallWebService.getInstance(UserChatProfileActivity.this,true,false).make_group_admin(String.valueOf(contact.getUserId()),String.valueOf(contactArrayList.get(postion_click).getUserId()),UserChatProfileActivity.this);
                }

                Toast.makeText(ApplicationGlobal.getInstance().getApplicationContext(), "opt2 clicked", Toast.LENGTH_LONG).show();
                return true;
            // Removal is sent only after a participant has been long-pressed. Its success is
            // handled by onJsonObjectSuccess(JsonObject), which reads postion_click again.
            case 4:
                //case for remove participants from group
                if(postion_click!=-1){
                    dialog = new MaterialDialog.Builder(UserChatProfileActivity.this).title(R.string.removing).content(R.string.please_wait).progress(true, 0).progressIndeterminateStyle(true).show();
                    CallWebService.getInstance(UserChatProfileActivity.this, true, false).
                            remove_participant_from_group(String.valueOf(contact.getUserId()),
                                    String.valueOf(contactArrayList.get(postion_click).getUserId()),UserChatProfileActivity.this);
                }

                Toast.makeText(ApplicationGlobal.getInstance().getApplicationContext(), "opt3 clicked", Toast.LENGTH_LONG).show();
                return true;
            // Returning false leaves any other menu id to normal menu handling.
            default:
                return false;
        }

    }

    @Override
    public void onJsonObjectSuccess(JSONObject object) {

    }

    @Override
    public void onJsonArrarSuccess(JSONArray array) {

    }

    /**
     * Dismisses the progress dialog only; no message is shown.
     */
    @Override
    public void onFailure(String message) {
           dialog.dismiss();
    }

    /**
     * Deletes the participant at postion_click locally and writes a "You removed" info message.
     * postion_click must still index that participant here, because the row delete, the message
     * text and the list removal all read it.
     */
    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {
        dialog.dismiss();
        // deleteParticiant returns a row count. Only a positive result writes the info message and
        // removes the row from the list; otherwise the screen stays unchanged.
        long result=mDbHandler.deleteParticiant(contact.getUserId(), contactArrayList.get(postion_click).getUserId());
        if(result>0){
            MessageModel messageModel = new MessageModel();
            messageModel.setMessageType("info");
            // unescapeJava turns Java escape sequences in the text, such as a backslash followed
            // by n, into the characters they stand for.
            messageModel.setMessageText(StringEscapeUtils.unescapeJava("You removed " + contactArrayList.get(postion_click).getUserName()));
            messageModel.setConversationId(contact.getUserId());
            // The literal 'Z' is only correct because the formatter's zone is set to UTC on the
            // next statement; the result has the pattern yyyy-MM-ddTHH:mm:ss.SSSZ.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String createdAt = df.format(Calendar.getInstance().getTime());
            messageModel.setCreateAt(createdAt);
            messageModel.setUpdateAt(createdAt);
            messageModel.setReceiver_id(contact.getUserId());
            messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
            messageModel.setCurrentUser(true);
            messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
            messageModel.setSenderName("You");
            // Writes the info message into the group's chat data keyed by the group id. A positive
            // id posts UpdatedUserMessageList so an open chat can reload its messages.
            long temp_id=mDbHandler.insertGroupChatData(messageModel,String.valueOf(contact.getUserId()));
            if(temp_id>0){
                EventBus.getDefault().post(new UpdatedUserMessageList());
            }
            // The chat list refresh is posted whether or not the info message was stored.
            EventBus.getDefault().post(new RefreshChatListFragment());
            // remove(int) drops the entry by index. postion_click must still point at the removed
            // participant here, since nothing else locates it.
            contactArrayList.remove(postion_click);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNew_participants_interfaceFailure(String message) {
         // Dismisses the add-participant progress dialog and shows the server's message.
         dialog.dismiss();
        Toast.makeText(UserChatProfileActivity.this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * For each selected user this stores a participant row, appends a non-admin Participant to the
     * displayed list, and builds the names for one info message. For a selection of A, B and C,
     * group_members becomes "A and B and C".
     */
    @Override
    public void onNew_participants_interfaceSuccess(JsonObject jobj,ArrayList<Contact> selected_usersList,String group_id) {
        dialog.dismiss();
        String group_members=null;
        for(int i=0; i<selected_usersList.size(); i++){
            // group_id must be a decimal integer string; Integer.parseInt throws
            // NumberFormatException otherwise, before any later user is stored.
            mDbHandler.insertParticipants(selected_usersList.get(i),Integer.parseInt(group_id),0);
            if(group_members==null){
                group_members=String.valueOf(selected_usersList.get(i).getUserName());
            }
            else {
                group_members=group_members+" and "+ selected_usersList.get(i).getUserName();
            }
            Participant participant=new Participant();
            participant.setUserId(selected_usersList.get(i).getUserId());
            participant.setUserName(selected_usersList.get(i).getUserName());
            participant.setPhone(selected_usersList.get(i).getPhone());
            participant.setProfilePic(selected_usersList.get(i).getProfilePic());
            participant.setEmail(selected_usersList.get(i).getEmail());
            participant.setUser_qbId(selected_usersList.get(i).getUser_qbId());
            participant.setIsAdmin(0);
            participant.setGroup_id(Integer.parseInt(group_id));
            contactArrayList.add(participant);
        }
        // Participants were appended to the same list the adapter shows, so one
        // notifyDataSetChanged after the loop refreshes all of them.
        adapter.notifyDataSetChanged();
        MessageModel messageModel = new MessageModel();
        messageModel.setMessageType("info");
        // The text is the addInGroup string resource, a space, then the joined names.
        messageModel.setMessageText(StringEscapeUtils.unescapeJava(getResources() .getString(R.string.addInGroup) + " " + group_members));
        messageModel.setConversationId(contact.getUserId());
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String createdAt = df.format(Calendar.getInstance().getTime());
        messageModel.setCreateAt(createdAt);
        messageModel.setUpdateAt(createdAt);
        messageModel.setReceiver_id(contact.getUserId());
        messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
        messageModel.setCurrentUser(true);
        messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
        messageModel.setSenderName("You");
        // Same store-and-notify step as the removal path, but unlike removal and exit no
        // RefreshChatListFragment is posted here.
        long temp_id=mDbHandler.insertGroupChatData(messageModel,String.valueOf(contact.getUserId()));
        if(temp_id>0){
            EventBus.getDefault().post(new UpdatedUserMessageList());
        }
    }

    @Override
    public void Block(JsonElement jsonElement) {
        // After a confirmed block, the label becomes "Unblock" and the stored status becomes 1, so
        // the next tap on the block card takes the unblock branch, which reads that stored status.
        dialog.dismiss();
        block_user_textview.setText("Unblock");
        mDbHandler.update_block_status( String.valueOf(contact.getUserId()),1);

    }

    @Override
    public void Unblock(JsonElement jsonElement) {
        // Reverse of Block: the label returns to "Block" and the stored status becomes 0.
        dialog.dismiss();
        block_user_textview.setText("Block");
        mDbHandler.update_block_status( String.valueOf(contact.getUserId()),0);

    }

    @Override
    public void Block_Unblock_Failure(String error) {
         // On failure the stored status and the label are left as they were, and the server's
         // error is shown.
         dialog.dismiss();
        Toast.makeText(UserChatProfileActivity.this,error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void ReportSpam(JsonElement jsonElement) {
        // A confirmed spam report also marks the contact blocked (status 1), deletes the local
        // conversation by its conversation id and posts ClearChat so an open chat can empty
        // itself.
        dialog.dismiss();
        mDbHandler.update_block_status( String.valueOf(contact.getUserId()),1);
        mDbHandler.deleteConversation(contact.getConversationId());
        EventBus.getDefault().post(new ClearChat());
    }

    /**
     * Changes the local admin flag only when the response's "success" is not JSON null and is
     * true. A positive row count reloads the participants, so popup labels built from the database
     * match the new role. The exit flow also sends a promotion whose result lands here.
     */
    @Override
    public void madeAsGroupAdmin(JsonObject response ,String group_id,String UserId) {
        dialog.dismiss();
        if(!response.get("success").isJsonNull()) {
            if (response.get("success").getAsBoolean()) {
                long result3 = mDbHandler.makeas_groupAdmin(Integer.parseInt(group_id), Integer.parseInt(UserId));
                if(result3>0){
                    new LoadAllUserData().execute();
                }

            }
        }
    }

    /**
     * Mirror of madeAsGroupAdmin: clears the admin flag and reloads the participant list on a
     * positive row count.
     */
    @Override
    public void removeAsGroupAdmin(JsonObject rsponse,String group_id, String userId) {
        dialog.dismiss();
        if(!rsponse.get("success").isJsonNull()) {
            if (rsponse.get("success").getAsBoolean()) {

                long result4 = mDbHandler.remove_as_groupAdmin(Integer.parseInt(group_id), Integer.parseInt(userId));
                if(result4>0){
                    new LoadAllUserData().execute();
                }
            }
        }
    }

    @Override
    public void makeorRemoveAsAdminFailure(String msg) {
        // Dismisses the progress dialog only; the admin flag is not changed.
        dialog.dismiss();
    }

    /**
     * Deletes the current user's own participant row for this group. When that succeeds, the
     * buttons switch to the non-member layout that onCreate shows (delete only), an info message
     * "You exit group" is stored, ApplicationGlobal records this conversation id, the chat screens
     * are told to refresh and the participant list is reloaded.
     */
    @Override
    public void onExitGroupSuccess(JsonObject object, String group_id) {
        dialog.dismiss();
        long result2 = mDbHandler.deleteParticiant(contact.getUserId(), userPreference.getIntData("id"));
        if (result2 > 0) {
            delete_group.setVisibility(View.VISIBLE);
            exit_user_from_group.setVisibility(View.GONE);
            block_user.setVisibility(View.GONE);
            MessageModel messageModel = new MessageModel();
            messageModel.setMessageType("info");
            messageModel.setMessageText(StringEscapeUtils.unescapeJava("You exit group"));
            messageModel.setConversationId(contact.getUserId());
            ApplicationGlobal.getInstance().setReceived_conversationId(contact.getUserId());
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String createdAt = df.format(Calendar.getInstance().getTime());
            messageModel.setCreateAt(createdAt);
            messageModel.setUpdateAt(createdAt);
            messageModel.setReceiver_id(userPreference.getIntData("id"));
            messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
            messageModel.setCurrentUser(true);
            messageModel.setUserProfilePic(ApplicationGlobal.getInstance().getPreference().getStringData("image"));
            messageModel.setSenderName("You");
            long temp_id=mDbHandler.insertGroupChatData(messageModel,String.valueOf(contact.getUserId()));
            if(temp_id>0){
                EventBus.getDefault().post(new UpdatedUserMessageList());
            }
            EventBus.getDefault().post(new RefreshChatListFragment());
            new LoadAllUserData().execute();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onExitFailure(String msg) {
        // Dismisses the progress dialog only; membership and buttons stay unchanged.
        dialog.dismiss();
    }

    /**
     * Loads the group's participants from the database on a background thread and shows them on
     * the main thread. It runs from onCreate for groups and again after admin changes and exit.
     */
    class LoadAllUserData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting all participants of the group from SQLite
         */
        protected String doInBackground(String... args) {
            // The field is replaced, not filled, so an adapter created earlier keeps showing the
            // old list; onPostExecute therefore builds a new adapter for each load.
            contactArrayList = mDbHandler.getAllParticipants(String.valueOf(contact.getUserId()));
            return null;
        }

        /**
         * showing the participants list after getting it from SQLite
         */
        protected void onPostExecute(String result) {
            // When the load returns an empty list, the RecyclerView keeps its previous adapter and
            // the count text is not changed.
            if (!contactArrayList.isEmpty()) {
                try {
                    adapter = new AllParticipantsAdapter(UserChatProfileActivity.this, contactArrayList);
                    // Each new adapter gets the same listener built in onCreate.
                    adapter.setOnItemClickListener(listener);
                    participants_recycleview.setAdapter(adapter);
                    participants_count.setText(""+contactArrayList.size());
                } catch (NullPointerException ex) {

                }
            }
        }
    }

    /**
     * Shows the compact toolbar header only when the app bar is fully collapsed. With a scroll
     * range of 400, offset -400 gives 1.0 and shows it, and offset -200 gives 0.5 and hides it. If
     * the range is 0, 0/0 is NaN, both comparisons fail and nothing changes.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        if (percentage == 1f && isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            isHideToolbarView = !isHideToolbarView;

        } else if (percentage < 1f && !isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.GONE);
            isHideToolbarView = !isHideToolbarView;
        }

    }

    @Override
    public void itemClickListener(String imageuri) {

    }
    /**
     * Images, gifs and videos open in ViewActivity with the message and contact. Documents open in
     * an external app. Any other message type is ignored.
     */
    @Override
    public void itemClickListener(MessageModel messageModel) {
        MessageModel message = messageModel;
        if (message.getMessageType().equals("image") || message.getMessageType().equals("gif") || message.getMessageType().equals("video")) {
            Intent viewItem=new Intent(UserChatProfileActivity.this,ViewActivity.class);
            viewItem.putExtra("message",message);
            viewItem.putExtra("contact",contact);
            startActivity(viewItem);
        }
        if (message.getMessageType().equals("doc")) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                String type = "application/*";
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String filepath;
                // A stored path that already contains the external storage root is used as it is;
                // any other path is treated as relative to that root, so "Docs/a.pdf" becomes root
                // + "/Docs/a.pdf".
                if (message.getFilePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    filepath = message.getFilePath();
                } else {
                    filepath = Environment.getExternalStorageDirectory() + "/" + message.getFilePath();
                }

                Uri uri = FileProvider.getUriForFile(this, "com.taltafen.nwouser.provider", new File(filepath));
                intent.setDataAndType(uri, type);
                startActivity(intent);

            } else {
                String filepath;
                if (message.getFilePath().contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                    filepath = message.getFilePath();
                } else {
                    filepath = Environment.getExternalStorageDirectory() + "/" + message.getFilePath();
                }
                // Older versions pass a plain File to openFile, which chooses a MIME type from the
                // file name.
                openFile(new File(filepath));
            }
        }
    }

    /**
     * Picks the MIME type by testing substrings of the whole path in a fixed order, and the first
     * match wins. contains matches anywhere, so "/x/report.docx" hits the ".doc" test first and
     * gets application/msword. ActivityNotFoundException, thrown when no app handles the type,
     * becomes a toast.
     */
    private void openFile(File url) {
        try {
            Uri uri = Uri.fromFile(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                // Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                // PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                // Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                // Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                // ZIP or RAR archive
                intent.setDataAndType(uri, "application/x-wav");
            } else if (url.toString().contains(".rtf")) {
                // RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                // WAV audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                // GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                // JPG or PNG file
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                // Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") || url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                // Video files
                intent.setDataAndType(uri, "video ");
            } else {
                // Unknown extension
                intent.setDataAndType(uri, " ");
            }

            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One handler serves every clickable view by comparing identity with the stored fields. The
     * checks are separate ifs, and each view matches at most one field.
     */
    @Override
    public void onClick(View view) {
        // ShowMedia opens only when at least one shared message was loaded; otherwise a "No Media
        // Shared" toast appears.
        if(view==ll_shared_media_count){
            if(messageArrayList.size()==0){
                Toast.makeText(UserChatProfileActivity.this,"No Media Shared",Toast.LENGTH_SHORT).show();
            }
            else {
                Intent i=new Intent(UserChatProfileActivity.this,ShowMedia.class);
                i.putExtra("contact", contact);
                startActivity(i);
            }

        }
        // Posts three finish events before opening the chat. This activity is also subscribed to
        // FinishUserChatProfileAcvtivity, so its Killit runs during the post as well as the
        // explicit finish() afterwards.
        if(view==message_user){
            Intent intent=new Intent(this,UserChatActivity.class);
            intent.putExtra("contact",contact);
            EventBus.getDefault().post(new FinishUserChatAcvtivity());
            EventBus.getDefault().post(new FinishUserSecondChatAcvtivity());
            EventBus.getDefault().post(new FinishUserChatProfileAcvtivity());
            startActivity(intent);
            finish();
        }
        // The login check and the permission check are separate steps. Voice checks only element 1
        // of Consts.PERMISSIONS, video checks the whole array, and the flag passed to
        // startPermissionsActivity tells which check was done.
        if(view==voice_call){
            if (isLoggedInChat()) {
                startCall(false);
            }
            if (checker.lacksPermissions(Consts.PERMISSIONS[1])) {
                startPermissionsActivity(true);
            }
        }
        if(view==video_call){
            if (isLoggedInChat()) {
                startCall(true);
            }
            if (checker.lacksPermissions(Consts.PERMISSIONS)) {
                startPermissionsActivity(false);
            }
        }
        if(view==back_profile_button){
            finish();
        }
        // Passes the current participant list so the next screen can tell who is already in the
        // group; it relies on LoadAllUserData having finished.
        if(view==add_participants){
            Intent intent=new Intent(UserChatProfileActivity.this,AddNewParticipantsActivity.class);
            intent.putExtra("contact",contact);
            intent.putParcelableArrayListExtra("participants", contactArrayList);
            startActivity(intent);
        }
        // Reads the block status from the database on each tap and offers unblock for status 1,
        // block otherwise.
        if(view==block_user){
            long  isBlockedCheck=mDbHandler.isUserBlocked(String.valueOf(contact.getUserId()));
            if(isBlockedCheck==1){
                String content="UnBlock " +contact.getUserName()+" to send a message ";
                new MaterialDialog.Builder(UserChatProfileActivity.this)
                        .content(content)
                        .positiveText(R.string.unblock_text)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                                // The server request is sent first, and the privacy list is edited
                                // right after it in the same callback, without waiting for the
                                // server's answer.
                                dialog = new MaterialDialog.Builder(UserChatProfileActivity.this).content(R.string.wait_string).progress(true, 0).progressIndeterminateStyle(true).show();
                                CallWebService.getInstance(UserChatProfileActivity.this,true,false).UnbockUser(contact.getUserId(),UserChatProfileActivity.this);
                                // If fetching the "public" list fails, the error is only printed,
                                // privacyList stays null and no privacy list change is made.
                                QBPrivacyList privacyList=null;
                                try {
                                    privacyList=privacyListsManager.getPrivacyList("public");
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                } catch (XMPPException.XMPPErrorException e) {
                                    e.printStackTrace();
                                } catch (SmackException.NoResponseException e) {
                                    e.printStackTrace();
                                }
                                if(privacyList!=null){
                                    // Drop this contact's entry from the privacy list and re-create it
                                    ArrayList<QBPrivacyListItem> privacyListItems = (ArrayList<QBPrivacyListItem>) privacyList.getItems();
                                    int pos = -1;
                                    int count = 0;

                                    // Each item's value is read as a number up to its first "-",
                                    // so "42" and "42-x" both compare as 42 against the contact's
                                    // user_qbId. pos keeps the index of the last match, -1 when
                                    // none matches and nothing is removed. A value
                                    // that does not start with digits makes parseInt throw
                                    // NumberFormatException, and none of the catches here handle
                                    // it.
                                    for (Iterator itr = privacyListItems.iterator(); itr.hasNext();) {
                                        Object o = itr.next();
                                        if (o instanceof QBPrivacyListItem) {
                                            int qB_id = Integer.parseInt(((QBPrivacyListItem) o).getValueForType().split("-")[0]);
                                            if (qB_id == contact.getUser_qbId()) {
                                                pos = count;
                                            }
                                           count++;
                                        }
                                    }

                                    // remove(int) drops the item by index; with no match the list
                                    // is stored back unchanged.
                                    if (pos != -1)
                                        privacyListItems.remove(pos);
                                    privacyList.setItems(privacyListItems);

                                    // The active list is declined and "public" is deleted before
                                    // it is re-created. It is created and applied again only if at
                                    // least one item remains, so removing the only blocked contact
                                    // leaves no "public" list at all.
                                    try {
                                        privacyListsManager.declinePrivacyList();
                                        privacyListsManager.deletePrivacyList("public");
                                        if (privacyList.getItems().size()>=1) {
                                            privacyListsManager.createPrivacyList(privacyList);
                                            privacyListsManager.applyPrivacyList("public");
                                        }
                                    } catch (SmackException.NotConnectedException e) {
                                        e.printStackTrace();
                                    } catch (XMPPException.XMPPErrorException e) {
                                        e.printStackTrace();
                                    } catch (SmackException.NoResponseException e) {
                                        e.printStackTrace();
                                    }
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
            else {
                String content=  "Block "+ contact.getUserName()+" " +getResources().getString(R.string.block_content);
                new MaterialDialog.Builder(UserChatProfileActivity.this)
                        .content(content)
                        .positiveText(R.string.block_text)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                                dialog = new MaterialDialog.Builder(UserChatProfileActivity.this).content(R.string.wait_string).progress(true, 0).progressIndeterminateStyle(true).show();
                                CallWebService.getInstance(UserChatProfileActivity.this,true,false).BlockUser(String.valueOf(contact.getUserId()),UserChatProfileActivity.this);


                                QBPrivacyList privacyList=null;
                                try {
                                    privacyList=privacyListsManager.getPrivacyList("public");
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                } catch (XMPPException.XMPPErrorException e) {
                                    e.printStackTrace();
                                } catch (SmackException.NoResponseException e) {
                                    e.printStackTrace();
                                }
                                // With no existing "public" list, a new one is created with a
                                // single deny item for the contact's chat id, then applied.
                                if(privacyList==null){
                                    QBPrivacyList newprivacyList = new QBPrivacyList();
                                    newprivacyList.setName("public");
                                    ArrayList<QBPrivacyListItem> items = new ArrayList<>();
                                    QBPrivacyListItem userPrivacyItem = new QBPrivacyListItem();
                                    userPrivacyItem.setAllow(false);
                                    userPrivacyItem.setType(QBPrivacyListItem.Type.USER_ID);
                                    userPrivacyItem.setValueForType(String.valueOf(contact.getUser_qbId()));
                                    items.add(userPrivacyItem);
                                    newprivacyList.setItems(items);
                                    try {
                                        privacyListsManager.createPrivacyList(newprivacyList);
                                        privacyListsManager.applyPrivacyList("public");
                                    } catch (SmackException.NotConnectedException e) {
                                        e.printStackTrace();
                                    } catch (XMPPException.XMPPErrorException e) {
                                        e.printStackTrace();
                                    } catch (SmackException.NoResponseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    QBPrivacyList newprivacyList = new QBPrivacyList();
                                    newprivacyList.setName("public");
                                    ArrayList<QBPrivacyListItem> items = (ArrayList<QBPrivacyListItem>) privacyList.getItems();
                                    QBPrivacyListItem userPrivacyItem = new QBPrivacyListItem();
                                    userPrivacyItem.setAllow(false);
                                    userPrivacyItem.setType(QBPrivacyListItem.Type.USER_ID);
                                    userPrivacyItem.setValueForType(String.valueOf(contact.getUser_qbId()));
                                    items.add(userPrivacyItem);
                                    newprivacyList.setItems(items);

                                    try {
                                        privacyListsManager.declinePrivacyList();
                                        privacyListsManager.createPrivacyList(newprivacyList);
                                        privacyListsManager.applyPrivacyList("public");
                                    } catch (SmackException.NotConnectedException e) {
                                        e.printStackTrace();
                                    } catch (XMPPException.XMPPErrorException e) {
                                        e.printStackTrace();
                                    } catch (SmackException.NoResponseException e) {
                                        e.printStackTrace();
                                    }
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

        }
        // The report request is sent only after confirmation; its result is handled in ReportSpam
        // or Block_Unblock_Failure.
        if(view==report_spam){
            new MaterialDialog.Builder(UserChatProfileActivity.this)
                    .content(R.string.report_spam_content)
                    .positiveText(R.string.report_spam_agree)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                            dialog = new MaterialDialog.Builder(UserChatProfileActivity.this).content(R.string.wait_string).progress(true, 0).progressIndeterminateStyle(true).show();
                            CallWebService.getInstance(UserChatProfileActivity.this,true,false).ReportSpam(String.valueOf(contact.getUserId()),UserChatProfileActivity.this);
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
        // Only groups open the name and image editor from the picture; a tap on a one-to-one
        // contact's picture does nothing.
        if(view== profile_dp){
            if(contact.getIsGroup()==1){
                Intent i =new Intent(UserChatProfileActivity.this,Change_group_name_and_image.class);
                i.putExtra("contact", contact);
                startActivity(i);
            }
        }
        // Scans the participants. any_other_admin becomes true if any admin has an id other than
        // the current user's, and random_userId ends as the id of the last participant in list
        // order. For a list of me (admin), 7 and 9, any_other_admin is false and member 9 is
        // promoted before the exit.
        if(view==exit_user_from_group){
            int userId=0;
            int isAdmin=0;
            Iterator<Participant> itr = contactArrayList.iterator();
            boolean any_other_admin=false;
            int count = 0;
            int random_userId=0;
            for (; itr.hasNext();) {
                Object o = itr.next();
                if (o instanceof Participant) {
                    userId = ((Participant) o).getUserId();
                    isAdmin = ((Participant) o).getIsAdmin();
                    random_userId=((Participant) o).getUserId();
                    if(isAdmin==1 &&(userId!=ApplicationGlobal.getInstance().getPreference().getIntData("id"))) {
                        any_other_admin = true;
                    }
                    count++;
                }
            }
            String content= "Exit ( "+ contact.getUserName() +" ) group? ";
            // Copies into final locals because the anonymous dialog callback can only capture
            // effectively final variables.
            boolean finalAny_other_admin = any_other_admin;
            int finalRandom_userId = random_userId;
            new MaterialDialog.Builder(UserChatProfileActivity.this)
                    .content(content)
                    .positiveText(R.string.exit)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                            dialog=new MaterialDialog.Builder(UserChatProfileActivity.this).content(R.string.wait_string).progress(true, 0).progressIndeterminateStyle(true).show();
                            // with no other admin left, promote a member before leaving
                            if(!finalAny_other_admin){
                                // The promotion and the exit request are sent back to back without
                                // waiting, and both results dismiss the same dialog field.
                                CallWebService.getInstance(UserChatProfileActivity.this,true,false).make_group_admin(String.valueOf(contact.getUserId()),String.valueOf(finalRandom_userId),UserChatProfileActivity.this);
                            }
                            CallWebService.getInstance(UserChatProfileActivity.this,true,false).exit_group(String.valueOf( contact.getUserId()),UserChatProfileActivity.this);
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
        // Deletes the group only on this device: it drops the group's table and deletes the
        // contact row, and nothing is sent to the server. Only a positive delete count dismisses
        // the dialog and opens MainActivity with from_push set.
        if(view== delete_group){
            String title="Delte ( "+ contact.getUserName() +" ) group? ";
            String content="Delete chat from my phone";
            new MaterialDialog.Builder(UserChatProfileActivity.this)
                    .title(title)
                    .content(content)
                    .positiveText(R.string.delete)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                            dialog = new MaterialDialog.Builder(UserChatProfileActivity.this).content(R.string.wait_string).progress(true, 0).progressIndeterminateStyle(true).show();
                            mDbHandler.dropGroupTable(String.valueOf(contact.getUserId()));
                            long result1=mDbHandler.deleteContact(contact.getUserId());
                            if(result1>0){
                                dialog.dismiss();
                                Intent i = new Intent(UserChatProfileActivity.this, MainActivity.class);
                                i.putExtra("from_push", true);
                                startActivity(i);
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
    }



    /**
     * Returns false when the chat service is not logged in. It then shows a toast and starts a
     * relogin; the call is not retried, so the user taps again once connected.
     */
    private boolean isLoggedInChat() {
        if (!QBChatService.getInstance().isLoggedIn()) {
            Toaster.shortToast(R.string.dlg_signal_error);
            tryReLoginToChat();
            return false;
        }
        return true;
    }
    /**
     * Restarts CallService with the saved chat user. When none is saved, nothing happens.
     */
    private void tryReLoginToChat() {
        SharedPrefsHelper sharedPrefsHelper = SharedPrefsHelper.getInstance();
        if (sharedPrefsHelper.hasQbUser()) {
            QBUser qbUser = sharedPrefsHelper.getQbUser();
            CallService.start(this, qbUser);
        }
    }

    /**
     * The full permission array is passed, and checkOnlyAudio tells PermissionsActivity whether
     * only audio matters.
     */
    private void startPermissionsActivity(boolean checkOnlyAudio) {
        PermissionsActivity.startActivity(this, checkOnlyAudio, Consts.PERMISSIONS);
    }

    /**
     * Creates a one-opponent session of the chosen type and starts it with the caller's phone
     * number, the contact's name and the session's caller id. It stores the session in
     * WebRtcSessionManager, sends a push to the opponent and opens CallActivity.
     */
    private void startCall(boolean isVideoCall) {
        int user_qbId = contact.getUser_qbId();

        ArrayList<Integer> opponentsList = new ArrayList<Integer>();
        opponentsList.add(contact.getUser_qbId());

        QBRTCTypes.QBConferenceType conferenceType = isVideoCall
                ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
                : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;

        QBRTCClient qbrtcClient = QBRTCClient.getInstance(getApplicationContext());
        QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(opponentsList, conferenceType);

        HashMap<String, String> userInfo = new HashMap<>();
        userInfo.put("phone_number",ApplicationGlobal.getInstance().getPreference().getStringData("phone_number"));
        userInfo.put("user_name", contact.getUserName());

        String callerId= String.valueOf(newQbRtcSession.getCallerID());
        userInfo.put("caller_id",callerId);
        // Stores the contact's name as the caller name in ApplicationGlobal before the call screen
        // starts.
        ApplicationGlobal.getInstance().setCaller_name(contact.getUserName());

        newQbRtcSession.startCall(userInfo);
        WebRtcSessionManager.getInstance(this).setCurrentSession(newQbRtcSession);

        PushNotificationSender.sendPushMessage(opponentsList, ApplicationGlobal.getInstance().getPreference().getStringData("phone_number"));
        CallActivity.start(this, false);
    }

    /**
     * Finishes this screen on a FinishUserChatProfileAcvtivity event, including the one this
     * activity posts itself from the message button.
     */
    @Subscribe
    public void Killit(FinishUserChatProfileAcvtivity event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering releases EventBus's reference to this activity, so no events reach it
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
