/*
 * Shows the chat list: contacts and groups from DbHelper, each paired with its latest stored
 * message, in a RecyclerView with search, a popup menu and group exit and delete dialogs.
 * LoadAllUserData (with a blocking dialog) or RefreshAllUserData reads contacts off the UI thread
 * into contactArrayList. displayLastMessage then rebuilds that list and the user-id-to-row map
 * getContactpostion, and attaches a new ChatListAdapter. EventBus events, typing callbacks
 * registered on ApplicationGlobal, and the adapter's exit and delete callbacks all edit or reload
 * that shared list. setUI must run after the view is inflated and before the first load finishes,
 * because displayLastMessage uses recyclerView and listener; the bus registration made in onCreate
 * is released in onDestroy.
 */
package com.taltafen.nwouser.chat.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.internal.zzahn;
import com.google.gson.JsonObject;
import com.hosopy.actioncable.Subscription;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.AddContactforGroupActivity;
import com.taltafen.nwouser.chat.activities.AllContactsActivity;
import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.adapters.ChatListAdapter;
import com.taltafen.nwouser.chat.interfaces.Exit_Delete_ChatListFragment;
import com.taltafen.nwouser.chat.interfaces.OnRecyclerViewItemClickListener;
import com.taltafen.nwouser.chat.interfaces.TypingSubscription;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.CallWebService;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.utils.RefreshChatListFragment;
import com.taltafen.nwouser.common.utils.RefreshUserChatActivity;
import com.taltafen.nwouser.common.utils.UpdateMessageCount;
import com.taltafen.nwouser.common.views.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChatListFragment extends Fragment  implements SearchView.OnQueryTextListener, View.OnClickListener, Exit_Delete_ChatListFragment {

    private ApplicationGlobal applicationGlobal;
    private UserPreference userPreference;
    private ChatListAdapter adapter;
    private DbHelper mDbHandler;

    private RecyclerView recyclerView;
    /**
     * Rows currently shown. Each load and each displayLastMessage call replaces the whole list,
     * while row clicks, event handlers and typing callbacks edit its entries in place.
     */
    private ArrayList<Contact> contactArrayList;
    private OnRecyclerViewItemClickListener listener;
    /**
     * Maps a contact's user id to its index in contactArrayList. It is rebuilt together with the
     * list in displayLastMessage and stays null until the first rebuild.
     */
    private LinkedHashMap<Integer, Integer> getContactpostion;
    private RelativeLayout searchViewLayout;
    private AppCompatEditText searchUserEditText;
    private RelativeLayout titleLayout;
    /**
     * Blocking dialog shown while LoadAllUserData runs; onPause and onStop set it back to null.
     */
    private CustomDialog busyDialogue;
    /**
     * Progress dialog opened by the exit or delete confirmation; the RefreshChatListFragment
     * handler dismisses it.
     */
    private MaterialDialog dialog;
    private View rootView;



    /**
     * Fetches the shared helpers and registers for EventBus events, which onDestroy undoes. It
     * also asks for options-menu callbacks and records this screen in MainActivity's static fields
     * curStr and mapIsVisible.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();
        mDbHandler = ApplicationGlobal.getInstance().getmDbHelperInstance();
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
        MainActivity.curStr = "myChat";
        MainActivity.mapIsVisible = false;
    }

    /**
     * On RefreshChatListFragment, closes any exit or delete progress dialog still showing, then
     * reloads the whole list behind the blocking dialog.
     */
    @Subscribe
    public void handleSomethingElse(RefreshChatListFragment event) {
        if (dialog != null) {
            dialog.dismiss();
        }

        new LoadAllUserData().execute();
    }


    @Subscribe
    public void handleSomethingElse(UpdateMessageCount event) {
        // Finds the row by sender id through getContactpostion. The index refers to the list from
        // the last displayLastMessage call. A sender not in that list, or no list yet, is skipped.
        if (getContactpostion == null || getContactpostion.get(event.getSender_id()) == null)
            return;
        // Clears the unread count on the contact object itself. The runnable then writes it back
        // to the same slot and redraws every row, so a sender mapped to row 2 has the badge at
        // index 2 cleared.
        int post = getContactpostion.get(event.getSender_id());
        final Contact contact = contactArrayList.get(post);
        contact.setMessageCount(0);
        Thread thread = new Thread() {
            public void run() {
                zzahn.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            contactArrayList.set(post, contact);
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();;

                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Reloads without the blocking dialog when the list is empty, or when the event comes from a
     * user other than the one stored under "id". With an empty list, sender 5 and own id 7, both
     * conditions hold and two reloads start.
     */
    @Subscribe
    public void handleSomethingElse(RefreshUserChatActivity event) {
        if (contactArrayList.size() == 0) {
            new RefreshAllUserData().execute();
        }

        if (userPreference.getIntData("id") != event.getSender_id()) {
            new RefreshAllUserData().execute();
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submitting filters the adapter, and returning false leaves the SearchView's default
        // submit handling in place. Typing alone does nothing here because onQueryTextChange only
        // returns true; live filtering comes from the TextWatcher in setUI.
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves the toolbar with no items from this fragment; its options are
        // offered through showPopup instead.
        menu.clear();
    }

    /**
     * Needs rootView and searchUserEditText from onCreateView. It also builds listener, which
     * displayLastMessage hands to every new adapter.
     */
    private void setUI() {

        // Get Common Data from Application Context
        applicationGlobal = ApplicationGlobal.getInstance();
        userPreference = applicationGlobal.getPreference();

        // Get Recycler View
        recyclerView = (RecyclerView) rootView.findViewById(R.id.chatRecyclerview);

        // Create LayoutManager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        listener = new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int id) {

                // The position comes from the adapter, so it is checked against the current list,
                // which a later reload may have shortened.
                if ((contactArrayList != null) && (contactArrayList.size() > position)) {

                    // Clear the unread count and open the conversation
                    Contact user = contactArrayList.get(position);
                    user.setMessageCount(0);
                    contactArrayList.set(position, user);
                    // The zero count is stored both in memory and in the database, so the next
                    // rebuild from DbHelper also shows the row as read.
                    mDbHandler.updateMessageCount(user.getUserId(), "0");
                    Intent userChat = new Intent(getActivity(), UserChatActivity.class);
                    userChat.putExtra("contact", user);
                    // SINGLE_TOP reuses a UserChatActivity already at the top of the stack instead
                    // of stacking another one.
                    userChat.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(userChat);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }

            @Override
            public void onReycleViewItemClickedtoDelete(int count, boolean istoShowForwardIcon) {

            }
        };

        // Only onStartTyping and onStopTyping do work; every other member returns null or does
        // nothing. Registering this object on ApplicationGlobal below is what routes typing events
        // to this list.
        TypingSubscription typingSubscription = new TypingSubscription() {
            @Override
            public void join() {

            }

            @Override
            public String getIdentifier() {
                return null;
            }

            @Override
            public Subscription onConnected(Subscription.ConnectedCallback callback) {
                return null;
            }

            @Override
            public Subscription onDisconnected(Subscription.DisconnectedCallback callback) {
                return null;
            }

            @Override
            public Subscription onRejected(Subscription.RejectedCallback callback) {
                return null;
            }

            @Override
            public Subscription onReceived(Subscription.ReceivedCallback callback) {
                return null;
            }

            @Override
            public Subscription onFailed(Subscription.FailedCallback callback) {
                return null;
            }

            @Override
            public void perform(String action) {

            }

            @Override
            public void perform(String action, JsonObject data) {

            }

            @Override
            public void onStartTyping(int userId) {
                if (contactArrayList != null) {
                    // Every row with the matching user id shows "typing..." as its status until
                    // onStopTyping or the next rebuild.
                    for (final Contact contact : contactArrayList) {
                        if (contact.getUserId() == userId) {
                            zzahn.runOnUiThread(new Runnable() {
                                public void run() {

                                    contact.setUserStatus("typing...");
                                    adapter.notifyDataSetChanged();

                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onStopTyping(int userId) {
                if (contactArrayList == null) {
                    return;
                }
                for (final Contact contact : contactArrayList) {
                    if (contact.getUserId() == userId) {
                        zzahn.runOnUiThread(new Runnable() {
                            public void run() {
                                // Sets both the last message and the status to "online". The row's
                                // earlier message text comes back only when displayLastMessage
                                // rereads it from the database.
                                contact.setLastMessage("online");
                                contact.setUserStatus(contact.getLastMessage());
                                adapter.notifyDataSetChanged();

                            }
                        });
                    }
                }
            }
        };

        applicationGlobal.setTypingSubscription(typingSubscription);


        // The text field is looked up in onCreateView, so the listener is attached only because
        // setUI runs after that lookup.
        if (searchUserEditText != null) {
            searchUserEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // call filter
                    if (adapter != null) {
                        // Filters on every keystroke, and is skipped before the first load while
                        // adapter is still null.
                        adapter.getFilter().filter(charSequence.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    /**
     * Popup item clicks go straight to onOptionsItemSelected, the same handler a toolbar menu
     * would use.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.setOnMenuItemClickListener(this::onOptionsItemSelected);
        popup.inflate(R.menu.menu);
        popup.show();
    }


    /**
     * action_addPeople, opt2 and opt3 all open AllContactsActivity, and opt1 opens
     * AddContactforGroupActivity. Unknown ids return false, action_addPeople returns whatever the
     * superclass returns, and the other cases return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        Intent allContacts;
        switch (item.getItemId()) {
            case R.id.action_addPeople:

                try {
                    // Call All Contacts screen
                    allContacts = new Intent(getActivity(), AllContactsActivity.class);
                    startActivity(allContacts);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } catch (ActivityNotFoundException ex) {
                    Log.e("ActviityNotFoundExcep: ", "" + ex.getLocalizedMessage());
                }

                result = super.onOptionsItemSelected(item);
                break;
            case R.id.opt1:

                Intent groupContacts = new Intent(getActivity(), AddContactforGroupActivity.class);
                startActivity(groupContacts);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Toast.makeText(ApplicationGlobal.getInstance().getApplicationContext(), "opt1 clicked", Toast.LENGTH_LONG);
                break;
            case R.id.opt2:

                try {
                    // Call All Contacts screen
                    allContacts = new Intent(getActivity(), AllContactsActivity.class);
                    startActivity(allContacts);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } catch (ActivityNotFoundException ex) {
                    Log.e("ActviityNotFoundExcep: ", "" + ex.getLocalizedMessage());
                }

                break;
            case R.id.opt3:

                try {
                    // Call All Contacts screen
                    allContacts = new Intent(getActivity(), AllContactsActivity.class);
                    startActivity(allContacts);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } catch (ActivityNotFoundException ex) {
                    Log.e("ActviityNotFoundExcep: ", "" + ex.getLocalizedMessage());
                }

                Toast.makeText(ApplicationGlobal.getInstance().getApplicationContext(), "opt3 clicked", Toast.LENGTH_LONG);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the rows from the list already loaded, so last messages and counts reread from
        // the database appear after returning from a conversation. A missing or empty list is left
        // for the loaders to fill.
        if (contactArrayList != null && contactArrayList.size() > 0) {
            displayLastMessage(contactArrayList);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.addUser:
                showPopup(view);
                break;

            // Swaps the title bar for the search field; the home button set up in onCreateView
            // swaps them back.
            case R.id.searchUser:
                searchViewLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The order matters here. The toolbar views must be found before setUI attaches the
        // TextWatcher, and setUI must run before LoadAllUserData finishes, because
        // displayLastMessage uses recyclerView and listener.
        rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbarHomePage);

        titleLayout = (RelativeLayout) toolbar.findViewById(R.id.titleLayout);
        searchViewLayout = (RelativeLayout) toolbar.findViewById(R.id.searchViewLayout);
        AppCompatTextView toolbarTitle = (AppCompatTextView) toolbar.findViewById(R.id.toolbar_title);
        ImageView homeButtom = (ImageView) toolbar.findViewById(R.id.homeButton);
        searchUserEditText = (AppCompatEditText) toolbar.findViewById(R.id.searchUserEditText);

        titleLayout.setVisibility(View.VISIBLE);
        searchViewLayout.setVisibility(View.GONE);

        ImageView searchUser = (ImageView) toolbar.findViewById(R.id.searchUser);
        searchUser.setOnClickListener(this);
        ImageView addUser = (ImageView) toolbar.findViewById(R.id.addUser);
        addUser.setOnClickListener(this);
        homeButtom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchViewLayout.setVisibility(View.GONE);
                titleLayout.setVisibility(View.VISIBLE);
            }
        });

        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
        }

        setUI();
        new LoadAllUserData().execute();

        return rootView;
    }


    /**
     * Builds a fresh list and position map from userList. A contact is kept when DbHelper returns
     * a last message, looked up by group id for groups and by the user pair otherwise. A group
     * with no messages is still kept, blanked and with count 0, and every other contact is
     * dropped. For [A with messages, empty group G, B with none] the rows are A and G, with map
     * {A:0, G:1}.
     */
    void displayLastMessage(ArrayList<Contact> userList) {

        contactArrayList = new ArrayList<Contact>();
        getContactpostion = new LinkedHashMap<Integer, Integer>();
        // A one-element array lets the runnables increment it. Each add is paired with exactly one
        // increment, so the index stored for a contact equals its position in the new list.
        final int[] count = {0};
            for (final Contact contact : userList) {

                MessageModel message = null;
                if (contact.getIsGroup() == 1) {
                    message = mDbHandler.getLastMessageOfGroup(String.valueOf(contact.getUserId()));
                } else {
                    message = mDbHandler.getLastMessageOfChattedUsers(contact.getUserId(), userPreference.getIntData("id"));
                }

                if (message != null) {
                    final MessageModel finalMessage = message;
                    // For contacts with a message, the fields, the list entry and the map entry
                    // are set inside the runnable passed to zzahn.runOnUiThread, not directly in
                    // the loop.
                    zzahn.runOnUiThread(new Runnable() {
                        public void run() {
                            contact.setLastMessage(finalMessage.getMessageText());
                            contact.setConversationId(finalMessage.getConversationId());
                            // The status line carries the message's creation time.
                            contact.setUserStatus(finalMessage.getCreateAt());
                            contact.setPhone(contact.getPhone());
                            contact.setMessagetype(finalMessage.getMessageType());
                            contact.setMessageCount(contact.getMessageCount());

                            contactArrayList.add(contact);
                            getContactpostion.put(contact.getUserId(), count[0]);
                            count[0]++;
                        }
                    });
                } else {
                    // Groups without messages are still listed
                    if (contact.getIsGroup() == 1) {
                        contact.setLastMessage("");
                        contact.setConversationId(-1);
                        contact.setUserStatus(null);
                        contact.setPhone(null);
                        contact.setMessagetype(null);
                        contact.setMessageCount(0);
                        contactArrayList.add(contact);
                        getContactpostion.put(contact.getUserId(), count[0]);
                        count[0]++;
                    }
                }
            }

            // A new adapter is built on every rebuild and receives this fragment for the exit and
            // delete callbacks.
            adapter = new ChatListAdapter(getActivity(), contactArrayList, this);
            adapter.setOnItemClickListener(listener);

            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

    }


    /**
     * Asks for confirmation, then shows a progress dialog kept in the dialog field and sends the
     * exit request through CallWebService with MainActivity's instance. That dialog stays up until
     * a RefreshChatListFragment event dismisses it.
     */
    @Override
    public void exit_ChatListFragment(final String group_id, String group_name) {
        String content = "Exit" + " " + "( " + group_name + " )" + " group? ";
        new MaterialDialog.Builder(getActivity())
                .content(content)
                .positiveText(R.string.exit)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        ChatListFragment.this.dialog = new MaterialDialog.Builder(getActivity())
                                .content(R.string.wait_string)
                                .progress(true, 0)
                                .progressIndeterminateStyle(true)
                                .show();

                        CallWebService.getInstance(getActivity(), true, false).exit_group(String.valueOf(group_id), MainActivity.getInstance());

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

    /**
     * Deletion is local: the group's table is dropped and its contact row is removed. group_id
     * must be numeric, or parseInt throws NumberFormatException.
     */
    @Override
    public void delete_ChatListFragment(final String group_id, String group_name) {

        String title = "Delte" + " " + "( " + group_name + " )" + " group? ";

        String content = "Delete chat from my phone";

        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(content)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        ChatListFragment.this.dialog = new MaterialDialog.Builder(getActivity())
                                .content(R.string.wait_string)
                                .progress(true, 0)
                                .progressIndeterminateStyle(true)
                                .show();
                        mDbHandler.dropGroupTable(group_id);
                        long deleterow = mDbHandler.deleteContact(Integer.parseInt(group_id));
                        // The progress dialog is closed and the list reloaded only when at least
                        // one row was deleted; otherwise the dialog stays open.
                        if (deleterow > 0) {
                            ChatListFragment.this.dialog.dismiss();
                            new RefreshAllUserData().execute();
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


    /**
     * Background Async Task to reload the chat contacts from the database
     */
    class RefreshAllUserData extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting all chat contacts from the database
         */
        protected String doInBackground(String... args) {
            // Runs off the UI thread and replaces the shared list field; onPostExecute then
            // rebuilds the rows on the UI thread.
            contactArrayList = mDbHandler.getAllContactsforChats();
            return null;
        }

        /**
         * After completing background task display the chat list
         **/
        protected void onPostExecute(String file_url) {
            // If getAllContactsforChats returned null, the loop in displayLastMessage throws a
            // NullPointerException that is only logged. The field is then an empty list, while the
            // adapter already set keeps showing its old rows.
            try {
                displayLastMessage(contactArrayList);
            } catch (NullPointerException ex) {
                Log.e("NullPointerExcep: ", "" + ex.getLocalizedMessage());
            }

        }

    }


    /**
     * Performs the same load as RefreshAllUserData, but blocks the UI with busyDialogue while it
     * runs. It is started when the view is created and on RefreshChatListFragment.
     */
    class LoadAllUserData extends AsyncTask<String, String, String> {


        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPause may null this field while the task runs, which is why onPostExecute checks
            // it for null. A dialog still shown by an earlier load is dismissed before it is replaced.
            if (busyDialogue != null)
                busyDialogue.dismiss();
            busyDialogue = new CustomDialog(getActivity());
            busyDialogue.displayUiBlockingDialog();
        }

        /**
         * getting all chat contacts from the database
         */
        protected String doInBackground(String... args) {

            contactArrayList = mDbHandler.getAllContactsforChats();

            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {

            // dismiss the dialog after getting all contacts
            if (busyDialogue != null) {
                busyDialogue.dismiss();
            }
            try {
                displayLastMessage(contactArrayList);

            } catch (NullPointerException ex) {
                Log.e("NullPointerExcep: ", "" + ex.getLocalizedMessage());
            }

        }

    }


    /**
     * Called when the Fragment is no longer resumed.  This is generally
     * tied to {@link Activity#onPause() Activity.onPause} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onPause() {
        // Only a dialog that is still showing is dismissed and released here; a hidden one keeps
        // its reference until onStop.
        super.onPause();

        // If Dialog is active then dismiss the dialog
        if (busyDialogue != null && busyDialogue.isShowing()) {
            busyDialogue.dismiss();

            // Free the memory
            busyDialogue = null;
        }
    }

    /**
     * Called when the Fragment is no longer started.  This is generally
     * tied to {@link Activity#onStop() Activity.onStop} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onStop() {
        // Drops the reference without calling dismiss, whatever the dialog's state.
        super.onStop();

        // Free the memory
        if (busyDialogue != null) {
            busyDialogue = null;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate; after this, bus events no longer reach this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }



}
