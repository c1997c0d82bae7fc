package com.taltafen.nwouser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taltafen.nwouser.common.common.ApplicationGlobal;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import server.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test base: the backend replacement in-process on a free port, and the app pointed at it. */
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static BackendServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) server = BackendServer.start(0, "stubs/server/seed.json");
        System.setProperty("nwouser.base_url", "http://127.0.0.1:" + server.port() + "/");
        ApplicationGlobal.BASE_URL = System.getProperty("nwouser.base_url"); // the Application was made before this
        // on a device Retrofit hands its answers to the main thread; it tells a device by java.vm.name,
        // read once when its Platform class loads
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTest.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Idles the main looper until the condition holds (requests answer on worker threads), bounded. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not clickable: " + id, view.performClick());
        shadowOf(getMainLooper()).idle();
    }
}
