/*
 * Lets the user pick one of their contacts and send it to the server as an emergency contact. On
 * start, a background task reads the phone's contacts with names and fills a filterable list.
 * Pulling to refresh instead reads the phone numbers, posts them to users/all_user, stores each
 * returned user in the local database and rebuilds the list from that database. Tapping a row
 * posts that row's name and phone to emergency_contacts with this activity as the callback, and a
 * JSON object reply closes the screen. The adapter, contactArrayList and contactList are shared by
 * these paths and replaced wholesale whenever new data arrives.
 */
package com.taltafen.nwouser.chat.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.ContactPickerAdapter;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.views.CustomDialog;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsPickerActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,CallBackInterface {
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ContactPickerAdapter adapter;
    /**
     * Backing list for the adapter. It is set first from the phone read and replaced by the
     * database contents after a refresh; the row click listener reads it to find the tapped
     * contact.
     */
    private ArrayList<Contact> contactArrayList;
    private DbHelper mDbHandler;
    private AppCompatTextView emptyText;
    /**
     * Built once in onCreate and attached to each new adapter, so rows keep posting emergency
     * contacts after the list is rebuilt.
     */
    private OnRecyclerViewItemClickListener listener;
    private UserPreference userPreference;
    /**
     * Phone numbers read on pull to refresh. addJsonObjects serialises these into the request
     * body, so they must be read before sendContactsToServer runs.
     */
    private List<String> contactList = new ArrayList<>();
    private CustomDialog busyDialogue;
    private RequestPermissions requestPermissions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_picker_activity);
        ApplicationGlobal applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        mDbHandler = applicationGlobal.getmDbHelperInstance();
        requestPermissions = new RequestPermissions();
        Toolbar toolbar=(Toolbar) findViewById(R.id.toolbarHomePage);
        final RelativeLayout titleLayout=(RelativeLayout)toolbar.findViewById(R.id.allContactTitleLayout);
        final RelativeLayout searchViewLayout=(RelativeLayout)toolbar.findViewById(R.id.searchViewLayout);
        final AppCompatEditText searchViewEditText=(AppCompatEditText) toolbar.findViewById(R.id.searchUserEditText);
        ImageView backButton=(ImageView) toolbar.findViewById(R.id.backButton);
        ImageView homeButton=(ImageView) toolbar.findViewById(R.id.homeButton);
        ImageView search=(ImageView) toolbar.findViewById(R.id.searchUser);
        // The search icon swaps the title bar for the search field. The back button below reverses
        // this only by visibility, so the typed text and the current filter remain.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter exists only after LoadAllUserData finishes, so text typed before
                // then filters nothing.
                if (adapter != null)
                    adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.chatRecyclerview);
        emptyText=(AppCompatTextView)findViewById(R.id.emptyText);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        listener = new OnRecyclerViewItemClickListener(){
            @Override
            public void onRecyclerViewItemClicked(int position,int isFromLongClick) {
                // Positions past the end of the current list are ignored. The long-click flag is
                // not consulted, so both kinds of click post the contact.
                if (contactArrayList!=null && contactArrayList.size() > position){
                    // Passing this activity as the callback routes a JSON object reply to
                    // onJsonObjectSuccess below, which finishes the screen; a failure reaches the
                    // empty onFailure and leaves the screen open.
                    CallWebService.getInstance(ContactsPickerActivity.this,true).hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,ApplicationGlobal.BASE_URL + "emergency_contacts", getContact(contactArrayList.get(position).getUserName(), contactArrayList.get(position).getPhone()), true,ContactsPickerActivity.this);
                }
            }
                @Override
                public void onReycleViewItemClickedtoDelete(int pos, boolean b) {

                }

        };
        toolbar.setTitle("AllContacts");
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
        }

        // Starts the first, phone-only load; the list shows nothing until onPostExecute attaches
        // the adapter.
        new LoadAllUserData().execute();
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // pull to refresh
                contactList = requestPermissions.ReadPhoneContacts(ContactsPickerActivity.this);
                // Sends the numbers just assigned to contactList. The refresh spinner is stopped
                // later by the response callback in its success, parse-error and failure paths.
                sendContactsToServer();
            }
        });

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters the list by the query text and reports the change as handled.
        adapter.getFilter().filter(s);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an options menu with no items.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button behaves like Back, including its slide transition.
                onBackPressed();
                return false;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the phone contacts off the UI thread, then builds the adapter on the UI thread in
     * onPostExecute. The String type parameters carry nothing, as no arguments, progress or result
     * are used.
     */
    class LoadAllUserData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Reads the phone contacts.
         */
        @Override
        protected String doInBackground(String... args) {
            // Assigns the shared list on the background thread; onPostExecute reads it only after
            // this returns.
            contactArrayList = requestPermissions.ReadPhoneContactsWithName(ContactsPickerActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                adapter = new ContactPickerAdapter(ContactsPickerActivity.this, contactArrayList);
                adapter.setOnItemClickListener(listener);
                recyclerView.setAdapter(adapter);
                // Only the empty case changes visibility here; a non-empty list relies on the
                // layout's initial visibility for the recycler and the empty text.
                if (contactArrayList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
            } catch (NullPointerException e){

            }
        }
    }

    /**
     * Posts the numbers in contactList, merges the returned registered users into the local
     * database, then shows the full database contact list.
     */
    private void sendContactsToServer() {
       final CallWebService webService=CallWebService.getInstance(ContactsPickerActivity.this,true);
        webService.hitJSONObjectVolleyWebServiceforPost(Request.Method.POST,ApplicationGlobal.BASE_URL + "users/all_user",addJsonObjects(),true,new CallBackInterface(){

            @Override
            public void onJsonObjectSuccess(JSONObject object) {
                try{
                    if (contactArrayList==null)
                        contactArrayList=new ArrayList<Contact>();
                    // Each element of users must have id, image, user_name, phone_number, email
                    // and quickblox_id. A missing key throws JSONException, which stops the loop,
                    // keeps the rows already saved and leaves the old list on screen.
                    JSONArray jsonArray=object.getJSONArray("users");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject ob=jsonArray.getJSONObject(i);
                        Contact inf=new Contact();
                        inf.setUserId(ob.getInt("id"));
                        inf.setProfilePic(ob.getString("image"));
                        inf.setUserName(ob.getString("user_name"));
                        inf.setPhone(ob.getString("phone_number"));
                        inf.setEmail(ob.getString("email"));
                        inf.setUser_qbId(ob.getInt("quickblox_id"));
                        // Each user is saved with "0" as the sixth argument.
                        mDbHandler.insertOrUpdateContact(inf.getUserId(), inf.getUserName(), inf.getProfilePic(), inf.getPhone(), inf.getEmail(), inf.getUser_qbId(), "0", inf.getIsGroup());
                    }
                    // Rereading from the database after the loop gives a list with both the newly
                    // saved users and contacts stored earlier.
                    contactArrayList = mDbHandler.getAllContacts();
                    try {
                        // A fresh adapter replaces the old one, and the search text is not passed
                        // to it.
                        adapter = new ContactPickerAdapter(ContactsPickerActivity.this, contactArrayList);
                        adapter.setOnItemClickListener(listener);
                        recyclerView.setAdapter(adapter);
                        swipeRefreshLayout.setRefreshing(false);
                        // Both branches set visibility, so a list that was empty before the
                        // refresh becomes visible again.
                        if (contactArrayList.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                        }
                        } catch (NullPointerException e){
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }

            }

            @Override
            public void onJsonArrarSuccess(JSONArray array) {
            }

            @Override
            public void onFailure(String message) {
                // A failed request only stops the spinner; the current list stays on screen.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onJsonObjectSuccess(JsonObject jobj) {

            }
        });

    }
    /**
     * Builds {"user":{"phone_number":[...]}} from contactList, so numbers A and B give
     * {"user":{"phone_number":["A","B"]}}. A null or empty list yields an empty array, and any
     * exception makes the method return null rather than a partial object.
     */
    private JSONObject addJsonObjects() {
        JSONObject jsonObject = null;
        try {
            JSONObject json = new JSONObject();
            JSONArray phoneNumbers=new JSONArray();
            if ((contactList!=null) && (!contactList.isEmpty())) {
                for (String contact : contactList) {
                    phoneNumbers.put(contact);
                }
            }
            json.put("phone_number",phoneNumbers);
            jsonObject=new JSONObject();
            jsonObject.put("user",json);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void circleReveal(int viewID, int posFromRight, boolean containsOverflow, final boolean isShow) {
        final View myView = findViewById(viewID);

        int width = myView.getWidth();

        if (posFromRight > 0)
            width -= (posFromRight * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) - (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        if (containsOverflow)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        int cx = width;
        int cy = myView.getHeight() / 2;

        Animator anim;
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, (float) 0, (float) width);
        else
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, (float) width, (float) 0);

        anim.setDuration((long) 220);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a hide makes the view invisible at the end. A reveal must make it visible
                // before starting, as done below, or nothing would be seen.
                if (!isShow) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // make the view visible and start the animation
        if (isShow)
            myView.setVisibility(View.VISIBLE);

        // start the animation
        anim.start();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed so that the closing screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onJsonObjectSuccess(JSONObject object) {
           finish();
    }

    @Override
    public void onJsonArrarSuccess(JSONArray array) {

    }

    @Override
    public void onFailure(String message) {

    }

    @Override
    public void onJsonObjectSuccess(JsonObject jobj) {

    }



    /**
     * Wraps the values as {"emergency_contact":{"name":...,"phone_number":...}}. Each key is new,
     * so accumulate stores the value directly rather than building an array. A JSONException is
     * printed, and the object built so far is still returned.
     */
    JSONObject getContact(String contact_name, String contact_number){
        JSONObject contact = null;
        try {
            contact= new JSONObject();
            JSONObject contact_aaa=new JSONObject();
            contact_aaa.accumulate("name",contact_name);
            contact_aaa.accumulate("phone_number",contact_number);
            contact.accumulate("emergency_contact",contact_aaa);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contact;
    }
}
