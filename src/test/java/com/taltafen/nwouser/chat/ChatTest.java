package com.taltafen.nwouser.chat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltafen.nwouser.AppTest;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;

/** Chat tests: fresh users registered through the server, logged in as a login does. */
public abstract class ChatTest extends AppTest {

    /** One request to the in-process server; user (or null) signs it; a body starting with "--" is multipart. */
    protected static JsonObject call(String method, String path, String body, JsonObject user) throws Exception {
        return new Gson().fromJson(http(method, path, body.isEmpty() ? null : body, user == null ? null : user.get("email").getAsString(),
                user == null ? null : user.get("authentication_token").getAsString()).toString(), JsonObject.class);
    }

    /** A new user, signed up through the phone OTP flow; returns the server's user object. */
    protected static JsonObject newUser(String name) throws Exception {
        return new Gson().fromJson(newUser(name, "pw123456", "chat-test").toString(), JsonObject.class);
    }

    /** Stores the login preferences as LoginActivity does. */
    protected static void login(JsonObject u) {
        UserPreference p = ApplicationGlobal.getInstance().getPreference();
        p.saveData("logged_id", true);
        p.saveData("email", u.get("email").getAsString());
        p.saveData("user_name", u.get("user_name").getAsString());
        p.saveData("phone_number", u.get("phone_code").getAsString() + u.get("phone_number").getAsString());
        p.saveData("id", u.get("id").getAsInt());
        p.saveData("authentication_token", u.get("authentication_token").getAsString());
    }

    /** from sends a message to "to" through conversations/0/messages (a file part for other types than text); returns its "message". */
    protected static JsonObject send(JsonObject from, JsonObject to, String type, String text) throws Exception {
        String form = "--B\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n";
        String file = type.equals("text") ? "" : "--B\r\nContent-Disposition: form-data; name=\"doc_file\"; filename=\"f." + (type.equals("doc") ? "pdf" : "png")
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\nDATA-" + text + "\r\n";
        return call("POST", "conversations/0/messages", String.format(form, "receiver_id", to.get("id").getAsInt())
                + String.format(form, "message_type", type) + String.format(form, "body", text) + file + "--B--\r\n", from).getAsJsonObject("message");
    }

    /** Stores a message from sender as the push handler does: the sender as a contact, then DbHelper.updateMessage. */
    protected static MessageModel receive(JsonObject m, JsonObject sender, String filePath) {
        DbHelper db = ApplicationGlobal.getInstance().getmDbHelperInstance();
        if (!db.isContactAvailabe(sender.get("id").getAsInt()))
            db.insertOrUpdateContact(sender.get("id").getAsInt(), sender.get("user_name").getAsString(), null,
                    sender.get("phone_code").getAsString() + sender.get("phone_number").getAsString(), sender.get("email").getAsString(), 0, "0", 0);
        MessageModel msg = new MessageModel();
        msg.setMessageId(m.get("id").getAsInt());
        msg.setConversationId(m.get("conversation_id").getAsInt());
        msg.setMessageType(m.get("message_type").getAsString());
        msg.setMessageText(m.get("body").getAsString());
        msg.setFilePath(filePath);
        if (m.has("doc_file"))
            msg.setUrl_todownloadFile(m.get("doc_file").getAsString());
        msg.setCreateAt(m.get("created_at").getAsString());
        msg.setUpdateAt(m.get("created_at").getAsString());
        msg.setReceiver_id(m.get("receiver_id").getAsInt());
        msg.setSender_id(m.get("user_id").getAsInt());
        msg.setSenderName(sender.get("user_name").getAsString());
        db.updateMessage(msg);
        return msg;
    }
}
