/*
 * Drives the rider registration screens in Robolectric against the in-process server the base test
 * exposes. The phone screen sends a number, the OTP screen checks the code the server recorded for
 * it, and the sign-up screen completes the account and opens the main screen. Each screen is
 * started from the intent the previous one launched, and only after that one has finished, so the
 * tests follow the same hand-offs the app makes. Other tests cover the country picker's result,
 * the resend timer and the messages each form shows.
 */
package com.taltafen.nwouser.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.taltafen.nwouser.AppTest;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.common.activities.ConfirmOtpActivity;
import com.taltafen.nwouser.common.activities.LoginActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.activities.RegisterMobileActivity;
import com.taltafen.nwouser.common.activities.SelectCountryActivity;
import com.taltafen.nwouser.common.activities.SignUpActivity;
import com.taltafen.nwouser.common.common.ApplicationGlobal;
import com.taltafen.nwouser.common.common.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import static android.os.Looper.getMainLooper;
import static com.taltafen.nwouser.account.LoginTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 register a number, J3 pick a country code, J4 verify the OTP, J5 resend it, J6 sign up, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
    /**
     * Ten digits: a 6 followed by the random value zero-padded to nine places, so 4821 gives
     * 6000004821. JUnit builds a new instance for each test, so each test registers its own number
     * and is unlikely to clash with numbers already on the server.
     */
    private final String number = "6" + String.format("%09d", new Random().nextInt(1000000000));

    /**
     * The OTP is read back from the server under +1 plus the number, because the test expects +1
     * as the code when no country was picked.
     */
    @Test
    public void registerByPhoneSignsUpAndOpensMain() throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.signUp);
        ConfirmOtpActivity confirm = sendNumber(start(RegisterMobileActivity.class, nextStarted(login)), number);
        // Sending the number must already store a positive phone_id in the preferences, before any
        // OTP is confirmed.
        assertTrue(ApplicationGlobal.getInstance().getPreference().getIntData("phone_id") > 0);
        type(confirm, R.id.otp, server.lastOtp("+1" + number));
        click(confirm, R.id.confirmOtp);
        // The next intent is read only after the screen finishes, because the following screen is
        // launched once the server's reply arrives.
        waitFor(confirm::isFinishing);

        SignUpActivity signUp = start(SignUpActivity.class, nextStarted(confirm));
        fillSignUp(signUp, "u" + number + "@example.com", "secret1", "secret1");
        waitFor(signUp::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(signUp).getComponent().getClassName());
        UserPreference pref = ApplicationGlobal.getInstance().getPreference();
        assertTrue(pref.getBooleanData("logged_id"));
        assertEquals("u" + number + "@example.com", pref.getStringData("email"));
        assertEquals("+1" + number, pref.getStringData("phone_number"));
        assertTrue(pref.getStringData("authentication_token").length() > 0);
        assertEquals("the chat account's password is the one typed", "secret1", SharedPrefsHelper.getInstance().getQbUser().getPassword());
    }

    @Test
    public void pickedCountryCodeReturnsToThePhoneScreen() throws Exception {
        RegisterMobileActivity mobile = start(RegisterMobileActivity.class, new Intent().putExtra("isRegister", true));
        click(mobile, R.id.phnCodeTxt);
        Intent pick = nextStarted(mobile);
        SelectCountryActivity select = start(SelectCountryActivity.class, pick);
        RecyclerView list = select.findViewById(R.id.countryRecyclerView);
        // The list fills asynchronously, so the test waits for both a non-null adapter and the
        // full count before searching.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        click(select, R.id.searchCountryImg);
        type(select, R.id.searchUserEditText, "ne");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The list is not laid out on its own here, and without a layout
        // findViewHolderForAdapterPosition returns null. These sizes leave room for the single
        // matching row.
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(select.isFinishing());
        // The picker's result is not routed back automatically, so its result intent is handed to
        // the phone screen under the same request intent.
        shadowOf(mobile).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("+31", ((TextView) mobile.findViewById(R.id.phnCodeTxt)).getText().toString());
        // The picked code must reach the OTP screen as its mobileCode extra, not only show in the
        // label.
        assertEquals("+31", sendNumber(mobile, number).getIntent().getStringExtra("mobileCode"));
    }

    @Test
    public void countrySearchAfterTheListFailedKeepsTheScreen() throws Exception {
        // Port 1 on loopback refuses connections, so the country request fails and a dialog
        // appears. The search typed afterwards then runs over a list that never loaded.
        ApplicationGlobal.BASE_URL = "http://127.0.0.1:1/";  // nothing listens there: the country request fails
        SelectCountryActivity select = start(SelectCountryActivity.class, new Intent());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        click(select, R.id.searchCountryImg);
        type(select, R.id.searchUserEditText, "ne");
        // The screen must stay open rather than finish when the search runs over nothing.
        assertFalse(select.isFinishing());
    }

    @Test
    public void resendAfterTheTimerSendsANewOtp() throws Exception {
        ConfirmOtpActivity confirm = sendNumber(start(RegisterMobileActivity.class, new Intent().putExtra("isRegister", true)), number);
        // Advances the main looper's clock by two minutes so the resend countdown has run out
        // before the resend link is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(120));
        click(confirm, R.id.resendTxt);
        waitFor(() -> confirm.getString(R.string.otp_reqSent).equals(ShadowToast.getTextOfLatestToast()));
        // The code typed is the latest one the server recorded, which is the one produced by the
        // resend.
        type(confirm, R.id.otp, server.lastOtp("+1" + number));
        click(confirm, R.id.confirmOtp);
        waitFor(confirm::isFinishing);
        assertEquals(SignUpActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
    }

    @Test
    public void phoneAndOtpShowTheirMessages() throws Exception {
        RegisterMobileActivity mobile = start(RegisterMobileActivity.class, new Intent().putExtra("isRegister", true));
        click(mobile, R.id.sendMobile);
        // An empty number shows mobile_req in the dialog title; the six-digit 987650 then shows
        // mobile_requiredten.
        assertEquals(mobile.getString(R.string.mobile_req), dialogText(R.id.title));
        type(mobile, R.id.mobile, "987650");
        click(mobile, R.id.sendMobile);
        assertEquals(mobile.getString(R.string.mobile_requiredten), dialogText(R.id.title));

        ConfirmOtpActivity confirm = sendNumber(mobile, number);
        click(confirm, R.id.confirmOtp);
        assertEquals(confirm.getString(R.string.otp_req), dialogText(R.id.title));
        // Five zeros are a wrong code: the server's rejection text must appear, and the screen
        // must stay open.
        type(confirm, R.id.otp, "00000");
        click(confirm, R.id.confirmOtp);
        waitFor(() -> dialogText(R.id.title).equals("Invalid OTP"));
        assertTrue(!confirm.isFinishing());
    }

    @Test
    public void signUpFormShowsItsMessages() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class, new Intent().putExtra("mobile", number).putExtra("mobileCode", "+1"));
        String[][] cases = {{"", "", "", "email_req"}, {"someone@", "", "", "email_valid"}, {"a@b.co", "", "", "password_req"},
                {"a@b.co", "12345", "", "password_condition"}, {"a@b.co", "123456", "", "password_req"},
                {"a@b.co", "123456", "654321", "password_match"}};
        for (String[] c : cases) {
            fillSignUp(signUp, c[0], c[1], c[2]);
            // Resolves the resource name to its id at run time. The name also serves as the
            // assertion message, so a failure points at its row.
            int id = signUp.getResources().getIdentifier(c[3], "string", signUp.getPackageName());
            assertEquals(c[3], signUp.getString(id), dialogText(R.id.title));
        }
        // A valid form for an email the server already holds ends in the server's error text, not
        // in a finished screen.
        fillSignUp(signUp, "asha@example.com", "secret1", "secret1");
        waitFor(() -> dialogText(R.id.title).equals("Email has already been taken"));
    }

    /** Types the number on the phone screen, sends it and opens the OTP screen it starts. */
    private static ConfirmOtpActivity sendNumber(RegisterMobileActivity mobile, String number) throws Exception {
        type(mobile, R.id.mobile, number);
        click(mobile, R.id.sendMobile);
        // The phone screen finishes once the server accepts the number, and only then is its
        // started intent available.
        waitFor(mobile::isFinishing);
        return start(ConfirmOtpActivity.class, nextStarted(mobile));
    }

    /**
     * Fills every field with a fixed user name and submits; callers read the outcome from the
     * dialog title or from the screen finishing.
     */
    private static void fillSignUp(SignUpActivity signUp, String email, String password, String confirm) {
        type(signUp, R.id.userName, "New Rider");
        type(signUp, R.id.emailAddress, email);
        type(signUp, R.id.password, password);
        type(signUp, R.id.confirmPassword, confirm);
        click(signUp, R.id.signUp);
    }

    /**
     * setText fires the field's text watchers just as typing would, which the search tests rely
     * on.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
