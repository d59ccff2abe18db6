/*
 * Shows search keywords grouped under headings, each group row holding a non-scrolling grid of
 * CaseTypeEntity items. convert sets the heading and gives the grid a new CaseTypeAdapter over the
 * group's list, or hides the grid when the list is null or empty. Tapping a grid cell marks that
 * cell as selected in its own adapter and then reports the group position and the tapped item to
 * the optional OnKeywordClickListener.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonAdapter;
import com.garsano.faluzhushou.general.adapter.CommonViewHolder;
import com.garsano.faluzhushou.general.widget.NoScrollGridView;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;
import com.garsano.faluzhushou.section.entity.LibSearchItemEntity;

import java.util.List;

public class SearchKeywordGroupAdapter extends CommonAdapter<LibSearchItemEntity.Content> {

    private OnKeywordClickListener listener;
    /**
     * Kept here because each bound row needs a context to build its nested CaseTypeAdapter.
     */
    private Context context;

    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.listener = listener;
    }

    public SearchKeywordGroupAdapter(Context context, List<LibSearchItemEntity.Content> data, int layoutId) {
        super(context, data, layoutId);
        this.context = context;
    }

    @Override
    public void convert(CommonViewHolder holder, final LibSearchItemEntity.Content item, final int position) {
        holder.setText(R.id.tv_head_title, item.getName());
        final NoScrollGridView gridView = (NoScrollGridView) holder.findView(R.id.ngv_alsf);
        final List<CaseTypeEntity.Content> items = item.getList();
        if (items != null && !items.isEmpty()) {
            gridView.setVisibility(View.VISIBLE);
            // A new adapter is made on each bind, so a row that is rebound starts with
            // CaseTypeAdapter's default selection.
            gridView.setAdapter(new CaseTypeAdapter(context, items, R.layout.view_search_keywords_item));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int current, long id) {
                    CaseTypeAdapter adapter = (CaseTypeAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        // Selection lives in the nested adapter, and notifyDataSetChanged redraws
                        // the grid so the new cell shows as selected.
                        adapter.selectedPosition = current;
                        adapter.notifyDataSetChanged();
                    }
                    if (listener != null) {
                        // position is the group row index captured at bind time, and current
                        // indexes into that group's list as it is at click time.
                        listener.onKeywordClick(position, item.getList().get(current));
                    }
                }
            });
        } else {
            gridView.setVisibility(View.GONE);
        }
    }

    public interface OnKeywordClickListener {
        /**
         * Called with the group row index and the tapped keyword type.
         */
        void onKeywordClick(int position, CaseTypeEntity.Content type);
    }


}
