/*
 * Shows litigation entries as a RecyclerView list of cards, each with a title, a date, a read
 * count and an optional highlighted search keyword. The base adapter calls bindViewHolder, which
 * casts the holder and item and hands them to bindItem. bindItem fills the text fields and colours
 * the first match of the keyword set by setKeyword. A tap on a card opens LitigationDetailActivity
 * with the entry's id, its title and the flag given to the constructor.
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
import com.garsano.faluzhushou.section.entity.LitigationEntity;
import com.garsano.faluzhushou.section.info.tool.LitigationDetailActivity;

import java.util.List;

public class LitigationAdapter extends CommonRecyclerAdapter {

    private String keyword;
    /**
     * Passed unchanged as the "flag" extra of every detail Intent this adapter starts.
     */
    private int flag;

    public LitigationAdapter(Context context, List<LitigationEntity.Content> data, int flag) {
        super(context, data);
        this.flag = flag;
    }

    @Override
    protected void bindViewHolder(BaseHolder holder, Object item, int position) {
        // The casts require every item in the data list to be a LitigationEntity.Content and every
        // holder to come from createHolder.
        bindItem((LitigationAdapter.LitigationHolder) holder, (LitigationEntity.Content) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public LitigationHolder createHolder(ViewGroup parent, int viewType) {
        return new LitigationHolder(inflateView(parent, R.layout.view_litigation_item));
    }

    protected void bindItem(LitigationHolder holder, final LitigationEntity.Content content, int position) {
        holder.setText(R.id.tvContent, content.getTitle());
        // Multiplying by 1000L does the arithmetic in long, so a seconds value such as
        // 1,600,000,000 becomes 1,600,000,000,000 without overflowing even if getAddTime returns
        // an int.
        holder.setText(R.id.tvDate, DateUtils.formatDate(content.getAddTime() * 1000L));
        holder.setText(R.id.tvReviewCount, content.getReadCount());

        // Runs after the plain setText on the same view, so the spanned text replaces the plain
        // title whenever the keyword matches.
        highlightKeyword((TextView) holder.findView(R.id.tvContent), content.getTitle());

        holder.findView(R.id.llContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LitigationDetailActivity.class);
                intent.putExtra("id", content.getId());
                intent.putExtra("title", content.getTitle());
                intent.putExtra("flag", flag);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only the first, case-sensitive occurrence is coloured: for text "land dispute" and keyword
     * "dispute", indexOf gives 5 and the span covers 5 to 12. An empty title clears the view, and
     * an empty keyword shows the title plain.
     */
    private void highlightKeyword(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setText("");
        } else if (TextUtils.isEmpty(keyword)) {
            view.setText(text);
        } else {
            int pos = text.indexOf(keyword);
            if (pos >= 0) {
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow1)),
                        pos, pos + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                view.setText(style);
            } else {
                view.setText(text);
            }
        }
    }

    /**
     * Takes effect only on rows bound after the call.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public class LitigationHolder extends BaseHolder {
        public LitigationHolder(View itemView) {
            super(itemView);
        }
    }

}
