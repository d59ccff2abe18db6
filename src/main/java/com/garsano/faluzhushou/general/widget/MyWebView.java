/*
 * Wraps the com.tencent.smtt WebView: each constructor installs its own chrome and view clients,
 * which forward page events to a single WebViewCallback. With no callback set, each event falls
 * back to the client's default handling. Calling setWebViewClient or setWebChromeClient afterwards
 * replaces a client and stops its forwarding. addJavascriptInterface rejects empty names before
 * registering.
 */
package com.garsano.faluzhushou.general.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MyWebView extends WebView {
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClients(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClients(context);
    }

    public void initClients(Context context) {
        super.setWebChromeClient(new MyWebChromeClient());
        super.setWebViewClient(new MyWebViewClient());
    }


    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        // A null or empty name registers nothing and gives no error.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        super.addJavascriptInterface(object, name);
    }


    private class MyWebChromeClient extends WebChromeClient {
        /**
         * Not an override; openFileChooser routes the file pick here so the callback can answer
         * uploadMsg.
         */
        public void onFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (callback != null)
                callback.onFileChooser(uploadMsg, acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            onFileChooser(uploadMsg, acceptType);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String title) {
            if (callback != null)
                callback.onReceivedTitle2(webView, title);
        }
    }


    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // With a callback set, its return value alone decides whether the WebView skips
            // loading the URL.
            if (callback != null)
                return callback.shouldOverrideUrlLoading2(webView, url);
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The callback runs before the default handling of the finished page.
            if (callback != null)
                callback.onPageFinished2();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On API 23 and above this overload passes on the error code; below that, only the
            // four-argument overload reports errors.
            if (callback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                callback.onReceivedError2(error.getErrorCode());
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (callback != null)
                callback.onReceivedError2(errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Null until setWebViewClientCallBack is called; every forwarding method checks it first, and
     * it can be replaced or cleared at any time.
     */
    private WebViewCallback callback;

    public void setWebViewClientCallBack(WebViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Called from the two inner clients on the WebView's callback thread. Returning true from
     * shouldOverrideUrlLoading2 stops the WebView from loading that URL itself.
     */
    public interface WebViewCallback {

        void onFileChooser(ValueCallback<Uri> uploadMsg, String acceptType);

        boolean shouldOverrideUrlLoading2(WebView webView, String url);

        void onPageFinished2();

        void onReceivedError2(int errorCode);

        void onReceivedTitle2(WebView webView, String title);
    }


}
