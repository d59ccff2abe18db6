package com.garsano.faluzhushou.section;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.Base2ActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.LoadingDialog;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.general.widget.MyWebView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 专门处理网页用途的Activity
 */
public class SpecWebViewActivity extends Base2ActivityNoSwipe {
    private MyWebView webView;

    /**
     * pageTitle is set by onReceivedTitle2 and stays null if the screen ends before a title
     * arrives.
     */
    private String url, pageTitle;
    //网页加载状态码
    private int statusCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_spec_webview);
        initViewsAndLoad();
    }

    private void initViewsAndLoad() {
        readUrlExtra();
        initWebView();
        bindClickListeners();
        loadUrl(url);
    }

    private void bindClickListeners() {
        this.findViewById(R.id.rlContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on the first touch event of any kind, so touching the page ends the screen
                // at once.
                finishWithResult();
                return false;
            }
        });
    }

    private void initWebView() {
        webView = (MyWebView) findViewById(R.id.wvContent);
        configureWebSettings();
    }

    private void loadUrl(String targetUrl) {
        showLoading();
        // A null or empty url loads nothing, and the dialog shown above stays until onPause hides
        // it.
        if (!TextUtils.isEmpty(targetUrl)) {
            if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://")) {
                webView.loadUrl("http://" + targetUrl);
            } else webView.loadUrl(targetUrl);
        }
    }

    private void readUrlExtra() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
    }

    private void configureWebSettings() {
        AppUtils.clearCookies(this);
                /* 以下打开java script支持 */
        WebSettings webSettings = webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // LOAD_NO_CACHE makes every resource come from the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        } else {
        }
        //回调接口
        MyWebView.WebViewCallback callback = new MyWebView.WebViewCallback() {
            @Override
            public void onPageFinished2() {
                if (webView != null)
                    webView.getSettings().setBlockNetworkImage(false);
                hideLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading2(WebView view, String url) {
                hideLoading();
                // Returning false lets the WebView load the new url itself. The dialog is hidden
                // because this path never calls showLoading again.
                return false;
            }

            @Override
            public void onReceivedTitle2(WebView view, String title) {
                pageTitle = title;
            }

            @Override
            public void onReceivedError2(int errorCode) {
                // Any reported error code replaces 200 and is never reset. For example, error -2
                // followed by a later successful load still makes finishWithResult take the error
                // branch.
                statusCode = errorCode;
            }

            @Override
            public void onFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            }
        };
        webView.setWebViewClientCallBack(callback);
    }

    private void hideLoading() {
        LoadingDialog.getInstance().dismiss();
    }

    private void showLoading() {
        LoadingDialog.getInstance().show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }
        hideLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishWithResult() {
        // statusCode stays 200 unless onReceivedError2 ran. In that case no result intent is set,
        // and ScanActivity still forwards the empty result as RESULT_OK.
        if (statusCode != 200) {
            Toast.makeText(this, "输入的网址错误,请重新输入", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = new Intent();
            // The screenshot is taken before finish, while the decor view still shows the page.
            intent.putExtra("filePath", captureScreenshot());
            intent.putExtra("url", url);
            intent.putExtra("title", pageTitle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onResume() {
        if (webView != null) {
            // The WebView resumes before super.onResume, the reverse of the order used in onPause.
            webView.onResume();
        }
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

    /**
     * Writes the window's drawing cache as screenshot.png at the external storage root, replacing
     * any earlier file. The path is set only after a successful write, otherwise "" is returned. The
     * PNG quality value of 100 has no effect because PNG is lossless.
     */
    private String captureScreenshot() {
        String pathTemp = "";
        View view = getWindow().getDecorView();
        // With the drawing cache enabled, getDrawingCache returns the rendered decor view; the
        // cache stays enabled after this method returns.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        if (bitmap != null) {
            Log.e("1111","photo111111");
            try {
               String path = Environment.getExternalStorageDirectory().getPath() + File.separator + "screenshot.png";
                Log.e("1111","photo333333");
                    File file = new File(path);
                    // On platforms that enforce the storage write permission, opening a file at
                    // the external storage root throws without it, and "" is returned.
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                    Log.e("1111","photo444444");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    Log.e("1111","photo555555");
                    outputStream.flush();
                    } finally {
                    // close in finally releases the file even when compress or flush throws; that
                    // exception then reaches the outer catch and pathTemp stays "".
                    outputStream.close();
                    }
                pathTemp = path;


            } catch (Exception e) {
            Log.e("1111","photo2222");
            }
        }
        return pathTemp;
    }


}
