/*
 * Lists InfoEntity.VideoList items, showing the first as a large card and the rest as compact rows
 * with a date, comment, like and favorite counts, and like and favorite buttons. Button taps go
 * through toggleLike or toggleFavorite, which call InfoApiClient and, on success, change the
 * matching entry in items and refresh the list through notifyOnUiThread. The likePending and
 * favoritePending flags allow one request of each kind at a time and drop taps made while one is
 * running.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.adapter.CommonAdapter;
import com.garsano.faluzhushou.general.adapter.CommonViewHolder;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.utils.DateUtils;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.widget.adcycle.CycleItem;
import com.garsano.faluzhushou.section.entity.InfoEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;

import java.util.List;

public class VideoListAdapter extends CommonAdapter<InfoEntity.VideoList> {
	private CycleItem headerAd;
	private boolean likePending;
	private boolean favoritePending;

	public VideoListAdapter(Context context, List<InfoEntity.VideoList> list, int layoutId,CycleItem ad) {
		super(context, list, layoutId);
		headerAd = ad;
	}

	@Override
	public void convert(CommonViewHolder vh, InfoEntity.VideoList video, int position) {
		String typeName = video.getTypeName();
		String titleStr;
		// An empty or null type name gives the bare title; type X with title Y gives 【X】Y.
		if(TextUtils.isEmpty(typeName)){
			titleStr = video.getTitle();
		}else{
			titleStr = String.format("【%s】%s", typeName, video.getTitle());
		}

		// Each branch sets the visibility of line, layoutFirst and layoutSecond because rows are
		// reused; the first row gets no date, counts or buttons.
		if(position==0) {
			vh.findView(R.id.line).setVisibility(View.GONE);
			View layoutFirst = vh.findView(R.id.layoutFirst);
			layoutFirst.setVisibility(View.VISIBLE);
			vh.findView(R.id.layoutSecond).setVisibility(View.GONE);
			vh.setText3(R.id.title,titleStr);
            ImageView image = (ImageView) vh.findView(R.id.image);
            ImageLoader.getInstance().loadRounded(context, video.getCoverPic(), image, 4);
		}
		else{
			vh.findView(R.id.line).setVisibility(View.VISIBLE);
			vh.findView(R.id.layoutFirst).setVisibility(View.GONE);
			vh.findView(R.id.layoutSecond).setVisibility(View.VISIBLE);
			vh.setText3(R.id.tv_title,titleStr);
			ImageView image = (ImageView) vh.findView(R.id.iv_image);
			ImageLoader.getInstance().loadRounded(context, video.getCoverPic(), image, 4);
			vh.setText3(R.id.tv_date, DateUtils.formatDate(video.getAddTime()));

			vh.setText3(R.id.tv_info,""+video.getCommentCount());
			vh.setText3(R.id.tvLike,""+video.getThumbUpCount());
			vh.setText3(R.id.tvCollect,""+video.getFavoriteCount());

			final View vLike = vh.findView(R.id.ivLike);
			final View vCollect = vh.findView(R.id.ivCollect);

			// The row position is stored as the tag and parsed back from its string form in the
			// handlers, so a tap acts on the position the view was last bound to.
			vLike.setTag(position);
			vCollect.setTag(position);

            // The selection mirrors the item's flags, and the handlers read it to decide what to
            // request.
            vCollect.setSelected(video.isFavorite());
            vLike.setSelected(video.isThumbUp());
            vLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Liking is one-way: a tap on an already selected like button sends nothing.
					boolean like = v.isSelected();
					if(!like){
						int position = Integer.valueOf(v.getTag()+"");
						toggleLike(position);
					}
				}
            });
            vCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An unselected button requests an add, and a selected one requests a cancel.
					boolean favorite = !v.isSelected();
					int position = Integer.valueOf(v.getTag()+"");
					toggleFavorite(position,favorite);
				}
            });
        }
	}

	/**
	 * The flag is set before the request and cleared in each of the three callbacks. Entries are
	 * looked up again by index when the response arrives, so the list order must not change while
	 * a request runs.
	 */
	private void toggleLike(final int position){
		if(likePending){
			return;
		}
		likePending = true;
		InfoApiClient.getInstance().likeObject(context, items.get(position).getId(),new ApiClient.ResultCallback(){
			@Override
			public void onSuccess(int code, String msg, Object data) {
				likePending = false;
				//更新数据
				InfoEntity.VideoList item = items.get(position);
				// The count is raised locally instead of being fetched again, e.g. 5 becomes 6.
				item.setThumbUpCount(item.getThumbUpCount()+1);
				item.setThumbUp(true);
				notifyOnUiThread();
			}
			@Override
			public void onFailure(int code, String msg, Object data) {
				likePending = false;
			}
			@Override
			public void onError() {
				likePending = false;
			}
		});
	}

	/**
	 * Posts notifyDataSetChanged to the main thread whichever thread the callback runs on; when
	 * context is not an Activity, the data still changes but no refresh is posted.
	 */
	private void notifyOnUiThread(){
		if(context instanceof Activity){
			((Activity)context).runOnUiThread(new Runnable(){
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Add and cancel share favoritePending, so neither can start while either is running.
	 */
	private void toggleFavorite(final int position,boolean favorite){
		if(favoritePending){
			return;
		}
		favoritePending = true;
		if(favorite){
			InfoApiClient.getInstance().addFavorite(context, items.get(position).getId(), "2", new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(int code, String msg, Object data) {
					favoritePending = false;
					//更新数据
					InfoEntity.VideoList item = items.get(position);
					item.setFavoriteCount(item.getFavoriteCount()+1);
					item.setFavorite(true);
					notifyOnUiThread();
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
		}else{
			InfoApiClient.getInstance().cancelFavorite(context, items.get(position).getId(), new ApiClient.ResultCallback() {
				@Override
				public void onSuccess(int code, String msg, Object data) {
					favoritePending = false;
					//更新数据
					InfoEntity.VideoList item = items.get(position);
					// Lowered locally instead of being fetched again, e.g. 3 becomes 2.
					item.setFavoriteCount(item.getFavoriteCount() - 1);
					item.setFavorite(false);
					notifyOnUiThread();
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
}
