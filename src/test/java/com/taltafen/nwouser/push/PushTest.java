package com.taltafen.nwouser.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.taltafen.nwouser.AppTest;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.helpers.DbHelper;
import com.taltafen.nwouser.common.push.FCMMessageHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Push tests: the push host's part (a message built from key/value pairs handed to FCMMessageHandler). */
public abstract class PushTest extends AppTest {
    protected FCMMessageHandler handler;
    protected DbHelper db;

    @Before
    public void createHandler() {
        ApplicationGlobal.getInstance().getPreference().saveData("id", 1);
        ApplicationGlobal.getInstance().getPreference().saveData("pushStatus", true);
        handler = Robolectric.buildService(FCMMessageHandler.class).create().get();
        db = ApplicationGlobal.getInstance().getmDbHelperInstance();
    }

    protected void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        handler.onMessageReceived(new RemoteMessage(data));
    }

    protected static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** A request straight to the backend replacement (what another device or the server side does). */
    protected static JSONObject call(String method, String path, String body, JSONObject user) throws Exception {
        return http(method, path, body, user == null ? null : user.getString("email"), user == null ? null : user.getString("authentication_token"));
    }

    /** Signs a seed user in with no device (ending a session held elsewhere first); returns the "user" object. */
    protected static JSONObject session(String email, String password) throws Exception {
        return signIn(email, password).getJSONObject("user");
    }
}
