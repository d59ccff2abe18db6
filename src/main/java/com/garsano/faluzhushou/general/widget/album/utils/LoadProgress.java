package com.garsano.faluzhushou.general.widget.album.utils;

/** How many thumbnails the photo chooser's scans have counted so far. */
public class LoadProgress {

    public static int count = 0;
}
