/*
 * These tests check where the splash screen leads. next() starts it, advances the main looper by
 * two seconds of fake time so its delayed navigation runs, and returns the class of the activity
 * it started. Without a saved login flag it leads to LoginActivity; with "logged_id" saved as true
 * it leads to MainActivity.
 */
package com.taltafen.nwouser.common;

import android.content.Intent;

import com.taltafen.nwouser.AppTest;
import com.taltafen.nwouser.common.activities.LoginActivity;
import com.taltafen.nwouser.common.activities.MainActivity;
import com.taltafen.nwouser.common.activities.SplashScreen;
import com.taltafen.nwouser.common.common.ApplicationGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest extends AppTest {

    private String next() {
        SplashScreen splash = start(SplashScreen.class, new Intent());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return nextStarted(splash).getComponent().getClassName();
    }

    @Test
    public void newUserGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), next());
    }

    @Test
    public void loggedInUserGoesToMain() {
        // The flag is saved before next() starts the splash screen, which reads it.
        ApplicationGlobal.getInstance().getPreference().saveData("logged_id", true);
        assertEquals(MainActivity.class.getName(), next());
    }
}
