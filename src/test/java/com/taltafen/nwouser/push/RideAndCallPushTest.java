/*
 * Sends ride and call pushes through push() and checks what they show: the text in the custom
 * notification layout, the intent behind it, MainActivity as opened from that intent, and the
 * service started for a call. driverAssigned is shared setup. It posts the accept push, checks its
 * notification and returns the started MainActivity. The cancel test then checks that a later push
 * changes that same screen.
 */
package com.taltafen.nwouser.push;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;
import com.taltafen.nwouser.R;
import com.taltafen.nwouser.chat.services.CallService;
import com.taltafen.nwouser.common.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J62 ride pushes (driver assigned, ride cancelled) and J61's incoming-call push. */
@RunWith(RobolectricTestRunner.class)
public class RideAndCallPushTest extends PushTest {
    /**
     * Driver detail sent with the accept push; user_id matches the id 1 saved in PushTest's setup,
     * and the full name and car name are what the driver panel is expected to show first.
     */
    private static final String DETAIL = "{\"driver_id\":\"31\",\"user_id\":\"1\",\"DriverInfo\":{\"Driverfullname\":\"Ravi Kumar\","
            + "\"Driverimage\":{\"url\":\"uploads/d.png\",\"thumb\":{\"url\":\"uploads/thumb_d.png\"}},\"DriverPhoneNumber\":\"+919811111111\","
            + "\"DriverEmail\":\"ravi@example.com\",\"Driverlat\":\"28.61\",\"Driverlong\":\"77.20\",\"CarName\":\"Swift DL1234\",\"DriverRating\":\"4.5\"}}";

    private static String shown(Notification n, int id) {
        // Inflates the notification's RemoteViews with no parent and reads one TextView from it;
        // this fails if the notification has no contentView or the id is not a TextView.
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The driver-assigned push, and MainActivity opened from its notification. */
    private MainActivity driverAssigned() {
        push("detail", DETAIL, "body", "{\"type\":\"Accept\",\"msg\":\"Your driver is on the way\"}");
        Notification n = notifications().get(0);
        assertEquals("Your driver is on the way", shown(n, R.id.push_user_name));
        // The intent saved inside the PendingIntent is started as is, so MainActivity gets the
        // same openFor extra a tap would deliver.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("mapCab", open.getStringExtra("openFor"));
        return start(MainActivity.class, open);
    }

    @Test
    public void driverAssignedNotificationOpensTheMapWithTheDriver() {
        MainActivity main = driverAssigned();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cabDriverLayout).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.cabDriverTxt)).getText().toString().startsWith("Ravi Kumar\nSwift DL1234"));
    }

    @Test
    public void cancelledRideClosesTheDriverPanelAndNotifies() {
        MainActivity main = driverAssigned();
        // The cancel push also carries its type as a top-level key, which the accept push does
        // not.
        push("type", "Cancel", "body", "{\"type\":\"Cancel\",\"msg\":\"Your ride was cancelled\"}");
        assertEquals(View.GONE, main.findViewById(R.id.cabDriverLayout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cabFirstLayout).getVisibility());
        assertEquals("Your ride was cancelled", shown(notifications().get(0), R.id.push_user_name));
    }

    @Test
    public void callPushStartsTheCallService() {
        QBUser me = new QBUser();
        me.setId(5001);
        me.setLogin("asha@example.com");
        me.setPassword("secret");
        // The call push is expected to take the login for CallService from this saved user, which
        // the qb_user_login extra then checks.
        SharedPrefsHelper.getInstance().saveQbUser(me);
        push("thread_id", "call-1", "number", "+919876500002");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallService.class.getName(), started.getComponent().getClassName());
        assertEquals("asha@example.com", started.getStringExtra("qb_user_login"));
    }
}
