/*
 * Shows a titled list built from the given strings, in list order, with a cancel button. Each way
 * the dialog can end passes through notifyChoice: a tapped entry, the cancel button, or cancelling
 * the dialog.
 */
package com.garsano.faluzhushou.general.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

/**
 * A list to choose one entry from. The listener gets (1, index) for a chosen entry and (0, -1)
 * when the dialog is cancelled.
 */
public class ChoiceDialog {

    public interface ChoiceListener {
        void onChoose(int pos, int which);
    }

    private ChoiceListener listener;

    public void setOnChoiceListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void show(Context context, List<String> choices) {
        new AlertDialog.Builder(context)
                .setTitle("请选择")
                .setItems(choices.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the entry's index in choices, from 0.
                        notifyChoice(1, which);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button sends the same (0, -1) as cancelling the dialog.
                        notifyChoice(0, -1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Runs when the dialog is cancelled rather than closed through a button, for
                    // example by the back key.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        notifyChoice(0, -1);
                    }
                })
                .show();
    }

    /**
     * Without a listener the choice is dropped.
     */
    private void notifyChoice(int pos, int which) {
        if (listener != null) {
            listener.onChoose(pos, which);
        }
    }
}
