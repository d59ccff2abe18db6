/*
 * Gives views a pressed look by tinting a drawable with a color-matrix filter while touched, and
 * shows plain or loading dialogs. The apply methods pick a drawable, then install the listener
 * from createTouchListener, which sets the filter on touch and clears it on release or cancel. The
 * loading dialog finds its style, layout and text view by name through ResourceUtils and forwards
 * a cancel to the given BaseTask.
 */
package com.galsavan.cloud.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.TextView;
import com.galsavan.cloud.base.BaseTask;

/**
 * UI等常用工具类
 * 
 */
public class UiUtils {
    /**
     * A 4x5 color matrix: each of the red, green and blue rows keeps its channel and adds -50 at
     * columns 4, 9 and 14, darkening the image; alpha is unchanged.
     */
    private static float[] GRAY_MATRIX = new float[] { 1, 0, 0, 0, -50, 0, 1,
            0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };

    private static ColorMatrixColorFilter GRAY_FILTER = new ColorMatrixColorFilter(
            GRAY_MATRIX);

    private UiUtils() {
    }

    /**
     * 按下时使指定图片变灰
     */
    public static void applyTouchDrawable(Activity activity, View v,
                                          int normalDrawableId) {
        if (null == activity) {
            return;
        }
        // Resources.getDrawable throws NotFoundException for an unknown id rather than returning
        // null.
        Drawable normalDrawable = activity.getResources().getDrawable(
                normalDrawableId);

        if (null == normalDrawable) {
            return;
        }
        OnTouchListener listener = createTouchListener(v, normalDrawable, null);
        if (null == listener) {
            return;
        }
        // Nothing changes on the view until it is touched; the first press then sets the drawable
        // as its background.
        v.setOnTouchListener(listener);
    }

    /**
     * 按下时使view的背景变灰
     */
    public static void applyTouchBackground(View v) {
        // A null view, or a view without a background, is left as it is.
        if (null != v) {
            Drawable normalDrawable = v.getBackground();
            if (null == normalDrawable) {
                return;
            }
            OnTouchListener listener = createTouchListener(v, normalDrawable,
                    null);
            if (null == listener) {
                return;
            }
            v.setOnTouchListener(listener);
        }
    }

    /**
     * 设置图片变灰，并增加亮度
     * 
     */
    public static void applyTouchBrightness(View v, float brightness) {
        // Unlike applyTouchBackground, v must not be null here.
        Drawable normalDrawable = v.getBackground();
        if (null == normalDrawable) {
            return;
        }
        // Columns 4, 9 and 14 are the red, green and blue offsets, so brightness replaces the -50
        // shift; e.g. 30 lightens each channel by 30.
        GRAY_MATRIX[4] = brightness;
        GRAY_MATRIX[9] = brightness;
        GRAY_MATRIX[14] = brightness;
        ColorMatrixColorFilter grayFilterCustom = new ColorMatrixColorFilter(
                GRAY_MATRIX);
        // Offsets go back to -50 afterwards so the shared array holds its defaults for the next
        // call.
        GRAY_MATRIX[4] = -50;
        GRAY_MATRIX[9] = -50;
        GRAY_MATRIX[14] = -50;

        OnTouchListener listener = createTouchListener(v, normalDrawable,
                grayFilterCustom);
        if (null == listener) {
            return;
        }
        v.setOnTouchListener(listener);
    }

    public static OnTouchListener createTouchListener(final View v,
                                                      final Drawable drawable,
                                                      final ColorMatrixColorFilter filter) {
        if (null == drawable) {
            return null;
        }
        return new OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // The filter is set on every event before the switch, so ACTION_DOWN shows the
                // tinted drawable, while UP and CANCEL clear it again; other actions such as MOVE
                // leave it tinted.
                if (null == filter) {
                    drawable.setColorFilter(GRAY_FILTER);
                } else {
                    drawable.setColorFilter(filter);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {

                        touchedView.setBackgroundDrawable(drawable);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        drawable.clearColorFilter();
                        touchedView.setBackgroundDrawable(drawable);
                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                        drawable.clearColorFilter();
                        // A cancelled gesture also turns off the view's focusability, in both
                        // modes.
                        touchedView.setFocusable(false);
                        touchedView.setFocusableInTouchMode(false);
                        touchedView.setBackgroundDrawable(drawable);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }

        };
    }

    /**
     *
     * @param view
     *            view对象
     */

    public static AlertDialog showViewDialog(Activity activity, View view) {
        // Returns null without showing anything when the activity is missing or finishing or the
        // view is null.
        if (null == activity || activity.isFinishing() || null == view) {
            return null;
        }
        AlertDialog madeDialog = new AlertDialog.Builder(activity).setView(
                view).create();
        madeDialog.show();
        return madeDialog;
    }

    public static Dialog showLoadingDialog(Context context, String message,
                                           final BaseTask task) {
        // Uses the default layout and lets the user cancel.
        return showLoadingDialogWithView(context, message, task, null, true);
    }

    /**
     *
     * @param context
     *            Activity对象
     * @param message
     *            内容
     * @param task
     *            任务
     * @param cancelable
     *            是否允许取消
     */
    public static Dialog showLoadingDialogCancelable(Activity context,
                                                     String message, final BaseTask task, boolean cancelable) {
        return showLoadingDialogWithView(context, message, task, null,
                cancelable);
    }

    /**
     *
     * @param context
     *            Activity对象
     * @param message
     *            内容
     * @param task
     *            任务
     * @param view
     *            布局的对象
     * @param cancelable
     *            是否允许取消
     */
    public static Dialog showLoadingDialogWithView(Context context,
            String message, final BaseTask task, View view, final boolean cancelable) {
        // The context is cast to Activity, so any other Context type throws ClassCastException
        // here.
        if (null == context || ((Activity) context).isFinishing()) {
            return null;
        }
        Dialog dialog = null;
        // Style, layout and text view are looked up by name; getResId yields 0 for any name
        // missing from the app's resources.
        dialog = new Dialog(context, ResourceUtils.getResId(context,
                "MyCustomDialog", ResourceUtils.TYPE_STYLE));
        int resId = ResourceUtils.getResId(context,
                "gzysdk_dialog_loading_layout", ResourceUtils.TYPE_LAYOUT);
        view = LayoutInflater.from(context).inflate(resId, null);
        TextView tvShowLoading = (TextView) view.findViewById(ResourceUtils
                .getResId(context, "tv_show_loading", ResourceUtils.TYPE_ID));
        tvShowLoading.setText(message);
        dialog.setContentView(view);
        // Touches outside never cancel it, and back cancels it only when cancelable.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Every cancel reaches onUserCancel, but task.cancel(false) is called only when
                // the dialog was built cancelable.
                if (task != null) {
                    task.onUserCancel();
                    if (cancelable) {
                        task.cancel(false);
                    }
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
