package com.taltafen.nwouser.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.taltafen.nwouser.R;

import com.taltafen.nwouser.AppTest;
import com.taltafen.nwouser.chat.activities.UserChatProfileActivity;
import com.taltafen.nwouser.chat.model.Contact;
import com.taltafen.nwouser.common.activities.LoginActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.helpers.DbHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the profile, group and call tests: a real sign-in at the server and local contacts. */
abstract class ProfileBase extends AppTest {
    static final int ASHA = 1, BILAL = 2, CARLA = 3;

    /** One request to the in-process server; form is url-encoded (or JSON when it starts with "{"). */
    static JSONObject http(String method, String path, String form, String email, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("nwouser.base_url") + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) { c.setRequestProperty("X-User-Email", email); c.setRequestProperty("X-User-Token", token); }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) { return new JSONObject(s.useDelimiter("\\A").next()); }
    }

    /** The server's sign-in answer for a seed user (asha or bilal); a session left on another device is logged out first. */
    static JSONObject signIn(String user) throws Exception {
        String body = "{\"user\":{\"email\":\"" + user + "@example.com\",\"password\":\"" + user + "1234\",\"device_token\":\"profile-tests\"}}";
        JSONObject r = http("POST", "users/sign_in", body, null, null);
        if (!r.getBoolean("is_login")) return r;
        http("GET", "users/user_logout", null, user + "@example.com", r.getJSONObject("user").getString("authentication_token"));
        return http("POST", "users/sign_in", body, null, null);
    }

    /** A group the user makes at the server with the given members (ids "2,3"); returns its id. */
    static int serverGroup(String user, String name, String members) throws Exception {
        String token = signIn(user).getJSONObject("user").getString("authentication_token");
        return http("POST", "groups", "name=" + java.net.URLEncoder.encode(name, "UTF-8") + "&members=" + members, user + "@example.com", token)
                .getJSONObject("group").getInt("id");
    }

    /** Logs asha in: the login screen takes the server's answer and writes the preferences and her groups. */
    static void login() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup().get().onJsonObjectSuccess(signIn("asha"));
    }

    static DbHelper db() {
        return ApplicationGlobal.getInstance().getmDbHelperInstance();
    }

    /** A matched phone contact as the contact sync stores it. */
    static Contact contact(int id, String name, String phone, int qb) {
        db().insertOrUpdateContact(id, name, null, phone, null, qb, "0", 0);
        Contact c = db().getContactDetails(id, 0);
        c.setUser_qbId(qb);
        return c;
    }

    /** The row of a list that shows the given name, or null. */
    static View row(Activity a, int listId, String name) {
        RecyclerView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (((TextView) v.findViewById(R.id.name)).getText().toString().equals(name)) return v;
        }
        return null;
    }

    /** Taps (or holds) the named row of a list and lets the screen redraw. */
    static void tap(Activity a, int listId, String name, boolean hold) {
        View row = row(a, listId, name).findViewById(R.id.parentLayout);
        if (hold) row.performLongClick(); else row.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Chooses an item of the popup menu on screen. */
    static void pick(String title) {
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Presses a button of the dialog on screen. */
    static void press(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
    }

    static UserChatProfileActivity profile(Contact contact) {
        return start(UserChatProfileActivity.class, new Intent().putExtra("contact", contact));
    }
}
