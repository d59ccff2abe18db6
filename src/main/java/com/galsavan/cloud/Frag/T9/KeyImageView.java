/*
 * A single square keypad key drawn as an ImageView: it stores its grid cell, view id, drawable and
 * tag, and turns the shared key sizes from KeyLayoutBase into top-left margins inside a
 * RelativeLayout.
 */
package com.galsavan.cloud.Frag.T9;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class KeyImageView extends KeyLayoutBase
{
	private int imageResId;

	private int rowIndex;
	private int columnIndex;
	private int viewId;

	private String tag;

	public KeyImageView(int rowIndex, int columnIndex, int viewId, int imageResId, String tag)
	{
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
		this.viewId = viewId;
		this.imageResId = imageResId;
		this.tag = tag;
	}

	@Override
	protected void createView(Activity activity)
	{
		imageView = new ImageView(activity);

		imageView.setId(viewId);

		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(imageResId);
		imageView.setTag(tag);
	}

	@Override
	protected void attachTo(ViewGroup viewGroup)
	{
		viewGroup.addView(imageView, layoutParams);
	}

	@Override
	protected void bindListeners(View.OnClickListener onClickListener,
			View.OnLongClickListener OnLongClickListener)
	{
		imageView.setOnClickListener(onClickListener);
		imageView.setOnLongClickListener(OnLongClickListener);
	}

	@Override
	protected int getMarginLeft()
	{
		// Left margin for column c is c key widths plus c+2 gaps; with itemWidth 200 and gapX 80,
		// column 1 gives 200 + 240 = 440.
		return itemWidth * columnIndex + gapX * ((columnIndex + 1) + 1);
	}

	@Override
	protected int getMarginTop()
	{ 
		// Row 0 sits flush at the top; row r is offset by r keys plus r gaps.
		if (rowIndex == 0) return 0;
		else{
			return itemHeight*rowIndex + gapY*rowIndex;
		}
	}

}
