package com.garsano.faluzhushou.general.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.garsano.faluzhushou.general.utils.DialogHelper;

/**
 * A message with one button ("确定" when the button text is empty), built by
 * {@link DialogHelper#showSingleButtonDialog}.
 */
public class MessageDialog {

    public interface OnTimeUpListener {
        /** The button was pressed. */
        void onClick(int which);
    }

    private final Context context;
    private final String message;
    private final String buttonText;
    private boolean cancelable = true;
    private boolean closable;
    private OnTimeUpListener listener;

    public MessageDialog(Context context, String message, String buttonText) {
        this.context = context;
        this.message = message;
        this.buttonText = buttonText;
    }

    /** Whether the back key closes the dialog. */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** Whether a tap outside closes the dialog. */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public void setOnTimeUpListener(OnTimeUpListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog and returns it. */
    public Dialog showDialog() {
        Dialog dialog = new DialogHelper(context).showSingleButtonDialog(null, message, buttonText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(1);
                        }
                    }
                });
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(closable);
        dialog.show();
        return dialog;
    }

    public void show() {
        showDialog();
    }
}
