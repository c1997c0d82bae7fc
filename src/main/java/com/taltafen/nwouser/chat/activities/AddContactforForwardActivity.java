/*
 * Lets the user pick up to five contacts and forward a set of chat messages, received through the
 * intent, to each of them. Contacts come from the local database, loaded on a background task
 * together with the device's phone numbers. If the database is empty but the phone has numbers,
 * those numbers are posted to the server and the returned users are stored before the list is
 * shown. On the floating button, every message is stored locally and uploaded once per selected
 * contact. Finish events are then posted on EventBus and MainActivity is opened; the activity
 * stays registered on EventBus from onCreate until onDestroy so another screen can close it.
 */
package com.taltafen.nwouser.chat.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.AllContactforGroupAdapter;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListenerSecond;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.FinishAddContactForGroupAcvtivity;
import com.taltafen.nwouser.common.utils.FinishUserChatAcvtivity;
import com.taltafen.nwouser.common.utils.FinishUserSecondChatAcvtivity;

import in.workarounds.typography.AppCompatTextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactforForwardActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,RecyclerViewListenerSecond, View.OnClickListener{


    /**
     * Filled from the database by LoadAllUserData and replaced after a server sync; positions
     * reported by the adapter index into this list.
     */
    private ArrayList<Contact> contactArrayList;
    private OnRecyclerViewItemClickListener listener;
    private UserPreference userPreference;
    private AllContactforGroupAdapter adapter;
    private RecyclerView recyclerView;
    private RequestPermissions requestPermissions;
    private AppCompatTextView emptyText;
    /**
     * Phone numbers read from the device in the background; used only as the request body for the
     * server sync.
     */
    private List<String> contactList = new ArrayList<>();
    /**
     * Messages to forward, taken from the "selected_data_list" intent extra; onClick iterates it
     * without a null check, so the extra must be supplied.
     */
    public ArrayList<MessageModel> selected_data_list;
    FloatingActionButton fab_creategroup;
    private DbHelper mDbHandler;
    /**
     * Chosen contacts, capped at five by multi_select and handed to the adapter so rows can show
     * their selected state.
     */
    public ArrayList<Contact> selected_usersList;
    MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contactfor_group);

        ApplicationGlobal applicationGlobal = ApplicationGlobal.getInstance();
        // The same MessageModel objects from this list are reused and overwritten for every
        // recipient in onClick.
        selected_data_list =getIntent().getParcelableArrayListExtra("selected_data_list");



        dialog = new MaterialDialog.Builder(this)
                .content(R.string.wait_string)
                .progress(true, 0)
                .progressIndeterminateStyle(true)
                .build();

        userPreference = applicationGlobal.getPreference();
        mDbHandler = applicationGlobal.getmDbHelperInstance();

        // Needed for Killit to receive finish events; onDestroy unregisters so the bus no longer
        // holds this activity.
        EventBus.getDefault().register(this);
        requestPermissions = new RequestPermissions();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarHomePage);
        final RelativeLayout titleLayout = (RelativeLayout) toolbar.findViewById(R.id.allContactTitleLayout);
        final RelativeLayout searchViewLayout = (RelativeLayout) toolbar.findViewById(R.id.searchViewLayout);
        final AppCompatEditText searchViewEditText = (AppCompatEditText) toolbar.findViewById(R.id.searchUserEditText);
        ImageView backButton = (ImageView) toolbar.findViewById(R.id.backButton);
        ImageView homeButton = (ImageView) toolbar.findViewById(R.id.homeButton);
        ImageView search = (ImageView) toolbar.findViewById(R.id.searchUser);

        selected_usersList=new ArrayList<>();

        fab_creategroup=(FloatingActionButton)findViewById(R.id.fab_creategroup);
        fab_creategroup.setOnClickListener(this);



        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLayout.setVisibility(View.GONE);
                searchViewLayout.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                titleLayout.setVisibility(View.VISIBLE);
                searchViewLayout.setVisibility(View.GONE);
            }
        });

        searchViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The adapter exists only after the background load or the server sync finishes,
                // so text typed earlier is not filtered.
                if (AddContactforForwardActivity.this.adapter != null)
                    AddContactforForwardActivity.this.adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.chatRecyclerview);
        emptyText = (AppCompatTextView) findViewById(R.id.emptyText);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        listener = new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int id) {
                // The size check ignores positions past the end of the current contact list.
                if ((contactArrayList != null) && contactArrayList.size() > position) {
                    multi_select(position);
                }
            }

            @Override
            public void onReycleViewItemClickedtoDelete(int id, boolean isToDelete) {

            }
        };

        toolbar.setTitle("AllContacts");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
        }


        // Contact data is read on a background thread, and onPostExecute then builds the adapter
        // on the UI thread.
        new LoadAllUserData().execute();



        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();


            }
        });

    }
    /**
     * Closes this screen when another part of the app posts FinishAddContactForGroupAcvtivity.
     */
    @Subscribe
    public void Killit(FinishAddContactForGroupAcvtivity event){

        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Toggles the contact at this position: a selected contact is removed, and an unselected one
     * is added only while fewer than five are chosen. For example, with five selected, a sixth tap
     * shows the toast and leaves the list unchanged. Matching uses contains and remove on the
     * Contact object, so it follows Contact's equals. The list is then given to the adapter and
     * all rows are redrawn.
     */
    public void multi_select( int position) {

        if (selected_usersList.contains(contactArrayList.get(position))) {

            selected_usersList.remove(contactArrayList.get(position));

        } else {
            if(selected_usersList.size()<5){
                selected_usersList.add(contactArrayList.get(position));
            }

            else{
                Toast.makeText(AddContactforForwardActivity.this, "Not Allowed to add more users", Toast.LENGTH_SHORT).show();
            }

        }
        adapter.selected_usersList=selected_usersList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }
    @Override
    public boolean onQueryTextChange(String s) {
        adapter.getFilter().filter(s);
        return true;
    }

    /**
     * The position here indexes selected_usersList, not contactArrayList.
     */
    @Override
    public void itemClickListener(int position) {

        selected_usersList.remove(position);
        adapter.notifyDataSetChanged();

    }
    @Override
    public void onClick(View v) {
        if(v==fab_creategroup){

            // At least one recipient is required; with none, only the toast is shown.
            if(selected_usersList.size()>=1){

                dialog.show();

                // Every message is sent to every selected contact, so 2 messages and 3 contacts
                // give 6 database inserts and 6 upload calls.
                for (int i=0;i<selected_data_list.size();i++)
                {
                    MessageModel messageModel=selected_data_list.get(i);

                        for (int j=0;j<selected_usersList.size();j++){


                            Contact contact=selected_usersList.get(j);

                            // Because one model object is reused across recipients, the id, sender
                            // and receiver are overwritten on each pass, so values from the
                            // previous contact do not carry over.
                            messageModel.setMessageId(0);
                            messageModel.setSender_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));

                            messageModel.setReceiver_id(contact.getUserId());

                            long temp_id;
                            // A relative path is prefixed with the external storage directory, for
                            // example "Media/a.jpg" becomes that directory plus "/Media/a.jpg". On
                            // later passes the path already contains the directory and is kept as
                            // is.
                            if(messageModel.getFilePath()!=null){

                                String filepath_forserver=null;

                                // Stored paths may be relative to external storage
                                if ((messageModel.getFilePath().contains(Environment.getExternalStorageDirectory().toString()))) {
                                    filepath_forserver = messageModel.getFilePath();
                                } else {
                                    filepath_forserver = Environment.getExternalStorageDirectory() + "/" + messageModel.getFilePath();
                                }
                                messageModel.setFilePath(filepath_forserver);

                            }


                            // Group contacts, where isGroup is 1, are stored through the group
                            // chat insert keyed by the group's id, and others through the forward
                            // insert. Either way, the returned value becomes the message's temp
                            // id.
                            if (contact.getIsGroup()==1){

                                 temp_id=mDbHandler.insertGroupChatData(messageModel, String.valueOf(contact.getUserId()));

                            }
                            else{
                                temp_id=mDbHandler.insertChatDataForward(messageModel);

                            }

                            messageModel.setMessageTemp_id((int) temp_id);

                            // Produces a UTC timestamp with milliseconds and literal 'T' and 'Z'
                            // characters, which is stored as the recipient's updated-at value.
                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String createdAt = df.format(Calendar.getInstance().getTime());

                            mDbHandler.update_contact_UpdatedAT_forforwardmessage("user_id", createdAt, String.valueOf(messageModel.getReceiver_id()));
                            // A recipient missing from the local contacts is added with the "0"
                            // value and its own group flag, so it appears in the local contact
                            // list.
                            boolean isexsiting = mDbHandler.isContactAvailabe(contact.getUserId());
                            if (!isexsiting) {

                                mDbHandler.insertOrUpdateContact(contact.getUserId(),contact.getUserName(),
                                        contact.getProfilePic(), contact.getPhone(), contact.getEmail(), contact.getUser_qbId(),
                                        "0", contact.getIsGroup());
                            }
                            // Form fields for the upload: the body carries text only for "text"
                            // messages and is empty otherwise, and temp_id carries the local id
                            // returned by the insert.
                            HashMap<String, String> hashMap = new HashMap<>();


                            hashMap.put("receiver_id", contact.getUserId() + "");
                            if (messageModel.getMessageType().equals("text")){
                                hashMap.put("body", messageModel.getMessageText());
                            }else {
                                hashMap.put("body", "");
                            }


                            hashMap.put("temp_id", temp_id + "");
                            hashMap.put("message_type", messageModel.getMessageType());
                            hashMap.put("file_name", "abc.jpg");

                               // File messages are uploaded with a file Uri built from the
                               // resolved path; text messages pass null instead.
                               if (messageModel.getFilePath()==null){
                                   CallWebService.getInstance(AddContactforForwardActivity.this,false,false).share_to_multiple_user_WithRetrofit(null,hashMap,messageModel);

                               }
                               else{
                                   CallWebService.getInstance(AddContactforForwardActivity.this,false,false).share_to_multiple_user_WithRetrofit(Uri.fromFile(new File(messageModel.getFilePath())),hashMap,messageModel);
                               }



                        }



                    // Runs once, after the last message has gone to every recipient. It closes the
                    // progress dialog, posts events that finish both chat screens, opens
                    // MainActivity with "from_push" set to true and finishes this screen. With an
                    // empty message list the loop body never runs, so none of this happens.
                    if (i==selected_data_list.size()-1){

                        dialog.dismiss();
                        EventBus.getDefault().post(new FinishUserSecondChatAcvtivity());
                        EventBus.getDefault().post(new FinishUserChatAcvtivity());

                        Intent in = new Intent(AddContactforForwardActivity.this, MainActivity.class);
                        in.putExtra("from_push", true);
                        startActivity(in);
                        AddContactforForwardActivity.this.finish();

                    }
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                    }
                }).start();


            }
            else{
                Toast.makeText(AddContactforForwardActivity.this, "Atleast select one contact", Toast.LENGTH_SHORT).show();
            }
        }

    }



    /**
     * Reads both the phone numbers and the stored contacts off the UI thread; onPostExecute
     * decides between showing them and running the server sync.
     */
    class LoadAllUserData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            contactList = requestPermissions.ReadPhoneContacts(AddContactforForwardActivity.this);
            contactArrayList = mDbHandler.getAllContacts();


            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            // The server sync only runs when nothing is stored locally and the phone has contacts.
            // If both are empty, the empty list is set and the empty text shown.
            if (contactArrayList.isEmpty() && !contactList.isEmpty()) {
                sendContactsToServer();
            } else {

                try {
                    adapter = new AllContactforGroupAdapter(AddContactforForwardActivity.this, contactArrayList);
                    adapter.setOnItemClickListener(listener);
                    recyclerView.setAdapter(adapter);

                    // An empty result hides the list and shows the empty-state text instead.
                    if (contactArrayList.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }

                } catch (NullPointerException e) {
                }
            }

        }
    }

    /**
     * Posts the phone numbers to the users/all_user endpoint. On success, each returned user is
     * upserted into the database as a non-group contact with the "0" value, and then the whole
     * list is reloaded from the database and a new adapter is attached.
     */
    private void sendContactsToServer() {

        CallWebService.getInstance(AddContactforForwardActivity.this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "users/all_user", addJsonObjects(), true, new CallBackInterface() {
            @Override
            public void onJsonObjectSuccess(JSONObject responseData) {
                try {

                    if(contactArrayList == null){
                        contactArrayList = new ArrayList<>();
                    }
                    JSONArray array = responseData.getJSONArray("users");

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject userObject = array.getJSONObject(i);

                        Contact contact = new Contact();
                        contact.setUserId(userObject.getInt("id"));
                        contact.setProfilePic(userObject.getString("image"));
                        contact.setUserName(userObject.getString("user_name"));
                        contact.setPhone(userObject.getString("phone_number"));
                        contact.setEmail(userObject.getString("email"));

                        // A quickblox_id that reads as the string "null" is skipped, which leaves
                        // the contact's QuickBlox id at its default.
                        if(!userObject.getString("quickblox_id").equals("null")) {

                            contact.setUser_qbId(Integer.parseInt(userObject.getString("quickblox_id")));

                        }
                        mDbHandler.insertOrUpdateContact(contact.getUserId(),contact.getUserName(),
                                contact.getProfilePic(), contact.getPhone(), contact.getEmail(), contact.getUser_qbId(), "0",0);

                    }
                    // Reloading from the database, rather than using the parsed objects, shows
                    // every stored contact, including any that were stored before.
                    contactArrayList = mDbHandler.getAllContacts();
                    try {
                        adapter = new AllContactforGroupAdapter(AddContactforForwardActivity.this, contactArrayList);
                        adapter.setOnItemClickListener(listener);
                        recyclerView.setAdapter(adapter);

                        if (contactArrayList.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }

                    } catch (NullPointerException e) {
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onJsonObjectSuccess(JsonObject responseObject) {

            }

            @Override
            public void onJsonArrarSuccess(JSONArray responseData) {

            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Builds {"user":{"phone_number":[...]}} from contactList. A null or empty list gives an empty
     * array, and any exception while building returns null.
     */
    private JSONObject addJsonObjects() {
        JSONObject jsonObject = null;
        try {
            JSONObject userObject = new JSONObject();
            JSONArray array = new JSONArray();
            if (contactList != null && !contactList.isEmpty()) {
                for (String contact : contactList) {
                    array.put(contact);
                }
            }

            userObject.put("phone_number", array);
            jsonObject = new JSONObject();
            jsonObject.put("user", userObject);

        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }

}
