package com.taltafen.nwouser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.taltafen.nwouser.common.common.ApplicationGlobal;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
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
        // screens of earlier tests are never destroyed: their subscriptions must not outlive the test
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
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

    /**
     * A request straight to the in-process server (a test's set-up, or another device): a body starting
     * with "{" is JSON, "--" multipart (boundary B), any other a form; signed when a token is given.
     */
    protected static JSONObject http(String method, String path, String body, String email, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApplicationGlobal.BASE_URL + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("X-User-Email", email);
            c.setRequestProperty("X-User-Token", token);
        }
        if (body != null) {
            boolean multipart = body.startsWith("--");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json"
                    : multipart ? "multipart/form-data; boundary=B" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The server's sign-in answer for a seed user; a session held on another device is logged out first. */
    protected static JSONObject signIn(String email, String password) throws Exception {
        String body = new JSONObject().put("user", new JSONObject().put("email", email).put("password", password)).toString();
        JSONObject answer = http("POST", "users/sign_in.json", body, null, null);
        if (!answer.getBoolean("is_login")) return answer;
        http("GET", "users/user_logout", null, email, answer.getJSONObject("user").getString("authentication_token"));
        return http("POST", "users/sign_in.json", body, null, null);
    }

    /** A new user with a fresh +1 number verified by its OTP, signed up from device `device`; the server's user object. */
    protected static JSONObject newUser(String name, String password, String device) throws Exception {
        return newUser(name, password, device, true);
    }

    /** As above; without a chat id the sign-up carries no quickblox_id, so the server keeps none. */
    protected static JSONObject newUser(String name, String password, String device, boolean chatId) throws Exception {
        String n = "7" + String.format("%09d", new Random().nextInt(1000000000));
        JSONObject phone = new JSONObject().put("phone_number", n).put("phone_code", "+1");
        int id = http("POST", "temp_phones", new JSONObject().put("temp_phone", phone).toString(), null, null).getInt("phone_id");
        http("PUT", "temp_phones/" + id, "{\"temp_phone\":{\"otp\":\"" + server.lastOtp("+1" + n) + "\"}}", null, null);
        JSONObject user = new JSONObject(phone.toString()).put("email", "u" + n + "@example.com").put("password", password)
                .put("user_name", name).put("quickblox_id", chatId ? (Object) (n.hashCode() & 0xffffff) : null).put("device_token", device);
        return http("POST", "users", new JSONObject().put("user", user).toString(), null, null).getJSONObject("user");
    }
}
