// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend, which cannot be had: a small working replacement on a free port of
 * 127.0.0.1, on the test class path only. {@link #start()} starts it once and points the app's
 * setting {@code hero.server} at it (app.network.ServerHost sends every backend host there).
 * Requests are routed by path, exactly or by the longest registered prefix; a path with no handler
 * answers 404 and is printed. Each part of the backend registers its handlers in its own class.
 */
public final class Server {
    /** Handles one request; returns the reply. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static final List<Map.Entry<String, Handler>> PREFIXES = new CopyOnWriteArrayList<>();
    private static final java.util.Set<String> LONG_POLLS = ConcurrentHashMap.newKeySet();
    private static final java.util.concurrent.atomic.AtomicInteger ACTIVE = new java.util.concurrent.atomic.AtomicInteger();
    private static volatile long lastActive;
    private static HttpServer http;
    private static String base;

    private Server() {
    }

    /** Starts the server once (later calls answer the same address) and sets hero.server to it. */
    public static synchronized String start() {
        if (base == null) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/", Server::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                CoreService.register();
                AccountService.register();
                SongService.register();
                LiveService.register();
                PeopleService.register();
                PayService.register();
                FamilyService.register();
                server.start();
                http = server;
                base = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("hero.server", base);
        return base;
    }

    public static String base() {
        return start();
    }

    /** Milliseconds since the last request was answered; 0 while one is being answered. */
    public static long quietFor() {
        return ACTIVE.get() > 0 ? 0 : System.currentTimeMillis() - lastActive;
    }

    /** Routes one path exactly (for instance an ApiEndpoint path, "/api/TalentLogin"). */
    public static void route(String path, Handler handler) {
        ROUTES.put(path, handler);
    }

    /** Routes a long poll, which holds its request open until something arrives: not counted as busy. */
    public static void longPoll(String path, Handler handler) {
        LONG_POLLS.add(path);
        route(path, handler);
    }

    /** Routes every path under a prefix (media folders, song-list files, upload hosts). */
    public static void prefix(String prefix, Handler handler) {
        PREFIXES.add(Map.entry(prefix, handler));
    }

    /** A plain seed file of stubs/server/data, one string a line, blank and # lines left out. */
    public static List<String> data(String name) {
        File file = new File(System.getProperty("hero.server.data", "stubs/server/data"), name);
        List<String> lines = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            System.out.println("[server] no seed file " + file);
        }
        return lines;
    }

    static Handler find(String path) {
        Handler handler = ROUTES.get(path);
        if (handler == null) {
            // Some hosts put the path under a folder of their own ("/Interface/.../api/X"), and the
            // app's paths are matched case-blind by the real server.
            for (Map.Entry<String, Handler> entry : ROUTES.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(path)) {
                    return entry.getValue();
                }
            }
            int longest = -1;
            for (Map.Entry<String, Handler> entry : PREFIXES) {
                if (path.startsWith(entry.getKey()) && entry.getKey().length() > longest) {
                    handler = entry.getValue();
                    longest = entry.getKey().length();
                }
            }
        }
        return handler;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        if (LONG_POLLS.contains(exchange.getRequestURI().getPath())) {
            answer(exchange);
            return;
        }
        ACTIVE.incrementAndGet();
        try {
            answer(exchange);
        } finally {
            lastActive = System.currentTimeMillis();
            ACTIVE.decrementAndGet();
        }
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        String path = exchange.getRequestURI().getPath();
        try {
            Request request = Request.read(exchange);
            Handler handler = find(path);
            if (handler == null) {
                System.out.println("[server] 404 " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
                reply = Reply.status(404, "no handler for " + path);
            } else {
                reply = handler.handle(request);
            }
        } catch (Exception e) {
            System.out.println("[server] 500 " + path + ": " + e);
            e.printStackTrace(System.out);
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body;
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
