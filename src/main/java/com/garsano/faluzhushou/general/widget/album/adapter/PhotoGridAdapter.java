package com.garsano.faluzhushou.general.widget.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.garsano.faluzhushou.general.widget.album.PhotoItemView;
import com.garsano.faluzhushou.general.widget.album.entity.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker's grid: three square cells a row, each a {@link PhotoItemView} checked when
 * its photo is among the chosen ones.
 */
public class PhotoGridAdapter extends BaseAdapter {

    private static final int COLUMNS = 3;

    private final Context context;
    private List<PhotoModel> photos;
    private final int itemSize;
    private final PhotoItemView.PhotoCheckListener checkListener;
    private final PhotoItemView.PhotoClickListener clickListener;
    private final ArrayList<PhotoModel> chosenPhotos;

    /**
     * @param cameraListener for a camera cell; this grid has none, so it is not used
     * @param chosenPaths    paths chosen before the picker opened; the picker has already turned
     *                       them into chosenPhotos, so they are not used
     * @param chosenPhotos   the chosen photos, kept up to date by the picker
     */
    public PhotoGridAdapter(Context context, ArrayList<PhotoModel> photos, int screenWidth,
                            PhotoItemView.PhotoCheckListener checkListener,
                            PhotoItemView.PhotoClickListener clickListener,
                            View.OnClickListener cameraListener,
                            ArrayList<String> chosenPaths, ArrayList<PhotoModel> chosenPhotos) {
        this.context = context;
        this.photos = photos;
        this.itemSize = screenWidth / COLUMNS;
        this.checkListener = checkListener;
        this.clickListener = clickListener;
        this.chosenPhotos = chosenPhotos;
    }

    public void setPhotos(List<PhotoModel> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public PhotoModel getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoItemView item;
        if (convertView == null) {
            item = new PhotoItemView(context, checkListener);
            item.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        } else {
            item = (PhotoItemView) convertView;
        }
        PhotoModel photo = photos.get(position);
        item.setImageDrawable(photo);
        item.setSelected(chosenPhotos.contains(photo));
        item.setClickListener(clickListener, position);
        return item;
    }
}
