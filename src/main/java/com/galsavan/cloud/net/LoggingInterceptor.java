/*
 * Intercepts each OkHttp call, optionally logs the request and a text response body, and turns any
 * unsuccessful response into an ErrorCodeException carrying the status code and body text.
 * intercept picks proceedWithLogging or a plain proceed from the flag fixed at construction, and
 * bodyToString renders request bodies for the log.
 */
package com.galsavan.cloud.net;

import android.util.Log;

import com.jacky.log.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

class LoggingInterceptor implements Interceptor {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TAG = "OkHttp";
    /**
     * Set once by the constructor; when false nothing about the request or response is logged.
     */
    private boolean loggingEnabled;

    LoggingInterceptor(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Response response;
            if (loggingEnabled) {
                response = proceedWithLogging(chain, request);
            } else {
                response = chain.proceed(request);
            }
            if (response.isSuccessful()) {
                return response;
            } else {
                // isSuccessful covers codes 200 to 299, so a 404, for example, reaches this line
                // and its whole body is read into the exception.
                throw new ErrorCodeException(response.code(), response.body().string());
            }
        } catch (IOException e) {
            // Any IOException from the chain or from reading the body is printed and then rethrown
            // unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    private Response proceedWithLogging(Chain chain, Request request) throws IOException {
        Log.d(TAG, "request: " + request.toString());
        Log.d(TAG, "request body: " + bodyToString(request.body()));

        Response response = chain.proceed(request);

        // Error responses go back unlogged, so intercept can still read their body for the
        // exception.
        if (!response.isSuccessful())
            return response;

        ResponseBody body = response.body();
        String mediaType = String.valueOf(body.contentType());

        Log.d(TAG, "response mediaType : " + mediaType);
        if (mediaType.startsWith("application/json") || mediaType.startsWith("text/plain")) {
            BufferedSource source = body.source();
            // Requesting Long.MAX_VALUE bytes loads the full body into the source's buffer.
            // Reading a clone of that buffer leaves the bytes in place, so the caller can still
            // read the body afterwards.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Logger.d(TAG, "response: " + buffer.clone().readString(UTF8));
        } else {
            Log.d(TAG, "response isn't json string.....");
        }

        return response;
    }

    private static String bodyToString(RequestBody request) {
        if (request == null)
            return "";

        if (request instanceof MultipartBody) {
            // Multipart bodies are not rendered, which keeps uploaded file content out of the log.
            return "Uploading file don't output content.....";
        }
        try {
            final Buffer buffer = new Buffer();
            if (request != null)
                request.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            // A body that fails to serialise is logged as an empty string instead of failing the
            // request.
            return "";
        }
    }

}
