// Stands in for the app's servers, which can't be had here: the video/user API and login API
// (routes in ApiRoutes), the media host with its S3-style upload, and the geocoding answer.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An HTTP server on this machine with its state in memory. Start it alone with
 * {@code java -cp <classes>:<gson jar> server.ApiServer [port]} (or -Dfala.server.port; 0 = a free
 * port), or from tests with {@link #start(int)}. The seed is read from -Dfala.server.seed, the
 * class path resource /server/seed.json, or stubs/server/seed.json under the working directory.
 */
public class ApiServer {
    /** The key that the IM stand-in checks signatures with (its property and default). */
    static final String IM_SECRET = System.getProperty("im.sign.key", "fala-im-stand-in");

    interface Handler {
        JsonElement handle(Req r) throws Exception;
    }

    /** An error answered as HTTP status with a JSON {"error": "...", "code": n} body. */
    static class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int status, String message) {
            this(status, status, message);
        }

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One API request: path arguments, query, form or JSON body, and the caller. */
    class Req {
        final String method, base, bearer, device;
        final List<String> args = new ArrayList<>();
        final Map<String, String> query, form;
        final JsonObject json;

        Req(String method, String base, String bearer, String device, Map<String, String> query,
            Map<String, String> form, JsonObject json) {
            this.method = method;
            this.device = device;
            this.base = base;
            this.bearer = bearer;
            this.query = query;
            this.form = form;
            this.json = json;
        }

        String arg(int i) {
            return args.get(i);
        }

        long argLong(int i) {
            try {
                return Long.parseLong(args.get(i));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "no such id: " + args.get(i));
            }
        }

        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        int count() {
            String c = q("count");
            int n = c == null ? 10 : intField("count", c);
            return n <= 0 ? 10 : Math.min(n, 50);
        }

        /** A form field, else a JSON body member, else a query parameter. */
        String field(String name) {
            String v = form.get(name);
            if (v == null && ServerState.has(json, name)) {
                v = json.get(name).isJsonPrimitive() ? json.get(name).getAsString() : json.get(name).toString();
            }
            if (v == null) {
                v = query.get(name);
            }
            return v;
        }

        String required(String name) {
            String v = field(name);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(422, name + " is required");
            }
            return v.trim();
        }

        /** The caller's token record; 401 when there is no valid bearer token. */
        ServerState.Token token() {
            ServerState.Token t = bearer == null ? null : state.tokens.get(bearer);
            if (t == null || !state.users.containsKey(t.userId)) {
                throw new ApiError(401, "invalid or missing token");
            }
            return t;
        }

        ServerState.User user() {
            return state.users.get(token().userId);
        }

        /** The caller, who must have signed in with an account (not as a tourist). */
        ServerState.User member() {
            ServerState.User u = user();
            if (u.tourist) {
                throw new ApiError(403, "sign in first");
            }
            return u;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    final ServerState state;

    private ApiServer(int port, JsonObject seed) throws IOException {
        state = new ServerState(seed);
        ApiRoutes.register(this);
        String host = System.getProperty("fala.server.host");
        InetAddress address = host == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(address, port), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on the port (0 = a free one) with the seed data. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, loadSeed());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code mailed to this address (there is no mail here), or null. */
    public String mailedCode(String email) {
        synchronized (state) {
            String[] c = state.codes.get(email == null ? null : email.toLowerCase());
            return c == null ? null : c[0];
        }
    }

    /** The feedback the server has received, oldest first: user_id, content, images, contact. */
    public JsonArray feedback() {
        synchronized (state) {
            JsonArray all = new JsonArray();
            for (JsonObject f : state.feedback) {
                all.add(f.deepCopy());
            }
            return all;
        }
    }

    /** Publishes a release, as the app's operators do: settings/version answers it from now on. */
    public void publishVersion(int versionCode, int forceCode, String versionName, String description) {
        synchronized (state) {
            JsonObject v = state.seed.getAsJsonObject("version");
            v.addProperty("version_code", versionCode);
            v.addProperty("force_code", forceCode);
            v.addProperty("version_name", versionName);
            v.addProperty("description", description);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("fala.server.port", "8080"));
        ApiServer server = start(port);
        System.out.println("API server listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    /** The IM identifier of a user, which the IM stand-in logs in with. */
    public static String imAccount(long userId) {
        return "u" + userId;
    }

    /** The IM signature of an identifier: HMAC-SHA256 of it with the IM key, lower-case hex. */
    public static String imSign(String account) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(IM_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal(account.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether sign is the signature this server gives the identifier. */
    public static boolean verifyImSign(String account, String sign) {
        return account != null && sign != null && MessageDigest.isEqual(
                imSign(account).getBytes(StandardCharsets.UTF_8), sign.getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject loadSeed() throws IOException {
        String path = System.getProperty("fala.server.seed");
        InputStream in = path != null ? Files.newInputStream(new File(path).toPath())
                : ApiServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            in = Files.newInputStream(new File("stubs/server/seed.json").toPath());
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    // ---- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            String method = ex.getRequestMethod();
            if (host != null && host.startsWith(ServerState.BUCKET + ".")) {
                objectRequest(ex, decode(path), base);
            } else if (path.startsWith(ServerState.BUCKET + "/")) {
                objectRequest(ex, decode(path.substring(ServerState.BUCKET.length() + 1)), base);
            } else if (path.equals("maps/api/geocode/json")) {
                send(ex, 200, "application/json", geocode(params(ex.getRequestURI().getRawQuery())).toString());
            } else if (method.equals("GET") && (path.startsWith("pages/") || path.startsWith("share/"))) {
                page(ex, path.split("/"), base);
            } else {
                api(ex, method, path, base);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, new ApiError(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String method, String path, String base) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = type != null && type.contains("x-www-form-urlencoded")
                ? params(body) : new HashMap<>();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        try {
            JsonObject json = null;
            if (form.isEmpty() && body.trim().startsWith("{")) {
                json = new JsonParser().parse(body).getAsJsonObject();
            }
            String device = ex.getRequestHeaders().getFirst("DeviceID");
            device = device != null ? device : ex.getRequestHeaders().getFirst("udid");
            Req req = new Req(method, base, bearer, device, params(ex.getRequestURI().getRawQuery()), form, json);
            String[] segs = path.split("/");
            Route match = null;
            boolean pathKnown = false;
            for (Route r : routes) {
                if (r.parts.length != segs.length) {
                    continue;
                }
                boolean ok = true;
                for (int i = 0; i < segs.length && ok; i++) {
                    ok = r.parts[i].equals("*") || r.parts[i].equals(segs[i]);
                }
                if (ok) {
                    pathKnown = true;
                    if (r.method.equals(method)) {
                        match = r;
                        for (int i = 0; i < segs.length; i++) {
                            if (r.parts[i].equals("*")) {
                                req.args.add(decode(segs[i]));
                            }
                        }
                        break;
                    }
                }
            }
            if (match == null) {
                throw new ApiError(pathKnown ? 405 : 404, "no route for " + method + " /" + path);
            }
            JsonElement result;
            synchronized (state) {
                result = match.handler.handle(req);
            }
            if (result == null) {
                ex.sendResponseHeaders(204, -1);
            } else {
                send(ex, 200, "application/json; charset=utf-8", result.toString());
            }
        } catch (ApiError e) {
            sendError(ex, e);
        } catch (IllegalStateException | NumberFormatException | com.google.gson.JsonParseException e) {
            sendError(ex, new ApiError(422, "bad field: " + e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            sendError(ex, new ApiError(500, String.valueOf(e)));
        }
    }

    static int intField(String name, String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(422, name + " must be a number");
        }
    }

    private static void sendError(HttpExchange ex, ApiError e) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", e.getMessage());
        o.addProperty("code", e.code);
        send(ex, e.status, "application/json; charset=utf-8", o.toString());
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decodeParam(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decodeParam(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    /** A path segment: '+' is itself. */
    static String decode(String s) {
        return decodeParam(s.replace("+", "%2B"));
    }

    /** A query or form value: '+' is a space. */
    static String decodeParam(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---- media files and the S3-style upload (bucket "media": /media/<key>, or host media.<host>)

    private void objectRequest(HttpExchange ex, String key, String base) throws IOException {
        String method = ex.getRequestMethod();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if (method.equals("GET") || method.equals("HEAD")) {
            byte[] data;
            synchronized (state) {
                data = state.objects.get(key);
            }
            if (data == null) {
                s3Error(ex, 404, "NoSuchKey", "no such object: " + key);
            } else {
                serveBytes(ex, key, data);
            }
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        synchronized (state) {
            ServerState.Credential cred = s3Credential(ex, key);
            if (cred == null) {
                s3Error(ex, 403, "AccessDenied", "credentials not issued for this key");
                return;
            }
            String uploadId = q.get("uploadId");
            ServerState.Multipart mp = uploadId == null ? null : state.uploads.get(uploadId);
            if (uploadId != null && (mp == null || !mp.key.equals(key))) {
                s3Error(ex, 404, "NoSuchUpload", "no such upload: " + uploadId);
                return;
            }
            if (method.equals("PUT") && mp == null) {
                byte[] data = unchunk(ex, body);
                state.objects.put(key, data);
                ex.getResponseHeaders().set("ETag", etag(data));
                ex.sendResponseHeaders(200, -1);
            } else if (method.equals("PUT")) {
                byte[] data = unchunk(ex, body);
                // S3 accepts part numbers only from 1 to 10000 and needs each part but the last to
                // be at least 5 MiB. This stores a part under any number that parses, at any size.
                mp.parts.put(Integer.parseInt(q.get("partNumber")), data);
                ex.getResponseHeaders().set("ETag", etag(data));
                ex.sendResponseHeaders(200, -1);
            } else if (method.equals("POST") && q.containsKey("uploads")) {
                ServerState.Multipart m = new ServerState.Multipart();
                m.key = key;
                m.credential = cred.key;
                String id = ServerState.randomHex(12);
                state.uploads.put(id, m);
                send(ex, 200, "application/xml", xml("InitiateMultipartUploadResult",
                        "<Bucket>" + ServerState.BUCKET + "</Bucket><Key>" + key + "</Key><UploadId>" + id + "</UploadId>"));
            } else if (method.equals("POST") && mp != null) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                // Only the part numbers are read from the completion XML, and the parts are joined
                // in the order listed. S3 also compares each listed ETag with the stored part and
                // rejects a list that is not in ascending order, and neither check is made here.
                Matcher m = Pattern.compile("<PartNumber>\\s*(\\d+)\\s*</PartNumber>")
                        .matcher(new String(body, StandardCharsets.UTF_8));
                int parts = 0;
                while (m.find()) {
                    byte[] part = mp.parts.get(Integer.parseInt(m.group(1)));
                    if (part == null) {
                        s3Error(ex, 400, "InvalidPart", "part " + m.group(1) + " was not uploaded");
                        return;
                    }
                    all.write(part);
                    parts++;
                }
                state.objects.put(key, all.toByteArray());
                state.uploads.remove(uploadId);
                // The "-N" ETag is the MD5 of the whole joined object. S3's multipart ETag is the
                // MD5 of the parts' concatenated binary MD5s, so for the same parts the hex
                // differs from S3's.
                send(ex, 200, "application/xml", xml("CompleteMultipartUploadResult",
                        "<Location>" + ServerState.mediaUrl(base, key) + "</Location><Bucket>" + ServerState.BUCKET
                                + "</Bucket><Key>" + key + "</Key><ETag>\"" + ServerState.hex(ServerState.digest("MD5",
                                all.toByteArray())) + "-" + parts + "\"</ETag>"));
            } else if (method.equals("DELETE")) {
                if (mp != null) {
                    state.uploads.remove(uploadId);
                } else {
                    state.objects.remove(key);
                }
                ex.sendResponseHeaders(204, -1);
            } else {
                s3Error(ex, 405, "MethodNotAllowed", method + " is not allowed here");
            }
        }
    }

    /**
     * The issued credential the request is signed with (SigV4 "Credential=KEY/..." or SigV2
     * "AWS KEY:..."), if its session token matches and the key was issued with it.
     */
    private ServerState.Credential s3Credential(HttpExchange ex, String key) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null) {
            return null;
        }
        // Only the access key id is taken from the Authorization header, and then the session
        // token and the key's scope are checked. Unlike S3, which recomputes the SigV4 or SigV2
        // signature from the request and the secret and also checks its date, this verifies
        // neither, so any signature text after the key id passes.
        Matcher m = Pattern.compile("Credential=([^/,\\s]+)/|^AWS ([^:\\s]+):").matcher(auth);
        if (!m.find()) {
            return null;
        }
        ServerState.Credential c = state.credentials.get(m.group(1) != null ? m.group(1) : m.group(2));
        String token = ex.getRequestHeaders().getFirst("x-amz-security-token");
        return c != null && c.token.equals(token) && c.keys.contains(key) ? c : null;
    }

    /** The payload of an aws-chunked body ("size;chunk-signature=...\r\ndata\r\n" ... "0;..."). */
    private static byte[] unchunk(HttpExchange ex, byte[] body) {
        String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (!(sha != null && sha.startsWith("STREAMING-")) && !(enc != null && enc.contains("aws-chunked"))) {
            return body;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int eol = pos;
            while (eol + 1 < body.length && !(body[eol] == '\r' && body[eol + 1] == '\n')) {
                eol++;
            }
            String header = new String(body, pos, eol - pos, StandardCharsets.US_ASCII);
            // The chunk signature after ';' is dropped unread. S3 checks each chunk's signature
            // against the one before it, so a chunk with a wrong signature is stored here but
            // rejected there.
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(body, eol + 2, size);
            pos = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) {
        return "\"" + ServerState.hex(ServerState.digest("MD5", data)) + "\"";
    }

    private static String xml(String root, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root
                + " xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\">" + inner + "</" + root + ">";
    }

    private static void s3Error(HttpExchange ex, int status, String code, String message) throws IOException {
        // RequestId is always "0" here, whereas S3 gives each request its own id and also adds a
        // HostId to its error XML.
        send(ex, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code
                + "</Code><Message>" + message + "</Message><RequestId>0</RequestId></Error>");
    }

    /** Serves stored bytes, honouring a single "Range: bytes=a-b" as players and caches send. */
    private static void serveBytes(HttpExchange ex, String key, byte[] data) throws IOException {
        String type = key.endsWith(".png") ? "image/png" : key.endsWith(".mp4") ? "video/mp4"
                : key.endsWith(".jpg") || key.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", etag(data));
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m == null || !m.matches() || data.length == 0) {
            send(ex, 200, type, data);
            return;
        }
        long start, end = data.length - 1;
        if (m.group(1).isEmpty()) {
            start = Math.max(0, data.length - Long.parseLong(m.group(2)));
        } else {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
        }
        if (start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, part, 0, part.length);
        send(ex, 206, type, part);
    }

    // ---- geocoding (the shape LocationIntentService reads) and plain pages

    /** The country whose box in the seed holds the point, as a geocoding answer. */
    private JsonObject geocode(Map<String, String> q) {
        // Unlike the Google Geocoding API, which needs a key and returns addresses down to street
        // level, this reads only latlng and answers at most one country-level result. That result
        // is the first seed country whose box, read as [minLat, minLng, maxLat, maxLng], holds the
        // point.
        JsonObject o = new JsonObject();
        JsonArray results = new JsonArray();
        o.add("results", results);
        double lat, lng;
        try {
            String[] ll = q.get("latlng").split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (Exception e) {
            o.addProperty("status", "INVALID_REQUEST");
            return o;
        }
        for (JsonElement e : state.seed.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray box = c.getAsJsonArray("box");
            if (lat >= box.get(0).getAsDouble() && lng >= box.get(1).getAsDouble()
                    && lat <= box.get(2).getAsDouble() && lng <= box.get(3).getAsDouble()) {
                JsonObject comp = new JsonObject();
                comp.addProperty("long_name", c.get("name_en").getAsString());
                comp.addProperty("short_name", c.get("code").getAsString());
                JsonArray types = new JsonArray();
                types.add("country");
                types.add("political");
                comp.add("types", types);
                JsonArray comps = new JsonArray();
                comps.add(comp);
                JsonObject r = new JsonObject();
                r.addProperty("formatted_address", c.get("name_en").getAsString());
                r.add("address_components", comps);
                results.add(r);
                break;
            }
        }
        o.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        return o;
    }

    private void page(HttpExchange ex, String[] p, String base) throws IOException {
        String title = null, text = "";
        synchronized (state) {
            JsonObject pages = state.seed.getAsJsonObject("pages");
            if (p[0].equals("pages") && p.length == 2 && pages.has(p[1])) {
                title = p[1];
                text = pages.get(p[1]).getAsString();
            } else if (p.length == 3 && p[1].equals("video") && p[2].matches("\\d+")) {
                ServerState.Video v = state.videos.get(Long.parseLong(p[2]));
                if (v != null && ServerState.visible(v, null)) {
                    title = v.title;
                    text = "<img src=\"" + ServerState.mediaUrl(base, v.thumb) + "\"><p><a href=\""
                            + ServerState.mediaUrl(base, v.video) + "\">video</a></p>";
                }
            } else if (p.length == 3 && p[1].equals("user") && p[2].matches("\\d+")) {
                ServerState.User u = state.users.get(Long.parseLong(p[2]));
                if (u != null && !u.tourist) {
                    title = u.nickname;
                    text = "<p>" + esc(u.description) + "</p>";
                }
            }
        }
        if (title == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
        } else {
            send(ex, 200, "text/html; charset=utf-8", "<html><head><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1>" + text + "</body></html>");
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
