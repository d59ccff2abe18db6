/*
 * Holds the session token in a process-wide singleton and builds signed request parameters from
 * it. resolveToke takes the token from a JSON reply and passes it to HttpClient. addToken appends
 * the token to a URL and then calls addKey, which sorts the query pairs, fills in default appType,
 * version, deviceType, signTime and token, and appends an upper-cased MD5 sign; addParamKey does
 * the same for a parameter map. The token field is shared by all of these, so it must be resolved
 * before signed calls can carry it.
 */
package com.galsavan.cloud.net;

import com.galsavan.cloud.util.LogUtil;
import com.galsavan.cloud.util.Md5Util;
import com.galsavan.cloud.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * token管理
 */
public class TokenManager {
    /**
     * Appended after the sorted parameter string before hashing, in both addKey and addParamKey.
     */
    public String SIGN_KEY = "";
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile TokenManager dao;
    /**
     * Starts empty. While it is empty, addKey and addToken add no token parameter.
     */
    protected String token = "";
    boolean isTest = true;
    public static final int APP_TYPE = 301;
    public static final int DEVICE_TYPE = 8;
    public static final String version = "v_2.0";//版本号
    public static final int curVersion = 2;
    public static final int TOKEN_PAST_CODE = 20;
    public static final int TOKEN_OK_RETURN = 345;
    public static final int TOKEN_OK_RE_DO_HTTP = 346;
    public static final int TOKEN_GET_FAILED = 347;

    public static TokenManager getInstance() {
        if (dao == null) {
            synchronized (TokenManager.class) {
                if (dao == null) {
                    dao = new TokenManager();
                }
            }
        }
        return dao;
    }


    public String getToken() {
        return token;
    }


    /**
     * A top-level token wins over one under data. If neither is present, the previous token is
     * kept, and HttpClient.setToken is called in every case.
     */
    public void resolveToke(JSONObject jsonObject) {
        if (!jsonObject.isNull("token")) {
            token = jsonObject.optString("token");
        } else if (!jsonObject.isNull("data")) {
            JSONObject temp = jsonObject.optJSONObject("data");
            if (temp != null && !temp.isNull("token")) {
                token = temp.optString("token");
            }
        }
        HttpClient.setToken(token);
    }

    /**
     * Returns the url unchanged when it has no '?'. Otherwise each pair is stored by key in two
     * maps ordered by String.compareTo: paramMap holds the raw pairs used for signing, and
     * newParamMap holds the pairs with Chinese values encoded, which build the returned query. A
     * later duplicate key overwrites an earlier one. For example, "h?b=2&a=1" with no token signs
     * "a=1&appType=301&b=2&deviceType=8&signTime=…&version=v_2.0" followed by SIGN_KEY.
     */
    public String addKey(String url) {
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String[] temp = url.split("[?]");
        if (temp.length > 1) {
            String[] paramGroup = temp[1].split("[&]");
            Comparator<String> com = new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return compareKeys(a, b);
                }

                public int compareKeys(String a, String b) { // 自定义的比较规则
                    // 调用(英文，数字，符号的话，)String自身的比较规则
                    return a.compareTo(b);
                }
            };
            Map<String, String> paramMap = new TreeMap<>(com);// treemap默认会对map按照key排序。
            Map<String, String> newParamMap = new TreeMap<>(com);// treemap默认会对map按照key排序。
            String main;
            for (int i = 0; i < paramGroup.length; i++) {
                main = paramGroup[i];
                String[] group = main.split("=");
                // Pairs such as "a" or "a=b=c" do not split into exactly two parts. They are left
                // out of both maps and so vanish from the returned url.
                if (group.length == 2) {
                    // 出现中文的话需要进行编码为统一的ASCII码形式
                    if (isContainChinese(group[1])) {
                        try {
                            String newMain = group[0] + "=" + StringUtil.encode(group[1]);
                            newParamMap.put(group[0], newMain);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            newParamMap.put(group[0], main);
                        }
                    } else {
                        newParamMap.put(group[0], main);
                    }
                    paramMap.put(group[0], main);
                }
            }

            if (!paramMap.containsKey("appType")) {
                paramMap.put("appType", "appType=" + APP_TYPE);
                newParamMap.put("appType", "appType=" + APP_TYPE);
            }
            if (!paramMap.containsKey("version")) {
                paramMap.put("version", "version=" + version);
                newParamMap.put("version", "version=" + version);
            }
            if (!paramMap.containsKey("deviceType")) {
                paramMap.put("deviceType", "deviceType=" + DEVICE_TYPE);
                newParamMap.put("deviceType", "deviceType=" + DEVICE_TYPE);
            }

            // signTime is the device's local time formatted as fourteen digits, year down to
            // second.
            if (!paramMap.containsKey("signTime")) {
                paramMap.put("signTime", "signTime=" + date);
                newParamMap.put("signTime", "signTime=" + date);
            }
            if (!paramMap.containsKey("token") && !token.isEmpty()) {
                paramMap.put("token", "token=" + TokenManager.getInstance().getToken());
                newParamMap.put("token", "token=" + TokenManager.getInstance().getToken());
            }

            StringBuilder tempBuider = new StringBuilder();
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                if (tempBuider.length() == 0) {
                    tempBuider.append(entry.getValue());
                } else {
                    tempBuider.append("&").append(entry.getValue());
                }
            }

            StringBuilder tempBuider2 = new StringBuilder();
            for (Map.Entry<String, String> entry : newParamMap.entrySet()) {
                if (tempBuider2.length() == 0) {
                    tempBuider2.append(entry.getValue());
                } else {
                    tempBuider2.append("&").append(entry.getValue());
                }
            }

            // The signature covers the raw values, while the returned query carries the encoded
            // ones.
            String signTemp = tempBuider.toString() + SIGN_KEY;
            String sign = Md5Util.md5(signTemp).toUpperCase();

            url = temp[0] + "?" + tempBuider2.toString() + "&sign=" + sign;
            LogUtil.log("http", "signTemp = " + tempBuider + "\nurl=" + url);
        }
        return url;
    }

    private boolean isContainChinese(String str) {
        // Matches any character in the range U+4E00 to U+9FA5; a single such character is enough.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        return m.find();
    }


    /**
     * 计算签名，传递的参数利用treemap会自动按照key的字典序升序排列。
     */
    public Map<String, String> addParamKey(Map<String, String> paramMap) {
        // A null or empty map is returned as is, without a sign.
        if (paramMap == null || paramMap.size() == 0) return paramMap;
        Comparator<String> com = new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return compareKeys(a, b);
            }

            public int compareKeys(String a, String b) { // 自定义的比较规则
                // 调用(英文，数字，符号的话，)String自身的比较规则
                return a.compareTo(b);
            }
        };
        Map<String, String> tempMap = new TreeMap<>(com);// treemap默认会对map按照key排序。
        String main;
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            if (entry == null) continue;
            // Entries with empty values are left out of the signature but remain in paramMap.
            if (StringUtil.isEmpty(entry.getValue())) continue;
            main = entry.getKey() + "=" + entry.getValue();
            tempMap.put(entry.getKey(), main);
        }

        // Defaults are added to both the signature map and the caller's map, which is changed in
        // place and returned.
        if (!tempMap.containsKey("appType")) {
            tempMap.put("appType", "appType=" + APP_TYPE);
            paramMap.put("appType", "" + APP_TYPE);
        }
        if (!tempMap.containsKey("version")) {
            tempMap.put("version", "version=" + version);
            paramMap.put("version", "" + version);
        }

        if (!tempMap.containsKey("deviceType")) {
            tempMap.put("deviceType", "deviceType=" + DEVICE_TYPE);
            paramMap.put("deviceType", "" + DEVICE_TYPE);
        }

        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        if (!tempMap.containsKey("signTime")) {
            tempMap.put("signTime", "signTime=" + date);
            paramMap.put("signTime", date);
        }

        String signTemp = "";
        for (Map.Entry<String, String> entry : tempMap.entrySet()) {
            // A parameter named "key" is excluded from the signature string.
            if (entry.getKey().equals("key")) continue;
            if (signTemp.isEmpty()) {
                signTemp = entry.getValue();
            } else {
                signTemp += "&" + entry.getValue();
            }
        }
        // The pairs are joined in ascending key order, then SIGN_KEY is appended, and the MD5
        // result is upper-cased.
        String sign = Md5Util.md5(signTemp + SIGN_KEY).toUpperCase();
        paramMap.put("sign", sign);

        return paramMap;
    }

    /**
     * Uses plain substring checks, so any text containing "deviceType=" counts as present. If
     * there is no '?', the first parameter added starts the query with '?'.
     */
    public String addType(String url) {
        if (!url.contains("deviceType=")) {
            if (url.contains("?")) {
                url += "&deviceType=" + DEVICE_TYPE;
            } else {
                url += "?deviceType=" + DEVICE_TYPE;
            }
        }
        if (!url.contains("appType=")) {
            if (url.contains("?")) {
                url += "&appType=" + APP_TYPE;
            } else {
                url += "?appType=" + APP_TYPE;
            }
        }
        return url;
    }

    public String addToken(String url) {
        if (StringUtil.isEmpty(url)) return url;
        if (!token.isEmpty() && !url.contains("token")) {
            if (url.indexOf("?") >= 0) {
                url += "&token=" + token;
            } else if (url.indexOf("http") >= 0) {
                url += "?token=" + token;
            } else {
                url += "&token=" + token;
            }
        }
        // Every non-empty url is passed to addKey, even when no token was added.
        url = addKey(url);
        return url;
    }

    private long tokenVersion;

    public long getTokenVersion() {
        return tokenVersion;
    }

}
