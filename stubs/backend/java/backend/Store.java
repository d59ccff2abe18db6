/*
 * Part of the back-end stand-in (see BackendServer): the in-memory store, seeded from
 * backend-data.json. Each top-level array of the seed is a collection of JSON objects; sessions
 * map tokens to users; files keep what was uploaded.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    private JsonObject data;
    private final JsonObject seed;
    private final Map<String, String> sessions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, byte[]> seedFiles = new HashMap<>();

    Store(JsonObject seed) {
        this.seed = seed;
        reset();
    }

    /** Back to the seed: no sessions, no uploads, the seeded collections and files. */
    public synchronized void reset() {
        data = seed.deepCopy();
        sessions.clear();
        files.clear();
        files.putAll(seedFiles);
    }

    /** The files made at start (the seed's pictures and videos) are kept through a reset. */
    void keepFilesAsSeed() {
        seedFiles.putAll(files);
    }

    /** The collection of that name (created empty when the seed has none). */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public List<JsonObject> objects(String name) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : list(name)) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    public List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject object : objects(name)) {
            if (test.test(object)) {
                found.add(object);
            }
        }
        return found;
    }

    /** The object whose field equals value (compared as text), or null. */
    public JsonObject find(String name, String field, String value) {
        for (JsonObject object : objects(name)) {
            if (object.has(field) && !object.get(field).isJsonNull() && object.get(field).getAsString().equals(value)) {
                return object;
            }
        }
        return null;
    }

    /** Like find, but a missing object refuses the call with the message. */
    public JsonObject require(String name, String field, String value, String message) {
        JsonObject found = find(name, field, value);
        if (found == null) {
            throw new Reply.Failure(message);
        }
        return found;
    }

    /** The next free number for the field in the collection. */
    public int nextId(String name, String field) {
        int max = 0;
        for (JsonObject object : objects(name)) {
            if (object.has(field)) {
                try {
                    max = Math.max(max, object.get(field).getAsInt());
                } catch (RuntimeException ignored) {
                    // a non-numeric id takes no part in numbering
                }
            }
        }
        return max + 1;
    }

    public String openSession(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.get("id").getAsString());
        return token;
    }

    public void closeSession(String token) {
        sessions.remove(token);
    }

    public JsonObject userForToken(String token) {
        String id = sessions.get(token);
        return id == null ? null : find("users", "id", id);
    }

    /** Keeps uploaded bytes under a new name; returns the path they are served at. */
    public String saveFile(String fileName, byte[] bytes) {
        String name = UUID.randomUUID().toString().replace("-", "") + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "");
        files.put(name, bytes);
        return "/files/" + name;
    }
}
