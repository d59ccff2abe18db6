/*
 * Runs a grid of chosen photo paths inside a host activity: photo cells for selectedPaths, and at
 * index selectedPaths.size() an add cell that opens a sheet to take a picture or pick from the
 * album picker. Tapping a photo opens GalleryActivity at that image, and long-pressing one offers
 * deletion, which edits selectedPaths and pushes it back into the adapter. Camera and album picks
 * use request codes 1 and 2 on the host activity, which must handle those results; for the camera
 * it reads the target file through getCameraPath. setupGrid looks the grid up by id on the
 * activity, so show() must come after the host's layout is set.
 */
package com.garsano.faluzhushou.general.widget.album;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.dialog.ActionSheetDialog;
import com.garsano.faluzhushou.general.widget.album.adapter.PickerGridAdapter;
import com.garsano.faluzhushou.general.widget.album.utils.LoadProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoChooser {
    Activity activity;
    LayoutInflater inflater;
    PickerGridAdapter photoAdapter;
    GridView gridView;
    boolean showCamera = true;
    public static String defaultPath = "";
    public List<String> selectedPaths = new ArrayList<>();
    int photoCount = 0;
    int allNum = 0;
    String cameraFilePath = "";
    int columnCount = 0;
    public int thumbSize = 0;
    String defaultValue = "0";
    int layoutMode = 0;
    /**
     * Message 1, posted by ScanRunnable, rebuilds the adapter from the current selectedPaths and
     * attaches it; the handler is bound to the thread that built this PhotoChooser, so the grid is
     * touched there. columnCount 0 picks the constructor without a column count.
     */
    @SuppressLint("HandlerLeak")
    Handler loadHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                if (columnCount == 0) {
                    photoAdapter = new PickerGridAdapter(
                            PhotoChooser.this.activity, showCamera,
                            selectedPaths, allNum);
                    gridView.setAdapter(photoAdapter);
                } else {
                    photoAdapter = new PickerGridAdapter(
                            PhotoChooser.this.activity, showCamera,
                            selectedPaths, allNum, columnCount);
                    gridView.setAdapter(photoAdapter);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * An adapter with no paths is built here so setupGrid can attach one before the handler's
     * rebuilt adapter arrives. allNum is forwarded to PhotoSelectorActivity, where it caps how
     * many photos can be checked.
     */
    public PhotoChooser(Activity activity, LayoutInflater inflater, int thumbSize,
                        String defaultValue, boolean showCamera, int all_Num) {
        this.activity = activity;
        this.inflater = inflater;
        allNum = all_Num;
        this.showCamera = showCamera;
        this.thumbSize = thumbSize;
        this.defaultValue = defaultValue;
        layoutMode = 1;
        photoAdapter = new PickerGridAdapter(this.activity, showCamera, all_Num);
    }

    public void show() {
        setupGrid();
    }

    private void showPickerSheet() {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(activity)
                .builder().setCancelable(true).setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem(activity.getString(R.string.take_a_picture), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        takePhoto();
                    }
                });
        actionSheetDialog.addSheetItem(activity.getString(R.string.choose_in_album), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The current paths go in as "photos" so the picker starts with them
                        // checked; the picker answers with result code 2 and a "photos" list.
                        Intent intent = new Intent(
                                PhotoChooser.this.activity,
                                PhotoSelectorActivity.class);
                        intent.putStringArrayListExtra("photos",
                                (ArrayList<String>) photoAdapter.getPhotoPaths());
                        intent.putExtra("num", photoCount);
                        intent.putExtra("allNum", allNum);
                        activity.startActivityForResult(intent, 2);
                    }
                }).show();

    }

    public void setupGrid() {
        gridView = (GridView) activity.findViewById(R.id.noScrollgridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // selectedPaths is passed back to itself here, and the thread it starts posts message 1,
        // so the adapter set on the next line is later replaced by one built with the paths.
        loadPhotos(selectedPaths);
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The add cell sits just after the last photo: with 3 photos, positions 0 to 2 are
                // photos and 3 opens the sheet.
                if (position == selectedPaths.size()) {
                    showPickerSheet();
                } else {
                    Intent intent = new Intent(PhotoChooser.this.activity,
                            GalleryActivity.class);
                    // getPhotoPaths must return an ArrayList for this cast to succeed.
                    intent.putStringArrayListExtra("urls",
                            (ArrayList<String>) photoAdapter.getPhotoPaths());
                    // The gallery opens at the image in the tapped cell.
                    intent.putExtra("position", position);
                    activity.startActivity(intent);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           final int position, long arg3) {
                // Any cell but the last can be deleted; the last only when it is a photo, i.e.
                // when its index is below the number of paths. With 3 photos and an add cell,
                // index 3 fails that test and is ignored.
                if (photoAdapter.getCount() - 1 != position) {
                    showDeleteSheet(position);
                } else {
                    if (position < selectedPaths.size()) {
                        showDeleteSheet(position);
                    }
                }
                return true;
            }
        });
    }

    /**
     * The list is emptied in place and the same list handed to the adapter, so both refer to it
     * afterwards.
     */
    public void clearPhotos() {
        selectedPaths.clear();
        photoAdapter.setPhotoPaths(selectedPaths);
        photoAdapter.notifyDataSetChanged();
    }

    private void showDeleteSheet(final int position) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(activity)
                .builder().setCancelable(true).setCanceledOnTouchOutside(true);
        actionSheetDialog.addSheetItem(activity.getString(R.string.tv_photo_delete), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The grid position doubles as the list index because photo cells come
                        // first in path order.
                        selectedPaths.remove(position);
                        photoAdapter.setPhotoPaths(selectedPaths);
                        photoAdapter.notifyDataSetChanged();
                    }
                }).show();
    }

    public void setPhotoCount(int count) {
        photoCount = count;
    }

    public String getCameraPath() {
        return this.cameraFilePath;
    }

    /**
     * The caller's list becomes selectedPaths itself, so later deletions and clearPhotos change
     * the caller's list too.
     */
    public void loadPhotos(List<String> all) {
        selectedPaths = all;
        ScanRunnable scanRunnable = new ScanRunnable();
        Thread mScanThread = new Thread(scanRunnable);
        mScanThread.start();
    }

    /**
     * Both branches post message 1, so the adapter is always rebuilt; they differ only in that the
     * static LoadProgress.count goes up by one when it does not equal the number of selected
     * paths.
     */
    public class ScanRunnable implements Runnable {
        @Override
        public void run() {
            if (LoadProgress.count == selectedPaths.size()) {
                Message message = new Message();
                message.what = 1;
                loadHandler.sendMessage(message);
            } else {
                LoadProgress.count = LoadProgress.count + 1;
                Message message = new Message();
                message.what = 1;
                loadHandler.sendMessage(message);
            }
        }
    }

    public void takePhoto() {
        // The file name is the current time in milliseconds, e.g. 12345 gives "<external
        // storage>/photos/12345.JPEG"; mkdir creates only that last folder. The path is kept in
        // cameraFilePath before launching because the camera writes to EXTRA_OUTPUT and the host
        // reads the path later.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String path = Environment.getExternalStorageDirectory() + "/photos/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        cameraFilePath = path + timestamp + ".JPEG";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraFilePath)));
        activity.startActivityForResult(intent, 1);
    }
}
