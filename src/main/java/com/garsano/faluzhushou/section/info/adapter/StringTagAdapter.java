/*
 * Shows each string in tv_item styled as a tag, with the same bg_red background and red_color text
 * on every row regardless of position or content.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonAdapter;
import com.garsano.faluzhushou.general.adapter.CommonViewHolder;

import java.util.List;

public class StringTagAdapter extends CommonAdapter<String> {
    public StringTagAdapter(Context context, List<String> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder vh, String content, int position) {
        // The cast fails if tv_item is not a TextView.
        TextView item = (TextView) vh.findView(R.id.tv_item);
        item.setText(content);
        item.setBackgroundResource(R.drawable.bg_red);
        item.setTextColor(context.getResources().getColor(R.color.red_color));
    }
}
