/*
 * Captures photos from a live camera preview, rotates and downsizes each shot into a JPEG on a
 * background task, then posts the file's MD5, name, capture time and location to the server and
 * keeps a newest-first list of the uploaded shots. A shot flows from takePicture to uploadPicture,
 * through BitmapSaveTask, to uploadPhoto, and the uploading flag gates the shutter across that
 * chain. The list goes to TakePhotoPreviewActivity through the "paths" extra, and the edited list
 * that comes back replaces it. On back, a non-empty list is returned to the caller as a JSON
 * string.
 */
package com.galsavan.cloud.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.resource.ResourceIds;
import com.bumptech.glide.Glide;
import com.galsavan.cloud.act.IGetEvid;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.net.HttpClient;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.LocationHelper;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.Md5Utils;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StorageUtils;
import com.galsavan.cloud.util.UiUtils;
import com.galsavan.cloud.views.CameraPreviewView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本组件作用：拍照，并且可压缩图片，可预览图片，可返回拍照信息数据。
 */
public class TakePhotoActivity extends BaseActivity2 {
    private static final String TAG = "TakePhotoActivity";

    /**
     * Matched in onActivityResult so that only the preview screen's result replaces the photo
     * list.
     */
    private static final int REQUEST_CODE_PREVIEW = 11;

    private CameraPreviewView cameraView;
    private ProgressBar progressBar;
    private ImageView pictureView;
    private PhotoOrientationListener orientationListener;

    /**
     * Newest entry sits at index 0, which is the one shown in the corner thumbnail after a return
     * from the preview.
     */
    private ArrayList<ItemEntityLocalPicInfo> picInfos = new ArrayList<>();
    /**
     * Started in initViews and stopped and set to null in onDestroy, so uploadPicture checks it
     * for null before doing any work.
     */
    private LocationHelper locationService = new LocationHelper();
    /**
     * Set when a shot is handed to BitmapSaveTask and cleared when the upload request
     * finishes or its file hash fails, so the shutter is refused until then.
     */
    private boolean uploading;

    /**
     * Each saved JPEG lands here, and BitmapSaveTask creates the directory before every write.
     */
    private final static String PICTURE_DIR = StorageUtils.getSdCardPath() + File.separator + "GZYInfoFile" + File.separator + "pictures";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and screen-on flags keep the capture view unobstructed and awake while the
        // user frames a shot.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceUtils.getResId(this, "gzysdk_take_photo_activity", "layout"));

        initViews();
    }

    private void initViews() {
        cameraView = findViewById(ResourceUtils.getResId(this, "camera_view", "id"));
        progressBar = findViewById(ResourceUtils.getResId(this, "progress_bar", "id"));
        pictureView = findViewById(ResourceUtils.getResId(this, "iv_show_picture", "id"));

        View back = findViewById(ResourceUtils.getResId(this, "back", "id"));
        View btnTakePicture = findViewById(ResourceUtils.getResId(this, "btn_take_picture", "id"));
        UiUtils.applyTouchBackground(back);
        UiUtils.applyTouchBackground(btnTakePicture);

        // readPref builds one listener per view, and the string passed in must equal a case label
        // there or the click does nothing.
        back.setOnClickListener(readPref("back"));
        btnTakePicture.setOnClickListener(readPref("btn_take_picture"));
        findViewById(ResourceUtils.getResId(this, "iv_carema_switch", "id")).setOnClickListener(readPref("iv_carema_switch"));
        findViewById(ResourceUtils.getResId(this, "iv_show_picture", "id")).setOnClickListener(readPref("iv_show_picture"));
        progressBar.setVisibility(View.GONE);

        // With zero or one camera there is nothing to switch to, so the switch control's parent
        // container is hidden.
        if(cameraView.getNumberOfCameras() <= 1){
            ((View)findViewById(ResourceIds.ViewIds.iv_carema_switch).getParent()).setVisibility(View.GONE);
        }
        // Created here and enabled in onResume, which always runs after onCreate, so the listener
        // exists before it is enabled.
        orientationListener = new PhotoOrientationListener();

        //双击预览时拍照
        cameraView.setDoubleClick(new CameraPreviewView.OnDoubleTapListener() {
            @Override
            public void onDoubleTap() {
                takePicture();
            }
        });

        // Started here so that getLocationInfo in uploadPhoto reads whatever fix has been gathered
        // by the time a photo is uploaded.
        locationService.start(this);
    }

    private View.OnClickListener readPref(final String viewId){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys with no matching case fall through silently.
                switch (viewId) {
                    case "back": {
                        onBackPressed();
                        break;
                    }
                    case "btn_take_picture": {
                        takePicture();
                        break;
                    }
                    case "iv_carema_switch": {
                        if (cameraView != null) {
                            cameraView.switchCamera();
                        }
                        break;
                    }
                    case "iv_show_picture": {
                        Intent intent = new Intent(TakePhotoActivity.this, TakePhotoPreviewActivity.class);
                        // The list travels as a Serializable extra, and the preview sends back its
                        // edited copy under the same key.
                        intent.putExtra("paths", picInfos);
                        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                        break;
                    }
                }
            }
        };
    }

    private void takePicture() {
        // Refuses a new shot while the previous one is still being saved or uploaded.
        if(uploading){
            DialogUtil.showToast(this,"图片还在处理中，请稍候...");
            return;
        }
        cameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera stops previewing after a capture, so the preview is restarted once
                // the bytes are handed off.
                uploadPicture(data);
                cameraView.startPreview();
            }
        });
    }

    /** 将当前拍照图片压缩 */
    private void uploadPicture(byte[] data) {
        if (locationService == null)
            return;

        BitmapSaveTask task = new BitmapSaveTask();
        // Set before the task starts, so a double-tap during the background save is already
        // refused.
        uploading = true;
        // The three arguments must stay in this order, because doInBackground casts them as bytes,
        // Integer rotation and callback; the rotation uses the sensor reading at capture time.
        task.execute(data, orientationListener.computeRotation(), new IGetEvid() {
            @Override
            public void getEvidInfo(String filePath) {
                // An empty path or a closing activity skips the upload.
                if (filePath == null || filePath.length() == 0 || isFinishing())
                    return;

                uploadPhoto(filePath);
            }
        });
    }

    /** 上传图片*/
    private void uploadPhoto(final String filePath){

        progressBar.setVisibility(View.VISIBLE);
        final File file = new File(filePath);
        final LocationHelper.LocationInfo locationInfo = locationService.getLocationInfo();
        Logger.log(TAG, "getName=" + file.getName() + ",getPath=" + file.getPath());

        try {
            // MD5 of the saved file is sent so the server can identify the content; if hashing
            // throws, the catch block below clears the lock and hides the progress bar.
            final String md5 = Md5Utils.fileMd5(file.getPath());
            final Date date = new Date();
            // The same Date supplies both this formatted string and the millisecond value stored
            // in the list entry, so the two always agree.
            final String takePhotoTime = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA).format(date);
            HashMap<String, String> params = new HashMap<>();

            params.put("userId"             , SessionManager.getInstance().userInfo.getUserId());
            params.put("orgId"              , SessionManager.getInstance().userInfo.getOrgId());
            params.put("appId"              , SessionManager.getInstance().getAppId());
            params.put("fileMd5"            , md5);
            params.put("fileName"           , file.getName());
            params.put("takePhotoTime"      , takePhotoTime);
            // Location is read once, when the upload starts, and the same snapshot is stored in
            // the list entry on success.
            params.put("mapType"            , String.valueOf(locationInfo.getCoordTypeCode()));
            params.put("latitude"           , String.valueOf(locationInfo.getLatitude()));
            params.put("longitude"          , String.valueOf(locationInfo.getLongitude()));

            HttpClient.post("/photo/uploadphotomsg.action", params, new HttpClient.Callback() {
                @Override
                public void onResponse(JSONObject returnData) {
                    // optString yields an empty string when "fileId" is missing, so an entry is
                    // still added in that case.
                    String identityId = returnData.optString("fileId");

                    ItemEntityLocalPicInfo info = new ItemEntityLocalPicInfo(file.getPath(), file.getName(), md5, identityId, date.getTime(), takePhotoTime, "false", SessionManager.getInstance().userInfo.getOrgId());
                    info.setLocation(locationInfo.getLatitude(), locationInfo.getLongitude(), locationInfo.getCoordTypeName());
                    // Inserting at index 0 keeps the list newest first.
                    picInfos.add(0, info);

                    Glide.with(TakePhotoActivity.this).load(file.getPath()).into(pictureView);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The shutter lock is released here once the request finishes.
                    uploading = false;
                    progressBar.setVisibility(View.GONE);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            // The HTTP callback never runs on this path, so the shutter lock and progress bar are
            // reset here.
            uploading = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under "PicList" and read back under the same key in onRestoreInstanceState.
        outState.putSerializable("PicList", picInfos);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing saved list becomes an empty one, so later isEmpty checks never meet null.
        picInfos = (ArrayList<ItemEntityLocalPicInfo>) savedInstanceState.getSerializable("PicList");

        if(picInfos == null)
            picInfos = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener runs only while the screen is visible and is turned off again in
        // onPause.
        orientationListener.enable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (locationService != null)
            locationService.stop();

        // Both are cleared after stopping location, so a late picture callback stops at the null
        // check in uploadPicture.
        orientationListener = null;
        locationService = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or data-less results leave the current list untouched.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK && data != null) {
            picInfos = (ArrayList<ItemEntityLocalPicInfo>) data.getSerializableExtra("paths");

            if(picInfos == null)
                picInfos = new ArrayList<>();

            // An emptied list shows the placeholder drawable; otherwise index 0, the newest shot,
            // is shown.
            if (picInfos.isEmpty()) {
                int emptyDrawableId = ResourceUtils.getResId(this, "gzysdk_take_picture_no", "drawable");
                pictureView.setImageResource(emptyDrawableId);
            } else {
                Glide.with(this).load(picInfos.get(0).getPath()).into(pictureView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With no photos the activity finishes without setting a result, leaving the caller the
        // default result.
        if (!picInfos.isEmpty()) {
            Intent intent = new Intent();
            // The caller receives a JSON string of the form {"data":[...]}, with one object per
            // photo.
            intent.putExtra("com.gzysdk.dataForCameraPreview", buildResultJson());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    private String buildResultJson(){
        JSONObject resultObj = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            String userId = SessionManager.getInstance().userInfo.getUserId();

            // One object is written per non-null entry, in list order, which is newest first.
            for (int i = 0; i < picInfos.size(); i++) {
                JSONObject obj = new JSONObject();
                ItemEntityLocalPicInfo info = picInfos.get(i);

                if(info != null){
                    obj.put("userId"          , userId);
                    obj.put("filePath"        , info.getPath());
                    obj.put("fileId"          , info.getIdentId());
                    obj.put("timeStamp"       , info.getTakePictureTime());
                    obj.put("longitude"       , info.getLongitude());
                    obj.put("latitude"        , info.getLatitude());
                    obj.put("coordinateType"  , info.getCoordinate());
                    array.put(obj);
                }
            }
            resultObj.put("data",array);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(TAG,"backData,JSONException=" + e.getMessage());
        }
        return resultObj.toString();
    }

    /**
     * 监视设备方向，以确定图片旋转角度
     * */
    private class PhotoOrientationListener extends android.view.OrientationEventListener {
        private int orientation;

        public PhotoOrientationListener() {
            super(TakePhotoActivity.this);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            this.orientation = orientation;
        }

        /**
         * Maps the last orientation to a rotation that depends on which camera is active; for
         * example, orientation 90 gives 180, and orientation 10 gives 90 on the back camera or 270
         * on the front camera.
         */
        private int computeRotation(){
            int degrees = 0;
            Logger.log(TAG,"orientations=" + orientation);

            // Bands are 326 to 45, 46 to 135, 136 to 225, and 226 to 325, the last leaving 0
            // degrees; an unknown reading of -1 falls into the first band.
            if (orientation > 325 || orientation <= 45)
                degrees = cameraView.isCameraFacingBack() ? 90 : 270;
            else if (orientation > 45 && orientation <= 135)
                degrees = 180;
            else if (orientation > 135 && orientation <= 225)
                degrees = cameraView.isCameraFacingBack() ? 270 : 90;

            return degrees;
        }
    }

    /**
     * 按拍摄方向旋转、缩放并保存图片
     * */
    static class BitmapSaveTask extends AsyncTask<Object, Object, Object> {

        /**
         * Assigned on the background thread in doInBackground and read on the main thread in
         * onPostExecute.
         */
        IGetEvid callback;

        @Override
        protected Object doInBackground(Object... params) {
            if (params == null){
                return null;
            }

            byte[] data = (byte[]) params[0];
            int rotation = (Integer) params[1];
            callback = (IGetEvid)params[2];

            // Caps the longest side of the saved image in pixels.
            final int MAX_SIZE = 2600;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTempStorage = new byte[100 * 1024];          //临时存储
            opts.inPreferredConfig = Bitmap.Config.RGB_565;     //设置接码率，使用该方式节约内存空间,                                                  HD:Bitmap.Config.ARGB_8888（默认）  SD:Bitmap.Config.RGB_565
            opts.inPurgeable = true;                            //节约内存空间
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            int maxSize = Math.max(srcWidth, srcHeight);
            float scale = 0.0f;                                //图片缩小的比例

            // Scale stays 0 when no shrinking is needed; for example, a 4160x3120 image gets
            // 2600/4160 = 0.625 and is saved at 2600x1950.
            if(maxSize > MAX_SIZE)
                scale = MAX_SIZE / (float)maxSize;
            Logger.log(TAG,"rotation " + rotation + " "+scale);

            //旋转图片 动作
            if (rotation != 0 || scale != 0.0f) {
                Matrix matrix = new Matrix();

                //设置旋转角度
                if(rotation != 0){
                    // setRotate followed by preScale means the scale is applied first and the
                    // rotation second; createBitmap then fits the result to its new bounds.
                    matrix.setRotate(rotation, 0, 0);
                }
                //设置缩放比例 (0.0 - 1.0)
                if(scale != 0.0f){
                    matrix.preScale(scale, scale);
                }
                //重新生成图片
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
                // The source is recycled once the transformed copy exists, so only one full-size
                // bitmap stays in memory.
                bitmap.recycle();
                bitmap = newBitmap;
            }

            // The name is a fixed prefix plus a millisecond timestamp, so two shots in the same
            // millisecond would share a file.
            String pictureName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
            File pictureFile = new File(PICTURE_DIR, String.format("%s%s.jpg", "xjpz", pictureName));
            pictureFile.getParentFile().mkdirs();
            // Saved as JPEG at quality 80, and the bitmap is recycled right after because only the
            // file is used from then on.
            DialogUtil.saveBitmap(pictureFile, bitmap, Bitmap.CompressFormat.JPEG, 80);
            bitmap.recycle();

            return pictureFile.getPath();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The returned path reaches the activity's IGetEvid callback on the main thread.
            if(callback != null)
                callback.getEvidInfo((String) o);
        }
    }
}
