/*
 * Fills the photo picker's album list with one row per AlbumModel: name, photo count, a check mark
 * for the album now shown, and a cover thumbnail. setAlbums swaps the whole list and redraws; rows
 * are reused through convertView.
 */
package com.garsano.faluzhushou.general.widget.album.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.widget.album.entity.AlbumModel;

import java.util.ArrayList;
import java.util.List;

/** The album list of the photo picker: cover, name, count, and a mark on the album shown. */
public class AlbumListAdapter extends BaseAdapter {

    private final Context context;

    private List<AlbumModel> albums;

    public AlbumListAdapter(Context context, ArrayList<AlbumModel> albums) {
        this.context = context;
        this.albums = albums;
    }

    public void setAlbums(List<AlbumModel> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public AlbumModel getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their old contents, so every field below is set on each call, including
        // the check mark's visibility.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        AlbumModel album = albums.get(position);
        ((TextView) view.findViewById(R.id.tv_album_name)).setText(album.getName());
        ((TextView) view.findViewById(R.id.tv_album_count)).setText(album.getCount() + "张");
        view.findViewById(R.id.iv_album_checked).setVisibility(album.isChecked() ? View.VISIBLE : View.GONE);
        ImageView cover = (ImageView) view.findViewById(R.id.iv_album_cover);
        // A null cover comes from an album without photos, such as the recent entry on a device
        // with no images; it gets the placeholder.
        if (album.getCover() == null) {
            cover.setImageResource(R.drawable.plugin_camera_no_pictures);
        } else {
            ImageLoader.getInstance().loadImageSized(context, "file://" + album.getCover(), cover, null,
                    R.drawable.plugin_camera_no_pictures);
        }
        return view;
    }
}
