/*
 * Base for keypad keys: setup runs a fixed sequence of sizing, layout parameters, view creation,
 * attachment and listener binding, and subclasses build the view and supply the margins. Key
 * width, height and gaps are static, so the first key set up fixes them for every later key,
 * whatever screenHeight the later keys pass.
 */
package com.galsavan.cloud.Frag.T9;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public abstract class KeyLayoutBase
{
	protected static int itemWidth = -1;
	protected static int gapX = -1;
	protected static int gapY = -1;
	protected static int itemHeight = -1;

	protected RelativeLayout.LayoutParams layoutParams;

	protected ImageView imageView;

	public void setup(Activity activity, ViewGroup viewGroup,
								View.OnClickListener onClickListener,
								View.OnLongClickListener OnLongClickListener, int screenHeight)
	{
		// With no activity or parent nothing is built and imageView stays null.
		if (activity == null || viewGroup == null)
		{
			return;
		}

		// Order matters: margins need the sizes, and attachTo and bindListeners use the view made
		// by createView.
		computeSizes(activity, screenHeight);
		buildLayoutParams();
		createView(activity);
		attachTo(viewGroup);
		bindListeners(onClickListener, OnLongClickListener);
	}

	private void computeSizes(Activity activity, int screenHeight)
	{
		if (itemWidth == -1 || itemHeight == -1)
		{
			int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

			double stepWidth = screenWidth/90.0;
			double stepHeight = screenHeight/103.0;

			int s1 = (int) (20 * stepWidth);
			int s2 = (int) (20 * stepHeight);

			// Keys are square and sized by the tighter axis; e.g. width 1080 and height 1030 give
			// s1 240 and s2 200, so keys are 200 and gapX is (1080-600)/6 = 80.
			if (s1 <= s2)
			{
				itemWidth = s1;
				itemHeight = itemWidth;
				gapX = (int)(stepWidth * 5);
				gapY = (int) ((screenHeight - (itemHeight * 4))/6.5);
			}
			else{
				itemWidth = s2;
				itemHeight = itemWidth;
				gapX = (screenWidth - (itemWidth*3))/6;
				gapY = (int)(stepHeight * 2.6);
			}
		}
		
	}

	protected void buildLayoutParams()
	{
		// Built once per instance, so a second setup keeps the first margins.
		if (layoutParams == null)
		{
			layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.setMargins(getMarginLeft(), getMarginTop(), 0, 0);
		}
	}

	protected abstract void createView(Activity activity);

	
	protected abstract void bindListeners(View.OnClickListener onClickListener,
			View.OnLongClickListener OnLongClickListener);

	protected abstract void attachTo(ViewGroup viewGroup);

	protected abstract int getMarginLeft();

	protected abstract int getMarginTop();
	
}
