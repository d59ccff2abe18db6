/*
 * Saves only the back end's session id from each response and, on every request, builds one cookie
 * from the stored value. Cookies are not kept per host.
 */
package com.garsano.faluzhushou.general.cookie;

import android.content.Context;

import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the back end's session cookie ("sid") in the app's preferences under "cookie", where
 * AppUtils.syncCookies also reads it for the web views, and sends it with every request.
 */
public class SharedPrefsCookieJar implements CookieJar {

    private static final String SESSION_COOKIE = "sid";

    private static final String PREF_KEY = "cookie";

    private final Context context;

    public SharedPrefsCookieJar(Context context) {
        this.context = context;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Any other cookie is dropped, and if a response carries several sid cookies the last one
        // stays stored.
        for (Cookie cookie : cookies) {
            if (SESSION_COOKIE.equals(cookie.name())) {
                SharedPreferencesUtil.putString(context, PREF_KEY, cookie.value());
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        String sid = SharedPreferencesUtil.getString3(context, PREF_KEY);
        // With nothing stored, requests go out without cookies.
        if (StringUtils.isEmpty(sid)) {
            return Collections.emptyList();
        }
        List<Cookie> cookies = new ArrayList<Cookie>();
        // The cookie is rebuilt on each call, with the requesting URL's host as its domain, so the
        // stored value is sent to whatever host is being asked.
        cookies.add(new Cookie.Builder().name(SESSION_COOKIE).value(sid).domain(url.host()).build());
        return cookies;
    }
}
