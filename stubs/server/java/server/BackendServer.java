/*
 * Stand-in for the app's own backend server (the host the first commit called at its fixed
 * addresses), which can't be had. A plain JDK HTTP server with gson that answers the endpoints the
 * app calls (shared/notes/api.md E1-E28, R1-R13, uploads and file/image downloads, the typing channel) on one port,
 * keeps its state in memory and prints each OTP on its console (standing in for the SMS gateway).
 * Data the app never creates (countries, other users, trips, bookings, cards) comes from a JSON
 * seed file (stubs/server/seed.json).
 * Start: java -cp <gson jar>:<classes> server.BackendServer [port=8080] [seed=stubs/server/seed.json]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through exchange, which parses it into a Req and then, under the server's
 * monitor, either serves a stored file or calls route. All state lives in the maps below and is
 * lost on stop.
 */
public final class BackendServer {
    /**
     * Worked example for GET trips: with 23 trips, page 3 starts at index 20 and returns 3 trips,
     * while page 4 starts at 30 and gets the "No Trips found" answer.
     */
    static final int PAGE_SIZE = 10;  // SettingsFragment asks for the next page once 10 trips are shown
    /**
     * These are keys as route sees them (method, a space, and the path with every numeric segment
     * turned into "#"), so "PUT temp_phones/#" covers PUT /temp_phones/42.json. Only these keys
     * are served without a valid email and token pair.
     */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("POST users/sign_in", "POST users",
            "POST temp_phones", "PUT temp_phones/#", "POST temp_phones/update_phone", "POST users/password",
            "PUT users/password", "POST users/user_otp", "GET countries"));

    /**
     * A token of null means the account is signed out. The password reset runs in three steps:
     * POST users/password sets resetOtp, POST users/user_otp clears it and sets resetOk, and PUT
     * users/password uses up resetOk.
     */
    static final class User {
        /**
         * The notification value is kept as whatever string the client last sent. It starts as
         * "1".
         */
        int id; Integer qb; String email, password, name, code, number, image, token, device, notification = "1";
        String resetOtp; boolean resetOk;
        /**
         * The keys are home, work and club, each also with _latitude and _longitude. POST
         * favorite_locations replaces the whole object.
         */
        JsonObject fav = new JsonObject();
        List<JsonObject> trips = new ArrayList<>(), bookings = new ArrayList<>(), cards = new ArrayList<>(),
                emergency = new ArrayList<>();
        /**
         * Compares phones by their digits alone, so "+", spaces and dashes don't matter. For
         * example, code "+91" with number "98765 43210" gives "919876543210".
         */
        String full() { return digits(code) + digits(number); }
    }
    /**
     * A phone waiting for its OTP. An owner of null marks the sign-up flow, which signUp consumes.
     * A user id marks a signed-in user changing their number, which temp_phones/update_phone
     * consumes.
     */
    static final class TempPhone { int id; Integer owner; String code, number, otp; boolean verified; }
    /**
     * a and b are the two participants' user ids, in no set order. Every check tests both fields.
     */
    static final class Conversation { int id, a, b; List<JsonObject> messages = new ArrayList<>(); }
    /**
     * members maps a user id to its admin flag. The insertion order is what group_exit uses to
     * choose the next admin.
     */
    static final class Group { int id; String name, image; Map<Integer, Boolean> members = new LinkedHashMap<>(); List<JsonObject> messages = new ArrayList<>(); }
    static final class Upload { byte[] data; String type; Upload(byte[] d, String t) { data = d; type = t; } }

    /** One request: its JSON body, form/multipart fields and the uploaded file, if any. */
    static final class Req {
        /**
         * ids holds the segments that were replaced by "#" in key, in path order; a literal "null"
         * segment gives a null entry. succ picks the field names res writes.
         */
        String method, key, query = ""; List<Integer> ids = new ArrayList<>(); boolean succ;
        JsonObject json = new JsonObject(); Map<String, String> f = new HashMap<>();
        String fileName, fileType; byte[] file; String email, token;
        String f(String k, String d) { String v = f.get(k); return v == null ? d : v; }
        /**
         * Accepts digits only, so a negative or non-numeric value gives the default. For example,
         * with query "page=2&x=1", param("page", 1) returns 2.
         */
        int param(String k, int d) { Matcher m = Pattern.compile("(?:^|&)" + k + "=(\\d+)").matcher(query); return m.find() ? Integer.parseInt(m.group(1)) : d; }
    }

    private final HttpServer http;
    /**
     * Each exchange runs on its own pooled thread. A typing receive blocked in wait therefore ties
     * up only its own thread, and wait releases the monitor for the others.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();  // typing receives wait on a thread each
    private final SecureRandom rnd = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, TempPhone> temps = new LinkedHashMap<>();
    private final Map<Integer, Conversation> convs = new LinkedHashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    /**
     * Keyed by path without a leading slash. A GET on any of these paths returns the bytes before
     * routing is tried.
     */
    private final Map<String, Upload> files = new HashMap<>();
    /**
     * Each OTP is stored twice, under code plus number and under the bare number, so lastOtp works
     * either way.
     */
    private final Map<String, String> otps = new HashMap<>();
    private final List<JsonObject> countries = new ArrayList<>(), reports = new ArrayList<>();
    /**
     * Entries are "blocker:blocked". blocked() tests both orders, so a block in either direction
     * stops messages both ways.
     */
    private final Set<String> blocks = new HashSet<>();
    /**
     * Event ids come from the shared seq counter and so only increase, which the "after" cursor in
     * receiveTyping depends on.
     */
    private final Map<Integer, List<JsonObject>> typing = new HashMap<>();  // typing events for each user, until received
    /**
     * seq numbers trips, bookings, cards, contacts, temp phones, conversations, messages and
     * typing events, so their ids never repeat across those kinds. Group ids start after 1000, so
     * the first group is 1001.
     */
    private int userSeq = 0, groupSeq = 1000, seq = 0;

    /**
     * This only binds the port. start() seeds the state before calling http.start(), so no request
     * can see half-loaded data.
     */
    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        // A single root context sends every path to exchange, which does its own routing.
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        // Without arguments, the seed file is used only if it exists at that relative path;
        // otherwise the server starts with no seed.
        String seed = args.length > 1 ? args[1] : new File("stubs/server/seed.json").exists() ? "stubs/server/seed.json" : null;
        BackendServer s = start(port, seed);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/ (seed: " + seed + ")");
    }

    /** Starts a server on port (0 = any free port) with a seed given as JSON text or a file path (or null). */
    public static BackendServer start(int port, String seedJsonOrPath) throws IOException {
        BackendServer s = new BackendServer(port);
        // The default avatar is stored before seeding, so seeded users can point their image at
        // it.
        s.files.put("user-default.png", new Upload(png(new String[]{"BDBDBD"}, 48, 48), "image/png"));
        if (seedJsonOrPath != null) {
            // A trimmed argument that starts with "{" is read as JSON text. Anything else is read
            // as a UTF-8 file path.
            String text = seedJsonOrPath.trim().startsWith("{") ? seedJsonOrPath
                    : new String(Files.readAllBytes(Paths.get(seedJsonOrPath)), StandardCharsets.UTF_8);
            s.seed(new Gson().fromJson(text, JsonObject.class));
        }
        s.http.start();
        return s;
    }

    /**
     * Returns the port actually bound, which matters when start was given 0.
     */
    public int port() { return http.getAddress().getPort(); }

    /**
     * shutdownNow interrupts the pool threads, which ends any typing receive that is waiting.
     */
    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last OTP sent to a phone ("+919876543210", "919876543210" or the bare number), or null. */
    public synchronized String lastOtp(String phone) { return otps.get(digits(phone)); }

    // ---------------------------------------------------------------- seed

    private void seed(JsonObject seed) {
        // Each country gets a striped PNG built from its colours, stored under both its image path
        // and its thumb_ path. The answer shape is id, name, phonecode and image{url, thumb{url}}.
        for (JsonElement e : arr(seed, "countries")) {
            JsonObject c = e.getAsJsonObject(), img = new JsonObject(), thumb = new JsonObject();
            String id = str(c, "id"), path = "uploads/country/image/" + id + "/" + str(c, "iso") + ".png";
            List<String> colors = new ArrayList<>();
            for (JsonElement col : arr(c, "colors")) colors.add(col.getAsString());
            files.put(path, new Upload(png(colors.toArray(new String[0]), 30, 20), "image/png"));
            files.put("uploads/country/image/" + id + "/thumb_" + str(c, "iso") + ".png", files.get(path));
            thumb.addProperty("url", "uploads/country/image/" + id + "/thumb_" + str(c, "iso") + ".png");
            img.addProperty("url", path);
            img.add("thumb", thumb);
            JsonObject out = new JsonObject();
            // The seed's id must be numeric, because getAsInt throws during start otherwise.
            out.addProperty("id", c.get("id").getAsInt());
            out.addProperty("name", str(c, "name"));
            out.addProperty("phonecode", str(c, "phonecode"));
            out.add("image", img);
            countries.add(out);
        }
        // Seed users go through newUser, so their ids are 1, 2, 3… in seed order.
        for (JsonElement e : arr(seed, "users")) {
            JsonObject o = e.getAsJsonObject();
            User u = newUser(str(o, "email"), str(o, "password"), str(o, "user_name"), str(o, "phone_code"),
                    str(o, "phone_number"), o.has("quickblox_id") ? o.get("quickblox_id").getAsInt() : null);
            u.image = str(o, "image");
            // Because the token is already set, signing in from a different device_token gets
            // is_login true instead of a new session.
            if (o.has("device_token")) { u.device = str(o, "device_token"); u.token = newToken(); }  // logged in elsewhere
            if (o.has("favorite_locations")) u.fav = o.getAsJsonObject("favorite_locations");
            // Each seeded trip is copied, given a fresh seq id, and given a generated map image
            // that GET serves from its url.
            for (JsonElement t : arr(o, "trips")) {
                JsonObject trip = t.getAsJsonObject().deepCopy(), img = new JsonObject();
                trip.addProperty("id", ++seq);
                img.addProperty("url", "uploads/trip/image/" + seq + "/map.png");
                files.put(str(img, "url"), new Upload(png(new String[]{"DDE8D0", "F4F1E8", "A9C8E8"}, 64, 40), "image/png"));
                trip.add("image", img);
                u.trips.add(trip);
            }
            for (JsonElement b : arr(o, "bookings")) { JsonObject x = b.getAsJsonObject().deepCopy(); x.addProperty("id", ++seq); u.bookings.add(x); }
            for (JsonElement c : arr(o, "cards")) { JsonObject x = c.getAsJsonObject().deepCopy(); x.addProperty("id", ++seq); u.cards.add(x); }
        }
    }

    // ---------------------------------------------------------------- transport

    private void exchange(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads the whole body before any parsing. A read that returns 0 or -1 ends the loop.
            for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) bo.write(buf, 0, n);
            byte[] body = bo.toByteArray();
            // The path is decoded before slashes and a ".json" suffix are removed. For example,
            // "/conversations/7/messages.json" becomes "conversations/7/messages".
            String raw = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8").trim();
            String path = raw.replaceAll("^/+|/+$", "").trim().replaceAll("\\.json$", "");
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            q.email = ex.getRequestHeaders().getFirst("X-User-Email");
            q.token = ex.getRequestHeaders().getFirst("X-User-Token");
            // Matches only whole segments that are integers (a minus sign is allowed) or the word
            // "null". "conversations/7/messages" gives key "GET conversations/#/messages" and ids
            // [7].
            Matcher m = Pattern.compile("(?<=^|/)(-?\\d+|null)(?=/|$)").matcher(path);
            StringBuffer key = new StringBuffer();
            while (m.find()) { q.ids.add(m.group(1).equals("null") ? null : Integer.valueOf(m.group(1))); m.appendReplacement(key, "#"); }
            m.appendTail(key);
            q.key = q.method + " " + key;
            // The body is parsed outside the monitor, so slow uploads don't block other requests.
            parseBody(body, ex.getRequestHeaders().getFirst("Content-Type"), q);
            Upload file;
            JsonObject answer;
            // All state is read and changed only while holding this monitor, so handlers run one
            // at a time. The only exception is the wait in receiveTyping.
            synchronized (this) {
                // The file lookup uses the original path, not the "#" key, and applies only to
                // GET. A stored file takes precedence over any route with the same path.
                file = q.method.equals("GET") ? files.get(path) : null;
                answer = file != null ? null : route(q);
            }
            // route returns null for an unknown key, or for a signed-out request whose path has()
            // doesn't recognise; both become a 404.
            if (file != null) send(ex, 200, file.type, file.data);
            else if (answer == null) send(ex, 404, "application/json", "{\"status\":false,\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // Only RuntimeException becomes a 500. An IOException goes up to HttpServer.
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"status\":false,\"message\":\"Server error\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // The response length is fixed before writing. Closing the stream in the try block
        // completes the exchange.
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    private static void parseBody(byte[] b, String type, Req q) throws IOException {
        // Lower case is used only for the check; the boundary is read from the original header to
        // keep its case.
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        String text = new String(b, StandardCharsets.UTF_8).trim();
        // Bodies are tried in order: multipart when declared, then JSON whenever the text starts
        // with "{" (whatever the content type), then url-encoded pairs.
        if (t.startsWith("multipart/")) {
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (bm.find()) parseMultipart(b, bm.group(1), q);
        } else if (text.startsWith("{")) {
            // Malformed JSON leaves an empty object, so handlers see missing fields instead of an
            // error.
            try { q.json = new Gson().fromJson(text, JsonObject.class); } catch (RuntimeException e) { q.json = new JsonObject(); }
        } else if (!text.isEmpty()) {
            for (String kv : text.split("&")) {
                int i = kv.indexOf('=');
                // Pairs with no "=" or an empty name (i == 0) are skipped. Keys and values are
                // decoded separately.
                if (i > 0) q.f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static void parseMultipart(byte[] b, String boundary, Req q) {
        // d is the part delimiter "--boundary". crlf2 is the blank line that ends a part's
        // headers.
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = {13, 10, 13, 10};
        int i = indexOf(b, d, 0);
        // Stops when the delimiter is followed by '-', which marks the closing "--boundary--", or
        // when the data runs out.
        while (i >= 0 && i + d.length + 1 < b.length && b[i + d.length] != '-') {
            // Headers start two bytes after the delimiter (past its CRLF) and end at the first
            // blank line.
            int hs = i + d.length + 2, he = indexOf(b, crlf2, hs);
            // A part without a header end or a following delimiter is dropped, and parsing stops
            // there.
            int next = he < 0 ? -1 : indexOf(b, d, he + 4);
            if (next < 0) break;
            String head = new String(b, hs, he - hs, StandardCharsets.UTF_8);
            // The value ends just before the CRLF that comes before the next delimiter. Math.max
            // keeps the range valid for an empty part.
            byte[] val = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            String name = attr(head, "name"), fn = attr(head, "filename");
            // A part with a non-empty filename becomes the request's single file, and a later file
            // part replaces an earlier one. Other named parts become form fields.
            if (fn != null && !fn.isEmpty()) {
                // The part's content type may be absent, and upload then guesses it from the name.
                Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                q.fileName = fn; q.file = val; q.fileType = ct.find() ? ct.group(1) : null;
            } else if (name != null) q.f.put(name, new String(val, StandardCharsets.UTF_8));
            i = next;
        }
    }

    private static String attr(String head, String a) {
        // The attribute must follow the start, a ';' or whitespace. Because of this, looking up
        // "name" doesn't match the tail of filename="…".
        Matcher m = Pattern.compile("(?:^|[;\\s])" + a + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject route(Req q) {
        String k = q.key;
        // Only these keys answer with "success"/"msg"; every other key uses "status"/"message".
        q.succ = k.startsWith("POST groups") || k.startsWith("POST block_users") || k.equals("POST conversition_delets")
                || k.equals("POST conversations/share_image");
        // For open endpoints me may be null, and requestOtp uses that to tell sign-up from a
        // number change.
        User me = auth(q);
        if (me == null && !OPEN.contains(k)) {
            // A signed-out request on a known prefix gets a normal 200 answer with status false;
            // an unknown path gets a 404.
            return has(k) ? res(q, false, "You need to sign in or sign up before continuing.") : null;
        }
        JsonObject j = q.json;
        switch (k) {
            case "POST users/sign_in": return login(q, obj(j, "user"));
            case "GET users/user_logout":
                // Clearing the token ends the session, and the next sign-in from any device gets a
                // new token.
                me.token = null; me.device = null;
                return res(q, true, "Logged out");
            case "POST users": return signUp(q, obj(j, "user"));
            case "POST temp_phones": return requestOtp(q, j, me);
            case "PUT temp_phones/#": {
                // A "null" path segment gives a null id, and get(null) finds nothing, so the
                // answer is "Invalid OTP".
                TempPhone t = temps.get(q.ids.get(0));
                if (t == null || !t.otp.equals(str(obj(j, "temp_phone"), "otp"))) return res(q, false, "Invalid OTP");
                t.verified = true;
                return res(q, true, "Phone number verified");
            }
            case "POST temp_phones/update_phone": {
                JsonObject u = obj(j, "user");
                for (TempPhone t : temps.values()) {
                    // Matches only temp phones with an owner (the change-number flow), by the
                    // digits of the number and the OTP; the phone code isn't compared. On a match
                    // the owner's phone is replaced and the entry removed.
                    if (t.owner != null && digits(t.number).equals(digits(str(u, "phone_number"))) && t.otp.equals(str(u, "otp"))) {
                        User owner = users.get(t.owner);
                        owner.code = t.code; owner.number = t.number;
                        temps.remove(t.id);
                        return res(q, true, "Phone number updated");
                    }
                }
                return res(q, false, "Invalid OTP");
            }
            case "POST users/password": {
                User u = byPhone(str(obj(j, "user"), "phone_code"), str(obj(j, "user"), "phone_number"));
                if (u == null) return res(q, false, "No account with this phone number");
                // The reset OTP is made unique among users because user_otp finds the user by the
                // OTP alone.
                u.resetOtp = otp(u.code, u.number, true); u.resetOk = false;
                return res(q, true, "OTP sent to your phone");
            }
            case "POST users/user_otp":
                for (User u : users.values()) {
                    // The first user whose pending reset OTP equals the one sent is marked as
                    // verified.
                    if (u.resetOtp != null && u.resetOtp.equals(str(obj(j, "user"), "otp"))) {
                        u.resetOtp = null; u.resetOk = true;
                        return res(q, true, "OTP verified");
                    }
                }
                return res(q, false, "Invalid OTP");
            case "PUT users/password":
                for (User u : users.values()) {
                    // Takes the first verified user whose number digits match, without checking
                    // the code. Clearing token signs that user out everywhere.
                    if (u.resetOk && digits(u.number).equals(digits(str(obj(j, "user"), "phone_number")))) {
                        u.password = str(obj(j, "user"), "password"); u.resetOk = false; u.token = null;
                        return res(q, true, "Password updated");
                    }
                }
                return res(q, false, "Please verify the OTP first");
            case "GET countries": {
                JsonObject r = res(q, true, null), results = new JsonObject();
                results.add("countries", list(countries));
                r.add("results", results);
                return r;
            }
            case "PUT users/update_password": {
                JsonObject u = obj(j, "user");
                if (!me.password.equals(str(u, "current_password"))) return res(q, false, "Current password is incorrect");
                if (blank(str(u, "password"))) return res(q, false, "Password can't be blank");
                me.password = str(u, "password");
                return res(q, true, "Password changed");
            }
            case "POST users/change_email": {
                String email = str(obj(j, "user"), "email");
                if (blank(email)) return res(q, false, "Email can't be blank");
                User other = byEmail(email);
                if (other != null && other != me) return res(q, false, "Email has already been taken");
                me.email = email;
                JsonObject r = res(q, true, "Email changed");
                r.addProperty("email", email);
                return r;
            }
            case "GET users/emergency_contact": {
                // The answer is a one-user list. favorite_locations is a one-element array with
                // all nine keys, using "" for any that are missing.
                JsonObject u = new JsonObject(), fav = new JsonObject(), r = res(q, true, null);
                for (String p : new String[]{"home", "work", "club"}) {
                    for (String s : new String[]{"", "_latitude", "_longitude"}) {
                        fav.addProperty(p + s, me.fav.has(p + s) ? str(me.fav, p + s) : "");
                    }
                }
                JsonArray favs = new JsonArray(), users = new JsonArray();
                favs.add(fav);
                u.addProperty("id", me.id);
                u.add("favorite_locations", favs);
                u.add("emergency_contacts", list(me.emergency));
                users.add(u);
                r.add("users", users);
                return r;
            }
            case "POST users/update_notifaction":
                me.notification = str(obj(j, "user"), "notification_on");
                return res(q, true, "Notification setting updated");
            case "POST emergency_contacts": {
                JsonObject c = obj(j, "emergency_contact"), x = new JsonObject();
                if (blank(str(c, "name")) || blank(str(c, "phone_number"))) return res(q, false, "Name and phone number are required");
                x.addProperty("id", ++seq);
                x.addProperty("name", str(c, "name"));
                x.addProperty("phone_number", str(c, "phone_number"));
                // New contacts go first, so the list reads newest first.
                me.emergency.add(0, x);
                return res(q, true, "Emergency contact added");
            }
            case "DELETE emergency_contacts/#":
                return res(q, removeById(me.emergency, q.ids.get(0)), "Emergency contact deleted", "Emergency contact not found");
            case "POST reports": {
                String body = str(obj(j, "report"), "body");
                if (blank(body)) return res(q, false, "Message can't be blank");
                reports.add(record(me, "report", body));
                return res(q, true, "Thank you, your message has been sent");
            }
            case "GET trips": {
                // A page below 1, or a non-numeric one, becomes page 1.
                int page = Math.max(1, q.param("page", 1));
                int from = (page - 1) * PAGE_SIZE;
                // A page past the end still answers true, but without a your_trips array.
                if (from >= me.trips.size()) return res(q, true, "No Trips found");
                JsonArray a = new JsonArray();
                for (JsonObject t : me.trips.subList(from, Math.min(me.trips.size(), from + PAGE_SIZE))) {
                    JsonObject x = new JsonObject();
                    // The list carries only these summary fields. GET driver_trips/# returns the
                    // full trip, including its image.
                    for (String f : new String[]{"id", "source_address", "destination_address", "start_time", "price"}) x.add(f, t.get(f));
                    a.add(x);
                }
                JsonObject r = res(q, true, null);
                r.add("your_trips", a);
                return r;
            }
            case "GET driver_trips/#": {
                JsonObject t = findById(me.trips, q.ids.get(0));
                if (t == null) return res(q, false, "Trip not found");
                JsonObject r = res(q, true, null);
                r.add("trip", t);
                return r;
            }
            case "GET trips/cleartrip":
                me.trips.clear();
                return res(q, true, "Trips cleared");
            case "GET bookings/booking_list": {
                // Bookings are compared as strings against local time in this format. The
                // comparison follows time order only when booking_time uses the same format. Only
                // bookings strictly later than now are listed.
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
                JsonArray a = new JsonArray();
                for (JsonObject b : me.bookings) if (str(b, "booking_time").compareTo(now) > 0) a.add(b);
                JsonObject r = res(q, true, null);
                r.add("future_bookings", a);
                return r;
            }
            case "POST bookings/cancle_booking":
                // The id goes through str and num, so it may be sent as a JSON string or a number.
                return res(q, removeById(me.bookings, num(str(obj(j, "booking"), "id"))), "Booking cancelled", "Booking not found");
            case "GET payment/cards": {
                JsonObject r = res(q, true, null);
                r.add("Card", list(me.cards));
                return r;
            }
            case "POST payment/add_card": return addCard(q, me, obj(j, "cards"));
            case "POST favorite_locations": {
                JsonObject f = obj(j, "favorite_location");
                // The whole object is replaced: missing or blank fields become "" and the others
                // are trimmed.
                me.fav = new JsonObject();
                for (String p : new String[]{"home", "work", "club"}) {
                    for (String s : new String[]{"", "_latitude", "_longitude"}) me.fav.addProperty(p + s, blank(str(f, p + s)) ? "" : str(f, p + s).trim());
                }
                return res(q, true, "Favorite locations saved");
            }
            case "POST payment/remove_card":
                return res(q, removeById(me.cards, num(str(obj(j, "cards"), "card_id"))), "Card removed", "Card not found");
            case "POST users/all_user": return matchContacts(q, me, arr(obj(j, "user"), "phone_number"));
            case "POST conversition_delets": {
                Conversation c = convs.get(num(str(obj(j, "conversition_delet"), "conversation_id")));
                // Only a participant can delete a conversation, and deleting it removes all its
                // messages.
                if (c == null || (c.a != me.id && c.b != me.id)) return res(q, false, "Conversation not found");
                convs.remove(c.id);
                return res(q, true, "Conversation deleted");
            }
            case "POST message_deletes": {
                Integer id = num(str(obj(j, "message_delete"), "message_id"));
                List<List<JsonObject>> all = new ArrayList<>();
                for (Conversation c : convs.values()) all.add(c.messages);
                for (Group g : groups.values()) all.add(g.messages);
                for (List<JsonObject> ms : all) {
                    // Message ids are unique across conversations and groups because they come
                    // from seq. A message the caller didn't send gives "Message not found".
                    JsonObject m = findById(ms, id);
                    if (m != null && m.get("user_id").getAsInt() == me.id) { ms.remove(m); return res(q, true, "Message deleted"); }
                }
                return res(q, false, "Message not found");
            }
            case "POST conversations/#/messages": {
                // The path id is tried first. If it is unknown, "null", or not the caller's,
                // receiver_id from the form picks or creates the 1:1 conversation.
                Conversation c = conversation(me, q.ids.get(0), num(q.f("receiver_id", null)));
                if (c == null) return res(q, false, "Conversation not found");
                int to = c.a == me.id ? c.b : c.a;
                if (blocked(me.id, to)) return res(q, false, "You can't message this user");
                // The answer repeats the message fields at the top level and adds status plus a
                // nested "message". The copy is taken so that adding status doesn't change the
                // stored message.
                JsonObject m = message(me, q, c.id, null, to), r = m.deepCopy();
                c.messages.add(m);
                r.addProperty("status", true);
                r.add("message", m);
                return r;
            }
            case "GET conversations/#/messages": {
                Conversation c = convs.get(q.ids.get(0));
                if (c == null || (c.a != me.id && c.b != me.id)) return res(q, false, "Conversation not found");
                JsonObject r = res(q, true, null);
                r.add("messages", list(c.messages));
                return r;
            }
            case "POST groups/#/group_messages": {
                Group g = groups.get(q.ids.get(0));
                // Any member may post to a group; admin rights aren't needed.
                if (g == null || !g.members.containsKey(me.id)) return res(q, false, "You are not a member of this group");
                // For group messages, receiver_id is set to the group id.
                JsonObject m = message(me, q, null, g.id, g.id), r = res(q, true, null);
                g.messages.add(m);
                r.add("message", m);
                return r;
            }
            case "POST conversations/share_image": {
                JsonArray out = new JsonArray();
                // Each comma-separated id is tried first as a group the caller belongs to, then as
                // a user for a 1:1 conversation. Unknown or blocked receivers are skipped without
                // error. Each message stores the same bytes under its own seq directory.
                for (String rid : q.f("reciever", "").split(",")) {
                    Integer to = num(rid.trim());
                    Group g = to == null ? null : groups.get(to);
                    if (g != null && g.members.containsKey(me.id)) {
                        JsonObject m = message(me, q, null, g.id, g.id);
                        g.messages.add(m);
                        out.add(m);
                        continue;
                    }
                    Conversation c = conversation(me, null, to);
                    if (c == null || blocked(me.id, to)) continue;
                    JsonObject m = message(me, q, c.id, null, to);
                    c.messages.add(m);
                    out.add(m);
                }
                if (out.size() == 0) return res(q, false, "No valid receiver");
                JsonObject r = res(q, true, null);
                r.add("message", out);
                return r;
            }
            case "POST groups": {
                if (blank(q.f.get("name"))) return res(q, false, "Group name can't be blank");
                Group g = new Group();
                g.id = ++groupSeq;
                g.name = q.f.get("name");
                // The creator is admin and the listed users join as non-admins. Unknown ids are
                // skipped, and putIfAbsent keeps the creator an admin even when they are listed.
                g.members.put(me.id, true);
                for (Integer id : ids(q.f.get("members"))) if (users.containsKey(id)) g.members.putIfAbsent(id, false);
                // The group image is null when no file was sent.
                g.image = upload(q, "uploads/group/image/" + g.id + "/");
                groups.put(g.id, g);
                return groupAnswer(q, g, "Group created");
            }
            case "POST groups/change_name": {
                Group g = groups.get(num(q.f.get("id")));
                // Any member, not only an admin, may rename the group or change its image.
                if (g == null || !g.members.containsKey(me.id)) return res(q, false, "You are not a member of this group");
                if (!blank(q.f.get("name"))) g.name = q.f.get("name");
                if (q.file != null) g.image = upload(q, "uploads/group/image/" + g.id + "/");
                return groupAnswer(q, g, "Group updated");
            }
            case "POST groups/make_admin": case "POST groups/remove_admin":
            case "POST groups/add_member": case "POST groups/remove_member": {
                Group g = groups.get(num(q.f.get("group_id")));
                // Boolean.TRUE.equals also handles a caller who isn't a member, where get returns
                // null.
                if (g == null || !Boolean.TRUE.equals(g.members.get(me.id))) return res(q, false, "Only a group admin can do this");
                // user_ids (comma-separated) is used when present; otherwise user_id. Making or
                // removing an admin affects only current members, and adding affects only existing
                // users.
                for (Integer id : ids(q.f.containsKey("user_ids") ? q.f.get("user_ids") : q.f.get("user_id"))) {
                    if (k.endsWith("make_admin") && g.members.containsKey(id)) g.members.put(id, true);
                    if (k.endsWith("remove_admin") && g.members.containsKey(id)) g.members.put(id, false);
                    if (k.endsWith("add_member") && users.containsKey(id)) g.members.putIfAbsent(id, false);
                    if (k.endsWith("remove_member")) g.members.remove(id);
                }
                return groupAnswer(q, g, "Group updated");
            }
            case "POST groups/group_exit": {
                Group g = groups.get(num(q.f.get("group_id")));
                // remove returns null when the caller wasn't a member.
                if (g == null || g.members.remove(me.id) == null) return res(q, false, "You are not a member of this group");
                // An empty group is deleted. If no admin is left, the earliest remaining member in
                // insertion order becomes admin.
                if (g.members.isEmpty()) groups.remove(g.id);
                else if (!g.members.containsValue(true)) g.members.put(g.members.keySet().iterator().next(), true);
                return res(q, true, "You left the group");
            }
            case "POST block_users": case "POST block_users/unblock_user": {
                Integer id = num(str(obj(j, "block_user"), "block_user_id"));
                if (id == null || !users.containsKey(id)) return res(q, false, "User not found");
                // The stored key records direction only for unblocking; blocked() treats either
                // direction as a block.
                if (k.endsWith("unblock_user")) blocks.remove(me.id + ":" + id);
                else blocks.add(me.id + ":" + id);
                return res(q, true, k.endsWith("unblock_user") ? "User unblocked" : "User blocked");
            }
            case "POST cable/TypingChannel/typing": {  // relayed to the receiver's typing channel
                // Unlike most endpoints, receiver_id and typing are read from the top level of the
                // JSON, not from a nested object.
                Integer to = num(str(j, "receiver_id"));
                if (to == null || !users.containsKey(to)) return res(q, false, "User not found");
                JsonObject event = new JsonObject(), message = new JsonObject();
                message.addProperty("user_id", me.id);
                // typing counts as true for a JSON boolean true or the string "true", because str
                // returns both as "true".
                message.addProperty("typing", "true".equals(str(j, "typing")));
                event.addProperty("id", ++seq);
                event.add("message", message);
                typing.computeIfAbsent(to, x -> new ArrayList<>()).add(event);
                // This wakes every waiting receive. Each one checks its own list again and keeps
                // waiting if it is still empty.
                notifyAll();
                return res(q, true, null);
            }
            case "GET cable/TypingChannel": return receiveTyping(q, me);
            default:
                return null;
        }
    }

    /**
     * My typing events after the id the query's "after" names (those up to it were received and are dropped); while
     * there are none the request waits for one, 5 s at most (then the list is empty).
     */
    private JsonObject receiveTyping(Req q, User me) {
        // Events with ids up to "after" count as received and are removed, so "after" works as the
        // client's acknowledgement.
        int after = q.param("after", 0);
        List<JsonObject> events = typing.computeIfAbsent(me.id, x -> new ArrayList<>());
        events.removeIf(e -> e.get("id").getAsInt() <= after);
        try {
            // wait(left) releases the monitor, so other requests run meanwhile. The remaining time
            // is recomputed after each wake-up. For example, a notify at 2 s for another user
            // leaves this list empty, so it waits the remaining 3 s or so.
            for (long end = System.currentTimeMillis() + 5000, left; events.isEmpty() && (left = end - System.currentTimeMillis()) > 0; ) wait(left);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the answer is built from whatever events are
            // present.
            Thread.currentThread().interrupt();
        }
        JsonObject r = res(q, true, null);
        // Sent events are not removed here. They stay until a later "after" covers them, so a lost
        // response is delivered again.
        r.add("events", list(events));
        return r;
    }

    private static boolean has(String k) {
        // Matches the leading segment of every protected route. "countries" is absent because it
        // is open.
        return k.matches("(GET|POST|PUT|DELETE) (users|temp_phones|emergency_contacts|favorite_locations|reports|trips|driver_trips|bookings|payment|"
                + "conversition_delets|message_deletes|conversations|groups|block_users|cable)(/.*)?");
    }

    private JsonObject login(Req q, JsonObject u) {
        User user = byEmail(str(u, "email"));
        // The email is matched without case, trimmed; the password must match exactly.
        if (user == null || !user.password.equals(str(u, "password"))) return res(q, false, "Invalid email or password");
        JsonObject r = res(q, true, null), x;
        String device = str(u, "device_token");
        // Objects.equals treats two null device tokens as the same device. The other device's
        // token is returned unchanged and the stored device is kept.
        if (user.token != null && !Objects.equals(user.device, device)) {  // logged in on another device
            r.addProperty("is_login", true);
            x = new JsonObject();
            x.addProperty("email", user.email);
            x.addProperty("authentication_token", user.token);
        } else {
            // An existing token is reused, so signing in again on the same device keeps its
            // session.
            if (user.token == null) user.token = newToken();
            user.device = device;
            r.addProperty("is_login", false);
            x = userJson(user);
            JsonArray gs = new JsonArray();
            // The caller's groups are included with the sign-in answer.
            for (Group g : groups.values()) if (g.members.containsKey(user.id)) gs.add(groupJson(g));
            x.add("group", gs);
        }
        r.add("user", x);
        return r;
    }

    private JsonObject signUp(Req q, JsonObject u) {
        String email = str(u, "email"), code = str(u, "phone_code"), number = str(u, "phone_number");
        // The phone code may be blank, but the number may not.
        if (blank(email) || blank(str(u, "password")) || blank(str(u, "user_name")) || blank(number)) return res(q, false, "All fields are required");
        if (byEmail(email) != null) return res(q, false, "Email has already been taken");
        if (byPhone(code, number) != null) return res(q, false, "Phone number has already been taken");
        TempPhone verified = null;
        for (TempPhone t : temps.values()) {
            // Sign-up needs a verified temp phone with no owner whose full digits match. If there
            // are several, the last one in map order is used.
            if (t.verified && t.owner == null && (digits(t.code) + digits(t.number)).equals(digits(code) + digits(number))) verified = t;
        }
        if (verified == null) return res(q, false, "Phone number is not verified");
        // The verification is used up, so the same temp phone can't create a second account.
        temps.remove(verified.id);
        User user = newUser(email, str(u, "password"), str(u, "user_name"), code, number,
                u.has("quickblox_id") ? num(str(u, "quickblox_id")) : null);
        user.token = newToken();
        user.device = str(u, "device_token");
        JsonObject r = res(q, true, "Signed up");
        r.add("user", userJson(user));
        return r;
    }

    private JsonObject requestOtp(Req q, JsonObject j, User me) {
        // Checks for a "user" object first; only without one is the request treated as a
        // temp-phone OTP request.
        if (j.has("user")) {  // resend during forgot password
            User u = byPhone(str(obj(j, "user"), "phone_code"), str(obj(j, "user"), "phone_number"));
            if (u == null) return res(q, false, "No account with this phone number");
            u.resetOtp = otp(u.code, u.number, true); u.resetOk = false;
            return res(q, true, "OTP sent to your phone");
        }
        JsonObject p = obj(j, "temp_phone");
        String code = str(p, "phone_code"), number = str(p, "phone_number");
        // At least 6 digits are required after all non-digits are removed.
        if (blank(number) || digits(number).length() < 6) return res(q, false, "Enter a valid phone number");
        if (byPhone(code, number) != null) return res(q, false, "This phone number is already registered");
        TempPhone t = null;
        for (TempPhone x : temps.values()) {
            // An existing entry with the same code, number and owner (null during sign-up) is
            // reused, so repeated requests refresh the OTP instead of adding entries.
            if (digits(x.code).equals(digits(code)) && digits(x.number).equals(digits(number)) && Objects.equals(x.owner, me == null ? null : me.id)) t = x;
        }
        if (t == null) {
            t = new TempPhone();
            t.id = ++seq; t.code = code; t.number = number; t.owner = me == null ? null : me.id;
            temps.put(t.id, t);
        }
        // A new OTP replaces the old one and clears verified, so an earlier verification has to be
        // repeated.
        t.otp = otp(code, number, false);
        t.verified = false;
        JsonObject r = res(q, true, "OTP sent to " + code + " " + number);
        // phone_id is the id the client sends back in PUT temp_phones/#.
        r.addProperty("phone_id", t.id);
        return r;
    }

    /** The card gateway's part: checks the card (Luhn, expiry, CVC), keeps its brand and last 4 digits only. */
    private JsonObject addCard(Req q, User me, JsonObject c) {
        String number = digits(str(c, "number")), cvc = digits(str(c, "cvc"));
        Integer month = num(str(c, "exp_month")), year = num(str(c, "exp_year"));
        int sum = 0;
        // Luhn check: counting from the rightmost digit, every second digit is doubled and reduced
        // by 9 when above 9. For "4111111111111111" the sum is 8 + 14 + 8 = 30, which is divisible
        // by 10, so the number passes.
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        // The length must be 12 to 19 digits, and the Luhn sum must be divisible by 10.
        if (number.length() < 12 || number.length() > 19 || sum % 10 != 0) return res(q, false, "Your card number is incorrect");
        if (blank(str(c, "name"))) return res(q, false, "Name on card can't be blank");
        // A two-digit year is read as 2000-something, so 27 becomes 2027.
        if (month != null && year != null && year < 100) year += 2000;
        Calendar now = Calendar.getInstance();
        // Compares months counted from year 0. Calendar.MONTH is zero-based, hence the +1. A card
        // expiring in the current month is accepted, but in March 2025 a card dated 02/2025 is
        // rejected.
        if (month == null || year == null || month < 1 || month > 12
                || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) return res(q, false, "Your card has expired or its expiry date is invalid");
        // Counts only the digits of the CVC, which must number 3 or 4.
        if (cvc.length() < 3 || cvc.length() > 4) return res(q, false, "Your card's security code is invalid");
        // The brand is chosen from the first digit alone.
        String brand = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard"
                : number.startsWith("3") ? "American Express" : number.startsWith("6") ? "Discover" : "Unknown";
        JsonObject x = new JsonObject();
        x.addProperty("id", ++seq);
        // Only the last four digits are stored or returned.
        x.addProperty("number", number.substring(number.length() - 4));
        x.addProperty("name", str(c, "name").trim());
        x.addProperty("exp_month", String.format("%02d", month));
        x.addProperty("exp_year", String.valueOf(year));
        x.addProperty("brand", brand);
        me.cards.add(x);
        JsonObject r = res(q, true, "Card added");
        r.add("card", x);
        return r;
    }

    private JsonObject matchContacts(Req q, User me, JsonArray phones) {
        JsonArray a = new JsonArray();
        for (User u : users.values()) {
            if (u == me) continue;
            for (JsonElement p : phones) {
                String d = digits(p.isJsonNull() ? "" : p.getAsString());
                // A contact matches when its digits equal the user's full number, or when it has
                // at least 6 digits and ends with the user's number, so "09876543210" matches
                // number "9876543210". The break keeps each user in the result at most once.
                if (d.equals(u.full()) || (d.length() >= 6 && d.endsWith(digits(u.number)))) {
                    JsonObject x = new JsonObject();
                    x.addProperty("id", u.id);
                    x.addProperty("image", u.image);
                    x.addProperty("user_name", u.name);
                    // The code and number are joined as stored, without reformatting.
                    x.addProperty("phone_number", u.code + u.number);
                    x.addProperty("email", u.email);
                    x.addProperty("quickblox_id", u.qb);
                    a.add(x);
                    break;
                }
            }
        }
        JsonObject r = res(q, true, null);
        r.add("users", a);
        return r;
    }

    /** The 1:1 conversation named by id (if the user is in it), else the one with receiver (created on first use). */
    private Conversation conversation(User me, Integer id, Integer receiver) {
        // The id is tried first. A conversation the caller isn't in is ignored, and the receiver
        // decides instead.
        Conversation c = id == null ? null : convs.get(id);
        if (c != null && (c.a == me.id || c.b == me.id)) return c;
        // A user can't start a conversation with themselves or with an unknown id.
        if (receiver == null || !users.containsKey(receiver) || receiver == me.id) return null;
        // A pair is found in either order, so two users share a single conversation.
        for (Conversation x : convs.values()) {
            if ((x.a == me.id && x.b == receiver) || (x.b == me.id && x.a == receiver)) return x;
        }
        c = new Conversation();
        c.id = ++seq; c.a = me.id; c.b = receiver;
        convs.put(c.id, c);
        return c;
    }

    private JsonObject message(User me, Req q, Integer convId, Integer groupId, int receiver) {
        // The type defaults to "text". Any other type uploads the request's file and exposes its
        // url both under a key named after the type and as doc_file. The url is null when no file
        // was sent.
        String type = q.f("message_type", "text"), now = now();
        JsonObject m = new JsonObject();
        m.addProperty("id", ++seq);
        if (convId != null) m.addProperty("conversation_id", convId);
        if (groupId != null) m.addProperty("group_id", groupId);
        m.addProperty("message_type", type);
        m.addProperty("body", q.f("body", ""));
        if (!type.equals("text")) {
            JsonObject u = new JsonObject();
            // seq was just incremented for this message's id, so each message gets its own upload
            // directory.
            String url = upload(q, "uploads/message/doc_file/" + seq + "/");
            u.addProperty("url", url);
            m.add(type, u);
            m.addProperty("doc_file", url);
            m.addProperty("file_name", q.fileName);
        }
        // temp_id is echoed back so the client can match its pending message. It is 0 when missing
        // or not an integer.
        Integer temp = num(q.f.get("temp_id"));
        m.addProperty("temp_id", temp == null ? 0 : temp);
        m.addProperty("receiver_id", receiver);
        m.addProperty("user_id", me.id);
        m.addProperty("created_at", now);
        m.addProperty("updated_at", now);
        return m;
    }

    private String upload(Req q, String dir) {
        if (q.file == null) return null;
        // Any character other than letters, digits, '.', '_' and '-' becomes '_', so "my
        // photo.jpg" becomes "my_photo.jpg". The same name in the same directory overwrites the
        // earlier file.
        String name = q.fileName.replaceAll("[^A-Za-z0-9._-]", "_"), path = dir + name;
        String type = q.fileType == null || q.fileType.endsWith("*") ? URLConnection.guessContentTypeFromName(name) : q.fileType;
        files.put(path, new Upload(q.file, type == null ? "application/octet-stream" : type));
        return path;
    }

    private JsonObject groupAnswer(Req q, Group g, String msg) {
        JsonObject r = res(q, true, msg);
        r.add("group", groupJson(g));
        return r;
    }

    private JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("image", g.image);
        o.addProperty("name", g.name);
        JsonArray ms = new JsonArray();
        for (Map.Entry<Integer, Boolean> e : g.members.entrySet()) {
            // users.get can't miss here because members are only added for existing user ids.
            User u = users.get(e.getKey());
            JsonObject m = new JsonObject(), img = new JsonObject();
            m.addProperty("user_name", u.name);
            m.addProperty("user_user_id", u.id);
            m.addProperty("user_quickblox", u.qb);
            m.addProperty("phone_number", u.code + u.number);
            // is_admin is the member's flag from the group's map.
            m.addProperty("is_admin", e.getValue());
            img.addProperty("url", u.image);
            m.add("user_image", img);
            ms.add(m);
        }
        o.add("group_members", ms);
        return o;
    }

    private JsonObject userJson(User u) {
        JsonObject x = new JsonObject();
        x.addProperty("id", u.id);
        x.addProperty("email", u.email);
        x.addProperty("user_name", u.name);
        x.addProperty("phone_code", u.code);
        x.addProperty("phone_number", u.number);
        x.addProperty("image", u.image);
        x.addProperty("quickblox_id", u.qb);
        // The token is included, so sign-up and sign-in answers carry the session the client must
        // send back.
        x.addProperty("authentication_token", u.token);
        return x;
    }

    // ---------------------------------------------------------------- state helpers

    private User newUser(String email, String password, String name, String code, String number, Integer qb) {
        User u = new User();
        // A null code or number is stored as "", so string joins and full() never produce "null".
        u.id = ++userSeq; u.email = email; u.password = password; u.name = name; u.code = code == null ? "" : code;
        u.number = number == null ? "" : number; u.qb = qb;
        users.put(u.id, u);
        return u;
    }

    private User auth(Req q) {
        // Both headers are required. The email is matched without case and the token exactly.
        if (blank(q.token) || blank(q.email)) return null;
        for (User u : users.values()) if (q.token.equals(u.token) && q.email.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User byPhone(String code, String number) {
        for (User u : users.values()) if (u.full().equals(digits(code) + digits(number))) return u;
        return null;
    }

    /**
     * Checks both directions, so either user's block applies.
     */
    private boolean blocked(int a, int b) { return blocks.contains(a + ":" + b) || blocks.contains(b + ":" + a); }

    /** Makes a 4-digit OTP, prints it (the SMS gateway's part) and remembers it for lastOtp. */
    private String otp(String code, String number, boolean unique) {
        String otp;
        boolean taken;
        do {
            // Always 4 digits, zero-padded, so 42 becomes "0042".
            otp = String.format("%04d", rnd.nextInt(10000));
            taken = false;
            // Only reset OTPs (unique true) are redrawn until no user's pending reset OTP equals
            // the new one.
            for (User u : users.values()) taken |= unique && otp.equals(u.resetOtp);
        } while (taken);
        // Each call overwrites the phone's earlier entry, so lastOtp reports only the latest code.
        otps.put(digits(code) + digits(number), otp);
        otps.put(digits(number), otp);
        System.out.println("SMS to " + code + number + ": your OTP is " + otp);
        return otp;
    }

    /**
     * Two hex longs without zero padding, so the token is at most 32 characters long and may be
     * shorter.
     */
    private String newToken() { return Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong()); }

    private JsonObject record(User me, String type, String body) {
        JsonObject x = new JsonObject();
        x.addProperty("id", ++seq);
        x.addProperty("user_id", me.id);
        x.addProperty("type", type);
        x.addProperty("body", body);
        x.addProperty("created_at", now());
        return x;
    }

    private static JsonObject res(Req q, boolean ok, String msg) {
        JsonObject r = new JsonObject();
        // With succ set, the fields are "success"/"msg" instead of "status"/"message". A null
        // message leaves the message field out.
        r.addProperty(q.succ ? "success" : "status", ok);
        if (msg != null) r.addProperty(q.succ ? "msg" : "message", msg);
        return r;
    }

    private static JsonObject res(Req q, boolean ok, String yes, String no) { return res(q, ok, ok ? yes : no); }

    private static JsonObject findById(List<JsonObject> l, Integer id) {
        // A null id never matches. Every object in the list must have a numeric id.
        for (JsonObject o : l) if (id != null && o.get("id").getAsInt() == id) return o;
        return null;
    }

    /**
     * When nothing matches, remove(null) finds nothing in these lists and returns false.
     */
    private static boolean removeById(List<JsonObject> l, Integer id) { return l.remove(findById(l, id)); }

    private static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(o);
        return a;
    }

    private static List<Integer> ids(String csv) {
        List<Integer> l = new ArrayList<>();
        // Entries that aren't integers are skipped, so "3, x,5" gives [3, 5].
        if (csv != null) for (String s : csv.split(",")) if (num(s.trim()) != null) l.add(num(s.trim()));
        return l;
    }

    private static JsonObject obj(JsonObject o, String k) {
        // A missing key or wrong type gives a fresh empty object, so chained lookups such as
        // obj(obj(j, …), …) never meet null.
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static String str(JsonObject o, String k) {
        // Numbers and booleans come back as text, so 5 gives "5". Objects, arrays and JSON null
        // give null.
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    private static Integer num(String s) {
        // Surrounding spaces are trimmed. A null or non-integer string gives null instead of
        // throwing.
        try { return s == null ? null : Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
    }

    private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /**
     * Keeps only digits, so "+91 98765-43210" gives "919876543210", and null gives "".
     */
    private static String digits(String s) { return s == null ? "" : s.replaceAll("\\D", ""); }

    private static String now() {
        // A new formatter is made on each call. Times are written in UTC with milliseconds.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A small PNG of horizontal stripes in the given colours (flags, map thumbnails, default avatar). */
    private static byte[] png(String[] colors, int w, int h) {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            // Each row's colour is colors[y * n / h]. With 3 colours and height 20, rows 0–6 use
            // the first, 7–13 the second and 14–19 the third. An empty array gives a single fixed
            // colour.
            int rgb = colors.length == 0 ? 0xCCCCCC : Integer.parseInt(colors[y * colors.length / h], 16);
            for (int x = 0; x < w; x++) im.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // A write failure is rethrown unchecked, which during start aborts the start.
        try { ImageIO.write(im, "png", bo); } catch (IOException e) { throw new IllegalStateException(e); }
        return bo.toByteArray();
    }
}
