/*
 * Shows the messages of one consultation, mixing entries from the asker and from the answering
 * side, each with avatar, name, date and body. Long bodies are collapsed to three lines with a
 * toggle. After layout, a posted task measures the text and writes a state tag on tv_answer. The
 * toggle's click listener reads that tag and flips it.
 */
package com.garsano.faluzhushou.section.self.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.widget.CircleImageView;
import com.garsano.faluzhushou.section.entity.ReplayItemEntity;

import java.util.List;

public class ReplyAdapter extends CommonRecyclerAdapter {
    @Override
    protected void convert(RecyclerViewHolder2 holder2, Object o, int position) {
        bindReplay((ReplyViewHolder) holder2, (ReplayItemEntity)o,  position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createReplayViewHolder(viewGroup, i);
    }


    public ReplyAdapter(Context context, List list) {
        super(context, list);
    }


    public ReplyViewHolder createReplayViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.view_self_zx_detail_item);
        return new ReplyViewHolder(view);
    }

    protected void bindReplay(final ReplyViewHolder holder, ReplayItemEntity replay, int position) {
        holder.setText2(R.id.tv_ask_title, replay.getContent());
        holder.setText2(R.id.tv_time, DateUtils.formatRelativeTimeWithPattern(getContext(), replay.getConsultTime(), false, "yyyy-MM-dd"));
        TextView tvRole = (TextView) holder.findView(R.id.tv_head_role);
        ImageView ivType = (ImageView)holder.findView(R.id.iv_type);
        TextView tvRname = (TextView) holder.findView(R.id.tv_head_title);
        CircleImageView imgHead = (CircleImageView)holder.findView(R.id.img_head_bg);

        // The role label is hidden for every entry.
        tvRole.setVisibility(View.GONE);
        // Only the exact type string consult gets the asker's portrait, name and type icon; any
        // other type, including null, gets the fixed drawable and fixed name.
        if ("consult".equals(replay.getType())) {
            ivType.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(context, replay.getPortrait(), imgHead, 0);
            tvRname.setText(replay.getConsultUser());
        } else {
            // INVISIBLE hides the icon but keeps its space in the layout, unlike GONE.
            ivType.setVisibility(View.INVISIBLE);
            imgHead.setImageResource(R.drawable.ic_q);
            tvRname.setText("F博士");
        }

        // Tag on tv_answer: 2 collapsed, 1 expanded, 0 short text without toggle
        final TextView askView = (TextView)holder.findView(R.id.tv_ask_title);
        // Measuring with a four-line cap keeps text of exactly three lines uncollapsed. A
        // three-line body gives lineCount 3 and no toggle; a body needing four or more lines is
        // cut to three and the toggle appears.
        askView.setMaxLines(4);
        // getLineCount depends on a finished layout, so the check is posted to run after the view
        // has been laid out.
        askView.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = askView.getLineCount();
                TextView tvAnswer = (TextView)holder.findView(R.id.tv_answer);
                if (lineCount >= 4) {
                    askView.setMaxLines(3);
                    tvAnswer.setVisibility(View.VISIBLE);
                    tvAnswer.setTag(2);
                    tvAnswer.setText("查看详情");
                    tvAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_p, 0);
                } else {
                    tvAnswer.setVisibility(View.GONE);
                    tvAnswer.setTag(0);
                }
            }
        });

        holder.setOnClickListener2(R.id.tv_answer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tvAnswer = (TextView)view;
                // A tag of 0 matches neither branch, so a short body does not toggle.
                int currentTag = (int)tvAnswer.getTag();
                if (currentTag == 1) {
                    askView.setMaxLines(3);
                    tvAnswer.setTag(2);
                    tvAnswer.setText("查看详情");
                    tvAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_bottom_p, 0);
                } else if (currentTag == 2) {
                    tvAnswer.setTag(1);
                    // 100 lines serves as the expanded limit; a longer body is still cut at that
                    // line.
                    askView.setMaxLines(100);
                    tvAnswer.setText("收起详情");
                    tvAnswer.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                }
            }
        });
    }

    public class ReplyViewHolder extends RecyclerViewHolder2 {
        public ReplyViewHolder(View view){
            super(view);
        }
    }
}
