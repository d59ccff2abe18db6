/*
 * Lists FaGuiEntity.DataContent entries one per row, each with its read count, title and formatted
 * add time, and shows an optional header title above the first row. Tapping a row opens
 * FaGuiDetailctivity with the entry id and a status derived from layoutStyle, which also picks the
 * row layout.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.section.entity.FaGuiEntity;
import com.garsano.faluzhushou.section.info.faguidaquan.FaGuiDetailctivity;

import java.util.List;

public class MoreFaGuiAdapter extends CommonRecyclerAdapter {
    /**
     * The value 4 selects view_self_flfg_more_item and sends status 0. Any other value selects
     * view_self_flfg_more_item2 and is sent as the status unchanged, e.g. 2 gives status 2.
     */
    private int layoutStyle;
    /**
     * Stays null with the three-argument constructor, which leaves every header hidden.
     */
    private String headerTitle;

    public MoreFaGuiAdapter(Context context, List<FaGuiEntity.DataContent> data, int layoutStyle) {
        super(context, data);
        this.layoutStyle = layoutStyle;
    }

    public MoreFaGuiAdapter(Context context, List<FaGuiEntity.DataContent> data, int layoutStyle, String headerTitle) {
        super(context, data);
        this.layoutStyle = layoutStyle;
        this.headerTitle = headerTitle;
    }

    @Override
    protected void convert(RecyclerViewHolder2 holder, Object data, int position) {
        bindMoreItem((MoreFaGuiViewHolder) holder, (FaGuiEntity.DataContent) data, position);
    }

    public MoreFaGuiViewHolder createMoreViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, layoutStyle == 4 ? R.layout.view_self_flfg_more_item : R.layout.view_self_flfg_more_item2);
        return new MoreFaGuiViewHolder(view);
    }

    protected void bindMoreItem(MoreFaGuiViewHolder holder, final FaGuiEntity.DataContent item,
                                int position) {
        // The else branch must hide the header because a holder first bound at position 0 can be
        // reused for a later position.
        if(!TextUtils.isEmpty(headerTitle) && position == 0){
            holder.setVisible(R.id.rl_head_title,true);
            holder.setText2(R.id.tv_head_title,headerTitle);
        }else{
            holder.setVisible(R.id.rl_head_title,false);
        }
        holder.setText2(R.id.tv_content_check,"" + item.getReadCount());
        holder.setText2(R.id.tv_content_1, item.getTitle());
        holder.setText2(R.id.tv_content_date_1, DateUtils.formatDate(item.getAddTime()));

        holder.setOnClickListener2(R.id.rl_1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entry is captured when the row is bound, so a tap opens the entry shown at
                // that time.
                Intent intent = new Intent(context, FaGuiDetailctivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("status", layoutStyle == 4 ? 0 : layoutStyle);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMoreViewHolder(parent, viewType);
    }

    public class MoreFaGuiViewHolder extends RecyclerViewHolder2 {

        public MoreFaGuiViewHolder(View itemView) {
            super(itemView);
        }

    }
}
