/*
 * Builds a bottom-anchored dialog from an inflated layout whose item container grows as entries
 * are added. builder() creates both the dialog and the container, so it must run before
 * setCancelable, setCanceledOnTouchOutside, addSheetItem or show, which all use them. Each item's
 * index is fixed when the item is added. A tap on an item closes the sheet before the listener is
 * told.
 */
package com.garsano.faluzhushou.general.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;

/**
 * A sheet of choices rising from the bottom of the screen, with a cancel button under them.
 * Built with builder(), filled with addSheetItem, then shown. A chosen item reports its index
 * (from 0) and closes the sheet.
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue(R.color.sheet_item_blue);

        final int colorRes;

        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout itemLayout;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Calling this again replaces the dialog and the item container, so items added earlier are
     * lost.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        itemLayout = (LinearLayout) view.findViewById(R.id.ll_sheet_items);
        view.findViewById(R.id.tv_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; no listener hears of it.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and bottom gravity make the window span the screen and rest at its foot.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.sheet_dialog_animation);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The child count before this item is added: 0 for the first item, 1 for the second, and
        // so on. The value is captured per item.
        final int index = itemLayout.getChildCount();
        // Inflating with the container as parent but not attached gives the item the container's
        // layout params before addView.
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_actionsheet, itemLayout, false);
        item.setText(text);
        item.setTextColor(context.getResources().getColor(color.colorRes));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes even when no listener was given.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(index);
                }
            }
        });
        itemLayout.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
