package com.garsano.faluzhushou.general.widget.album.entity;

/** One album (folder) of device photos: its name, photo count, newest photo, and whether it is shown. */
public class AlbumModel {

    private final String name;

    private final int count;

    private final String cover;

    private boolean checked;

    public AlbumModel(String name, int count, String cover, boolean checked) {
        this.name = name;
        this.count = count;
        this.cover = cover;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getCover() {
        return cover;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
