/*
 * Stand-in for the app's HTTP back end and the evidence cloud's server (neither can be had): one
 * small program on the JDK's HTTP server. Its store lives in memory, seeded from
 * backend-data.json; every call answers from that store and the request, in the envelope
 * {"code":200,"msg":"...","data":...} that the app's ApiClient reads.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Runs an HTTP server on the loopback address that maps each request's normalized path to a Route
 * and wraps what the route returns in the reply envelope. The constructor loads the seed JSON into
 * a Store, lets each Routes class register its paths through route(), and calls
 * store.keepFilesAsSeed() only after all of them. start() builds the server and then starts it.
 * dispatch serves stored files under "files/" ahead of any route, runs route handlers one at a
 * time under the store's lock even though four pool threads accept requests, and turns
 * Reply.Failure and other exceptions into replies rather than letting them escape.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8686;

    /**
     * serializeNulls keeps null fields in the JSON as explicit nulls instead of dropping them.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Handles one call; returns a {@link Reply}, or any other object as the envelope's data. */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    final Store store;

    public BackendServer(int port) throws IOException {
        store = new Store(loadSeed());
        // Bound to loopback only, so only the same host can connect; backlog 0 leaves the queue
        // length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        UserRoutes.register(this);
        InfoRoutes.register(this);
        ConsultRoutes.register(this);
        SelfRoutes.register(this);
        ExamRoutes.register(this);
        ToolRoutes.register(this);
        EvidenceRoutes.register(this);
        CloudRoutes.register(this);
        store.keepFilesAsSeed();
    }

    /** Starts a server with a fresh store on the port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public Store store() {
        return store;
    }

    void route(String path, Route route) {
        // A later registration of the same path replaces the earlier one.
        routes.put(path, route);
    }

    private static JsonObject loadSeed() throws IOException {
        // The seed must sit at the classpath root; when it is missing the stream is null and the
        // constructor fails with an exception.
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("/backend-data.json"),
                StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, JsonObject.class);
        }
    }

    /** The path without its leading and doubled slashes. */
    static String normalize(String path) {
        // Doubled slashes collapse first, then one leading and one trailing slash go:
        // "//api//user/" becomes "/api/user/" and then "api/user".
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, store);
            Route route = routes.get(call.path);
            // substring(6) drops "files/", so "files/a.png" looks up the key "a.png"; a stored
            // file wins over a route registered at the same path.
            if (call.path.startsWith("files/") && store.files.containsKey(call.path.substring(6))) {
                reply = Reply.raw(200, "application/octet-stream", store.files.get(call.path.substring(6)));
            } else if (route == null) {
                reply = Reply.status(404, "no such call: " + exchange.getRequestURI().getPath());
            } else {
                Object result;
                // Holding the store's lock means route handlers never run at the same time, so
                // they can change the store without locks of their own.
                synchronized (store) {
                    result = route.handle(call);
                }
                // A route that returns a Reply sets status and body itself; any other result
                // becomes the data of a success envelope.
                reply = result instanceof Reply ? (Reply) result : Reply.ok(result);
            }
        } catch (Reply.Failure failure) {
            // A Reply.Failure becomes a fail envelope carrying its message.
            reply = Reply.fail(failure.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // Any other exception is printed and answered with status 500 and the exception's
            // text.
            reply = Reply.status(500, String.valueOf(e));
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        // set rather than add, so the reply's content type replaces any Content-Type among its
        // extra headers.
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body;
        // -1 tells the HTTP server there is no body; 0 would mean a chunked body of unknown
        // length.
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static JsonElement tree(Object value) {
        // JSON trees pass through unchanged; anything else is converted by Gson.
        return value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value);
    }

    public static void main(String[] args) throws IOException {
        // The first argument, when given, is the port; otherwise 8686.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("back end stand-in listening on http://localhost:" + port + "/");
    }
}
