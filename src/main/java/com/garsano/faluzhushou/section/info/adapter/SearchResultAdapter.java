/*
 * Shows search hits (SearchEntity.Result) as title-only rows with the keyword coloured, and opens
 * a detail screen when a row's title area is tapped. The sourceType given at construction picks
 * the target for every row. Case results go to ShuoFaDetailActivity; all other types go to
 * FaGuiDetailctivity with a numeric status derived from the type. The keyword is set separately
 * through setKeyword and is read on each bind.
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
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.section.entity.SearchEntity;
import com.garsano.faluzhushou.section.info.faguidaquan.FaGuiDetailctivity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaDetailActivity;

import java.util.List;

/**
 * 搜索结果列表适配器
 */
public class SearchResultAdapter extends CommonRecyclerAdapter {
    /**
     * Null until setKeyword is called; until then, titles are shown uncoloured.
     */
    private String keyword;
    /**
     * Fixed for the adapter's life, so every row of one adapter opens the same kind of screen.
     */
    private String sourceType;

    @Override
    protected void bindViewHolder(RecyclerViewHolder2 holder, Object item, int position) {
        bindItem((SearchResultHolder) holder, (SearchEntity.Result) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


    public SearchResultAdapter(Context context, List<SearchEntity.Result> list, String sourceType) {
        super(context, list);
        this.sourceType = sourceType;
    }

    public SearchResultHolder buildViewHolder(ViewGroup parent, int viewType) {
        return new SearchResultHolder(inflateView(parent, R.layout.view_self_search_item));
    }

    protected void bindItem(SearchResultHolder holder, final SearchEntity.Result result, int position) {
        TextView tvTitle = (TextView) holder.findView(R.id.tv_head_title);
        highlightText(tvTitle, result.getTitle());
        holder.setOnClickListener2(R.id.rl_head_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the result captured at bind time; the type comes from the
                // adapter field.
                openDetail(result.getId(), sourceType);
            }
        });
    }

    /**
     * 打开详情页
     */
    private void openDetail(String id, String type) {
        // A null or empty type is treated like "caseType" and opens the case detail screen with
        // the "caseId" extra.
        if ("caseType".equals(type) || TextUtils.isEmpty(type)) {
            Intent intent = new Intent(context, ShuoFaDetailActivity.class);
            intent.putExtra("caseId", id);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, FaGuiDetailctivity.class);
            intent.putExtra("id", id);
            // This branch uses different extra keys from the case branch: "id" plus an int
            // "status".
            intent.putExtra("status", typeToStatus(type));
            context.startActivity(intent);
        }
    }

    /**
     * Reached only with a non-empty type, so equals cannot meet null here. Examples:
     * "officialCase" gives 3, "law" gives 0, and any other type, including unknown ones, gives 1.
     */
    private int typeToStatus(String type) {
        if (type.equals("officialCase")) {
            return 3;
        } else if (type.equals("law")) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 高亮搜索关键字
     */
    private void highlightText(TextView textView, String text) {
        // An empty or null title clears the view, so a recycled row keeps no previous title.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            return;
        }
        if (TextUtils.isEmpty(keyword)) {
            textView.setText(text);
            return;
        }
        // Only the first match is coloured. Example: title "labor law and law" with keyword "law"
        // gives index 6, colouring characters 6 to 9.
        int index = text.indexOf(keyword);
        if (index >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow1)), index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(builder);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Applies on the next bind; existing rows change only when they are rebound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public class SearchResultHolder extends RecyclerViewHolder2 {


        public SearchResultHolder(View itemView) {
            super(itemView);
        }
    }
}
