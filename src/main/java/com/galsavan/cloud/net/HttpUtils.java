/*
 * Uploads a byte array as a single multipart file part over HttpURLConnection and returns the
 * response text. It also has helpers that build query strings and copy streams. The uploadFile
 * overloads read a File through FileUtils, check their inputs, and choose the HTTPS or HTTP upload
 * by ApiConfig.configured. Both upload methods write the same hand-built multipart body. They turn
 * a status other than 200 into small JSON carrying returnCode and message, the keys
 * HttpClient.Callback reads. The query helpers return only the encoded parameter text, not the
 * URL.
 */
package com.galsavan.cloud.net;

import com.galsavan.cloud.config.ApiConfig;
import com.galsavan.cloud.util.FileUtils;
import com.galsavan.cloud.util.StreamUtils;
import com.galsavan.cloud.util.StringUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * http工具类
 */
public class HttpUtils {


    /**
     * Reads the whole file into memory before sending; file must not be null.
     */
    public static String uploadFile(File file, String urlStr)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, MalformedURLException {
        return uploadFile(file.getName(), FileUtils.readFileToBytes(file), urlStr);
    }

    public static String uploadFile(String picName, byte[] picBytes, String urlStr)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, MalformedURLException {
        return uploadFile(picName, picBytes, urlStr, true);
    }

    /**
     * Returns null without sending when the bytes are null or the name or URL is empty.
     * ApiConfig.configured true picks httpsUploadFile, false picks httpUploadFile.
     */
    protected static String uploadFile(String picName, byte[] picBytes, String urlStr, boolean isSendToken)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, MalformedURLException {
        if (picBytes == null || StringUtil.isEmpty(picName) || StringUtil.isEmpty(urlStr)) {
            return null;
        }
        if (ApiConfig.configured) {
            return httpsUploadFile(picName, picBytes, urlStr);
        } else {
            return httpUploadFile(picName, picBytes, urlStr);
        }

    }

    /**
     * Writes the multipart body by hand: a boundary line, a Content-Disposition naming the field
     * file and picName, a blank line, the raw bytes, then the closing boundary. picName goes
     * inside quotes unescaped, so it must not contain a quote or line break.
     */
    public static String httpUploadFile(String picName, byte[] picBytes, String urlStr) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        DataOutputStream dos = null;
        HttpURLConnection connection = null;
        try {
            // Must match the boundary in the Content-Type header byte for byte. File bytes
            // containing this boundary line would end the part early.
            String BOUNDARY = "*****";
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "utf-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            out = connection.getOutputStream();
            dos = new DataOutputStream(out);
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + picName + "\"");
            dos.writeBytes("\r\n");
            dos.writeBytes("\r\n");
            dos.write(picBytes);
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
            dos.flush();
            String result;
            // getResponseCode completes the request and waits for the status; no response body is
            // read before it.
            int responseCode = connection.getResponseCode();
            if (200 == responseCode) {
                in = connection.getInputStream();
                // Only a 200 body is read, decoded as UTF-8.
                result = StreamUtils.toStringWithCharset(in, Charset.forName("utf-8"));
            } else if (404 == responseCode) {
                // A 404, like any other status that is not 200, becomes fixed JSON with returnCode
                // 1 instead of an exception, so callers parse one format. 1 is not a success code
                // for HttpClient.Callback.
                result = "{\"returnCode\":\"1\",\"message\":\"服务端异常\"}";
            } else {
                result = "{\"returnCode\":\"1\",\"message\":\"请求出错\"}";
            }
            return result;
        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(dos);
            StreamUtils.closeQuietly(in);
        }
    }

    /**
     * https上传文件
     */
    public static String httpsUploadFile(String picName, byte[] picBytes, String urlStr)
            throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // Same request steps and result rules as httpUploadFile. HTTPS comes from the URL scheme,
        // since openConnection returns the connection type for that scheme.
        InputStream in = null;
        OutputStream out = null;
        DataOutputStream dos = null;
        HttpURLConnection connection = null;
        try {
            String BOUNDARY = "*****";
            URL url = new URL(urlStr);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "utf-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            out = connection.getOutputStream();
            dos = new DataOutputStream(out);
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + picName + "\"");
            dos.writeBytes("\r\n");
            dos.writeBytes("\r\n");
            dos.write(picBytes);
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
            dos.flush();
            String result;
            int responseCode = connection.getResponseCode();
            if (200 == responseCode) {
                in = connection.getInputStream();
                result = StreamUtils.toStringWithCharset(in, Charset.forName("utf-8"));
            } else if (404 == responseCode) {
                result = "{\"returnCode\":\"1\",\"message\":\"服务端异常\"}";
            } else {
                result = "{\"returnCode\":\"1\",\"message\":\"请求出错\"}";
            }
            return result;
        } finally {
            StreamUtils.closeQuietly(out);
            StreamUtils.closeQuietly(dos);
            StreamUtils.closeQuietly(in);
        }
    }

    private static String httpPostStringResult(String urlStr, Map<String, String> param, boolean isSendToken)
            throws MalformedURLException, IOException, KeyManagementException, NoSuchAlgorithmException {
        // A null URL returns null before anything is built or opened.
        if (urlStr == null) {
            return null;
        }
        HttpURLConnection con = null;
        String params = null;

        if (param != null) {
            params = transURLParams(urlStr, param);
        }
        try {
            if (params != null) {
                urlStr = TokenManager.getInstance().addToken(params);
            } else {
                urlStr = TokenManager.getInstance().addToken(urlStr);
            }

            con = CommonHttpUtils.getInstance().getHttpConnection(urlStr, 1424);
            return null;
        } finally {
            // disconnect runs even when a later step throws, as long as a connection was obtained.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * 获取get参数
     */
    public static String urlParams(String urlStr, Map<String, String> params) throws UnsupportedEncodingException {
        // Builds k=v pairs joined by & in the map's iteration order. It skips values that
        // StringUtil.isEmpty reports and passes the rest through StringUtil.urlEncode; keys are
        // not encoded. Returns only this text: {a=1, b=} gives a=1. params must not be null.
        StringBuffer results = new StringBuffer();
        // Tracks whether an & is needed before the next pair, so the loop never starts the text
        // with one.
        boolean firstParam = true;
        if (urlStr.matches("\\?")) {
            int l = urlStr.length();
            if (l == 0) {
                return null;
            } else {
                if (urlStr.charAt(l - 1) != '&') {
                    results.append("&");
                }
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (StringUtil.isEmpty(entry.getValue())) {
                continue;
            }
            String encodeParamValue = StringUtil.urlEncode(entry.getValue());
            if (firstParam) {
                results.append(entry.getKey());
                results.append("=");
                results.append(encodeParamValue);
                firstParam = false;
            } else {
                results.append("&");
                results.append(entry.getKey());
                results.append("=");
                results.append(encodeParamValue);
            }
        }

        return results.toString();
    }

    /**
     * 获取get参数
     */
    public static String transURLParams(String urlStr, Map<String, String> params) throws UnsupportedEncodingException {
        // Gives the same output as urlParams for the same input; httpPostStringResult uses this
        // one.
        StringBuffer results = new StringBuffer();
        boolean firstParam = true;
        if (urlStr.matches("\\?")) {
            int l = urlStr.length();
            if (l == 0) {
                return null;
            } else {
                if (urlStr.charAt(l - 1) != '&') {
                    results.append("&");
                }
            }
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (StringUtil.isEmpty(entry.getValue())) {
                continue;
            }
            String encodeParamValue = StringUtil.urlEncode(entry.getValue());
            if (firstParam) {
                results.append(entry.getKey());
                results.append("=");
                results.append(encodeParamValue);
                firstParam = false;
            } else {
                results.append("&");
                results.append(entry.getKey());
                results.append("=");
                results.append(encodeParamValue);
            }
        }

        return results.toString();
    }



    /**
     * Returns null instead of throwing when the path does not exist. A path that exists but cannot
     * be opened, such as a directory, still throws FileNotFoundException. The caller must close
     * the returned stream.
     */
    public static InputStream getInputStreamByFilePath(String filePath) throws FileNotFoundException {
        File file = new File(filePath);
        if (file.exists()) {
            return new FileInputStream(file);
        } else {
            return null;
        }
    }

    /**
     * @param inputStream 输入流
     * @param outputStream 输出流
     * @throws IOException
     */
    public static void toOutputStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Does nothing if either stream is null. Copies in 4 KB chunks until read returns -1.
        // Neither stream is flushed or closed, so the caller must do that.
        if (inputStream != null && outputStream != null) {
            byte[] buffer = new byte[1024 * 4];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        }
    }

    public static InputStream getInputStreamHttpGet(String urlStr, Map<String, String> param) {
        return null;
    }

    public static InputStream getInputStreamHttpPost() {
        return null;
    }

    public static InputStream getInputStreamHttpsGet() {
        return null;
    }


}
