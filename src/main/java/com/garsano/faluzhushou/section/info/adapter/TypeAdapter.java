/*
 * Shows each type string in tv_type, coloring the row at selectedPosition with head_color and
 * every other row with txt_black_deep.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonAdapter;
import com.garsano.faluzhushou.general.adapter.CommonViewHolder;

import java.util.List;

public class TypeAdapter extends CommonAdapter<String>{
    /**
     * The value -1 matches no row since positions start at 0; callers assign it directly, and the
     * new color only appears once rows are bound again.
     */
    public int selectedPosition = -1;

    public TypeAdapter(Context context,List<String> list,int layoutId){
        super(context,list,layoutId);
    }

    @Override
    public void convert(CommonViewHolder vh, String type, int position) {
        TextView item = (TextView) vh.findView(R.id.tv_type);
        item.setText(type);
        if (selectedPosition == position) {
            item.setTextColor(context.getResources().getColor(R.color.head_color));
        } else {
            item.setTextColor(context.getResources().getColor(R.color.txt_black_deep));
        }
    }
}
