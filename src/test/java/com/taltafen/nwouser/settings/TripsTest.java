/*
 * Robolectric tests cover past trips, trip details, clearing the history, upcoming bookings and
 * cancelling a booking. Each page is a SettingsFragment showing the same RecyclerView. Helpers
 * read bound rows, scroll to the last row (which the tests use to make the page ask for its next
 * page), and tap rows with real touch events. Tests wait for server answers to reach the adapter,
 * and they count the dialogs shown to tell how many page requests were made.
 */
package com.taltafen.nwouser.settings;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.activity.TripHistoryActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23-J27: past trips (tag myBookings), a trip's details, clearing them, upcoming bookings and cancelling one. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest extends SettingsTestBase {

    /**
     * The past-trips page and the upcoming page share this list id.
     */
    private static RecyclerView list(SettingsFragment page) {
        return page.getView().findViewById(R.id.bookedHistoryRecyclerView);
    }

    /**
     * The row must be bound, or findViewHolderForAdapterPosition gives null and this throws;
     * callers wait for that first.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper runs the scroll and the layout it queues, so bound rows and scroll
     * listeners have run by the time this returns.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Sends DOWN, then UP 50 ms later, at the row's centre to the parent, so the row is reached
     * through the list's own touch handling rather than through performClick. getX and getY are
     * relative to the parent, which is what dispatchTouchEvent on the parent expects.
     */
    private static void tap(View parent, View row) {
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pastTripsPageOnScrollUntilNoTrips() throws Exception {
        RecyclerView list = list(page(openMain(), R.id.cabBookingsBtn, "myBookings"));
        // The first page holds at least ten trips.
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        assertEquals("12 Park Street, Kolkata", rowText(list, 0, R.id.sourceTxt));
        scrollToEnd(list);
        // The second page adds the last two, for 12 in all.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // A third scroll asks for page 3, which brings no trips; the test waits for its busy
        // dialog to close.
        scrollToEnd(list);
        Dialog lastAsk = ShadowDialog.getLatestDialog();
        waitFor(() -> !lastAsk.isShowing());
        // Moving away from the end and back would ask again if paging were still on; after the
        // empty page, no fourth dialog may appear.
        list.scrollBy(0, -300);
        list.scrollBy(0, 3000);
        shadowOf(getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(3, ShadowDialog.getShownDialogs().size());  // pages 1-3 asked for, none after "No Trips"
    }

    @Test
    public void tripsPageRefusedIsAskedAgainOnTheNextScroll() throws Exception {
        RecyclerView list = list(page(openMain(), R.id.cabBookingsBtn, "myBookings"));
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        String token = prefs.getStringData("authentication_token");
        // An invalid token makes the server refuse page 2, shown as an alert.
        prefs.saveData("authentication_token", "expired");
        scrollToEnd(list);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);  // page 2 refused
        // With the token restored, the next scroll away from the end and back must ask for page 2
        // again and reach 12 rows.
        prefs.saveData("authentication_token", token);
        list.scrollBy(0, -300);
        list.scrollBy(0, 3000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void tripDetailsAndCallDriver() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = list(page(main, R.id.cabBookingsBtn, "myBookings"));
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        tap(list, list.findViewHolderForAdapterPosition(1).itemView);
        // The tap only records the Intent for TripHistoryActivity; the test starts it.
        TripHistoryActivity trip = start(TripHistoryActivity.class, nextStarted(main));
        TextView price = trip.findViewById(R.id.amountTxt);
        // Details arrive from the server after the start, so the price is awaited before any field
        // is read.
        waitFor(() -> price.length() > 0);
        assertEquals("$ 137.37", price.getText().toString());
        assertEquals("Nov 26, 2024", ((TextView) trip.findViewById(R.id.dateTxt)).getText().toString());
        assertEquals("Maruti Swift Dzire", ((TextView) trip.findViewById(R.id.carTxt)).getText().toString());
        assertEquals("Netaji Subhas Airport, Kolkata", ((TextView) trip.findViewById(R.id.destinationTxt)).getText().toString());
        ImageView map = trip.findViewById(R.id.mapViewImg);
        waitFor(() -> map.getDrawable() != null && map.getDrawable().getIntrinsicWidth() == map.getWidth());  // the map, not the placeholder
        click(trip, R.id.callDriverLayout);
        Intent dial = nextStarted(trip);
        // Calling the driver opens the dialer with the number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919830000102", dial.getDataString());
    }

    @Test
    public void clearTripHistoryEmptiesList() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = list(page(main, R.id.cabBookingsBtn, "myBookings"));
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        click(main, R.id.clearTxt);
        // The list empties only once the server has answered the clear.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void doubleTapOnClearClosesBothBusyDialogs() throws Exception {
        MainActivity main = openMain();
        RecyclerView list = list(page(main, R.id.cabBookingsBtn, "myBookings"));
        waitFor(() -> list.getAdapter().getItemCount() >= 10);
        View clear = main.findViewById(R.id.clearTxt);
        // Both clicks land before any answer, so each opens a busy dialog. The wait needs an empty
        // list and every shown dialog dismissed, so neither dialog may be left open.
        clear.performClick();
        clear.performClick();  // before the first answer
        waitFor(() -> list.getAdapter().getItemCount() == 0 && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void upcomingBookingsAreListed() throws Exception {
        SettingsFragment page = page(openMain(), R.id.cabUpcomingBtn, "myUpcomingBookings");
        RecyclerView list = list(page);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The upcoming page reuses the trips layout under another title.
        assertEquals("Upcoming trips", ((TextView) page.getView().findViewById(R.id.triphistorytxt)).getText().toString());
        assertEquals("12 Park Street, Kolkata", rowText(list, 0, R.id.sourceTxt));
        // toUpperCase means the case of the AM/PM marker is not checked. The earlier booking is
        // expected in row 0.
        assertEquals("14/03/2031 06:30 AM", rowText(list, 0, R.id.tripDateTxt).toUpperCase());
        assertEquals("02/04/2031 06:15 PM", rowText(list, 1, R.id.tripDateTxt).toUpperCase());
    }

    @Test
    public void cancellingBookingRemovesRow() throws Exception {
        RecyclerView list = list(page(openMain(), R.id.cabUpcomingBtn, "myUpcomingBookings"));
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // performClick returns true only if cancel has a listener.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cancelTxt).performClick());
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Idling lets the list rebind after the removal, so row 0 now shows the other booking.
        shadowOf(getMainLooper()).idle();
        assertEquals("Salt Lake Sector V, Kolkata", rowText(list, 0, R.id.sourceTxt));
    }
}
