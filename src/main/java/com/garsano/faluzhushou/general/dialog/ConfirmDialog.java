package com.garsano.faluzhushou.general.dialog;

import android.content.Context;

import com.garsano.faluzhushou.general.utils.DialogHelper;

/**
 * Asks to confirm a message: "取消" on the left, "确定" on the right. Only the confirm is reported.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private ConfirmListener listener;

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void show(Context context, String message) {
        new DialogHelper(context).showWarnDialog(message, "取消", "确定", new DialogHelper.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }
}
