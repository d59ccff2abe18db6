package com.garsano.faluzhushou.general.dialog;

import android.app.Dialog;
import android.content.Context;

import com.garsano.faluzhushou.general.utils.DialogHelper;

/**
 * Asks whether to hand in the exam. The listener gets 1 for the confirm button and 0 for the
 * cancel button.
 */
public class SubmitConfirmDialog {

    public interface OnSubmitConfirmListener {
        void onClick(int which);
    }

    private OnSubmitConfirmListener listener;

    public void setListener(OnSubmitConfirmListener listener) {
        this.listener = listener;
    }

    public Dialog showDialog(Context context) {
        return showDialog(context, "确定交卷吗？", "交卷", "取消");
    }

    /** Shows the question with the confirm button on the right and returns the dialog. */
    public Dialog showDialog(Context context, String message, String confirmText, String cancelText) {
        Dialog dialog = new DialogHelper(context).showWarnDialog(message, cancelText, confirmText,
                new DialogHelper.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        notifyClick(1);
                    }

                    @Override
                    public void onCancel() {
                        notifyClick(0);
                    }
                });
        dialog.show();
        return dialog;
    }

    private void notifyClick(int which) {
        if (listener != null) {
            listener.onClick(which);
        }
    }
}
