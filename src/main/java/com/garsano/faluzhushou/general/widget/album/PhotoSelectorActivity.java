/*
 * Lets the user check photos from the recent list or from one album and returns the chosen paths
 * to the caller. Paths passed in as "photos" become checked PhotoModels first, and each
 * PhotoLoader result then marks loaded photos found in that selection as checked before the grid
 * shows them. Each checkbox change comes back through onPhotoChecked, which keeps selectedPhotos
 * and the "(n / allNum)" counter in step and sets PhotoItemView.canSelect to enforce the limit.
 * Picking an album from the slide-in list reloads the grid, and the confirm button returns the
 * selection with result code 2.
 */
package com.garsano.faluzhushou.general.widget.album;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.BaseActivity;
import com.garsano.faluzhushou.general.widget.album.adapter.AlbumListAdapter;
import com.garsano.faluzhushou.general.widget.album.adapter.PhotoGridAdapter;
import com.garsano.faluzhushou.general.widget.album.controller.PhotoLoader;
import com.garsano.faluzhushou.general.widget.album.entity.AlbumModel;
import com.garsano.faluzhushou.general.widget.album.entity.PhotoModel;
import com.garsano.faluzhushou.general.widget.album.utils.AnimationHelper;
import com.garsano.faluzhushou.general.widget.album.utils.PhotoUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, PhotoItemView.PhotoClickListener,
        PhotoItemView.PhotoCheckListener {
    /**
     * Set from resources in onCreate, so it holds the recent-photos name only once an instance has
     * been created.
     */
    public static String recentTitle;
    private LinearLayout confirmLayout;
    private TextView albumButton, numberText;
    private RelativeLayout albumLayout;
    private ListView albumList;
    private GridView photoGrid;
    private PhotoLoader photoController;
    private PhotoGridAdapter photoAdapter;
    private AlbumListAdapter albumAdapter;
    private ArrayList<PhotoModel> selectedPhotos = new ArrayList<PhotoModel>();
    private ArrayList<String> photos = new ArrayList<String>();
    private int maxCount;
    private int allNum = 0;
    private TextView titleView;
    private TextView previewButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoselector);
        recentTitle = getResources().getString(R.string.recent_photos);
        if (getIntent().getExtras() != null) {
            // maxCount is read only when extras exist and defaults to 10; allNum defaults to 9.
            maxCount = this.getIntent().getIntExtra("key_max", 10);
        }
        allNum = this.getIntent().getIntExtra("allNum", 9);
        // initViews iterates this list, so the caller must supply the "photos" extra; PhotoChooser
        // always does.
        photos = this.getIntent().getStringArrayListExtra("photos");
        initViews();
        photoController = new PhotoLoader(getApplicationContext());

        confirmLayout.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);

        photoAdapter = new PhotoGridAdapter(this.getApplicationContext(),
                new ArrayList<PhotoModel>(), PhotoUtils.getScreenWidth(this), this, this,
                this, photos, selectedPhotos);
        photoGrid.setAdapter(photoAdapter);

        albumAdapter = new AlbumListAdapter(getApplicationContext(),
                new ArrayList<AlbumModel>());
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(this);
        findViewById(R.id.bv_back_lh).setOnClickListener(this);
        numberText.setText("(" + selectedPhotos.size() + " / " + allNum + ")");
        // Both loads start after the adapters are attached, so their callbacks have a grid and
        // list to fill.
        photoController.loadRecentPhotos(photoCallback);
        photoController.loadAlbums(albumCallback);
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tv_title_lh);
        photoGrid = (GridView) findViewById(R.id.gv_photos_ar);
        albumList = (ListView) findViewById(R.id.lv_ablum_ar);
        confirmLayout = (LinearLayout) findViewById(R.id.ly_right_lh);
        albumButton = (TextView) findViewById(R.id.tv_album_ar);
        previewButton = (TextView) findViewById(R.id.tv_preview_ar);
        albumLayout = (RelativeLayout) findViewById(R.id.layout_album_ar);
        numberText = (TextView) findViewById(R.id.tv_number);
        titleView.setText("图片选择");

        // 加载已选择的图片
        if (photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                String path = photos.get(i).replace("sdcard://", "");
                PhotoModel pm = new PhotoModel();
                pm.setChecked(true);
                pm.setOriginalPath(path);
                selectedPhotos.add(pm);
                numberText.setText("(" + selectedPhotos.size() + " / " + allNum
                        + ")");
            }
        }

        albumLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                albumLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ly_right_lh) {
            confirmSelection();
        } else if (view.getId() == R.id.tv_album_ar) {
            toggleAlbumList();
        } else if (view.getId() == R.id.bv_back_lh) {
            // 返回键
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK. Whether or not the new photo fits under maxCount,
        // the current selection is then returned.
        if (requestCode == 1 && resultCode == -1) {
            PhotoModel photoModel = new PhotoModel(PhotoUtils.getPathFromUri(
                    getApplicationContext(), data.getData()));
            if (selectedPhotos.size() >= maxCount) {
                Toast.makeText(
                        this,
                        String.format(
                                getString(R.string.max_img_limit_reached),
                                maxCount), Toast.LENGTH_SHORT).show();
                photoModel.setChecked(false);
                photoAdapter.notifyDataSetChanged();
            } else {
                if (!selectedPhotos.contains(photoModel)) {
                    selectedPhotos.add(photoModel);
                }
            }
            confirmSelection();
        }
    }

    private PhotoListener photoCallback = new PhotoListener() {

        @Override
        public void onPhotosLoaded(List<PhotoModel> photos) {
            for (PhotoModel photoModel : photos) {
                // contains compares with PhotoModel.equals, so loaded photos matching an already
                // chosen one show as checked.
                if (selectedPhotos.contains(photoModel))
                    photoModel.setChecked(true);
            }

            photoAdapter.setPhotos(photos);
            photoGrid.smoothScrollToPosition(0);
        }

    };

    private void confirmSelection() {
        if (selectedPhotos.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请选择图片！",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // This cap is a fixed 9, independent of allNum.
        if (selectedPhotos.size() > 9) {
            Toast.makeText(getApplicationContext(), "超出可选张数",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        ArrayList<String> photos = new ArrayList<String>();
        for (int i = 0; i < selectedPhotos.size(); i++) {
            if (!selectedPhotos.get(i).getOriginalPath().startsWith("http://")
                    && !selectedPhotos.get(i).getOriginalPath()
                    .startsWith("sdcard")) {
                photos.add("sdcard://"
                        + selectedPhotos.get(i).getOriginalPath());
            } else {
                photos.add(selectedPhotos.get(i).getOriginalPath());
            }
        }
        data.putStringArrayListExtra("photos", photos);
        setResult(2, data);
        finish();
    }

    private void toggleAlbumList() {
        if (albumLayout.getVisibility() == View.GONE) {
            showAlbumList();
        } else {
            hideAlbumList();
        }
    }

    private void showAlbumList() {
        albumLayout.setVisibility(View.VISIBLE);
        new AnimationHelper(getApplicationContext(), R.anim.sheet_dialog_in).prepare()
                .startAnimation(albumLayout);
    }

    private void hideAlbumList() {
        // The layout is hidden right after the out animation starts.
        new AnimationHelper(getApplicationContext(), R.anim.sheet_dialog_out)
                .prepare().startAnimation(albumLayout);
        albumLayout.setVisibility(View.GONE);
    }

    private AlbumListener albumCallback = new AlbumListener() {

        @Override
        public void onAlbumsLoaded(List<AlbumModel> albums) {
            albumAdapter.setAlbums(albums);
        }
    };

    @Override
    public void onPhotoChecked(PhotoModel photoModel, CompoundButton view,
                               boolean isChecked) {
        if (isChecked) {
            // With allNum 9 and 9 already chosen, 9 > 8 blocks the check and clears canSelect so
            // the cell reverts itself.
            if (selectedPhotos.size() > (allNum - 1)) {
                Toast.makeText(getApplication(), "超出可选张数", Toast.LENGTH_SHORT)
                        .show();
                PhotoItemView.canSelect = false;
            } else {
                PhotoItemView.canSelect = true;
                if (!selectedPhotos.contains(photoModel)) {
                    selectedPhotos.add(photoModel);
                }
                previewButton.setEnabled(true);
            }
        } else {
            // Unchecking at the limit re-enables selection before the photo is removed.
            if (selectedPhotos.size() == allNum)
                PhotoItemView.canSelect = true;
            selectedPhotos.remove(photoModel);
        }
        numberText.setText("(" + selectedPhotos.size() + " / " + allNum + ")");
    }

    @Override
    public void onBackPressed() {
        if (albumLayout.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        final AlbumModel album = (AlbumModel) parent.getItemAtPosition(position);
        // Only the tapped album stays marked as checked.
        for (int i = 0; i < parent.getCount(); i++) {
            AlbumModel item = (AlbumModel) parent.getItemAtPosition(i);
            if (i == position) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
        albumAdapter.notifyDataSetChanged();
        hideAlbumList();
        albumButton.setText(album.getName());
        // The recent list is told apart from real albums by its display name, loaded into
        // recentTitle in onCreate.
        if (album.getName().equals(recentTitle)) {
            this.photoController.loadRecentPhotos(photoCallback);
        } else {
            this.photoController.loadAlbumPhotos(album.getName(), photoCallback);
        }
    }

    public interface AlbumListener {
        public void onAlbumsLoaded(List<AlbumModel> albums);
    }

    public interface PhotoListener {
        public void onPhotosLoaded(List<PhotoModel> photos);
    }

    @Override
    public void onPhotoClick(int position) {
    }

}
