/*
 * Part of the back-end stand-in (see BackendServer): the evidence cloud that the evidence module
 * (com.galsavan.cloud) calls at its own hosts. Its answers are not the app's envelope but the
 * module's shapes: /sdk/*.do answer {returnCode ("E00000" = success), message, resultData},
 * /live/* answer {resultCode ("0"), resultDesc, resultData}, the other *.action paths answer
 * {returnCode ("0" or a status code), message, ...fields}. Every call is signed as the module's
 * HttpClient signs it and is refused when the sign is wrong. Files and evidence are kept per user
 * (collections cloudUsers, cloudFiles, cloudEvids, cloudPhones, cloudStreams, cloudSessions).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class CloudRoutes {

    /** A refusal, answered in the shape of the path's family; a null code takes its default. */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler {
        JsonObject handle(Call call) throws Exception;
    }

    /** Links in answers keep their '=' and '&' as they are. */
    private static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String PHONE = "^1[3-8]\\d{9}$";
    private static final String MD5 = "^[0-9a-fA-F]{32}$";

    private final Store store;
    private final Random random = new Random();

    private CloudRoutes(Store store) {
        this.store = store;
    }

    static void register(BackendServer server) {
        CloudRoutes c = new CloudRoutes(server.store);
        c.serve(server, "sdk/thirdBusinnessLogin.do", c::login);
        c.serve(server, "sdk/findEvidList.do", c::findEvidList);
        c.serve(server, "sdk/savePhotoEvid.do", call -> c.saveEvid(call, "photo"));
        c.serve(server, "sdk/saveRecordEvid.do", call -> c.saveEvid(call, "record"));
        c.serve(server, "photo/uploadphotomsg.action", c::photoMessage);
        c.serve(server, "recording/startRecord.action", c::startRecord);
        c.serve(server, "recording/completeRecording.action", c::completeRecording);
        c.serve(server, "recording/uploadRecordFileDigest.action", c::uploadDigest);
        c.serve(server, "evid/list.action", c::evidList);
        c.serve(server, "voice/v_bindingphone.action", c::boundPhones);
        c.serve(server, "voice/v_isbinding.action", c::isBinding);
        c.serve(server, "voice/o_binding.action", c::bindPhone);
        c.serve(server, "voice/o_addcalledphone.action", c::addCalledPhone);
        c.serve(server, "live/getPushUrl.action", c::pushUrl);
        c.serve(server, "live/startPullStream.action", c::startPullStream);
        c.serve(server, "live/finishLiveVideo.action", c::finishLiveVideo);
        server.route("sdk/downloadEvidFile.do", call -> c.evidFile(call, "file"));
        server.route("sdk/evidLetter.do", call -> c.evidFile(call, "letter"));
    }

    // ---- reply shapes ----

    private void serve(BackendServer server, String path, Handler handler) {
        server.route(path, call -> {
            JsonObject body;
            try {
                body = handler.handle(call);
            } catch (Refusal refusal) {
                body = answer(call, refusal.code, refusal.getMessage(), null);
            }
            return Reply.raw(200, "application/json;charset=UTF-8",
                    JSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * The answer in the family's shape: sdk puts data under resultData, live the same with
     * resultCode/resultDesc, the other actions spread the data's fields at the top level.
     */
    private static JsonObject answer(Call call, String code, String message, JsonElement data) {
        JsonObject json = new JsonObject();
        if (call.path.startsWith("sdk/")) {
            json.addProperty("returnCode", code == null ? "E00001" : code);
            json.addProperty("message", message);
            if (data != null) {
                json.add("resultData", data);
            }
        } else if (call.path.startsWith("live/")) {
            json.addProperty("resultCode", code == null ? "E100100" : code);
            json.addProperty("resultDesc", message);
            if (data != null) {
                json.add("resultData", data);
            }
        } else {
            json.addProperty("returnCode", code == null ? "1" : code);
            json.addProperty("message", message);
            if (data != null) {
                for (Map.Entry<String, JsonElement> field : data.getAsJsonObject().entrySet()) {
                    json.add(field.getKey(), field.getValue());
                }
            }
        }
        return json;
    }

    private static JsonObject ok(Call call, String message, JsonElement data) {
        return answer(call, call.path.startsWith("sdk/") ? "E00000" : "0", message, data);
    }

    private static Refusal refuse(String message) {
        return new Refusal(null, message);
    }

    // ---- signature, app, session, user ----

    /**
     * The module's sign: the non-empty pairs sorted by key, "k=v" joined with '&', the app's sign
     * key appended, MD5 in upper case. A multipart request (a file upload) leaves the token out.
     */
    static String sign(Map<String, String> params, boolean withToken, String key) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        if (!withToken) {
            sorted.remove("token");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : sorted.entrySet()) {
            if (!pair.getValue().isEmpty()) {
                text.append('&').append(pair.getKey()).append('=').append(pair.getValue());
            }
        }
        text.append(key);
        return md5(text.substring(1).getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }

    private static boolean multipart(Call call) {
        return call.header("content-type").startsWith("multipart/");
    }

    private JsonObject session(Call call) {
        String token = call.param("token");
        return token.isEmpty() ? null : store.find("cloudSessions", "token", token);
    }

    /**
     * The calling app: named by appId, or else by the login token. Its sign key checks the sign.
     */
    private JsonObject app(Call call) {
        String appId = call.param("appId");
        JsonObject session = session(call);
        JsonObject app;
        if (!appId.isEmpty()) {
            app = store.find("cloudApps", "appId", appId);
            if (app == null) {
                throw refuse("应用不存在");
            }
        } else if (session != null) {
            app = store.find("cloudApps", "appId", str(session, "appId"));
        } else {
            throw new Refusal("20", "登录已失效，请重新登录");
        }
        if (!sign(call.params(), !multipart(call), str(app, "signKey")).equals(call.param("sign"))) {
            throw refuse("签名校验失败");
        }
        return app;
    }

    /**
     * The user of an app-signed call is the one its userId names in that app; a call without
     * appId acts for the user of its login token (and a userId it sends must be that user).
     */
    private JsonObject user(Call call, JsonObject app) {
        String userId = call.param("userId");
        if (call.param("appId").isEmpty()) {
            String own = str(session(call), "userId");
            if (!userId.isEmpty() && !userId.equals(own)) {
                throw refuse("用户与登录信息不符");
            }
            userId = own;
        }
        JsonObject user = appUser(app, userId);
        if (user == null) {
            throw refuse("用户不存在");
        }
        return user;
    }

    private JsonObject appUser(JsonObject app, String userId) {
        for (JsonObject user : store.objects("cloudUsers")) {
            if (str(user, "appId").equals(str(app, "appId")) && str(user, "userId").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** The notary organisation the call names; an unknown one is refused. */
    private JsonObject org(Call call) {
        JsonObject org = store.find("cloudOrgs", "orgId", call.param("orgId"));
        if (org == null) {
            throw refuse("公证机构不存在");
        }
        return org;
    }

    private static void require(Call call, String... names) {
        for (String name : names) {
            if (call.param(name).trim().isEmpty()) {
                throw refuse("参数" + name + "不可为空");
            }
        }
    }

    // ---- sdk: login ----

    private JsonObject login(Call call) {
        JsonObject app = app(call);
        require(call, "userId");
        JsonObject user = appUser(app, call.param("userId"));
        if (user == null) {
            throw new Refusal("E00005", "用户不存在");
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("appId", str(app, "appId"));
        session.addProperty("userId", str(user, "userId"));
        store.list("cloudSessions").add(session);
        JsonObject data = new JsonObject();
        for (String field : new String[]{"userId", "realName", "mobile", "userCard", "email", "orgId", "selfRelationId"}) {
            data.addProperty(field, str(user, field));
        }
        data.addProperty("token", token);
        return ok(call, "登录成功", data);
    }

    // ---- evidence ----

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    private JsonObject newEvid(JsonObject user, String orgId, String type, String name, byte[] bytes) {
        return fileEvid(store, user, orgId, type, name, store.saveFile(name, bytes));
    }

    /** A stored file (its address) filed as the cloud user's evidence; the app's back end files web captures so. */
    static JsonObject fileEvid(Store store, JsonObject user, String orgId, String type, String name, String file) {
        JsonObject evid = new JsonObject();
        evid.addProperty("evidId", String.valueOf(store.nextId("cloudEvids", "evidId")));
        evid.addProperty("appId", str(user, "appId"));
        evid.addProperty("userId", str(user, "userId"));
        evid.addProperty("orgId", orgId);
        evid.addProperty("evidType", type);
        evid.addProperty("evidName", name);
        evid.addProperty("createTime", now("yyyy-MM-dd HH:mm:ss"));
        evid.addProperty("evidStatus", "2");
        evid.addProperty("fileKey", Long.toHexString(new Random().nextLong() & Long.MAX_VALUE));
        evid.addProperty("file", file);
        store.list("cloudEvids").add(evid);
        return evid;
    }

    private static JsonObject saved(JsonObject evid) {
        JsonObject data = new JsonObject();
        data.addProperty("evidId", str(evid, "evidId"));
        data.addProperty("fileName", str(evid, "evidName"));
        data.addProperty("createTime", str(evid, "createTime"));
        return data;
    }

    /** One evidence as the module's ItemEntityCloudEvid reads it, with links to its files. */
    private JsonObject wire(JsonObject evid, Call call) {
        JsonObject json = new JsonObject();
        for (String field : new String[]{"evidId", "evidName", "createTime", "evidType", "orgId", "evidStatus",
                "duration", "calledNumber", "calledName", "comments"}) {
            if (evid.has(field)) {
                json.addProperty(field, str(evid, field));
            }
        }
        JsonObject org = store.find("cloudOrgs", "orgId", str(evid, "orgId"));
        json.addProperty("orgName", org == null ? "" : str(org, "orgName"));
        String query = "?evidId=" + str(evid, "evidId") + "&fileKey=" + str(evid, "fileKey");
        String base = "http://" + call.header("host") + "/sdk/";
        json.addProperty("downloadUrl", base + "downloadEvidFile.do" + query);
        json.addProperty("letterOfCreditUrl", base + "evidLetter.do" + query);
        return json;
    }

    private JsonObject findEvidList(Call call) {
        JsonObject app = app(call);
        JsonObject user = user(call, app);
        org(call);
        JsonArray list = new JsonArray();
        for (String evidId : call.param("evidIds").split(",")) {
            JsonObject evid = store.find("cloudEvids", "evidId", evidId.trim());
            if (evid != null && str(evid, "userId").equals(str(user, "userId")) && str(evid, "appId").equals(str(app, "appId"))) {
                list.add(wire(evid, call));
            }
        }
        return ok(call, "查询成功", list);
    }

    /** evid/list.action: the user's evidence of one type, newest first, paged by pageNo/pageSize. */
    private JsonObject evidList(Call call) {
        JsonObject user = user(call, app(call));
        String type = call.param("evidType");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject evid : store.objects("cloudEvids")) {
            if (str(evid, "userId").equals(str(user, "userId")) && str(evid, "appId").equals(str(user, "appId"))
                    && type.equals(str(evid, "evidType"))) {
                found.add(0, evid);
            }
        }
        found.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        int size = Math.max(1, call.intParam("pageSize", 15));
        int from = (Math.max(1, call.intParam("pageNo", 1)) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            list.add(wire(found.get(i), call));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("totalCount", found.size());
        return ok(call, "查询成功", data);
    }

    // ---- photo and record files ----

    private JsonObject newFile(JsonObject user, String kind, String orgId) {
        JsonObject file = new JsonObject();
        file.addProperty("fileId", String.valueOf(store.nextId("cloudFiles", "fileId")));
        file.addProperty("kind", kind);
        file.addProperty("appId", str(user, "appId"));
        file.addProperty("userId", str(user, "userId"));
        file.addProperty("orgId", orgId);
        store.list("cloudFiles").add(file);
        return file;
    }

    private JsonObject ownFile(Call call, JsonObject user, String kind) {
        JsonObject file = store.find("cloudFiles", "fileId", call.param("fileId"));
        if (file == null || !str(file, "kind").equals(kind) || !str(file, "userId").equals(str(user, "userId"))
                || !str(file, "appId").equals(str(user, "appId"))) {
            throw refuse("文件不存在");
        }
        return file;
    }

    private static Call.Upload upload(Call call) {
        if (call.uploads.isEmpty()) {
            throw refuse("未收到文件");
        }
        return call.uploads.get(0);
    }

    private static void sameMd5(JsonObject file, byte[] bytes) {
        if (!md5(bytes).equalsIgnoreCase(str(file, "fileMd5"))) {
            throw refuse("文件校验失败，与登记的摘要不符");
        }
    }

    private JsonObject photoMessage(Call call) {
        JsonObject user = user(call, app(call));
        org(call);
        require(call, "fileName", "takePhotoTime");
        if (!call.param("fileMd5").matches(MD5)) {
            throw refuse("文件摘要不正确");
        }
        JsonObject file = newFile(user, "photo", call.param("orgId"));
        for (String field : new String[]{"fileMd5", "fileName", "takePhotoTime", "latitude", "longitude", "addStr",
                "coordinateType", "mapType"}) {
            file.addProperty(field, call.param(field));
        }
        JsonObject data = new JsonObject();
        data.addProperty("fileId", str(file, "fileId"));
        return ok(call, "登记成功", data);
    }

    /**
     * startRecord: a fileId plus the record's RSA public key, DES-encrypted (hex) under
     * md5(md5(timeStr)[6,26])[0,8] as the module's LiveRecordKey decrypts it; the private key
     * stays here to read the digest file.
     */
    private JsonObject startRecord(Call call) throws Exception {
        JsonObject user = user(call, app(call));
        org(call);
        JsonObject file = newFile(user, "record", call.param("orgId"));
        for (String field : new String[]{"longitude", "latitude", "addStr"}) {
            file.addProperty(field, call.param(field));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        file.addProperty("privateKey", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        String timeStr = now("yyyyMMddHHmmssSSS");
        String key = md5(md5(timeStr.getBytes(StandardCharsets.UTF_8)).substring(6, 26).getBytes(StandardCharsets.UTF_8));
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
        byte[] sealed = des.doFinal(Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()).getBytes(StandardCharsets.UTF_8));
        JsonObject data = new JsonObject();
        data.addProperty("fileId", str(file, "fileId"));
        data.addProperty("time", String.valueOf(System.currentTimeMillis()));
        data.addProperty("timeStr", timeStr);
        data.addProperty("abcdefg", hex(sealed));
        return ok(call, "开始录音", data);
    }

    private JsonObject completeRecording(Call call) {
        JsonObject file = ownFile(call, user(call, app(call)), "record");
        if (file.has("fileMd5")) {
            throw refuse("该录音已完成");
        }
        require(call, "fileName", "duration");
        if (!call.param("fileMd5").matches(MD5)) {
            throw refuse("文件摘要不正确");
        }
        for (String field : new String[]{"fileMd5", "fileName", "duration"}) {
            file.addProperty(field, call.param(field));
        }
        return ok(call, "录音已完成", null);
    }

    /** The digest file: the recording's MD5, RSA-encrypted with the record's public key. */
    private JsonObject uploadDigest(Call call) throws Exception {
        JsonObject user = user(call, app(call));
        org(call);
        JsonObject file = ownFile(call, user, "record");
        if (!file.has("fileMd5")) {
            throw refuse("录音未完成");
        }
        if (!digestMatches(upload(call).bytes, str(file, "privateKey"), str(file, "fileMd5"))) {
            throw refuse("录音摘要校验失败");
        }
        file.addProperty("digest", true);
        return ok(call, "摘要上传成功", null);
    }

    /** The digest as raw bytes, Base64 or hex text; its plain text must be the recording's MD5. */
    private static boolean digestMatches(byte[] content, String privateKey, String fileMd5) throws Exception {
        List<byte[]> forms = new ArrayList<>();
        forms.add(content);
        String text = new String(content, StandardCharsets.ISO_8859_1).trim();
        try {
            forms.add(Base64.getMimeDecoder().decode(text));
        } catch (IllegalArgumentException ignored) {
            // not Base64
        }
        if (text.matches("^([0-9a-fA-F]{2})+$")) {
            byte[] bytes = new byte[text.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            forms.add(bytes);
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
        for (byte[] form : forms) {
            if (form.length == 0 || form.length % 128 != 0) {
                continue;
            }
            try {
                ByteArrayOutputStream plain = new ByteArrayOutputStream();
                for (int i = 0; i < form.length; i += 128) {
                    plain.write(rsa.doFinal(form, i, 128));
                }
                if (new String(plain.toByteArray(), StandardCharsets.UTF_8).trim().equalsIgnoreCase(fileMd5)) {
                    return true;
                }
            } catch (java.security.GeneralSecurityException ignored) {
                // not this form
            }
        }
        return false;
    }

    /** savePhotoEvid / saveRecordEvid: the file of a registered fileId becomes the user's evidence. */
    private JsonObject saveEvid(Call call, String kind) {
        JsonObject user = user(call, app(call));
        JsonObject file = ownFile(call, user, kind);
        if (file.has("evidId")) {
            throw refuse("该文件已存证");
        }
        if (kind.equals("record") && !file.has("fileMd5")) {
            throw refuse("录音未完成");
        }
        if (kind.equals("record") && !file.has("digest")) {
            throw refuse("录音摘要未上传");
        }
        byte[] bytes = upload(call).bytes;
        sameMd5(file, bytes);
        JsonObject evid = newEvid(user, str(file, "orgId"), kind.equals("photo") ? "5" : "8", str(file, "fileName"), bytes);
        if (kind.equals("record")) {
            evid.addProperty("duration", str(file, "duration"));
        }
        file.addProperty("evidId", str(evid, "evidId"));
        return ok(call, "存证成功", saved(evid));
    }

    // ---- phone recording ----

    private JsonObject boundPhones(Call call) {
        JsonObject user = user(call, app(call));
        JsonArray phones = new JsonArray();
        for (JsonObject bound : store.where("cloudPhones", p -> str(p, "userId").equals(str(user, "userId")))) {
            JsonObject phone = new JsonObject();
            phone.addProperty("phone", str(bound, "phone"));
            phones.add(phone);
        }
        if (phones.size() == 0) {
            return answer(call, "6", "您未曾绑定号码", null);
        }
        JsonObject data = new JsonObject();
        data.add("data", phones);
        return answer(call, "5", "查询成功", data);
    }

    /** v_isbinding: "5" when the number is bound already, else "6" and a code is sent to it. */
    private JsonObject isBinding(Call call) {
        JsonObject user = user(call, app(call));
        String phone = call.param("phone");
        if (!phone.matches(PHONE)) {
            throw refuse("手机号码格式不正确");
        }
        if (store.find("cloudPhones", "phone", phone) != null) {
            return answer(call, "5", "该号码已被绑定", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("userId", str(user, "userId"));
        sms.addProperty("code", code);
        sms.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
        // The real service's answer says a code is sent to the number, but nothing is texted here.
        // The code is only kept in cloudSms, where bindPhone looks for the last one sent to this
        // number for this user, and printed to the process's standard output, where it can be
        // read.
        store.list("cloudSms").add(sms);
        System.out.println("[短信] " + phone + " 验证码 " + code);
        return answer(call, "6", "验证码已发送至" + phone, null);
    }

    /** o_binding: the last code sent to the number for this user binds it ("5"), else "3". */
    private JsonObject bindPhone(Call call) {
        JsonObject user = user(call, app(call));
        String phone = call.param("phone");
        JsonObject sms = null;
        for (JsonObject sent : store.where("cloudSms", s -> str(s, "phone").equals(phone) && str(s, "userId").equals(str(user, "userId")))) {
            sms = sent;
        }
        if (sms == null || !str(sms, "code").equals(call.param("code"))) {
            return answer(call, "3", "验证码错误", null);
        }
        if (store.find("cloudPhones", "phone", phone) != null) {
            throw refuse("该号码已被绑定");
        }
        store.list("cloudSms").remove(sms);
        JsonObject bound = new JsonObject();
        bound.addProperty("userId", str(user, "userId"));
        bound.addProperty("phone", phone);
        store.list("cloudPhones").add(bound);
        return answer(call, "5", "绑定成功", null);
    }

    /**
     * o_addcalledphone: with the caller's bound number, answers "5" and the recording line to dial
     * ("6" unbound, "7" bound to another user). The line records the call as the user's evidence
     * (type 4); the stand-in, which cannot see the call, files it when the call is placed.
     */
    private JsonObject addCalledPhone(Call call) throws Exception {
        JsonObject app = app(call);
        JsonObject user = user(call, app);
        org(call);
        JsonObject bound = store.find("cloudPhones", "phone", call.param("phone"));
        if (bound == null) {
            return answer(call, "6", "本机号码未绑定", null);
        }
        if (!str(bound, "userId").equals(str(user, "userId"))) {
            return answer(call, "7", "本机号码已被其他账号绑定", null);
        }
        String called = call.param("calledphone");
        if (!called.matches("^\\d{3,}$")) {
            throw refuse("被叫号码不正确");
        }
        // A real recording line would keep the call itself. Here the evidence is always a silent
        // two-second WAV with the fixed duration 00:00:02, however long the call lasts and
        // whichever number is dialled.
        JsonObject evid = newEvid(user, call.param("orgId"), "4", "电话录音" + now("yyyyMMddHHmmss") + ".wav", CloudMedia.wav(2));
        evid.addProperty("calledNumber", called);
        evid.addProperty("duration", "00:00:02");
        JsonObject data = new JsonObject();
        data.addProperty("appCallPhone", str(app, "callLine"));
        return answer(call, "5", "请拨打录音专线进行通话", data);
    }

    // ---- live video ----

    private JsonObject ownStream(Call call, JsonObject user) {
        JsonObject stream = store.find("cloudStreams", "streamId", call.param("streamId"));
        if (stream == null || !str(stream, "userId").equals(str(user, "userId"))) {
            throw refuse("直播流不存在");
        }
        if (str(stream, "status").equals("finished")) {
            throw refuse("该录像已结束");
        }
        return stream;
    }

    private JsonObject pushUrl(Call call) {
        JsonObject app = app(call);
        JsonObject user = user(call, app);
        org(call);
        String ratio = call.param("ratio");
        if (!ratio.equals("360p") && !ratio.equals("720p")) {
            throw refuse("清晰度不正确");
        }
        try {
            Double.parseDouble(call.param("longitude"));
            Double.parseDouble(call.param("latitude"));
        } catch (NumberFormatException e) {
            throw refuse("定位信息不正确");
        }
        int live = store.where("cloudStreams", s -> str(s, "appId").equals(str(app, "appId")) && !str(s, "status").equals("finished")).size();
        if (live >= app.get("maxLiveStreams").getAsInt()) {
            throw new Refusal("E100102", "同时直播人数超过限制");
        }
        JsonObject stream = new JsonObject();
        int id = store.nextId("cloudStreams", "id");
        stream.addProperty("id", id);
        stream.addProperty("streamId", "live" + id);
        for (String field : new String[]{"appId", "userId", "orgId", "ratio", "longitude", "latitude"}) {
            stream.addProperty(field, field.equals("userId") ? str(user, "userId") : call.param(field));
        }
        stream.addProperty("status", "created");
        stream.addProperty("createTime", System.currentTimeMillis());
        store.list("cloudStreams").add(stream);
        JsonObject data = new JsonObject();
        data.addProperty("pushUrl", "rtmp://" + call.header("host").split(":")[0] + ":1935/live/" + str(stream, "streamId"));
        data.addProperty("allowRecordTime", app.get("allowRecordTime").getAsInt());
        data.addProperty("streamId", str(stream, "streamId"));
        return ok(call, "获取推流地址成功", data);
    }

    private JsonObject startPullStream(Call call) {
        JsonObject stream = ownStream(call, user(call, app(call)));
        if (str(stream, "status").equals("created")) {
            stream.addProperty("status", "pushing");
            stream.addProperty("startTime", System.currentTimeMillis());
        }
        return ok(call, "推流已开始", null);
    }

    /** finishLiveVideo: the stream's recording becomes the user's video evidence (type 6). */
    private JsonObject finishLiveVideo(Call call) {
        JsonObject user = user(call, app(call));
        JsonObject stream = ownStream(call, user);
        long start = stream.has("startTime") ? stream.get("startTime").getAsLong() : stream.get("createTime").getAsLong();
        long seconds = (System.currentTimeMillis() - start) / 1000;
        stream.addProperty("status", "finished");
        // A real cloud would store the pushed video, but nothing sent to the push address is kept
        // here. The evidence file is always the header-only FLV. Only its duration follows the
        // stream: it is counted from startPullStream, or from getPushUrl when pushing never
        // started.
        JsonObject evid = newEvid(user, str(stream, "orgId"), "6", "xjlx" + now("yyyyMMddHHmmss") + ".flv", CloudMedia.flv());
        evid.addProperty("duration", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        return ok(call, "录制成功", saved(evid));
    }

    // ---- files of an evidence: the file, the letter (PNG) ----

    /**
     * Reached by the links in the evidence's answer (its fileKey is the access); a sign that the
     * module adds to them (TokenManager.addToken) must be right. Refusals are HTTP errors, as
     * the downloaders look only at the status.
     */
    private Reply evidFile(Call call, String what) throws Exception {
        JsonObject evid = store.find("cloudEvids", "evidId", call.param("evidId"));
        if (evid == null || !str(evid, "fileKey").equals(call.param("fileKey"))) {
            return Reply.raw(404, "text/plain;charset=UTF-8", "证据不存在".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject app = store.find("cloudApps", "appId", str(evid, "appId"));
        if (call.has("sign") && !sign(call.params(), true, str(app, "signKey")).equals(call.param("sign"))) {
            return Reply.raw(403, "text/plain;charset=UTF-8", "签名校验失败".getBytes(StandardCharsets.UTF_8));
        }
        if (what.equals("letter")) {
            return Reply.raw(200, "image/png", CloudMedia.letter(str(evid, "evidId"), str(evid, "createTime")));
        }
        if (!evid.has("file")) {
            evid.addProperty("file", store.saveFile(str(evid, "evidName"), seedBytes(evid)));
        }
        byte[] bytes = store.files.get(str(evid, "file").substring("/files/".length()));
        if (bytes == null) {
            return Reply.raw(404, "text/plain;charset=UTF-8", "证据文件不存在".getBytes(StandardCharsets.UTF_8));
        }
        String name = str(evid, "evidName");
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/wav"
                : name.endsWith(".flv") ? "video/x-flv" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        return Reply.raw(200, type, bytes);
    }

    /** The file of a seeded evidence, made to its type on first download. */
    private static byte[] seedBytes(JsonObject evid) throws Exception {
        switch (str(evid, "evidType")) {
            case "8":
                return CloudMedia.mp3(2);
            case "4":
                return CloudMedia.wav(2);
            case "6":
                return CloudMedia.flv();
            default:
                return CloudMedia.photo(str(evid, "evidId"));
        }
    }

    // ---- small helpers ----

    private static String str(JsonObject object, String field) {
        return object == null || !object.has(field) || object.get(field).isJsonNull() ? "" : object.get(field).getAsString();
    }

    static String md5(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }
}
