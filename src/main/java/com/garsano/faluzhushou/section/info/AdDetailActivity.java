/*
 * Shows the detail of one advertisement in a web view. It reads the ad id and title from the
 * launching intent; InfoFragment's carousel passes them as "id" and "title". After setting up the
 * web view it asks InfoApiClient for the ad detail and loads the returned description as HTML.
 * Links with a few schemes or document extensions are handed to other apps instead of loading in
 * place.
 */
package com.garsano.faluzhushou.section.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.widget.MyWebView;
import com.garsano.faluzhushou.section.entity.LitigationDetailEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

public class AdDetailActivity extends BaseActivityNoSwipe {

    private MyWebView webView;
    private String litigationId;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litigation_detail);
        initViews();
        loadData();
    }

    /**
     * Must run before loadData, since requestDetail sends the litigationId read here; a missing
     * extra leaves it null, and that null is what the request receives.
     */
    private void initViews() {
        litigationId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.title_name)).setText(title);
        webView = (MyWebView) findViewById(R.id.wv_content);
        setupWebView();
    }

    private void setupWebView() {
        // Turns on JavaScript, lets network images load and turns off caching for this web view.
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //兼容https和http
            webView.getSettings().setMixedContentMode(0);
        }
        // Only URL interception does anything; the page-finished, error, file-chooser and title
        // callbacks are left empty.
        webView.setWebViewClientCallBack(new MyWebView.WebViewCallback() {
            @Override
            public void onPageFinished2() {

            }

            @Override
            public void onReceivedError2(int errorCode) {

            }

            @Override
            public boolean shouldOverrideUrlLoading2(WebView view, String url) {
                // mailto:, geo: and tel: links, and URLs ending in .pdf, .doc, .txt or .docx, go
                // to the system as ACTION_VIEW intents; the match is case-sensitive, so ".PDF"
                // stays in the web view. Returning true stops the web view from loading the URL
                // itself, even when no app can handle it and the exception is only printed.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".txt") || url.endsWith(".docx")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            }

            @Override
            public void onReceivedTitle2(WebView view, String title) {

            }
        });
    }

    private void loadData() {
        requestDetail();
    }

    private void requestDetail() {
        // onSuccess treats the response as a LitigationDetailEntity; a failure shows the server's
        // message and a network error shows the net_error string.
        InfoApiClient.getInstance().getAdvertiseDetail(this, litigationId, true, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int status, String msg, Object response) {
                LitigationDetailEntity entity = (LitigationDetailEntity) response;
                showContent(entity.getContent());
            }

            @Override
            public void onFailure(int status, String msg, Object response) {
                showToast(msg);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }

    private void showContent(final LitigationDetailEntity.Content content) {
        // Posted to the UI thread so the web view is only touched there, whichever thread delivers
        // the callback; the description is loaded as UTF-8 HTML.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadDataWithBaseURL(null, content.getDescription(), "text/html", "utf-8", null);
            }
        });
    }
}
