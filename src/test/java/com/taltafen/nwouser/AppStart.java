/*
 * Walks the first screens of the app under Robolectric, starting from the splash activity. For
 * each screen it prints the visible texts and renders the decor view to a PNG, then advances the
 * main looper three seconds so delayed starts fire, and builds the next activity from the first
 * explicit intent the screen started.
 */
package com.taltafen.nwouser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltafen.nwouser.common.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the launcher activity under Robolectric with the real Application,
 * lets the splash delay pass, follows each started activity, prints its class and visible texts and
 * saves a PNG of each screen under target/screens. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Stops after five screens or once a screen starts nothing, so screens that start each
        // other can't loop forever.
        for (int n = 1; activity != null && n <= 5; n++) {
            show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        // Runs pending layout and posted work so the decor view has its size before drawing; a
        // zero width or height would make createBitmap throw.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen saved: " + png);
    }

    private static void printTexts(View view) {
        // A hidden view's subtree is skipped too, so only what the screen shows is printed.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, such as "[hint]"; a view with neither
            // text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) System.out.println("   " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
