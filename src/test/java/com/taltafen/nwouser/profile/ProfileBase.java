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

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the profile, group and call tests: a real sign-in at the server and local contacts. */
abstract class ProfileBase extends AppTest {
    static final int ASHA = 1, BILAL = 2, CARLA = 3;

    /** The server's sign-in answer for a seed user (asha or bilal). */
    static JSONObject signIn(String user) throws Exception {
        return signIn(user + "@example.com", user + "1234");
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
