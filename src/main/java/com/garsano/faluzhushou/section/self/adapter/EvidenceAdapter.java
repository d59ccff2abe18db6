/*
 * Renders stored evidence records as rows with an icon chosen by the evidence category set at
 * construction, the upload time, a storage-status label and a title with a search keyword
 * highlighted. The adapter performs no actions itself. Rename, status, delete and row taps are
 * each reported to one EvidenceActionListener as the bound position plus an action code, and the
 * host decides what follows. setKeyword and setActionListener only store values, so the keyword
 * shows up only in rows bound afterwards.
 */
package com.garsano.faluzhushou.section.self.adapter;

import android.content.Context;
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
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.entity.EvidenceEntity;

import java.util.List;

public class EvidenceAdapter extends CommonRecyclerAdapter{
    /**
     * Categories 0 to 4 each map to one icon; any other value sets no icon on the row.
     */
    private int evidenceType;
    private String keyword;
    private EvidenceActionListener actionListener;
    /**
     * Read once in the constructor, so a later change of the stored account_priv flag shows only
     * in a new adapter.
     */
    private boolean isPrivileged;

    @Override
    protected void convert(CommonRecyclerAdapter.RecyclerViewHolder2 holder2, Object o, int position) {
        bindEvidence((EvidenceViewHolder)holder2, (EvidenceEntity.Content)o, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createEvidenceViewHolder(viewGroup, i);
    }

    public EvidenceAdapter(Context context, List<EvidenceEntity.Content> list, int type) {
        super(context, list);
        this.evidenceType = type;

        isPrivileged = SharedPreferencesUtil.getBoolean2(this.context, "account_priv", false);
    }

    public EvidenceViewHolder createEvidenceViewHolder(ViewGroup parent, int viewType){
        View view = inflateView(parent, R.layout.view_zjgl_detail_item);
        return new EvidenceViewHolder(view);
    }

    protected void bindEvidence(EvidenceViewHolder holder, final EvidenceEntity.Content content, final int position){
        if (evidenceType == 0) {
            holder.setImageResource2(R.id.img_head_bg, R.drawable.ic_tonghualy_bg);
        } else if (evidenceType == 1) {
            holder.setImageResource2(R.id.img_head_bg, R.drawable.ic_paizhang_bg);
        } else if (evidenceType == 4) {
            holder.setImageResource2(R.id.img_head_bg, R.drawable.ic_webqz_bg);
        } else if (evidenceType == 2) {
            holder.setImageResource2(R.id.img_head_bg, R.drawable.ic_xianchangly_bg);
        } else if (evidenceType == 3) {
            holder.setImageResource2(R.id.img_head_bg, R.drawable.ic_xianchanglx_bg);
        }
        holder.setText2(R.id.tv_date, DateUtils.formatDateTime(content.getUploadTime()));

        TextView tvRename = (TextView)holder.findView(R.id.tv_status);
        setApplyStatus(tvRename, position, content.getApplyStatus());

        TextView tvHeadTitle = (TextView)holder.findView(R.id.tv_head_title);
        // The remark name is used when it is non-empty; otherwise the original name is shown.
        String name = TextUtils.isEmpty(content.getRemarkname()) ? content.getName() : content.getRemarkname();
        setHighlightText(tvHeadTitle, name);

        holder.findView(R.id.tv_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null){
                    // The position passed is the one captured when the row was bound.
                    actionListener.onAction(position, 1);
                }
            }
        });
        // Privileged accounts don't see the delete button, though its click listener is still
        // attached.
        holder.setVisible(R.id.tv_delete, !(isPrivileged));
        holder.findView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null){
                    actionListener.onAction(position, 3);
                }
            }
        });
        holder.findView(R.id.rl_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(actionListener != null){
                    actionListener.onAction(position, 4);
                }
            }
        });
    }

    /**
     * Status 0 gets the yellow label and is the only status that reports action 2 on tap. Status 1
     * is gray, and every other value uses head_color. The click listener is replaced on each bind,
     * so a recycled view does not keep a previous row's status behavior.
     */
    private void setApplyStatus(TextView tvStatus, final int position, final int applyStatus){
        int color = 0;
        String status = "";
        if (applyStatus == 0) {
            status = "查看保管函";
            color = getContext().getResources().getColor(R.color.txt_yellow);
        } else if(applyStatus == 1) {
            status = "(不存证)";
            color = getContext().getResources().getColor(R.color.txt_gray);
        } else {
            status = "(待存证)";
            color = getContext().getResources().getColor(R.color.head_color);
        }

        tvStatus.setText(status);
        tvStatus.setTextColor(color);

        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at tap time, so a listener set after binding still receives the action.
                if (actionListener == null) return;

                if(applyStatus == 0){
                    actionListener.onAction(position, 2);
                }
            }
        });
    }

    /**
     * Only the first occurrence is colored, and matching is case-sensitive. Example: text
     * "contract" with keyword "act" gives index 5 and colors characters 5 to 7.
     */
    private void setHighlightText(TextView tvTitle, String text){

        // An empty name clears the view, so a recycled row shows no stale title.
        if(TextUtils.isEmpty(text)){
            tvTitle.setText("");
            return;
        }
        if(TextUtils.isEmpty(keyword)){
            tvTitle.setText(text);
            return;
        }
        int index = text.indexOf(keyword);
        if(index >= 0){
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_yellow1)),
                    index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTitle.setText(style);
        }else{
            tvTitle.setText(text);
        }
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    public void setActionListener(EvidenceActionListener actionListener){
        this.actionListener = actionListener;
    }

    public static interface EvidenceActionListener{
        // action: 1 rename, 2 view status letter, 3 delete, 4 open item
        public void onAction(int position, int action);
    }

    public class EvidenceViewHolder extends CommonRecyclerAdapter.RecyclerViewHolder2{
        public EvidenceViewHolder(View view){
            super(view);
        }
    }
}
