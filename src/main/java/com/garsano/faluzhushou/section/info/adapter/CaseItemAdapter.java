/*
 * Binds case summaries (CaseItemEntity.Result) to list rows showing title, subtitle, formatted
 * date, comment count, a "new" marker and a cover image. Tapping a row opens ShuoFaDetailActivity
 * with the case id. The title is coloured where it contains the keyword set through setKeyword.
 * Because bindItem reads the keyword on each bind, a new keyword shows only on rows bound after
 * the change.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.section.entity.CaseItemEntity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaDetailActivity;

import java.util.List;

/**
 * 说法列表适配器
 */
public class CaseItemAdapter extends CommonRecyclerAdapter {
    /**
     * Search term to colour in titles; while it is null or empty, titles are shown plain.
     */
    private String keyword;

    @Override
    protected void bindViewHolder(RecyclerViewHolder2 holder, Object item, int position) {
        // The list must contain only Result items, as the cast here requires.
        bindItem((CaseItemHolder) holder, (CaseItemEntity.Result) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


    public CaseItemAdapter(Context context, List list) {
        super(context, list);
    }

    public CaseItemHolder buildViewHolder(ViewGroup parent, int viewType) {
        return new CaseItemHolder(inflateView(parent, R.layout.view_shuofa_item));
    }

    protected void bindItem(CaseItemHolder holder, final CaseItemEntity.Result result, int position) {
        TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
        highlightText(tvTitle, result.getTitle());
        holder.setText2(R.id.tv_title_info, "--" + result.getSubTitle());
        holder.setText2(R.id.tv_date, DateUtils.formatTimestamp(result.getAddDate()));
        holder.setText2(R.id.tv_info, result.getCommentCount());
        ((ImageView) holder.findView(R.id.ivNew)).setVisibility(result.isLastLawCase() ? View.VISIBLE : View.INVISIBLE);
        ImageView imageView = (ImageView) holder.findView(R.id.iv_image);
        ImageLoader.getInstance().loadImage(context, result.getCoverPic(), imageView, 1);
        holder.setOnClickListener2(R.id.rl_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShuoFaDetailActivity.class);
                intent.putExtra("caseId", result.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 高亮搜索关键字
     */
    private void highlightText(TextView textView, String text) {
        // An empty or null title clears the view, so a recycled row does not keep a previous
        // title.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            textView.setText(text);
            return;
        }
        // Only the first occurrence is coloured. Example: title "rent and rent" with keyword
        // "rent" gives index 0, so characters 0 to 4 turn yellow and the second match stays plain.
        int index = text.indexOf(keyword);
        if (index >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The span runs from the match start to start plus keyword length, end exclusive.
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow1)), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(builder);
        } else {
            // No match, so the title is shown uncoloured.
            textView.setText(text);
        }
    }

    /**
     * Takes effect on the next bind only; this setter does not redraw rows itself.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public class CaseItemHolder extends RecyclerViewHolder2 {

        public CaseItemHolder(View itemView) {
            super(itemView);
        }
    }

}
