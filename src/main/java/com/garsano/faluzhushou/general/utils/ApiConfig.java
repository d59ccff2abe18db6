/*
 * Holds server and image URLs plus logging and debug flags, all read once from string resources in
 * `init`. Other utilities read these static fields directly. For example, `LogUtils` unboxes
 * `logEnabled`, so `init` must run before them. The `resolveUrl` methods turn a relative image
 * path into a full URL under `imageUrl`.
 */
package com.garsano.faluzhushou.general.utils;

import android.content.Context;

import com.garsano.faluzhushou.R;

public class ApiConfig {

    public static String baseUrl;
    public static String imageUrl;
    public static Boolean logEnabled;
    public static Boolean debugEnabled;
    public static String payUrl;

    public static String baseUrl2;
    public static String imageUrl2;
    public static String payUrl2;

    /**
     * Must be called before any field is read. The Boolean flags stay null until then, and the
     * URLs are copied as plain strings.
     */
    public static void init(Context context) {
        baseUrl = context.getString(R.string.base_url);
        baseUrl2 = context.getString(R.string.base_url2);
        imageUrl = context.getString(R.string.image_url);
        imageUrl2 = context.getString(R.string.image_url2);
        logEnabled = Boolean.parseBoolean(context.getString(R.string.log));
        debugEnabled = Boolean.parseBoolean(context.getString(R.string.debug));
        payUrl = context.getString(R.string.pay_url);
        payUrl2 = context.getString(R.string.pay_url2);
    }

    public static String resolveUrl(String url){
        if (url == null || (url != null && url.length() == 0)){
            return null;
        }
        if (url != null && (url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0)){
            return url;
        }
        if (!url.startsWith("/")){
            return imageUrl + "/" +url.toString();
        }else{
            return imageUrl + url.toString();
        }
    }

    /**
     * Builds the same result as `resolveUrl`, then logs the full path through `LogUtils` under the
     * "ApiConfig" tag before returning it.
     */
    public static String resolveUrlLogged(String url,int type){
        if (url == null || (url != null && url.length() == 0)){
            return null;
        }
        if (url != null && (url.indexOf("http://") >= 0 || url.indexOf("https://") >= 0)){
            return url;
        }
        StringBuilder builder = new StringBuilder(imageUrl);
        if (!url.startsWith("/")){
            builder.append("/");
        }
        builder.append(url);
        String imagePath = builder.toString();
        LogUtils.logError("ApiConfig", imagePath);
        return imagePath;
    }

}
