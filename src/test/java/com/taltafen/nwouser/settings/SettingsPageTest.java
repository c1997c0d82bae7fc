/*
 * Robolectric tests drive the settings page and the contact-us page against the per-test backend
 * from SettingsTestBase, which signs the seed user in before MainActivity opens. Each test opens a
 * page from the map menu, acts on views by id, and then uses waitFor to see server answers reach
 * views, preferences or toasts, because loads and saves finish after the click returns. Screens
 * that the page starts are launched by hand from the Intent it asked for. backToMain pauses and
 * resumes MainActivity, and the tests then wait for the page to show the change. PhoneBook,
 * registered as the contacts provider, answers any query with two fixed rows.
 */
package com.taltafen.nwouser.settings;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.activity.FavoriteLocationActivity;
import com.taltafen.nwouser.chat.activities.ContactsPickerActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.activities.SettingActivity;
import com.taltafen.nwouser.common.fragments.SettingsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17-J22: the settings page (tag mySettings) and contact us (tag myContactUs). */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest extends SettingsTestBase {

    /** The phone book: two contacts. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and order, so every query gets the same two rows, name first
         * and then number. The caller must ask for exactly two columns, because
         * MatrixCursor.addRow throws when the value count differs from the column count.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"Dev Mehta", "+91 98765-00077"});
            cursor.addRow(new Object[]{"Ria Sen", "+91 98765-00078"});
            return cursor;
        }
        /**
         * Read-only: type, insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * The page's view must already exist, which page() waits for; otherwise getView() is null
     * here.
     */
    private static String text(SettingsFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void showsEmergencyContactAndFavouriteLocationsFromServer() throws Exception {
        SettingsFragment page = settings(openMain());
        // The seed user is expected to have no emergency contact, so the label keeps its
        // placeholder. The locations line lists only the names of the saved places.
        assertEquals("Add contact", text(page, R.id.tv_contact_name));
        assertEquals("Home, Work", text(page, R.id.addLocation));
        assertEquals("+919876500001", text(page, R.id.tv_number));
        assertEquals("asha@example.com", text(page, R.id.emailTxt));
        // The work address itself is stored in preferences, not shown on the page.
        assertEquals("Salt Lake Sector V, Kolkata", prefs.getStringData("work_loc"));
        // Loading the page sets this static flag, which openMain clears first.
        assertTrue(MainActivity.updatedSettings);
    }

    @Test
    public void pushSwitchShowsTheSavedPushStatus() throws Exception {
        SettingsFragment page = settings(openMain());  // signed in: pushStatus true
        assertTrue(((SwitchCompat) page.getView().findViewById(R.id.pushSwitch)).isChecked());
    }

    @Test
    public void settingScreenOpensAndItsBackArrowCloses() {
        SettingActivity screen = start(SettingActivity.class, new Intent());
        click(screen, R.id.backImg);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushSwitchSavesPushStatus() throws Exception {
        SettingsFragment page = settings(openMain());
        SwitchCompat push = page.getView().findViewById(R.id.pushSwitch);
        // Toggles twice so that both directions are checked, whatever the starting state. The save
        // is asynchronous, so each wait compares the preference with the switch's current state.
        push.setChecked(!push.isChecked());
        waitFor(() -> prefs.getBooleanData("pushStatus") == push.isChecked());
        push.setChecked(!push.isChecked());
        waitFor(() -> prefs.getBooleanData("pushStatus") == push.isChecked());
    }

    @Test
    public void addsEmergencyContactFromPhoneContacts() throws Exception {
        // Registers PhoneBook under the contacts authority and grants READ_CONTACTS before
        // anything starts, so the picker can read the two fixed rows.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = openMain();
        SettingsFragment page = settings(main);
        click(main, R.id.contactLayout);
        // Robolectric starts nothing on its own, so the test takes the Intent the click asked for,
        // checks its target, and starts the picker with it.
        Intent next = nextStarted(main);
        assertEquals(ContactsPickerActivity.class.getName(), next.getComponent().getClassName());
        ContactsPickerActivity picker = start(ContactsPickerActivity.class, next);
        RecyclerView list = picker.findViewById(R.id.chatRecyclerview);
        // Waits until both rows are bound, so the list has loaded before it is filtered.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        ((EditText) picker.findViewById(R.id.searchUserEditText)).setText("ri");  // the row found is the one picked
        // Filtering is asynchronous, so the wait needs a single bound row showing Ria Sen, not
        // just a smaller count.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null
                && ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString().equals("Ria Sen"));
        // performClick returns true only when a click listener ran, so this also proves the row is
        // clickable.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parentLayout).performClick());
        waitFor(picker::isFinishing);
        // The picker has finished; after MainActivity resumes, the page must show the picked name.
        backToMain();
        waitFor(() -> text(page, R.id.tv_contact_name).equals("Ria Sen"));
    }

    @Test
    public void deletesEmergencyContact() throws Exception {
        MainActivity main = openMain();
        // Creates the contact straight on the server before the page opens, so the page's load
        // shows it.
        post("emergency_contacts", new JSONObject("{emergency_contact:{name:'Dev Mehta',phone_number:'+919876500077'}}"));
        SettingsFragment page = settings(main);
        assertEquals("Dev Mehta", text(page, R.id.tv_contact_name));
        click(main, R.id.deleteContact);
        waitFor(() -> text(page, R.id.tv_contact_name).equals("Add contact"));
        assertEquals("Emergency contact deleted.", ShadowToast.getTextOfLatestToast());
        // The flag is cleared so that the wait below sees a fresh reload after the resume. The
        // last assertion then proves the reload did not bring the contact back.
        MainActivity.updatedSettings = false;
        backToMain();
        waitFor(() -> MainActivity.updatedSettings);
        assertEquals("Add contact", text(page, R.id.tv_contact_name));
    }

    @Test
    public void savesFavouriteLocationsAndShowsThem() throws Exception {
        MainActivity main = openMain();
        SettingsFragment page = settings(main);
        click(main, R.id.addLocation);
        FavoriteLocationActivity edit = start(FavoriteLocationActivity.class, nextStarted(main));
        EditText work = edit.findViewById(R.id.workLocEdt);
        // The edit screen starts with the work address loaded from the server.
        assertEquals("Salt Lake Sector V, Kolkata", work.getText().toString());
        // Work is emptied and club is filled, so the summary must read "Home, Club": an emptied
        // location drops out of it.
        work.setText("");
        ((EditText) edit.findViewById(R.id.clubLocEdt)).setText("Tollygunge Club, Kolkata");
        click(edit, R.id.saveLocationBtn);
        waitFor(edit::isFinishing);
        backToMain();
        waitFor(() -> text(page, R.id.addLocation).equals("Home, Club"));
        assertEquals("Tollygunge Club, Kolkata", prefs.getStringData("club_loc"));
        // The home latitude is not touched by this edit and is expected to keep 22.5535 after the
        // save.
        assertEquals("22.5535", prefs.getStringData("home_lat"));
    }

    @Test
    public void contactUsSendsReportAndNeedsSubject() throws Exception {
        MainActivity main = openMain();
        // Contact us is also a SettingsFragment, found under its own tag.
        SettingsFragment page = page(main, R.id.cabContactUsBtn, "myContactUs");
        EditText subject = page.getView().findViewById(R.id.subjectEdt), message = page.getView().findViewById(R.id.messageEdt);
        message.setText("The driver was late.");
        // With a message but no subject, sending is refused with a toast at once, which is why no
        // wait is needed here.
        click(main, R.id.sendQuery);
        assertEquals("Please enter a subject.", ShadowToast.getTextOfLatestToast());
        subject.setText("Late pick-up");
        click(main, R.id.sendQuery);
        waitFor(() -> "Your message has been sent.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful send clears both fields, so their joined text must be empty.
        assertEquals("", subject.getText().toString() + message.getText());
    }
}
