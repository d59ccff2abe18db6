/*
 * Binds each CaseTypeEntity.Content to a row showing its name in tv_self_info and its icon in
 * ivBg, and colors the name in the row whose position equals selectedPosition differently from the
 * rest.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonAdapter;
import com.garsano.faluzhushou.general.adapter.CommonViewHolder;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.section.entity.CaseTypeEntity;

import java.util.List;

public class CaseTypeAdapter extends CommonAdapter<CaseTypeEntity.Content> {
    /**
     * Starts at -1, which matches no position since rows count from 0; callers write it directly,
     * and the color only changes when rows are bound again.
     */
    public int selectedPosition = -1;

    public CaseTypeAdapter(Context context, List<CaseTypeEntity.Content> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(CommonViewHolder vh, CaseTypeEntity.Content content, int position) {
        vh.setText3(R.id.tv_self_info, content.getName());

        TextView item = (TextView) vh.findView(R.id.tv_self_info);
        // Both branches set a color because a reused row would otherwise keep the highlight of its
        // former position.
        if (selectedPosition == position) {
            item.setTextColor(context.getResources().getColor(R.color.txt_yellow1));
        } else {
            item.setTextColor(context.getResources().getColor(R.color.white));
        }

        RoundedImageView ivBg = (RoundedImageView) vh.findView(R.id.ivBg);
        // The icon path goes through ApiConfig.resolveUrl first, and the same drawable fills both
        // trailing arguments.
        ImageLoader.getInstance().loadImageSized(context, ApiConfig.resolveUrl(content.getIcon()),
                ivBg, R.drawable.ic_info_fljt_type_first, R.drawable.ic_info_fljt_type_first);
    }
}
