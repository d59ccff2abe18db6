/*
 * Builds the personal-center screen: it shows the stored account avatar, name and an
 * unread-message badge, and sends taps on each row to a sub-activity or an in-app web page.
 * Tapping the avatar runs a chain of calls: a storage-and-camera permission check, an action sheet
 * offering camera or gallery, onActivityResult turning the result into a file path, then a Glide
 * preview and an upload whose returned URL is saved to preferences. The fragment is registered on
 * the default EventBus from onCreateView until onDestroy, so TextHolder events refresh the badge.
 */
package com.garsano.faluzhushou.section.self;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.permission.helper.PermissionHelper;
import com.bumptech.glide.Glide;
import com.garsano.faluzhushou.App;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseFragment;
import com.garsano.faluzhushou.general.dialog.ActionSheetDialog2;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.ImageLoader;
import com.garsano.faluzhushou.general.utils.LogUtils;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.CircleImageView;
import com.garsano.faluzhushou.section.WebViewActivity;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.entity.UploadImageEntity;
import com.garsano.faluzhushou.section.event.TextHolder;
import com.garsano.faluzhushou.section.self.api.SelfApiClient;
import com.garsano.faluzhushou.section.self.selfcollect.SelfCollectActivity;
import com.garsano.faluzhushou.section.self.selfinfo.SelfInfoActivity;
import com.garsano.faluzhushou.section.self.selfnote.NoteActivity;
import com.garsano.faluzhushou.section.self.selfsetting.SelfSettingActivity;
import com.garsano.faluzhushou.section.self.selftest.MyTestActivity;
import com.garsano.faluzhushou.section.self.selfzjgl.SelfZhenJuGuanLiActivity;
import com.garsano.faluzhushou.section.self.selfzx.SelfZiXunActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Calendar;

/**
 * 个人中心
 */
public class SelfFragment extends BaseFragment {

    /**
     * Inflated layout root; every findViewById in bindViews goes through it, so it must be
     * assigned before bindViews runs.
     */
    private View rootView;

    /**
     * Clickable rows of the screen; each gets its own SelfClickListener, which dispatches on the
     * view id, not on which field holds the view.
     */
    private RelativeLayout info, outLayout, zjgl, zx, setting, collect, test;

    private CircleImageView logo;

    private TextView name;

    /**
     * rightIcon opens NoteActivity; newMsgCount is the unread badge that updateNewMsgBadge shows
     * or hides.
     */
    private ImageView rightIcon, newMsgCount;

    /** 照片存储路径*/
    private String picPath = Environment.getExternalStorageDirectory().getPath();

    /** 照片存放文件*/
    private File picFile;

    // 打开相机的标志
    private int CAMERA_REQUESTCODE = 100;

    // 打开相册的标志
    private int PHOTO_REQUESTCODE = 200;

    /**
     * Inflates the layout, registers for events once, wires the views, then returns the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_self, null);
        // The isRegistered guard matters because onCreateView can run again on the same instance
        // when the view is recreated, while unregistering only happens in onDestroy; registering
        // the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bindViews();
        onDataReady();
        return rootView;
    }

    /**
     * Looks up every view, gives each clickable one a listener, applies the audit flag, and then
     * fills in the account details.
     */
    private void bindViews() {
        this.outLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_out);
        this.info = (RelativeLayout) this.rootView.findViewById(R.id.rl_self_info);
        this.zjgl = (RelativeLayout) this.rootView.findViewById(R.id.rl_self_zjgl);
        this.zx = (RelativeLayout) this.rootView.findViewById(R.id.rl_self_zx);
        this.setting = (RelativeLayout) this.rootView.findViewById(R.id.rl_self_setting);
        this.collect = (RelativeLayout) this.rootView.findViewById(R.id.rl_self_collect);
        this.test = (RelativeLayout) this.rootView.findViewById(R.id.rl_self_test);
        this.logo = (CircleImageView) this.rootView.findViewById(R.id.img_logo);
        this.name = (TextView) this.rootView.findViewById(R.id.tv_self_image);
        this.rightIcon = (ImageView) rootView.findViewById(R.id.title_right_iv);
        this.newMsgCount = (ImageView) rootView.findViewById(R.id.iv_new_msg);
        this.outLayout.setOnClickListener(new SelfClickListener());
        this.info.setOnClickListener(new SelfClickListener());
        this.zjgl.setOnClickListener(new SelfClickListener());
        this.zx.setOnClickListener(new SelfClickListener());
        this.setting.setOnClickListener(new SelfClickListener());
        this.collect.setOnClickListener(new SelfClickListener());
        this.logo.setOnClickListener(new SelfClickListener());
        this.test.setOnClickListener(new SelfClickListener());
        this.rightIcon.setOnClickListener(new SelfClickListener());

        rootView.findViewById(R.id.self_cache).setOnClickListener(new SelfClickListener());
        rootView.findViewById(R.id.self_check).setOnClickListener(new SelfClickListener());
        rootView.findViewById(R.id.self_work).setOnClickListener(new SelfClickListener());
        // The pending-review row is shown only when the stored "account_is_audit" flag is true; a
        // missing key defaults to false and hides it.
        boolean isAudit = SharedPreferencesUtil.getBoolean2(getContext(), "account_is_audit", false);
        rootView.findViewById(R.id.self_check).setVisibility(isAudit ? View.VISIBLE : View.GONE);
        // Runs last because it writes into logo, name and newMsgCount, which are assigned above.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // The avatar URL from AccountStore goes through ApiConfig.resolveUrl before loading, with
        // ic_head_bg passed as the fallback drawable.
        ImageLoader.getInstance().loadImageSized(getContext(), ApiConfig.resolveUrl(AccountStore.getPortraitUrl(getContext())), logo, null, R.drawable.ic_head_bg);
        name.setText(AccountStore.getAccountName(getContext()));
        updateNewMsgBadge();
    }

    private void updateNewMsgBadge() {
        // The count comes from the "push_msg_unread_count" preference and defaults to 0 when the
        // key is absent.
        int count = SharedPreferencesUtil.getInt4(getActivity(), "push_msg_unread_count", 0);
        // Any positive count shows a plain dot with no number; zero or a negative value hides it.
        // INVISIBLE rather than GONE keeps the badge's space, so the views beside it do not shift.
        if(count > 0){
            newMsgCount.setVisibility(View.VISIBLE);
        }else {
            newMsgCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Storage write and camera must both be granted before the action sheet opens, since the
     * camera path writes the photo to external storage. Otherwise a request with code 100 is made
     * and onRequestPermissionsResult continues from there.
     */
    private void checkPermissionsAndPick() {
        if(PermissionHelper.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)){
            showPickDialog();
        }else {
            PermissionHelper.withFragment(this).requestCode(100).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request();
        }
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        // Results are forwarded to PermissionHelper; once granted, the picker opens.
        PermissionHelper.dispatchResult(getActivity(), i, strings, ints);
        // Both permissions are re-checked instead of reading the grant array, so the picker opens
        // only when both are held after the code-100 request; a partial grant shows nothing.
        if (i == 100 && PermissionHelper.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) showPickDialog();
    }

    /**
     * Item 0 starts the camera, writing to a new file at the external storage root; any other item
     * opens the gallery picker. Both call the fragment's startActivityForResult, so the result
     * returns to this fragment's onActivityResult.
     */
    private void showPickDialog(){
        ActionSheetDialog2 dialog = new ActionSheetDialog2();
        dialog.create(getContext(), "拍照", "从相册选择");
        dialog.setListener(new ActionSheetDialog2.ActionSheetListener() {
            @Override
            public void onItemClick(int i) {
                if (i == 0) { // 先用隐士的意图调用系统相机拍照，
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The name uses whole seconds of the current time: 12345678 ms gives
                        // self12345.png. picFile is kept in a field because, with EXTRA_OUTPUT
                        // set, the camera returns no path and onActivityResult needs it.
                        picFile = new File(picPath, String.format("self%d.png", Calendar.getInstance().getTimeInMillis() / 1000));
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
                        startActivityForResult(intent, CAMERA_REQUESTCODE);
                    }else {
                        Toast.makeText(getContext(), "sdcard无效或没有插入!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                    try {
                        startActivityForResult(intent,PHOTO_REQUESTCODE);
                    } catch (ActivityNotFoundException anf) {
                        Intent intents = new Intent();
                        intents.setType("image/*");
                        intents.setAction(Intent.ACTION_PICK);
                        intents.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intents, PHOTO_REQUESTCODE);
                    }
                }
            }
        });
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera or gallery leaves the avatar
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CAMERA_REQUESTCODE && resultCode == Activity.RESULT_OK){
            // The exists() check covers a camera app that reports success without writing the
            // file.
            if(picFile != null && picFile.exists()){
                LogUtils.logError("Self", picFile.getPath());
                // The local image is shown before the upload finishes, so the avatar changes on
                // screen whether or not the upload succeeds.
                Glide.with(getContext()).load(picFile.getPath()).into(logo);
                uploadAvatar(picFile.getPath());
            }
        }else if(requestCode == PHOTO_REQUESTCODE && resultCode == Activity.RESULT_OK){
            if (data == null) {
                return;
            }
            String picSrc;
            // A file: URI already carries the path. Anything else, such as content:, is resolved
            // through the MediaStore DATA column, because both Glide here and uploadAvatar are
            // given a plain path string.
            if ("file".equals(data.getData().getScheme())) {
                picSrc = data.getData().getPath();
            } else {
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContext().getContentResolver().query(uri, proj,
                        null, null, null);
                // Only the first row of the query result is read.
                cursor.moveToFirst();
                int actual_image_column_index = cursor.getColumnIndex(proj[0]);

                picSrc = cursor.getString(actual_image_column_index);
                cursor.close();
            }
            LogUtils.logError("Self", picSrc);
            Glide.with(getContext()).load(picSrc).into(logo);
            uploadAvatar(picSrc);
        }
    }

    /**
     * Uploads the image at the given path through SelfApiClient. On success the returned URL is
     * stored as "account_url"; failure and error each show a toast.
     */
    private void uploadAvatar(String picPath) {
        SelfApiClient.getInstance().uploadPortrait(getContext(), picPath, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // The callback's data is cast to UploadImageEntity, whose getData() is the value
                // saved as the new portrait URL.
                UploadImageEntity entity = (UploadImageEntity) data;
                SharedPreferencesUtil.putString(App.getInstance(), "account_url", entity.getData());
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                final Activity activity = getActivity();
                // The callback can arrive after the fragment is detached, when getActivity()
                // returns null, and the toast is then dropped. Toasts are posted with
                // runOnUiThread so they also work when the client calls back on a worker thread.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onError() {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "网络错误请重试！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    public void onDataReady() {

    }

    /**
     * Unregisters in onDestroy rather than onDestroyView, matching the guarded registration in
     * onCreateView.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus delivers to a method named onEventMainThread on the main thread, so the badge can
     * be changed directly. The TextHolder payload is ignored and the count is reread from
     * preferences.
     */
    public void onEventMainThread(TextHolder holder) {
        updateNewMsgBadge();
    }

    /**
     * Maps a clicked view id to an action. Rows that open a plain activity set target, which is
     * started after the switch. The avatar and the two web pages act inside the switch and leave
     * target null, and rl_out does nothing.
     */
    private class SelfClickListener implements View.OnClickListener {

        private SelfClickListener() {

        }

        @Override
        public void onClick(View view) {
            Class target = null;
            switch (view.getId()) {
                case R.id.rl_out:
                    break;
                case R.id.rl_self_info:
                    target = SelfInfoActivity.class;
                    break;
                case R.id.rl_self_zjgl:
                    target = SelfZhenJuGuanLiActivity.class;
                    break;
                case R.id.rl_self_zx:
                    target = SelfZiXunActivity.class;
                    break;
                case R.id.rl_self_setting:
                    target = SelfSettingActivity.class;
                    break;
                case R.id.rl_self_collect:
                    target = SelfCollectActivity.class;
                    break;
                case R.id.img_logo://pic
                    checkPermissionsAndPick();
                    break;
                case R.id.title_right_iv:
                    target = NoteActivity.class;
                    break;
                case R.id.rl_self_test:
                    target = MyTestActivity.class;
                    break;
                case R.id.self_work:
                    // Web pages are opened by appending a path to ApiConfig.baseUrl; the third
                    // argument is the page title.
                    startActivity(WebViewActivity.createIntent(getActivity(), ApiConfig.baseUrl+"htmlInstitution/index" , "岗位制度设置"));
                    break;
                case R.id.self_check:
                    startActivity(WebViewActivity.createIntent(getActivity(), ApiConfig.baseUrl+"saveEvidence/index" , "待审核"));
                    break;
                case R.id.self_cache:
                    target = VideoCacheActivity.class;
                    break;
            }
            if(target != null){
                Intent intent = new Intent(getContext(), target);
                startActivity(intent);
            }
        }
    }
}
