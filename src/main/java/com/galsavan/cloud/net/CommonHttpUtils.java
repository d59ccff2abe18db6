/*
 * Provides a process-wide singleton that opens HTTP connections and runs two kinds of background
 * request: fetching an image and decoding it into a Bitmap, and uploading one file as a multipart
 * form body with progress reports. Both requests get their connection from getHttpConnection,
 * which picks a helper by ApiConfig.configured and a method code, then applies fixed timeouts.
 * Each request runs on a BackgroundTask: runInBackground does the network work and returns a
 * result, handleResult hands it to the caller's callback, and a delayed cancelTask is scheduled
 * right after execute. Failures are printed and reach the callbacks as null results.
 */
package com.galsavan.cloud.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galsavan.cloud.config.ApiConfig;
import com.galsavan.cloud.task.BackgroundTask;
import com.galsavan.cloud.util.Callback2;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.StreamUtils;
import com.galsavan.cloud.util.StringUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CommonHttpUtils {

    /**
     * Holds the single instance; volatile so the double-checked locking in getInstance cannot
     * publish a partly constructed object to another thread.
     */
    private static volatile CommonHttpUtils commonHttpUtils;
    /**
     * Multipart delimiter pieces: each part starts with prefix+boundary+lineEnd and the body ends
     * with prefix+boundary+prefix+lineEnd, so with these values the closing line is "--*****--"
     * followed by CRLF.
     */
    String boundary = "*****";
    String prefix = "--";
    String lineEnd = "\r\n";

    private CommonHttpUtils() {
    }

    public static CommonHttpUtils getInstance() {
        // The outer check skips locking once the instance exists; the inner check, inside the
        // lock, stops two threads that both saw null from creating two instances.
        if (null == commonHttpUtils) {
            synchronized (CommonHttpUtils.class) {
                if (null == commonHttpUtils) {
                    commonHttpUtils = new CommonHttpUtils();
                }
            }
        }
        return commonHttpUtils;
    }

    /**
     * Callers must pass a non-null url and a methodType of 1414 or 1424, because both helpers
     * return null for anything else. The HTTPS helper differs only in installing a default TLS
     * socket factory first; the URL's own scheme still decides which connection class
     * openConnection returns.
     */
    public HttpURLConnection getHttpConnection(String url, int methodType) throws MalformedURLException, IOException, KeyManagementException, NoSuchAlgorithmException {
        HttpURLConnection httpURLConnection = null;
        if (ApiConfig.configured) {
            httpURLConnection = getHttpsURLConnection(url, methodType);
        } else {
            httpURLConnection = getHttpURLConnection(url, methodType);
        }
        // Both limits are 12000 ms, so a stalled connect or a stalled read fails after 12 seconds
        // with an IOException that the callers catch.
        httpURLConnection.setConnectTimeout(12000);
        httpURLConnection.setReadTimeout(12000); // 设置超时
        return httpURLConnection;
    }

    private HttpURLConnection getHttpURLConnection(String url, int methodType) throws MalformedURLException, IOException {
        if (null != url) {
            HttpURLConnection connection = null;
            // Code 1414 leaves the request method at the HttpURLConnection default, GET, and only
            // adds a Charset header.
            if (methodType == 1414) {
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                connection.setRequestProperty("Charset", "UTF-8");
                return connection;
            } else if (methodType == 1424) {
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                //绵定请求格式
                connection.setRequestProperty("Charset", "utf-8");
                return connection;
            }
        }
        return null;
    }

    private HttpURLConnection getHttpsURLConnection(String url, int methodType) throws MalformedURLException, IOException, KeyManagementException, NoSuchAlgorithmException {
        if (null != url) {
            HttpURLConnection connection = null;
            if (methodType == 1414) {
                setTrustThisRequest();
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                connection.setRequestProperty("Charset", "UTF-8");
                return connection;
            } else if (methodType == 1424) {
                setTrustThisRequest();
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                //绵定请求格式
                connection.setRequestProperty("Charset", "utf-8");
                return connection;
            }
        }
        return null;
    }

    /**
     * Passing null key and trust managers makes SSLContext use the platform defaults. The factory
     * becomes the default for every HttpsURLConnection opened afterwards in the process, not only
     * this request.
     */
    private void setTrustThisRequest() throws NoSuchAlgorithmException, KeyManagementException {
        //使用系统默认的域名和证书校验
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }


    static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    static class TrustAllCertsManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

    }

    public void httpLoadBitmap(final String url, final LoadBitmapResult callback) {
        final BackgroundTask task = new BackgroundTask();
        task.setWorker(new BackgroundTask.Worker() {
            @Override
            public Object runInBackground(Object... params) {
                // The URL arrives as the first execute argument; with no arguments the task yields
                // null.
                if (null != params && params.length > 0) {
                    String urlString = params[0].toString();
                    try {
                        // Uses code 1424, so the image is requested with POST.
                        HttpURLConnection connection = getHttpConnection(urlString, 1424);
                        if (null != connection) {
                            try {
                                // Any status other than 200 falls through to return null;
                                // decodeStream also returns null when the bytes are not a
                                // decodable image.
                                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    InputStream is = connection.getInputStream();
                                    try {
                                        return BitmapFactory.decodeStream(is);
                                    } finally {
                                        StreamUtils.closeQuietly(is);
                                    }
                                }
                            } finally {
                                // Runs even when the decode above returns early, after the stream
                                // has been closed.
                                connection.disconnect();
                            }
                        }
                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void handleResult(Object result) {
                // A null result from any failure above reaches the callback as a null Bitmap.
                Bitmap bitmap = null;
                if (result != null) {
                    bitmap = (Bitmap) result;
                }
                if (callback != null) {
                    callback.onDealResult(bitmap);
                }
                task.cancelTask();
            }
        });

        task.execute(url);
        // Schedules cancelTask after DialogUtil.defaultDelayMs whether or not the request has
        // finished.
        DialogUtil.runDelayed(DialogUtil.defaultDelayMs, new Callback2() {
            @Override
            public void onCallback() {
                task.cancelTask();
            }
        });
    }

    /**
     * A null fileName makes the worker fall back to the local file's own name.
     */
    public void httpUploadFile(final String urlStr, final Map<String, String> paramsMap, String filePath, final DealProgressAndResult callback) {
        this.httpUploadFile(urlStr, paramsMap, filePath, null, callback);
    }

    public void httpUploadFile(final String urlStr, final Map<String, String> paramsMap, String filePath, final String fileName, final DealProgressAndResult callback) {
        final BackgroundTask task = new BackgroundTask();
        BackgroundTask.Worker worker = new BackgroundTask.Worker() {
            @Override
            public Object runInBackground(Object[] params) {
                // Expects execute arguments in the order URL, local file path, upload name; the
                // name may be null.
                if (null != params && params.length >= 3) {
                    String urlString = params[0].toString();
                    String fileName = params[1].toString();
                    String uploadName = null;
                    if (params[2] != null) {
                        uploadName = params[2].toString();
                    }
                    HttpURLConnection connection = null;
                    DataOutputStream dos = null;
                    FileInputStream fis = null;
                    OutputStream os = null;
                    InputStream is = null;
                    String result = null;
                    try {
                        File file = new File(fileName);
                        // A missing file returns null before any connection is opened, so no
                        // request is sent and the callback gets null.
                        if (!file.exists()) {
                            return null;
                        }
                        connection = getHttpConnection(urlString, 1424);
                        fis = new FileInputStream(file);

                        // The boundary in this header must match the one written around the part
                        // below, or the server cannot split the body.
                        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                        os = connection.getOutputStream();
                        dos = new DataOutputStream(os);

                        dos.writeBytes(prefix + boundary + lineEnd);
                        // Uses uploadName when StringUtil reports it non-empty, else the file's
                        // own name; the part carries no Content-Type header of its own.
                        dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + (StringUtil.isEmpty(uploadName) ? file.getName() : uploadName) + "\"");
                        dos.writeBytes(lineEnd);
                        // The second lineEnd writes the blank line that ends the part headers; the
                        // file bytes follow directly.
                        dos.writeBytes(lineEnd);

                        byte[] buffer = new byte[512];
                        int len;
                        // The stream's available() count is taken as the total size and used as
                        // the denominator for the percentages below.
                        int total = fis.available();
                        long startTime = System.currentTimeMillis();
                        int process;
                        int sum = 0;
                        // 每隔500毫秒上报一次进度
                        while ((len = fis.read(buffer)) != -1) {
                            long now = System.currentTimeMillis();
                            // Progress is reported at most once per 500 ms, flushing first so the
                            // figure follows bytes already handed to the connection.
                            if (now - startTime >= 500) {
                                dos.flush();
                                // sum is widened to long so sum*100 cannot overflow int for files
                                // above about 21 MB. Example: sum 1,048,576 of total 4,194,304
                                // gives 104,857,600 / 4,194,304 = 25. Because sum counts only
                                // bytes before the current chunk, this loop never reports 100.
                                process = (int) ((long) sum * 100 / total);
                                task.reportProgress(process);
                                startTime = now;
                            }
                            dos.write(buffer, 0, len);
                            sum += len;
                        }

                        // Ends the file data with CRLF, then writes the final boundary with the
                        // trailing "--" that closes the multipart body.
                        dos.writeBytes(lineEnd);
                        dos.writeBytes(prefix + boundary + prefix + lineEnd);

                        dos.flush();

                        // getResponseCode completes the request; only a 200 response has its body
                        // read as UTF-8 and returned, so other codes leave result null.
                        int res = connection.getResponseCode();
                        if (HttpURLConnection.HTTP_OK == res) {
                            is = connection.getInputStream();
                            result = StreamUtils.toStringWithCharset(is, Charset.forName("utf-8"));
                        }

                    } catch (KeyManagementException e) {
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // dos wraps os, so both closes reach the same underlying stream.
                        StreamUtils.closeQuietly(os);
                        StreamUtils.closeQuietly(dos);
                        StreamUtils.closeQuietly(is);
                        StreamUtils.closeQuietly(fis);
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    // result is still null after any caught exception or a non-200 status.
                    return result;
                }
                return null;
            }

            @Override
            public void handleResult(Object result) {
                if (callback != null) {
                    callback.onDealResult(result);
                }
            }
        };

        // Forwards each value passed to reportProgress as an int; these are the percentages from
        // the upload loop, 0 to 99.
        task.setProgressListener(new BackgroundTask.ProgressListener() {
            @Override
            public void onProgress(Object... values) {
                if (null != values && values.length >= 1) {
                    if (callback != null) {
                        Integer process = (Integer) values[0];
                        if (process != null) {
                            callback.onDealProgress(process);
                        }
                    }
                }
            }
        });

        task.setWorker(worker);

        String newURLStr = null;
        try {
            // Encodes paramsMap into a query string; an encoding failure is ignored and, like a
            // null return, leaves the bare urlStr. Example: urlStr "/upload" with a result of
            // "a=1" becomes "/upload?a=1".
            newURLStr = HttpUtils.transURLParams(urlStr, paramsMap);
        } catch (UnsupportedEncodingException e) {
        }

        if (newURLStr != null) {
            newURLStr = urlStr + "?" + newURLStr;
        } else {
            newURLStr = urlStr;
        }

        // Arguments go in the order the worker reads them: URL, file path, upload name.
        task.execute(newURLStr, filePath, fileName);
        // As in httpLoadBitmap, cancelTask is scheduled after the default delay whether or not the
        // upload has finished.
        DialogUtil.runDelayed(DialogUtil.defaultDelayMs, new Callback2() {
            @Override
            public void onCallback() {
                task.cancelTask();
            }
        });
    }

    public interface DealRequestResult {
        /**
         * 处理网络请求返回结果
         *
         * @param result
         */
        void onDealResult(String result);
    }

    /**
     * Receives null when the image request fails, returns a non-200 status or cannot be decoded.
     */
    public interface LoadBitmapResult {
        /**
         * 处理网络请求返回结果
         *
         * @param bitmap
         */
        void onDealResult(Bitmap bitmap);
    }

    /**
     * Used by httpUploadFile: onDealProgress gets percentages from the upload loop, and
     * onDealResult gets the response body String or null.
     */
    public interface DealProgressAndResult {
        /**
         * 处理网络请求返回结果
         *
         * @param result
         */
        void onDealResult(Object result);

        /**
         * 处理网络请求进度
         */
        void onDealProgress(int process);
    }

}
