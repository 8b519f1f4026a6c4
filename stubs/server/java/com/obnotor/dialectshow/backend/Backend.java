// Stand-in for the DialectShow backend (the server behind config.HttpConfig's paths): its core.
// Routing, the {code, msg, data} envelope, sign and token checks, parameter parsing (query, form,
// multipart, the second decode of pre-encoded fields), paging, and the media under /files/ with Range.
// Each area class (Users, Films, Sources, Messages, Community, Discover) registers its paths with on().
// Settings: port (argument, else env DIALECTSHOW_PORT, default 8080); secret env DIALECTSHOW_APP_SECRET;
// seed folder dialectshow.backend.data / DIALECTSHOW_BACKEND_DATA (default stubs/server/data);
// working folder dialectshow.backend.dir / DIALECTSHOW_BACKEND_DIR (default a new temp folder).
package com.obnotor.dialectshow.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A refused request: its code and the message the app shows. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> ENCODED = Set.of("keywords", "date", "title", "role", "cooMessage");
    private static final Pattern PCT = Pattern.compile("%[0-9A-Fa-f]{2}|\\+");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes\\s+(\\d+)-");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Map<String, String> TYPES = Map.of("mp4", "video/mp4", "mp3", "audio/mpeg", "wav", "audio/x-wav",
            "srt", "text/plain; charset=utf-8", "png", "image/png", "jpg", "image/jpeg",
            "html", "text/html; charset=utf-8");

    final State state;
    private final Map<String, Handler> routes = new HashMap<>();
    private final String secret = setting(null, "DIALECTSHOW_APP_SECRET", "");
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final HttpServer server;

    private Backend(int port) throws IOException {
        state = new State(Path.of(setting("dialectshow.backend.data", "DIALECTSHOW_BACKEND_DATA", "stubs/server/data")),
                setting("dialectshow.backend.dir", "DIALECTSHOW_BACKEND_DIR", null));
        new Users(this);
        new Films(this);
        new Sources(this);
        new Messages(this);
        new Community(this);
        new Discover(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a backend on the port (0 = a free one), seeded from the data folder. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() throws IOException {
        server.stop(0);
        pool.shutdownNow();
        if (!state.temp) return;
        try (Stream<Path> all = Files.walk(state.root)) {
            for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    /** The last SMS code sent to the phone (null if none). */
    public String smsCode(String phone) {
        synchronized (state) {
            State.Sms sms = state.sms.get(phone);
            return sms == null ? null : sms.code;
        }
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(Integer.parseInt(args.length > 0 ? args[0] : setting(null, "DIALECTSHOW_PORT", "8080")));
        System.out.println("DialectShow backend at " + b.url() + ", files in " + b.state.root);
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    static String setting(String property, String env, String def) {
        String v = property == null ? null : System.getProperty(property);
        if (v == null) v = System.getenv(env);
        return v == null ? def : v;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                files(ex, URLDecoder.decode(path.substring(7), UTF_8));
                return;
            }
            if (path.equals("/web/city.zip")) {
                cityZip(ex);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(state, host == null ? "127.0.0.1:" + port() : host);
            Map<String, Object> out = new LinkedHashMap<>();
            try {
                parse(ex, r);
                Handler h = routes.get(path.substring(1));
                if (h == null) throw new Fail(404, "接口不存在");
                Object data;
                synchronized (state) {
                    check(r);
                    data = h.handle(r);
                }
                out.put("code", 0);
                out.put("msg", r.msg);
                out.put("data", data == null ? "" : data);
            } catch (Fail f) {
                out.put("code", f.code);
                out.put("msg", f.getMessage());
                out.put("data", "");
            } catch (Exception e) {
                e.printStackTrace();
                out.put("code", 500);
                out.put("msg", "服务器错误");
                out.put("data", "");
            }
            byte[] body = GSON.toJson(out).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** The region list (city.json of the data folder) as the zip the app downloads. */
    private void cityZip(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("city.json"));
            zip.write(Files.readAllBytes(state.root.resolve("city.json")));
        }
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, bytes.size());
        ex.getResponseBody().write(bytes.toByteArray());
    }

    private static void parse(HttpExchange ex, Req r) throws IOException {
        form(ex.getRequestURI().getRawQuery(), r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(body, type, r);
        else form(new String(body, UTF_8), r);
        Matcher m = CONTENT_RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Range")));
        if (m.find()) r.start = Long.parseLong(m.group(1));
    }

    private static void form(String s, Req r) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** multipart/form-data: text parts become parameters, a part with a filename is the upload. */
    private static void multipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1), gap = "\r\n\r\n".getBytes(ISO_8859_1);
        for (int i = indexOf(body, delim, 0); i >= 0; ) {
            int from = i + delim.length + 2, next = indexOf(body, delim, from), head = indexOf(body, gap, from);
            if (next < 0 || head < 0 || head > next) break;
            String headers = new String(body, from, head - from, UTF_8);
            byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) r.file = content;
            else if (name.find()) r.p.put(name.group(1), new String(content, UTF_8));
            i = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The sign over the sorted parameters, the caller's token, then one more decode of pre-encoded fields. */
    private void check(Req r) {
        String sign = r.p.remove("sign");
        StringJoiner all = new StringJoiner("&");
        r.p.forEach((k, v) -> all.add(k + "=" + v));
        if (sign == null || !sign.equalsIgnoreCase(md5(all + secret))) throw new Fail(1001, "签名错误");
        String uid = r.str("userId");
        if (!uid.isEmpty()) {
            State.User u = uid.matches("\\d{1,18}") ? state.users.get(Long.parseLong(uid)) : null;
            if (u == null || u.token == null || !u.token.equals(r.p.get("token"))) throw new Fail(1002, "请重新登录");
            r.user = u;
        }
        for (String k : ENCODED) {
            String v = r.p.get(k);
            if (v != null && PCT.matcher(v).find()) {
                try {
                    r.p.put(k, URLDecoder.decode(v, UTF_8));
                } catch (IllegalArgumentException ignored) {
                    // a literal '%' the caller did not encode: keep the value
                }
            }
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Page-number paging: `page` (1-based), 10 a page. */
    static <T> List<T> page(Req r, List<T> all) {
        int from = Math.min(all.size(), (Math.max(1, r.num("page", 1)) - 1) * 10);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    /** Cursor paging: newest first, ids below the cursor parameter ("0" = from the newest), 10 at a time. */
    static <T> List<T> cursor(Req r, String key, Collection<T> items, ToLongFunction<T> id) {
        long c = r.id(key, 0);
        return items.stream().filter(x -> c <= 0 || id.applyAsLong(x) < c)
                .sorted(Comparator.comparingLong(id).reversed()).limit(10).collect(Collectors.toList());
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private void files(HttpExchange ex, String rel) throws IOException {
        Path base = state.root.resolve("files"), f = base.resolve(rel).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long len = Files.size(f), a = 0, z = len - 1;
        int code = 200;
        Headers h = ex.getResponseHeaders();
        Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
        if (m.matches() && !(m.group(1) + m.group(2)).isEmpty()) {
            if (m.group(1).isEmpty()) a = Math.max(0, len - Long.parseLong(m.group(2)));
            else {
                a = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) z = Math.min(z, Long.parseLong(m.group(2)));
            }
            if (a > z) {
                h.set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + a + "-" + z + "/" + len);
        }
        String name = f.getFileName().toString();
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Type", TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"));
        boolean head = "HEAD".equals(ex.getRequestMethod()) || len == 0;
        ex.sendResponseHeaders(code, head ? -1 : z - a + 1);
        if (head) return;
        try (InputStream in = Files.newInputStream(f)) {
            in.skipNBytes(a);
            ex.getResponseBody().write(in.readNBytes((int) (z - a + 1)));
        }
    }
}
