/*
 * Robolectric tests of the one-to-one contact profile. Each test signs asha in, stores a contact
 * and any files received from them in the local database, opens UserChatProfileActivity, and waits
 * for its asynchronous counts. Blocking, unblocking and report spam go through the server and the
 * QuickBlox privacy list "public", and their effects are checked through DbHelper and the block
 * label. received() reads the receiver id from the preferences, so it must be called after
 * login().
 */
package com.taltafen.nwouser.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBPrivacyListItem;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.ShowMedia;
import com.taltafen.nwouser.chat.activities.UserChatProfileActivity;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends ProfileBase {

    private static String text(UserChatProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A file the contact sent in the 1:1 chat, as the chat stores it. */
    private static void received(int from, int conversation, String type, String path) {
        // Builds an incoming message addressed to the signed-in user; the type and file path
        // decide whether it counts as media or as a document.
        MessageModel m = new MessageModel();
        m.setSender_id(from);
        m.setReceiver_id(ApplicationGlobal.getInstance().getPreference().getIntData("id"));
        m.setConversationId(conversation);
        m.setMessageType(type);
        m.setFilePath(path);
        db().insertChatData(m);
    }

    private static int count(View list) {
        RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
        // Returns -1 while no adapter is set, so a waitFor on a count keeps waiting instead of
        // taking an empty list.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    // the local database outlives a test (its helper is a process-wide singleton): each test has its own contact

    @Test
    public void contactProfileShowsNamePhoneAndSharedCount() throws Exception {
        login();
        received(91, 40, "image", "NWO/Images/photo.jpg");
        UserChatProfileActivity a = profile(contact(91, "esha gupta", "+919800000091", 0));
        // One stored image gives a shared count of 1.
        waitFor(() -> text(a, R.id.shared_media_count).equals("1"));
        // The stored name "esha gupta" appears in the header as "Esha Gupta".
        assertEquals("Esha Gupta", ((TextView) a.findViewById(R.id.float_header_view).findViewById(R.id.header_view_title)).getText().toString());
        assertEquals("+919800000091", text(a, R.id.user_mobile_number));
        assertEquals("Block", text(a, R.id.block_user_textview));
        // A one-to-one profile shows the single-contact section and hides the group section and
        // the exit button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_single_contact).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_group_contact).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.exit_user_from_group).getVisibility());
    }

    @Test
    public void sharedMediaAndDocuments() throws Exception {
        login();
        received(92, 41, "image", "NWO/Images/photo.jpg");
        received(92, 41, "doc", "NWO/Docs/notes.doc");
        UserChatProfileActivity a = profile(contact(92, "farid ali", "+919800000092", 0));
        // An image and a document make 2 shared items.
        waitFor(() -> text(a, R.id.shared_media_count).equals("2"));
        click(a, R.id.ll_shared_media_count);
        ShowMedia media = start(ShowMedia.class, nextStarted(a));
        // ShowMedia sorts them into separate lists, one item in each.
        waitFor(() -> count(media.findViewById(R.id.document_recycleView)) == 1);
        assertEquals(1, count(media.findViewById(R.id.media_recycleView)));
    }

    @Test
    public void noSharedMediaSaysSo() throws Exception {
        login();
        UserChatProfileActivity a = profile(contact(93, "gita rao", "+919800000093", 0));
        click(a, R.id.ll_shared_media_count);
        // With no shared files, a toast appears and no screen is started.
        assertEquals("No Media Shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockAndUnblockContact() throws Exception {
        login();
        // Bilal's QuickBlox id 50002 is the value that appears in the privacy list.
        UserChatProfileActivity a = profile(contact(BILAL, "bilal khan", "+919876500002", 50002));
        click(a, R.id.block_user);
        press(DialogAction.POSITIVE);
        waitFor(() -> text(a, R.id.block_user_textview).equals("Unblock"));
        // isUserBlocked gives 1 for a blocked contact and 0 once unblocked.
        assertEquals(1, db().isUserBlocked("" + BILAL));
        // unblocking a contact with no privacy list entry keeps bilal's
        UserChatProfileActivity carla = profile(contact(CARLA, "carla weber", "+4915123450003", 50003));
        click(carla, R.id.report_spam);   // blocked here, with no privacy list entry
        press(DialogAction.POSITIVE);
        waitFor(() -> db().isUserBlocked("" + CARLA) == 1);
        click(carla, R.id.block_user);
        press(DialogAction.POSITIVE);
        waitFor(() -> text(carla, R.id.block_user_textview).equals("Block"));
        List<QBPrivacyListItem> items = QBChatService.getInstance().getPrivacyListsManager().getPrivacyList("public").getItems();
        // After Carla is unblocked, the first privacy list item must still be Bilal's 50002.
        assertEquals("50002", items.get(0).getValueForType());
        click(a, R.id.block_user);
        press(DialogAction.POSITIVE);
        waitFor(() -> text(a, R.id.block_user_textview).equals("Block"));
        // Unblocking Bilal sets the label back to "Block" and his local flag to 0.
        assertEquals(0, db().isUserBlocked("" + BILAL));
    }

    @Test
    public void reportSpamBlocksAndClearsTheChat() throws Exception {
        login();
        received(CARLA, 42, "image", "NWO/Images/spam.jpg");
        Contact carla = contact(CARLA, "carla weber", "+4915123450003", 50003);
        // The conversation id ties the stored image to this chat, so report spam can clear it.
        carla.setConversationId(42);
        UserChatProfileActivity a = profile(carla);
        click(a, R.id.report_spam);
        press(DialogAction.POSITIVE);
        waitFor(() -> db().isUserBlocked("" + CARLA) == 1);
        // Blocking Carla also removes the files she shared with asha.
        assertEquals(0, db().getUserSharedMessageList(CARLA, ApplicationGlobal.getInstance().getPreference().getIntData("id")).size());
        // carla is left unblocked at the server for the other tests
        http("POST", "block_users/unblock_user", "{\"block_user\":{\"block_user_id\":" + CARLA + "}}", "asha@example.com",
                ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token"));
    }
}
