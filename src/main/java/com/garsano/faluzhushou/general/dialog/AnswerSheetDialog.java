/*
 * Builds a new bottom dialog each time showDialog runs. An inner adapter reads the shared subject
 * list directly: each grid cell's position is the question's index and its label is that index
 * plus one. A cell's colour comes from the review flag and that subject's fields. A tap closes the
 * dialog, then reports the position. The close button only closes the dialog.
 */
package com.garsano.faluzhushou.general.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.section.entity.SubjectEntity;

import java.util.List;

/**
 * The exam's answer sheet: one numbered cell per question. During the exam answered questions
 * are marked; in review, right and wrong answers are. Tapping a cell reports its index and
 * closes the sheet.
 */
public class AnswerSheetDialog {

    public interface OnSheetItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * The list is read live by the adapter, so changes made before showDialog are shown.
     */
    private final List<SubjectEntity> subjects;
    private final boolean review;
    private OnSheetItemClickListener listener;

    /**
     * @param review true once the exam is handed in: cells show right or wrong
     */
    public AnswerSheetDialog(Context context, List<SubjectEntity> subjects, boolean review) {
        this.context = context;
        this.subjects = subjects;
        this.review = review;
    }

    public void setOnSheetItemClickListener(OnSheetItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each call creates and shows a separate dialog; the returned dialog lets the caller close it.
     */
    public Dialog showDialog() {
        final Dialog dialog = new Dialog(context, R.style.share_dialog);
        dialog.setContentView(R.layout.dialog_answer_sheet);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // Views are looked up through the window only after setContentView has given it the
        // layout.
        GridView grid = (GridView) window.findViewById(R.id.gv_answer_sheet);
        grid.setAdapter(new SheetAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs, and it closes even with no listener
                // set.
                dialog.dismiss();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        window.findViewById(R.id.tv_sheet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    private class SheetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; every field that depends on the position is set
            // again below.
            TextView cell = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_answer_sheet, parent, false));
            SubjectEntity subject = subjects.get(position);
            // Labels count from 1: position 0 shows "1".
            cell.setText(String.valueOf(position + 1));
            int background;
            if (review) {
                // Only the value "1" counts as right; any other value, including null, is coloured
                // wrong.
                background = "1".equals(subject.getIsAnswer()) ? R.color.sheet_right : R.color.sheet_wrong;
            } else {
                // A null or empty selection means unanswered. Any selection gets the title bar
                // colour.
                background = TextUtils.isEmpty(subject.getSelected()) ? R.color.sheet_unanswered : R.color.head_color;
            }
            cell.setBackgroundColor(context.getResources().getColor(background));
            // Black text only on the unanswered colour, white on the other three backgrounds.
            cell.setTextColor(context.getResources().getColor(
                    background == R.color.sheet_unanswered ? R.color.txt_black : android.R.color.white));
            return cell;
        }
    }
}
