/*
 * Shows one row per FaGuiEntity.WG group: a header with the group title and total, plus up to
 * three preview entries from the group's list. onCreateViewHolder always builds a FaGuiViewHolder
 * from view_self_flfg_item, and convert casts holder and data before handing them to
 * bindFaGuiItem, so the data list must hold only WG objects. Header and preview taps are forwarded
 * to an OnFaGuiClickListener set through setListener; while none is set, taps do nothing.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.section.entity.FaGuiEntity;

import java.util.List;

public class FaGuiListAdapter extends CommonRecyclerAdapter {
    /**
     * Read when a tap happens rather than when the row is bound, so a listener set after binding
     * still receives taps from rows already on screen.
     */
    private OnFaGuiClickListener listener;

    /**
     * onItemClick receives the id of the tapped preview entry; onHeaderClick receives the group's
     * id and title, in that order.
     */
    public interface OnFaGuiClickListener {
        void onItemClick(String id);

        void onHeaderClick(String type, String name);
    }

    public FaGuiListAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected void convert(RecyclerViewHolder2 holder, Object data, int position) {
        bindFaGuiItem((FaGuiViewHolder) holder, (FaGuiEntity.WG) data, position);
    }

    /**
     * viewType is ignored, so every row uses the same layout.
     */
    public FaGuiViewHolder createFaGuiViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.view_self_flfg_item);
        return new FaGuiViewHolder(view);
    }

    protected void bindFaGuiItem(FaGuiViewHolder holder, final FaGuiEntity.WG item,
                                 int position) {
        // The total comes from getTotal, not from the list size, so a title X with total 12 reads
        // X(12)篇 even when at most three previews are shown.
        holder.setText2(R.id.tv_head_title, item.getTitle() + "("
                + item.getTotal() + ")篇");

        // Visibility is reset on every bind because holders are recycled. rl_1 is hidden only
        // when the list is empty.
        holder.setVisible(R.id.rl_1, !item.getList().isEmpty());
        // Together with rl_1: size 0 hides all three slots, size 1 shows rl_1 only, size 2 shows
        // rl_1 and rl_2, and size 3 or more shows all three.
        if (item.getList().size() <= 1) {
            holder.setVisible(R.id.rl_2, false);
            holder.setVisible(R.id.rl_3, false);
        } else if (item.getList().size() == 2) {
            holder.setVisible(R.id.rl_2, true);
            holder.setVisible(R.id.rl_3, false);
        } else {
            holder.setVisible(R.id.rl_2, true);
            holder.setVisible(R.id.rl_3, true);
        }

        // Only indices 0 to 2 are written; further entries are ignored, and text in hidden slots
        // is left over from the previous bind.
        for (int i = 0; i < item.getList().size(); i++) {
            if (i == 0) {
                holder.setText2(R.id.tv_content_check1, String.valueOf(item.getList().get(i).getReadCount()));
                holder.setText2(R.id.tv_content_1, item.getList().get(i).getTitle());
                holder.setText2(R.id.tv_content_date_1, DateUtils.formatDate(item.getList().get(i).getAddTime()));

            } else if (i == 1) {
                holder.setText2(R.id.tv_content_2, item.getList().get(i).getTitle());
                holder.setText2(R.id.tv_content_check2, String.valueOf(item.getList().get(i).getReadCount()));
                holder.setText2(R.id.tv_content_date_2, DateUtils.formatDate(item.getList().get(i).getAddTime()));
            } else if (i == 2) {
                holder.setText2(R.id.tv_content_3, item.getList().get(i).getTitle());
                holder.setText2(R.id.tv_content_check3, String.valueOf(item.getList().get(i).getReadCount()));
                holder.setText2(R.id.tv_content_date_3, DateUtils.formatDate(item.getList().get(i).getAddTime()));
            }
        }
        holder.setOnClickListener2(R.id.rl_head_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHeaderClick(item.getId(), item.getTitle());
                }
            }
        });

        // Each slot reads its entry by a fixed index when tapped; a slot is only visible when the
        // list has that many entries.
        holder.setOnClickListener2(R.id.rl_1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.getList().get(0).getId());
                }
            }
        });

        holder.setOnClickListener2(R.id.rl_2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.getList().get(1).getId());
                }
            }
        });

        holder.setOnClickListener2(R.id.rl_3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item.getList().get(2).getId());
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returning the typed holder here is what lets convert cast to FaGuiViewHolder.
        return createFaGuiViewHolder(parent, viewType);
    }

    public class FaGuiViewHolder extends RecyclerViewHolder2 {

        public FaGuiViewHolder(View itemView) {
            super(itemView);
        }

    }

    public void setListener(OnFaGuiClickListener listener) {
        this.listener = listener;
    }
}
