/*
 * Shows video entries as cards with a title, a cover image, counts, a top-or-new badge and like
 * and favourite buttons. bindItem fills each card, opens JTDetailActivity with the video id and
 * URL on tap, and tags the two buttons with the row position. Button taps go to thumbUp or
 * toggleFavorite, which call InfoApiClient. On success they update the item's count and flag in
 * items and redraw the list on the UI thread. The two pending flags block a new like or favourite
 * request while one of the same kind is still in flight.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonRecyclerAdapter;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.section.entity.VideoItemEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.section.info.falujiangtang.JTDetailActivity;

import java.util.List;

public class VideoAdapter extends CommonRecyclerAdapter {
    /**
     * Both options default to off and affect only rows bound after their setters are called.
     */
    private boolean stickEnabled = false;
    private boolean typeNameEnabled = false;

    public VideoAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected void bindViewHolder(BaseHolder holder, Object item, int position) {
        bindItem((VideoAdapter.VideoHolder) holder, (VideoItemEntity.Content) item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public VideoHolder createHolder(ViewGroup parent, int viewType) {
        return new VideoHolder(inflateView(parent, R.layout.view_video_item));
    }

    protected void bindItem(VideoHolder holder, final VideoItemEntity.Content content, final int position) {
        if (typeNameEnabled) {
            if (TextUtils.isEmpty(content.getTypeName())) {
                holder.setText(R.id.tv_title, content.getTitle());
            } else {
                // For type "Civil" and title "Loan" this gives "【Civil】Loan". An empty type name
                // falls back to the bare title.
                holder.setText(R.id.tv_title, String.format("【%s】%s", content.getTypeName(), content.getTitle()));
            }
        } else {
            holder.setText(R.id.tv_title, content.getTitle());
        }
        holder.setText(R.id.tv_date, DateUtils.formatDate(content.getAddTime()));
        holder.setText(R.id.tv_info, "" + content.getCommentCount());
        ImageView iv_image = (ImageView) holder.findView(R.id.iv_image);
        ImageLoader.getInstance().loadImage(context, content.getCoverPic(), iv_image, 1);

        holder.setOnClickListener(R.id.rl_video, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), JTDetailActivity.class);
                intent.putExtra("videoId", content.getId());
                intent.putExtra("videoUrl", content.getVideo());
                context.startActivity(intent);
            }
        });
        final ImageView iv_stick = (ImageView) holder.findView(R.id.iv_stick);
        // The stick badge takes precedence over the new badge. INVISIBLE rather than GONE keeps
        // the badge's space so the layout does not shift.
        if (stickEnabled && content.getIsstick() == 1) {
            iv_stick.setImageResource(R.drawable.ic_stick);
            iv_stick.setVisibility(View.VISIBLE);
        } else if (content.isLastLawCase()) {
            iv_stick.setImageResource(R.drawable.bg_new);
            iv_stick.setVisibility(View.VISIBLE);
        } else {
            iv_stick.setVisibility(View.INVISIBLE);
        }

        holder.setText(R.id.tv_date, DateUtils.formatDate(content.getAddTime()));
        holder.setText(R.id.tv_info, "" + content.getCommentCount());
        holder.setText(R.id.tvLike, "" + content.getThumbUpCount());
        holder.setText(R.id.tvCollect, "" + content.getFavoriteCount());

        final View ivLike = holder.findView(R.id.ivLike);
        final View ivCollect = holder.findView(R.id.ivCollect);
        // The click listeners read the position back from these tags, so they act on the item this
        // view is currently bound to.
        ivLike.setTag(position);
        ivCollect.setTag(position);

        // The selected state mirrors the item's flags and changes only when a request succeeds and
        // the list is redrawn.
        ivCollect.setSelected(content.isFavorite());
        ivLike.setSelected(content.isThumbUp());

        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking is one-way: a tap on an already selected like button does nothing, and
                // there is no call that removes a like.
                if (!v.isSelected()) {
                    int position = (Integer) v.getTag();
                    thumbUp(position);
                }
            }
        });

        ivCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target state is the opposite of what is shown, and the view is not changed
                // here, so a failed request leaves it as it was.
                boolean selected = !v.isSelected();
                int position = (Integer) v.getTag();
                toggleFavorite(position, selected);
            }
        });
    }

    public void setStickEnabled(boolean stickEnabled) {
        this.stickEnabled = stickEnabled;
    }

    public void setTypeNameEnabled(boolean typeNameEnabled) {
        this.typeNameEnabled = typeNameEnabled;
    }

    /**
     * One flag per action covers the whole adapter, so while a like request for any row is in
     * flight, like taps on every row are ignored, and the same holds for favourites.
     */
    private boolean thumbUpPending;
    private boolean favoritePending;

    private void thumbUp(final int position) {
        if (thumbUpPending) {
            return;
        }
        thumbUpPending = true;
        // The id is looked up by position in items at the time of the tap.
        InfoApiClient.getInstance().likeObject(context, ((VideoItemEntity.Content) items.get(position)).getId(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                thumbUpPending = false;
                // The item is looked up again by the captured position when the response arrives.
                VideoItemEntity.Content item = (VideoItemEntity.Content) items.get(position);
                // The count is raised locally by one (7 becomes 8) and is not read back from the
                // server.
                item.setThumbUpCount(item.getThumbUpCount() + 1);
                item.setThumbUp(true);
                refreshUi();
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                // Failure and error only clear the flag. Nothing in the view was changed
                // beforehand, so there is nothing to undo.
                thumbUpPending = false;
            }

            @Override
            public void onError() {
                thumbUpPending = false;
            }
        });

    }

    /**
     * runOnUiThread makes notifyDataSetChanged run on the main thread whichever thread the
     * callback uses. When the context is not an Activity, the data changes but no redraw is
     * requested.
     */
    private void refreshUi() {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void toggleFavorite(final int position, boolean selected) {
        if (favoritePending) {
            return;
        }
        favoritePending = true;
        // selected is the state the user asked for: true adds the favourite and false cancels it.
        if (selected) {
            InfoApiClient.getInstance().addFavorite(context, ((VideoItemEntity.Content) items.get(position)).getId(), "2", new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int code, String msg, Object data) {
                    favoritePending = false;
                    VideoItemEntity.Content item = (VideoItemEntity.Content) items.get(position);
                    item.setFavoriteCount(item.getFavoriteCount() + 1);
                    item.setFavorite(true);
                    refreshUi();
                }

                @Override
                public void onFailure(int code, String msg, Object data) {
                    favoritePending = false;
                }

                @Override
                public void onError() {
                    favoritePending = false;
                }
            });
        } else {
            InfoApiClient.getInstance().cancelFavorite(context, ((VideoItemEntity.Content) items.get(position)).getId(), new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(int code, String msg, Object data) {
                    favoritePending = false;
                    VideoItemEntity.Content item = (VideoItemEntity.Content) items.get(position);
                    // The count drops by one to match the local increment made in addFavorite's
                    // success path.
                    item.setFavoriteCount(item.getFavoriteCount() - 1);
                    item.setFavorite(false);
                    refreshUi();
                }

                @Override
                public void onFailure(int code, String msg, Object data) {
                    favoritePending = false;
                }

                @Override
                public void onError() {
                    favoritePending = false;
                }
            });
        }
    }


    public class VideoHolder extends BaseHolder {
        public VideoHolder(View itemView) {
            super(itemView);
        }
    }

}
