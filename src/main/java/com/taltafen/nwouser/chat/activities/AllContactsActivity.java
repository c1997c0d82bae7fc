/*
 * Shows the user's contacts in a list, taken from the local database or, when that is empty,
 * fetched from the server by posting the phone contacts read from the device. LoadAllUserData runs
 * at start and either fills the list from the database or hands off to sendContactsToServer, while
 * a swipe refresh always rereads the phone and goes through the server. The server reply is
 * written into the database and the list is rebuilt from the database, so the database is the
 * single source the adapter shows. Search text filters the adapter, and a selection mode, driven
 * through updateUI, collects adapter positions that startCall turns into a QuickBlox group video
 * call.
 */
package com.taltafen.nwouser.chat.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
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
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.AllContactListAdapter;
import com.taltafen.nwouser.chat.call.CallActivity;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.utils.PushNotificationSender;
import com.taltafen.nwouser.chat.utils.WebRtcSessionManager;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallBackInterface;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.ConnectionDetector;
import com.taltafen.nwouser.common.utils.RefreshChatListFragment;
import com.taltafen.nwouser.common.views.CustomDialog;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own query listener and action-mode callback, and keeps the loaded contacts, the
 * selection and the busy dialog in fields shared by its background tasks and network callbacks.
 */
public class AllContactsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        ActionMode.Callback {
    private RecyclerView recyclerView;
    private OnRecyclerViewItemClickListener listener;
    private AllContactListAdapter adapter;
    /**
     * Strings read from the device contacts, sent to the server as the "phone_number" array;
     * starts empty, so the server is only asked once something has been read.
     */
    private List<String> contactList = new ArrayList<String>();
    private AppCompatTextView emptyText,grpCallTxt,grpChatTxt,valueSelectedTxt;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Adapter positions of the selected rows, rebuilt by updateUI and read by startCall as indices
     * into contactArrayList.
     */
    ArrayList<Integer> callIdsList = new ArrayList<>();


    /**
     * Contacts as last read from the database; row positions from clicks and selections index into
     * this list, so it must match the list the adapter was built with.
     */
    private ArrayList<Contact> contactArrayList;
    private UserPreference userPreference;
    private DbHelper mDbHandler;
    private RequestPermissions requestPermissions;
    private CustomDialog busyDialogue;
    RelativeLayout titleLayout,searchViewLayout,selectOptionViewLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contact_list);
        ApplicationGlobal applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        mDbHandler = applicationGlobal.getmDbHelperInstance();
        requestPermissions = new RequestPermissions();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarHomePage);
        titleLayout = (RelativeLayout) toolbar.findViewById(R.id.allContactTitleLayout);
        searchViewLayout = (RelativeLayout) toolbar.findViewById(R.id.searchViewLayout);
        selectOptionViewLayout = (RelativeLayout) toolbar.findViewById(R.id.selectViewLayout);
        AppCompatEditText searchViewEditText = (AppCompatEditText) toolbar.findViewById(R.id.searchUserEditText);
        ImageView backButton = (ImageView) toolbar.findViewById(R.id.backButton);
        ImageView backSelectButton = (ImageView) toolbar.findViewById(R.id.backButtonSelection);
        ImageView homeButton=(ImageView) toolbar.findViewById(R.id.homeButton);
        ImageView search = (ImageView) toolbar.findViewById(R.id.searchUser);
        busyDialogue = new CustomDialog(this);
        // The blocking dialog stays up until LoadAllUserData shows local data or the server
        // request succeeds or fails.
        busyDialogue.displayUiBlockingDialog();



        // The toolbar swaps between three layouts: title, search and selection, with exactly one
        // meant to be visible at a time.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLayout.setVisibility(View.GONE);
                searchViewLayout.setVisibility(View.VISIBLE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLayout.setVisibility(View.VISIBLE);
                searchViewLayout.setVisibility(View.GONE);
            }
        });

        backSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving selection mode clears the adapter's selection before the title bar comes
                // back.
                adapter.resetAllData();
                titleLayout.setVisibility(View.VISIBLE);
                selectOptionViewLayout.setVisibility(View.GONE);
            }
        });

        searchViewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Filters on every keystroke; the null check covers typing before the first
                    // load has created the adapter.
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.chatRecyclerview);
        emptyText = (AppCompatTextView) findViewById(R.id.emptyText);
        grpCallTxt = (AppCompatTextView) findViewById(R.id.groupCallTxt);
        grpChatTxt = (AppCompatTextView) findViewById(R.id.groupChatTxt);
        valueSelectedTxt = (AppCompatTextView) findViewById(R.id.valueSelectedTxt);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        listener = new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int id) {
                // The bounds check skips positions that are not in the loaded list.
                if (contactArrayList != null && contactArrayList.size() > position) {
                    Contact user = contactArrayList.get(position);
                    Intent userChat = new Intent(AllContactsActivity.this, UserChatActivity.class);
                    userChat.putExtra("contact", user);
                    // SINGLE_TOP reuses the chat screen if it is already on top instead of
                    // stacking a second one.
                    userChat.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(userChat);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }

            @Override
            public void onReycleViewItemClickedtoDelete(int i, boolean b) {

            }
        };
        toolbar.setTitle("AllContacts");

        if (toolbar != null) {
            // The toolbar becomes the action bar only after its title is set; elevation 0 removes
            // the shadow under it.
            setSupportActionBar(toolbar);
            getSupportActionBar().setElevation(0);
        }
        // Starts the first load; it runs before the click listeners below are attached, but its
        // result is delivered on the main thread afterwards.
        new LoadAllUserData().execute();

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        grpCallTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the group call text is wired, and it always starts a video call.
                startCall(true);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Recreates the dialog if it was released, then blocks the UI until the server
                // callback dismisses it.
                if (busyDialogue == null) {
                    busyDialogue = new CustomDialog(AllContactsActivity.this);
                }
                busyDialogue.displayUiBlockingDialog();
                new RefreshAllUserData().execute();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true so the menu is shown, but inflates no items into it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                // Returns false after the back navigation has already run.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unlike LoadAllUserData, always rereads the device contacts and always goes to the server,
     * ignoring what the database already holds.
     */
    class RefreshAllUserData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Runs off the main thread; the result lands in the shared field that addJsonObjects
            // later reads.
            contactList = requestPermissions.ReadPhoneContacts(AllContactsActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the main thread, so the network request is queued only after the contacts
            // have been read.
            sendContactsToServer();
        }

    }

    private void sendContactsToServer() {
        // Posts {"user":{"phone_number":[...]}} to users/all_user; the JSON body is built at call
        // time from contactList and may be null if building it failed.
        CallWebService.getInstance(this, true).hitJSONObjectVolleyWebServiceforPost
                (Request.Method.POST, ApplicationGlobal.BASE_URL + "users/all_user", addJsonObjects(),
                        true, new CallBackInterface() {

                            @Override
                            public void onJsonArrarSuccess(JSONArray jArray) {
                            }

                            @Override
                            public void onJsonObjectSuccess(JSONObject jObject) {
                                try {
                                    if (contactArrayList == null) {
                                        contactArrayList = new ArrayList<Contact>();
                                    }

                                    // The dialog is dismissed before parsing, so a parse error
                                    // below still unblocks the UI.
                                    if (busyDialogue != null) {
                                        busyDialogue.dismiss();
                                    }

                                    // Each user needs all of id, image, user_name, phone_number,
                                    // email and quickblox_id; a missing key throws JSONException,
                                    // which stops the loop and leaves earlier users saved.
                                    JSONArray user = jObject.getJSONArray("users");
                                    for (int i = 0; i < user.length(); i++) {
                                        JSONObject object = user.getJSONObject(i);
                                        Contact user1 = new Contact();
                                        user1.setUserId(object.getInt("id"));
                                        user1.setProfilePic(object.getString("image"));
                                        user1.setUserName(object.getString("user_name"));
                                        user1.setPhone(object.getString("phone_number"));
                                        user1.setEmail(object.getString("email"));
                                        // With org.json a JSON null reads back as the text "null",
                                        // which is skipped so parseInt is not given it; any other
                                        // non-numeric text throws NumberFormatException, which
                                        // this callback does not catch.
                                        if (!object.getString("quickblox_id").equals("null")) {
                                            user1.setUser_qbId(Integer.parseInt(object.getString("quickblox_id")));
                                        }

                                        // Each user is inserted or updated by user id, so repeated
                                        // refreshes update rows rather than add duplicates.
                                        mDbHandler.insertOrUpdateContact(user1.getUserId(), user1.getUserName(),
                                                user1.getProfilePic(), user1.getPhone(), user1.getEmail(),
                                                user1.getUser_qbId(), "0",0);
                                    }

                                    // Reloads from the database rather than using the parsed
                                    // users, so the list shows every stored contact, including
                                    // ones from earlier responses.
                                    contactArrayList = mDbHandler.getAllContacts();

                                    try {
                                        // A new adapter is created on every success, which also
                                        // drops any current filter and selection.
                                        adapter = new AllContactListAdapter(AllContactsActivity.this, contactArrayList);
                                        adapter.setOnItemClickListener(listener);
                                        recyclerView.setAdapter(adapter);
                                        swipeRefreshLayout.setRefreshing(false);
                                        if (contactArrayList.isEmpty()) {
                                            recyclerView.setVisibility(View.GONE);
                                            emptyText.setVisibility(View.VISIBLE);
                                        } else {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            emptyText.setVisibility(View.GONE);
                                        }
                                    } catch (NullPointerException e) {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                } catch (JSONException e) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    e.printStackTrace();
                                }
                            }


                            @Override
                            public void onJsonObjectSuccess(JsonObject jobj) {
                            }

                            @Override
                            public void onFailure(String errorString) {
                                // On failure the dialog and spinner are cleared and the list keeps
                                // whatever it showed before.
                                if (busyDialogue != null) {
                                    busyDialogue.dismiss();
                                }
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
    }


    /**
     * Builds the request body; any exception makes the whole result null rather than a partial
     * object.
     */
    private JSONObject addJsonObjects() {
        JSONObject alldata = null;
        try {

            alldata = new JSONObject();

            JSONObject userData = new JSONObject();

            JSONArray userArray = new JSONArray();

            // A null or empty contact list still produces an object with an empty "phone_number"
            // array.
            if (contactList != null && !contactList.isEmpty()) {
                for (String array : contactList) {
                    userArray.put(array);
                }
            }

            userData.put("phone_number", userArray);

            alldata.put("user", userData);

        } catch (Exception e) {
            alldata = null;
        }

        return alldata;
    }

    /**
     * Animates the view as a circle growing from or shrinking to a point near its right edge, in
     * line with an action button.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void circleReveal(int viewID, int posFromRight, boolean containsOverflow, final boolean isShow) {
        final View myView = findViewById(viewID);

        int width = myView.getWidth();

        // Moves the center left by whole button widths, then back by half a button so it sits on
        // the button's middle; for a width of 1080, posFromRight 2 and a 48-pixel button it
        // becomes 1080 - (96 - 24) = 1008.
        if (posFromRight > 0)
            width -= (posFromRight * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) - (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        // Also skips the overflow button's width when the toolbar has one.
        if (containsOverflow)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        int cx = width;
        int cy = myView.getHeight() / 2;

        Animator anim;
        // Showing grows the radius from 0 to the computed width; hiding shrinks it from the width
        // to 0, with the center on the view's vertical middle.
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, (float) width);
        else
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, (float) width, 0);

        anim.setDuration((long) 220);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only hiding changes visibility at the end; showing must set VISIBLE before the
                // animation starts, or the reveal would not be seen.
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

    /**
     * Prefers the local database and only reads the device contacts when the database has no
     * contacts.
     */
    class LoadAllUserData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            contactArrayList = mDbHandler.getAllContacts();

            // Reading the phone is skipped when the database already has rows, so contactList
            // stays as it was.
            if (contactArrayList.isEmpty()) {
                contactList = requestPermissions.ReadPhoneContacts(AllContactsActivity.this);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Goes to the server only when the database is empty and the phone gave some contacts;
            // otherwise it shows the database contents, which may be an empty list.
            if (contactArrayList.isEmpty() && !contactList.isEmpty()) {
                Log.d("arrive from where:", "from server");
                sendContactsToServer();
            } else {
                Log.d("arrive from where:", "from local database");
                try {
                    if (busyDialogue != null) {
                        busyDialogue.dismiss();
                    }
                    adapter = new AllContactListAdapter(AllContactsActivity.this, contactArrayList);
                    adapter.setOnItemClickListener(listener);
                    recyclerView.setAdapter(adapter);

                    // Only the empty case changes visibility here; the recycler view keeps its
                    // layout visibility otherwise.
                    if (contactArrayList.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException e) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide of the one used to open the chat screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onPause() {

        // Posts a RefreshChatListFragment event each time the screen pauses, including when it
        // opens a chat or a call, before the base class pauses.
        EventBus.getDefault().post(new RefreshChatListFragment());
        super.onPause();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false aborts any action mode; selection is handled by the toolbar layouts and
        // updateUI instead.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    /**
     * Switches the toolbar into selection mode and records the keys of the sparse array, which are
     * adapter positions, in order; leaving selection mode resets the label but keeps callIdsList
     * as it was.
     */
    public void updateUI(String valueToShow,Boolean showSecondUI,SparseBooleanArray sparseBooleanArray){

        if(showSecondUI){
            titleLayout.setVisibility(View.GONE);
            selectOptionViewLayout.setVisibility(View.VISIBLE);
            valueSelectedTxt.setText(valueToShow);

            callIdsList.clear();
            // Keys are copied whatever their boolean value, so an entry stored as false is still
            // counted as selected.
            for (int i = 0; i < sparseBooleanArray.size(); i++) {
                callIdsList.add(sparseBooleanArray.keyAt(i));
            }
        }
        else {
            titleLayout.setVisibility(View.VISIBLE);
            selectOptionViewLayout.setVisibility(View.GONE);
            valueSelectedTxt.setText("");
        }

    }

    /**
     * Builds the opponent list and the display names from the selected positions, opens a
     * QuickBlox session, notifies the opponents by push and opens the call screen.
     */
    private void startCall(boolean isVideoCall) {
        // Set Opponents.
        try {
            ArrayList<Integer> opponentsList = new ArrayList<Integer>();
            StringBuilder name = new StringBuilder();
            StringBuilder namelogin=new StringBuilder();
            for (int k=0;k<callIdsList.size();k++){
                // Each selected position must be a valid index into contactArrayList; an
                // out-of-range index throws and ends in the network error toast below.
                opponentsList.add(contactArrayList.get(callIdsList.get(k)).getUser_qbId());
                // Joins names with ", " and no trailing separator, so selecting A, B and C gives
                // "A, B, C".
                if (k == callIdsList.size() - 1) {
                    name.append(contactArrayList.get(callIdsList.get(k)).getUserName());
                    namelogin.append(contactArrayList.get(callIdsList.get(k)).getUserName());
                } else {
                    name.append(contactArrayList.get(callIdsList.get(k)).getUserName() + ", ");
                    namelogin.append(contactArrayList.get(callIdsList.get(k)).getUserName() + ", ");
                }
            }
            // Set Conference type.
            QBRTCTypes.QBConferenceType conferenceType = isVideoCall ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;


            QBRTCClient qbrtcClient = QBRTCClient.getInstance(getApplicationContext());
            // The connectivity check comes before the session is created, so nothing is started
            // while offline.
            if (ConnectionDetector.isConnectingToInternet(AllContactsActivity.this)) {
                QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(opponentsList, conferenceType);
                HashMap<String, String> userInfo = new HashMap<>();
                userInfo.put("phone_number", ApplicationGlobal.getInstance().getPreference().getStringData("phone_number"));
                // Appends "," and the caller's own user name only to the copy sent with the call,
                // giving "A, B,Me"; the plain copy without it becomes the caller name stored
                // globally.
                userInfo.put("user_name", namelogin.append(","+ApplicationGlobal.getInstance().getPreference().getStringData("user_name")).toString());
                userInfo.put("caller_id", String.valueOf(newQbRtcSession.getCallerID()));

                ApplicationGlobal.getInstance().setCaller_name(name.toString());

                // create start conversation
                newQbRtcSession.startCall(userInfo);
                // The session is registered as current before the call screen opens, since that
                // screen runs the call started here.
                WebRtcSessionManager.getInstance(AllContactsActivity.this).setCurrentSession(newQbRtcSession);

                // Pushes the caller's phone number to the same opponent IDs used for the session.
                PushNotificationSender.sendPushMessage(opponentsList, ApplicationGlobal.getInstance().getPreference().getStringData("phone_number"));

                // Start call activity.
                CallActivity.start(AllContactsActivity.this, false);
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
