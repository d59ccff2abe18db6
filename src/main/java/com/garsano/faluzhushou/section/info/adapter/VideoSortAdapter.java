/*
 * Feeds a ListView-style widget with the sort names from the video_sorts string array, one text
 * row each, reusing row views through a holder kept in the view's tag. The row at selectedPosition
 * is drawn blue and the others black. The first row always carries the sort icon, whatever is
 * selected.
 */
package com.garsano.faluzhushou.section.info.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsano.faluzhushou.R;

import java.util.Arrays;
import java.util.List;

public class VideoSortAdapter extends BaseAdapter {
	 private List<String> sorts;
	 private LayoutInflater inflater;
	 private Activity activity;
	 /**
	  * -1 matches no row, so nothing is blue until setSelectedPosition is called.
	  */
	 private int selectedPosition = -1;

	 public VideoSortAdapter(Activity activity){
		 sorts = Arrays.asList(activity.getResources().getStringArray(R.array.video_sorts));
		 this.activity = activity;
		 inflater = (LayoutInflater)activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
	 }
	
	 
	 @Override
	 public int getCount() {
		 return sorts.size();
	 }

	 @Override
	 public Object getItem(int position) {
		 return sorts.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
		 // Positions double as ids, so ids stay stable only while the array does not change.
		 return position;
	 }

	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		 SortHolder holder = null;
		 // A holder is inflated and tagged only for new rows; recycled rows reuse the tagged
		 // holder, so every visual property below is set on each call.
		 if(null == convertView){
			 convertView = inflater.inflate(R.layout.listitem_text, null);
			 holder = new SortHolder();

			 
			 holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			 
			 convertView.setTag(holder);
		 }else{
			 holder = (SortHolder) convertView.getTag();
		 }
		 
		 // Both branches set the drawable, so a recycled view that once showed row 0 does not keep
		 // a stale icon.
		 if(position == 0){
			 holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sort_click, 0, 0, 0);
		 }else{
			 holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		 }
		 holder.nameView.setText(sorts.get(position));
		 holder.nameView.setTextColor(activity.getResources().getColor(selectedPosition == position ? R.color.txt_blue : R.color.txt_black));


		 return convertView;
	 }
	 
	 
	 
	 class SortHolder{
		 public TextView nameView;
	 }


	 /**
	  * Does not redraw; the new colour shows once the list rebinds, e.g. after
	  * notifyDataSetChanged.
	  */
	 public void setSelectedPosition(int selectedPosition) {
		 this.selectedPosition = selectedPosition;
	 }
}
