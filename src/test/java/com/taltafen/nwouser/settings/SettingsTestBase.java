package com.taltafen.nwouser.settings;

import android.content.Intent;
import android.widget.TextView;

import com.taltafen.nwouser.AppTest;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.fragments.SettingsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/**
 * Settings, trips and payments change the seed user's data, so each test gets its own backend
 * replacement started from the seed file, and logs in through it.
 */
public abstract class SettingsTestBase extends AppTest {
    protected BackendServer own;
    protected ActivityController<MainActivity> mainScreen;
    protected UserPreference prefs;

    @Before
    public void ownServer() throws Exception {
        own = BackendServer.start(0, "stubs/server/seed.json");
        ApplicationGlobal.BASE_URL = "http://127.0.0.1:" + own.port() + "/";
        prefs = ApplicationGlobal.getInstance().getPreference();
    }

    @After
    public void stopOwnServer() {
        own.stop();
    }

    /** A request to the server as the logged-in user (test set-up only). */
    protected JSONObject post(String path, JSONObject body) throws Exception {
        return http("POST", path, body.toString(), prefs.getStringData("email"), prefs.getStringData("authentication_token"));
    }

    /** Signs in at the server and writes the preferences LoginActivity writes on success. */
    protected void login(String email, String password) throws Exception {
        JSONObject user = signIn(email, password).getJSONObject("user");
        prefs.saveData("logged_id", true);
        prefs.saveData("email", user.getString("email"));
        prefs.saveData("user_name", user.getString("user_name"));
        prefs.saveData("phone_number", user.getString("phone_code") + user.getString("phone_number"));
        prefs.saveData("id", user.getInt("id"));
        prefs.saveData("pushStatus", true);
        prefs.saveData("authentication_token", user.getString("authentication_token"));
    }

    /** MainActivity as SplashScreen starts it, logged in as the seed user with trips, bookings and cards. */
    protected MainActivity openMain() throws Exception {
        login("asha@example.com", "asha1234");
        MainActivity.updatedSettings = false;  // statics outlive a test; a fresh start has none set
        mainScreen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        return mainScreen.get();
    }

    /** Back on MainActivity after the screen it started has finished. */
    protected void backToMain() {
        mainScreen.pause().resume();
    }

    /** Opens a page from the map tab's menu. */
    protected static SettingsFragment page(MainActivity main, int button, String tag) throws Exception {
        click(main, R.id.cabMenuBtn);
        click(main, button);
        SettingsFragment page = (SettingsFragment) MainActivity.fragmentManager.findFragmentByTag(tag);
        waitFor(() -> page.getView() != null);
        return page;
    }

    /** The settings page once it has loaded (its phone number is set by the load). */
    protected static SettingsFragment settings(MainActivity main) throws Exception {
        SettingsFragment page = page(main, R.id.cabSettingsBtn, "mySettings");
        waitFor(() -> ((TextView) page.getView().findViewById(R.id.tv_number)).length() > 0);
        return page;
    }
}
