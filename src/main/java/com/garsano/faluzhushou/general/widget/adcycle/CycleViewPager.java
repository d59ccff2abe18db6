/*
 * Fragment that shows an image carousel in a BaseViewPager, with dot indicators, a title, a tip
 * label and a two-digit page number. setItems turns the entities into CycleItems and builds a
 * padded page list, which setImageViews hands to the inner adapter. onPageSelected maps a page
 * back to its item and moves off the copy pages, and onPageScrollStateChanged jumps there once
 * scrolling stops. Auto-advance is wheelRunnable posted on the CycleHandler created in
 * onCreateView, so setItems and setAutoScroll both need onCreateView to have run first.
 */
package com.garsano.faluzhushou.general.widget.adcycle;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.AppUtils;
import com.garsano.faluzhushou.section.entity.InfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 无限循环的ViewPager组件
 */
@SuppressLint("NewApi")
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener{
	private BaseViewPager viewPager;//支持无限循环的viewPager
	private List<ImageView> imageViews = new ArrayList<ImageView>();//轮播图集合
	private int delay = 5000;//轮播时间
	/**
	 * Index into the padded page list, not into items; with cycling on, page 1 holds the first
	 * real item.
	 */
	private int currentIndex = 0; // 当前图片的索引号
	private boolean isDragging = false;//viewpager是否正在被拖拽
	private boolean isCycle = false;//是否循环
	private boolean wheel = false;//是否轮播（主动）
	private List<CycleItem> items;//分页的adItems
	/**
	 * Time in ms of the last auto step or settled scroll; wheelRunnable holds off advancing until
	 * delay minus 500 ms have passed since then.
	 */
	private long releaseTime = 0; 
	private TextView adTitle;
	private TextView tipsText;
	private LinearLayout indicatorLayout;//指示器布局
	private ItemClickListener listener;//点击事件
	private FrameLayout contentLayout;
	private CyclePagerAdapter adapter;
	private BaseViewPager outerViewPager;
	private CycleHandler cycleHandler;
	/**
	 * What codes for cycleHandler: advance one page, or only re-arm the timer.
	 */
	private int MSG_UPDATE_IMAGE = 100;
	private int MSG_KEEP_SILENT = 101;
	private TextView positionText;
	int startPosition = 0;

	/**
	 * Runs once per delay while wheel is on and the activity is alive. With delay 5000, a scroll
	 * that settled 2000 ms earlier gives 2000 < 4500, so it sends MSG_KEEP_SILENT and waits a full
	 * delay instead of advancing right after the user's swipe.
	 */
	final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if(getActivity()!=null&&!getActivity().isFinishing())
			{
				if (wheel) {
					long now = System.currentTimeMillis();
					if(now - releaseTime > delay-500)
					{
						cycleHandler.sendEmptyMessage(MSG_UPDATE_IMAGE);
					}
					else
					{
						cycleHandler.sendEmptyMessage(MSG_KEEP_SILENT);
					}
				}
			}
		}
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_cycle_viewpager_contet, null);
		viewPager = (BaseViewPager) view.findViewById(R.id.viewPager);
		adTitle = (TextView) view.findViewById(R.id.tv_ad_title);
		tipsText = (TextView)view.findViewById(R.id.tips);
		positionText = (TextView) view.findViewById(R.id.tv_position);
		indicatorLayout = (LinearLayout)view.findViewById(R.id.layout_viewpager_indicator);
		items = new ArrayList<CycleItem>();
		contentLayout = (FrameLayout) view.findViewById(R.id.layout_viewager_content);
		// Built here because it needs the activity. Each handled message removes any pending
		// wheelRunnable before posting a new one, so only one timer stays queued.
		cycleHandler = new CycleHandler(this.getActivity()){
			public void handleMessage(Message message) {
				super.handleMessage(message);
				if(message.what==MSG_UPDATE_IMAGE&&imageViews.size()!=0)
				{
					if(!isDragging)
					{
						int a = imageViews.size() + 1;
						int mCount = imageViews.size();
						// Example: 3 items give 5 pages; from page 3 the step goes to page 4, the
						// copy of the first item, and onPageSelected plus the idle jump then move
						// to page 1.
						int temp = (currentIndex + 1) % mCount;
						viewPager.setCurrentItem(temp, true);
						if(temp == a)
						{
							viewPager.setCurrentItem(1,false);
						}
					}
					// Reset even while dragging, so the next step is counted from this moment.
					releaseTime = System.currentTimeMillis();
					cycleHandler.removeCallbacks(wheelRunnable);
					cycleHandler.postDelayed(wheelRunnable, delay);
				}
				else if(message.what==MSG_KEEP_SILENT&&imageViews.size()!=0)
				{
					cycleHandler.removeCallbacks(wheelRunnable);
					cycleHandler.postDelayed(wheelRunnable, delay);
				}
			};
		};
		return view;
	}

	public void setItems(List<InfoEntity.imgaeList> adList, int initPostion, ItemClickListener listener)
	{
		startPosition = initPostion;
		// An empty list changes nothing and the previous pages stay.
		if(adList.size() > 0)
		{
			List<ImageView> views = new ArrayList<>();
			views.clear();
			if(items!=null)
			{
				items.clear();
			}
			for(int i = 0; i < adList.size(); i++)
			{
				if(adList.get(i) != null){
					if(!adList.get(i).equals("")) {
						CycleItem item = new CycleItem();
						item.setId(adList.get(i).getId());
						item.setPic(ApiConfig.resolveUrl(adList.get(i).getPic()));
						item.setDescription(adList.get(i).getDescription());
						item.setName(adList.get(i).getName());
						item.setIsImport(adList.get(i).getIsImport());
						items.add(item);
					}
				}
			}
			// Pads both ends: items A, B, C give pages C, A, B, C, A, so a swipe past either end
			// lands on a copy that is swapped for its real page.
			views.add(CycleViewFactory.createImageView(getActivity(), items.get(items.size()==0?0:items.size()-1).getPic(),initPostion));
			for(int i = 0; i < items.size();i++)
			{
				views.add(CycleViewFactory.createImageView(getActivity(), items.get(i).getPic(),initPostion));
			}
			views.add(CycleViewFactory.createImageView(getActivity(), items.get(0).getPic(),initPostion));
			// Passes 0 as the start, which becomes page 1 when cycling is on.
			setImageViews(views, listener,0);
		}
	}

	/**
	 * 刷新轮播图集合和指示器
	 * @param imageViews
	 * @param listener
	 */
	@SuppressLint("InflateParams")
	public void setImageViews(List<ImageView> imageViews, ItemClickListener listener, int initPostion){
		this.listener = listener;
		this.imageViews.clear();
		// An empty list hides the whole content area and leaves the current adapter in place.
		if(imageViews.size()==0)
		{
			contentLayout.setVisibility(View.GONE);
			return;
		}else if(imageViews.size()>0){
			contentLayout.setVisibility(View.VISIBLE);
		}
		for(ImageView view : imageViews){
			this.imageViews.add(view);
		}

		indicatorLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = AppUtils.dpToPx(this.getContext(), 5.0);
		// One dot per item, not per page; only dots after the first get the 5 dp left margin, and
		// the first starts selected.
		for(int i = 0; i < items.size(); i++)
		{
			ImageView imageView = new ImageView(this.getContext());
			imageView.setImageDrawable(createIndicatorDrawable());
			if (i > 0) {
				imageView.setLayoutParams(params);
			}
			imageView.setSelected(i == 0);
			indicatorLayout.addView(imageView);
		}

		adapter = new CyclePagerAdapter();
		// Keeps up to 3 pages on each side attached.
		this.viewPager.setOffscreenPageLimit(3);
		this.viewPager.setOnPageChangeListener(this);
		this.viewPager.setAdapter(adapter);
		int index = 0;
		// An out-of-range start falls back to 0; cycling adds 1 to skip the leading copy page.
		if(initPostion >= 0 && initPostion < imageViews.size()){
			index = initPostion;
		}
		int currentItem = isCycle? (index + 1) : index;
		this.viewPager.setCurrentItem(currentItem);
	}

	/**
	 * Selected state gives a 7 dp white oval, every other state a translucent one. The selected
	 * entry must be added first, because StateListDrawable takes the first matching state and the
	 * empty state set matches everything.
	 */
	private Drawable createIndicatorDrawable() {
		int size = AppUtils.dpToPx(this.getContext(), 7.0);

		StateListDrawable stateListDrawable = new StateListDrawable();
		ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
		shapeDrawable.getPaint().setColor(Color.WHITE);
		shapeDrawable.setIntrinsicWidth(size);
		shapeDrawable.setIntrinsicHeight(size);
		stateListDrawable.addState(new int[]{android.R.attr.state_selected}, shapeDrawable);

		shapeDrawable = new ShapeDrawable(new OvalShape());
		shapeDrawable.getPaint().setColor(0x80ffffff);
		shapeDrawable.setIntrinsicWidth(size);
		shapeDrawable.setIntrinsicHeight(size);
		stateListDrawable.addState(new int[]{}, shapeDrawable);
		return stateListDrawable;
	}

	public void setLoop(boolean loop){
		isCycle = loop;
	}


	/**
	 * Also forces cycling on whether auto-scroll is enabled or not. Posting uses cycleHandler,
	 * which exists only after onCreateView.
	 */
	public void setAutoScroll(boolean autoScroll){
		wheel = autoScroll;
		isCycle = true;
		if(wheel)
		{
			cycleHandler.postDelayed(wheelRunnable, delay);
		}
	}

	/**
	 * 填充ViewPager的页面适配器
	 */
	private class CyclePagerAdapter extends PagerAdapter {
		/**
		 * The page key is the ImageView itself, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Reuses the prebuilt ImageViews rather than creating new ones. The click handler reads
		 * currentIndex at click time, so it reports the page being shown.
		 */
		public View createPageView(ViewGroup container, int position){
			ImageView imageView = imageViews.get(position);
			if(listener != null){
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// currentIndex counts padded pages, so stepping back one page, wrapping
						// around, gives the item index.
						listener.onItemClick(items.get((currentIndex + items.size() - 1) % items.size()), currentIndex, v);
					}
				});
			}
			container.addView(imageView);
			return imageView;
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page when the data set changes.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Uses ViewPager's state values: 1 is dragging and 0 is idle; any other state (settling)
	 * clears the drag flag too.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if(state == 1)
		{
			isDragging = true;
		}else if(state ==  0){
			if(outerViewPager != null){
				outerViewPager.setScrollable(true);
			}
			releaseTime = System.currentTimeMillis();
			// Jumps without animation to currentIndex, which onPageSelected has already moved off
			// a copy page; in the 5-page example this turns page 4 back into page 1.
			viewPager.setCurrentItem(currentIndex, false);
			isDragging = false;
		}
		else
		{
			isDragging = false;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Last page index, which holds the trailing copy.
		int index = imageViews.size()-1;
		currentIndex = position;
		if(!isCycle)//是否循环
		{
			// Without cycling, the page is shifted back one with wrap-around: page 0 gives item
			// n-1 and page 1 gives item 0.
			position = (currentIndex + items.size() - 1) % items.size();
		}else
		{
			// With 5 pages: page 0 becomes currentIndex 3 (item 2), page 4 becomes currentIndex 1
			// (item 0), and pages 1 to 3 map to items 0 to 2.
			if(position == 0)
			{
				currentIndex = index-1;
			}else if(position ==  index)
			{
				currentIndex = 1;
			}
			position = currentIndex-1;
		}
		CycleItem adItem = items.get(position);
		setAdTitle(adItem.getName());
		// The tip label shows only for items whose import flag is "1".
		tipsText.setVisibility(adItem.isImport() ? View.VISIBLE : View.GONE);
		int childCount = indicatorLayout.getChildCount();
		for(int i=0;i<childCount;i++)
		{
			// Only the dot for the shown item is selected.
			indicatorLayout.getChildAt(i).setSelected(i == position);
		}
		// Zero-pads to two digits: 3 becomes "03", while 12 stays "12".
		String temp = (currentIndex<10?"0":"")+currentIndex;
		positionText.setText(temp);
	}

	private void setAdTitle(String title){
		adTitle.setText((title));
	}

	public interface ItemClickListener {
		void onItemClick(CycleItem item, int currIndex,View view);
	}

}
