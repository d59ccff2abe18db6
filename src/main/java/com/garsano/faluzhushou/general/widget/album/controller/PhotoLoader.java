/*
 * Queries MediaStore's external images, newest first by date added, and posts each result to the
 * main thread through a Handler so listeners can touch views. Every call starts its own background
 * thread, so results arrive in whatever order those threads finish. loadRecentPhotos and
 * loadAlbumPhotos share loadPhotos, which turns each row's file path into a PhotoModel. loadAlbums
 * makes one pass over all images, groups the paths by bucket name and builds AlbumModels, putting
 * a checked recent-photos entry first.
 */
package com.garsano.faluzhushou.general.widget.album.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.widget.album.PhotoSelectorActivity;
import com.garsano.faluzhushou.general.widget.album.entity.AlbumModel;
import com.garsano.faluzhushou.general.widget.album.entity.PhotoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images through MediaStore, newest first, off the main thread; the results
 * are handed to the listeners on the main thread.
 */
public class PhotoLoader {

    /**
     * Column 0 is the file path and column 1 the bucket name; the cursor reads below use these
     * indexes.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PhotoLoader(Context context) {
        this.context = context;
    }

    /** Every photo of the device. */
    public void loadRecentPhotos(final PhotoSelectorActivity.PhotoListener listener) {
        // A null selection and null args match every image.
        loadPhotos(null, null, listener);
    }

    /** The photos of one album. */
    public void loadAlbumPhotos(String name, final PhotoSelectorActivity.PhotoListener listener) {
        // The album name is bound as a ? argument, so it needs no escaping.
        loadPhotos(MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{name}, listener);
    }

    /** The recent-photos entry (shown first, checked), then one entry per album. */
    public void loadAlbums(final PhotoSelectorActivity.AlbumListener listener) {
        new Thread() {
            @Override
            public void run() {
                String recentTitle = context.getString(R.string.recent_photos);
                // LinkedHashMap keeps albums in the order their first, newest photo appears, so
                // the album with the latest image comes first.
                Map<String, List<String>> albums = new LinkedHashMap<String, List<String>>();
                List<String> all = new ArrayList<String>();
                // The query can return null; then only the recent entry is produced, with count 0
                // and a null cover.
                Cursor cursor = query(null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        String bucket = cursor.getString(1);
                        all.add(path);
                        if (!albums.containsKey(bucket)) {
                            albums.put(bucket, new ArrayList<String>());
                        }
                        albums.get(bucket).add(path);
                    }
                    cursor.close();
                }
                final List<AlbumModel> result = new ArrayList<AlbumModel>();
                // The recent entry is built even with no images; its cover is the first path, the
                // newest, since rows come sorted by DATE_ADDED descending.
                result.add(new AlbumModel(recentTitle, all.size(), all.isEmpty() ? null : all.get(0), true));
                for (Map.Entry<String, List<String>> album : albums.entrySet()) {
                    // Each bucket list holds at least one path, so get(0) is its newest photo.
                    result.add(new AlbumModel(album.getKey(), album.getValue().size(), album.getValue().get(0), false));
                }
                // Posted to the main looper because listeners update adapters and views.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAlbumsLoaded(result);
                    }
                });
            }
        }.start();
    }

    private void loadPhotos(final String selection, final String[] args,
                            final PhotoSelectorActivity.PhotoListener listener) {
        new Thread() {
            @Override
            public void run() {
                final List<PhotoModel> photos = new ArrayList<PhotoModel>();
                Cursor cursor = query(selection, args);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        photos.add(new PhotoModel(cursor.getString(0)));
                    }
                    cursor.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPhotosLoaded(photos);
                    }
                });
            }
        }.start();
    }

    /**
     * Every query sorts by DATE_ADDED descending.
     */
    private Cursor query(String selection, String[] args) {
        ContentResolver resolver = context.getContentResolver();
        return resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args, ORDER);
    }
}
