/*
 * Lists ZxItemEntity consults with the user name, formatted date, a title prefixed by the
 * bracketed major name, the reply count and a circular portrait, with the delete icon always
 * hidden. setHighlightedTitle colors both the bracketed tag and the first keyword match in the
 * title. Tapping a row opens SelfZiXunDetailActivity for a result with request code 1 through a
 * cast to HuiFuActivity, so the adapter's context must be that activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.section.entity.ZxItemEntity;
import com.garsano.faluzhushou.section.info.meizhouhuifu.HuiFuActivity;
import com.garsano.faluzhushou.section.self.selfzx.SelfZiXunDetailActivity;

import java.util.List;

public class ZiXunAdapter extends CommonRecyclerAdapter {

    /**
     * Null or empty turns off the keyword highlight; it is set through setKeyword.
     */
    private String keyword;

    public ZiXunAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected void convert(RecyclerViewHolder2 holder, Object data, int position) {
        bindZiXunItem((ZiXunViewHolder) holder, (ZxItemEntity) data, position);
    }

    public ZiXunViewHolder createZiXunViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.view_self_zx_item);
        return new ZiXunViewHolder(view);
    }

    protected void bindZiXunItem(ZiXunViewHolder holder, ZxItemEntity zx, final int position) {
        holder.setText2(R.id.tv_head_title, zx.getUserName());
        holder.setVisible(R.id.ivDelete, false);
        holder.setText2(R.id.tv_date, DateUtils.formatTimestamp(zx.getConsultDate()));
        setHighlightedTitle((TextView) holder.findView(R.id.tv_ask_title), zx.getContent(), zx.getMajorName());
        // Counts of 0 or below show as 0, e.g. -1 shows as 0.
        holder.setText2(R.id.tv_answer, String.valueOf(zx.getReplyCount() > 0 ? zx.getReplyCount() : 0));
        // tv_reply is cleared on every bind so a reused row shows no leftover text.
        holder.setText2(R.id.tv_reply, "");

        ImageView iv_head = (ImageView) holder.findView(R.id.img_head_bg);
        ImageLoader.getInstance().loadCircle(context, zx.getPortrait(), iv_head);

        holder.setOnClickListener2(R.id.rl_zx_item, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(getContext(), SelfZiXunDetailActivity.class);
                intent.putExtra("consultstatus", 2);
                intent.putExtra("consultId", zx.getConsultId());
                intent.putExtra("consultName", zx.getUserName());
                intent.putExtra("consultData", zx.getConsultDate());
                intent.putExtra("consultTitle", zx.getContent());
                intent.putExtra("consultUrl", zx.getPortrait());
                ((HuiFuActivity) getContext()).startActivityForResult(intent, 1);
            }
        });
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createZiXunViewHolder(parent, viewType);
    }

    public class ZiXunViewHolder extends RecyclerViewHolder2 {

        public ZiXunViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The keyword position is found in the raw title before the tag is prefixed, then shifted by
     * the tag length. Example: tag ab becomes 【ab】 of length 4; with title xyz and keyword y,
     * highlightStart is 1, the text is 【ab】xyz, the tag spans 0 to 4 and the keyword spans 5 to 6.
     */
    private void setHighlightedTitle(TextView textView, String title, String tag) {
        // 有关键词高亮
        int highlightStart = -1;
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(keyword)) {
            highlightStart = title.indexOf(keyword);
        }

        // 有类别标签
        int tagStart = -1;
        boolean hasTag = !TextUtils.isEmpty(tag);
        if (hasTag) {
            tag = String.format("【%s】", tag);
            title = String.format("%s%s", tag, title);
            tagStart = 0;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(title);

        // 类别标签
        if (tagStart >= 0) {
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow1)),
                    tagStart,
                    tagStart + tag.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        if (highlightStart >= 0) {
            // This is the offset of the raw title inside the built string: the tag length, or 0
            // without a tag.
            int start = tagStart >= 0 ? tag.length() : 0;

            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow1)),
                    start + highlightStart,
                    start + highlightStart + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        textView.setText(sb);
    }

    /**
     * Stores the keyword only; rows already bound keep their old highlight until they are bound
     * again.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
