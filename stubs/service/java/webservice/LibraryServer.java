/*
 * Stand-in for the app's web service (https://library-service.example/webservice/index.php and the book,
 * cover, thumbnail and audio files it links to), which cannot be had here. Written from the app's own calls.
 * It listens on a loopback port and keeps real state in memory:
 * accounts (salted SHA-256 password hashes, verification, access tokens, device tokens), reading positions
 * and synced bookmarks / chapter notes / annotations per user. The books come from stubs/service/library.
 *
 *   LibraryServer server = LibraryServer.start(0);   // free port on 127.0.0.1
 *   Common.strServiceUrl = server.url();             // http://127.0.0.1:PORT/webservice/index.php
 *   ... server.stop();
 *
 * Alone: java -cp <android-all.jar>:<classes> webservice.LibraryServer [port] [library dir]
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LibraryServer {

    /** One kind of synced row: the request/reply key stem, its id and book-id fields, flag prefix, natural key. */
    private record Kind(String name, String list, String idKey, String bookKey, String prefix, String... keyFields) { }

    private static final Kind[] KINDS = {
            new Kind("bookmark", "bookmarks", "bookmarkid", "bookmarkBoodId", "bookmark", "bookmarkvartapos"),
            new Kind("note", "notes", "noteid", "chapterNoteBookId", "note", "noteindexvalue"),
            new Kind("annotation", "annotations", "Annid", "noteBookId", "Ann", "Annindexvalue", "Annstartpos", "Annendpos")};

    private static final class Account {
        final int id;
        final String username, email, firstname, lastname, verifyKey, activationKey;
        byte[] salt, hash;
        boolean verified;
        final Set<String> devices = new LinkedHashSet<>();
        final Map<String, JSONObject> positions = new LinkedHashMap<>();        // book_id -> position
        final Map<String, Map<String, JSONObject>> rows = new HashMap<>();      // kind name -> natural key -> row

        Account(int id, String username, String email, String firstname, String lastname, String verifyKey, String activationKey) {
            this.id = id;
            this.username = username;
            this.email = email;
            this.firstname = firstname;
            this.lastname = lastname;
            this.verifyKey = verifyKey;
            this.activationKey = activationKey;
        }

        Map<String, JSONObject> rows(Kind kind) {
            return rows.computeIfAbsent(kind.name(), k -> new LinkedHashMap<>());
        }
    }


    private final HttpServer http;
    private final ExecutorService pool;
    private final Library library;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Set<String> anonymousDevices = new LinkedHashSet<>();
    private final List<String> messages = new ArrayList<>();

    private LibraryServer(HttpServer http, Library library) {
        this.http = http;
        this.library = library;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "library-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the library in -Dbooks.library.dir or stubs/service/library. */
    public static LibraryServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("books.library.dir", "stubs/service/library")));
    }

    public static LibraryServer start(int port, Path libraryDir) throws IOException {
        if (!Files.isRegularFile(libraryDir.resolve("books.json"))) {
            throw new IOException("no books.json in " + libraryDir.toAbsolutePath());
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LibraryServer server = new LibraryServer(http, new Library(libraryDir));
        http.start();
        return server;
    }

    /** The address files are served from, e.g. "http://127.0.0.1:8765". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The JSON endpoint, the value for Common.strServiceUrl. */
    public String url() {
        return baseUrl() + "/webservice/index.php";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Answers one message body in-process, exactly as the endpoint would. */
    public synchronized String call(String body) {
        try {
            return answer(new JSONObject(body.trim())).toString();
        } catch (Exception e) {
            return "{\"msg\":\"failed\",\"type\":\"failed\"}";
        }
    }

    /** Verifies an account as its printed link would; false when there is no such user. */
    public synchronized boolean verify(String usernameOrEmail) {
        Account a = find(usernameOrEmail);
        if (a != null) {
            a.verified = true;
        }
        return a != null;
    }

    /** The stored reading positions of a user (book_id, chapter_index, scroll_percentage, varta_name). */
    public synchronized JSONArray positions(String usernameOrEmail) {
        Account a = find(usernameOrEmail);
        return a == null ? new JSONArray() : copy(a.positions.values());
    }

    /** The stored synced rows of a user: {"bookmarks":[…],"notes":[…],"annotations":[…]}. */
    public synchronized JSONObject syncedRows(String usernameOrEmail) {
        JSONObject out = new JSONObject();
        Account a = find(usernameOrEmail);
        try {
            for (Kind k : KINDS) {
                out.put(k.list(), a == null ? new JSONArray() : copy(a.rows(k).values()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** The msg / request names received so far, in order. */
    public synchronized List<String> messages() {
        return new ArrayList<>(messages);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        LibraryServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Library web service stand-in listening: " + server.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/webservice/index.php") || path.equals("/webservice/") || path.equals("/webservice")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", call(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/webservice/verify")) {
                String query = ex.getRequestURI().getRawQuery();
                Map<String, String> q = form(query == null ? "" : query);
                boolean ok = verifyKey(q.getOrDefault("key", ""));
                String text = ok ? "Your account is verified. You can log in now." : "Unknown verification link.";
                send(ex, ok ? 200 : 404, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                byte[] data = library.file(path.substring("/files/".length()));
                if (data == null) {
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendFile(ex, path, data);
                }
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void sendFile(HttpExchange ex, String path, byte[] data) throws IOException {
        String type = path.endsWith(".zip") ? "application/zip" : path.endsWith(".mp3") ? "audio/mpeg"
                : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- messages

    private JSONObject answer(JSONObject q) throws Exception {
        String name = q.optString("msg", "").trim();
        if (name.isEmpty()) {
            name = q.optString("request", "").trim();
        }
        messages.add(name);
        switch (name) {
            case "register": return register(q);
            case "login": return login(q);
            case "resendmail": return resendMail(q);
            case "forgotpassword": return forgotPassword(q);
            case "changepassword": return changePassword(q);
            case "get_last_position": return getLastPosition(q);
            case "set_last_position": return setLastPosition(q);
            case "sync_data": return syncData(q);
            case "register_device": return registerDevice(q);
            case "get_list_version": return status("success").put("list_version", library.listVersion());
            case "get_books": return status("success").put("books", library.books(baseUrl()));
            case "get_audio": return getAudio(q);
            default: return status("failed");
        }
    }

    private JSONObject register(JSONObject q) throws Exception {
        String email = q.optString("email", "").trim();
        String username = q.optString("username", "").trim();
        if (username.isEmpty()) {
            username = email;
        }
        String password = q.optString("password", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+") || password.length() < 6) {
            return status("failed");
        }
        if (find(username) != null || find(email) != null) {
            return status("exist");
        }
        Account a = new Account(accounts.size() + 1, username, email, q.optString("firstname", "").trim(),
                q.optString("lastname", "").trim(), token(), token().substring(0, 16));
        setPassword(a, password);
        accounts.add(a);
        printVerifyLink(a);
        return status("success");
    }

    private JSONObject login(JSONObject q) throws Exception {
        Account a = find(q.optString("username", ""));
        if (a == null) {
            return new JSONObject().put("response", "notexist").put("msg", "User does not exist.");
        }
        if (!checkPassword(a, q.optString("password", ""))) {
            return new JSONObject().put("response", "failed").put("msg", "Wrong username or password.");
        }
        if (!a.verified) {
            return new JSONObject().put("response", "unverified").put("msg", "Please verify your account.")
                    .put("activationkey", a.activationKey).put("useremail", a.email).put("username", a.username);
        }
        String token = token();
        tokens.put(token, a);
        for (String key : new String[]{"device_token", "push_device_token"}) {
            String device = q.optString(key, "").trim();
            if (!device.isEmpty() && !device.equals("null")) {
                a.devices.add(device);
            }
        }
        return new JSONObject().put("response", "success").put("msg", "success").put("user_id", String.valueOf(a.id))
                .put("username", a.username).put("useremail", a.email).put("firstname", a.firstname)
                .put("lastname", a.lastname).put("accesstoken", token);
    }

    private JSONObject resendMail(JSONObject q) throws Exception {
        Account a = find(q.optString("username", ""));
        if (a == null) {
            a = find(q.optString("useremail", ""));
        }
        String key = q.optString("activationkey", "");
        for (int i = 0; a == null && !key.isEmpty() && i < accounts.size(); i++) {
            a = key.equals(accounts.get(i).activationKey) ? accounts.get(i) : null;
        }
        if (a == null) {
            return status("notexist");
        }
        if (a.verified) {
            return status("already_verified");
        }
        printVerifyLink(a);
        return status("success");
    }

    private JSONObject forgotPassword(JSONObject q) throws Exception {
        Account a = find(q.optString("username", ""));
        if (a == null) {
            return status("notexist");
        }
        System.out.println("[webservice] password reset asked for " + a.username + " (the stand-in sends no mail)");
        return status("success").put("email", a.email);
    }

    private JSONObject changePassword(JSONObject q) throws Exception {
        String token = q.optString("accesstoken", "").trim();
        Account a = token.isEmpty() ? find(q.optString("username", "")) : tokens.get(token);
        if (a == null) {
            return new JSONObject().put("msg", token.isEmpty() ? "User does not exist." : "Invalid session, please login again.")
                    .put("type", token.isEmpty() ? "failed" : "invalid_accesstoken");
        }
        if (!checkPassword(a, q.optString("oldpassword", ""))) {
            return new JSONObject().put("msg", "Old password is incorrect.").put("type", "failed");
        }
        String password = q.optString("newpassword", "");
        if (password.length() < 6) {
            return new JSONObject().put("msg", "Password must contain at least 6 characters.").put("type", "failed");
        }
        setPassword(a, password);
        tokens.values().removeIf(x -> x == a);
        return status("success");
    }

    private JSONObject getLastPosition(JSONObject q) throws Exception {
        Account a = session(q);
        return a == null ? denied(q).put("book_last_read_details", new JSONArray())
                : status("success").put("book_last_read_details", copy(a.positions.values()));
    }

    private JSONObject setLastPosition(JSONObject q) throws Exception {
        Account a = session(q);
        if (a == null) {
            return denied(q);
        }
        JSONArray entries = array(q, "book_last_read_details");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            String book = e == null ? "" : e.optString("book_id", "").trim();
            Long chapter = e == null ? null : number(e.optString("chapter_index", ""));
            if (book.isEmpty() || chapter == null) {
                continue;
            }
            Long scroll = number(e.optString("scroll_percentage", ""));
            a.positions.remove(book);
            a.positions.put(book, new JSONObject().put("book_id", book).put("chapter_index", String.valueOf(Math.max(1, chapter)))
                    .put("scroll_percentage", String.valueOf(scroll == null ? 0 : Math.max(0, scroll)))
                    .put("varta_name", e.optString("varta_name", e.optString("vartaname", ""))));
        }
        return status("success");
    }

    private JSONObject syncData(JSONObject q) throws Exception {
        Account a = session(q);
        if (a == null) {
            return denied(q);
        }
        JSONObject reply = status("success");
        for (Kind k : KINDS) {       // every kind's deletes before the inserts, so a re-added row survives its tombstone
            JSONArray ids = new JSONArray();
            JSONArray list = array(q, k.name() + "_delete");
            for (int i = 0; i < list.length(); i++) {
                JSONObject rec = list.optJSONObject(i);
                String key = rec == null ? null : naturalKey(k, rec);
                if (key != null) {
                    a.rows(k).remove(key);
                    ids.put(rec.optString(k.idKey(), ""));
                }
            }
            reply.put(k.name() + "_delete_ids", ids);
        }
        for (Kind k : KINDS) {
            JSONArray ids = new JSONArray();
            JSONArray list = array(q, k.name() + "_insert");
            for (int i = 0; i < list.length(); i++) {
                JSONObject rec = list.optJSONObject(i);
                String key = rec == null ? null : naturalKey(k, rec);
                if (key != null) {
                    JSONObject row = new JSONObject(rec.toString());
                    String book = bookId(k, rec);
                    row.put(k.bookKey(), book).put(k.prefix() + "userid", String.valueOf(a.id))
                            .put(k.prefix() + "issync", "1").put(k.prefix() + "isdeleted", "0");
                    a.rows(k).remove(key);
                    a.rows(k).put(key, row);
                    ids.put(rec.optString(k.idKey(), ""));
                }
            }
            reply.put(k.name() + "_insert_ids", ids);
        }
        for (Kind k : KINDS) {
            reply.put(k.list(), copy(a.rows(k).values()));
        }
        return reply;
    }

    private JSONObject registerDevice(JSONObject q) throws Exception {
        String device = q.optString("device_token", "").trim();
        if (device.isEmpty() || device.equals("null")) {
            return status("failed");
        }
        Account a = session(q);
        if (a == null && !q.optString("accesstoken", "").trim().isEmpty()) {
            return denied(q);
        }
        Set<String> devices = a == null ? anonymousDevices : a.devices;
        devices.add(device);
        return status("success");
    }

    private JSONObject getAudio(JSONObject q) throws Exception {
        String book = q.optString("book_id", "").trim();
        String chapter = q.optString("chapter_index", "").trim();
        Path mp3 = library.audio(book, chapter);
        return mp3 == null ? status("failed")
                : status("success").put("audio", baseUrl() + "/files/audio/" + book + "/" + mp3.getFileName());
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject status(String value) throws Exception {
        return new JSONObject().put("msg", value).put("type", "success".equals(value) ? "success" : "failed");
    }

    /** No token sent: "failed"; a token nobody holds: "invalid_accesstoken". */
    private static JSONObject denied(JSONObject q) throws Exception {
        return q.optString("accesstoken", "").trim().isEmpty() ? status("failed")
                : new JSONObject().put("msg", "invalid_accesstoken").put("type", "failed");
    }

    private Account session(JSONObject q) {
        String token = q.optString("accesstoken", "").trim();
        return token.isEmpty() ? null : tokens.get(token);
    }

    private Account find(String name) {
        String n = name == null ? "" : name.trim();
        for (Account a : accounts) {
            if (!n.isEmpty() && (a.username.equalsIgnoreCase(n) || a.email.equalsIgnoreCase(n))) {
                return a;
            }
        }
        return null;
    }

    private boolean verifyKey(String key) {
        synchronized (this) {
            for (Account a : accounts) {
                if (!key.isEmpty() && a.verifyKey.equals(key)) {
                    a.verified = true;
                    return true;
                }
            }
            return false;
        }
    }

    private void printVerifyLink(Account a) {
        System.out.println("[webservice] verification link for " + a.username + ": " + baseUrl()
                + "/webservice/verify?key=" + a.verifyKey);
    }

    private void setPassword(Account a, String password) throws Exception {
        a.salt = new byte[16];
        random.nextBytes(a.salt);
        a.hash = hash(a.salt, password);
    }

    private static boolean checkPassword(Account a, String password) throws Exception {
        return MessageDigest.isEqual(a.hash, hash(a.salt, password));
    }

    private static byte[] hash(byte[] salt, String password) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(salt);
        return sha.digest(password.getBytes(StandardCharsets.UTF_8));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** The book id of a sync record: the kind's own book-id field. */
    private static String bookId(Kind k, JSONObject rec) {
        return rec.optString(k.bookKey(), "").trim();
    }

    /** (book, key fields) joined, or null when any part is missing. */
    private static String naturalKey(Kind k, JSONObject rec) {
        StringBuilder key = new StringBuilder(bookId(k, rec));
        if (key.length() == 0) {
            return null;
        }
        for (String field : k.keyFields()) {
            String v = rec.optString(field, "").trim();
            if (v.isEmpty()) {
                return null;
            }
            key.append('\u0001').append(v);
        }
        return key.toString();
    }

    /** The array under key, empty when absent. */
    private static JSONArray array(JSONObject q, String key) {
        JSONArray v = q.optJSONArray(key);
        return v == null ? new JSONArray() : v;
    }

    /** A number in text ("3", "120.6") rounded to a whole number, or null. */
    private static Long number(String text) {
        try {
            return Math.round(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONArray copy(Iterable<JSONObject> rows) {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            try {
                out.put(new JSONObject(row.toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }
}
