/*
 * Runs the online consultation screen, where the user sends a question by text or by voice, with
 * optional photos and a phone number. onCreate wires the views, creates the speech recognizer and
 * photo chooser, then fetches the ask types and makes the user pick one in a dialog. Cancelling
 * that dialog closes the screen; choosing a type goes on to the audio, storage and camera
 * permission request. Holding the voice button feeds recognizer results into mIatResults, and the
 * joined text is written into et_content. Submit asks whether the consultation is public, then
 * sends askTypeId, urgency, content, photoPaths and the phone number.
 */
package com.garsano.faluzhushou.section.info.liuyanzixun;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.permission.helper.PermissionHelper;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.BaseActivityNoSwipe;
import com.garsano.faluzhushou.general.dialog.ChoiceDialog;
import com.garsano.faluzhushou.general.utils.DialogHelper;
import com.garsano.faluzhushou.general.utils.LogUtils;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.general.widget.album.PhotoChooser;
import com.garsano.faluzhushou.section.entity.AskTypeEntity;
import com.garsano.faluzhushou.section.info.api.InfoApiClient;
import com.garsano.faluzhushou.section.info.meizhouhuifu.HuiFuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZiXunActivity extends BaseActivityNoSwipe {
    /**
     * Serves as the log tag and as the page name passed to FlowerCollector. Inside selectTab, the
     * int parameter of the same name shadows it.
     */
    private static String tag = "ZiXunActivity";
    private TextView tvSubmit;
    private TextView tvNowLy;
    private TextView tvDz;
    private TextView tvYy;
    private RelativeLayout rlDz;
    private RelativeLayout rlYy;
    private LinearLayout llPz;
    private RelativeLayout rlVoice;
    private TextView tvJjcd2;
    private TextView tvJjcd3;
    private EditText et_content;
    private EditText et_phone;
    /**
     * Created in initViews; onActivityResult loads photos into it. submitConsult clears its photos
     * after a successful submission.
     */
    PhotoChooser albumPicker;

    private TextView tvStartLy;
    // 语音听写对象
    private SpeechRecognizer mIat;

    /**
     * Counts camera captures only; onActivityResult increments it once per successful shot and
     * passes it to albumPicker.setPhotoCount.
     */
    private int mPhotoCount = 0;
    List<String> photoPaths = new ArrayList<>();

    /**
     * Both selectedCount and cameraPath are passed to each PhotoChooser constructor call and are
     * not changed anywhere in this class.
     */
    int selectedCount = 0;
    String cameraPath = "";

    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    // 引擎类型
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    /**
     * Stays "1" until the type dialog stores the chosen styleId, including when loading the ask
     * types fails.
     */
    private String askTypeId = "1";
    /**
     * Holds the string form of the last setUrgency argument, "1" or "2" from the two buttons, and
     * is sent as is in submitConsult.
     */
    private String urgency = "1";
    private String content = "";
    /**
     * Holds the return code of the last startListening call, checked against ErrorCode.SUCCESS to
     * pick the toast.
     */
    int ret = 0;// 函数调用返回值

    /**
     * Passed to createRecognizer; any init code other than SUCCESS only shows a long toast, and
     * mIat is still kept.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(tag, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showToast2("初始化失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zi_xun);
        // initViews must run first because loadAskTypes writes the stored mobile number into
        // et_phone, which initViews looks up.
        initViews();
        loadAskTypes();
    }

    /**
     * Each clickable view gets its own ViewClickListener instance, and every instance dispatches
     * on the view id, so sharing one would behave the same.
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title_name)).setText("在线咨询");
        rlDz = (RelativeLayout) findViewById(R.id.rl_dz);
        rlYy = (RelativeLayout) findViewById(R.id.rl_yy);
        llPz = (LinearLayout) findViewById(R.id.ll_pz);
        tvNowLy = (TextView) findViewById(R.id.tv_now_ly);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        tvDz = (TextView) findViewById(R.id.tv_dz);
        tvYy = (TextView) findViewById(R.id.tv_yy);
        tvStartLy = (TextView) findViewById(R.id.tv_start_ly);

        et_content = (EditText) findViewById(R.id.et_content);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tvJjcd2 = (TextView) findViewById(R.id.tv_jjcd_2);
        tvJjcd3 = (TextView) findViewById(R.id.tv_jjcd_3);

        rlDz.setOnClickListener(new ViewClickListener());
        rlYy.setOnClickListener(new ViewClickListener());
        llPz.setOnClickListener(new ViewClickListener());
        tvSubmit.setOnClickListener(new ViewClickListener());
        tvJjcd2.setOnClickListener(new ViewClickListener());
        tvJjcd3.setOnClickListener(new ViewClickListener());
        findViewById(R.id.title_right_iv).setOnClickListener(new ViewClickListener());

        rlVoice = (RelativeLayout) findViewById(R.id.rl_voice);
        findViewById(R.id.iv_close).setOnClickListener(new ViewClickListener());
        rlVoice.setOnClickListener(new ViewClickListener());

        View startLyBt = findViewById(R.id.ll_start_ly);
        // One listener handles both click and touch on the voice button. Its onTouch returns
        // false, so the touch is not consumed and the click still reaches onClick.
        VoiceButtonListener vl = new VoiceButtonListener();
        startLyBt.setOnClickListener(vl);
        startLyBt.setOnTouchListener(vl);

        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);

        albumPicker = new PhotoChooser(this, LayoutInflater.from(this), selectedCount, cameraPath, true, 5);
        albumPicker.show();
        // Starts with urgency 1 highlighted, which matches the field's default of "1".
        setUrgency(1);
    }

    /**
     * Fills et_phone with the saved mobile, or with "" when none is stored, then requests the ask
     * types.
     */
    private void loadAskTypes() {
        String mobile = SharedPreferencesUtil.getString3(ZiXunActivity.this, "mobile");
        mobile = TextUtils.isEmpty(mobile) ? "" : mobile;
        et_phone.setText(mobile);
        InfoApiClient.getInstance().getAskTypes(this, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object object) {
                AskTypeEntity result = (AskTypeEntity) object;
                // The choice labels are built in server order, so the dialog index "which" maps
                // straight back to the same entry in list.
                List<AskTypeEntity.Content> list = result.getContent();
                final List<String> choice = new ArrayList<String>();
                for (AskTypeEntity.Content c : list) {
                    choice.add(c.getStyleName());
                }
                // The dialog is shown through runOnUiThread, so it runs on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ChoiceDialog choiceDialog = new ChoiceDialog();
                        choiceDialog.setOnChoiceListener(new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onChoose(int pos, int which) {
                                // pos 1 means a type was chosen. askTypeId becomes the styleId
                                // of the type at list position "which".
                                // Any other pos closes the screen, so a type must be chosen before
                                // anything else can be done.
                                if (pos == 1) {
                                    askTypeId = list.get(which).getStyleId();
                                    checkPermissions();
                                } else {
                                    finish();
                                }
                            }
                        });
                        choiceDialog.show(ZiXunActivity.this, choice);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg, Object object) {
                // On failure or network error only a toast appears; no type dialog is shown, so
                // the permission request is never made from here.
                showToast(msg);
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
            }
        });
    }

    /**
     * Asks for all three permissions with request code 100 when hasPermissions reports they are
     * not held. The grant result comes back through onRequestPermissionsResult.
     */
    private void checkPermissions() {
        if (!PermissionHelper.hasPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) {
            PermissionHelper.withActivity(this).requestCode(100)
                    .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .request();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to PermissionHelper after the superclass handles it, so the helper can
        // match it to request code 100.
        PermissionHelper.dispatchResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Content that is empty or only whitespace shows the hint toast and stops before any dialog.
     * Otherwise onConfirm submits with available = true and onCancel submits with available =
     * false, so dismissing the dialog also submits.
     */
    private void confirmSubmit() {
        if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
            ToastUtils.showToast(this, R.string.lyzx_content_hint);
            return;
        }
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showWarnDialog("是否将该咨询公开?", "不公开", "公开", new DialogHelper.ConfirmCallback() {
            @Override
            public void onConfirm() {
                submitConsult(true);
            }

            @Override
            public void onCancel() {
                submitConsult(false);
            }
        }).show();

    }

    private void submitConsult(boolean available) {
        // Re-reads and trims the text at send time, so edits made while the dialog was open are
        // included. The phone number is trimmed the same way.
        content = et_content.getText().toString().trim();
        InfoApiClient.getInstance().submitConsultation(this, available, askTypeId, urgency, content, photoPaths,
                et_phone.getText().toString().trim(), new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(int code, String msg, Object object) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // After success, the text, the phone and the chooser's photos are
                                // cleared on the UI thread, leaving the form empty for a new
                                // question.
                                et_content.setText("");
                                et_phone.setText("");
                                if (albumPicker != null) {
                                    albumPicker.clearPhotos();
                                }
                            }
                        });
                        showToast("提交成功");
                    }

                    @Override
                    public void onFailure(int code, String msg, Object object) {
                        showToast(msg);
                    }

                    @Override
                    public void onError() {
                        showToast(R.string.net_error);
                    }
                });
    }

    /**
     * Resets both tabs to black text and unselected icons, then highlights one. A tag of 1
     * highlights the text tab, and any other value highlights the voice tab.
     */
    private void selectTab(int tag) {
        tvDz.setTextColor(getResources().getColor(R.color.txt_black_deep));
        tvYy.setTextColor(getResources().getColor(R.color.txt_black_deep));
        Drawable dzn = getResources().getDrawable(R.drawable.ic_dz_ly_n);
        // setCompoundDrawables draws a drawable at the bounds already set on it, so each icon gets
        // explicit bounds first: 60x40 for the text icon and 30x50 for the voice icon.
        dzn.setBounds(0, 0, 60, 40);
        Drawable yyn = getResources().getDrawable(R.drawable.ic_thly_n);
        yyn.setBounds(0, 0, 30, 50);
        tvDz.setCompoundDrawables(dzn, null, null, null);
        tvYy.setCompoundDrawables(yyn, null, null, null);
        if (tag == 1) {
            tvDz.setTextColor(getResources().getColor(R.color.yellow_title));
            Drawable img = getResources().getDrawable(R.drawable.ic_dz_ly_p);
            img.setBounds(0, 0, 60, 40);
            tvDz.setCompoundDrawables(img, null, null, null);
        } else {
            tvYy.setTextColor(getResources().getColor(R.color.yellow_title));
            Drawable img = getResources().getDrawable(R.drawable.ic_thly_p);
            img.setBounds(0, 0, 30, 50);
            tvYy.setCompoundDrawables(img, null, null, null);
        }
    }

    /**
     * Stores the value as a string, resets both buttons to their outlined style, then fills the
     * chosen one. For example, setUrgency(2) sets urgency to "2" and gives tvJjcd3 the red circle
     * and white text. A value other than 1 or 2 is stored, but neither button is filled.
     */
    private void setUrgency(int urgen) {
        urgency = urgen + "";
        tvJjcd2.setTextColor(getResources().getColor(R.color.head_color));
        tvJjcd2.setBackgroundResource(R.drawable.bg_green);
        tvJjcd3.setTextColor(getResources().getColor(R.color.red_color));
        tvJjcd3.setBackgroundResource(R.drawable.bg_red);
        if (urgen == 1) { // 绿色
            tvJjcd2.setBackgroundResource(R.drawable.bg_green_circle);
            tvJjcd2.setTextColor(getResources().getColor(R.color.white));
        } else if (urgen == 2) {
            tvJjcd3.setBackgroundResource(R.drawable.bg_red_circle);
            tvJjcd3.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * The close icon and the voice panel hide the panel and return to the text tab, while rl_yy
     * selects the voice tab and shows the panel. Only title_right_iv sets target, so it is the
     * only case that starts an activity (HuiFuActivity).
     */
    private class ViewClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            Class target = null;
            switch (v.getId()) {
                case R.id.iv_close:
                case R.id.rl_voice:
                    rlVoice.setVisibility(View.GONE);
                    selectTab(1);
                    break;
                case R.id.rl_dz:
                    selectTab(1);
                    break;
                case R.id.rl_yy:
                    selectTab(2);
                    rlVoice.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_submit:
                    confirmSubmit();
                    break;
                case R.id.tv_jjcd_2:
                    setUrgency(1);
                    break;
                case R.id.tv_jjcd_3:
                    setUrgency(2);
                    break;
                case R.id.title_right_iv:
                    target = HuiFuActivity.class;
                    break;
            }
            if (target != null) {
                intent = new Intent(ZiXunActivity.this, target);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is a camera capture, accepted on RESULT_OK. Request 2 is a gallery pick,
        // accepted only when resultCode is 2 and the "photos" extra is present.
        switch (requestCode) {
            case 1: // 拍照
                if (resultCode == RESULT_OK) {
                    if (albumPicker == null) {
                        albumPicker = new PhotoChooser(this, LayoutInflater.from(this), selectedCount, cameraPath, true,
                                5);
                        albumPicker.show();
                    } else {
                        String path = "sdcard://" + albumPicker.getCameraPath();
                        photoPaths.add(path);
                        LogUtils.logError("cameraBitmap   ", "图片地址：" + path);
                        albumPicker.loadPhotos(photoPaths);
                        mPhotoCount += 1;
                        albumPicker.setPhotoCount(mPhotoCount);
                    }
                }
                break;
            case 2: // 选择照片
                if (resultCode == 2 && data.hasExtra("photos")) {
                    photoPaths.clear();
                    // The chooser's list replaces the old one outright rather than being merged,
                    // so the gallery result is the whole selection.
                    photoPaths = data.getStringArrayListExtra("photos");
                    albumPicker.loadPhotos(photoPaths);
                }
                break;
        }
    }

    /**
     * Each recognizer result is stored under its "sn" value in a LinkedHashMap, which keeps
     * insertion order. The box is then rebuilt from all stored texts in arrival order. For
     * example, sn 1 giving "你好" and then sn 2 giving "世界" yields "你好世界", and a repeated sn
     * replaces its earlier text.
     */
    private void handleVoiceResult(RecognizerResult recognizerResult) {
        String text = JsonParser.parseIatResult(recognizerResult.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            // If the result is not valid JSON, sn stays null and the text is stored under the null
            // key, which LinkedHashMap allows.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mIatResults.put(sn, text);
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        et_content.setText(resultBuffer.toString());
        // Moves the cursor to the end of the rebuilt text.
        et_content.setSelection(et_content.length());
    }

    private void showToast2(String toast) {
        ToastUtils.showLongToast(ZiXunActivity.this, toast);
    }

    /**
     * Works as press-and-hold. ACTION_DOWN starts a fresh dictation and ACTION_UP stops listening,
     * so the recognizer returns what it heard up to the release.
     */
    class VoiceButtonListener implements OnClickListener, OnTouchListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_start_ly) {
                Log.d("test", "cansal button ---> click");
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.ll_start_ly) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("test", "cansal button ---> cancel");
                    tvStartLy.setText("按住说话");
                    tvNowLy.setVisibility(View.INVISIBLE);
                    mIat.stopListening();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("test", "cansal button ---> down");
                    tvStartLy.setText("松开结束");
                    tvNowLy.setVisibility(View.VISIBLE);
                    FlowerCollector.onEvent(ZiXunActivity.this, "iat_recognize");
                    // The box and the stored results are cleared together, because
                    // handleVoiceResult rewrites et_content from the whole map. Old fragments left
                    // in the map would come back.
                    et_content.setText(null);
                    mIatResults.clear();

                    // configureRecognizer first clears all parameters and then sets them again, so
                    // it must run before every startListening.
                    configureRecognizer();
                    // 开始听写
                    ret = mIat.startListening(recognizerListener);
                    if (ret != ErrorCode.SUCCESS) {
                        showToast2("请再说一遍");
                    } else {
                        showToast2("开始说话");
                    }
                }
            }
            return false;
        }
    }

    /**
     * Sends dialog recognition results through the same handleVoiceResult path and reports errors
     * the same way as recognizerListener.
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            handleVoiceResult(results);

        }

        /**
         * 识别回调错误.
         */
        @Override
        public void onError(SpeechError error) {
            showToast2(error.getErrorDescription());
            Log.d(tag, error.getPlainDescription(true));
        }

    };

    /**
     * Passed to startListening on each press. Results go to handleVoiceResult, and volume updates
     * drive the level icon on tvNowLy.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            showToast2("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            showToast2(error.getErrorDescription());
            Log.d(tag, error.getPlainDescription(true));
        }

        @Override
        public void onEndOfSpeech() {
            showToast2("长时间不说话，结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(tag, results.getResultString());
            handleVoiceResult(results);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Log.d(tag, "返回音频数据：" + data.length);
            // Each step of 10 in volume picks the next icon. For example, volume 27 shows ic_ly_3,
            // any value of 50 or more shows ic_ly_6, and values below 10 show ic_ly_1.
            if (volume < 10) {
                tvNowLy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ly_1, 0, 0);
            } else if (volume >= 10 && volume < 20) {
                tvNowLy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ly_2, 0, 0);
            } else if (volume >= 20 && volume < 30) {
                tvNowLy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ly_3, 0, 0);
            } else if (volume >= 30 && volume < 40) {
                tvNowLy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ly_4, 0, 0);
            } else if (volume >= 40 && volume < 50) {
                tvNowLy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ly_5, 0, 0);
            } else if (volume >= 50) {
                tvNowLy.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ly_6, 0, 0);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 参数设置
     */
    public void configureRecognizer() {
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");
        // 设置语言
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        // 设置语言区域
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "15000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
        // 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS, "5000");
        // 设置标点符号
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        // 设置音频保存格式和路径
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The audio file is written under the external storage root, which is why
        // WRITE_EXTERNAL_STORAGE is among the permissions checkPermissions requests.
        mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any session still running is cancelled before the recognizer is destroyed. The null
        // check covers the case where onCreate never assigned mIat.
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }

    @Override
    protected void onResume() {
        // FlowerCollector page tracking is paired across the lifecycle: start on resume and end on
        // pause, both under the same tag name.
        FlowerCollector.onResume(ZiXunActivity.this);
        FlowerCollector.onPageStart(tag);
        super.onResume();
    }

    @Override
    protected void onPause() {
        FlowerCollector.onPageEnd(tag);
        FlowerCollector.onPause(ZiXunActivity.this);
        super.onPause();
    }
}
