/*
 * Binds a user's saved items into rows of one RecyclerView list, where a collectType fixed at
 * construction decides which fields of CollectItemEntity.Content fill the shared row layout and
 * which detail screen a row tap opens. The base adapter calls onCreateViewHolder to inflate
 * view_self_collect_item and calls convert to bind each item. convert casts to this adapter's
 * holder and entity types and hands off to bindCollect. The delete button of each row calls the
 * favorite-cancel API. On success it removes that entity from the base adapter's items list on the
 * UI thread and refreshes the whole list.
 */
package com.garsano.faluzhushou.section.self.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.section.entity.CollectItemEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.section.info.faguidaquan.FaGuiDetailctivity;
import com.garsano.faluzhushou.section.info.falujiangtang.JTDetailActivity;
import com.garsano.faluzhushou.section.info.yianshuofa.ShuoFaDetailActivity;
import com.garsano.faluzhushou.section.self.selfcollect.SelfCollectActivity;

import java.util.List;

public class CollectAdapter extends CommonRecyclerAdapter {
    /**
     * Fixed for the adapter's lifetime: 1, 2, 3 and 4 choose the case, law, official case and
     * video field sets; any other value binds only the delete button.
     */
    private int collectType;

    public CollectAdapter(Context context, List<CollectItemEntity.Content> list, int type) {
        super(context, list);
        this.collectType = type;
    }

    /**
     * The casts hold because onCreateViewHolder returns only CollectViewHolder and the constructor
     * takes a list of Content entries.
     */
    @Override
    protected void convert(RecyclerViewHolder2 holder2, Object o, int position) {
        bindCollect((CollectViewHolder) holder2, (CollectItemEntity.Content) o, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCollectViewHolder(viewGroup, i);
    }

    public CollectViewHolder createCollectViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.view_self_collect_item);
        return new CollectViewHolder(view);
    }

    /**
     * All four types reuse one row layout, so each branch sets its own title, date, count and
     * tv_answer icon.
     */
    protected void bindCollect(CollectViewHolder holder, final CollectItemEntity.Content content, final int position) {
        final TextView tvAnswer = (TextView) holder.findView(R.id.tv_answer);
        // Type 1 either loads the cover or hides the image view when its URL is empty, so a
        // recycled row does not keep a previous item's image visible.
        if (collectType == 1) {
            holder.setText2(R.id.tv_ask_title, content.getLawCaseTitle());
            holder.setText2(R.id.tv_reply, content.getLawCaseAddDate());
            // Prefixing an empty string turns the count into a String, so the text overload of
            // setText is used.
            tvAnswer.setText("" + content.getReviewCount());
            tvAnswer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_note, 0, 0, 0);
            ImageView headBg = (ImageView) holder.findView(R.id.img_head_bg);
            if (!TextUtils.isEmpty(content.getLawCaseCoverPic())) {
                ImageLoader.getInstance().loadImage(context, content.getLawCaseCoverPic(), headBg, 1);
                headBg.setVisibility(View.VISIBLE);
            } else {
                headBg.setVisibility(View.GONE);
            }
            holder.setOnClickListener2(R.id.rl_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShuoFaDetailActivity.class);
                    // The iscollect extra of 1 is sent to the case, law and official-case detail
                    // screens, but not to the video screen in branch 4.
                    intent.putExtra("caseId", content.getLawCaseId());
                    intent.putExtra("iscollect", 1);
                    context.startActivity(intent);
                }
            });
        } else if (collectType == 2) {
            tvAnswer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_review, 0, 0, 0);
            holder.setText2(R.id.tv_ask_title, content.getLawTitle());
            holder.setText2(R.id.tv_reply, content.getLawAddTime());
            tvAnswer.setText("" + content.getLawReadCounts());
            holder.setOnClickListener2(R.id.rl_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Law and official-case items share FaGuiDetailctivity and are told apart by
                    // the status extra: 0 with getLawId for laws, 3 with getOfficialCaseId for
                    // official cases.
                    Intent intent = new Intent(context, FaGuiDetailctivity.class);
                    intent.putExtra("id", content.getLawId());
                    intent.putExtra("status", 0);
                    intent.putExtra("iscollect", 1);
                    context.startActivity(intent);
                }
            });
        } else if (collectType == 3) {
            tvAnswer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_review, 0, 0, 0);
            holder.setText2(R.id.tv_ask_title, content.getOfficialCaseTitle());
            holder.setText2(R.id.tv_reply, content.getOfficialCaseAddDate());
            tvAnswer.setText("" + content.getOffCaseReadCount());
            holder.setOnClickListener2(R.id.rl_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FaGuiDetailctivity.class);
                    intent.putExtra("id", content.getOfficialCaseId());
                    intent.putExtra("status", 3);
                    intent.putExtra("iscollect", 1);
                    context.startActivity(intent);
                }
            });
        } else if (collectType == 4) {
            // The video branch loads the cover without an empty-URL check and always shows the
            // image view.
            holder.setText2(R.id.tv_ask_title, content.getVideoTitle());
            holder.setText2(R.id.tv_reply, content.getVideoAddDate());
            tvAnswer.setText("" + content.getReviewCount());
            tvAnswer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_note, 0, 0, 0);
            ImageView headBg = (ImageView) holder.findView(R.id.img_head_bg);
            ImageLoader.getInstance().loadImage(context, content.getVideoCoverPic(), headBg, 1);
            headBg.setVisibility(View.VISIBLE);
            holder.setOnClickListener2(R.id.rl_item, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The video screen receives the entry's generic id and the video URL, with no
                    // iscollect extra.
                    Intent intent = new Intent(context, JTDetailActivity.class);
                    intent.putExtra("videoId", content.getId());
                    intent.putExtra("videoUrl", content.getVideo());
                    context.startActivity(intent);
                }
            });
        }
        // Bound for every type, outside the branches, so even an unknown collectType gets a
        // working delete button.
        holder.setOnClickListener2(R.id.tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside the callback the name content refers to the callback's own parameter, so
                // the row's entity is kept in item for the later removal.
                final CollectItemEntity.Content item = content;
                // Picks the id the same way the row branches do: type 1 uses getLawCaseId, 2
                // getLawId, 3 getOfficialCaseId, and 4 or any other value falls back to getId.
                InfoApiClient.getInstance().cancelFavorite(context, collectType == 1? content.getLawCaseId() : (collectType == 2 ? content.getLawId()
                                        : (collectType == 3 ? content.getOfficialCaseId() : content.getId())), new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(int code, String msg, Object content) {
                        ((SelfCollectActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "取消收藏成功", Toast.LENGTH_LONG).show();
                                // Removes by object from the shared items list rather than by
                                // position, so an index that has shifted since binding does not
                                // matter; notifyDataSetChanged then rebinds every row.
                                items.remove(item);
                                notifyDataSetChanged();
                            }
                        });
                    }
                    @Override
                    public void onFailure(int code, final String msg, Object content) {
                        ((SelfCollectActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The message text from onFailure is shown unchanged, unlike the
                                // fixed texts for success and network error.
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    @Override
                    public void onError() {
                        ((SelfCollectActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "网络错误请重试！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Adds nothing to the base holder; createCollectViewHolder returns it and convert casts to it.
     */
    public class CollectViewHolder extends CommonRecyclerAdapter.RecyclerViewHolder2 {
        public CollectViewHolder(View view) {
            super(view);
        }
    }
}
