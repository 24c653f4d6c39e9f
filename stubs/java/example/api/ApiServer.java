// Stand-in for the app's REST API server (https://api.example): a small HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver, an ephemeral port) answering the calls of net.api.SelnoVoApiInterface in the
// shapes of models.net.responses.*. It keeps accounts (email, uid, PIN, password, profile), issues
// sessions (a Firebase custom token and a JWT access token with "exp"), grants event access (event
// password, attendee limit), stores uploaded images and serves them back (GET files/<name>), records
// every call (fcm/* included; a contact-swap request or approval is also kept as a notification of the
// event for its receiver), and writes what the real server writes into the Firebase Realtime
// Database stand-in, under apps/X97KD1NJGR: public/users/<uid>, the event's attendees/<uid>,
// public/users_events/<uid>/<event> and attendees_loyalty/<uid>.
//
// Set the app on it with System.setProperty("selnovo.api.url", server.start()) before ApiClient is
// first used. Event data (event_sec, pages, attendees) comes from the database; what the server keeps
// to itself (PINs, passwords, event passwords, attendee limits, loyalty tasks) comes from loadData
// (stubs/data/api.json) or addUser/setEventPassword/setAttendeeLimit. The PIN and passwords that the
// real server would mail are read with pinFor/passwordFor.
//
// Reads of the database go through a listener, which the database stand-in calls on the main looper:
// each request waits up to two seconds for it (the test or start code idles the main looper meanwhile),
// then falls back to the last copy it received.
package example.api;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ApiServer {
    /** The app's id on the server and the name of its node in the database. */
    public static final String APP_ID = "X97KD1NJGR";

    private static final String APP_PATH = "apps/" + APP_ID + "/";
    private static final String DEMO_EVENT = "DEMO";
    private static final String DEMO_PATH = "apps/DEMO/";
    private static final long READ_WAIT_MS = 2000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyz0123456789";

    /** One call the server received: method, path (no leading slash) and its query and form fields. */
    public static final class Request {
        private final String method;
        private final String path;
        private final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        public String getMethod() {
            return method;
        }

        public String getPath() {
            return path;
        }

        public Map<String, String> getParams() {
            return params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params.keySet();
        }
    }

    private static final class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    /** Layout of stubs/data/api.json. */
    private static final class Data {
        List<UserData> users;
        Map<String, EventData> events;
    }

    private static final class UserData {
        String email;
        String uid;
        @SerializedName("full_name")
        String fullName;
        String pin;
        String password;
    }

    private static final class EventData {
        String password;
        @SerializedName("attendee_limit")
        Integer attendeeLimit;
        /** Task id to task (keys of models.db.Tasks), copied to each new attendee of the event. */
        @SerializedName("loyalty_tasks")
        Map<String, Object> loyaltyTasks;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Tokens tokens = new Tokens();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, ApiUser> usersByEmail = new LinkedHashMap<>();
    private final Map<String, ApiUser> usersById = new LinkedHashMap<>();
    private final Map<String, String> eventPasswords = new HashMap<>();
    private final Map<String, Integer> attendeeLimits = new HashMap<>();
    private final Map<String, Map<String, Object>> loyaltyTasks = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private long tokenLifetimeSeconds = 30L * 24 * 60 * 60;

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private volatile DataSnapshot lastDatabase;
    private final ValueEventListener databaseListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            lastDatabase = dataSnapshot;
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    // ---------------------------------------------------------------------------------------
    // Life cycle and set-up
    // ---------------------------------------------------------------------------------------

    /**
     * Starts listening on 127.0.0.1 on a free port and returns the base URL, "http://127.0.0.1:<port>/".
     * A second call returns the same URL.
     */
    public synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ApiServer.this.handle(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ApiServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        FirebaseDatabase.getInstance().getReference().addValueEventListener(databaseListener);
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) {
            return;
        }
        FirebaseDatabase.getInstance().getReference().removeEventListener(databaseListener);
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** "http://127.0.0.1:<port>/" once started, else null. */
    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Loads the server's own data from a JSON file such as stubs/data/api.json: "users" (email, uid,
     * full_name, pin, password) and "events" (event id to password, attendee_limit, loyalty_tasks).
     * Each user's record is also written to public/users/<uid>, merged into what is there. The log
     * of calls (requests()) starts anew.
     */
    public synchronized void loadData(File file) throws IOException {
        requests.clear();
        Data data;
        Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8);
        try {
            data = gson.fromJson(reader, Data.class);
        } finally {
            reader.close();
        }
        if (data.users != null) {
            for (UserData u : data.users) {
                ApiUser user = new ApiUser(u.uid != null ? u.uid : newUid(), u.email.trim());
                user.fullName = u.fullName;
                user.registered = u.fullName != null && !u.fullName.trim().isEmpty();
                user.pin = u.pin != null ? u.pin : newPin();
                user.password = u.password;
                putUser(user);
            }
        }
        if (data.events != null) {
            for (Map.Entry<String, EventData> entry : data.events.entrySet()) {
                EventData event = entry.getValue();
                if (event.password != null) {
                    eventPasswords.put(entry.getKey(), event.password);
                }
                if (event.attendeeLimit != null) {
                    attendeeLimits.put(entry.getKey(), event.attendeeLimit);
                }
                if (event.loyaltyTasks != null) {
                    loyaltyTasks.put(entry.getKey(), event.loyaltyTasks);
                }
            }
        }
    }

    /**
     * Adds an account (or sets the name and PIN of the one with this email) and writes its record to
     * public/users/<uid>. A non-empty full name makes it a registered user, who signs in with the
     * PIN. Returns the uid.
     */
    public synchronized String addUser(String email, String fullName, String pin) {
        ApiUser user = usersByEmail.get(key(email));
        if (user == null) {
            user = new ApiUser(newUid(), email.trim());
        }
        user.fullName = fullName;
        user.registered = fullName != null && !fullName.trim().isEmpty();
        user.pin = pin;
        putUser(user);
        return user.uid;
    }

    /** The PIN the server last made (or was given) for the account, as the user would get it by mail. */
    public synchronized String pinFor(String email) {
        ApiUser user = usersByEmail.get(key(email));
        return user == null ? null : user.pin;
    }

    /** The password made by the last reset-password, as mailed; null before any. */
    public synchronized String passwordFor(String email) {
        ApiUser user = usersByEmail.get(key(email));
        return user == null ? null : user.password;
    }

    public synchronized String uidFor(String email) {
        ApiUser user = usersByEmail.get(key(email));
        return user == null ? null : user.uid;
    }

    /** The password that access-event and event_security ask for when the event's event_sec is "password". */
    public synchronized void setEventPassword(String eventId, String password) {
        eventPasswords.put(eventId, password);
    }

    /** New attendees are refused with "Attendee Limit Reached" once the event has this many. */
    public synchronized void setAttendeeLimit(String eventId, int limit) {
        attendeeLimits.put(eventId, limit);
    }

    /** Lifetime of the tokens issued from now on (30 days at first); negative gives expired tokens. */
    public synchronized void setTokenLifetimeSeconds(long seconds) {
        tokenLifetimeSeconds = seconds;
    }

    /** A new access token (the JWT a session carries as access_token) for the account. */
    public synchronized String accessTokenFor(String email) {
        ApiUser user = usersByEmail.get(key(email));
        return user == null ? null : accessToken(user);
    }

    /** A new Firebase custom token (a session's token) for the account. */
    public synchronized String firebaseTokenFor(String email) {
        ApiUser user = usersByEmail.get(key(email));
        return user == null ? null : firebaseToken(user);
    }

    /** Keeps a file the event's content points at (a document, a map) and answers its URL on this server. */
    public synchronized String addFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return baseUrl + "files/" + name;
    }

    /** Every call received so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The calls received on one path, such as "fcm/event-subscribe-all" or "mobile/event-password". */
    public synchronized List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod().toUpperCase(Locale.US);
            String path = cleanPath(exchange.getRequestURI().getPath());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), UTF_8), params);

            if (method.equals("GET") && path.startsWith("files/")) {
                serveFile(exchange, path.substring("files/".length()));
                return;
            }
            DataSnapshot database = readDatabase();
            Reply reply;
            synchronized (this) {
                requests.add(new Request(method, path, params));
                reply = route(method, path, params, database);
            }
            send(exchange, reply.code, gson.toJson(reply.body).getBytes(UTF_8), "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, gson.toJson(errorBody(500, "Server error", String.valueOf(e))).getBytes(UTF_8),
                    "application/json; charset=utf-8");
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> p, DataSnapshot db) {
        String[] s = path.split("/");
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (path.equals("mobile/user") && get) {
            return checkAuth(p, db);
        }
        if ((path.equals("mobile/user") || path.equals("mobile/create_user")) && post) {
            return createUser(p);
        }
        if (path.equals("mobile/user/access-event") && post) {
            return accessEvent(p, db);
        }
        if (path.equals("mobile/user/contact") && post) {
            return contactMe(p);
        }
        if (s.length == 3 && path.startsWith("mobile/user/") && method.equals("PATCH")) {
            return patchUser(s[2], p, db);
        }
        if (s.length == 4 && path.startsWith("mobile/user/") && s[3].equals("reset-pin") && post) {
            return resetPin(s[2]);
        }
        if (s.length == 4 && path.startsWith("mobile/user/") && s[3].equals("reset-password") && post) {
            return resetPassword(s[2]);
        }
        if ((path.equals("mobile/session") || path.equals("mobile/v1.0/session")) && post) {
            return session(p, db);
        }
        if (path.equals("mobile/image") && post) {
            return image(p);
        }
        if (path.equals("mobile/event-password") && post) {
            return requestEventPassword(p, db);
        }
        if (path.equals("mobile/event_security") && post) {
            return eventSecurity(p, db);
        }
        if (path.equals("mobile/token/refresh") && post) {
            return refreshToken(p);
        }
        if (path.equals("mobile/fanout") && post) {
            return fanOut(p, db);
        }
        if ((path.equals("fcm/notification-contact-swap-requested")
                || path.equals("fcm/notification-contact-swap-approved")) && post) {
            return contactSwapNotification(path.endsWith("requested"), p, db);
        }
        if (s.length == 2 && s[0].equals("fcm") && post) {
            // fcm/{action} (loyaltyNotification) is the one fcm call with an "action" field.
            return p.containsKey("action") ? loyaltyAction(p, db) : ok(Collections.singletonMap("notification", s[1]));
        }
        if (s.length == 9 && path.startsWith("mobile/apps/") && s[3].equals("events") && s[5].equals("attendees")
                && s[7].equals("loyalty") && s[8].equals("tasks") && get) {
            return tasks(s[4], s[6], db);
        }
        return error(404, "Not Found", "No such call: " + method + " " + path);
    }

    // ---------------------------------------------------------------------------------------
    // Accounts and sessions
    // ---------------------------------------------------------------------------------------

    /** GET mobile/user?app_id&email: the account as "auth", or 404. */
    private Reply checkAuth(Map<String, String> p, DataSnapshot db) {
        ApiUser user = usersByEmail.get(key(p.get("email")));
        if (user == null) {
            return error(404, "Not Found", "User not found");
        }
        refresh(user, db);
        return json(200, Collections.singletonMap("auth", user.profile()));
    }

    /** POST mobile/user and mobile/create_user: a new account, with a PIN, signed in at once. */
    private Reply createUser(Map<String, String> p) {
        String email = p.get("email") == null ? "" : p.get("email").trim();
        if (email.isEmpty()) {
            return error(422, "Invalid email", "An email address is required");
        }
        if (usersByEmail.containsKey(key(email))) {
            return error(409, "Conflict", "A user with this email already exists");
        }
        ApiUser user = new ApiUser(newUid(), email);
        user.apply(p);
        user.pin = newPin();
        putUser(user);
        return json(200, Collections.singletonMap("profile", profileWithSession(user)));
    }

    /**
     * PATCH mobile/user/{user_id}: with "pin" it checks the PIN (400 when wrong); the profile fields
     * given are stored and written to public/users/<uid>.
     */
    private Reply patchUser(String uid, Map<String, String> p, DataSnapshot db) {
        ApiUser user = usersById.get(uid);
        if (user == null) {
            return error(404, "Not Found", "User not found");
        }
        if (p.containsKey("pin") && !matches(user, p.get("pin"))) {
            return error(400, "Invalid PIN", "The PIN you entered is not correct");
        }
        refresh(user, db);
        String email = p.get("email") == null ? "" : p.get("email").trim();
        if (!email.isEmpty() && !key(email).equals(key(user.email))) {
            if (usersByEmail.containsKey(key(email))) {
                return error(409, "Conflict", "A user with this email already exists");
            }
            usersByEmail.remove(key(user.email));
            user.email = email;
        }
        user.apply(p);
        putUser(user);
        return json(200, Collections.singletonMap("profile", profileWithSession(user)));
    }

    /** POST mobile/user/{user_id}/reset-pin: a new PIN, "mailed" (see pinFor). */
    private Reply resetPin(String uid) {
        ApiUser user = usersById.get(uid);
        if (user == null) {
            return error(404, "Not Found", "User not found");
        }
        user.pin = newPin();
        return ok(Collections.singletonMap("message", "A new PIN has been sent to " + user.email));
    }

    /** POST mobile/user/{user_id}/reset-password: a new password, "mailed" (see passwordFor). */
    private Reply resetPassword(String uid) {
        ApiUser user = usersById.get(uid);
        if (user == null) {
            return error(404, "Not Found", "User not found");
        }
        user.password = newPassword();
        return ok(Collections.singletonMap("message", "A new password has been sent to " + user.email));
    }

    /**
     * POST mobile/session and mobile/v1.0/session: email and password (the PIN, or the password made
     * by reset-password). 404 for an unknown email, 400 for a wrong PIN, in the ParentModel shape.
     */
    private Reply session(Map<String, String> p, DataSnapshot db) {
        ApiUser user = usersByEmail.get(key(p.get("email")));
        if (user == null) {
            return error(404, "Not Found", "User not found");
        }
        if (!matches(user, p.get("password"))) {
            return error(400, "Invalid PIN", "The PIN you entered is not correct");
        }
        refresh(user, db);
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("token", firebaseToken(user));
        session.put("access_token", accessToken(user));
        session.put("profile", user.profile());
        return json(200, Collections.singletonMap("session", session));
    }

    /** POST mobile/token/refresh: the device's new push token for the account with this email. */
    private Reply refreshToken(Map<String, String> p) {
        ApiUser user = usersByEmail.get(key(p.get("email")));
        if (user == null) {
            return error(404, "Not Found", "User not found");
        }
        return ok(Collections.singletonMap("device_id", p.get("device_id")));
    }

    /**
     * POST mobile/user/contact: a contact request from the signed-in user (kept in requests()). The
     * app sends its session's token here (AboutThisAppDialogPresenter), so either token is taken.
     */
    private Reply contactMe(Map<String, String> p) {
        if (userOfToken(p.get("token")) == null && tokens.uidOf(p.get("token"), "firebase") == null) {
            return error(401, "Unauthorized", "Your session has expired, please sign in again");
        }
        return ok(Collections.singletonMap("message", "Your request has been sent"));
    }

    /**
     * POST mobile/fanout: copies the user's profile (public/users/<uid>) into the attendee records of
     * the events the user has joined.
     */
    private Reply fanOut(Map<String, String> p, DataSnapshot db) {
        ApiUser user = usersById.get(p.get("user_id"));
        if (user == null) {
            return error(404, "Not Found", "User not found");
        }
        refresh(user, db);
        Map<String, Object> update = new LinkedHashMap<>();
        List<String> events = new ArrayList<>();
        Map<?, ?> joined = asMap(value(db, APP_PATH + "public/users_events/" + user.uid));
        if (joined != null) {
            for (Map.Entry<?, ?> entry : new TreeMap<>(joined).entrySet()) {
                String attendeePath = "public/events_data/" + entry.getKey() + "/attendees/" + user.uid;
                if (Boolean.TRUE.equals(entry.getValue()) && value(db, APP_PATH + attendeePath) != null) {
                    events.add((String) entry.getKey());
                    for (Map.Entry<String, Object> field : user.attendee().entrySet()) {
                        update.put(attendeePath + "/" + field.getKey(), field.getValue());
                    }
                }
            }
        }
        if (!update.isEmpty()) {
            ref(APP_PATH).updateChildren(update, null);
        }
        return ok(Collections.singletonMap("events", events));
    }

    // ---------------------------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------------------------

    /**
     * POST mobile/user/access-event (token, event_id, password): an attendee of the event gets in as
     * is; anyone else needs the event password when event_sec is "password" and a free place under
     * the attendee limit. On success the attendee record, public/users_events/<uid>/<event> and (for
     * an event with loyalty tasks) the attendee's loyalty node are written.
     */
    private Reply accessEvent(Map<String, String> p, DataSnapshot db) {
        ApiUser user = userOfToken(p.get("token"));
        if (user == null) {
            return error(401, "Unauthorized", "Your session has expired, please sign in again");
        }
        String eventId = p.get("event_id");
        String appPath = appPathOf(eventId, db);
        Map<?, ?> event = eventId == null ? null : asMap(value(db, appPath + "public/events_list/" + eventId));
        if (event == null) {
            return error(404, "Not Found", "Event not found");
        }
        refresh(user, db);
        String dataPath = "public/events_data/" + eventId + "/";
        Map<?, ?> attendees = asMap(value(db, appPath + dataPath + "attendees"));
        boolean attendee = attendees != null && attendees.containsKey(user.uid);
        if (!attendee) {
            if ("password".equalsIgnoreCase(text(event.get("event_sec")))) {
                String expected = eventPasswords.get(eventId);
                if (expected == null || !expected.equals(p.get("password"))) {
                    return error(403, "Access denied", "Invalid event password");
                }
            }
            Integer limit = attendeeLimits.get(eventId);
            if (limit != null && (attendees == null ? 0 : attendees.size()) >= limit) {
                return error(403, "Access denied", "Attendee Limit Reached");
            }
        }

        Map<String, Object> update = new LinkedHashMap<>();
        String attendeePath = dataPath + "attendees/" + user.uid + "/";
        for (Map.Entry<String, Object> field : user.attendee().entrySet()) {
            update.put(attendeePath + field.getKey(), field.getValue());
        }
        if (!attendee) {
            update.put(attendeePath + "is_admin", false);
            update.put(attendeePath + "is_deleted", false);
            update.put(attendeePath + "is_speaker", false);
        }
        if (appPath.equals(APP_PATH)) {
            update.put("public/users_events/" + user.uid + "/" + eventId, true);
        }
        Map<String, Object> tasks = loyaltyTasks.get(eventId);
        String loyaltyPath = dataPath + "attendees_loyalty/" + user.uid;
        if (tasks != null && value(db, appPath + loyaltyPath) == null) {
            Map<String, Object> loyalty = new LinkedHashMap<>();
            long max = maxLevelPoints(db, appPath, eventId);
            loyalty.put("points", 0L);
            loyalty.put("level", 0L);
            loyalty.put("points_to_max_level", max);
            loyalty.put("tasks", uncheckedTasks(tasks, new LinkedHashMap<String, Object>()));
            update.put(loyaltyPath, loyalty);
        }
        ref(appPath).updateChildren(update, null);
        return ok(Collections.singletonMap("event_id", eventId));
    }

    /** POST mobile/event_security (token, event_id, password): body status "200" when the password is right. */
    private Reply eventSecurity(Map<String, String> p, DataSnapshot db) {
        if (userOfToken(p.get("token")) == null) {
            return error(401, "Unauthorized", "Your session has expired, please sign in again");
        }
        String eventId = p.get("event_id");
        Map<?, ?> event = eventId == null ? null : asMap(value(db, appPathOf(eventId, db) + "public/events_list/" + eventId));
        if (event == null) {
            return error(404, "Not Found", "Event not found");
        }
        if ("password".equalsIgnoreCase(text(event.get("event_sec")))) {
            String expected = eventPasswords.get(eventId);
            if (expected == null || !expected.equals(p.get("password"))) {
                return error(400, "Access denied", "Invalid event password");
            }
        }
        return ok(Collections.singletonMap("event_id", eventId));
    }

    /** POST mobile/event-password (user_id, event_id, app_id): the event password is "mailed" to the user. */
    private Reply requestEventPassword(Map<String, String> p, DataSnapshot db) {
        ApiUser user = usersById.get(p.get("user_id"));
        if (user == null) {
            return error(404, "Not Found", "User not found");
        }
        String eventId = p.get("event_id");
        if (eventId == null || value(db, appPathOf(eventId, db) + "public/events_list/" + eventId) == null) {
            return error(404, "Not Found", "Event not found");
        }
        return ok(Collections.singletonMap("message", "The event password has been sent to " + user.email));
    }

    // ---------------------------------------------------------------------------------------
    // Notifications
    // ---------------------------------------------------------------------------------------

    /**
     * POST fcm/notification-contact-swap-requested and -approved (app_id, event_id, from_user_id,
     * to_user_id): besides the push, the notification is kept for the receiver in the event's
     * notifications, which the app lists: a "CONTACT SWAP" request from from_user_id, or the
     * "CONTACT SWAP APPROVED" answer to it.
     */
    private Reply contactSwapNotification(boolean request, Map<String, String> p, DataSnapshot db) {
        String eventId = p.get("event_id");
        String from = p.get("from_user_id");
        String to = p.get("to_user_id");
        if (eventId == null || from == null || to == null) {
            return error(422, "Invalid request", "event_id, from_user_id and to_user_id are required");
        }
        String appPath = appPathOf(eventId, db);
        String name = text(value(db, appPath + "public/users/" + from + "/title"));
        Map<String, Object> notification = new LinkedHashMap<>();
        notification.put("type", request ? "CONTACT SWAP" : "CONTACT SWAP APPROVED");
        notification.put("level", "USER");
        notification.put("user_id", to);
        notification.put("requester_id", from);
        notification.put("message", request ? name + " would like to swap contact details with you"
                : name + " accepted your contact swap");
        notification.put("created_at", System.currentTimeMillis());
        ref(appPath + "public/events_data/" + eventId + "/notifications").push().setValue(notification);
        return ok(Collections.singletonMap("notification", request ? "contact-swap-requested" : "contact-swap-approved"));
    }

    // ---------------------------------------------------------------------------------------
    // Loyalty
    // ---------------------------------------------------------------------------------------

    /**
     * fcm/{action} with the form field "action" (the task code, e.g. "qr_code", "create_profile"):
     * a "qr_code" action records qr_codes/<qr_code_id> (409 if already redeemed); the attendee's first
     * unchecked task of that type is checked and its points added; level (0 to 3, in thirds of the
     * loyalty page's max_level_points) and points_to_max_level follow.
     */
    private Reply loyaltyAction(Map<String, String> p, DataSnapshot db) {
        String eventId = p.get("event_id");
        String uid = p.get("user_id");
        String action = p.get("action");
        if (eventId == null || uid == null || action == null) {
            return error(422, "Invalid request", "event_id, user_id and action are required");
        }
        String loyaltyPath = "public/events_data/" + eventId + "/attendees_loyalty/" + uid;
        Map<?, ?> loyalty = asMap(value(db, APP_PATH + loyaltyPath));
        Map<String, Object> update = new LinkedHashMap<>();
        if (action.equals("qr_code")) {
            String code = p.get("qr_code_id");
            if (code == null || code.isEmpty()) {
                return error(422, "Invalid QR code", "No QR code was given");
            }
            Map<?, ?> codes = loyalty == null ? null : asMap(loyalty.get("qr_codes"));
            if (codes != null && Boolean.TRUE.equals(codes.get(code))) {
                return error(409, "Already redeemed", "This QR code has already been redeemed");
            }
            update.put(loyaltyPath + "/qr_codes/" + code, true);
        }
        long points = loyalty == null ? 0 : number(loyalty.get("points"));
        long awarded = 0;
        Map<?, ?> tasks = loyalty == null ? null : asMap(loyalty.get("tasks"));
        if (tasks != null) {
            for (Map.Entry<?, ?> entry : new TreeMap<>(tasks).entrySet()) {
                Map<?, ?> task = asMap(entry.getValue());
                if (task != null && action.equalsIgnoreCase(text(task.get("type")))
                        && !Boolean.TRUE.equals(task.get("checked"))) {
                    awarded = number(task.get("points"));
                    update.put(loyaltyPath + "/tasks/" + entry.getKey() + "/checked", true);
                    break;
                }
            }
        }
        points += awarded;
        long max = maxLevelPoints(db, APP_PATH, eventId);
        long level = max <= 0 ? 0 : points >= max ? 3 : Math.min(3, points / Math.max(1, max / 3));
        update.put(loyaltyPath + "/points", points);
        update.put(loyaltyPath + "/level", level);
        update.put(loyaltyPath + "/points_to_max_level", Math.max(0, max - points));
        ref(APP_PATH).updateChildren(update, null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("points", points);
        data.put("awarded", awarded);
        return ok(data);
    }

    /**
     * GET mobile/apps/YOUR_APP_ID/events/{eventId}/attendees/{attendeeId}/loyalty/tasks: the attendee's
     * task map from the database, in key order; while the database holds none for the attendee, the
     * event's loyalty tasks (loadData), none of them checked; {} when the event has none either.
     */
    private Reply tasks(String eventId, String attendeeId, DataSnapshot db) {
        Map<?, ?> tasks = asMap(value(db, APP_PATH + "public/events_data/" + eventId + "/attendees_loyalty/"
                + attendeeId + "/tasks"));
        if (tasks == null && loyaltyTasks.containsKey(eventId)) {
            return json(200, uncheckedTasks(loyaltyTasks.get(eventId), new TreeMap<String, Object>()));
        }
        return json(200, tasks == null ? Collections.emptyMap() : new TreeMap<>(tasks));
    }

    /** Puts a copy of each of the event's task templates, not yet checked, into the given map. */
    private static Map<String, Object> uncheckedTasks(Map<String, Object> templates, Map<String, Object> into) {
        for (Map.Entry<String, Object> task : templates.entrySet()) {
            Map<String, Object> copy = new LinkedHashMap<>();
            Map<?, ?> template = asMap(task.getValue());
            if (template != null) {
                for (Map.Entry<?, ?> field : template.entrySet()) {
                    copy.put(String.valueOf(field.getKey()), field.getValue());
                }
            }
            copy.put("checked", false);
            into.put(task.getKey(), copy);
        }
        return into;
    }

    /** max_level_points of the event's page_loyalty page; 0 without one. */
    private long maxLevelPoints(DataSnapshot db, String appPath, String eventId) {
        Map<?, ?> pages = asMap(value(db, appPath + "public/events_data/" + eventId + "/pages"));
        if (pages != null) {
            for (Object page : pages.values()) {
                Map<?, ?> fields = asMap(page);
                if (fields != null && "page_loyalty".equalsIgnoreCase(text(fields.get("page_meta")))) {
                    return number(fields.get("max_level_points"));
                }
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Images
    // ---------------------------------------------------------------------------------------

    /**
     * POST mobile/image (image: base64, optionally as a data URL; type): stores the image and answers
     * its URL on this server. There is no resizing here, so small_image is the same image.
     */
    private Reply image(Map<String, String> p) {
        String image = p.get("image");
        if (image == null || image.isEmpty()) {
            return error(422, "Invalid image", "No image was given");
        }
        int comma = image.indexOf(',');
        String encoded = image.startsWith("data:") && comma > 0 ? image.substring(comma + 1) : image;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            return error(422, "Invalid image", "The image is not valid base64");
        }
        if (bytes.length == 0) {
            return error(422, "Invalid image", "The image is empty");
        }
        String type = p.get("type") == null ? "image" : p.get("type").replaceAll("[^A-Za-z0-9_-]", "");
        String name = (type.isEmpty() ? "image" : type) + "-" + (files.size() + 1) + extension(bytes);
        files.put(name, bytes);
        String url = baseUrl + "files/" + name;
        Map<String, Object> images = new LinkedHashMap<>();
        images.put("image", url);
        images.put("small_image", url);
        return json(200, Collections.singletonMap("images", images));
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        if (bytes == null) {
            send(exchange, 404, gson.toJson(errorBody(404, "Not Found", "No such file")).getBytes(UTF_8),
                    "application/json; charset=utf-8");
        } else {
            send(exchange, 200, bytes, name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        }
    }

    private static String extension(byte[] bytes) {
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            return ".png";
        }
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            return ".jpg";
        }
        return ".bin";
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private void putUser(ApiUser user) {
        usersByEmail.put(key(user.email), user);
        usersById.put(user.uid, user);
        ref(APP_PATH + "public/users/" + user.uid).updateChildren(user.record(), null);
    }

    /** Takes the profile the app keeps in public/users/<uid> into the account. */
    private void refresh(ApiUser user, DataSnapshot db) {
        user.applyRecord(asMap(value(db, APP_PATH + "public/users/" + user.uid)));
    }

    private boolean matches(ApiUser user, String secret) {
        return secret != null && (secret.equals(user.pin) || secret.equals(user.password));
    }

    private ApiUser userOfToken(String token) {
        String uid = tokens.uidOf(token, "access");
        return uid == null ? null : usersById.get(uid);
    }

    private String accessToken(ApiUser user) {
        return tokens.issue(user.uid, user.email, "access", tokenLifetimeSeconds);
    }

    private String firebaseToken(ApiUser user) {
        return tokens.issue(user.uid, null, "firebase", tokenLifetimeSeconds);
    }

    private Map<String, Object> profileWithSession(ApiUser user) {
        Map<String, Object> profile = user.profile();
        profile.put("is_admin", false);
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("token", firebaseToken(user));
        session.put("access_token", accessToken(user));
        profile.put("session", session);
        return profile;
    }

    /** The demo event lives in its own app node, apps/DEMO. */
    private static String appPathOf(String eventId, DataSnapshot db) {
        if (DEMO_EVENT.equals(eventId) && value(db, APP_PATH + "public/events_list/" + eventId) == null) {
            return DEMO_PATH;
        }
        return APP_PATH;
    }

    private static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * The whole database as it is now. The stand-in hands data over on the main looper only, so this
     * waits for it a while and otherwise uses the last copy received.
     */
    private DataSnapshot readDatabase() {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<DataSnapshot> result = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result.set(dataSnapshot);
                latch.countDown();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                latch.countDown();
            }
        });
        try {
            latch.await(READ_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (result.get() != null) {
            lastDatabase = result.get();
        }
        return lastDatabase;
    }

    private static Object value(DataSnapshot db, String path) {
        return db == null ? null : db.child(path).getValue();
    }

    /** A map node; a node the database hands over as a list (keys 0..n) becomes a map again. */
    private static Map<?, ?> asMap(Object node) {
        if (node instanceof Map) {
            return (Map<?, ?>) node;
        }
        if (node instanceof List) {
            Map<String, Object> map = new LinkedHashMap<>();
            List<?> list = (List<?>) node;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    map.put(String.valueOf(i), list.get(i));
                }
            }
            return map;
        }
        return null;
    }

    private static String text(Object value) {
        return value instanceof String ? (String) value : null;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    private String newUid() {
        String uid;
        do {
            uid = "user_" + randomText(10);
        } while (usersById.containsKey(uid));
        return uid;
    }

    private String newPin() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    private String newPassword() {
        return randomText(10);
    }

    private String randomText(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return sb.toString();
    }

    private static Reply ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "200");
        body.put("data", data);
        return new Reply(200, body);
    }

    private static Reply json(int code, Object body) {
        return new Reply(code, body);
    }

    /** The ErrorResponse / ParentModel shape: {"status": code, "error": {"title", "details"}}. */
    private static Reply error(int code, String title, String details) {
        return new Reply(code, errorBody(code, title, details));
    }

    private static Map<String, Object> errorBody(int code, String title, String details) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("title", title);
        error.put("details", details);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", code);
        body.put("error", error);
        return body;
    }

    /** The path without its leading slash, each segment trimmed ("fcm/session-subscribe-all " has a space). */
    private static String cleanPath(String rawPath) {
        StringBuilder sb = new StringBuilder();
        for (String segment : rawPath.split("/")) {
            String trimmed = segment.trim();
            if (!trimmed.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(trimmed);
            }
        }
        return sb.toString();
    }

    /** Adds the fields of a query string or form body (application/x-www-form-urlencoded). */
    private static void parseForm(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
