/*
 * Shows a URL in a MyWebView under a title bar whose left button steps back through page history.
 * onCreate runs init, which does four things in order: it reads the url and title extras, sets up
 * the title and the web view, wires the back button and loads the page. That order is needed
 * because initViews uses title, and the web view callbacks must be set before loading starts. A
 * loading dialog appears when loading begins and is hidden on page finish, on each link override
 * and in onPause.
 */
package com.garsano.faluzhushou.section;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.jacky.log.Logger;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.LoadingDialog;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.MyWebView;

import java.util.Map;

public class WebViewActivity extends BaseActivityNoSwipe {

    /**
     * url and title are set only by readIntentExtras and stay null when the intent lacks those
     * extras.
     */
    private String url;
    private MyWebView webView;
    private TextView titleView;
    private String title;


    /**
     * Uses a fixed default title; the url is passed through as given and is normalized only when
     * it is loaded.
     */
    public static Intent createIntent(Context context, String url) {
     return createIntent(context, url, "法规大全");
    }

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.setClass(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_webview);
        init();
    }

    private void init() {
        readIntentExtras();
        initViews();
        setupBackButton();
        loadUrl(url);
    }

    private void setupBackButton() {
        View back = findViewById(R.id.title_left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_name);
        // One specific title string is shown as a blank title; any other value is shown unchanged.
        titleView.setText("信用查询".equals(title) ? "" :title);
        webView = (MyWebView) findViewById(R.id.wvContent);
        setupWebView();
    }

    private void loadUrl(String url) {
        Logger.debug("url", url);
        // setupWebView's clearCookies call always runs before this syncCookies call, because init
        // calls initViews before loadUrl.
        AppUtils.syncCookies(this, url);
        showLoading();
        if (!TextUtils.isEmpty(url)) {
            String token = SharedPreferencesUtil.getString3(this, "token");
            Map<String, String> extraHeaders = new ArrayMap<>();
            // The session's token goes only to the app's own server.
            if (!TextUtils.isEmpty(token) && url.startsWith(ApiConfig.baseUrl)) {
                extraHeaders.put("accessToken", token);
            }
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                webView.loadUrl(url, extraHeaders);
            } else {
                webView.loadUrl("http://" + url, extraHeaders);
            }
        }
    }

    private void readIntentExtras() {
        Intent it = getIntent();
        url = it.getStringExtra("url");
        title = it.getStringExtra("title");
    }

    private void setupWebView() {
        AppUtils.clearCookies(this);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        // JavaScript is enabled and the cache is bypassed, so each load goes to the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClientCallBack(new MyWebView.WebViewCallback() {
            @Override
            public void onFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {

            }

            @Override
            public void onReceivedTitle2(WebView view, String title) {

            }

            @Override
            public void onReceivedError2(int errorCode) {

            }

            // Turns network images back on and hides the loading dialog when a page completes.
            @Override
            public void onPageFinished2() {
                if (webView != null)
                    webView.getSettings().setBlockNetworkImage(false);
                hideLoading();
            }

            // Returning true stops the web view from loading mailto, geo and tel links, which go
            // to an ACTION_VIEW intent instead. If no app handles that intent, the exception is
            // logged and the link still counts as handled. Any other URL returns false and loads
            // in place.
            @Override
            public boolean shouldOverrideUrlLoading2(WebView view, String url) {
                Logger.info(url);
                hideLoading();
                if (url.startsWith("mailto:") || url.startsWith("geo:")||url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.info(url);
                    }
                    return true;
                }
                return false;
            }

        });
    }


    private void hideLoading() {
        LoadingDialog.getInstance().dismiss();
    }

    private void showLoading() {
        LoadingDialog.getInstance().show(this);
    }

    /**
     * Pauses the web view and dismisses the dialog, so the dialog does not stay up after the
     * screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.onPause();
        hideLoading();
    }

    /**
     * Back first walks the web history and finishes the activity only when no earlier page
     * remains; the title bar button takes the same path.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Resumes the web view before the base class resume, the reverse of the order in onPause.
     */
    @Override
    protected void onResume() {
        if (webView != null)
            webView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
