/*
 * Stand-in for the servers the app talks to: its backend API hosts (api.studio-app.example,
 * api.app.example and the others listed in stubs/server/hosts), the live long-poll hosts on
 * port 9001, and the Aliyun OSS bucket img-alritia (img-alritia.oss-cn-shanghai.aliyuncs.com).
 * One JDK-only program on com.sun.net.httpserver, listening on 127.0.0.1:
 *   443  HTTPS, key and self-signed certificate in target/stub-server.p12 (password changeit;
 *        made with keytool when missing, every name of the hosts file in its SubjectAltName;
 *        -Dstub.keystore=... overrides the path). The same file is the clients' trust store.
 *   80   HTTP, the same handlers;
 *   9001 HTTPS, the same key: the live long-poll host (Live).
 * Answers are built from stubs/server/data.json, from what the request sends and from what earlier
 * requests stored while it runs; API answers use the app's envelope
 * {"retCode","retMsg","data","totalPage","totalCount"} (retCode "10000" = ok). A request that
 * sends an accessToken the server doesn't know gets retCode "10002" on every endpoint. Server pages
 * (Pages.PAGES) answer plain HTML. The endpoints of each part live in a class of their own
 * (Accounts, ...), which adds its routes in its register method.
 * Clients find it through -Djdk.net.hosts.file=stubs/server/hosts and
 * -Djavax.net.ssl.trustStore=target/stub-server.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * -Djavax.net.ssl.trustStoreType=PKCS12.
 *
 * Start it by hand from the project root (binding 443 and 80 needs root):
 *   mvn test-compile && java -cp target/test-classes stubserver.StubServer
 * The tests start it as `java -cp target/test-classes stubserver.StubServer` before their first
 * HTTPS connection (the default trust store is read once and must already exist); a port already
 * bound elsewhere, e.g. by a server started by hand, is taken as served.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    static final String OK = "10000";
    static final String PASSWORD = "changeit";
    static final String BUCKET = "img-alritia";
    static final String OSS_REGION_HOST = "oss-cn-shanghai.aliyuncs.com";
    static final Path DATA_FILE = Path.of("stubs/server/data.json");
    static final Path HOSTS_FILE = Path.of(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts"));
    static final DateTimeFormatter ISO_UTC =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    static final SecureRandom RANDOM = new SecureRandom();

    /** What data.json holds, read at start. */
    static Map<String, Object> data;

    /** API endpoints by path, on every API host, any method. Add one line per endpoint. */
    static final Map<String, Handler> ROUTES = new LinkedHashMap<>();

    /** Endpoints that answer a file of their own type (bytes, not JSON), by path. */
    static final Map<String, java.util.function.Function<Request, Reply>> FILES = new LinkedHashMap<>();

    /** Lists are paged by pageNum (from 0, as the app counts), this many items a page. */
    static final int PAGE_SIZE = 5;

    static void register() {
        ROUTES.put("/init.json", req -> ok(data.get("init")));
        ROUTES.put("/common/alioss/distribute_token.htm", StubServer::distributeToken);
        Accounts.register();
        Pages.register();
        Content.register();
        Audio.register();
        My.register();
        Live.register();
        Tasks.register();
        Money.register();
        Shop.register();
        Messages.register();
        Home.register();
        Videos.register();
        Busywork.register();
        Articles.register();
        Tools.register();
        Reports.register();
        Update.register();
        Search.register();
        Favorites.register();
    }

    /** OSS credentials handed out, by security token. */
    static final Map<String, Credentials> ossTokens = new ConcurrentHashMap<>();
    /** Objects of the bucket, by key. */
    static final Map<String, OssObject> ossObjects = new ConcurrentHashMap<>();

    private static boolean started;
    private static final List<HttpServer> servers = new ArrayList<>();

    public static void main(String[] args) throws InterruptedException {
        start();
        if (servers.isEmpty()) {
            log("every port is served by another process; nothing to do");
            return;
        }
        Thread.currentThread().join();
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            data = Json.parseObject(Files.readString(DATA_FILE, UTF_8));
            register();
            Path keystore = Path.of(System.getProperty("stub.keystore", "target/stub-server.p12"));
            if (!Files.exists(keystore)) {
                makeKeystore(keystore);
            }
            serve(443, sslContext(keystore), ex -> handle(ex, false));
            serve(80, null, ex -> handle(ex, false));
            serve(9001, sslContext(keystore), ex -> handle(ex, true));
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
        started = true;
    }

    // ---------------------------------------------------------------- API endpoints

    static Map<String, Object> distributeToken(Request req) {
        Instant expires = Instant.now().plus(1, ChronoUnit.HOURS);
        Credentials c = new Credentials("STS." + randomText(24), randomText(32), randomText(96), expires);
        ossTokens.put(c.securityToken(), c);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("accessKeyId", c.accessKeyId());
        d.put("accessKeySecret", c.accessKeySecret());
        d.put("securityToken", c.securityToken());
        d.put("expiration", ISO_UTC.format(expires));
        return ok(d);
    }

    // ---------------------------------------------------------------- envelopes

    static Map<String, Object> ok(Object data) {
        return envelope(OK, "success", data, 0, 0);
    }

    static Map<String, Object> fail(String code, String message) {
        return envelope(code, message, null, 0, 0);
    }

    /** Page pageNum (from 0, default 0) of items, with the total page and item counts. */
    static Map<String, Object> paged(List<?> items, Request req) {
        String number = req.params().getOrDefault("pageNum", "0");
        if (!number.matches("-?\\d{1,9}")) {
            throw new Fail("40001", "页码错误");
        }
        int pageNum = Math.max(0, Integer.parseInt(number));
        int from = Math.min(items.size(), pageNum * PAGE_SIZE);
        List<?> page = new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
        return envelope(OK, "success", page, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE, items.size());
    }

    /** The objects of a list of data.json, e.g. list("users"); empty when it has none. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(String name) {
        Object list = data.get(name);
        return list == null ? new ArrayList<>() : (List<Map<String, Object>>) list;
    }

    /** An item's "id" as text, as requests name it. */
    static String id(Map<String, Object> item) {
        return String.valueOf(item.get("id"));
    }

    /** The object of a data.json list whose "id" is id, or Fail 40004 when there is none. */
    static Map<String, Object> byId(String name, String id) {
        for (Map<String, Object> item : list(name)) {
            if (String.valueOf(item.get("id")).equals(id)) {
                return item;
            }
        }
        throw new Fail("40004", "内容不存在");
    }

    /** A required parameter, or Fail 40001 with message when it is missing or empty. */
    static String param(Request req, String name, String message) {
        String value = req.params().get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Fail("40001", message);
        }
        return value.trim();
    }

    static Map<String, Object> envelope(String code, String message, Object data, long totalPage, long totalCount) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("retCode", code);
        m.put("retMsg", message);
        m.put("data", data);
        m.put("totalPage", totalPage);
        m.put("totalCount", totalCount);
        return m;
    }

    // ---------------------------------------------------------------- dispatch

    static void handle(HttpExchange ex, boolean live) {
        String method = ex.getRequestMethod();
        String host = hostOf(ex);
        String path = ex.getRequestURI().getPath();
        log(method + " " + host + " " + path);
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Request req = new Request(method, host, path, params(ex, body), ex.getRequestHeaders(), body);
            if (live) {
                reply = Live.longPoll(req);
            } else if (host.endsWith("." + OSS_REGION_HOST) || host.equals(OSS_REGION_HOST)) {
                reply = oss(req);
            } else {
                reply = api(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, fail("50000", "Stub server error: " + e));
        }
        try {
            Headers h = ex.getResponseHeaders();
            if (reply.contentType() != null) {
                h.set("Content-Type", reply.contentType());
            }
            reply.headers().forEach(h::set);
            ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) {
                ex.getResponseBody().write(reply.body());
            }
        } catch (IOException e) {
            log("could not answer: " + e);
        } finally {
            ex.close();
        }
        log(method + " " + host + " " + path + " -> " + reply.code());
    }

    static Reply api(Request req) throws Exception {
        Handler handler = ROUTES.get(req.path());
        Pages.Page page = Pages.PAGES.get(req.path());
        // Like the backend's login filter, an unknown token is refused before the path is looked up.
        String token = req.params().get("accessToken");
        if (token != null && Accounts.userOf(token) == null) {
            return page != null ? Pages.html(Pages.expired(req)) : json(200, fail(Accounts.EXPIRED, "账户已过期，请重新登录"));
        }
        if (FILES.containsKey(req.path())) {
            try {
                return FILES.get(req.path()).apply(req);
            } catch (Fail f) {
                return json(404, fail(f.code, f.getMessage()));
            }
        }
        if (handler == null && page == null) {
            Reply file = req.path().startsWith("/img/") ? Pages.image(req.path()) : Audio.file(req.path());
            return file != null ? file : json(404, fail("40400", "No such endpoint: " + req.path()));
        }
        try {
            return page != null ? Pages.html(page.render(req)) : json(200, handler.handle(req));
        } catch (Fail f) {
            return page != null ? Pages.html(Pages.failed(f.getMessage())) : json(200, fail(f.code, f.getMessage()));
        }
    }

    static Reply json(int code, Object body) {
        return new Reply(code, "application/json;charset=UTF-8", Json.write(body).getBytes(UTF_8), Map.of());
    }

    // ---------------------------------------------------------------- OSS

    /** The bucket, addressed virtual-hosted style: https://img-alritia.oss-cn-shanghai.aliyuncs.com/key. */
    static Reply oss(Request req) throws Exception {
        String requestId = randomHex(12);
        if (!req.host().equals(BUCKET + "." + OSS_REGION_HOST)) {
            return ossError(404, "NoSuchBucket", "The specified bucket does not exist.", req, requestId);
        }
        String key = req.path().substring(1);
        if (key.isEmpty()) {
            return ossError(400, "InvalidObjectName", "The object key is empty.", req, requestId);
        }
        switch (req.method()) {
            case "PUT": {
                // Unlike OSS, which checks the request's signature in the Authorization header
                // against the access key secret, this stub accepts any PUT whose
                // x-oss-security-token was handed out by distributeToken and has not yet expired.
                // Neither the signature nor the access key id is looked at.
                Credentials c = ossTokens.get(String.valueOf(req.headers().getFirst("x-oss-security-token")));
                if (c == null) {
                    return ossError(403, "InvalidAccessKeyId", "The security token you provided is invalid.", req, requestId);
                }
                if (c.expires().isBefore(Instant.now())) {
                    return ossError(403, "SecurityTokenExpired", "The security token you provided has expired.", req, requestId);
                }
                String etag = "\"" + HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(req.body())) + "\"";
                String type = req.headers().getFirst("Content-Type");
                // Objects live only in this in-memory map, so they are gone once the process
                // stops, unlike objects stored in OSS. A second PUT to the same key replaces the
                // first, as in OSS.
                ossObjects.put(key, new OssObject(req.body(), type == null ? "application/octet-stream" : type, etag));
                return new Reply(200, null, new byte[0], Map.of("ETag", etag, "x-oss-request-id", requestId));
            }
            case "GET": {
                // GET here needs no token or signature and serves any stored object, whereas OSS
                // refuses an unsigned read of an object in a private bucket.
                OssObject o = ossObjects.get(key);
                if (o == null) {
                    return ossError(404, "NoSuchKey", "The specified key does not exist.", req, requestId);
                }
                return new Reply(200, o.contentType(), o.bytes(), Map.of("ETag", o.etag(), "x-oss-request-id", requestId));
            }
            // Only PUT and GET are served. HEAD, DELETE and the other methods that OSS answers for
            // an object all get 405 MethodNotAllowed here.
            default:
                return ossError(405, "MethodNotAllowed", "The specified method is not allowed against this resource.", req, requestId);
        }
    }

    /** The URL of an object that the app uploaded and names by its key; a whole URL stays as it is. */
    static String ossUrl(String key) {
        return key.contains("://") ? key : "https://" + BUCKET + "." + OSS_REGION_HOST + "/" + key;
    }

    static Reply ossError(int code, String ossCode, String message, Request req, String requestId) {
        String xml = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>%s</Code>\n"
                + "  <Message>%s</Message>\n  <RequestId>%s</RequestId>\n  <HostId>%s</HostId>\n</Error>\n",
                ossCode, message, requestId, req.host());
        return new Reply(code, "application/xml", xml.getBytes(UTF_8), Map.of("x-oss-request-id", requestId));
    }

    // ---------------------------------------------------------------- request helpers

    static String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        return (colon >= 0 && !host.endsWith("]") ? host.substring(0, colon) : host).toLowerCase();
    }

    /** The query string's parameters, then those of an application/x-www-form-urlencoded body. */
    static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, UTF_8), params);
        }
        return params;
    }

    static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
        }
    }

    // ---------------------------------------------------------------- plumbing

    static void serve(int port, SSLContext ssl, HttpHandler handler) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port);
        HttpServer server;
        try {
            server = ssl == null ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
        } catch (BindException e) {
            log("port " + port + " is already bound (" + e.getMessage() + "); taking it as served");
            return;
        }
        if (ssl != null) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
        }
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
        log("listening on 127.0.0.1:" + port + (ssl == null ? " (HTTP)" : " (HTTPS)"));
    }

    static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** A self-signed key pair whose certificate names 127.0.0.1 and every host of the hosts file. */
    static void makeKeystore(Path keystore) throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(HOSTS_FILE, UTF_8)) {
            String[] words = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < words.length; i++) {
                san.append(",dns:").append(words[i]);
            }
        }
        Path dir = keystore.toAbsolutePath().getParent();
        if (dir != null) {
            Files.createDirectories(dir);
        }
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub-server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub-server", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", keystore.toString(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        log("made " + keystore + " with " + san);
    }

    static String randomText(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    static void log(String message) {
        System.out.println("[stub-server] " + message);
    }

    // ---------------------------------------------------------------- types

    /** One API endpoint: returns the whole envelope, or throws Fail for a failure code. */
    interface Handler {
        Map<String, Object> handle(Request req) throws Exception;
    }

    /** A request as the handlers see it; params holds the query and form-body parameters. */
    record Request(String method, String host, String path, Map<String, String> params, Headers headers, byte[] body) {
    }

    record Reply(int code, String contentType, byte[] body, Map<String, String> headers) {
    }

    record Credentials(String accessKeyId, String accessKeySecret, String securityToken, Instant expires) {
    }

    record OssObject(byte[] bytes, String contentType, String etag) {
    }

    /** Thrown by a handler to answer with retCode code and retMsg message (HTTP 200). */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A small JSON reader (objects become LinkedHashMap, arrays ArrayList, numbers Long or Double) and writer. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        @SuppressWarnings("unchecked")
        static Map<String, Object> parseObject(String text) {
            return (Map<String, Object>) parse(text);
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object value = j.value();
            j.skipSpace();
            if (j.i != text.length()) {
                throw j.error("end of text");
            }
            return value;
        }

        private Object value() {
            skipSpace();
            if (i >= s.length()) {
                throw error("a value");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                if (!consume('}')) {
                    do {
                        skipSpace();
                        String key = string();
                        expect(':');
                        map.put(key, value());
                    } while (consume(','));
                    expect('}');
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                if (!consume(']')) {
                    do {
                        list.add(value());
                    } while (consume(','));
                    expect(']');
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw error("a value");
            }
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("a closing quote");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(e);
                }
            }
        }

        private void skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean consume(char c) {
            skipSpace();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!consume(c)) {
                throw error("'" + c + "'");
            }
        }

        private IllegalArgumentException error(String wanted) {
            return new IllegalArgumentException("JSON: expected " + wanted + " at offset " + i);
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(value, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null || v instanceof Number || v instanceof Boolean) {
                sb.append(v);
            } else if (v instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    sb.append(sep);
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sep = ",";
                }
                sb.append('}');
            } else if (v instanceof Collection) {
                sb.append('[');
                String sep = "";
                for (Object item : (Collection<?>) v) {
                    sb.append(sep);
                    write(item, sb);
                    sep = ",";
                }
                sb.append(']');
            } else {
                quote(v.toString(), sb);
            }
        }

        private static void quote(String text, StringBuilder sb) {
            sb.append('"');
            for (char c : text.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
