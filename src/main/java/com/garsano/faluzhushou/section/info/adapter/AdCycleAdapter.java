/*
 * Fills each row of a list adapter from one CycleItem by loading that item's picture into the
 * iv_home_footer view, so the layout id given to the constructor must contain an ImageView with
 * that id.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonAdapter;
import com.garsano.faluzhushou.general.adapter.CommonViewHolder;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.widget.adcycle.CycleItem;

import java.util.List;

public class AdCycleAdapter extends CommonAdapter<CycleItem>{

    public AdCycleAdapter(Context context,List<CycleItem> list,int layoutId){
        super(context,list,layoutId);
    }

    @Override
    public void convert(CommonViewHolder vh, CycleItem cycle, int position) {
        // The cast fails if iv_home_footer is not an ImageView.
        ImageView imageView = (ImageView) vh.findView(R.id.iv_home_footer);
        ImageLoader.getInstance().loadImage(context, cycle.getPic(), imageView, 2);
    }
}
