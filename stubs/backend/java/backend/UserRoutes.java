/* Part of the back-end stand-in (see BackendServer): accounts and sessions (user/*). */
package backend;

import com.google.gson.JsonObject;

class UserRoutes {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("user/login", call -> {
            JsonObject user = store.find("users", "mobile", call.param("mobile"));
            if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
                throw new Reply.Failure("账号或密码错误");
            }
            String token = store.openSession(user);
            return Reply.ok(publicView(user))
                    .header("accessToken", token)
                    .header("Set-Cookie", "sid=" + token + "; Path=/");
        });

        server.route("user/logout", call -> {
            store.closeSession(call.token());
            return null;
        });
    }

    /** The user as the app sees it: everything but the password. */
    static JsonObject publicView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        return view;
    }
}
