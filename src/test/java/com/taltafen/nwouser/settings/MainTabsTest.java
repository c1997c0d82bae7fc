/*
 * Checks navigation inside MainActivity by looking up fragments by tag in its static
 * fragmentManager. Tabs, the settings page and other pages all switch fragments, and back returns
 * to the map fragment before it closes the activity. Other tests check effects on the map: buttons
 * shown or hidden after returning, a picked place written into its field, and the menu buttons
 * starting their screens.
 */
package com.taltafen.nwouser.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.taltafen.nwouser.R;
import com.taltafen.nwouser.cab.activity.PromoCodeActivity;
import com.taltafen.nwouser.cab.fragments.MapCabFragment;
import com.taltafen.nwouser.chat.fragments.CallListFragment;
import com.taltafen.nwouser.chat.fragments.ChatListFragment;
import com.taltafen.nwouser.common.activities.InviteActivity;
import com.taltafen.nwouser.common.activities.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33 and the map tab (J32): the tabs switch fragments; back returns to the map, and from the map leaves. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends SettingsTestBase {

    private static Fragment shown(String tag) {
        Fragment f = MainActivity.fragmentManager.findFragmentByTag(tag);
        // A fragment counts only when it is present and visible, so a hidden or missing one yields
        // null and fails the instanceof checks.
        return f != null && f.isVisible() ? f : null;
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        // Idling the main looper runs pending fragment transactions before the next assertion.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tabsSwitchAndBackReturnsToMapThenLeaves() throws Exception {
        MainActivity main = openMain();
        assertTrue(shown("myMap") instanceof MapCabFragment);
        click(main, R.id.myChatTab);
        assertTrue(shown("myChat") instanceof ChatListFragment);
        click(main, R.id.myCallsTab);
        assertTrue(shown("myCalls") instanceof CallListFragment);
        // One back from the calls tab lands on the map, not on the chat tab opened before it.
        back(main);
        assertTrue(shown("myMap") instanceof MapCabFragment);
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
        // mainScreen is the base class's controller for this activity; driving it through destroy
        // lets the test check that the EventBus registration ends with it.
        mainScreen.pause().stop().destroy();
        assertFalse("a destroyed main screen gets no more events", EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void backFromSettingsPageReturnsToMapWithItsLocations() throws Exception {
        MainActivity main = openMain();
        assertEquals(View.GONE, main.findViewById(R.id.cabHomeBtn).getVisibility());
        assertSame(settings(main), shown("mySettings"));
        back(main);
        assertTrue(shown("myMap") instanceof MapCabFragment);
        assertFalse(main.isFinishing());
        // After returning from settings the home button is visible, though it was hidden when the
        // map first showed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.cabHomeBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.cabClubBtn).getVisibility());
    }

    @Test
    public void pageBackArrowReturnsToMap() throws Exception {
        MainActivity main = openMain();
        page(main, R.id.cabContactUsBtn, "myContactUs");
        click(main, R.id.backImg);
        assertTrue(shown("myMap") instanceof MapCabFragment);
        // A single back from the map closes the activity, so the page left no entry behind it.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void mapShowsPlacesPickedForSourceAndDestination() throws Exception {
        MainActivity main = openMain();
        int[] fields = {R.id.destinationTxt, R.id.sourceTxt};
        for (int field : fields) {
            click(main, field);
            Intent pick = nextStarted(main);
            assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", pick.getAction());
            // The place name carries the field's id, so each field gets its own text and a result
            // written into the wrong field fails.
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("place_name", "Howrah Station " + field));
            assertEquals("Howrah Station " + field, ((TextView) main.findViewById(field)).getText().toString());
        }
    }

    @Test
    public void menuOpensPromoCodeAndInvite() throws Exception {
        MainActivity main = openMain();
        Class<?>[] screens = {PromoCodeActivity.class, InviteActivity.class};
        int[] buttons = {R.id.cabPromoBtn, R.id.cabInviteBtn};
        // The menu is opened only once, so both buttons must stay shown after the first screen has
        // been started.
        click(main, R.id.cabMenuBtn);
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(main.findViewById(buttons[i]).isShown());
            click(main, buttons[i]);
            Intent next = nextStarted(main);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Starting each screen checks that it can be created from the intent MainActivity
            // sent.
            start(screens[i].asSubclass(Activity.class), next);
        }
    }
}
