/*
 * Lists replies (CaseEvaluationItemEntity.Content) under a comment, showing content, author, time,
 * a like count with its icon, and a circular avatar. Tapping the like count of a reply that is not
 * yet liked sends thumbUpComment with that reply's comment id. The callbacks cast the context to
 * ShuoFaMoreActivity to get back onto its UI thread, so the adapter must be built with that
 * activity. A successful like updates the item's flag and count and redraws the list. Unlike
 * CaseEvaluationAdapter rows, these rows have no link to further replies.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.section.entity.CaseEvaluationItemEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaMoreActivity;

import java.util.List;

/**
 * 全部回复列表页查看到更多
 */
public class CaseMoreEvaluationAdapter extends CommonRecyclerAdapter {


    @Override
    protected void bindViewHolder(RecyclerViewHolder2 holder, Object item, int position) {
        // Both casts require Content items in the list and holders made by buildViewHolder.
        bindItem((MoreEvaluationHolder) holder, (CaseEvaluationItemEntity.Content) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


    /**
     * Takes an untyped list, but every element must be a Content for the cast in bindViewHolder to
     * succeed.
     */
    public CaseMoreEvaluationAdapter(Context context, List list) {
        super(context, list);
    }

    public MoreEvaluationHolder buildViewHolder(ViewGroup parent, int viewType) {
        return new MoreEvaluationHolder(inflateView(parent, R.layout.view_shuofa_more_item));
    }

    protected void bindItem(final MoreEvaluationHolder holder, final CaseEvaluationItemEntity.Content item, int position) {
        holder.setText2(R.id.tv_ask_title, item.getContent());
        holder.setText2(R.id.tv_head_title, item.getUserName());
        holder.setText2(R.id.tv_date, item.getCommentTime());
        ImageView imgHeadBg = (ImageView) holder.findView(R.id.img_head_bg);
        final TextView view_dz = (TextView) holder.findView(R.id.tv_dz);//1代表点赞，0代表未点赞
        view_dz.setText(item.getThumbCount());
        // Only the flag "1" shows the filled icon; "0" or anything else shows the empty one.
        view_dz.setCompoundDrawablesWithIntrinsicBounds("1".equals(item.getIsThumb()) ? R.drawable.ic_dz_p : R.drawable.ic_dz_n, 0, 0, 0);
        ImageLoader.getInstance().loadCircle(context, item.getHeadPic(), imgHeadBg);
        holder.setOnClickListener2(R.id.tv_dz, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the flag is exactly "0". Any other value, such as
                // "1" after a successful like, shows the already-liked toast, so repeated taps do
                // not resend.
                if (item.getIsThumb().equals("0")) {
                    // Replies are liked through the same comment endpoint as top-level comments,
                    // keyed by their own comment id.
                    InfoApiClient.getInstance().thumbUpComment(context, item.getCommentId(), new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(int code, final String message, Object obj) {
                            ((ShuoFaMoreActivity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Changing the item rather than the view keeps the liked state
                                    // across rebinding.
                                    item.setIsThumb("1");
                                    // The string count is parsed and incremented, e.g. "0" becomes
                                    // "1".
                                    item.setThumbCount(Integer.parseInt(item.getThumbCount()) + 1 + "");
                                    // A full redraw rebinds this row with the new icon and count.
                                    CaseMoreEvaluationAdapter.this.notifyDataSetChanged();
                                    ToastUtils.showLongToast(context, "点赞成功");
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, final String message, Object obj) {
                            ((ShuoFaMoreActivity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Shows the server's failure message unchanged.
                                    ToastUtils.showLongToast(context, message);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            ((ShuoFaMoreActivity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // A network-level error has no server message, so a fixed
                                    // string resource is shown.
                                    ToastUtils.showLongToast(context, R.string.net_error);
                                }
                            });
                        }
                    });

                } else {
                    ToastUtils.showLongToast(context, "已点赞");
                }
            }
        });
    }

    public class MoreEvaluationHolder extends RecyclerViewHolder2 {

        public MoreEvaluationHolder(View itemView) {
            super(itemView);
        }
    }


}
