package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the SDK vendor's servers (auth check, priority list, zone config, ARPM, Coupang
 * products and their impression pings, event logs, product images): one local HTTPS server
 * (com.sun.net.httpserver) on {@code System.getProperty("stub.ip")} (default 127.0.0.1), port 443,
 * answering every vendor host by path. The stubs build writes {@code stubs/target/hosts} (each host
 * of the property {@code stub.hosts} in stubs/pom.xml mapped to ${stub.ip}), a key pair with a SAN
 * for each host ({@code stubs/target/keystore.p12}) and its certificate ({@code truststore.p12},
 * {@code stub-cert.pem}; password changeit). The sdk tests' argLine passes the hosts file, trust
 * store and {@code -Dstub.keystore}; without that property the key is looked for at
 * stubs/target/keystore.p12 from the working directory or from this class's location.
 *
 * <pre>
 * VendorServer server = VendorServer.start(jsonText);  // or start(new File(..)); stops any running one
 * server.requests()                       // every GET and POST so far: r.method, r.host, r.path,
 *                                         // r.query (raw), r.param("sid"), r.body, r.json()
 * server.requests("/serving/ms3.php")     // those whose path contains the text
 * server.awaitRequest("POST", "/", 5000)  // waits (this thread only) for a match, null on timeout
 * server.clearRequests(); server.stop();  // stop in @After
 * java -cp stubs/target/classes:android-all.jar stub.server.VendorServer data.json   // prints requests
 * </pre>
 *
 * Data file (every key optional; each reply is looked up from the request's parameters, unknown
 * ids get a reply the SDK treats as failure; numbers may be given as numbers or strings):
 * <pre>
 * { "sites": { "APP-KEY": { "preload": true, "arpm": false, "testtool": false,   // missing flag: false
 *       "priority": [ {"adtype": "reward", "zone": "ZONE-ID", "order": 1} ],    // missing: priority_yn "N"
 *       "areas": [ {"area_idx": "ZONE-ID", "area_name": "Main", "adtype": "banner",
 *                   "width": "320", "height": "50"} ] } },                         // ARPM area list
 *   "zones": { "ZONE-ID": [ {"adtype": "NETWORK-UUID", "adcode": "..", "pubid": "", "passback": "",
 *       "advidx": "", "areaidx": "ZONE-ID", "adweight": 100, "order": 1, "width": "320",
 *       "height": "50", "adv_price": "1.0"} ] },  // the `ads` entries; an object instead of the array
 *                                                 // is sent as the whole reply
 *   "coupang": { "SUB-ID": [ {"productName": "..", "productImage": "https://cdn.example/p1.png",
 *       "productPrice": 1000, "productUrl": "https://ad-api.example/click?url=..",
 *       "impressionUrl": "https://ad-api.example/imp?p=1"} ] },
 *   "arpm": { "AREA-IDX": { "ecpm_rev_info": {"ecpm": "..", "rev": ".."}, "change_info": {"imp": 1,
 *       "impValue": 2, "ecpm": 1, "ecpmValue": 3, "rev": 1, "revValue": 4, "region": "KR"},
 *       "area_info": {"area_idx", "area_nm", "cfs_site", "type", "ci_tier", "ci_site_nm", "site_nm",
 *       "op_type": strings, "ad_order", "ad_ecpm", "ad_fill": arrays}, "date": {"sd": "..", "ed": ".."} } } }
 * </pre>
 * Paths (on any vendor host; GET unless said):
 * /api/bidmadAuthCheck.php?sid&amp;uid: {"status":"200","result":{"preload","arpm","testtool"}}; unknown sid: {"status":"404"}.
 * /api/bidmadPriorityInfo.php?sid: {"status":"200","result":{"priority_yn":"Y","priority_info":[{"adtype":..,"ZONE-ID":"order"}]}}.
 * /serving/ms3.php?area_idx&amp;id&amp;ct&amp;ai: {"ads":{"0":entry,"1":..}} for zone area_idx; unknown zone: {"ads":{}}.
 * /api/arpmArea.php, /api/bidmadArpmArea.php ?sid: {"status":"200","result":{"zones":areas}}; unknown sid: {"status":"404"}.
 * /api/arpmInfo.php, /api/bidmadArpmInfo.php ?aidx: {"status":"200", ..the detail's keys}; unknown: {"status":"404"}.
 * /ad?adid&amp;subId, /adReco/?adid&amp;subid&amp;di&amp;size: {"Message":"success","data":[products, at most size]};
 *   unknown subId: {"Message":"fail","data":[]}.
 * A product's impressionUrl: {"Message":"success"}. A product's productImage: a 32x32 grey PNG (whatever it names).
 * Any POST (event logs, any path): 200 {}. Any other GET (other images too): 404 {}.
 * JSON replies are plain ASCII (other characters as JSON unicode escapes), so readers decoding EUC-KR or UTF-8 agree.
 */
public class VendorServer {

    /** One recorded request. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String host, String path, String query, Map<String, String> params, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.params = params;
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** The body parsed as a JSON object (event logs), or null when it is not one. */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return method + " https://" + host + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final JSONObject data;
    private final List<Request> requests = new ArrayList<>();
    private HttpsServer server;
    private ExecutorService executor;
    private Thread keeper;

    private VendorServer(JSONObject data) {
        this.data = data;
    }

    public static VendorServer start(File json) throws IOException {
        return start(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Starts the server with the data file's text. A server still running on the same address in
     * this JVM (even one loaded by another Robolectric sandbox) is stopped first.
     */
    public static synchronized VendorServer start(String json) throws IOException {
        VendorServer s;
        try {
            s = new VendorServer(new JSONObject(json));
        } catch (org.json.JSONException e) {
            throw new IOException("stand-in server data file: " + e.getMessage(), e);
        }
        stopOthers();
        s.listen();
        return s;
    }

    /** Runs a server from the command line until killed, printing each request: VendorServer data.json */
    public static void main(String[] args) throws Exception {
        VendorServer s = start(new File(args[0]));
        System.out.println("VendorServer on " + address() + ":443");
        for (int seen = 0; ; ) {
            Thread.sleep(200);
            List<Request> all = s.requests();
            for (; seen < all.size(); seen++) System.out.println(all.get(seen));
        }
    }

    private static String address() {
        return System.getProperty("stub.ip", "127.0.0.1");
    }

    // Each server has a waiting thread under this name; interrupting it (a JDK call, so it works
    // across class loaders) stops that server.
    private static String keeperName() {
        return "VendorServer-keeper-" + address();
    }

    private static void stopOthers() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (keeperName().equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(3000);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    private void listen() throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore())) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in server key: " + e, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "VendorServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so a forgotten
        // server does not keep the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException ignored) {
            }
            stop();
        }, keeperName());
        keeper.setDaemon(true);
        keeper.start();
    }

    private static File keystore() throws IOException {
        List<File> tried = new ArrayList<>();
        String prop = System.getProperty("stub.keystore");
        if (prop != null) tried.add(new File(prop));
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        tried.add(new File(dir, "stubs/target/keystore.p12"));
        tried.add(new File(dir, "../stubs/target/keystore.p12"));
        tried.add(new File(dir, "target/keystore.p12"));
        try {
            File classes = new File(VendorServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            tried.add(new File(classes.getParentFile(), "keystore.p12"));
        } catch (Exception ignored) {
        }
        for (File f : tried) if (f.isFile()) return f;
        throw new IOException("no stand-in server keystore (build the stubs module first): " + tried);
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        if (keeper != null && keeper != Thread.currentThread()) keeper.interrupt();
        server = null;
        executor = null;
        keeper = null;
    }

    /** Every request so far, in arrival order. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests whose path contains pathPart. */
    public List<Request> requests(String pathPart) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests()) if (r.path.contains(pathPart)) out.add(r);
        return out;
    }

    /** Waits up to timeoutMs for a request with that method (null: any) and path part; null when none came. */
    public Request awaitRequest(String method, String pathPart, long timeoutMs) {
        return awaitRequest(r -> (method == null || method.equals(r.method)) && r.path.contains(pathPart), timeoutMs);
    }

    public Request awaitRequest(Predicate<Request> match, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                for (Request r : requests) if (match.test(r)) return r;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                try {
                    requests.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) host = host.substring(0, host.indexOf(':'));
            Request req = new Request(ex.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                    parseQuery(uri.getRawQuery()), body);
            synchronized (requests) {
                requests.add(req);
                requests.notifyAll();
            }
            Reply reply = "POST".equals(req.method) ? new Reply(200, new JSONObject()) : answer(req);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, JSONObject json) {
            this.code = code;
            this.type = "application/json; charset=EUC-KR";
            this.body = ascii(json.toString()).getBytes(Charset.forName("EUC-KR"));
        }

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private Reply answer(Request r) throws Exception {
        String p = r.path;
        if (p.endsWith("/bidmadAuthCheck.php")) return auth(r.param("sid"));
        if (p.endsWith("/bidmadPriorityInfo.php")) return priority(r.param("sid"));
        if (p.endsWith("/serving/ms3.php")) return zone(r.param("area_idx"));
        if (p.endsWith("/arpmArea.php") || p.endsWith("/bidmadArpmArea.php")) return arpmAreas(r.param("sid"));
        if (p.endsWith("/arpmInfo.php") || p.endsWith("/bidmadArpmInfo.php")) return arpmZone(r.param("aidx"));
        if (p.equals("/ad") || p.startsWith("/adReco")) {
            String subId = r.param("subId") != null ? r.param("subId") : r.param("subid");
            return coupang(subId, r.param("size"));
        }
        if (named(r, "impressionUrl")) return new Reply(200, new JSONObject().put("Message", "success"));
        if (named(r, "productImage")) return new Reply(200, "image/png", Png.GREY);
        return new Reply(404, new JSONObject());
    }

    private JSONObject section(String key) {
        JSONObject o = data.optJSONObject(key);
        return o != null ? o : new JSONObject();
    }

    private JSONObject site(String sid) {
        return sid == null ? null : section("sites").optJSONObject(sid);
    }

    private Reply auth(String sid) throws Exception {
        JSONObject site = site(sid);
        if (site == null) return new Reply(200, new JSONObject().put("status", "404").put("message", "unknown sid"));
        JSONObject result = new JSONObject()
                .put("preload", site.optBoolean("preload"))
                .put("arpm", site.optBoolean("arpm"))
                .put("testtool", site.optBoolean("testtool"));
        return new Reply(200, new JSONObject().put("status", "200").put("result", result));
    }

    private Reply priority(String sid) throws Exception {
        JSONObject site = site(sid);
        if (site == null) return new Reply(200, new JSONObject().put("status", "404").put("message", "unknown sid"));
        JSONArray list = site.optJSONArray("priority");
        JSONObject result = new JSONObject().put("priority_yn", list != null ? "Y" : "N");
        JSONArray info = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject e = list.getJSONObject(i);
                info.put(new JSONObject().put("adtype", e.getString("adtype"))
                        .put(e.getString("zone"), String.valueOf(e.get("order"))));
            }
        }
        result.put("priority_info", info);
        return new Reply(200, new JSONObject().put("status", "200").put("result", result));
    }

    private Reply zone(String zoneId) throws Exception {
        Object z = zoneId == null ? null : section("zones").opt(zoneId);
        if (z instanceof JSONObject) return new Reply(200, (JSONObject) z);
        JSONObject ads = new JSONObject();
        if (z instanceof JSONArray) {
            JSONArray list = (JSONArray) z;
            for (int i = 0; i < list.length(); i++) ads.put(String.valueOf(i), list.get(i));
        }
        return new Reply(200, new JSONObject().put("ads", ads));
    }

    private Reply arpmAreas(String sid) throws Exception {
        JSONObject site = site(sid);
        if (site == null) return new Reply(200, new JSONObject().put("status", "404").put("message", "unknown sid"));
        JSONArray zones = site.optJSONArray("areas");
        JSONObject result = new JSONObject().put("zones", zones != null ? zones : new JSONArray());
        return new Reply(200, new JSONObject().put("status", "200").put("result", result));
    }

    private Reply arpmZone(String aidx) throws Exception {
        JSONObject detail = aidx == null ? null : section("arpm").optJSONObject(aidx);
        if (detail == null) return new Reply(200, new JSONObject().put("status", "404").put("message", "unknown aidx"));
        JSONObject reply = new JSONObject(detail.toString());
        reply.put("status", "200");
        return new Reply(200, reply);
    }

    private Reply coupang(String subId, String size) throws Exception {
        JSONArray products = subId == null ? null : section("coupang").optJSONArray(subId);
        if (products == null) {
            return new Reply(200, new JSONObject().put("Message", "fail").put("data", new JSONArray()));
        }
        int max = products.length();
        try {
            if (size != null) max = Math.min(max, Integer.parseInt(size));
        } catch (NumberFormatException ignored) {
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < max; i++) out.put(products.get(i));
        return new Reply(200, new JSONObject().put("Message", "success").put("data", out));
    }

    /** Whether a Coupang product's field (a URL) names the request's path and query. */
    private boolean named(Request r, String field) {
        String asked = r.path + (r.query == null ? "" : "?" + r.query);
        JSONObject all = section("coupang");
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            JSONArray list = all.optJSONArray(it.next());
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject p = list.optJSONObject(i);
                if (p == null) continue;
                try {
                    URI u = new URI(p.optString(field));
                    String known = u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
                    if (known.equals(asked)) return true;
                } catch (Exception ignored) {
                }
            }
        }
        return false;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Escapes every non-ASCII character as a JSON unicode escape (they only occur inside strings). */
    private static String ascii(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c < 0x7f) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /** A small solid grey PNG, written here (no image library needed). */
    private static final class Png {
        static final byte[] GREY = make(32, 32, 0x99);

        static byte[] make(int w, int h, int grey) {
            byte[] raw = new byte[h * (1 + 3 * w)];
            for (int y = 0; y < h; y++) {
                int row = y * (1 + 3 * w);
                for (int i = 1; i <= 3 * w; i++) raw[row + i] = (byte) grey;
            }
            java.util.zip.Deflater d = new java.util.zip.Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
            java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h)
                    .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", ihdr.array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        }

        static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(t);
            crc.update(data);
            out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
            out.write(t, 0, 4);
            out.write(data, 0, data.length);
            out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
        }
    }
}
