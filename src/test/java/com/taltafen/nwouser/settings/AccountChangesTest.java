/*
 * Walks through the password, email and phone number screens reached from the settings page. Each
 * change is checked by the toast shown and again by signing in over HTTP, so the server side is
 * verified too. fromSettings gives every test its screen by opening the main screen, the settings
 * page and the row, in that order. Some toasts are asserted at once and others are waited for,
 * which separates checks made before any request from answers that come back from the server.
 */
package com.taltafen.nwouser.settings;

import android.app.Activity;
import android.widget.EditText;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.activities.ChangeEmailActivity;
import com.taltafen.nwouser.common.activities.ChangeNumberActivity;
import com.taltafen.nwouser.common.activities.ChangePasswordActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.activities.VerifyOtpActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J12-J15: change the password, the email and the phone number from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class AccountChangesTest extends SettingsTestBase {

    /** Opens the settings page, clicks the row and starts the screen it asks for. */
    private <T extends Activity> T fromSettings(int row, Class<T> screen) throws Exception {
        MainActivity main = openMain();
        settings(main);
        click(main, row);
        // The screen is started from the intent the row click asked for, so it gets its extras as
        // the app would pass them.
        return start(screen, nextStarted(main));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void changesPassword() throws Exception {
        ChangePasswordActivity screen = fromSettings(R.id.changePasswordLayout, ChangePasswordActivity.class);
        type(screen, R.id.input_password, "asha1234");
        type(screen, R.id.input_newpassword, "asha5678");
        type(screen, R.id.input_cnfpassword, "asha5678");
        click(screen, R.id.updatePassword);
        waitFor(screen::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // Signing in with the new password proves the change reached the server.
        assertTrue(signIn("asha@example.com", "asha5678").getBoolean("status"));
    }

    @Test
    public void passwordErrors() throws Exception {
        ChangePasswordActivity screen = fromSettings(R.id.changePasswordLayout, ChangePasswordActivity.class);
        type(screen, R.id.input_password, "wrong-one");
        type(screen, R.id.input_newpassword, "asha5");
        type(screen, R.id.input_cnfpassword, "asha5");
        click(screen, R.id.updatePassword);
        // Asserted at once, without waiting: the five-character new password is refused before the
        // wrong current password is ever sent.
        assertEquals("Password must be at least 6 characters long.", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.input_newpassword, "asha5678");
        type(screen, R.id.input_cnfpassword, "asha5678");
        click(screen, R.id.updatePassword);
        // With a valid length the request goes out and the server's refusal arrives later, so the
        // test waits for it; the screen stays open.
        waitFor(() -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void changesEmailAndRejectsInvalidOne() throws Exception {
        ChangeEmailActivity screen = fromSettings(R.id.changeEmailLayout, ChangeEmailActivity.class);
        EditText email = screen.findViewById(R.id.emailEdt);
        assertEquals("asha@example.com", email.getHint().toString());
        email.setText("asha.roy@");
        click(screen, R.id.sendEmail);
        // An address with nothing after the @ is refused on the spot.
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        email.setText("asha.roy@example.com");
        click(screen, R.id.sendEmail);
        waitFor(screen::isFinishing);
        // The new email is also written to preferences.
        assertEquals("asha.roy@example.com", prefs.getStringData("email"));
        assertTrue(signIn("asha.roy@example.com", "asha1234").getBoolean("status"));
    }

    @Test
    public void changesNumberWithOtp() throws Exception {
        ChangeNumberActivity screen = fromSettings(R.id.phoneLayout, ChangeNumberActivity.class);
        // The hint holds the current number as ten digits, without the country prefix.
        assertEquals("9876500001", ((EditText) screen.findViewById(R.id.numberEdt)).getHint().toString());
        type(screen, R.id.numberEdt, "9876500099");
        click(screen, R.id.sendNumber);
        waitFor(screen::isFinishing);
        // The toast shows the number as +91, a space, then the digits, while lastOtp below looks
        // it up with +91 and no space.
        assertEquals("OTP sent to +91 9876500099", ShadowToast.getTextOfLatestToast());
        VerifyOtpActivity verify = start(VerifyOtpActivity.class, nextStarted(screen));
        type(verify, R.id.otp, own.lastOtp("+919876500099"));
        click(verify, R.id.confirmOtp);
        waitFor(verify::isFinishing);
        assertEquals("Phone number updated", ShadowToast.getTextOfLatestToast());
        // The server returns the new number without the prefix.
        assertEquals("9876500099", signIn("asha@example.com", "asha1234").getJSONObject("user").getString("phone_number"));
    }
}
