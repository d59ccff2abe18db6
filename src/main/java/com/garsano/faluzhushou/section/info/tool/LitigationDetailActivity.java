/*
 * Shows one document as HTML in a web view, requested by the id and flag intent extras as soon as
 * the views are set up. With flag 1 a share button appears, whose link joins ApiConfig.baseUrl, a
 * path chosen by flag and the id; other flags hide it. Mail, map and phone links and .pdf, .doc,
 * .docx and .txt links are taken out of the web view and first need storage permission. PDFs open
 * in PDFDatabaseActivity, and the rest go to an outside viewer. A successful load posts a
 * KeyHolder with the id, which the list screen uses to raise that row's read count.
 */
package com.garsano.faluzhushou.section.info.tool;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.permission.helper.PermissionHelper;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.widget.MyWebView;
import com.garsano.faluzhushou.section.event.KeyHolder;
import com.garsano.faluzhushou.section.entity.LitigationDetailEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;

public class LitigationDetailActivity extends BaseActivityNoSwipe {

    private MyWebView webView;
    private String id;
    /**
     * The default 1 is kept when the intent has no "flag". It decides the share button, the share
     * path and the type sent with the detail request.
     */
    private int flag = 1;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litigation_detail);

        initViews();

        loadContent();

    }


    private void initViews() {
        id = getIntent().getStringExtra("id");
        flag = getIntent().getIntExtra("flag", flag);
        title = getIntent().getStringExtra("title");

        TextView titleText = findViewById(R.id.title_name);
        titleText.setText(title);

        webView = (MyWebView) findViewById(R.id.wv_content);

        ImageView shareIcon = findViewById(R.id.title_right_iv);
        shareIcon.setImageResource(R.drawable.ic_share_nor);
        shareIcon.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with id "42" and flag 1, the link is baseUrl followed by
                // "chargeDoc/share?id=42". The title fills both text arguments of the share
                // intent.
                String shareUrl = String.format("%s%s%s",
                        ApiConfig.baseUrl,
                        flag == 1 ? "chargeDoc/share?id=" : "contractTemplat/share?id=",
                        id);
                startActivity(
                        WXEntryActivity.createShareIntent(
                                getApplicationContext(),
                                title,
                                title,
                                shareUrl
                        )
                );
            }
        });

        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true); //设置使用够执行JS脚本
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(0);
        }

        webView.setWebViewClientCallBack(new MyWebView.WebViewCallback() {
            @Override
            public void onReceivedError2(int errorCode) {

            }

            @Override
            public void onPageFinished2() {
            }

            @Override
            public void onFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {

            }

            @Override
            public void onReceivedTitle2(WebView view, final String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading2(WebView view, String url) {
                // Matching uses the start or end of the whole URL, so a document link with a query
                // string after its extension does not match and loads inside the web view.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
                        || url.endsWith(".pdf")
                        || url.endsWith(".doc")
                        || url.endsWith(".txt")
                        || url.endsWith(".docx")) {
                    // The storage check applies to every matched link, including mailto, geo and
                    // tel.
                    if (PermissionHelper.hasPermissions(
                            LitigationDetailActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        if (url.endsWith(".pdf")){
                            Intent intent = new Intent(LitigationDetailActivity.this, PDFDatabaseActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // No installed app handles this link; it is dropped.
                            }
                        }
                    } else {
                        // Without permission the link is not opened. Permission is requested with
                        // code 100, and the user has to tap the link again after granting it.
                        PermissionHelper.withActivity(LitigationDetailActivity.this)
                                .requestCode(100)
                                .permission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                                .request();
                    }
                    // Returning true stops the web view from loading any matched link, whether or
                    // not it was opened.
                    return true;
                }

                // Every other URL loads inside the web view.
                return false;
            }

        });

    }


    /**
     * 加载页面内容
     */
    private void loadContent() {
        requestDetail();
    }

    private void requestDetail() {
        InfoApiClient.getInstance().getLitigationDetail(this, flag, id, true, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                LitigationDetailEntity entity = (LitigationDetailEntity) data;

                showContent(entity.getContent());

                // Posted only after a success, so a failed load leaves the list's read count
                // unchanged.
                EventBus.getDefault().post(new KeyHolder(id));
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                showToast(msg);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }


    private void showContent(final LitigationDetailEntity.Content content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String data = content.getContent();
                // The HTML comes from the detail reply string rather than from a page URL, so the
                // page is loaded without a base URL.
                webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            }
        });
    }

}
