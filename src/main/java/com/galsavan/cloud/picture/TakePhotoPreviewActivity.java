/*
 * Shows the photos passed in through the "paths" extra as a swipeable full-size pager above a
 * horizontal thumbnail strip, and lets the user delete the current one. Both views read their
 * items from ThumbnailAdapter, so the pager's page index and the thumbnail position always refer
 * to the same photo. A deletion removes the file from disk, drops the entry from both the list and
 * the adapter, and rebuilds the pager. Pressing back always returns the remaining list under
 * "paths" with RESULT_OK.
 */
package com.galsavan.cloud.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.galsavan.cloud.UserControl.IClick;
import com.galsavan.cloud.UserControl.uc_top;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.views.RecyclerViewAdapter;
import com.galsavan.cloud.views.RecyclerViewHolder;
import com.galsavan.cloud.views.ScaleImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 本组件作用：显示照片中的图片
 * */
public class TakePhotoPreviewActivity extends BaseActivity2 {
    private ViewPager previewPager;
    private RecyclerView thumbnailList;
    private ThumbnailAdapter thumbnailAdapter;
    private View emptyLayout;
    private View deleteButton;

    /**
     * Returned to the capture screen on back, so its removals are what the caller sees.
     */
    private ArrayList<ItemEntityLocalPicInfo> picInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResId(this, "gzysdk_take_photo_preview_activity", "layout"));
        initViews();
    }

    private void initViews() {
        deleteButton = findViewById(ResourceUtils.getResId(this, "iv_delete", "id"));
        uc_top ucTop = findViewById(ResourceUtils.getResId(this, "ucTop", "id"));
        previewPager = findViewById(ResourceUtils.getResId(this, "viewpager", "id"));
        thumbnailList = findViewById(ResourceUtils.getResId(this, "recycler_view", "id"));
        emptyLayout = findViewById(ResourceUtils.getResId(this, "layoutEmpty", "id"));
        ucTop.setTitle("预览", "拍照", null);
        ucTop.setOperateVisibility(View.GONE);
        ucTop.setOnBackClickListener(new IClick() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        deleteButton.setOnClickListener(readPref("iv_delete"));//点击删除，获取当前，并删除


        // A missing extra becomes an empty list, and updateEmptyState then shows the empty layout.
        picInfos = (ArrayList<ItemEntityLocalPicInfo>) getIntent().getSerializableExtra("paths");

        if(picInfos == null)
            picInfos = new ArrayList<>();
        if(picInfos.isEmpty()){
            emptyLayout.setVisibility(View.GONE);
        }

        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbnailList.setAdapter(thumbnailAdapter = new ThumbnailAdapter());
        thumbnailAdapter.setData(picInfos);

        // The pager adapter reads its items from thumbnailAdapter, so thumbnailAdapter must be set
        // up before this line.
        previewPager.setAdapter(new PreviewPagerAdapter());
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebinds the selected thumbnail and its two neighbours so their scale matches the
                // new page; for position 4 that is items 3, 4 and 5.
                thumbnailList.smoothScrollToPosition(position);
                thumbnailAdapter.notifyItemRangeChanged(position - 1, 3);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        // Run once after the adapters are set, and again after every delete or restore.
        updateEmptyState();
    }

    private void updateEmptyState(){
        if(thumbnailAdapter.isEmpty()){
            previewPager.setVisibility(View.GONE);
            thumbnailList.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            previewPager.setVisibility(View.VISIBLE);
            thumbnailList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener readPref(final String viewId){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (viewId) {
                    case "iv_delete":
                        // Nothing is deleted until the user confirms in the dialog.
                        DialogUtil.createTwoButtonDialog(
                                self(), "温馨提示",
                                "使用删除功能，证据一经删除，就无法找回，是否确认删除？",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteCurrent();
                                    }
                                },
                                null
                        ).show();
                        break;
                }
            }
        };
    }

    /**
     * The pager's current page index is used for the file, the list and the adapter alike, since
     * all three share the same order.
     */
    private void deleteCurrent() {
        int position = previewPager.getCurrentItem();
        ItemEntityLocalPicInfo item = (ItemEntityLocalPicInfo) thumbnailAdapter.getItem(position);
        File file = new File(item.getPath());

        // The image file itself is removed from storage, not just the entry in the list.
        file.delete();
        picInfos.remove(position);
        thumbnailAdapter.remove(position);
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt here, so the pages
        // after the deleted one shift down by one.
        previewPager.getAdapter().notifyDataSetChanged();
        updateEmptyState();
    }

    class PreviewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Page count follows the thumbnail adapter, so the two views never disagree in length.
            return thumbnailAdapter.getItemCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new zoomable view is created for every page, and rotation by gesture is turned
            // off.
            ScaleImageView view = new ScaleImageView(self());
            view.setPadding(10, 0, 10,  0);
            view.setCanRotate(false);
            Glide.with(self())
                    .load(((ItemEntityLocalPicInfo) thumbnailAdapter.getItem(position)).getPath())
                    .apply(new RequestOptions().fitCenter())
                    .into(view);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so that notifyDataSetChanged rebuilds all of them
            // instead of keeping stale images.
            return POSITION_NONE;
        }
    }

    class ThumbnailAdapter extends RecyclerViewAdapter {
        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, Object o, int position) {
            bindThumbnail(holder, (ItemEntityLocalPicInfo) o, position);
        }

        @Override
        public View onCreateView(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(self());

            // Thumbnails are 50 dp squares with a 15 dp top margin and a left margin of one third
            // of that in pixels, using integer division.
            int size = DialogUtil.dpToPx(self(), 50.0f);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
            params.topMargin = DialogUtil.dpToPx(self(), 15.0f);
            params.leftMargin = params.topMargin / 3;
            view.setLayoutParams(params);
            return view;
        }

        public void bindThumbnail(RecyclerViewHolder holder, ItemEntityLocalPicInfo item, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            float ratio = 0.8f;

            // The thumbnail for the current page is drawn at full size and all others at 80%.
            if (previewPager.getCurrentItem() == position) {
                ratio = 1.0f;
            }
            imageView.setScaleX(ratio);
            imageView.setScaleY(ratio);
            // thumbnail(0.1f) shows a tenth-size version first, before the full image finishes
            // loading.
            Glide.with(self())
                    .load(item.getPath())
                    .thumbnail(0.1f)
                    .into(imageView);
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Both the old and new positions are rebound so their scales swap.
            int oldCurrent = previewPager.getCurrentItem();
            previewPager.setCurrentItem(position);
            notifyItemChanged(oldCurrent);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK with the current list, even when nothing was deleted.
        Intent intent = new Intent();
        intent.putExtra("paths", picInfos);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("PicList", picInfos);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing saved list becomes an empty one, and the adapter, pager and empty state are
        // then refreshed to match it.
        picInfos = (ArrayList<ItemEntityLocalPicInfo>) savedInstanceState.getSerializable("PicList");

        if(picInfos == null)
            picInfos = new ArrayList<>();
        thumbnailAdapter.setData(picInfos);
        previewPager.getAdapter().notifyDataSetChanged();
        updateEmptyState();
    }
}
