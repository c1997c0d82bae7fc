/*
 * Lets the user pick contacts from the local database to add to an existing group chat. A
 * background AsyncTask loads the contacts into a vertical list, with a horizontal strip of the
 * picks above it, while a blocking dialog waits. Contacts already in the group, known from the
 * "participants" extra, cannot be picked. Pressing the floating button joins the picked user ids
 * with commas, posts a GotoUserChatProfile event, sends them through CallWebService and closes the
 * screen. The activity registers on EventBus in onCreate and unregisters in onDestroy, and a
 * FinishAddContactForGroupAcvtivity event also closes it.
 */
package com.taltafen.nwouser.chat.activities;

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

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.adapters.AllContactforParticipantAdapter;
import com.taltafen.nwouser.chat.adapters.SelectedContactforGroupAdapter;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.interfaces.RecyclerViewListenerSecond;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.Participant;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.FinishAddContactForGroupAcvtivity;
import com.taltafen.nwouser.common.utils.GotoUserChatProfile;
import com.taltafen.nwouser.common.views.CustomDialog;

import in.workarounds.typography.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddNewParticipantsActivity extends AppCompatActivity implements SearchView.OnQueryTextListener, RecyclerViewListenerSecond, View.OnClickListener {
    private DbHelper mDbHandler;
    private AllContactforParticipantAdapter adapter;
    FloatingActionButton fab_creategroup;
    /**
     * The group being edited, read from the "contact" extra; its userId is sent as the group id
     * when participants are added.
     */
    private Contact contact;
    private List<String> contactList = new ArrayList<>();
    private RecyclerView recyclerView,selected_recycleView;
    private AppCompatTextView emptyText;
    private CustomDialog busyDialogue;
    private OnRecyclerViewItemClickListener listener;
    /**
     * Null until LoadAllUserData finishes reading the database, which is why the row click
     * listener checks it for null before indexing.
     */
    private ArrayList<Contact> contactArrayList;
    private ArrayList<Participant> participants;
    /**
     * User ids of current group members, built from the "participants" extra and handed to the
     * list adapter; clicks on these contacts are ignored.
     */
    private ArrayList<Integer> participants_ids;
    private UserPreference userPreference;
    private RequestPermissions requestPermissions;
    /**
     * Contacts picked so far, in the order they were picked. The same list is handed to both
     * adapters, so every change here is followed by notifyDataSetChanged on both.
     */
    public ArrayList<Contact> selected_usersList;
    private SelectedContactforGroupAdapter selectedContactforGroupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contactfor_group);
        ApplicationGlobal applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        mDbHandler = applicationGlobal.getmDbHelperInstance();
        EventBus.getDefault().register(this);
        requestPermissions = new RequestPermissions();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarHomePage);
        final RelativeLayout titleLayout = (RelativeLayout) toolbar.findViewById(R.id.allContactTitleLayout);
        final RelativeLayout searchViewLayout = (RelativeLayout) toolbar.findViewById(R.id.searchViewLayout);
        final AppCompatEditText searchViewEditText = (AppCompatEditText) toolbar.findViewById(R.id.searchUserEditText);
        final ImageView backButton = (ImageView) toolbar.findViewById(R.id.backButton);
        final ImageView homeButton = (ImageView) toolbar.findViewById(R.id.homeButton);
        ImageView search = (ImageView) toolbar.findViewById(R.id.searchUser);

        selected_recycleView = (RecyclerView)findViewById(R.id.selected_recycleView);
        selected_usersList = new ArrayList<>();

        fab_creategroup = (FloatingActionButton) findViewById(R.id.fab_creategroup);
        fab_creategroup.setOnClickListener(this);

        participants_ids = new ArrayList<>();
    // If an extra is missing, the getter returns null and the NullPointerException from isEmpty is
    // caught, leaving participants_ids empty so no contact is blocked.
    Bundle extras = getIntent().getExtras();
            if(extras!=null){
                try {
                    contact = extras.getParcelable("contact");
                    participants = extras.getParcelableArrayList("participants");
                    if (!participants.isEmpty()) {
                        for (int i = 0; i < participants.size(); i++) {
                            participants_ids.add(participants.get(i).getUserId());
                        }
                    }
                }catch (NullPointerException e){
                }
            }


        // The dialog blocks input until onPostExecute dismisses it after the contacts are loaded.
        busyDialogue = new CustomDialog(this);
        busyDialogue.displayUiBlockingDialog();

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
                 // Each keystroke re-filters the contact list through the adapter's Filter using
                 // the full current text.
                 adapter.getFilter().filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.chatRecyclerview);
        emptyText = (AppCompatTextView) findViewById(R.id.emptyText);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        selected_recycleView = (RecyclerView)findViewById(R.id.selected_recycleView);
        RecyclerView.LayoutManager horizonatallayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selected_recycleView.setLayoutManager(horizonatallayoutManager);
        selectedContactforGroupAdapter = new SelectedContactforGroupAdapter(this,selected_usersList);
        selected_recycleView.setAdapter(selectedContactforGroupAdapter);

        listener = new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int id) {
                // A click counts only when the list is loaded, the position is in range and the
                // contact is not already a member; otherwise it does nothing.
                if ((contactArrayList != null) && (contactArrayList.size() > position)&& !participants_ids.contains(contactArrayList.get(position).getUserId())) {
                    multi_select(position);
                }
            }
            @Override
            public void onReycleViewItemClickedtoDelete(int count, boolean istoShowForwardIcon) {
            }
        };
        toolbar.setTitle("AllContacts");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            //noinspection ConstantConditions
            getSupportActionBar().setElevation(0);
        }

        // Starts the database read off the UI thread; the list adapter is created only when it
        // completes.
        new LoadAllUserData().execute();

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Subscribe
    public void Killit(FinishAddContactForGroupAcvtivity event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops EventBus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class LoadAllUserData extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs on a worker thread; the result is kept in the field and read later by
            // onPostExecute on the UI thread.
            contactArrayList = mDbHandler.getAllContacts();
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // This branch runs only when the database returned no contacts while contactList holds
            // entries; then the dialog stays up and no adapter is attached.
            if (contactArrayList.isEmpty() && !contactList.isEmpty()) {

            } else {
                try {
                    if (busyDialogue != null) {
                        busyDialogue.dismiss();
                    }
                    // The adapter gets participants_ids so it can treat existing members
                    // differently from selectable contacts.
                    adapter = new AllContactforParticipantAdapter(AddNewParticipantsActivity.this, contactArrayList,participants_ids);
                    adapter.setOnItemClickListener(listener);
                    recyclerView.setAdapter(adapter);
                    // With no contacts at all, the list is hidden and the empty-state text is
                    // shown instead.
                    if (contactArrayList.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } catch (NullPointerException ignored) {
                }
            }
        }
    }

    /**
     * Toggles the contact at a list position in or out of the selection; contains and remove
     * depend on Contact equality. For example, tapping the same row twice adds and then removes
     * it. Both adapters are then given the list and redrawn.
     */
    public void multi_select(int position){
        if(selected_usersList.contains(contactArrayList.get(position))){
            selected_usersList.remove(contactArrayList.get(position));
        }else {
            selected_usersList.add(contactArrayList.get(position));
        }
        adapter.selected_usersList = selected_usersList;
        selectedContactforGroupAdapter.setselected_usersList(selected_usersList);
        selectedContactforGroupAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, because filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return true;
    }
    @Override
    public void itemClickListener(int position) {
        // Called from the selected-contacts strip with a position in selected_usersList, not in
        // contactArrayList; both adapters are refreshed so the main list stops showing that
        // contact as picked.
        selected_usersList.remove(position);
        selectedContactforGroupAdapter.setselected_usersList(selected_usersList);
        selectedContactforGroupAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if(view==fab_creategroup){
            // With an empty selection, nothing is sent and a toast is shown instead.
            if(selected_usersList.size()>=1) {

                String group_members=null;
                // Builds a comma-separated id string; for picked ids 12, 7 and 30 the loop gives
                // "12", then "12,7", then "12,7,30".
                for(int i=0;i<selected_usersList.size();i++){
                    if(group_members==null)
                        group_members=String.valueOf(selected_usersList.get(i).getUserId());
                    else
                        group_members=group_members+","+String.valueOf(selected_usersList.get(i).getUserId());
                }
                // The GotoUserChatProfile event is posted before the web call is started and
                // before this screen finishes.
                EventBus.getDefault().post(new GotoUserChatProfile());
                // Sends the group id, the joined member ids, the current UserChatProfileActivity
                // instance and the picked contacts; finish() then runs without waiting for the
                // call.
                CallWebService.getInstance(AddNewParticipantsActivity.this, true, false).add_participant_in_group(String.valueOf(contact.getUserId()),group_members,UserChatProfileActivity.getInstance(),selected_usersList);
                finish();

            }else
            {Toast.makeText(this,"Atleast select one contact",Toast.LENGTH_SHORT).show();}
        }
    }
}
