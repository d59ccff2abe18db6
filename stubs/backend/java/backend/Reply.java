/* Part of the back-end stand-in (see BackendServer): one answer, enveloped JSON or raw bytes. */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Reply {

    /** Thrown by a route to answer with a failure envelope carrying the message. */
    public static class Failure extends RuntimeException {
        public Failure(String message) {
            super(message);
        }
    }

    public static final int FAILURE_CODE = 500;

    int status = 200;
    String contentType = "application/json;charset=UTF-8";
    byte[] body = new byte[0];
    final Map<String, String> headers = new LinkedHashMap<>();

    static Reply envelope(int code, String msg, Object data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", BackendServer.tree(data));
        Reply reply = new Reply();
        reply.body = BackendServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    public static Reply ok(Object data) {
        return envelope(200, "操作成功", data);
    }

    public static Reply fail(String msg) {
        return envelope(FAILURE_CODE, msg, null);
    }

    static Reply status(int status, String msg) {
        Reply reply = envelope(status, msg, null);
        reply.status = status;
        return reply;
    }

    public static Reply raw(int status, String contentType, byte[] body) {
        Reply reply = new Reply();
        reply.status = status;
        reply.contentType = contentType;
        reply.body = body;
        return reply;
    }

    public static Reply html(String html) {
        return raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
