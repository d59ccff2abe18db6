/*
 * Shows one photo in the album picker: an image loaded with Glide from a PhotoModel's original
 * path, and a checkbox whose state is copied into the model and shown as a grey tint. Checkbox
 * changes are forwarded to the PhotoCheckListener except during setSelected, which raises
 * updatingCheck around its own change. The static canSelect flag, updated by that listener,
 * decides whether a check is kept or reverted. Clicks and long clicks report the cell position to
 * the optional PhotoClickListener set through setClickListener.
 */
package com.garsano.faluzhushou.general.widget.album;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.widget.album.entity.PhotoModel;

import java.util.ArrayList;
import java.util.Random;

public class PhotoItemView extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView imageView;
    public CheckBox checkBox;
    private PhotoModel photo;
    private PhotoClickListener clickListener;
    private PhotoCheckListener checkListener;
    private int position;
    private PhotoItemView(Context context) {
        super(context);
    }
    Context context;
    public PhotoItemView(Context context, PhotoCheckListener checkListener) {
        this(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_photoitem, this, true);
        this.checkListener = checkListener;
        this.context = context;
        this.setOnLongClickListener(this);
        imageView = (ImageView) findViewById(R.id.iv_photo_lpsi);
        checkBox = (CheckBox) findViewById(R.id.cb_photo_lpsi);
        checkBox.setOnCheckedChangeListener(this);
    }
    private boolean updatingCheck;
    ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
    public static boolean canSelect = true;

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // The listener runs first so it can update canSelect before it is read. With 9 of 9
        // chosen, checking a tenth makes the listener clear canSelect; unchecking the box
        // re-enters this method with false, the listener sees 9 equal to the limit and sets
        // canSelect back, and the model ends up unchecked.
        if (!updatingCheck)
            checkListener.onPhotoChecked(photo, arg0, arg1);
        if (canSelect) {
            if (arg1) {
                buildImageCache();
                imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                imageView.clearColorFilter();
            }
            photo.setChecked(arg1);
        } else {
            arg0.setChecked(false);
        }
    }

    public void setImageDrawable(PhotoModel photo) {
        this.photo = photo;
        final PhotoModel photoModel = photo;
        // load the image after a random delay of less than 10 ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PhotoItemView.this.photo != photoModel) {
                    return;
                }
                Glide.with(context).load("file://" + photoModel.getOriginalPath()).into(imageView);
            }
        }, new Random().nextInt(10));
    }

    private void buildImageCache() {
        imageView.setDrawingCacheEnabled(true);
        imageView.buildDrawingCache();
    }

    public void setSelected(boolean selected) {
        // Nothing is bound yet, and onCheckedChanged writes to photo, so the change is skipped.
        if (photo == null) {
            return;
        }
        updatingCheck = true;
        checkBox.setChecked(selected);
        updatingCheck = false;
    }

    public void setClickListener(PhotoClickListener listener, int pos) {
        clickListener = listener;
        position = pos;
    }

    @Override
    public void onClick(View arg0) {
        if (clickListener != null) {
            clickListener.onPhotoClick(position);
        }
    }

    public interface PhotoCheckListener {
        public void onPhotoChecked(PhotoModel photoModel,
                                   CompoundButton view, boolean isChecked);
    }

    public interface PhotoClickListener {
        public void onPhotoClick(int pos);
    }

    public PhotoModel getPhoto() {
        return photo;
    }

    public void setPhoto(PhotoModel photo) {
        this.photo = photo;
    }

    @Override
    public boolean onLongClick(View v) {
        if (clickListener != null) {
            clickListener.onPhotoClick(position);
        }
        return true;
    }

}
