/*
 * ViewPager whose touch interception can be turned off. When scrollable is false,
 * onInterceptTouchEvent returns false, so a gesture that starts on a child view stays with that
 * child. It starts out true.
 */
package com.garsano.faluzhushou.general.widget.adcycle;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BaseViewPager extends ViewPager{

	private boolean scrollable = true;

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scrollable ? super.onInterceptTouchEvent(event) : false;
	}


}
