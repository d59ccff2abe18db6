/*
 * Feeds a grid of square cells showing the chosen photos, followed by an optional add cell. The
 * add cell exists only when showAdd is set and fewer than allNum paths are held. getCount, getItem
 * and getView all split on photoPaths.size(): positions below it are photos, the position equal to
 * it is the add cell. setPhotoPaths does not notify the view, so the caller calls
 * notifyDataSetChanged afterwards.
 */
package com.garsano.faluzhushou.general.widget.album.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of the chosen photos ("sdcard://" paths or urls), followed by an add cell while
 * fewer than allNum are chosen and adding is allowed.
 */
public class PickerGridAdapter extends BaseAdapter {

    private static final int DEFAULT_COLUMNS = 4;

    private final Activity activity;
    private final boolean showAdd;
    private final int allNum;
    private final int columnCount;
    private List<String> photoPaths;

    public PickerGridAdapter(Activity activity, boolean showAdd, int allNum) {
        // Starts with an empty list, so only the add cell shows while showAdd is set and allNum is
        // above zero.
        this(activity, showAdd, new ArrayList<String>(), allNum, DEFAULT_COLUMNS);
    }

    public PickerGridAdapter(Activity activity, boolean showAdd, List<String> photoPaths, int allNum) {
        this(activity, showAdd, photoPaths, allNum, DEFAULT_COLUMNS);
    }

    /**
     * @param columnCount columns of the grid; each cell is a square of the screen width divided
     *                    by it
     */
    public PickerGridAdapter(Activity activity, boolean showAdd, List<String> photoPaths, int allNum,
                             int columnCount) {
        this.activity = activity;
        this.showAdd = showAdd;
        this.photoPaths = photoPaths;
        this.allNum = allNum;
        this.columnCount = columnCount;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    public void setPhotoPaths(List<String> photoPaths) {
        this.photoPaths = photoPaths;
    }

    private boolean hasAddCell() {
        // Example: allNum 9 with 9 paths hides the add cell, so getCount is 9, not 10.
        return showAdd && photoPaths.size() < allNum;
    }

    @Override
    public int getCount() {
        return photoPaths.size() + (hasAddCell() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Null marks the add cell.
        return position < photoPaths.size() ? photoPaths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) (convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.item_picker_grid, parent, false));
        // Square cells: a 1080-pixel-wide screen with 4 columns gives cells 270 pixels high.
        int size = activity.getResources().getDisplayMetrics().widthPixels / columnCount;
        image.getLayoutParams().height = size;
        if (position < photoPaths.size()) {
            String path = photoPaths.get(position).replace("sdcard://", "file://");
            ImageLoader.getInstance().loadImageSized(activity, path, image, null, R.drawable.default_error);
        } else {
            // Cancels any load still pending for a reused photo cell, so it cannot overwrite the
            // add icon later.
            Glide.with(activity).clear(image);
            image.setImageResource(R.drawable.ic_picker_add);
        }
        return image;
    }
}
