/*
 * Builds a cancelable ActionSheetDialog with one blue entry per given string, shows it at once,
 * and forwards the chosen index to the listener.
 */
package com.garsano.faluzhushou.general.dialog;

import android.content.Context;

/**
 * Shows a sheet of the given items at once (see {@link ActionSheetDialog}) and reports the
 * index of the chosen one, from 0.
 */
public class ActionSheetDialog2 {

    public interface ActionSheetListener {
        void onItemClick(int index);
    }

    private ActionSheetListener listener;

    public void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    /**
     * With no items, only the cancel button shows.
     */
    public void create(Context context, String... items) {
        ActionSheetDialog sheet = new ActionSheetDialog(context).builder()
                .setCancelable(true).setCanceledOnTouchOutside(true);
        for (String item : items) {
            sheet.addSheetItem(item, ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The field is read at tap time, so a listener set after create still
                            // receives the choice.
                            if (listener != null) {
                                listener.onItemClick(which);
                            }
                        }
                    });
        }
        sheet.show();
    }
}
