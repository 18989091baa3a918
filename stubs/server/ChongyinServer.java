// Stands in for the app's server, which can't be had here: a small working replacement that
// answers the app's "*.do" calls, its photo uploads, and the pictures and pages they point at.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The replacement server. Listens on 127.0.0.1 at the port of the system property
 * {@code chongyin.host} (default 18080) and serves:
 * <ul>
 * <li>POST /jcai/&lt;name&gt;.do — the app's calls (form-encoded UTF-8), replying
 * {"status":"0","data":...} or {"status":"&lt;code&gt;","msg":"&lt;text&gt;"};</li>
 * <li>POST /upload/ — multipart photo upload with parts "folder", "filename", "file";</li>
 * <li>GET /pics/&lt;file&gt; — catalogue pictures from {@code chongyin.pics} (default stubs/server/pics);</li>
 * <li>GET /pages/&lt;anything&gt; — a tiny HTML page (product and column links);</li>
 * <li>/test/... — what the static accessors use when another copy of this class holds the server.</li>
 * </ul>
 * The catalogue (banners, products, columns, album price) is read from the JSON file named by
 * {@code chongyin.catalogue} (default stubs/server/catalogue.json) on every request.
 *
 * <p>The static methods are for tests and the start command.
 */
public final class ChongyinServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Store STORE = new Store();
    private static HttpServer server;
    /** Key to leave out of the next wxpay.do reply (test hook), or null. */
    private static volatile String wxpayDrop;
    /** System property prefix marking a port this JVM listens on. */
    private static final String BOUND = "chongyin.server.bound.";

    private ChongyinServer() {
    }

    // ---- static API for tests and the start command ----------------------------------------

    /**
     * Starts the server; does nothing if this JVM already runs it on that port, including a copy
     * of this class in another class loader (Robolectric sandboxes load their own copies).
     */
    public static synchronized void start() {
        // Only this copy's own field is checked; a copy of the class in another class loader sees
        // null here, fails to bind the port, and then returns through the BOUND check.
        if (server != null) return;
        int port = port();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/jcai/", ChongyinServer::api);
            s.createContext("/upload", ChongyinServer::upload);
            s.createContext("/pics/", ChongyinServer::pic);
            s.createContext("/pages/", ChongyinServer::page);
            s.createContext("/test/", ChongyinServer::test);
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "chongyin-server");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            // System properties are shared by every class loader in the JVM, unlike the static
            // server field, so other copies can see that the port is taken.
            System.setProperty(BOUND + port, "yes");
        } catch (IOException e) {
            if (System.getProperty(BOUND + port) != null) return;   // another copy in this JVM has it
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    /** "http://127.0.0.1:&lt;port&gt;" of the server. */
    public static synchronized String address() {
        return "http://127.0.0.1:" + (server != null ? server.getAddress().getPort() : port());
    }

    /** The last SMS text "sent" to that phone, or null. */
    public static String lastSms(String phone) {
        // Each copy of the class has its own STORE, so only the copy that holds the server reads
        // it directly; any other copy asks the running server over /test/.
        if (runsHere()) return STORE.lastSms(phone);
        byte[] b = askRunning("GET", "/test/sms?phone=" + enc(phone));
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** The bytes uploaded under folder/filename, or null. */
    public static byte[] uploaded(String folder, String filename) {
        if (runsHere()) return STORE.uploaded(folder, filename);
        return askRunning("GET", "/test/uploaded?folder=" + enc(folder) + "&filename=" + enc(filename));
    }

    /** Marks an order paid (the payment stand-ins never report back); false if no such order. */
    public static boolean markPaid(String orderno) {
        if (runsHere()) return STORE.markPaid(orderno);
        return askRunning("POST", "/test/paid?orderno=" + enc(orderno)) != null;
    }

    /**
     * Leaves {@code key} out of the next wxpay.do reply, as a server that omits a field would
     * (the store always gives all seven). Used once, then cleared.
     */
    public static void dropFromNextWxpay(String key) {
        if (runsHere()) wxpayDrop = key;
        else askRunning("POST", "/test/wxdrop?key=" + enc(key));
    }

    /** Runs the server alone until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("chongyin server listening on " + address() + "/jcai/ (uploads at " + address() + "/upload/)");
        // The latch is never counted down, so main waits for ever while the daemon server threads
        // answer requests.
        new java.util.concurrent.CountDownLatch(1).await();
    }

    // ---- the app's calls --------------------------------------------------------------------

    private static void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/jcai/".length());
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Object data;
        try {
            data = call(name, p);
        } catch (Store.Fail f) {
            sendJson(ex, 200, error(f.code, f.getMessage()));
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, error("4", "失败，其他未知错误"));
            return;
        }
        if (data == null) {
            sendJson(ex, 404, error("2", "未知的业务编码"));
            return;
        }
        Map<String, Object> ok = new LinkedHashMap<>();
        ok.put("status", "0");
        ok.put("data", data);
        sendJson(ex, 200, ok);
    }

    /** The data of a successful call, or null for an unknown name. */
    private static Object call(String name, Map<String, String> p) {
        switch (name) {
            case "registervericode.do":
                STORE.sendCode(true, p.get("username"));
                return Map.of();
            case "resetpwdvericode.do":
                STORE.sendCode(false, p.get("username"));
                return Map.of();
            case "register.do":
                return Map.of("tk", STORE.register(p.get("username"), p.get("password"), p.get("code")));
            case "resetpassword.do":
                STORE.resetPassword(p.get("username"), p.get("password"), p.get("code"));
                return Map.of();
            case "login.do":
                return Map.of("tk", STORE.login(p.get("username"), p.get("password")));
            case "loginbysns.do":
                return Map.of("tk", STORE.loginBySns(p.get("openid"), p.get("type")));
            case "querypersoninfo.do":
                return STORE.personInfo(p.get("tk"));
            case "editpersoninfo.do":
                STORE.editPersonInfo(p.get("phone"), p.get("birthday"));
                return Map.of();
            case "submit.do":
                return Map.of("orderno", STORE.submit(p));
            case "ordersall.do":
                return Map.of("list", STORE.ordersOf(p.get("cellphone")));
            case "order.do":
                return STORE.order(p.get("orderno"));
            case "alipay.do":
                return STORE.alipayOrder(p.get("orderno"));
            case "wxpay.do":
                Map<String, String> wx = STORE.wxpayRequest(p.get("orderno"));
                // The key is read and cleared in one step, so it affects a single wxpay.do reply
                // and later replies keep every field.
                String drop = wxpayDrop;
                wxpayDrop = null;
                if (drop != null) wx.remove(drop);
                return wx;
            case "banner.do":
                return catalogue("banners");
            case "product.do":
                JsonObject products = new JsonObject();
                products.add("list", catalogue("products"));
                return products;
            case "column.do":
                JsonObject columns = new JsonObject();
                JsonArray list = catalogue("columns").getAsJsonArray();
                for (int i = 0; i < list.size(); i++) {
                    columns.add("name" + (i + 1), list.get(i).getAsJsonObject().get("name"));
                    columns.add("url" + (i + 1), list.get(i).getAsJsonObject().get("url"));
                }
                return columns;
            case "album.do":
                return catalogue("album");
            default:
                return null;
        }
    }

    /** One section of the catalogue file, with "/..." values made absolute on this server. */
    private static JsonElement catalogue(String section) {
        // The file is read again on every call, so edits to it show up without a restart.
        Path file = Paths.get(System.getProperty("chongyin.catalogue", "stubs/server/catalogue.json"));
        JsonElement e;
        try {
            e = JsonParser.parseString(Files.readString(file)).getAsJsonObject().get(section);
        } catch (IOException | RuntimeException ex) {
            throw new IllegalStateException("catalogue not readable: " + file.toAbsolutePath(), ex);
        }
        if (e == null) throw new IllegalStateException("catalogue has no \"" + section + "\": " + file);
        return absolute(e);
    }

    private static JsonElement absolute(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absolute(x)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), absolute(x.getValue())));
            return o;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(address() + e.getAsString());
        }
        return e;
    }

    // ---- uploads, pictures, pages -----------------------------------------------------------

    /** POST /upload/: multipart/form-data with text parts "folder", "filename" and file part "file". */
    private static void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = type == null ? Map.of() : multipart(body, type);
        byte[] folder = parts.get("folder"), filename = parts.get("filename"), file = parts.get("file");
        if (!"POST".equals(ex.getRequestMethod()) || folder == null || filename == null || file == null) {
            sendJson(ex, 200, error("7", "请求参数错误"));
            return;
        }
        STORE.upload(new String(folder, StandardCharsets.UTF_8), new String(filename, StandardCharsets.UTF_8), file);
        sendJson(ex, 200, Map.of("status", "0"));
    }

    /** Part name -> content; bytes are carried through ISO-8859-1 strings, which map 1:1. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) break;               // closing delimiter
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) break;
            String part = all.substring(start, next);            // "\r\nheaders\r\n\r\ncontent"
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                java.util.regex.Matcher m = java.util.regex.Pattern
                        .compile("(?i)content-disposition:[^\r\n]*?[; ]name=\"([^\"]*)\"").matcher(headers);
                if (m.find()) parts.put(m.group(1), part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
            // next points at the CRLF that comes before the delimiter, so adding 2 starts the next
            // round at the delimiter itself.
            pos = next + 2;
        }
        return parts;
    }

    private static void pic(HttpExchange ex) throws IOException {
        Path dir = Paths.get(System.getProperty("chongyin.pics", "stubs/server/pics")).toAbsolutePath().normalize();
        Path file = dir.resolve(ex.getRequestURI().getPath().substring("/pics/".length())).normalize();
        // A path such as "../x" normalizes to a place outside dir and gets a 404, as does a file
        // that does not exist.
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.toString().endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pages/".length())
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1><p>此页面由替代服务器提供。</p></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- test access across class loaders -------------------------------------------------

    /** GET /test/sms, GET /test/uploaded, POST /test/paid, POST /test/wxdrop: the static accessors, for copies of this class that don't hold the server. */
    private static void test(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] reply;
        switch (ex.getRequestURI().getPath()) {
            case "/test/sms":
                String sms = STORE.lastSms(p.get("phone"));
                reply = sms == null ? null : sms.getBytes(StandardCharsets.UTF_8);
                break;
            case "/test/uploaded":
                reply = STORE.uploaded(p.get("folder"), p.get("filename"));
                break;
            case "/test/paid":
                reply = STORE.markPaid(p.get("orderno")) ? "true".getBytes(StandardCharsets.UTF_8) : null;
                break;
            case "/test/wxdrop":
                wxpayDrop = p.get("key");
                reply = "true".getBytes(StandardCharsets.UTF_8);
                break;
            default:
                reply = null;
        }
        // A null reply, which also covers an unknown route, an unknown order and missing SMS text,
        // becomes a 404, and askRunning turns that back into null.
        if (reply == null) send(ex, 404, "text/plain; charset=UTF-8", new byte[0]);
        else send(ex, 200, "application/octet-stream", reply);
    }

    private static synchronized boolean runsHere() {
        return server != null;
    }

    /** The reply body of the server running on the port, or null on 404 or when none runs. */
    private static byte[] askRunning(String method, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) URI.create(address() + path).toURL().openConnection();
            c.setRequestMethod(method);
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static int port() {
        String host = System.getProperty("chongyin.host");
        int port = host == null ? -1 : URI.create(host).getPort();
        return port > 0 ? port : 18080;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // a malformed escape drops that pair
            }
        }
    }

    private static Map<String, String> error(String code, String msg) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("status", code);
        m.put("msg", msg);
        return m;
    }

    private static void sendJson(HttpExchange ex, int http, Object reply) throws IOException {
        send(ex, http, "application/json; charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int http, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(http, body.length == 0 ? -1 : body.length);
        try (var out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
