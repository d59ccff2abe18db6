package com.garsano.faluzhushou.general.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The one "loading" dialog shown while a request runs. dismiss may be called from any thread.
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ProgressDialog dialog;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    /** Shows the dialog over the given screen, unless it is already showing. */
    public void show(Context context) {
        mainHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中…");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        });
    }
}
