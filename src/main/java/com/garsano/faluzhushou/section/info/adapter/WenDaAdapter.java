/*
 * Lists WendaEntity.Content questions, each row showing a numbered question with an optional
 * keyword highlight, the major name and the formatted consult date. Tapping a row opens
 * WenDaDetailActivity with the whole item when it has no source id, or SelfZiXunDetailActivity
 * with its consult fields when it has one. Both starts go through a cast to WenDaActivity, so the
 * adapter's context must be that activity.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.section.entity.WendaEntity;
import com.garsano.faluzhushou.section.info.baiwembaida.WenDaActivity;
import com.garsano.faluzhushou.section.info.baiwembaida.WenDaDetailActivity;
import com.garsano.faluzhushou.section.self.selfzx.SelfZiXunDetailActivity;

import java.util.List;

public class WenDaAdapter extends CommonRecyclerAdapter {

    /**
     * Null or empty means no highlight; it is set through setKeyword.
     */
    private String keyword;

    public WenDaAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected void convert(RecyclerViewHolder2 holder, Object data, int position) {
        bindWenDaItem((WenDaViewHolder) holder, (WendaEntity.Content) data, position);

    }

    public WenDaViewHolder createWenDaViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.view_wen_da_item);
        return new WenDaViewHolder(view);
    }

    protected void bindWenDaItem(WenDaViewHolder holder, final WendaEntity.Content item, int position) {
        TextView textView = (TextView) holder.findView(R.id.tv_self_info);
        // Numbering uses position + 1, e.g. position 0 with question Q gives 1.Q, and the keyword
        // is searched in this whole string, prefix included.
        highlightText(textView, String.format("%d.%s", position + 1, item.getQuestion()));

        holder.setText2(R.id.tvMajor, item.getMajorName());
        holder.setText2(R.id.tvTime, DateUtils.formatTimestamp(item.getConsultDate()));

        holder.setOnClickListener2(R.id.rl_info_wen_da, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (TextUtils.isEmpty(item.getSourceId())) {
                    Intent intent = new Intent(getContext(), WenDaDetailActivity.class);
                    // Putting the item in as an extra only compiles if WendaEntity.Content is
                    // Serializable or Parcelable.
                    intent.putExtra("detail", item);
                    ((WenDaActivity) getContext()).startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), SelfZiXunDetailActivity.class);
                    intent.putExtra("consultstatus", 2);
                    intent.putExtra("fontSize", false);
                    intent.putExtra("consultId", item.getSourceId());
                    intent.putExtra("consultName", item.getConsultUserName());
                    intent.putExtra("consultData", item.getConsultDate());
                    intent.putExtra("consultTitle", item.getQuestion());
                    intent.putExtra("consultUrl", item.getConsultUserPortrait());
                    ((WenDaActivity) getContext()).startActivity(intent);
                }

            }
        });
    }

    /**
     * Only the first match is colored. With content 1.abc abc and keyword abc, indexOf gives 2 and
     * characters 2 to 4 take txt_yellow1. When the keyword is not found, the plain text is shown.
     */
    private void highlightText(TextView textView, String content) {
        if (TextUtils.isEmpty(content)) {
            textView.setText("");
        } else if (TextUtils.isEmpty(keyword)) {
            textView.setText(content);
        } else {
            int start = content.indexOf(keyword);
            if (start >= 0) {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(content);
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow1)),
                        start,
                        start + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(spannableString);
            } else {
                textView.setText(content);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWenDaViewHolder(parent, viewType);
    }

    public class WenDaViewHolder extends RecyclerViewHolder2 {

        public WenDaViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Stores the keyword only; rows already on screen keep their old highlight until they are
     * bound again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
