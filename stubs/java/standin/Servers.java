// Stands in for the app's back-end servers: update, push, watch list (transit.example, push*.example) and the Adverticum ad server.
package standin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Servers {
    private static HttpServer server;
    private static volatile boolean updateFail, outdated, pushFail, adFail;
    private static volatile Object[] held;
    private static volatile String advert;
    private static final Map<String, Map<String, Object>> records = new ConcurrentHashMap<>();
    private static final AtomicInteger hits = new AtomicInteger(), adverts = new AtomicInteger();
    private static final Map<String, Object[]> zips = new HashMap<>();

    /**
     * Starts the servers on port 80 of the address the hosts file gives the app's hosts (127.0.0.1), once per JVM;
     * the push server on port 443 (HTTPS), with the key and certificate of the trust store the build made.
     */
    public static synchronized void start() {
        if (server != null) return;
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("transit.example"), 80), 0);
            HttpsServer p = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("push.example"), 443), 0);
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) { keys.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            p.setHttpsConfigurator(new HttpsConfigurator(tls));
            on(s, "/update2/", () -> updateFail, Servers::update);
            on(p, "/update2/push.php", () -> pushFail, Servers::push);
            on(s, "/update2/watchlist.php", () -> false, Servers::watchlist);
            on(s, "/iaur/", () -> adFail, x -> send(x, 200, "text/plain; charset=ISO-8859-1", UUID.randomUUID().toString().getBytes(ISO_8859_1)));
            on(s, "/ia/", () -> adFail, Servers::advert);
            on(s, "/ad/", () -> adFail, x -> file(x, "stubs/sample/ad/" + new File(x.getRequestURI().getPath()).getName(), "image/png"));
            on(s, "/track/", () -> adFail, x -> send(x, 200, "text/plain", ("" + hits.incrementAndGet()).getBytes(UTF_8)));
            ExecutorService daemons = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
            s.setExecutor(daemons);
            p.setExecutor(daemons);
            daemons.submit(s::start).get(); // started from a daemon thread, so the dispatcher thread is a daemon too
            daemons.submit(p::start).get();
            server = s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Back to the defaults: nothing fails, the sample's version is held, no push records, adverts alternate, no hits. */
    public static void reset() {
        updateFail = outdated = pushFail = adFail = false;
        held = null;
        advert = null;
        records.clear();
        hits.set(0);
        adverts.set(0);
    }

    public static void setUpdateFailing(boolean failing) { updateFail = failing; }

    public static void setAppOutdated(boolean outdated) { Servers.outdated = outdated; }

    /** The update server holds this version (its zip's `version` row says so) instead of the sample's. */
    public static void setHeldVersion(int version, String date) { held = new Object[] {version, date}; }

    public static void setPushFailing(boolean failing) { pushFail = failing; }

    /** The push record of a token: "updatePush", "favoritesPush" (Boolean), "routes" (List of String); null if none. */
    public static Map<String, Object> pushRecord(String token) { return records.get(token); }

    /** "text" or "image" (stubs/sample/ad/NAME.json); null alternates, starting with text. */
    public static void setAdvert(String name) { advert = name; }

    public static void setAdFailing(boolean failing) { adFail = failing; }

    public static int trackHits() { return hits.get(); }

    private interface Handler { void handle(HttpExchange x) throws Exception; }

    private static void on(HttpServer s, String path, BooleanSupplier failing, Handler h) {
        s.createContext(path, x -> {
            try {
                if (failing.getAsBoolean()) send(x, 500, "text/html", "<h1>500 Internal Server Error</h1>".getBytes(UTF_8));
                else h.handle(x);
            } catch (Exception e) {
                e.printStackTrace();
                send(x, 500, "text/plain", e.toString().getBytes(UTF_8));
            }
        });
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) x.getResponseBody().write(body);
        x.close();
    }

    private static void file(HttpExchange x, String path, String type) throws IOException {
        File f = new File(path);
        if (f.isFile()) send(x, 200, type, Files.readAllBytes(f.toPath()));
        else send(x, 404, "text/plain", "Not found".getBytes(UTF_8));
    }

    private static Map<String, String> form(String s, Charset cs) {
        Map<String, String> m = new HashMap<>();
        for (String p : s == null ? new String[0] : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), cs), URLDecoder.decode(p.substring(i + 1), cs));
        }
        return m;
    }

    private static Map<String, String> body(HttpExchange x) throws IOException {
        return form(new String(x.getRequestBody().readAllBytes(), ISO_8859_1), ISO_8859_1);
    }

    // update server: index.php?action=list&current=N answers {} / {"newMarketVersion":1} / {date, file, size}; the file is the zip
    private static void update(HttpExchange x) throws Exception {
        Object[] z = zip();
        String name = "gtfs-" + z[2] + ".zip", path = x.getRequestURI().getPath();
        if (path.endsWith("/" + name)) { send(x, 200, "application/zip", (byte[]) z[0]); return; }
        if (!path.endsWith("/index.php")) { send(x, 404, "text/plain", "Not found".getBytes(UTF_8)); return; }
        String current = form(x.getRequestURI().getRawQuery(), UTF_8).get("current");
        String json = outdated ? "{\"newMarketVersion\":1}" : String.valueOf(z[2]).equals(current) ? "{}"
                : new JSONObject().put("date", z[1]).put("file", name).put("size", ((byte[]) z[0]).length).toString();
        send(x, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    // {zip bytes, date, version} of the held version; built once per version (needs Robolectric: android SQLite)
    private static Object[] zip() throws IOException {
        Object[] held = Servers.held;
        synchronized (zips) {
            String key = held == null ? "sample" : held[0] + " " + held[1];
            if (zips.containsKey(key)) return zips.get(key);
            File dir = SampleDatabase.build(Files.createTempDirectory("update").toFile());
            SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "drouteext-gtfs.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (held != null) db.execSQL("UPDATE version SET version = ?, date = ?", held);
            Cursor c = db.rawQuery("SELECT date, version FROM version", null);
            c.moveToFirst();
            Object[] z = {null, c.getString(0), c.getLong(1)};
            c.close();
            db.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (File f : dir.listFiles()) {
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    Files.copy(f.toPath(), zip);
                    f.delete();
                }
            }
            dir.delete();
            z[0] = out.toByteArray();
            zips.put(key, z);
            return z;
        }
    }

    // push.php: per token the updatePush / favoritesPush flags and the routes; newToken moves record `value` to `token`
    private static void push(HttpExchange x) throws IOException {
        Map<String, String> f = body(x);
        String token = f.get("token"), type = f.get("type"), value = f.getOrDefault("value", "");
        synchronized (records) {
            if ("newToken".equals(type)) {
                Map<String, Object> r = records.remove(value);
                if (r != null) records.put(token, r);
            } else {
                Map<String, Object> r = new HashMap<>(records.getOrDefault(token, Map.of("updatePush", false, "favoritesPush", false, "routes", List.of())));
                r.put(type, "1".equals(f.get("enabled")) || "true".equals(f.get("enabled")));
                if ("favoritesPush".equals(type)) r.put("routes", value.isEmpty() ? List.of() : List.of(value.split(";")));
                records.put(token, Map.copyOf(r));
            }
        }
        send(x, 200, "text/plain", "OK".getBytes(UTF_8));
    }

    // watchlist.php: the sample notices about one of the routes `f` (;-joined) newer than `ld`; each is dated `daysAgo` days before now
    private static void watchlist(HttpExchange x) throws Exception {
        Map<String, String> f = body(x);
        List<String> routes = Arrays.asList(f.getOrDefault("f", "").split(";"));
        String ld = f.getOrDefault("ld", "0");
        JSONArray notices = new JSONArray(Files.readString(Path.of("stubs/sample/watchlist.json"))), out = new JSONArray();
        for (int i = 0; i < notices.length(); i++) {
            JSONObject n = notices.getJSONObject(i);
            JSONArray about = (JSONArray) n.remove("routes");
            n.put("date", LocalDateTime.now().minusDays((Integer) n.remove("daysAgo")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            boolean concerns = false;
            for (int j = 0; j < about.length(); j++) concerns |= routes.contains(about.getString(j));
            if (concerns && n.getString("date").compareTo(ld) > 0) out.put(n);
        }
        send(x, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
    }

    // /ia/: an advert from stubs/sample/ad/ (the form userid, zoneid, appid, types=TEXT,IMAGE allows both kinds)
    private static void advert(HttpExchange x) throws IOException {
        String name = advert;
        if (name == null) name = adverts.getAndIncrement() % 2 == 0 ? "text" : "image";
        file(x, "stubs/sample/ad/" + name + ".json", "application/json; charset=utf-8");
    }
}
