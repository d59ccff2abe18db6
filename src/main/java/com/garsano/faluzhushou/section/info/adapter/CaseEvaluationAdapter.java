/*
 * Shows a case's comments in a RecyclerView, one row per CaseEvaluationItemEntity.Content, filling
 * in text, the like count with its icon, and a circular avatar from the item. Tapping the reply
 * count opens ShuoFaMoreActivity with the comment's fields and the stored object id as extras.
 * Tapping the like count sends a like request through InfoApiClient when the item is not yet
 * liked. The callbacks post back to the hosting ShuoFaEvaluationActivity's UI thread. On success
 * the item itself is marked liked and counted up, and then the whole list is redrawn, so the
 * change survives rebinding.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaEvaluationActivity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaMoreActivity;

import java.util.List;

/**
 * 案例评论列表适配器
 */
public class CaseEvaluationAdapter extends CommonRecyclerAdapter {
    /**
     * Id of the object whose comments are listed. It is set once in the constructor and passed as
     * the "objId" extra on every row's reply screen.
     */
    private String objectId;

    @Override
    protected void bindViewHolder(RecyclerViewHolder2 holder, Object item, int position) {
        // Both casts require the list to hold only Content items and the holder to come from
        // buildViewHolder.
        bindItem((EvaluationHolder) holder, (CaseEvaluationItemEntity.Content) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }


    public CaseEvaluationAdapter(Context context, List<CaseEvaluationItemEntity.Content> list, String objectId) {
        super(context, list);
        this.objectId = objectId;
    }

    public EvaluationHolder buildViewHolder(ViewGroup parent, int viewType) {
        return new EvaluationHolder(inflateView(parent, R.layout.view_shuofa_evaluation_item));
    }

    protected void bindItem(final EvaluationHolder holder, final CaseEvaluationItemEntity.Content item, int position) {
        holder.setText2(R.id.tv_ask_title, item.getContent());
        holder.setText2(R.id.tv_head_title, item.getUserName());
        holder.setText2(R.id.tv_date, item.getCommentTime());
        final TextView tv_dz = (TextView) holder.findView(R.id.tv_dz);
        tv_dz.setText(item.getThumbCount());
        // The flag "1" picks the filled like icon; any other value, including null, picks the
        // empty one.
        tv_dz.setCompoundDrawablesWithIntrinsicBounds("1".equals(item.getIsThumb()) ? R.drawable.ic_dz_p : R.drawable.ic_dz_n, 0, 0, 0);
        // The reply count is written on the same view that opens the reply screen when tapped.
        holder.setText2(R.id.tv_evaluation, item.getReplyCount());
        ImageView imgHeadBg = (ImageView) holder.findView(R.id.img_head_bg);
        ImageLoader.getInstance().loadCircle(context, item.getHeadPic(), imgHeadBg);
        holder.setOnClickListener2(R.id.tv_evaluation, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the row's fields into extras so the reply screen can show the comment
                // without reloading it; "status" is always "0" from this list.
                Intent intent = new Intent(context, ShuoFaMoreActivity.class);
                intent.putExtra("CommentId", item.getCommentId());
                intent.putExtra("objId", objectId);
                intent.putExtra("userName", item.getUserName());
                intent.putExtra("commentTime", item.getCommentTime());
                intent.putExtra("content", item.getContent());
                intent.putExtra("headPic", item.getHeadPic());
                intent.putExtra("thumbCount", item.getThumbCount());
                intent.putExtra("IsThumb", item.getIsThumb());
                intent.putExtra("commentCount", item.getReplyCount());
                intent.putExtra("status", "0");
                context.startActivity(intent);
            }
        });
        holder.setOnClickListener2(R.id.tv_dz, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact flag "0" sends a request; any other value shows the already-liked
                // toast, so the flag must be non-null here.
                if (item.getIsThumb().equals("0")) {
                    // The callbacks cast context to ShuoFaEvaluationActivity to post onto its UI
                    // thread, so this adapter must be created with that activity as its context.
                    InfoApiClient.getInstance().thumbUpComment(context, item.getCommentId(), new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess(int code, final String message, Object obj) {
                            ((ShuoFaEvaluationActivity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Updates the model rather than the view, so rebinding or
                                    // recycling keeps the liked state.
                                    item.setIsThumb("1");
                                    // The count is held as a decimal string and parsed,
                                    // incremented and turned back into a string, e.g. "12" becomes
                                    // "13".
                                    item.setThumbCount(Integer.parseInt(item.getThumbCount()) + 1 + "");
                                    // Redraws every row, so this one is rebound from the updated
                                    // item with the filled icon and the new count.
                                    CaseEvaluationAdapter.this.notifyDataSetChanged();
                                    ToastUtils.showLongToast(context, "点赞成功");
                                }
                            });
                        }

                        @Override
                        public void onFailure(int code, final String message, Object obj) {
                            ((ShuoFaEvaluationActivity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // Shows the server's failure message as is.
                                    ToastUtils.showLongToast(context, message);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            ((ShuoFaEvaluationActivity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    // A network-level error carries no server message, so a fixed
                                    // string resource is shown instead.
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

    /**
     * Adds nothing to the base holder; it exists as the concrete type that bindItem expects.
     */
    public class EvaluationHolder extends RecyclerViewHolder2 {

        public EvaluationHolder(View itemView) {
            super(itemView);
        }
    }


}
