/*
 * Sends group pushes through push() and checks what the database holds afterwards: the group
 * stored as a contact, its participant ids, the admin flag, and the info row added to the group's
 * messages. Every test calls addGroup first, because the change pushes name a group that an "add
 * in group" push has already created. info() then reads the newest row of that group. Push bodies
 * arrive with mixed case and padding, so the tests also expect the handler to match push types
 * loosely.
 */
package com.taltafen.nwouser.push;

import com.taltafen.nwouser.chat.model.MessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J62 group pushes: "add in group" and the membership changes, each stored with its info row. */
@RunWith(RobolectricTestRunner.class)
public class GroupPushTest extends PushTest {

    private static String member(int id, String name, boolean admin) {
        // Builds one member's JSON; user_quickblox is 7000 plus the id, so id 78 gives 7078, and
        // is_admin is written as a bare JSON boolean.
        return "{\"user_name\":\"" + name + "\",\"user_user_id\":" + id + ",\"user_quickblox\":" + (7000 + id)
                + ",\"phone_number\":\"+91980000" + id + "\",\"is_admin\":" + admin + ",\"user_image\":{\"url\":null}}";
    }

    /** The group gid with me (id 1) and Dina (id 78, admin), as an "add in group" push brings it. */
    private void addGroup(int gid, String... more) {
        // The local user (id 1, the id saved in PushTest's setup) and the admin id 78 are always
        // listed first; any extra members follow, comma separated.
        String members = member(1, "Me", false) + "," + member(78, "Dina", true);
        for (String m : more) members += "," + m;
        push("body", "add in group", "current_user", "Dina",
                "group", "{\"id\":" + gid + ",\"image\":null,\"name\":\"Riders\",\"group_members\":[" + members + "]}");
    }

    private String info(int gid) {
        List<MessageModel> list = db.getGroupMessageList(String.valueOf(gid));
        // The newest row is the last in the list; an empty list makes get(-1) throw, so a group
        // with no messages fails here.
        MessageModel m = list.get(list.size() - 1);
        assertEquals("info", m.getMessageType());
        return m.getMessageText();
    }

    /**
     * Membership changes carry a plain numeric group_id and name the affected user in a separate
     * user JSON, unlike update_name_image.
     */
    private void change(String body, int gid, int userId, String userName) {
        push("body", body, "group_id", String.valueOf(gid), "current_user", "Dina",
                "user", "{\"id\":" + userId + ",\"user_name\":\"" + userName + "\"}");
    }

    @Test
    public void addInGroupStoresTheGroupThenNewMembers() {
        addGroup(1301);
        assertEquals("Riders", db.getContactDetails(1301, 1).getUserName());
        assertEquals(Arrays.asList("1", "78"), db.getAllParticipantsIds("1301"));
        assertEquals("You were  added in Group Riders", info(1301));
        // The second add differs in case and padding and lists only ids 78 and 79, yet local user
        // 1 stays among the participants, so this push adds members rather than replacing the
        // list.
        push("body", " Add in group ", "current_user", "Dina", "group", "{\"id\":1301,\"image\":null,\"name\":\"Riders\",\"group_members\":["
                + member(78, "Dina", true) + "," + member(79, "Eli", false) + "]}");
        assertEquals(Arrays.asList("1", "78", "79"), db.getAllParticipantsIds("1301"));
        assertEquals("Dina added Eli", info(1301));
    }

    @Test
    public void removeInGroupDropsTheMember() {
        addGroup(1302, member(79, "Eli", false));
        change("Remove In Group", 1302, 79, "Eli");
        assertEquals(Arrays.asList("1", "78"), db.getAllParticipantsIds("1302"));
        assertEquals("Eli removed by Dina", info(1302));
    }

    @Test
    public void exitGroupDropsTheMemberWhoLeft() {
        addGroup(1303, member(79, "Eli", false));
        change(" exit group ", 1303, 79, "Eli");
        assertEquals(Arrays.asList("1", "78"), db.getAllParticipantsIds("1303"));
        assertEquals("Eli exit group ", info(1303));
    }

    @Test
    public void makeAndRemoveAdminOfTheLocalUser() {
        addGroup(1304);
        // Targeting id 1, the local user, is what flips amIAdmin and gives the second-person info
        // texts.
        change("Make Admin", 1304, 1, "Me");
        assertTrue(db.amIAdmin(1304, 1));
        assertEquals(" You are now admin ", info(1304));
        change("Remove Admin", 1304, 1, "Me");
        assertFalse(db.amIAdmin(1304, 1));
        assertEquals(" you are removed as admin by Dina", info(1304));
    }

    @Test
    public void updateNameImageRenamesTheGroup() {
        addGroup(1305);
        // Here group_id holds a whole JSON object with the new name and image path, not just the
        // id.
        push("body", "update_name_image", "current_user", "Dina",
                "group_id", "{\"id\":1305,\"name\":\"Night riders\",\"image\":\"uploads/group/image/1305/g.png\"}");
        assertEquals("Night riders", db.getContactDetails(1305, 1).getUserName());
        assertEquals("uploads/group/image/1305/g.png", db.getContactDetails(1305, 1).getProfilePic());
        assertEquals(" Group info updated by Dina", info(1305));
    }
}
