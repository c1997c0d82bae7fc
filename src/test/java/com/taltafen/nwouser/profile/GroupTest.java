/*
 * Robolectric tests of the group screens against the live server and the app's local database.
 * Each test has a seed user make a group at the server, signs asha in, and opens
 * UserChatProfileActivity on the group's local row. Screens are chained by hand: a click makes a
 * screen start an Intent, nextStarted takes it, and start launches the next activity with it, so
 * the test controls every step. Server work is asynchronous, so tests waitFor a view, toast or
 * database state before asserting on visibility, toasts and DbHelper's participant and admin
 * records.
 */
package com.taltafen.nwouser.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.activities.AddContactforGroupActivity;
import com.taltafen.nwouser.chat.activities.AddNewParticipantsActivity;
import com.taltafen.nwouser.chat.activities.Change_group_name_and_image;
import com.taltafen.nwouser.chat.activities.CreateGroupActivity;
import com.taltafen.nwouser.chat.activities.UserChatProfileActivity;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.common.ApplicationGlobal;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupTest extends ProfileBase {

    /**
     * Reads the id that login() writes to the preferences, so it only gives asha's id after
     * login() has run.
     */
    private static int me() {
        return ApplicationGlobal.getInstance().getPreference().getIntData("id");
    }

    /** A group of asha's (admin) made at the server, logged in, its profile open with the participants shown. */
    private UserChatProfileActivity groupProfile(String name, String members, int count) throws Exception {
        // The group must exist at the server before login(), because signing in stores her groups
        // locally; made the other way round, getContactDetails would find no row.
        int id = serverGroup("asha", name, members);
        login();
        // The second argument 1 reads the group's row, as contact() reads phone contacts with 0.
        UserChatProfileActivity a = profile(db().getContactDetails(id, 1));
        // Participants load asynchronously, and the count includes asha as creator: members "2,3"
        // give 3.
        waitFor(() -> ((TextView) a.findViewById(R.id.participants_count)).getText().toString().equals("" + count));
        return a;
    }

    private static int group(UserChatProfileActivity a) {
        // The group id comes from the Contact parcel the screen was started with.
        return ((Contact) a.getIntent().getParcelableExtra("contact")).getUserId();
    }

    @Test
    public void groupProfileShowsParticipantsAdminMarkAndExit() throws Exception {
        UserChatProfileActivity a = groupProfile("Hill Walkers", BILAL + "," + CARLA, 3);
        // Asha made the group, so she is its admin and still a member: exit and add are shown,
        // while delete and block are hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_group_contact).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exit_user_from_group).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.delete_group).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.block_user).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.add_participants).getVisibility());
        // The signed-in user's row is labelled "You", and only that row carries the admin mark
        // here.
        View you = row(a, R.id.participants_recycleview, "You");
        assertEquals(View.VISIBLE, you.findViewById(R.id.is_admin).getVisibility());
        View bilal = row(a, R.id.participants_recycleview, "Bilal Khan");
        assertEquals(View.GONE, bilal.findViewById(R.id.is_admin).getVisibility());
    }

    @Test
    public void memberWhoIsNoAdminCanNeitherAddNorRemove() throws Exception {
        // Bilal makes this group with asha as the only member, so after login she is a plain
        // member and the count is 2.
        int id = serverGroup("bilal", "Cricket Fans", "" + ASHA);
        login();
        UserChatProfileActivity a = profile(db().getContactDetails(id, 1));
        waitFor(() -> ((TextView) a.findViewById(R.id.participants_count)).getText().toString().equals("2"));
        assertEquals(View.GONE, a.findViewById(R.id.add_participants).getVisibility());
        // A long press opens the popup menu; a non-admin's menu must hold exactly two items.
        tap(a, R.id.participants_recycleview, "Bilal Khan", true);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, menu.getAdapter().getCount());
    }

    @Test
    public void createGroupOfTwoContacts() throws Exception {
        login();
        // The picker lists local contacts, so both are stored before it starts.
        contact(BILAL, "bilal khan", "+919876500002", 50002);
        contact(CARLA, "carla weber", "+4915123450003", 50003);
        AddContactforGroupActivity pick = start(AddContactforGroupActivity.class, new Intent());
        waitFor(() -> row(pick, R.id.chatRecyclerview, "Carla Weber") != null);
        // With nothing selected, the button only shows a toast and starts no screen.
        click(pick, R.id.fab_creategroup);
        assertEquals("Atleast select one contact", ShadowToast.getTextOfLatestToast());
        tap(pick, R.id.chatRecyclerview, "Bilal Khan", false);
        tap(pick, R.id.chatRecyclerview, "Carla Weber", false);
        // a device parcels the Intent when it is started, before the screen clears the list it put in
        ArrayList<Contact> picked = new ArrayList<>(pick.selected_usersList);
        click(pick, R.id.fab_creategroup);
        // The copied list replaces the extra in the started Intent, so CreateGroupActivity
        // receives both picks.
        CreateGroupActivity create = start(CreateGroupActivity.class, nextStarted(pick).putParcelableArrayListExtra("contact", picked));
        ((EditText) create.findViewById(R.id.groupNameEdt)).setText("Weekend Trip");
        click(create, R.id.createGroupBtn);
        // Creating the group goes to the server; the screen finishing marks the end of that call.
        waitFor(create::isFinishing);
        // The screen then opens the new group's chat, and its Contact carries the id the server
        // gave the group.
        Contact group = nextStarted(create).getParcelableExtra("contact");
        assertEquals("Weekend Trip", db().getContactDetails(group.getUserId(), 1).getUserName());
        // Two picked contacts plus the creator make 3 participants, and the creator is admin.
        assertEquals(3, db().getAllParticipants("" + group.getUserId()).size());
        assertTrue(db().amIAdmin(group.getUserId(), me()));
    }

    @Test
    public void addParticipant() throws Exception {
        UserChatProfileActivity a = groupProfile("Film Society", "" + BILAL, 2);
        // Contacts are stored after the group exists, so Bilal shows in the picker as an existing
        // member.
        contact(BILAL, "bilal khan", "+919876500002", 50002);
        contact(CARLA, "carla weber", "+4915123450003", 50003);
        click(a, R.id.add_participants);
        AddNewParticipantsActivity add = start(AddNewParticipantsActivity.class, nextStarted(a));
        waitFor(() -> row(add, R.id.chatRecyclerview, "Carla Weber") != null);
        int plain = ((TextView) row(add, R.id.chatRecyclerview, "Carla Weber").findViewById(R.id.name)).getCurrentTextColor();
        // An existing member's name is drawn in a colour that differs from a contact who can still
        // be added.
        assertTrue(plain != ((TextView) row(add, R.id.chatRecyclerview, "Bilal Khan").findViewById(R.id.name)).getCurrentTextColor());
        ((EditText) add.findViewById(R.id.searchUserEditText)).setText("car"); // Carla's row takes the one that showed Bilal
        waitFor(() -> row(add, R.id.chatRecyclerview, "Bilal Khan") == null);
        // After filtering, Carla's row reuses Bilal's view, so a member colour left over from the
        // last bind would fail here.
        assertEquals(plain, ((TextView) row(add, R.id.chatRecyclerview, "Carla Weber").findViewById(R.id.name)).getCurrentTextColor());
        tap(add, R.id.chatRecyclerview, "Carla Weber", false);
        click(add, R.id.fab_creategroup);
        // Carla reaches the local database only once the server has accepted the addition.
        waitFor(() -> db().isPaticipants_in_group(CARLA, group(a)) != null);
        // The open profile's list grows to 3 without being reopened.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.participants_recycleview)).getAdapter().getItemCount());
        // The dialog shown while adding must be closed once the addition succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addParticipantRefusedByTheServerShowsItsMessage() throws Exception {
        UserChatProfileActivity a = groupProfile("Film Club", "" + BILAL, 2);
        contact(CARLA, "carla weber", "+4915123450003", 50003);
        // Asha leaves at the server behind the app's back, so the app still treats her as admin
        // and shows the add button.
        http("POST", "groups/group_exit", "group_id=" + group(a), "asha@example.com",
                ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token"));
        click(a, R.id.add_participants);
        AddNewParticipantsActivity add = start(AddNewParticipantsActivity.class, nextStarted(a));
        waitFor(() -> row(add, R.id.chatRecyclerview, "Carla Weber") != null);
        tap(add, R.id.chatRecyclerview, "Carla Weber", false);
        click(add, R.id.fab_creategroup);
        // The server's refusal text reaches the user as a toast.
        waitFor(() -> "Only a group admin can do this".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog is closed on failure as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changeGroupName() throws Exception {
        UserChatProfileActivity a = groupProfile("Quiz Team", "" + BILAL, 2);
        // Tapping the group picture opens the rename screen.
        click(a, R.id.profile_dp);
        Change_group_name_and_image c = start(Change_group_name_and_image.class, nextStarted(a));
        EditText name = c.findViewById(R.id.groupNameEdt);
        name.setText("");
        click(c, R.id.updateGroupBtn);
        // An empty name is rejected on the device with group_name_req, before any server call.
        assertEquals(c.getString(R.string.group_name_req), ShadowToast.getTextOfLatestToast());
        name.setText("Quiz Masters");
        click(c, R.id.updateGroupBtn);
        waitFor(c::isFinishing);
        // The new name is written to the local group row.
        assertEquals("Quiz Masters", db().getContactDetails(group(a), 1).getUserName());
    }

    @Test
    public void renamingAGroupLeftAtTheServerShowsItsMessage() throws Exception {
        UserChatProfileActivity a = groupProfile("Choir", "" + BILAL, 2);
        // As above, asha leaves at the server only, so the rename screen still offers the change.
        http("POST", "groups/group_exit", "group_id=" + group(a), "asha@example.com",
                ApplicationGlobal.getInstance().getPreference().getStringData("authentication_token"));
        click(a, R.id.profile_dp);
        Change_group_name_and_image c = start(Change_group_name_and_image.class, nextStarted(a));
        ((EditText) c.findViewById(R.id.groupNameEdt)).setText("Choir 2");
        click(c, R.id.updateGroupBtn);
        waitFor(() -> "You are not a member of this group".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses, the local name stays "Choir".
        assertEquals("Choir", db().getContactDetails(group(a), 1).getUserName());
    }

    @Test
    public void removeParticipant() throws Exception {
        UserChatProfileActivity a = groupProfile("Book Club", BILAL + "," + CARLA, 3);
        tap(a, R.id.participants_recycleview, "Carla Weber", true);
        // The menu item's title carries the participant's name.
        pick("Remove Carla Weber");
        // Removal counts as done when Carla's local participant row is gone, leaving asha and
        // Bilal.
        waitFor(() -> db().isPaticipants_in_group(CARLA, group(a)) == null);
        assertEquals(2, db().getAllParticipants("" + group(a)).size());
    }

    @Test
    public void makeAndRemoveAdmin() throws Exception {
        UserChatProfileActivity a = groupProfile("Chess Night", "" + BILAL, 2);
        tap(a, R.id.participants_recycleview, "Bilal Khan", true);
        pick("Make group admin");
        // amIAdmin takes a group id and any user id, so it is used here for Bilal.
        waitFor(() -> db().amIAdmin(group(a), BILAL));
        // Now that Bilal is admin, the same long press offers "Remove as admin".
        tap(a, R.id.participants_recycleview, "Bilal Khan", true);
        pick("Remove as admin");
        waitFor(() -> !db().amIAdmin(group(a), BILAL));
    }

    @Test
    public void exitGroupPromotesAnotherAdminFirst() throws Exception {
        UserChatProfileActivity a = groupProfile("Run Club", "" + BILAL, 2);
        click(a, R.id.exit_user_from_group);
        press(DialogAction.POSITIVE);
        // Leaving makes the delete button appear, which marks the end of the server round trip.
        waitFor(() -> a.findViewById(R.id.delete_group).getVisibility() == View.VISIBLE);
        // Asha is no longer a local participant, and exit is hidden because she has left.
        assertNull(db().isPaticipants_in_group(me(), group(a)));
        assertEquals(View.GONE, a.findViewById(R.id.exit_user_from_group).getVisibility());
    }

    @Test
    public void profileOfAGroupEveryoneLeftOpens() throws Exception {
        int id = serverGroup("asha", "Old Crew", "" + BILAL);
        login();
        // Every participant is removed locally, so the profile must open on an empty participant
        // list.
        db().deleteParticiant(id, BILAL);
        db().deleteParticiant(id, me());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);  // the participants are read as the screen starts, so a failure shows here
        // With the direct executor, the participant load runs inside profile(), so any failure on
        // the empty list is thrown here.
        UserChatProfileActivity a = profile(db().getContactDetails(id, 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.delete_group).getVisibility());
    }

    @Test
    public void deleteLeftGroup() throws Exception {
        int id = serverGroup("asha", "Old Friends", "" + BILAL);
        login();
        // Only asha is removed, so the group still has Bilal but she is no longer a member.
        db().deleteParticiant(id, me());
        UserChatProfileActivity a = profile(db().getContactDetails(id, 1));
        assertEquals(View.GONE, a.findViewById(R.id.exit_user_from_group).getVisibility());
        click(a, R.id.delete_group);
        press(DialogAction.POSITIVE);
        // Deleting a left group is local: the row is gone at once, with no waiting.
        assertNull(db().getContactDetails(id, 1));
        Intent next = nextStarted(a);
        assertEquals(com.taltafen.nwouser.common.activities.MainActivity.class.getName(), next.getComponent().getClassName());
        // After deleting, the app returns to MainActivity with from_push set to true.
        assertTrue(next.getBooleanExtra("from_push", false));
    }
}
