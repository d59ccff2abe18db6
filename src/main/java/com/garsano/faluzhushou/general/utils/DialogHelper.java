/*
 * Builds the app's dialogs from layout resources, each using the same dialog style and the Context
 * given at construction. Every show method only sets up and returns a Dialog and none calls
 * show(), so the caller must. The picker dialogs close on a tap and then report a fixed int code
 * through OptionSelectListener. The warning dialog reports through ConfirmCallback. The update
 * dialog opens a link with an ACTION_VIEW intent, and the result-tip dialog closes itself after a
 * delay.
 */
package com.garsano.faluzhushou.general.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;

public class DialogHelper {
    /**
     * Used for dialog theming and colour lookups, and to start the activity for the update link.
     * It is held for the helper's whole life.
     */
    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds the update prompt with the title hidden and one button that opens url. The content
     * text is set only when it is non-empty; otherwise the layout's own text stays. When
     * forceUpdate is true, a tap outside does not close the dialog and any dismissal ends the
     * process.
     */
    public Dialog showUpdateDialog(String content, final String url, final boolean forceUpdate) {
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_intro);
        dialog.setCanceledOnTouchOutside(!forceUpdate);
        Window window = dialog.getWindow();
        TextView tvTitle = window.findViewById(R.id.tvDlgTitle);
        tvTitle.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(content)) {
            TextView tvContent = window.findViewById(R.id.tvDlgContent);
            tvContent.setText(content);
        }
        Button btnUpdate = window.findViewById(R.id.btnConfirm);
        btnUpdate.setText("更新");
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse plus ACTION_VIEW hands url to whichever activity handles it. If none
                // exists, the exception is only logged and the dialog still closes, which with
                // forceUpdate exits the app.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        // Runs on every dismissal: the one from the update button, and also the back key, because
        // setCancelable is left at its default. With forceUpdate this calls System.exit(0).
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (forceUpdate) {
                    System.exit(0);
                }
            }
        });
        return dialog;
    }

    /**
     * Builds a full-screen result page that neither the back key nor an outside tap can close, so
     * the caller must dismiss it. time goes through DateUtils.formatDuration before it fills the
     * hint line, and passed picks the success or failure image.
     */
    public Dialog showTestResultDialog(String score, String time, boolean passed) {
        Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_test_result);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.findViewById(R.id.frResult);
        time = String.format("考试用时%s", DateUtils.formatDuration(time));
        TextView tvTime = window.findViewById(R.id.tvResult);
        score = String.format("得分：%s", score);
        SpannableStringBuilder builder = new SpannableStringBuilder(score);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(29, true);
        // The format prefix before %s is three characters, so a span from index 3 to the end
        // enlarges only the score itself. For score "85" the text has length 5 and the 29dp span
        // covers indices 3 to 5.
        int len = score.length();
        // SPAN_EXCLUSIVE_INCLUSIVE means text later appended at the end would take the large size
        // too.
        builder.setSpan(sizeSpan, 3, len,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTime.setText(builder);

        TextView tvTimeHint = window.findViewById(R.id.tvResultHint);
        tvTimeHint.setText(time);
        ImageView ivResult = window.findViewById(R.id.ivResult);
        if (passed) {
            ivResult.setImageResource(R.drawable.bg_test_success);
        } else {
            ivResult.setImageResource(R.drawable.bg_test_fail);
        }
        return dialog;
    }

    /**
     * Builds a full-width font size picker anchored to the bottom of the screen. selected marks
     * the current option: -1 means small, 1 means large, and any other value means normal. Tapping
     * a row dismisses the dialog and reports -1, 0 or 1; the cancel view only dismisses, with no
     * callback.
     */
    public Dialog showFontSizeDialog(int selected, final OptionSelectListener listener) {
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_font);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        TextView tvSmall = window.findViewById(R.id.tvSmall);
        TextView tvNormal = window.findViewById(R.id.tvNormal);
        TextView tvLarge = window.findViewById(R.id.tvLarge);
        ImageView ivSmall = window.findViewById(R.id.ivSmall);
        ImageView ivNormal = window.findViewById(R.id.ivNormal);
        ImageView ivLarge = window.findViewById(R.id.ivLarge);
        // All three rows are first reset to the unselected look (black, 12sp, gray circle), so the
        // switch below only has to highlight one.
        tvLarge.setTextColor(context.getResources().getColor(R.color.txt_black));
        tvLarge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ivLarge.setImageResource(R.drawable.ic_gray_circle);
        tvSmall.setTextColor(context.getResources().getColor(R.color.txt_black));
        tvSmall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ivSmall.setImageResource(R.drawable.ic_gray_circle);
        tvNormal.setTextColor(context.getResources().getColor(R.color.txt_black));
        tvNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ivNormal.setImageResource(R.drawable.ic_gray_circle);
        // default sits between the cases, but Java still matches -1 and 1 first. 0 or any other
        // value, such as 2, falls to default and highlights normal.
        switch (selected) {
            case -1:
                tvSmall.setTextColor(context.getResources().getColor(R.color.head_color));
                tvSmall.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ivSmall.setImageResource(R.drawable.ic_green_circle);
                break;
            default:
                tvNormal.setTextColor(context.getResources().getColor(R.color.head_color));
                tvNormal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ivNormal.setImageResource(R.drawable.ic_green_circle);
                break;
            case 1:
                tvLarge.setTextColor(context.getResources().getColor(R.color.head_color));
                tvLarge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                ivLarge.setImageResource(R.drawable.ic_green_circle);
                break;
        }
        View tvCancel = window.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Each row dismisses before it notifies. The listener may be null, in which case the
        // choice is simply dropped.
        window.findViewById(R.id.llSmall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(-1);
                }
            }
        });
        window.findViewById(R.id.llLarge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(1);
                }
            }
        });
        window.findViewById(R.id.llNormal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(0);
                }
            }
        });
        return dialog;
    }

    /**
     * Builds a case category picker in which each tap dismisses the dialog and reports that row's
     * fixed code. The codes do not follow the row order: they cover 1 through 13, each used once,
     * so a new row needs an unused code.
     */
    public Dialog showCaseTypeDialog(final OptionSelectListener listener) {
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_case_type);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.findViewById(R.id.tvCaseBrand).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(1);
                }
            }
        });
        window.findViewById(R.id.tvCaseCast).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(5);
                }
            }
        });
        window.findViewById(R.id.tvCaseChallenge).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(6);
                }
            }
        });
        window.findViewById(R.id.tvCaseDivorce).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(7);
                }
            }
        });
        window.findViewById(R.id.tvCaseIntellectual).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(10);
                }
            }
        });
        window.findViewById(R.id.tvCaseLabor).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(3);
                }
            }
        });
        window.findViewById(R.id.tvCaseOther).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(2);
                }
            }
        });
        window.findViewById(R.id.tvCasePayment).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(9);
                }
            }
        });
        window.findViewById(R.id.tvCasePersonRight).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(4);
                }
            }
        });
        window.findViewById(R.id.tvCaseZz).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(8);
                }
            }
        });
        window.findViewById(R.id.tvCaseMeans).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(11);
                }
            }
        });
        window.findViewById(R.id.tvCaseObs).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(12);
                }
            }
        });
        window.findViewById(R.id.tvCaseDangers).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(13);
                }
            }
        });
        return dialog;
    }

    /**
     * Builds a rate period picker whose rows tvRateDay, tvRateMonth and tvRateYear report 0, 1 and
     * 2. A null listener only dismisses.
     */
    public Dialog showRateTypeDialog(final OptionSelectListener listener) {
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_rate_type);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.findViewById(R.id.tvRateDay).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(0);
                }
            }
        });
        window.findViewById(R.id.tvRateMonth).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(1);
                }
            }
        });
        window.findViewById(R.id.tvRateYear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSelected(2);
                }
            }
        });
        return dialog;
    }

    /**
     * Builds a two-button warning with caller-supplied content and labels. The right label
     * confirms and the left cancels; both dismiss first and then call callback, which has no null
     * check and so must be non-null. Closing by an outside tap or the back key calls neither
     * method.
     */
    public Dialog showWarnDialog(String content, String left, String right, final ConfirmCallback callback) {
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_warn2);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        TextView tvContent = window.findViewById(R.id.tvDlgWarnContent);
        tvContent.setText(content);
        TextView tvLeft = window.findViewById(R.id.tvDlgLeft);
        tvLeft.setText(left);
        TextView tvRight = window.findViewById(R.id.tvDlgRight);
        tvRight.setText(right);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        return dialog;
    }

    /**
     * Builds a one-button message dialog. A null or empty title or button text falls back to the
     * built-in labels. content may be a styled CharSequence. The button dismisses the dialog
     * first, then passes its click on to clickListener if one is given.
     */
    public Dialog showSingleButtonDialog(String title, CharSequence content, String buttonText, final View.OnClickListener clickListener){
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_single_btn);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Without a window no views can be looked up, so the dialog is returned with none of the
        // arguments applied.
        if (window == null){
            return dialog;
        }

        TextView titleTextView = window.findViewById(R.id.title);
        TextView contentTextView = window.findViewById(R.id.content);
        TextView btnTextView = window.findViewById(R.id.btn_other_ok);

        titleTextView.setText(title == null || title.length() == 0 ? "提示" : title);
        contentTextView.setText(content);
        // ScrollingMovementMethod lets the content TextView scroll its own text, so long content
        // stays reachable inside the fixed layout.
        contentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnTextView.setText(buttonText == null || buttonText.length() == 0 ? "确定" : buttonText);
        btnTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Builds a short tip showing an icon resource and a line of text; the dialog closes itself
     * about a second later.
     */
    public Dialog showResultTipDialog(int iconRes, String content){
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_result_tips);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window == null){
            return dialog;
        }
        ImageView iconImage = window.findViewById(R.id.iv);
        TextView contentText = window.findViewById(R.id.content);
        iconImage.setImageResource(iconRes);
        contentText.setText(content);
        // The delayed dismiss is posted through the content view. The isShowing check skips it
        // when the dialog was never shown or is already closed.
        contentText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }, 1000);
        return dialog;
    }


    /**
     * Two-way answer for showWarnDialog: onConfirm comes from the right button and onCancel from
     * the left.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Receives the int code of the row tapped in the picker dialogs; each dialog defines its own
     * set of codes.
     */
    public interface OptionSelectListener {
        void onSelected(int option);
    }
}
