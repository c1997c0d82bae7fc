/*
 * Shows the stored call log in a two-column grid, with a toolbar that switches between a title bar
 * and a search field whose text filters the list. onCreate registers with EventBus and sets static
 * fields on MainActivity, and onCreateView wires the toolbar, runs setUI, then starts
 * LoadAllUserData. That task reads the call log on a background thread, then builds a new
 * CallListAdapter and stores the list in userArrayList, which the click listener from setUI reads
 * to open a chat. Each RefreshCallListFragment event reruns the load, and onDestroy unregisters
 * from EventBus.
 */
package com.taltafen.nwouser.chat.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.AllContactsActivity;
import com.taltafen.nwouser.chat.activities.RequestPermissions;
import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.adapters.CallListAdapter;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.model.Call;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.RefreshCallListFragment;
import com.taltafen.nwouser.common.views.CustomDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener only for the add-contact toolbar button, handled in onClick at
 * the end.
 */
public class CallListFragment extends Fragment implements View.OnClickListener {
    private DbHelper mDbHandler;
    private UserPreference userPreference;
    private ApplicationGlobal applicationGlobal;
    private View rootView;
    private OnRecyclerViewItemClickListener listener;
    private RecyclerView recyclerView;
    private CallListAdapter adapter;
    /**
     * Holds the list from the latest completed load and is null until the first load finishes; the
     * item click listener indexes into it by position.
     */
    private ArrayList<Call> userArrayList;
    private RelativeLayout titleLayout, searchViewLayout;
    /**
     * The blocking dialog of the most recent load. Each new load dismisses and replaces it, and
     * onPause and onStop clear it.
     */
    private CustomDialog busyDialogue;


    public CallListFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationGlobal = ApplicationGlobal.getInstance();
        // Registered in onCreate and unregistered in onDestroy, so refresh events are received for
        // the fragment's whole life, not only while its view exists.
        EventBus.getDefault().register(this);
        userPreference = applicationGlobal.getPreference();
        new RequestPermissions();
        MainActivity.curStr = "myCall";
        com.taltafen.nwouser.common.activities.MainActivity.mapIsVisible = false;
        // Needed so onCreateOptionsMenu is called at all; that method then empties the menu.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_call_list, container, false);

              /*Initializing the customised home page action bar*/
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbarHomePage);
        titleLayout = (RelativeLayout) toolbar.findViewById(R.id.callTitleLayout);
        searchViewLayout = (RelativeLayout) toolbar.findViewById(R.id.searchViewLayout);
        // The toolbar starts in title mode. The searchContact button switches to search mode, and
        // homeButton switches back.
        titleLayout.setVisibility(View.VISIBLE);
        searchViewLayout.setVisibility(View.GONE);

        ImageView homeButton = (ImageView) toolbar.findViewById(R.id.homeButton);
        AppCompatEditText searchViewEditText = (AppCompatEditText) toolbar.findViewById(R.id.searchUserEditText);
        ImageView searchUser = (ImageView) toolbar.findViewById(R.id.searchContact);
        searchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLayout.setVisibility(View.GONE);
                searchViewLayout.setVisibility(View.VISIBLE);
            }
        });

        ImageView addUser = (ImageView) toolbar.findViewById(R.id.phoneContact);
        addUser.setOnClickListener(this);
        if (toolbar != null) {

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
        }
        try {
            // Must run before the load task starts, because the task's doInBackground uses
            // mDbHandler and onPostExecute uses recyclerView and listener, all set in setUI.
            setUI();

        } catch (NullPointerException e) {
            Log.e("NullPointerExep: ", "" + e.getLocalizedMessage());
        }

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
                // The adapter is null until the first load's onPostExecute, so text typed before
                // then filters nothing.
                if (adapter != null) {

                    adapter.getFilter().filter(s.toString());
                }

            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**Load the call log from the local database and set it on the adapter*/
        new LoadAllUserData().execute();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared both before and after super, so no entries are left from this
        // fragment or from what the activity had already added.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }


    /**
     * Each event starts a new load task, so several events in a row set the adapter several times;
     * each load's dialog replaces the one before.
     */
    @Subscribe
    public void handleSomethingElse(RefreshCallListFragment oObject) {

        new LoadAllUserData().execute();
    }


    /**
     * Non-static inner class, so it reads and writes the fragment's fields (busyDialogue,
     * mDbHandler, adapter, recyclerView) directly.
     */
    class LoadAllUserData extends AsyncTask<String, String, ArrayList<Call>> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            /**Display progress*/
            if (busyDialogue != null)
                busyDialogue.dismiss();
            // Any earlier dialog is dismissed first, so at most one blocking dialog from this
            // fragment is showing when loads overlap.
            busyDialogue = new CustomDialog(getActivity());
            busyDialogue.displayUiBlockingDialog();
        }

        @Override
        protected ArrayList<Call> doInBackground(String... aurl) {

            ArrayList<Call> callsArrayList = null;
            // Runs on the AsyncTask worker thread, keeping the database read off the main thread.
            callsArrayList = mDbHandler.getAllCallLog();

            return callsArrayList;
        }

        @Override
        protected void onPostExecute(ArrayList<Call> callsArrayList) {

            /**Dismiss the progress*/
            if (busyDialogue != null) {
                busyDialogue.dismiss();
            }

            // The loaded call log, so clicks handled by listener after a load see its entries.
            userArrayList = callsArrayList;
            try {
                // A new adapter is built on each load and given the listener from setUI. A
                // NullPointerException here, for example from recyclerView being null after setUI
                // failed, is only logged.
                adapter = new CallListAdapter(getActivity(), callsArrayList);
                adapter.setOnItemClickListener(listener);
                recyclerView.setAdapter(adapter);

            } catch (NullPointerException e) {

                Log.e("NullPointerExcep: ", "" + e.getLocalizedMessage());
            }


        }
    }

    private void setUI() {

        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        mDbHandler = applicationGlobal.getmDbHelperInstance();

        /*Setting up Recycler View*/

        recyclerView = (RecyclerView) rootView.findViewById(R.id.callRecyclerview);
        // Two spans, so call entries are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);

      /*To identify which list item is clicked*/
        listener = new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int pos, int id) {

                // Skips clicks when no load has finished or the position is past the end. For
                // example, with three calls loaded, pos 3 does nothing.
                if (userArrayList != null && userArrayList.size() > pos) {

                    Call user = userArrayList.get(pos);
                    Intent intent = new Intent(getActivity(), UserChatActivity.class);
                    // the chat is the stored contact with the call's QuickBlox id
                    for (Contact contact : mDbHandler.getAllContacts())
                        if (String.valueOf(contact.getUser_qbId()).equals(user.getUserQBID()))
                            intent.putExtra("contact", contact);
                    // The chat opens only when a matching contact was found. The transition
                    // override below runs either way.
                    if (intent.hasExtra("contact"))
                        startActivity(intent);

                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

            }

            @Override
            public void onReycleViewItemClickedtoDelete(int pos, boolean first) {

            }
        };


    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissing here keeps the dialog from outliving the visible fragment. Setting the field
        // to null makes a pending onPostExecute skip its dismiss.
        if (busyDialogue != null && busyDialogue.isShowing()) {
            busyDialogue.dismiss();
            busyDialogue = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (busyDialogue != null) {
            busyDialogue = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {

        // Only phoneContact is handled; it opens AllContactsActivity with the same slide
        // transition used for chats.
        switch (v.getId()) {
            case R.id.phoneContact:
            try {
                Intent intentContact = new Intent(getActivity(), AllContactsActivity.class);
                startActivity(intentContact);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } catch (ActivityNotFoundException e) {
                Log.e("ActivityNotFoundExcep: ", "" + e.getLocalizedMessage());
            } catch (NullPointerException e) {
                Log.e("NullPointerExcep: ", "" + e.getLocalizedMessage());
            }
            break;
        }

    }

}
