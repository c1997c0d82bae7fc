/*
 * These Robolectric tests drive the one-to-one chat screen against a running test server. Each
 * test sets up users through the inherited helpers, opens UserChatActivity for a contact and acts
 * on its views and toolbar menu. It then checks three things: the adapter's message list, where
 * index 0 is the newest message; the local DbHelper tables; and what the server stores for the
 * conversation. The @Before method logs in `me`, grants storage and microphone permissions,
 * empties the contact table and delivers one text from `bina`, so every conversation starts with
 * exactly one message, "hi maya". Anything that finishes asynchronously is polled with waitFor
 * instead of being read right away.
 */
package com.taltafen.nwouser.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.AddContactforForwardActivity;
import com.taltafen.nwouser.chat.activities.SendActivity;
import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.activities.UserChatSecondActivity;
import com.taltafen.nwouser.chat.activities.ViewActivity;
import com.taltafen.nwouser.chat.adapters.MessageAdapter;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest extends ChatTest {

    /**
     * `me` is the logged-in user and `bina` the other party. Their "id" and "user_name" fields
     * feed the Contact extras and the server calls.
     */
    private JsonObject me, bina;
    private DbHelper db;
    /**
     * Server conversation id of the first message, read in users(); serverMessages() queries it.
     */
    private int conversation;

    @Before
    public void users() throws Exception {
        me = newUser("maya");
        bina = newUser("bina");
        login(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The helper is read only after login, and the contact table is emptied, so each test
        // starts from the contacts it inserts itself.
        db = ApplicationGlobal.getInstance().getmDbHelperInstance();
        db.clearContactTable();
        JsonObject first = send(bina, me, "text", "hi maya");
        // The null is the file path argument of receive; the received image and audio tests pass
        // one so the attachment is stored at that path.
        receive(first, bina, null);
        conversation = first.get("conversation_id").getAsInt();
    }

    /**
     * Only the user id and user name are set; this is all the chat screen's "contact" extra
     * carries.
     */
    private static Contact contact(JsonObject u) {
        Contact c = new Contact();
        c.setUserId(u.get("id").getAsInt());
        c.setUserName(u.get("user_name").getAsString());
        return c;
    }

    private UserChatActivity open(JsonObject with) {
        return start(UserChatActivity.class, new Intent().putExtra("contact", contact(with)));
    }

    private static MessageAdapter adapter(UserChatActivity chat) {
        return (MessageAdapter) ((RecyclerView) chat.findViewById(R.id.chatRecyclerView)).getAdapter();
    }

    /**
     * The holder is null until the RecyclerView has laid out and bound that adapter position, so
     * callers poll this through waitFor before touching the row.
     */
    private static View row(UserChatActivity chat, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) chat.findViewById(R.id.chatRecyclerView)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * The server lists the conversation oldest first. The checked exception is rethrown unchecked
     * so this can run inside waitFor conditions.
     */
    private static JsonArray messages(JsonObject user, int conversation) {
        try {
            return call("GET", "conversations/" + conversation + "/messages", "", user).getAsJsonArray("messages");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Read as `bina`. Index 0 is always "hi maya", so messages sent within a test start at index
     * 1.
     */
    private JsonArray serverMessages() {
        return messages(bina, conversation);
    }

    @Test
    public void openConversationAndLoadEarlierMessages() throws Exception {
        // Numbering starts at 2 to follow "hi maya": 34 more messages, 35 in all.
        for (int i = 2; i <= 35; i++)
            receive(send(bina, me, "text", "message " + i), bina, null);
        UserChatActivity chat = open(bina);
        assertEquals("bina", chat.getSupportActionBar().getTitle());
        waitFor(() -> row(chat, 0) != null);
        assertEquals("message 35", adapter(chat).messageList.get(0).getMessageText());
        // Only the newest 30 of the 35 are loaded when the screen opens.
        assertEquals(30, adapter(chat).getItemCount());

        ((RecyclerView) chat.findViewById(R.id.chatRecyclerView)).scrollToPosition(29);
        // Scrolling to position 29, the oldest loaded row, loads the remaining 5 older messages,
        // so the oldest, "hi maya", ends up at index 34.
        waitFor(() -> adapter(chat).getItemCount() == 35);
        assertEquals("hi maya", adapter(chat).messageList.get(34).getMessageText());
    }

    @Test
    public void messagesAWeekApartEachGetTheirDateHeader() throws Exception {
        for (String day : new String[]{"2024-03-04", "2024-03-11"}) {  // both Mondays
            JsonObject m = send(bina, me, "text", "on " + day);
            // created_at is overwritten before delivery, so the device stores the chosen day
            // rather than the server's send time.
            m.addProperty("created_at", day + "T12:00:00.000Z");
            receive(m, bina, null);
        }
        UserChatActivity chat = open(bina);
        waitFor(() -> row(chat, 0) != null);
        // Both days fall on the same weekday a week apart; the later one must still get its own
        // "info" entry, written as month name, day and year.
        assertTrue(adapter(chat).messageList.stream().anyMatch(m -> "info".equals(m.getMessageType()) && "March 11, 2024".equals(m.getMessageText())));
    }

    @Test
    public void sendTwoTextMessagesMarkedSentAndStoredOnServer() throws Exception {
        UserChatActivity chat = open(bina);
        TextView input = chat.findViewById(R.id.messageEdt);
        input.setText("first hello");
        click(chat, R.id.chatSendBtn);
        input.setText("second hello");
        click(chat, R.id.chatSendBtn);
        // Each send empties the input field.
        assertEquals("", input.getText().toString());
        assertEquals("second hello", adapter(chat).messageList.get(0).getMessageText());
        // Status 2 is what these tests take as sent. Both rows must reach it before the
        // unsent-message table is checked.
        waitFor(() -> adapter(chat).messageList.get(0).getMessageStatus() == 2 && adapter(chat).messageList.get(1).getMessageStatus() == 2);
        assertTrue(db.getAllUnSentMessageList().isEmpty());

        JsonArray stored = serverMessages();
        // The server keeps send order: the first text at index 1, the second at 2.
        assertEquals("first hello", stored.get(1).getAsJsonObject().get("body").getAsString());
        assertEquals("second hello", stored.get(2).getAsJsonObject().get("body").getAsString());
    }

    /** Picks a file with the given button: the chooser answers with a file Uri. */
    private static File pick(UserChatActivity chat, int button, String name, byte[] data) throws Exception {
        // The file is written to the app's cache directory, so the chooser result points at real
        // bytes.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), data);
        click(chat, button);
        // receiveResult needs the very intent the click started, so that Robolectric matches it to
        // the activity's request code.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return file;
    }

    private static byte[] download(JsonObject message) throws Exception {
        // `server` is the inherited test server; "doc_file" is the stored file's path on it.
        return new URL("http://127.0.0.1:" + server.port() + "/" + message.get("doc_file").getAsString()).openStream().readAllBytes();
    }

    @Test
    public void sendImageAfterPreviewAndDocumentToServer() throws Exception {
        UserChatActivity chat = open(bina);
        byte[] image = "PNG-bytes".getBytes(), doc = "PDF-bytes".getBytes();
        pick(chat, R.id.chatImageBtn, "photo.png", image);
        Intent preview = nextStarted(chat);
        assertEquals(SendActivity.class.getName(), preview.getComponent().getClassName());
        // The path handed to the preview sits in an "Images" directory, not the cache file that
        // was picked.
        assertEquals("Images", new File(preview.getStringArrayListExtra("array_key").get(0)).getParentFile().getName());
        click(start(SendActivity.class, preview), R.id.sendMessage);
        // Two items: "hi maya" plus the image. A file status of 2 marks the upload as finished.
        waitFor(() -> adapter(chat).getItemCount() == 2 && adapter(chat).messageList.get(0).getFileStatus() == 2);
        assertEquals("image", adapter(chat).messageList.get(0).getMessageType());

        // Clicking an uploaded image row opens ViewActivity, which shows one view for the one
        // image.
        assertTrue(row(chat, 0).findViewById(R.id.parentLayoutMessage).performClick());
        ViewActivity view = start(ViewActivity.class, nextStarted(chat));
        assertEquals(1, ((LinearLayout) view.findViewById(R.id.viewLayout)).getChildCount());

        // A document skips the preview screen and uploads right after it is picked.
        pick(chat, R.id.chatDocBtn, "report.pdf", doc);
        waitFor(() -> adapter(chat).getItemCount() == 3 && adapter(chat).messageList.get(0).getFileStatus() == 2);
        assertEquals("doc", adapter(chat).messageList.get(0).getMessageType());

        JsonArray stored = serverMessages();
        // The downloaded bytes must equal what was picked, image at index 1, document at 2.
        assertArrayEquals(image, download(stored.get(1).getAsJsonObject()));
        assertEquals("report.pdf", stored.get(2).getAsJsonObject().get("file_name").getAsString());
        assertArrayEquals(doc, download(stored.get(2).getAsJsonObject()));
    }

    @Test
    public void videoPreviewPlaysOneVideoAtATime() throws Exception {
        UserChatActivity chat = open(bina);
        pick(chat, R.id.chatVideoBtn, "clip.mp4", "MP4-bytes".getBytes());
        SendActivity preview = start(SendActivity.class, nextStarted(chat));
        click(preview, R.id.uploadPlayVideo);
        assertTrue(((RecyclerView) preview.findViewById(R.id.recyclerview)).getChildAt(0).performClick());
        click(preview, R.id.uploadPlayVideo);
        // After play, a thumbnail click and play again, the video layout still holds a single
        // child, so the second play does not add a second player.
        assertEquals(1, ((LinearLayout) preview.findViewById(R.id.video_view_send_layout)).getChildCount());
    }

    @Test
    public void failedUploadShowsRetryAndRetrySends() throws Exception {
        UserChatActivity chat = open(bina);
        String address = ApplicationGlobal.BASE_URL;
        // Binding port 0 takes a free port; closing it at the end of the block leaves a port with
        // no listener, so the upload cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            ApplicationGlobal.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        pick(chat, R.id.chatDocBtn, "notes.pdf", "notes".getBytes());
        // A failed upload gets file status -1, and its row shows the retry icon.
        waitFor(() -> adapter(chat).messageList.get(0).getFileStatus() == -1 && row(chat, 0) != null
                && row(chat, 0).findViewById(R.id.retry_doc_uploading).getVisibility() == View.VISIBLE);

        // BASE_URL is static and shared, so it is put back before the retry, which uses the
        // working address.
        ApplicationGlobal.BASE_URL = address;
        assertTrue(row(chat, 0).findViewById(R.id.retry_doc_uploading).performClick());
        waitFor(() -> adapter(chat).messageList.get(0).getFileStatus() == 2);
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.retry_doc_uploading).getVisibility());
        assertEquals("notes.pdf", serverMessages().get(1).getAsJsonObject().get("file_name").getAsString());
    }

    @Test
    public void firstMessageOfANewChatTakesTheServersConversation() throws Exception {
        JsonObject cara = newUser("cara");
        // The contact exists only locally, with no conversation yet; the server assigns one to the
        // first message.
        db.insertOrUpdateContact(cara.get("id").getAsInt(), "cara", null, cara.get("phone_number").getAsString(), null, 0, "0", 0);
        UserChatActivity chat = open(cara);
        ((TextView) chat.findViewById(R.id.messageEdt)).setText("hello cara");
        click(chat, R.id.chatSendBtn);
        waitFor(() -> adapter(chat).messageList.get(0).getMessageStatus() == 2);
        int conv = adapter(chat).messageList.get(0).getConversationId();
        select(chat, menu(chat, R.string.convo_profile));
        // The profile opened from the menu must carry the conversation id that the sent message
        // received.
        assertEquals(conv, ((Contact) nextStarted(chat).getParcelableExtra("contact")).getConversationId());

        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.myChatTab);
        RecyclerView list = main.findViewById(R.id.chatRecyclerview);
        // Two chats are listed: the one with `bina` from users() and the new one.
        waitFor(() -> list.getChildCount() == 2);
        // Row order is not fixed, so both rows are checked by their displayed name, which is shown
        // capitalised.
        for (int i = 0; i < 2; i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals("Cara"))
                assertTrue(list.getChildAt(i).findViewById(R.id.parentLayout).performLongClick());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        // After the delete is confirmed, no local last message remains, and the server answers
        // with status false for the removed conversation.
        assertEquals(null, db.getLastMessageOfChattedUsers(me.get("id").getAsInt(), cara.get("id").getAsInt()));
        assertFalse(call("GET", "conversations/" + conv + "/messages", "", me).get("status").getAsBoolean());
        // The conversation with `bina` keeps its single message.
        assertEquals(1, serverMessages().size());
    }

    @Test
    public void uploadRefusedByTheServerStaysUnsentWithItsRetry() throws Exception {
        // `bina` blocks `me`, so the server refuses the upload that follows.
        call("POST", "block_users", "{\"block_user\":{\"block_user_id\":" + me.get("id") + "}}", bina);
        UserChatActivity chat = open(bina);
        pick(chat, R.id.chatDocBtn, "plan.pdf", "plan".getBytes());
        waitFor(() -> row(chat, 0) != null && row(chat, 0).findViewById(R.id.retry_doc_uploading).getVisibility() == View.VISIBLE);
        // A refused upload stays in the unsent table as a "doc" message.
        assertEquals("doc", db.getAllUnSentMessageList().get(0).getMessageType());
        call("POST", "block_users/unblock_user", "{\"block_user\":{\"block_user_id\":" + me.get("id") + "}}", bina);
        assertTrue(row(chat, 0).findViewById(R.id.retry_doc_uploading).performClick());
        // After the unblock, the retry empties the unsent table and the file reaches the server.
        waitFor(() -> db.getAllUnSentMessageList().isEmpty());
        assertEquals("plan.pdf", serverMessages().get(1).getAsJsonObject().get("file_name").getAsString());
    }

    @Test
    public void groupSendUnderAnOpenChatChangesOnlyTheGroup() throws Exception {
        UserChatActivity chat = open(bina);
        ((TextView) chat.findViewById(R.id.messageEdt)).setText("for bina");
        click(chat, R.id.chatSendBtn);
        MessageModel mine = adapter(chat).messageList.get(0);
        // The chat's message must be sent before the group rows are built around its temp id.
        waitFor(() -> mine.getMessageStatus() == 2);
        int group = call("POST", "groups", "name=team&members=" + bina.get("id"), me).getAsJsonObject("group").get("id").getAsInt();
        db.createGroupTable("" + group);
        // The group is made both on the server and locally: its own message table plus a contact
        // row with the group id.
        db.insertOrUpdateContact(group, "team", null, null, null, 0, "0", 1);
        MessageModel earlier = new MessageModel();
        earlier.setSender_id(me.get("id").getAsInt());
        earlier.setMessageType("text");
        earlier.setMessageText("earlier");
        earlier.setCreateAt("2020-01-01T00:00:00.000Z");
        earlier.setUpdateAt("2020-01-01T00:00:00.000Z");
        // the group's next row takes the temp id of the chat's message
        while (db.insertGroupChatData(earlier, "" + group) < mine.getMessageTemp_id() - 1) ;
        Contact team = contact(bina);
        team.setUserId(group);
        team.setIsGroup(1);
        // The screen is kept as a controller so the test can take it through teardown at the end.
        // It is a UserChatActivity subclass, so the same helpers and view ids apply.
        ActivityController<UserChatSecondActivity> screen = Robolectric.buildActivity(UserChatSecondActivity.class, new Intent().putExtra("contact", team)).setup();
        UserChatActivity groupChat = screen.get();
        ((TextView) groupChat.findViewById(R.id.messageEdt)).setText("for team");
        click(groupChat, R.id.chatSendBtn);
        MessageModel sent = adapter(groupChat).messageList.get(0);
        // The equal temp ids are the setup this test needs: the two messages share a temp id in
        // different tables.
        assertEquals(mine.getMessageTemp_id(), sent.getMessageTemp_id());
        waitFor(() -> db.getGroupMessageListwithindex("" + group, 0, null).get(0).getMessageStatus() == 2);
        // The group's row gets a new server id, higher than the chat message's id.
        assertTrue(db.getGroupMessageListwithindex("" + group, 0, null).get(0).getMessageId() > mine.getMessageId());
        // The user chat's newest row keeps its own id, so the group's acknowledgement did not
        // touch it.
        assertEquals(mine.getMessageId(), db.getUserMessageListwithindex(me.get("id").getAsInt(), bina.get("id").getAsInt(), 0, null).get(0).getMessageId());
        select(chat, menu(chat, R.string.convo_profile));
        // The open chat's profile still carries the original conversation.
        assertEquals(conversation, ((Contact) nextStarted(chat).getParcelableExtra("contact")).getConversationId());
        screen.pause().stop().destroy(); // a group screen left open would take the next tests' events
    }

    @Test
    public void receivedImageDownloadsToTheAppsFolder() throws Exception {
        UserChatActivity chat = open(bina);
        JsonObject m = send(bina, me, "image", "sunset");
        // The expected path is the app's image output folder plus "IMAGE_<message id>.png";
        // receive is given this path for the download.
        String path = UserChatActivity.getImageOutputFile().getAbsolutePath() + "/IMAGE_" + m.get("id").getAsInt() + ".png";
        receive(m, bina, path);
        File file = new File(Environment.getExternalStorageDirectory() + path);
        waitFor(() -> adapter(chat).getItemCount() == 2 && adapter(chat).messageList.get(0).getFileStatus() == 2);
        // The downloaded file must match the server's copy byte for byte.
        assertArrayEquals(download(m), Files.readAllBytes(file.toPath()));
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.retry_image_downloading).getVisibility());
    }

    /** The toolbar menu item with this title, after the menu was prepared. */
    private static MenuItem menu(UserChatActivity chat, int title) {
        Toolbar toolbar = chat.findViewById(R.id.chatToolbar);
        // The main looper is idled first so that pending menu preparation runs and item visibility
        // is current. The method returns null if no title matches.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < toolbar.getMenu().size(); i++)
            if (toolbar.getMenu().getItem(i).getTitle().equals(chat.getString(title)))
                return toolbar.getMenu().getItem(i);
        return null;
    }

    private static void select(UserChatActivity chat, MenuItem item) {
        assertTrue(item.isVisible());
        // performIdentifierAction returns true only when the item is handled; the looper is then
        // idled so work the action posted also runs.
        assertTrue(((Toolbar) chat.findViewById(R.id.chatToolbar)).getMenu().performIdentifierAction(item.getItemId(), 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void forwardTwoMessagesToTwoContacts() throws Exception {
        JsonObject cara = newUser("cara"), dora = newUser("dora");
        for (JsonObject u : new JsonObject[]{cara, dora})
            db.insertOrUpdateContact(u.get("id").getAsInt(), u.get("user_name").getAsString(), null, u.get("phone_number").getAsString(), null, 0, "0", 0);
        receive(send(bina, me, "text", "see you"), bina, null);
        UserChatActivity chat = open(bina);
        // Two rows: "see you" at 0 and "hi maya" at 1.
        waitFor(() -> row(chat, 1) != null);
        // Forward stays hidden until a message is selected.
        assertFalse(menu(chat, R.string.convo_forward).isVisible());
        // A long click starts selection; a plain click then adds the second row to it.
        assertTrue(row(chat, 0).findViewById(R.id.parentLayoutMessage).performLongClick());
        waitFor(() -> row(chat, 1) != null);
        assertTrue(row(chat, 1).findViewById(R.id.parentLayoutMessage).performClick());
        select(chat, menu(chat, R.string.convo_forward));

        AddContactforForwardActivity forward = start(AddContactforForwardActivity.class, nextStarted(chat));
        RecyclerView contacts = forward.findViewById(R.id.chatRecyclerview);
        // The forward screen lists three contacts.
        waitFor(() -> contacts.getChildCount() == 3);
        click(forward, R.id.fab_creategroup);
        // Forwarding with nothing selected only shows this toast.
        assertEquals("Atleast select one contact", ShadowToast.getTextOfLatestToast());
        for (int i = 1; i <= 2; i++) {
            // The loop variable is copied into a final local for the waitFor lambda.
            int row = i;
            waitFor(() -> contacts.findViewHolderForAdapterPosition(row) != null);
            assertTrue(contacts.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.parentLayout).performClick());
        }
        click(forward, R.id.fab_creategroup);
        assertEquals(MainActivity.class.getName(), nextStarted(forward).getComponent().getClassName());
        // A successful forward starts MainActivity and finishes the chat screen.
        assertTrue(chat.isFinishing());

        for (JsonObject u : new JsonObject[]{cara, dora}) {
            int id = send(u, me, "text", "thanks").get("conversation_id").getAsInt();
            // Three messages: the two forwarded ones plus the reply sent here.
            waitFor(() -> messages(u, id).size() == 3);
            // The local last message of each chat must take on the conversation id the server
            // gave.
            waitFor(() -> db.getLastMessageOfChattedUsers(me.get("id").getAsInt(), u.get("id").getAsInt()).getConversationId() == id);
        }
    }

    @Test
    public void deleteASelectedMessage() throws Exception {
        receive(send(bina, me, "text", "delete this"), bina, null);
        UserChatActivity chat = open(bina);
        waitFor(() -> row(chat, 0) != null);
        // The newest row, "delete this", is selected with a long click.
        assertTrue(row(chat, 0).findViewById(R.id.parentLayoutMessage).performLongClick());
        select(chat, menu(chat, R.string.convo_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> adapter(chat).getItemCount() == 1);
        assertEquals("hi maya", adapter(chat).messageList.get(0).getMessageText());
        assertEquals(1, db.getUserMessageListwithindex(me.get("id").getAsInt(), bina.get("id").getAsInt(), 0, null).size());
        // After the delete the selection ends, so the delete item is hidden again.
        assertFalse(menu(chat, R.string.convo_delete).isVisible());
        // a search and its clearing leave the deleted message out
        select(chat, menu(chat, R.string.convo_search));
        TextView search = chat.findViewById(R.id.chatSearchEdt);
        search.setText("x");
        // Neither remaining message contains "x", so the list empties.
        waitFor(() -> adapter(chat).getItemCount() == 0);
        search.setText("");
        waitFor(() -> adapter(chat).getItemCount() > 0);
        // Clearing the search shows the single remaining message; the deleted one does not come
        // back.
        assertEquals(1, adapter(chat).getItemCount());
    }

    @Test
    public void searchShowsAndHighlightsMatches() throws Exception {
        receive(send(bina, me, "text", "the Plan is set"), bina, null);
        UserChatActivity chat = open(bina);
        select(chat, menu(chat, R.string.convo_search));
        TextView search = chat.findViewById(R.id.chatSearchEdt);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("plan");
        // Matching ignores case: "plan" finds only "the Plan is set", and "hi maya" drops out.
        waitFor(() -> adapter(chat).getItemCount() == 1 && row(chat, 0) != null);
        CharSequence text = ((TextView) row(chat, 0).findViewById(R.id.message_text)).getText();
        BackgroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class);
        // The highlight spans characters 4 to 8: "the " takes 4 characters, and "Plan" runs from
        // index 4 up to 8.
        assertEquals(4, ((Spanned) text).getSpanStart(spans[0]));
        assertEquals(8, ((Spanned) text).getSpanEnd(spans[0]));
    }

    @Test
    public void recordSendAndPlayAVoiceMessage() throws Exception {
        UserChatActivity chat = open(bina);
        Button voice = chat.findViewById(R.id.chatVoiceBtn);
        // The first click starts recording and turns the button label to stop.
        click(chat, R.id.chatVoiceBtn);
        assertEquals(chat.getString(R.string.convo_stop), voice.getText().toString());
        // the microphone's part: the recorder writes the file it was given
        Field recorder = UserChatActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        String recording = shadowOf((MediaRecorder) recorder.get(chat)).getOutputPath();
        Files.write(new File(recording).toPath(), "voice".getBytes());
        // Registering 3000 ms of media for that path lets ShadowMediaPlayer prepare and play the
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The second click stops recording, sends an "audio" message and resets the button label.
        click(chat, R.id.chatVoiceBtn);
        assertEquals(chat.getString(R.string.convo_record), voice.getText().toString());
        waitFor(() -> adapter(chat).getItemCount() == 2 && row(chat, 0) != null);
        assertEquals("audio", adapter(chat).messageList.get(0).getMessageType());
        waitFor(() -> serverMessages().size() == 2);

        assertTrue(row(chat, 0).findViewById(R.id.uploadedVoicePlayIcon).performClick());
        SeekBar seek = row(chat, 0).findViewById(R.id.uploadedVoiceSeekbar);
        // The seek bar counts whole seconds: 3000 ms gives a maximum of 3.
        assertEquals(3, seek.getMax());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1500 ms of fake time one full second has passed, so progress reads 1.
        assertEquals(1, seek.getProgress());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // At 3500 ms the 3000 ms clip has ended and progress is back at 0.
        assertEquals(0, seek.getProgress());
    }

    @Test
    public void pausedVoiceClipStopsItsRefreshAndClosingTheChatEndsIt() throws Exception {
        JsonObject m = send(bina, me, "audio", "a clip");
        // The file the voice message is stored at; it is deleted nowhere here and must exist
        // before the row is used.
        String path = "/CLIP_" + m.get("id").getAsInt() + ".m4a";
        receive(m, bina, path);
        File file = new File(Environment.getExternalStorageDirectory() + path);
        // The clip is registered as 3000 ms long, under the external storage path the screen plays
        // from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Environment.getExternalStorageDirectory() + "/" + path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A controller, so the screen can be destroyed at the end.
        ActivityController<UserChatActivity> screen = Robolectric.buildActivity(UserChatActivity.class, new Intent().putExtra("contact", contact(bina))).setup();
        waitFor(() -> file.exists() && row(screen.get(), 0) != null);
        View play = row(screen.get(), 0).findViewById(R.id.receivedVoicePlay);
        android.os.Looper main = android.os.Looper.getMainLooper();
        assertTrue(play.performClick());
        shadowOf(main).idleFor(Duration.ofMillis(500));
        assertTrue(play.performClick()); // pause: the seek bar refresh stops
        shadowOf(main).idleFor(Duration.ofMillis(500));
        // Duration.ZERO means the main looper has no scheduled task left, so the pause stopped the
        // seek bar refresh.
        assertEquals(Duration.ZERO, shadowOf(main).getNextScheduledTaskTime());
        assertTrue(play.performClick()); // play on: the refresh with it
        assertTrue(shadowOf(main).getNextScheduledTaskTime().compareTo(Duration.ZERO) > 0);
        screen.pause().stop().destroy();
        shadowOf(main).idleFor(Duration.ofMillis(500));
        // Destroying the screen while the clip plays also leaves nothing scheduled.
        assertEquals(Duration.ZERO, shadowOf(main).getNextScheduledTaskTime());
    }
}
