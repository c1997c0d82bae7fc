/*
 * Exercises the chat list, the contact screens and their searches against the in-process server,
 * with a fake contacts provider in place of the phone's address book. Each test starts from three
 * freshly registered users with the first one logged in, an empty local contact table and no phone
 * numbers. Messages are sent through the server and then stored locally as a push would store
 * them, so the screens read them from the database. Screens are started directly or from the
 * intent a click launched, and lists are polled until their rows are both counted and laid out
 * before any row is read.
 */
package com.taltafen.nwouser.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.AddContactforForwardActivity;
import com.taltafen.nwouser.chat.activities.AddContactforGroupActivity;
import com.taltafen.nwouser.chat.activities.AddNewParticipantsActivity;
import com.taltafen.nwouser.chat.activities.AllContactsActivity;
import com.taltafen.nwouser.chat.activities.ContactsPickerActivity;
import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.activities.UserChatProfileActivity;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.Participant;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.helpers.DbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest extends ChatTest {

    /** The phone's contacts: the numbers a run puts here. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * Static, so the test and the provider instance Robolectric creates share one list. It is
         * cleared before each test, and adding to it after a screen has loaded is how a refresh
         * finds new matches.
         */
        static final List<String> numbers = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, and each row supplies exactly two values,
            // a display name then a number. A projection of any other width makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String number : numbers)
                cursor.addRow(new Object[]{"Friend " + number, number});
            return cursor;
        }

        /**
         * Only query is used; the other operations do nothing and report no change.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private JsonObject me, bina, cara;
    private DbHelper db;

    @Before
    public void users() throws Exception {
        me = newUser("maya");
        bina = newUser("bina");
        cara = newUser("cara");
        login(me);
        // The contact table is emptied so that contacts stored by earlier tests do not show on
        // these screens.
        db = ApplicationGlobal.getInstance().getmDbHelperInstance();
        db.clearContactTable();
        PhoneContacts.numbers.clear();
        // Registering under the contacts authority and granting READ_CONTACTS routes the screens'
        // contact queries to PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Builds a formatted number rather than the bare digits: phone_code +1 with 6000004821 gives
     * "+1 60000-04821", so matching a user depends on the sync reading past spaces and dashes.
     */
    private static String phone(JsonObject u) {
        String n = u.get("phone_number").getAsString();
        return u.get("phone_code").getAsString() + " " + n.substring(0, 5) + "-" + n.substring(5);
    }

    /**
     * The child count check makes sure the rows are laid out and not just counted, so row and text
     * find view holders afterwards.
     */
    private static RecyclerView rows(android.app.Activity a, int id, int count) throws InterruptedException {
        RecyclerView list = a.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static View row(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /**
     * Returns an empty string while the row has no holder, so waitFor predicates can poll it
     * before the list is laid out.
     */
    private static String text(RecyclerView list, int row, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * The rows load after this returns, so callers wait on them through rows.
     */
    private MainActivity chatTab() {
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.myChatTab);
        return main;
    }

    @Test
    public void chatTabListsConversationsNewestFirstAndFilters() throws Exception {
        // The group, stored as "team", has no messages: it must sort below both people, show as
        // Team and hide its counter.
        db.createGroupTable("9001");
        db.insertOrUpdateContact(9001, "team", null, "group-9001", null, 0, "0", 1);
        // Bina's single image message shows as Image. Cara's two texts are the newest, so her row
        // comes first with the last body and a counter of 2.
        receive(send(bina, me, "image", "a photo"), bina, null);
        receive(send(cara, me, "text", "first"), cara, null);
        receive(send(cara, me, "text", "second one"), cara, null);

        MainActivity main = chatTab();
        RecyclerView list = rows(main, R.id.chatRecyclerview, 3);
        assertEquals("Cara", text(list, 0, R.id.name));
        assertEquals("second one", text(list, 0, R.id.status));
        assertEquals("2", text(list, 0, R.id.counter));
        // The time is in 12-hour form, such as 09:41 AM.
        assertTrue(text(list, 0, R.id.time).matches("\\d\\d:\\d\\d (AM|PM)"));
        assertEquals("Bina", text(list, 1, R.id.name));
        assertEquals("Image", text(list, 1, R.id.status));
        assertEquals("1", text(list, 1, R.id.counter));
        assertEquals("Team", text(list, 2, R.id.name));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.counter_layout).getVisibility());

        click(main, R.id.searchUser);
        ((TextView) main.findViewById(R.id.searchUserEditText)).setText("BI");
        list = rows(main, R.id.chatRecyclerview, 1);
        assertEquals("Bina", text(list, 0, R.id.name));

        assertTrue(row(list, 0).findViewById(R.id.parentLayout).performClick());
        Intent chat = nextStarted(main);
        assertEquals(UserChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bina.get("id").getAsInt(), ((Contact) chat.getParcelableExtra("contact")).getUserId());
        // Opening the conversation must clear the unread count kept in the database.
        assertEquals(0, db.getMessageCount(bina.get("id").getAsString()));
    }

    /** The app as u's phone: u logged in and its typing channel connected, as after a login. */
    private static void phoneOf(JsonObject u) {
        login(u);
        ApplicationGlobal.getInstance().connectTypingChannel();
    }

    /**
     * One app plays both phones by swapping the logged-in user. As bina, typing a character
     * publishes typing; back as maya, the time column of Bina's row must show typing..., and
     * clearing the field must turn it to online.
     */
    @Test
    public void typingInTheConversationShowsOnTheOtherUsersRow() throws Exception {
        receive(send(bina, me, "text", "hi"), bina, null);
        RecyclerView list = rows(chatTab(), R.id.chatRecyclerview, 1);
        Contact maya = new Contact();
        maya.setUserId(me.get("id").getAsInt());
        phoneOf(bina);
        TextView message = start(UserChatActivity.class, new Intent().putExtra("contact", maya)).findViewById(R.id.messageEdt);
        message.setText("h");
        phoneOf(me);
        waitFor(() -> text(list, 0, R.id.time).equals("typing..."));
        phoneOf(bina);
        message.setText("");
        phoneOf(me);
        waitFor(() -> text(list, 0, R.id.time).equals("online"));
    }

    @Test
    public void addPeopleSyncsPhoneContactsAndRefreshes() throws Exception {
        // One phone contact is bina in formatted form and the other matches no user, so only Bina
        // may appear after the sync and be saved as a contact.
        PhoneContacts.numbers.add(phone(bina));
        PhoneContacts.numbers.add("+91 11111 22222");
        MainActivity main = chatTab();
        click(main, R.id.addUser);
        // The add button opens a popup list, and its first item must lead to the contacts screen.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(menu.performItemClick(menu.getChildAt(0), 0, 0));
        Intent contacts = nextStarted(main);
        assertEquals(AllContactsActivity.class.getName(), contacts.getComponent().getClassName());

        AllContactsActivity screen = start(AllContactsActivity.class, contacts);
        RecyclerView list = rows(screen, R.id.chatRecyclerview, 1);
        assertEquals("Bina", text(list, 0, R.id.name));
        assertEquals(bina.get("id").getAsInt(), db.getAllContacts().get(0).getUserId());

        PhoneContacts.numbers.add(phone(cara));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field. Calling it runs the same
        // refresh a pull would, now with cara's number added.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        list = rows(screen, R.id.chatRecyclerview, 2);
        assertEquals("Cara", text(list, 1, R.id.name));
        // The refresh indicator must be off once the refreshed list is shown.
        assertFalse(swipe.isRefreshing());

        assertTrue(row(list, 1).findViewById(R.id.parentLayout).performClick());
        Intent chat = nextStarted(screen);
        assertEquals(UserChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("cara", ((Contact) chat.getParcelableExtra("contact")).getUserName());
    }

    @Test
    public void noAppUserAmongPhoneContactsShowsEmptyText() throws Exception {
        // The only phone contact matches no user, so the list must be hidden and the empty text
        // shown.
        PhoneContacts.numbers.add("+91 11111 22222");
        AllContactsActivity screen = start(AllContactsActivity.class, new Intent());
        waitFor(() -> screen.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.chatRecyclerview).getVisibility());
    }

    @Test
    public void longPressDeletesConversationOnServerAndLocally() throws Exception {
        JsonObject m = send(bina, me, "text", "delete me");
        receive(m, bina, null);
        receive(send(cara, me, "text", "keep me"), cara, null);
        MainActivity main = chatTab();
        RecyclerView list = rows(main, R.id.chatRecyclerview, 2);
        // Row 1 is Bina's older conversation. Confirming the long-press dialog must remove it from
        // the list, from the local messages and from the server.
        assertTrue(row(list, 1).findViewById(R.id.parentLayout).performLongClick());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        RecyclerView after = rows(main, R.id.chatRecyclerview, 1);
        assertEquals("Cara", text(after, 0, R.id.name));
        assertEquals("Conversation deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(null, db.getLastMessageOfChattedUsers(bina.get("id").getAsInt(), me.get("id").getAsInt()));
        String conv = m.get("conversation_id").getAsString();
        // Reading the deleted conversation's messages must now return a false status from the
        // server.
        assertFalse(call("GET", "conversations/" + conv + "/messages", "", me).get("status").getAsBoolean());
    }

    /** Pulls the screen's list down to refresh it. */
    private static void refresh(Activity screen) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /**
     * Dismissed dialogs stay in the shown list, so only a dialog still showing counts. With none
     * shown at all, the result is true.
     */
    private static boolean noDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) return false;
        return true;
    }

    /**
     * Group 9003 with an empty participant list, the extras AddNewParticipantsActivity is started
     * with in these tests.
     */
    private Intent groupScreen() {
        Contact group = new Contact();
        group.setUserId(9003);
        group.setIsGroup(1);
        return new Intent().putExtra("contact", group).putParcelableArrayListExtra("participants", new ArrayList<Participant>());
    }

    @Test
    public void contactScreensWithNoContactsAtAllShowTheEmptyText() throws Exception {
        // With an empty contact table and no phone contacts, each of the four screens must end on
        // its empty text, and no dialog may be left showing.
        Activity[] screens = {start(AllContactsActivity.class, new Intent()), start(AddContactforGroupActivity.class, new Intent()),
                start(AddNewParticipantsActivity.class, groupScreen()), start(AddContactforForwardActivity.class, new Intent())};
        for (Activity screen : screens)
            waitFor(() -> screen.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        assertTrue(noDialogShowing());
    }

    @Test
    public void contactSyncThatFailsLeavesTheScreenUsable() throws Exception {
        PhoneContacts.numbers.add(phone(bina));
        String address = ApplicationGlobal.BASE_URL;
        // Binding port 0 takes a free port, and closing it at once leaves a port that refuses
        // connections, so every sync request fails quickly.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApplicationGlobal.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        try {
            Activity all = start(AllContactsActivity.class, new Intent());
            waitFor(ChatListTest::noDialogShowing);
            Activity group = start(AddContactforGroupActivity.class, new Intent());
            waitFor(ChatListTest::noDialogShowing);
            // Only the group screen is checked for the network_error toast. Both screens must then
            // accept a search over lists that never loaded.
            assertEquals(group.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
            for (Activity screen : new Activity[]{all, group})
                ((TextView) screen.findViewById(R.id.searchUserEditText)).setText("bi");
        } finally {
            // BASE_URL is static, so it is restored even when an assertion fails, and later tests
            // still reach the server.
            ApplicationGlobal.BASE_URL = address;
        }
    }

    @Test
    public void searchTypedBeforeTheContactsLoadIsTakenQuietly() {
        // The executor drops every AsyncTask, so the contact load never runs. The test passes as
        // long as typing a search on each screen does not throw.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the contact load has not finished yet
        for (Activity screen : new Activity[]{start(ContactsPickerActivity.class, new Intent()), start(AddContactforForwardActivity.class, new Intent())})
            ((TextView) screen.findViewById(R.id.searchUserEditText)).setText("bi");
    }

    @Test
    public void refreshAfterAnEmptyListShowsTheNewlyMatchedContacts() throws Exception {
        // Both screens first reach the empty text. Adding bina afterwards and refreshing must
        // bring the list back and hide the empty text.
        Activity[] screens = {start(ContactsPickerActivity.class, new Intent()), start(AllContactsActivity.class, new Intent())};
        for (Activity screen : screens)
            waitFor(() -> screen.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        PhoneContacts.numbers.add(phone(bina));
        for (Activity screen : screens) {
            refresh(screen);
            RecyclerView list = rows(screen, R.id.chatRecyclerview, 1);
            assertEquals("Bina", text(list, 0, R.id.name));
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.emptyText).getVisibility());
        }
    }

    @Test
    public void closedScreensLeaveTheEventBus() throws Exception {
        // UserChatProfileActivity needs a stored contact, so bina is inserted and read back to
        // serve as its extra.
        db.insertOrUpdateContact(bina.get("id").getAsInt(), "bina", null, phone(bina), null, 0, "0", 0);
        Contact contact = db.getContactDetails(bina.get("id").getAsInt(), 0);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.myChatTab);
        // Opening both tabs creates the chat and calls fragments, which are then found by their
        // tags.
        click(main.get(), R.id.myCallsTab);
        List<Object> closed = new ArrayList<>(Arrays.asList(main.get().getSupportFragmentManager().findFragmentByTag("myChat"),
                main.get().getSupportFragmentManager().findFragmentByTag("myCalls")));
        List<ActivityController<?>> screens = Arrays.asList(main, Robolectric.buildActivity(AddContactforForwardActivity.class).setup(),
                Robolectric.buildActivity(AddContactforGroupActivity.class).setup(), Robolectric.buildActivity(AddNewParticipantsActivity.class, groupScreen()).setup(),
                Robolectric.buildActivity(UserChatProfileActivity.class, new Intent().putExtra("contact", contact)).setup());
        for (ActivityController<?> screen : screens) {
            // The main activity itself is not checked, only its two fragments. Each other screen
            // is checked after it is destroyed.
            if (screen != main) closed.add(screen.get());
            screen.pause().stop().destroy();
        }
        for (Object subscriber : closed)
            assertFalse(subscriber.getClass().getSimpleName(), EventBus.getDefault().isRegistered(subscriber));
    }

    @Test
    public void groupWithNoMessageYetOpensItsChat() throws Exception {
        db.createGroupTable("9002");
        // A group with no message still gets a row, and clicking it must start the chat with its
        // id, 9002.
        db.insertOrUpdateContact(9002, "hikers", null, "group-9002", null, 0, "0", 1);
        MainActivity main = chatTab();
        RecyclerView list = rows(main, R.id.chatRecyclerview, 1);
        assertTrue(row(list, 0).findViewById(R.id.parentLayout).performClick());
        assertEquals(9002, ((Contact) nextStarted(main).getParcelableExtra("contact")).getUserId());
    }

    @Test
    public void deletedConversationStaysOutOfASearch() throws Exception {
        receive(send(bina, me, "text", "delete me"), bina, null);
        receive(send(cara, me, "text", "keep me"), cara, null);
        MainActivity main = chatTab();
        // Deletes Bina's conversation, which sits in row 1, so only Cara's remains.
        assertTrue(row(rows(main, R.id.chatRecyclerview, 2), 1).findViewById(R.id.parentLayout).performLongClick());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        rows(main, R.id.chatRecyclerview, 1);
        click(main, R.id.searchUser);
        TextView search = main.findViewById(R.id.searchUserEditText);
        // A search for x empties the list; clearing it must refill the list from the remaining
        // conversation only.
        search.setText("x");
        RecyclerView list = rows(main, R.id.chatRecyclerview, 0);
        search.setText("");
        // Waiting for any rows and then asserting exactly one catches the deleted conversation
        // coming back.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
