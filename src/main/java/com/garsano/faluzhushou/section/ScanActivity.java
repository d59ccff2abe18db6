/*
 * QR code scanner screen built on ZXingView. The camera and spotting start in onResume, and the
 * camera stops in onStop. A decoded result stops spotting and opens SpecWebViewActivity with the
 * text as its url, waiting for a result. Whatever comes back is passed on with RESULT_OK, and the
 * scanner finishes. A text button toggles the flashlight.
 */
package com.garsano.faluzhushou.section;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;

public class ScanActivity extends BaseActivityNoSwipe implements QRCodeView.Delegate {


    private ZXingView zxingView;
    private TextView flashButton;

    /**
     * Holds the light state from before the click and is flipped after each click handler runs.
     */
    private boolean flashOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_scan);
        initViews();
    }

    private void initViews() {
        initPlaceholder();

        resetFlashState();
        initScanView();
    }

    private void initScanView() {
        ((TextView) findViewById(R.id.title_name)).setText(R.string.scan_title);
        zxingView = (ZXingView) findViewById(R.id.zxScan);

        flashButton = (TextView) findViewById(R.id.tvScanOpen);

        zxingView = (ZXingView) findViewById(R.id.zxScan);
        zxingView = (ZXingView) findViewById(R.id.zxScan);
        zxingView.setDelegate(this);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true means the light is on, so it is closed and the label becomes scan_close.
                // From false the light opens and the label becomes scan_open.
                if (flashOn) {
                    flashButton.setText(R.string.scan_close);
                    zxingView.closeFlashlight();
                } else {
                    flashButton.setText(R.string.scan_open);
                    zxingView.openFlashlight();
                }
                flashOn = !flashOn;
            }
        });
    }

    private void resetFlashState() {
        flashOn = false;
    }

    private void initPlaceholder() {

    }

    @Override
    public void onResume() {
        super.onResume();

        zxingView.startCamera();
        zxingView.startSpotAndShowRect();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Stopping spotting keeps further decode callbacks from firing while the web page is open.
        zxingView.stopSpot();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SpecWebViewActivity.class);
        intent.putExtra("url", result);
        // Request code 1 is never checked; onActivityResult forwards any result it receives.
        startActivityForResult(intent, 1);


    }


    @Override
    public void onScanQRCodeOpenCameraError() {

    }
 

    @Override
    protected void onStop() {
        super.onStop();
        zxingView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the scan view's resources; the camera was already stopped in onStop.
        zxingView.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded for every request and result code, so a page that ends without a result still
        // returns RESULT_OK, with data possibly null.
        setResult(RESULT_OK, data);
        finish();
    }


}
