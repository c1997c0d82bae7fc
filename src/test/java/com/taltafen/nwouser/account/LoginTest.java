/*
 * Drives the login screen and the forgot-password flow end to end against the in-process server
 * from the base class. Each test creates its own user through the server's API, fills the form
 * through a shared helper, and waits for the activity to finish or for a dialog or toast text.
 * Dialog text comes from the latest alert dialog only, so earlier messages are no longer visible.
 * Results are checked in the app's preferences, its local database, the chat helper's stored user,
 * and by signing in directly over HTTP.
 */
package com.taltafen.nwouser.account;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.taltafen.nwouser.AppTest;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.services.CallService;
import com.taltafen.nwouser.common.activities.ConfirmOtpActivity;
import com.taltafen.nwouser.common.activities.LoginActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.activities.RegisterMobileActivity;
import com.taltafen.nwouser.common.activities.UpdatePassword;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;
import com.taltafen.nwouser.common.helpers.DbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 log in, J8 force-logout of the other session, J9-J11 forgot password, and the login form's rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    /**
     * A successful login must finish the screen, open MainActivity, start CallService, store the
     * session fields in preferences and import groups the user already belongs to.
     */
    @Test
    public void logInSavesUserImportsGroupsAndOpensMain() throws Exception {
        // Signed up with no device, so unlike the next test no session elsewhere stands in the way
        // of the login.
        JSONObject u = newUser("User", "secret1", null);
        // A form-encoded body signed with the new user's token; the group made before login is
        // what the import checks below look for.
        int group = http("POST", "groups", "name=Cricket", u.getString("email"), u.getString("authentication_token")).getJSONObject("group").getInt("id");
        LoginActivity login = start(LoginActivity.class, new Intent());
        signIn(login, u.getString("email"), "secret1");
        waitFor(login::isFinishing);

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(CallService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        UserPreference pref = ApplicationGlobal.getInstance().getPreference();
        assertTrue(pref.getBooleanData("logged_id"));
        assertEquals(u.getString("email"), pref.getStringData("email"));
        assertEquals(u.getString("authentication_token"), pref.getStringData("authentication_token"));
        assertEquals(u.getInt("id"), pref.getIntData("id"));
        // Stored with the +1 country code in front, while the server's user object keeps the bare
        // number.
        assertEquals("+1" + u.getString("phone_number"), pref.getStringData("phone_number"));
        assertEquals("the chat account's password is the one typed", "secret1", SharedPrefsHelper.getInstance().getQbUser().getPassword());
        DbHelper db = ApplicationGlobal.getInstance().getmDbHelperInstance();
        // The group comes back from the contact table under its id, with its name as the user
        // name, and has one participant.
        assertEquals("Cricket", db.getContactDetails(group, 1).getUserName());
        assertEquals(1, db.getAllParticipants(String.valueOf(group)).size());
    }

    @Test
    public void alreadyLoggedInElsewhereLogsTheOtherSessionOut() throws Exception {
        // Signing up from "other-phone" leaves a session on another device, so the login first
        // shows the already-logged-in dialog.
        JSONObject u = newUser("User", "secret1", "other-phone");
        LoginActivity login = start(LoginActivity.class, new Intent());
        signIn(login, u.getString("email"), "secret1");
        waitFor(() -> dialogText(R.id.dialog_msg).equals(login.getString(R.string.already_logged_in)));
        // Confirming the dialog has the other session logged out; the toast, the logged-out
        // preference and the cleared email field below show the result.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_ok).performClick();
        waitFor(() -> login.getString(R.string.logged_out).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(ApplicationGlobal.getInstance().getPreference().getBooleanData("logged_id"));
        assertEquals("", ((EditText) login.findViewById(R.id.emailAddress)).getText().toString());
        // the other session is gone: the same login now goes straight in
        signIn(login, u.getString("email"), "secret1");
        waitFor(login::isFinishing);
    }

    @Test
    public void loginAnswerLackingAFieldShowsAMessageAndStaysLoggedOut() throws Exception {
        // Without a chat id the server's answer lacks quickblox_id, and the app must show the
        // network error dialog instead of logging in.
        JSONObject u = newUser("User", "secret1", null, false);
        LoginActivity login = start(LoginActivity.class, new Intent());
        signIn(login, u.getString("email"), "secret1");
        waitFor(() -> dialogText(R.id.dialog_msg).equals(login.getString(R.string.network_error)));
        assertFalse(login.isFinishing());
        assertFalse(ApplicationGlobal.getInstance().getPreference().getBooleanData("logged_id"));
    }

    /**
     * The first three messages are checked without waiting, so they come from the form itself;
     * only the wrong password needs the server's answer.
     */
    @Test
    public void loginFormShowsItsMessages() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        signIn(login, "", "");
        assertEquals(login.getString(R.string.email_req), dialogText(R.id.dialog_msg));
        // Has no dot after the @, so Android's email pattern rejects it even though a password is
        // filled in.
        signIn(login, "asha@example", "asha1234");
        assertEquals(login.getString(R.string.email_valid), dialogText(R.id.dialog_msg));
        signIn(login, "asha@example.com", "");
        assertEquals(login.getString(R.string.password_req), dialogText(R.id.dialog_msg));
        signIn(login, "asha@example.com", "wrong-password");
        // Compared with the server's literal text, so the app must show the server's message
        // unchanged.
        waitFor(() -> dialogText(R.id.dialog_msg).equals("Invalid email or password"));
        assertFalse(login.isFinishing());
    }

    /**
     * Forgot password runs through three screens: number entry, OTP confirmation and new password;
     * each is started by hand from the intent the previous one fired, because Robolectric only
     * records started activities.
     */
    @Test
    public void forgotPasswordSetsANewPassword() throws Exception {
        JSONObject u = newUser("User", "oldpass1", null);
        String number = u.getString("phone_number");
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.forgotPassword);
        RegisterMobileActivity mobile = start(RegisterMobileActivity.class, nextStarted(login));
        ((EditText) mobile.findViewById(R.id.mobile)).setText(number);
        click(mobile, R.id.sendMobile);
        waitFor(mobile::isFinishing);

        Intent next = nextStarted(mobile);
        // The intent must carry isRegister as false; the true default makes a missing extra fail
        // the check.
        assertFalse(next.getBooleanExtra("isRegister", true));
        ConfirmOtpActivity confirm = start(ConfirmOtpActivity.class, next);
        ((EditText) confirm.findViewById(R.id.otp)).setText(server.lastOtp("+1" + number));
        click(confirm, R.id.confirmOtp);
        waitFor(confirm::isFinishing);

        UpdatePassword update = start(UpdatePassword.class, nextStarted(confirm));
        ((EditText) update.findViewById(R.id.password)).setText("newpass1");
        ((EditText) update.findViewById(R.id.confirmPassword)).setText("newpass1");
        click(update, R.id.update);
        waitFor(update::isFinishing);

        // Checked over raw HTTP rather than through the app: the old password must now be refused
        // and the new one accepted.
        String login1 = "{\"user\":{\"email\":\"" + u.getString("email") + "\",\"password\":\"";
        assertFalse(http("POST", "users/sign_in.json", login1 + "oldpass1\"}}", null, null).getBoolean("status"));
        assertTrue(http("POST", "users/sign_in.json", login1 + "newpass1\"}}", null, null).getBoolean("status"));
    }

    /**
     * Fills both fields and taps sign in; the click idles the main looper, but server answers
     * arrive later and need waitFor.
     */
    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        click(login, R.id.signIn);
    }

    /**
     * With no dialog yet this returns "", so waitFor conditions stay false; an older dialog stays
     * the latest until a new one shows, so a waited-for text must differ from the one before.
     */
    static String dialogText(int id) {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : ((TextView) d.findViewById(id)).getText().toString();
    }

}
