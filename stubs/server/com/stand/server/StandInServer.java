// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 (free port) serving the app's
// requests from stubs/server/data.json. This file: start/stop, routing, parameters, sessions, envelope.
package com.stand.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StandInServer {

    /** What a handler answers: a JsonElement (the envelope's data), null (no data), a Flat or a Reply. */
    interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** Fields put at the top level of the envelope next to ret and msg (flat beans). */
    static final class Flat {
        final JsonObject fields;

        Flat(JsonObject fields) {
            this.fields = fields;
        }
    }

    /** A raw answer (media, images, plain bodies). */
    static final class Reply {
        int status = 200;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
    }

    /** An error answer: the app's ret codes with a message. */
    static final class Fail extends RuntimeException {
        final int ret;

        Fail(int ret, String msg) {
            super(msg);
            this.ret = ret;
        }
    }

    static final int NOT_LOGGED_IN = -2010;
    static final int LOGGED_IN_ELSEWHERE = -2015;

    private final HttpServer http;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    private StandInServer(Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        AccountApi.register(this);
        ContentApi.register(this);
        StudyApi.register(this);
        Playback.register(this);
        Media.register(this);
    }

    /** Starts the server on 127.0.0.1 with a free port, loading stubs/server/data.json. */
    public static StandInServer start() throws IOException {
        return start(findDataFile());
    }

    public static StandInServer start(Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInServer server = new StandInServer(Store.load(dataFile));
        server.http.start();
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Store getStore() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = args.length > 0 ? start(Paths.get(args[0])) : start();
        System.out.println("Stand-in server: " + server.getBaseUrl());
        System.out.flush();
    }

    static Path findDataFile() {
        String set = System.getProperty("standin.data");
        if (set != null) {
            return Paths.get(set);
        }
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path p = dir.resolve("stubs/server/data.json");
            if (Files.exists(p)) {
                return p;
            }
            dir = dir.getParent();
        }
        throw new IllegalStateException("stubs/server/data.json not found; set -Dstandin.data=<path>");
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    void prefix(String path, Handler h) {
        prefixes.put(path, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex, store);
            Handler h = routes.get(c.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    if (c.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            Object result;
            if (h == null) {
                Reply r = new Reply();
                r.status = 404;
                r.body = ("no such path: " + c.path).getBytes(StandardCharsets.UTF_8);
                result = r;
            } else {
                try {
                    if (h instanceof Media.Streaming) {
                        result = h.handle(c);
                    } else {
                        synchronized (store) {
                            result = h.handle(c);
                        }
                    }
                } catch (Fail f) {
                    result = envelope(f.ret, f.getMessage());
                } catch (NumberFormatException | com.google.gson.JsonParseException | IllegalStateException
                         | UnsupportedOperationException e) {
                    result = envelope(-1, "参数错误");
                }
            }
            write(ex, c, result);
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = envelope(-1, "服务器错误").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    static JsonObject envelope(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        o.addProperty("timestamp", System.currentTimeMillis());
        o.addProperty("traceId", UUID.randomUUID().toString().replace("-", ""));
        return o;
    }

    private static void write(HttpExchange ex, Call c, Object result) throws IOException {
        Reply reply;
        if (result instanceof Reply) {
            reply = (Reply) result;
        } else {
            JsonObject env;
            if (result instanceof JsonObject && ((JsonObject) result).has("traceId")) {
                env = (JsonObject) result;
            } else {
                env = envelope(0, "成功");
                if (result instanceof Flat) {
                    for (Map.Entry<String, JsonElement> e : ((Flat) result).fields.entrySet()) {
                        env.add(e.getKey(), e.getValue());
                    }
                } else if (result != null) {
                    env.add("data", (JsonElement) result);
                }
            }
            reply = new Reply();
            reply.headers.put("Content-Type", "application/json; charset=utf-8");
            reply.body = env.toString().getBytes(StandardCharsets.UTF_8);
        }
        for (String cookie : c.setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        for (Map.Entry<String, String> e : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(e.getKey(), e.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
        if (!head && reply.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
        }
    }

    /** One request: its path, merged query and form parameters, cookies, body and session. */
    static final class Call {
        final HttpExchange ex;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, String> cookies = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();
        final byte[] body;
        final String base;
        final Store store;

        Call(HttpExchange ex, Store store) throws IOException {
            this.ex = ex;
            this.store = store;
            String p = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            parseForm(ex.getRequestURI().getRawQuery());
            body = readBody(ex);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        private static byte[] readBody(HttpExchange ex) throws IOException {
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }

        private void parseForm(String raw) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String s(String k) {
            List<String> v = params.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String k) {
            return params.getOrDefault(k, List.of());
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.trim().isEmpty()) {
                throw new Fail(-1, "缺少参数" + k);
            }
            return v.trim();
        }

        long l(String k, long def) {
            String v = s(k);
            return v == null || v.trim().isEmpty() || "null".equals(v) ? def : Long.parseLong(v.trim());
        }

        long needLong(String k) {
            return Long.parseLong(need(k));
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }

        /** The session token: the COID cookie, or the COID part of the app's "<v>&_token=<uid>&<COID>" cookie. */
        String coid() {
            String coid = cookies.get("COID");
            if (coid != null && !coid.isEmpty()) {
                return coid;
            }
            for (Map.Entry<String, String> e : cookies.entrySet()) {
                if (e.getKey().endsWith("&_token")) {
                    int amp = e.getValue().indexOf('&');
                    if (amp >= 0 && amp + 1 < e.getValue().length()) {
                        return e.getValue().substring(amp + 1);
                    }
                }
            }
            return null;
        }

        /** The logged-in user or null. */
        JsonObject userOrNull() {
            return store.sessionUser(coid());
        }

        /** The logged-in user; throws the app's re-login codes otherwise. */
        JsonObject user() {
            String coid = coid();
            JsonObject u = store.sessionUser(coid);
            if (u == null) {
                if (store.wasReplaced(coid)) {
                    throw new Fail(LOGGED_IN_ELSEWHERE, "您的学习账号已在其他设备登录");
                }
                throw new Fail(NOT_LOGGED_IN, "未登录");
            }
            return u;
        }

        long uid() {
            return user().get("uid").getAsLong();
        }

        long uidOrZero() {
            JsonObject u = userOrNull();
            return u == null ? 0 : u.get("uid").getAsLong();
        }
    }
}
