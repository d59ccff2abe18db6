/*
 * Builds and shows a yes/no dialog from a custom layout, configured through chained setters. The
 * setters only store values, and `show` reads them when it builds a new `AlertDialog`. Each button
 * first dismisses that dialog and then calls its listener with `BUTTON_POSITIVE` or
 * `BUTTON_NEGATIVE`. The static `showVideoGuide` uses the same dialog to offer a guide video. Its
 * play path loads the video's content through `InfoApiClient`, then either opens `VideoActivity`
 * or shows a toast on the UI thread.
 */
package com.garsano.faluzhushou.general.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.section.VideoActivity;
import com.garsano.faluzhushou.section.entity.OperatorVideoEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

public class SimpleAlertDialog {

    /**
     * Replaced by a new instance on each `show` call, so `dismiss` and the button handlers act on
     * the most recently shown dialog.
     */
    private AlertDialog dialog;

    private CharSequence title;
    private boolean cancelable = true, canceledOnTouchOutside = true, autoDismiss = false,
            touchable = false, visible = true;
    private DialogInterface.OnClickListener positiveListener, negativeListener;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Null or empty texts are replaced in `show` by the default labels "是" and "否".
     */
    private CharSequence positiveText;
    private CharSequence negativeText;

    public SimpleAlertDialog() {
    }

    /**
     * Each setter returns this for chaining. Values are only read inside `show`, so they must be
     * set before it is called.
     */
    public SimpleAlertDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public SimpleAlertDialog setNegativeButton(CharSequence neg, DialogInterface.OnClickListener neglistener) {
        negativeText = neg;
        negativeListener = neglistener;
        return this;
    }

    public SimpleAlertDialog setPositiveButton(CharSequence pos, DialogInterface.OnClickListener poslistener) {
        positiveText = pos;
        positiveListener = poslistener;
        return this;
    }

    /**
     * Returns without showing anything if there is no context or the activity is finishing, so no
     * dialog window is attached to an activity that is going away.
     */
    public void show(final Context context) {
        if(context == null) {
            return;
        }
        if(context instanceof Activity && ((Activity)context).isFinishing()) {
            return;
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.simple_alert_dialog, null, false);
        ((TextView)view.findViewById(R.id.title)).setText(title);
        // Both buttons belong to the inflated layout rather than the `AlertDialog`'s own buttons,
        // so they are wired to the handlers below by hand.
        TextView okBtn = (TextView)view.findViewById(R.id.btn_other_ok);
        TextView cancelBtn = (TextView)view.findViewById(R.id.btn_other_cancel);
        okBtn.setText(TextUtils.isEmpty(positiveText) ? "是" : positiveText);
        okBtn.setOnClickListener(v -> onPositiveClick(v));
        cancelBtn.setText(TextUtils.isEmpty(negativeText) ? "否" : negativeText);
        cancelBtn.setOnClickListener(v -> onNegativeClick(v));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setView(view);

        // Dialog options are applied after `create` and before `show`, so they are in place when
        // the window first appears.
        dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(dismissListener);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /**
     * The dialog is dismissed before the listener runs, so the listener gets a dialog reference
     * that is already closed. A null listener just closes the dialog.
     */
    private void onPositiveClick(View view) {
        dismiss();
        if(positiveListener != null) {
            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private void onNegativeClick(View view) {
        dismiss();
        if(negativeListener != null) {
            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Does nothing when `show` has not yet created a dialog or the dialog is no longer showing.
     */
    public void dismiss() {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The context must be an Activity, because the listener casts it. When `enable` is false, no
     * dialog is shown and the video starts at once. The skip button has no listener, so it only
     * closes the dialog.
     */
    public static void showVideoGuide(Context context, boolean enable, String videoId) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo((Activity)context, videoId);
            }
        };
        if(!enable) {
            // The listener ignores both of its arguments, so a null dialog and a `which` of 0 are
            // enough here.
            listener.onClick(null, 0);
            return;
        }
        (new SimpleAlertDialog()).setTitle("操作指引").setPositiveButton("观看", listener).
                setNegativeButton("跳过", null).show(context);
    }

    /**
     * The callbacks may arrive off the main thread. Each one therefore returns early if the
     * activity is finishing, and posts its UI work with `runOnUiThread`.
     */
    private static void playVideo(final Activity activity, final String videoId) {
        InfoApiClient.getInstance().getColumnContent(activity, videoId, true, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, final Object data) {
                if(activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, `data` is expected to be an `OperatorVideoEntity`. Its
                        // content supplies the file URL and title passed to `VideoActivity`.
                        OperatorVideoEntity.Content content = ((OperatorVideoEntity)data).data;
                        VideoActivity.start(activity, content.file_url, content.title);
                    }
                });
            }

            @Override
            public void onFailure(int code, final String msg, Object data) {
                if(activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the message from the failure callback. Network errors instead show
                        // the `net_error` string resource.
                        ToastUtils.showToast(activity, msg);
                    }
                });
            }

            @Override
            public void onError() {
                if(activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(activity, activity.getString(R.string.net_error));
                    }
                });
            }
        });
    }

}
