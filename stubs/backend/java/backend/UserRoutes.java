/* Part of the back-end stand-in (see BackendServer): accounts and sessions (user/*). */
package backend;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Random;

import static backend.SelfRoutes.str;

class UserRoutes {

    private static final Random RANDOM = new Random();

    /** How long an issued code stays good. */
    static final long CODE_LIFETIME = 5 * 60 * 1000;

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

        // The code is kept in the store's "validCodes" collection {mobile, key, code, expires (ms)},
        // where a test can read it: store.find("validCodes", "mobile", mobile).
        server.route("user/getValidCode", call -> {
            String mobile = call.param("mobile");
            String key = call.param("key");
            if (!mobile.matches("1\\d{10}")) {
                throw new Reply.Failure("手机号码格式错误");
            }
            if (key.equals("reset_password")) {
                store.require("users", "mobile", mobile, "该手机号未注册");
            }
            SelfRoutes.removeWhere(store, "validCodes", c -> str(c, "mobile").equals(mobile) && str(c, "key").equals(key));
            JsonObject code = new JsonObject();
            code.addProperty("mobile", mobile);
            code.addProperty("key", key);
            code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            code.addProperty("expires", System.currentTimeMillis() + CODE_LIFETIME);
            store.list("validCodes").add(code);
            return Reply.envelope(200, "验证码已发送", null);
        });

        server.route("user/resetPassword", call -> {
            String mobile = call.param("mobile");
            JsonObject user = store.require("users", "mobile", mobile, "该手机号未注册");
            List<JsonObject> codes = store.where("validCodes", c -> str(c, "mobile").equals(mobile)
                    && str(c, "key").equals("reset_password") && str(c, "code").equals(call.param("validCode")));
            if (codes.isEmpty()) {
                throw new Reply.Failure("验证码错误");
            }
            if (SelfRoutes.lng(codes.get(0), "expires") < System.currentTimeMillis()) {
                throw new Reply.Failure("验证码已过期，请重新获取");
            }
            if (call.param("password").length() < 6) {
                throw new Reply.Failure("密码长度不能少于6位");
            }
            user.addProperty("password", call.param("password"));
            SelfRoutes.removeWhere(store, "validCodes", c -> str(c, "mobile").equals(mobile) && str(c, "key").equals("reset_password"));
            return Reply.envelope(200, "密码重置成功", null);
        });

        server.route("user/changePassword", call -> {
            JsonObject user = call.user();
            if (!str(user, "password").equals(call.param("oldPassword"))) {
                throw new Reply.Failure("原密码错误");
            }
            if (call.param("password").length() < 6) {
                throw new Reply.Failure("新密码长度不能少于6位");
            }
            user.addProperty("password", call.param("password"));
            return Reply.envelope(200, "密码修改成功", null);
        });

        server.route("user/getPersonalInformation", call -> {
            JsonObject user = call.user();
            JsonObject info = new JsonObject();
            info.addProperty("id", str(user, "id"));
            info.addProperty("userCode", str(user, "userCode"));
            info.addProperty("realName", str(user, "realname"));
            info.addProperty("sex", str(user, "sex"));
            info.addProperty("facePic", str(user, "portrait"));
            info.addProperty("companyName", str(user.getAsJsonObject("company"), "name"));
            info.addProperty("departmentName", str(user, "departmentName"));
            info.addProperty("mobile", str(user, "mobile"));
            info.addProperty("email", str(user, "email"));
            return info;
        });

        server.route("user/updateUserInfo", call -> {
            JsonObject user = call.user();
            String mobile = call.param("mobile");
            String email = call.param("email");
            if (!mobile.matches("1\\d{10}")) {
                throw new Reply.Failure("手机号码格式错误");
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Reply.Failure("邮箱格式错误");
            }
            JsonObject holder = store.find("users", "mobile", mobile);
            if (holder != null && holder != user) {
                throw new Reply.Failure("该手机号已被其他账号使用");
            }
            user.addProperty("mobile", mobile);
            user.addProperty("email", email);
            return Reply.envelope(200, "修改成功", publicView(user));
        });

        server.route("user/uploadPortrait", call -> {
            JsonObject user = call.user();
            for (Call.Upload upload : call.uploads) {
                if (upload.field.equals("pics") && upload.bytes.length > 0) {
                    String path = store.saveFile(upload.fileName, upload.bytes);
                    user.addProperty("portrait", path);
                    return Reply.envelope(200, "上传成功", path);
                }
            }
            throw new Reply.Failure("请选择要上传的图片");
        });
    }

    /** The user as the app sees it: everything but the password. */
    static JsonObject publicView(JsonObject user) {
        JsonObject view = user.deepCopy();
        view.remove("password");
        return view;
    }
}
