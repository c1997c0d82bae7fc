/*
 * Covers flows that cross the app and the backend replacement. The token test stores a fresh token
 * through onTokenRefresh and signs in through LoginActivity. It then signs in again over HTTP with
 * that token to see that the server tied it to the device. The resend test writes unsent rows
 * straight into the database, sends a connectivity broadcast and waits until the rows are marked
 * sent. The offline test sends the same broadcast with a disconnected network and expects a toast
 * instead.
 */
package com.taltafen.nwouser.push;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.model.MessageModel;
import com.taltafen.nwouser.common.activities.LoginActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.push.FCMInitializationService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 the device token, J63 resending unsent messages when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class TokenAndResendTest extends PushTest {

    @Test
    public void newTokenIsStoredAndSentAtTheNextLogin() throws Exception {
        // nanoTime makes the token differ between runs, so the server cannot already hold it from
        // an earlier test.
        String token = "fcm-" + System.nanoTime();
        FirebaseInstanceId.setToken(token);
        Robolectric.buildService(FCMInitializationService.class).create().get().onTokenRefresh();
        assertEquals(token, ApplicationGlobal.getInstance().getPreference().getStringData("device_token"));

        // Signs in and out over HTTP first, so the UI sign-in below starts with no session for
        // this user held elsewhere.
        call("GET", "users/user_logout", null, session("bilal@example.com", "bilal1234"));
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.emailAddress)).setText("bilal@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("bilal1234");
        click(login, R.id.signIn);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // the server now holds this device: a sign-in from it is not "logged in elsewhere"
        JSONObject again = call("POST", "users/sign_in.json",
                "{\"user\":{\"email\":\"bilal@example.com\",\"password\":\"bilal1234\",\"device_token\":\"" + token + "\"}}", null);
        assertFalse(again.getBoolean("is_login"));
        // Ends the session opened by the HTTP sign-in above.
        call("GET", "users/user_logout", null, again.getJSONObject("user"));
    }

    private MessageModel unsent(int sender, int receiver, String type, String text, String path) {
        MessageModel m = new MessageModel();
        m.setSender_id(sender);
        m.setReceiver_id(receiver);
        m.setMessageType(type);
        m.setMessageText(text);
        m.setFilePath(path);
        // Status -1 is the unsent state the resend test starts from; the resend is expected to
        // move it to 2.
        m.setMessageStatus(-1);
        m.setCreateAt("2024-01-02T03:04:05.000Z");
        m.setUpdateAt("2024-01-02T03:04:05.000Z");
        // A placeholder id that is zero or negative: nanoTime modulo 1,000,000,000 lies between 0
        // and 999,999,999, which fits an int, and is then negated, e.g. a remainder of 123,456,789
        // gives -123456789.
        m.setMessageId((int) -(System.nanoTime() % 1000000000));
        // The value returned by insertChatData becomes the temp id that stored() later looks rows
        // up by.
        m.setMessageTemp_id((int) db.insertChatData(m));
        return m;
    }

    private MessageModel stored(int sender, int receiver, int tempId) {
        // Scans the whole conversation and returns null when no row has that temp id.
        for (MessageModel m : db.getUserMessageList(sender, receiver)) if (m.getMessageTemp_id() == tempId) return m;
        return null;
    }

    @Test
    public void unsentMessagesArePostedAgainWhenTheNetworkReturns() throws Exception {
        JSONObject me = session("bilal@example.com", "bilal1234");
        int from = me.getInt("id"), to = session("asha@example.com", "asha1234").getInt("id");
        UserPreference pref = ApplicationGlobal.getInstance().getPreference();
        // The preferences take the HTTP session's token, email and id, so the app resends as this
        // sender.
        pref.saveData("authentication_token", me.getString("authentication_token"));
        pref.saveData("email", me.getString("email"));
        pref.saveData("id", from);
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "photo.png");
        // A few bytes are enough for the image message to point at an existing file.
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'}); }
        MessageModel text = unsent(from, to, "text", "Sent while offline", null);
        MessageModel image = unsent(from, to, "image", "", photo.getPath());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> stored(from, to, text.getMessageTemp_id()).getMessageStatus() == 2
                && stored(from, to, image.getMessageTemp_id()).getMessageStatus() == 2);
        // A positive id shows the server assigned one in place of the negative placeholder.
        assertTrue(stored(from, to, image.getMessageTemp_id()).getMessageId() > 0);
        List<MessageModel> left = db.getAllUnSentMessageList();
        for (MessageModel m : left) assertTrue(m.getMessageTemp_id() != text.getMessageTemp_id() && m.getMessageTemp_id() != image.getMessageTemp_id());
    }

    @Test
    public void offlineShowsNetworkError() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper runs the receiver's posted work before the toast is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Network Error !", ShadowToast.getTextOfLatestToast());
    }
}
