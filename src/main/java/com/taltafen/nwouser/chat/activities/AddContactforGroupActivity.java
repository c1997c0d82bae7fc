/*
 * Lets the user pick contacts for a new group and passes the picked list to CreateGroupActivity.
 * onCreate wires the toolbar search, a vertical list of all contacts and a horizontal strip of
 * picked ones, then starts LoadAllUserData to read contacts from the local database off the main
 * thread. If the database has none but the phone's address book has numbers, those numbers are
 * posted to the server, and the returned users are stored and then shown. Both adapters read the
 * shared selected_usersList, so every change to it is followed by refreshing both lists. A
 * blocking dialog stays up from onCreate until loading finishes or the request fails.
 */
package com.taltafen.nwouser.chat.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.AllContactforGroupAdapter;
import com.taltafen.nwouser.chat.adapters.SelectedContactforGroupAdapter;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListenerSecond;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.FinishAddContactForGroupAcvtivity;
import com.taltafen.nwouser.common.views.CustomDialog;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the SearchView query listener, as the RecyclerViewListenerSecond callback for removing
 * a chip from the picked strip, and as the click listener for the create-group button.
 */
public class AddContactforGroupActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerViewListenerSecond, View.OnClickListener {
    //Activity Global Objects
    FloatingActionButton fab_creategroup;
    private RecyclerView recyclerView, selected_recycleView;
    private AllContactforGroupAdapter adapter;
    private SelectedContactforGroupAdapter selectedContactforGroupAdapter;
    private OnRecyclerViewItemClickListener listener;
    /**
     * Filled by LoadAllUserData or the server callback and null until then, so click handling
     * checks it before indexing.
     */
    private ArrayList<Contact> contactArrayList;
    private AppCompatTextView emptyText;
    /**
     * Phone numbers read from the device only when the database has no contacts; otherwise it
     * stays an empty list and no request is made.
     */
    private List<String> contactList = new ArrayList<>();
    private CustomDialog busyDialogue;
    /**
     * The same list instance is handed to both adapters, so a change made here shows in both after
     * they are notified.
     */
    public ArrayList<Contact> selected_usersList;
    //instances
    private RequestPermissions requestPermissions;
    //Helpers
    private DbHelper mDbHandler;
    private UserPreference userPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contactfor_group);
        final ApplicationGlobal applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        mDbHandler = applicationGlobal.getmDbHelperInstance();
        // Paired with the unregister in onDestroy; while registered, posting a
        // FinishAddContactForGroupAcvtivity event closes this screen through Killit.
        EventBus.getDefault().register(this);
        requestPermissions = new RequestPermissions();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarHomePage);
        final RelativeLayout titleLayout = (RelativeLayout) toolbar.findViewById(R.id.allContactTitleLayout);
        final RelativeLayout searchViewLayout = (RelativeLayout) toolbar.findViewById(R.id.searchViewLayout);
        final AppCompatEditText searchViewEditText = (AppCompatEditText) toolbar.findViewById(R.id.searchUserEditText);
        final ImageView backButton = (ImageView) toolbar.findViewById(R.id.backButton);
        final ImageView homeButton = (ImageView) toolbar.findViewById(R.id.homeButton);
        final ImageView search = (ImageView) toolbar.findViewById(R.id.searchUser);
        selected_recycleView = (RecyclerView) findViewById(R.id.selected_recycleView);

        selected_usersList = new ArrayList<Contact>();
        fab_creategroup = (FloatingActionButton) findViewById(R.id.fab_creategroup);
        fab_creategroup.setOnClickListener(this);

        busyDialogue = new CustomDialog(this);
        // Dismissed in exactly one place per load path: the non-server branch of onPostExecute, or
        // one of the server callbacks.
        busyDialogue.displayUiBlockingDialog();

        //click on search
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLayout.setVisibility(View.GONE);
                searchViewLayout.setVisibility(View.VISIBLE);
            }
        });
        //click on goBack
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleLayout.setVisibility(View.VISIBLE);
                searchViewLayout.setVisibility(View.GONE);
            }
        });
        //search_edittext text changed listener
        searchViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter is null until contacts load, so text typed before that filters
                // nothing.
                if (adapter != null)
                    adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //setup recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.chatRecyclerview);
        emptyText = (AppCompatTextView) findViewById(R.id.emptyText);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        selected_recycleView = (RecyclerView) findViewById(R.id.selected_recycleView);

        RecyclerView.LayoutManager horizonatallayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selected_recycleView.setLayoutManager(horizonatallayoutManager);

        selectedContactforGroupAdapter = new SelectedContactforGroupAdapter(this, selected_usersList);

        selected_recycleView.setAdapter(selectedContactforGroupAdapter);
        listener = new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int action) {

                // Ignores taps that arrive before the list exists or whose position lies past its
                // end.
                if (contactArrayList != null && contactArrayList.size() > position) {

                    multi_select(position);

                }
            }

            @Override
            public void onReycleViewItemClickedtoDelete(int position, boolean forWardIconisVisible) {

            }
        };

        toolbar.setTitle("AllContacts");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);

        }

        //load user_contact
        new LoadAllUserData().execute();


        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

    }

    //closes this screen when the finish event is posted
    @Subscribe
    public void Killit(FinishAddContactForGroupAcvtivity event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Toggles one contact using List.contains and remove, which compare with Contact.equals;
     * tapping the same row twice adds it and then removes it. The list is then pushed to both
     * adapters so the row mark and the strip stay in step.
     */
    public void multi_select(int position) {
        if (selected_usersList.contains(contactArrayList.get(position)))
            selected_usersList.remove(contactArrayList.get(position));
        else
            selected_usersList.add(contactArrayList.get(position));

        // Assigns the list reference itself, so the all-contacts adapter sees later additions and
        // removals without being reassigned.
        adapter.selected_usersList = selected_usersList;


        selectedContactforGroupAdapter.setselected_usersList(selected_usersList);
        selectedContactforGroupAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to SearchView, since filtering already happens as
        // the query changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters the all-contacts adapter on each keystroke; returning true marks the change as
        // handled.
        adapter.getFilter().filter(s);
        return true;
    }


    @Override
    public void itemClickListener(int position) {

        selected_usersList.remove(position);
        selectedContactforGroupAdapter.setselected_usersList(selected_usersList);

        selectedContactforGroupAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == fab_creategroup) {
            // The create-group screen opens only when at least one contact is picked; otherwise a
            // toast is shown.
            if(selected_usersList.size() >= 1){

                Intent i = new Intent(this, CreateGroupActivity.class);
                // Contact must be Parcelable to travel this way, and CreateGroupActivity must read
                // it under the same "contact" key.
                i.putParcelableArrayListExtra("contact", selected_usersList);
                startActivity(i);


                // Cleared after the launch so that returning to this screen starts with nothing
                // picked.
                selected_usersList.clear();
                selectedContactforGroupAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(AddContactforGroupActivity.this,"Atleast select one contact",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Its parameters and result are unused. The database read runs in doInBackground, and all view
     * work is left to onPostExecute on the main thread.
     */
    class LoadAllUserData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            contactArrayList = mDbHandler.getAllContacts();
            // The device address book is read only as a fallback, when the local database holds no
            // contacts.
            if (contactArrayList.isEmpty()) {
                contactList = requestPermissions.ReadPhoneContacts(AddContactforGroupActivity.this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Chooses the path: with 0 stored contacts and, say, 12 phone numbers, the numbers go
            // to the server. With 5 stored contacts, those 5 are shown at once. With neither, the
            // empty message replaces the list.
            if (contactArrayList.isEmpty() && !contactList.isEmpty()) {
                sendContactsToServer();
            } else {
                try {
                    if (busyDialogue != null)
                        busyDialogue.dismiss();
                    adapter = new AllContactforGroupAdapter(AddContactforGroupActivity.this, contactArrayList);
                    adapter.setOnItemClickListener(listener);
                    recyclerView.setAdapter(adapter);
                    if (contactArrayList.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {
                }
            }
        }
    }


    //send contactList to server
    private void sendContactsToServer() {
        // The request body comes from addJsonObjects, built from contactList as read in
        // doInBackground.
        CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST, ApplicationGlobal.BASE_URL + "users/all_user",
                addJsonObjects(), true, new CallBackInterface() {
                    @Override
                    public void onFailure(String error) {
                        // On failure no adapter is set, so the list stays blank and search typing
                        // does nothing.
                        if (busyDialogue != null)
                            busyDialogue.dismiss();
                        Toast.makeText(AddContactforGroupActivity.this, error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onJsonObjectSuccess(JSONObject response) {
                        try {
                            // Guards the later reassignment path in case the background read left
                            // the field unset.
                            if (contactArrayList == null)
                                contactArrayList = new ArrayList<>();

                            if (busyDialogue != null)
                                busyDialogue.dismiss();
                            // Expects a "users" array whose entries carry id, image, user_name,
                            // phone_number, email and quickblox_id. A missing key throws
                            // JSONException, which ends the loop and leaves the users already
                            // stored in place.
                            JSONArray users = response.getJSONArray("users");
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject jsonObject = users.getJSONObject(i);
                                Contact contact = new Contact();

                                contact.setUserId(jsonObject.getInt("id"));
                                contact.setProfilePic(jsonObject.getString("image"));
                                contact.setUserName(jsonObject.getString("user_name"));
                                contact.setPhone(jsonObject.getString("phone_number"));
                                contact.setEmail(jsonObject.getString("email"));
                                // org.json's getString returns the text "null" for a JSON null, so
                                // this check keeps the quickblox id unset for users who have none.
                                if (!jsonObject.getString("quickblox_id").equals("null"))
                                    contact.setUser_qbId(Integer.parseInt(jsonObject.getString("quickblox_id")));
                                mDbHandler.insertOrUpdateContact(contact.getUserId(), contact.getUserName(), contact.getProfilePic(),
                                        contact.getPhone(), contact.getEmail(), contact.getUser_qbId(), "0", 0);

                            }
                            // Reloads from the database so the list shows the stored rows rather
                            // than only the raw response.
                            contactArrayList = mDbHandler.getAllContacts();
                            try {
                                adapter = new AllContactforGroupAdapter(AddContactforGroupActivity.this, contactArrayList);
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
                    public void onJsonObjectSuccess(JsonObject response) {

                    }

                    @Override
                    public void onJsonArrarSuccess(JSONArray response) {

                    }
                });
    }


    //add json object
    private JSONObject addJsonObjects() {
        // Builds {"user":{"phone_number":[...]}}. For example, contactList ["555","777"] gives
        // {"user":{"phone_number":["555","777"]}}, and an empty or null list gives an empty array.
        // If building fails, null is returned.
        JSONObject jsonObject = null;
        try {
            JSONObject jsonObject1 = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            if (contactList != null && !contactList.isEmpty()) {
                for (String s : contactList) {
                    jsonArray.put(s);
                }
            }
            jsonObject1.put("phone_number", jsonArray);

            jsonObject = new JSONObject();
            jsonObject.put("user", jsonObject1);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }
}
