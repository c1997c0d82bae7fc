package com.taltafen.nwouser.push;

import android.content.Intent;
import android.os.Environment;

import com.taltafen.nwouser.chat.activities.UserChatActivity;
import com.taltafen.nwouser.chat.model.Contact;

import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J62 chat pushes: 1:1 and group messages, an image, and a payload the handler rejects. */
@RunWith(RobolectricTestRunner.class)
public class ChatPushTest extends PushTest {

    private void pushText(String messageId, String userId, String conversationId, String body) {
        push("message_id", messageId, "user_id", userId, "quickblox_id", "7007", "conversation_id", conversationId,
                "message_type1", "text", "body", body, "user_type", "user", "title", "Dina",
                "phone_number", "+91980000" + userId, "messag_created", "2024-01-02T03:04:05.000Z");
    }

    private MessageModel last(List<MessageModel> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void textFromUnknownSenderIsStoredWithContactAndNotified() {
        pushText("501", "77", "900", "Hello there");
        assertEquals("Dina", db.getContactDetails(77, 0).getUserName());
        assertEquals("Hello there", last(db.getUserMessageList(77, 1)).getMessageText());
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(UserChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(77, ((Contact) open.getParcelableExtra("contact")).getUserId());
    }

    @Test
    public void textFromKnownSenderIsStoredButNotNotifiedInOpenConversationOrWithPushOff() {
        db.insertOrUpdateContact(78, "Eli", null, "+9198000078", null, 7008, "0", 0);
        ApplicationGlobal.getInstance().setConversationId(901);
        pushText("502", "78", "901", "Seen in the open chat");
        ApplicationGlobal.getInstance().setConversationId(0);
        ApplicationGlobal.getInstance().getPreference().saveData("pushStatus", false);
        pushText("503", "78", "901", "Push is off");
        assertEquals("Eli", db.getContactDetails(78, 0).getUserName());
        assertEquals("Push is off", last(db.getUserMessageList(78, 1)).getMessageText());
        assertEquals(0, notifications().size());
    }

    @Test
    public void groupMessageIsStoredInItsGroupAndNotified() {
        db.createGroupTable("1201");
        db.insertOrUpdateContact(1201, "Riders", null, null, null, 0, "0", 1);
        push("notifaction_type", "group_type", "message_id", "504", "group_id", "1201", "message_type1", "text",
                "body", "Hi all", "user_id", "79", "title", "Fay", "messag_created", "2024-01-02T03:04:05.000Z");
        MessageModel m = last(db.getGroupMessageList("1201"));
        assertEquals("Hi all", m.getMessageText());
        assertEquals(79, m.getSender_id());
        assertEquals(1, notifications().size());
    }

    @Test
    public void messageForAGroupNotStoredIsDropped() {
        push("notifaction_type", "group_type", "message_id", "505", "group_id", "1209", "message_type1", "text",
                "body", "Hi all", "user_id", "79", "title", "Fay", "messag_created", "2024-01-02T03:04:05.000Z");
        assertEquals(0, notifications().size());
    }

    @Test
    public void imageMessageIsStoredAndDownloaded() throws Exception {
        JSONObject sender = session("bilal@example.com", "bilal1234");
        String part = "--B\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
        String form = String.format(part, "receiver_id", 1) + String.format(part, "message_type", "image") + String.format(part, "temp_id", 1)
                + "--B\r\nContent-Disposition: form-data; name=\"doc_file\"; filename=\"photo.png\"\r\nContent-Type: image/png\r\n\r\n\u0089PNG\u0001\u0002\u0003\r\n--B--\r\n";
        String url = call("POST", "conversations/0/messages", form, sender).getString("doc_file");
        push("message_id", "505", "user_id", "80", "quickblox_id", "7009", "conversation_id", "902", "message_type1", "image",
                "body", "", "user_type", "user", "title", "Gus", "phone_number", "+9198000080", "doc_file", url,
                "messag_created", "2024-01-02T03:04:05.000Z");
        MessageModel m = last(db.getUserMessageList(80, 1));
        assertEquals(url, m.getUrl_todownloadFile());
        File file = new File(Environment.getExternalStorageDirectory() + m.getFilePath());
        waitFor(() -> file.length() == 7 && last(db.getUserMessageList(80, 1)).getFileStatus() == 2);
    }

    @Test
    public void messageWithoutIdIsIgnored() {
        push("user_id", "81", "quickblox_id", "7010", "conversation_id", "903", "message_type1", "text",
                "body", "No id", "user_type", "user", "title", "Hal", "phone_number", "+9198000081");
        assertNull(db.getContactDetails(81, 0));
        assertEquals(0, notifications().size());
        assertFalse(db.isContactAvailabe(81));
    }
}
