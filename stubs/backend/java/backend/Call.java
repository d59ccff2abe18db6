/*
 * Part of the back-end stand-in (see BackendServer): one request, its query, form or multipart
 * fields, uploaded files, headers, and the signed-in user that its token or sid cookie names.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one HttpExchange completely in its constructor: the normalized path, the headers with
 * lower-case names, the query fields, and then the body as either form fields or multipart parts,
 * which become text fields or Uploads. Because the body is read here, a Call must be built once
 * per exchange, before anything else reads the request stream. The accessors return "" rather than
 * null for anything absent. token() finds the session from the accessToken header or the sid
 * cookie, and the Store turns it into a user; user() refuses requests that have no session.
 */
public class Call {

    /** A file part of a multipart request. */
    public static class Upload {
        public final String field;
        public final String fileName;
        public final byte[] bytes;

        Upload(String field, String fileName, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    /**
     * Keeps fields in arrival order; a repeated name keeps its last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    public final List<Upload> uploads = new ArrayList<>();
    /**
     * Only the first value of each header is kept.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final Store store;

    Call(HttpExchange exchange, Store store) throws IOException {
        this.store = store;
        method = exchange.getRequestMethod();
        // a path that starts with "//" reads as an authority: put it back in front
        String authority = exchange.getRequestURI().getRawAuthority();
        // For a request to "//api/x" the URI reads "api" as its authority and "/x" as its path, so
        // the path becomes "api/x".
        path = BackendServer.normalize((authority == null ? "" : authority + "/") + exchange.getRequestURI().getPath());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        // The query is parsed before the body, so a body field replaces a query field with the
        // same name.
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = header("content-type");
        if (type.startsWith("multipart/")) { // OkHttp sends multipart/mixed unless told otherwise
            // Everything after "boundary=" is taken: "multipart/form-data; boundary=abc" gives
            // "abc"; surrounding quotes are removed in parseMultipart.
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (type.startsWith("application/x-www-form-urlencoded") || type.isEmpty()) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    public String header(String name) {
        String value = headers.get(name.toLowerCase());
        return value == null ? "" : value;
    }

    /** A field of the query or form, or "" when absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public int intParam(String name, int fallback) {
        try {
            // Surrounding spaces are ignored: " 5 " gives 5, while "" or "x" gives the fallback.
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * The live map, so changes made through it are seen by param() and has().
     */
    public Map<String, String> params() {
        return params;
    }

    /** The session token: the accessToken header, else the sid cookie. */
    public String token() {
        // Header names are looked up in lower case, so any spelling of accessToken matches; an
        // empty header falls through to the cookie.
        String token = header("accessToken");
        if (!token.isEmpty()) {
            return token;
        }
        for (String cookie : header("cookie").split(";")) {
            // The limit of 2 keeps any '=' inside the value: "sid=a=b" gives "a=b".
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("sid")) {
                return pair[1];
            }
        }
        return "";
    }

    /** The signed-in user, or null. */
    public JsonObject userOrNull() {
        return store.userForToken(token());
    }

    /** The signed-in user; a call without a session is refused. */
    public JsonObject user() {
        JsonObject user = userOrNull();
        if (user == null) {
            // dispatch turns this Failure into a fail envelope with this message.
            throw new Reply.Failure("请先登录");
        }
        return user;
    }

    private void parseForm(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            // A pair with no '=' gets an empty value: "a&b=1" gives a="" and b="1"; URLDecoder
            // also turns '+' into a space.
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each character to exactly one byte, so the delimiter matches the raw
        // body bytes.
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            // The 2 skips the CRLF after the delimiter; with "--b\r\nH\r\n\r\nabc\r\n--b--" the
            // part starts at 5.
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            // The closing "--b--" has no delimiter after it, so the loop ends there.
            if (next < 0 || partStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String partHeaders = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            // Content runs from after the blank line to just before the CRLF that precedes the
            // next delimiter: in the example above that is bytes 10 to 13, "abc".
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(partHeaders, "name");
            String fileName = attribute(partHeaders, "filename");
            // A part with a filename is an upload even without a name; a part with neither is
            // dropped.
            if (fileName != null) {
                uploads.add(new Upload(name, fileName, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        // Requiring a space or ';' before the key keeps " name=\"" from matching inside "
        // filename=\"".
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        // Skips the separator, the key, the '=' and the opening quote.
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Stops when read returns -1 at end of stream, or 0.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
