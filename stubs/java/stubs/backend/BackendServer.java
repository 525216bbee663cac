package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's backend, which can't be had: an HTTP server (the JDK's) at the app's
 * server_url setting. It takes the app's url-encoded POST forms and answers
 * {"code":200,"message":…,"data":…}, or another code and a message on an error (2011: not signed
 * in). Data lives in memory (Db), fresh from stubs/backend.json at every start. The handlers live
 * per domain (Accounts, Devices, Cars), each registering its paths with route().
 */
public class BackendServer {
    public static final int PORT = 18089;
    /** Robolectric gives each sandbox its own copy of this class: the running server is kept JVM-wide. */
    private static final String RUNNING = "stubs.backend.running";
    private static final Map<String, Route> ROUTES = new HashMap<>();
    /** Guards the data: handlers run one at a time. */
    private static final Object LOCK = new Object();
    private static Db db;

    static {
        Accounts.register();
        Devices.register();
        Cars.register();
        Fences.register();
        Trips.register();
        Tracks.register();
    }

    public interface Handler {
        /** Returns the answer's data (null for none); throws ApiError for an error answer. */
        Object handle(Call call);
    }

    private static class Route {
        final boolean signedIn;
        final Handler handler;

        Route(boolean signedIn, Handler handler) {
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }

        public ApiError(String message) {
            this(2001, message);
        }
    }

    /** One request: its form fields and, on signed-in paths, its user. */
    public static class Call {
        public final Db db;
        public final Map<String, String> params;
        public Db.User user;

        Call(Db db, Map<String, String> params) {
            this.db = db;
            this.params = params;
        }

        /** The field, null when not sent. */
        public String str(String name) {
            return params.get(name);
        }

        /** The field, or an error answer with the message when it is missing or empty. */
        public String need(String name, String message) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(message);
            }
            return value;
        }

        /** The field as a number, 0 when missing or not a number. */
        public int num(String name) {
            try {
                return (int) Double.parseDouble(params.get(name));
            } catch (RuntimeException e) {
                return 0;
            }
        }
    }

    /** Adds a path (without the leading "/"); signedIn paths need the uid and loginToken fields. */
    public static void route(String path, boolean signedIn, Handler handler) {
        ROUTES.put(path, new Route(signedIn, handler));
    }

    /** Starts on fresh data, stopping a server started before. */
    public static synchronized void start(int port) throws IOException {
        stop();
        Db fresh = Db.load();
        synchronized (LOCK) {
            db = fresh;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::serve);
        server.start();
        System.getProperties().put(RUNNING, server);
    }

    public static synchronized void stop() {
        Object server = System.getProperties().remove(RUNNING);
        if (server instanceof HttpServer) {
            ((HttpServer) server).stop(0);
        }
    }

    /** The last SMS code "sent" to the phone, null if none. */
    public static String lastSms(String phone) {
        synchronized (LOCK) {
            return db.outbox.get(phone);
        }
    }

    /** The feedback texts received so far. */
    public static List<String> feedbacks() {
        synchronized (LOCK) {
            return new ArrayList<>(db.feedbacks);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        Route route = ROUTES.get(exchange.getRequestURI().getPath().substring(1));
        try {
            if (route == null) {
                status = 404;
                throw new ApiError(404, "接口不存在");
            }
            Map<String, String> params = form(exchange.getRequestBody());
            Object data;
            synchronized (LOCK) {
                Call call = new Call(db, params);
                if (route.signedIn) {
                    call.user = signedIn(call);
                }
                data = route.handler.handle(call);
            }
            answer.put("code", 200);
            answer.put("message", "操作成功");
            answer.put("data", data);
        } catch (ApiError e) {
            answer.put("code", e.code);
            answer.put("message", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer.put("code", 500);
            answer.put("message", "服务器错误");
        }
        // Non-ASCII goes out escaped, so the app reads it whatever its default charset.
        byte[] body = JSON.toJSONString(answer, SerializerFeature.BrowserCompatible,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // No keep-alive: a client's pooled connection would be stale after a restart.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Db.User signedIn(Call call) {
        Db.User user = call.db.user(call.str("uid"));
        if (user == null || user.loginToken == null || !user.loginToken.equals(call.str("loginToken"))) {
            throw new ApiError(2011, "登录已失效，请重新登录");
        }
        return user;
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(out.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** A JSON object of names and values in turn. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** One page of a list as the app's list answers carry it: dataList, thisCount, totalCount. */
    public static JSONObject page(List<?> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = limit > 0 ? Math.min(all.size(), from + limit) : all.size();
        List<?> part = new ArrayList<>(all.subList(from, to));
        return obj("dataList", part, "thisCount", part.size(), "totalCount", all.size());
    }
}
