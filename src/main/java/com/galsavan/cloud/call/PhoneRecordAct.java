/*
 * Shows a dial pad for starting a recorded phone call and returns to its caller the call-record
 * evidence that the call produced. On creation it fetches the newest call-record evidence as a
 * baseline, loads the key tones and builds the on-screen keyboard. Pressing call posts the numbers
 * to the server, which may reply with a number to dial. When that dialer returns, onActivityResult
 * sets needUpdate and onResume schedules a delayed re-fetch. Any evidence whose id differs from
 * the baseline is added to evidList and written out as the activity result.
 */
package com.galsavan.cloud.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.InputType;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jacky.log.DebugLog;
import com.galsavan.cloud.Frag.T9.CallKeyboardType;
import com.galsavan.cloud.Frag.T9.KeyLayoutBase;
import com.galsavan.cloud.Frag.T9.KeyLayoutCalculator;
import com.galsavan.cloud.Frag.T9.T9KeyFactory;
import com.galsavan.cloud.UserControl.IClick;
import com.galsavan.cloud.UserControl.ViewModeActionBar;
import com.galsavan.cloud.UserControl.uc_top;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.cache.PhoneNumberFormatter;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.util.CommonUtils;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.Logger;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.StringUtil;
import com.galsavan.cloud.util.UiUtils;
import com.galsavan.cloud.entity.UserInfoEntity;
import com.galsavan.cloud.evidence.ItemEntityCloudEvid;
import com.galsavan.cloud.net.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话录音的界面实现类
 */
public class PhoneRecordAct extends BaseActivity2 implements View.OnClickListener,
        View.OnLongClickListener {

    private static final String TAG = "PhoneRecordAct";
    /**
     * Request code passed to CommonUtils.callPhone; onActivityResult only reacts to results
     * carrying this code.
     */
    private static final int CALL_REQUEST_CODE = 111; // 调用拨打电话界面的请求码
    /**
     * Each key handler inserts only while the text is shorter than this, so the field holds at
     * most 24 characters.
     */
    private static final int MAX_INPUT_LENGTH = 24; // 用户输入电话号码的最大长度
    private static final String USER_INFO_KEY = "com.gzy.PhoneRecordAct.userInfo";
    private static final String BEFORE_EVID_KEY = "com.gzy.PhoneRecordAct.beforeEvid";
    private static final String EVID_INFO_LIST_KEY = "com.gzy.PhoneRecordAct.evidInfoList";
    private static final String NEED_UPDATE_KEY = "com.gzy.PhoneRecordAct.mIsNeedUpdate";

    private uc_top titleBar; // 顶部title部分
    private Button deleteButton; // 删除按钮
    private Button callButton; // 拨打电话按钮
    private EditText phoneEdit; // 显示用户所拔打的电话信息

    /**
     * Set in onActivityResult after the dialer returns and consumed once in onResume; it is also
     * saved in the instance state so a recreated activity still refreshes.
     */
    private boolean needUpdate = false;
    /**************************** 下面的字段主要是处理按钮音乐播放相关的操作 ***************/
    private SoundPool soundPool; // 用于用于播放音乐工具
    /**
     * Maps a tone index to the SoundPool sound id. Indexes 0–9, 11 and 12 are filled, and
     * playDtmfTone reads them with the same indexes.
     */
    private SparseIntArray soundIds = new SparseIntArray();
    private AudioManager audioManager = null;
    /************************* 以上的字段主要是处理按钮音乐播放相关的操作 ***************/

    private static ItemEntityCloudEvid beforeEvid; // 上次拨打电话所生成的电子证据
    /**
     * Evidence collected in this session for the result intent. It is cleared each time the result
     * is written, so the result only ever lists evidence gathered since then. The baseline
     * beforeEvid is static, so it outlives a single instance of this activity.
     */
    private ArrayList<ItemEntityCloudEvid> evidList = new ArrayList<ItemEntityCloudEvid>(); // 需要用于返回给调用者的数据

    /**
     * The twelve keys built into the keyboard layout in this order once the layout has been
     * measured.
     */
    CallKeyboardType[] keys = new CallKeyboardType[]{
            CallKeyboardType.key_0, CallKeyboardType.key_1,
            CallKeyboardType.key_2, CallKeyboardType.key_3,
            CallKeyboardType.key_4, CallKeyboardType.key_5,
            CallKeyboardType.key_6, CallKeyboardType.key_7,
            CallKeyboardType.key_8, CallKeyboardType.key_9,
            CallKeyboardType.key_star, CallKeyboardType.key_end};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name through ResourceUtils, so the views are looked up the same
        // way in initViews.
        this.setContentView(ResourceUtils.getResId(this, "gzysdk_phone_record_act", "layout"));
        // Restores the baseline, the list and the session user before fetchLatestEvid, because the
        // request reads the user and org ids from SessionManager.
        if (savedInstanceState != null) {
            restoreFromBundle(savedInstanceState);
        }
        // The first fetch only records the current newest evidence as the baseline, so evidence
        // that existed before this call is never returned as new.
        fetchLatestEvid(true); // 从服务端获取最新的通话记录
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // At most 11 streams play at once, on the system stream.
        soundPool = new SoundPool(11, AudioManager.STREAM_SYSTEM, 5);
        // Sound files load on a worker thread so onCreate is not held up. A key pressed before its
        // sound has been put in soundIds looks up a missing entry, which SparseIntArray returns as
        // 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                soundIds.put(0, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf0", "raw"), 0));
                soundIds.put(1, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf1", "raw"), 0));
                soundIds.put(2, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf2", "raw"), 0));
                soundIds.put(3, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf3", "raw"), 0));
                soundIds.put(4, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf4", "raw"), 0));
                soundIds.put(5, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf5", "raw"), 0));
                soundIds.put(6, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf6", "raw"), 0));
                soundIds.put(7, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf7", "raw"), 0));
                soundIds.put(8, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf8", "raw"), 0));
                soundIds.put(9, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf9", "raw"), 0));
                soundIds.put(11, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf11", "raw"), 0));
                soundIds.put(12, soundPool.load(PhoneRecordAct.this,
                        ResourceUtils.getResId(PhoneRecordAct.this, "for_t9_dtmf12", "raw"), 0));
            }
        }).start();
        initViews(); // 初始化视图
        // With no bound local number, the bind dialog opens right away, since callNumber refuses
        // to call without one.
        if (getPhone().length() == 0) {
            // 未绑定本机号码时提示绑定手机号
            showBindPhoneDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume when the dialer returns, so the flag is already
        // set here.
        if (needUpdate) {
            // 如果用户拨打了电话，则定时到服务端获取最新的通话记录信息
            scheduleRefresh();
            needUpdate = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded tones; the pool is not reused after this.
        soundPool.release();
        super.onDestroy();
    }

    /**
     * 定时到服务端获取最新的通话电子证据。
     */
    private void scheduleRefresh() {
        // The loading indicator stays up until the delayed fetch's onFinish dismisses it, which
        // covers the 8 s wait and the request.
        showLoading("请稍候...");
        // The delay is posted through callButton's handler and gives the server 8000 ms to create
        // the record for the call just made before the query runs.
        callButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 更新最新的通话记录
                fetchLatestEvid(false);
            }
        }, 8000);
    }

    /**
     * 从服务端获取最新的通话电子证据。
     *
     * @param isFirst 是否首次，为首次时需要将服务端的数据记为上次拨打电话生成的通话记录
     *                用于后续的比较
     */
    private void fetchLatestEvid(final boolean isFirst) {
        // Asks for page 1 with page size 1 of evidType 4, so the reply holds at most the single
        // newest call-record evidence.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("evidType", "4");// 通话记录是4
        map.put("userId", SessionManager.getInstance().userInfo.getUserId());
        map.put("orgId", SessionManager.getInstance().userInfo.getOrgId());
        map.put("pageNo", "1");
        map.put("pageSize", "1");

        // A missing or empty "list" array does nothing in either mode; the baseline and evidList
        // stay as they were.
        HttpClient.get("/evid/list.action", map, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray rspArray = response.optJSONArray("list");
                if (rspArray != null && rspArray.length() > 0) {
                    String json = rspArray.optString(0);
                    // With isFirst the newest item only replaces the baseline. Otherwise it counts
                    // as new only if its evidId differs from the baseline's, or if there is no
                    // baseline. For example, baseline id A and fetched id B is new, while fetched
                    // id A means no record was made yet.
                    if (isFirst) {
                        // 将服务端最新的电子证据记为beforeEvid
                        beforeEvid = ItemEntityCloudEvid.getItemEntityCloudEvid(json);
                        if (beforeEvid == null) {
                            Logger.log(TAG, "initData,isFirst=true，beforeEvid==null");
                        }
                    } else {
                        // 为最新生成的电子证据，需要和beforeEvid比较
                        ItemEntityCloudEvid entity = ItemEntityCloudEvid
                                .getItemEntityCloudEvid(json);
                        if (entity != null) {
                            // The new item becomes the baseline, so a later fetch returning the
                            // same record does not add it a second time.
                            if (beforeEvid == null
                                    || !entity.getEvidId().equals(beforeEvid.getEvidId())) {
                                // 说明本次拨打电话确实生成了电子证据
                                DialogUtil.showToast(self(), "取证成功");
                                beforeEvid = entity;
                                evidList.add(entity);
                                finishWithEvidList();
                            }
                        } else {
                            Logger.log(TAG, "initData,isFirst=false，entity==null");
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
            }
        });
    }

    /**
     * 当发生系统事件（如横竖屏切换）后，在onRestoreInstanceState方法内
     * 从bundle中恢复重要的数据。
     */
    private void restoreFromBundle(Bundle savedInstanceState) {
        // This runs from both onCreate and onRestoreInstanceState. The null check and the
        // empty-list check keep the second run from overwriting values the first run already
        // restored.
        if (beforeEvid == null) {
            beforeEvid = (ItemEntityCloudEvid) savedInstanceState
                    .getSerializable(BEFORE_EVID_KEY);
        }
        ArrayList<ItemEntityCloudEvid> list = (ArrayList<ItemEntityCloudEvid>) savedInstanceState
                .getSerializable(EVID_INFO_LIST_KEY);
        if (list != null && evidList.size() == 0) {
            evidList = list;
        }
        // The saved user is put back only when the session has lost it, for example after the
        // process was recreated, so the later requests have user and org ids.
        if (SessionManager.getInstance().userInfo == null
                || SessionManager.getInstance().userInfo.getUserId() == null) {
            UserInfoEntity userInfo = (UserInfoEntity) savedInstanceState
                    .getSerializable(USER_INFO_KEY);
            SessionManager.getInstance().setUserInfo(userInfo);
        }
        // Copied on every restore, so a call placed before recreation still triggers the refresh
        // in onResume.
        needUpdate = savedInstanceState.getBoolean(NEED_UPDATE_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the session user, baseline, list and flag so restoreFromBundle can rebuild the
        // state after recreation.
        outState.putSerializable(USER_INFO_KEY, SessionManager.getInstance().userInfo);
        outState.putSerializable(BEFORE_EVID_KEY, beforeEvid);
        outState.putSerializable(EVID_INFO_LIST_KEY, evidList);
        outState.putBoolean(NEED_UPDATE_KEY, needUpdate);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFromBundle(savedInstanceState);
    }

    /**
     * 创建电话录音绑定本机号码对话框
     */
    private void showBindPhoneDialog() {
        // 创建Dialog并设置样式主题
        final Dialog dialog = new Dialog(this,
                ResourceUtils.getResId(this, "MyCustomDialog", "style"));
        int layoutId = ResourceUtils.getResId(this, "gzysdk_dialog_phone_notify", "layout");
        final View dialogView = LayoutInflater.from(this).inflate(layoutId, null);
        dialog.setContentView(dialogView);
        // The dialog can't be dismissed by back or an outside touch, only by its two buttons.
        dialog.setCancelable(false);
        dialog.show();
        // 用户绑定的本机号码
        TextView phoneText = (TextView) dialogView.findViewById(ResourceUtils
                .getResId(this, "text_view_phone", "id"));
        // 修改绑定本机号
        Button changeButton = (Button) dialogView.findViewById(ResourceUtils
                .getResId(this, "button_chanage_phone", "id"));
        // 取消电话录音绑定本机号码的提示框
        Button cancelButton = (Button) dialogView.findViewById(ResourceUtils
                .getResId(this, "button_cancel_phone", "id"));
        final RelativeLayout notifyLayout = (RelativeLayout) dialogView
                .findViewById(ResourceUtils.getResId(this, "layout_notify_phone", "id"));
        final TextView leftLine = (TextView) dialogView
                .findViewById(ResourceUtils.getResId(this, "text_view_phone_left_line", "id"));
        final TextView rightLine = (TextView) dialogView
                .findViewById(ResourceUtils.getResId(this, "text_view_phone_right_line", "id"));
        // 设置紧邻电话录音绑定本机号码的提示框的分割线与提示框等高
        ViewTreeObserver observer = notifyLayout.getViewTreeObserver();
        // Heights are known only after layout, so the divider heights are set from a global-layout
        // callback rather than right after show().
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener is removed on its first call, so the dividers are sized only once
                // even though later layouts fire it again.
                notifyLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 设置电话录音绑定本机号码的分割线的高度和布局的高度等高
                int height = notifyLayout.getHeight();
                RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) leftLine.getLayoutParams();
                leftLayoutParams.height = height;
                leftLine.setLayoutParams(leftLayoutParams);
                RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightLine.getLayoutParams();
                rightLayoutParams.height = height;
                rightLine.setLayoutParams(rightLayoutParams);
            }
        });
        if (!StringUtil.isEmpty(getPhone())) {
            phoneText.setText("【" + getPhone() + "】");
        } else {
            phoneText.setText("【未绑定】");
        }

        // 设置按钮触摸背景
        UiUtils.applyTouchBackground(changeButton);
        // 修改本机号码
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen for binding the local number and then closes this dialog.
                DialogUtil.startActivity(PhoneRecordAct.this, RelatePhoneNumberAct.class);
                dialog.dismiss(); // 关闭Dialog
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 拨打电话按钮
        callButton = (Button) this.findViewById(ResourceUtils.getResId(this, "btn_call", "id"));
        UiUtils.applyTouchBackground(callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall(); // 拔打电话
            }
        });

        // 显示用户当前拔打电话号码的文本框
        phoneEdit = (EditText) this.findViewById(ResourceUtils.getResId(this, "phone", "id"));
        // TYPE_NULL keeps the soft keyboard from appearing, so text enters only through readPref,
        // deleteChar and the delete long-press.
        phoneEdit.setInputType(InputType.TYPE_NULL);
        //titlebar
        titleBar = (uc_top) findViewById(ResourceUtils.getResId(this, "uctop1", "id"));
        // The title bar's operate button reopens the bind dialog, so the local number can be
        // changed at any time.
        titleBar.setViewMode(ViewModeActionBar.SAVE_EVIDENCE_HAD_OPERATE);
        titleBar.setTitle("电话录音");
        titleBar.setOperateTitle("绑定");
        titleBar.setOnOperateClickListener(new IClick() {
            @Override
            public void onClick() {
                showBindPhoneDialog();
            }
        });

        // 设置键盘的属性
        final ViewGroup keyboardLayout = (ViewGroup) findViewById(ResourceUtils.getResId(this, "layout_keyborad", "id"));
        final ViewGroup keyboardBox = (ViewGroup) findViewById(ResourceUtils.getResId(this, "linear_layout_jian_pan", "id"));
        // The keyboard is built 20 ms later so that keyboardBox has been laid out and
        // getTop/getBottom return real positions.
        keyboardLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The key area height is the box height less columnIndex × 10. For example, with
                // top 400, bottom 1000 and columnIndex 4, keyBoxHeight is 560.
                int boxHeight = keyboardBox.getTop();
                int keyBoxHeight = keyboardBox.getBottom() - boxHeight
                        - KeyLayoutCalculator.columnIndex * 10;
                // If the box hasn't been measured yet, the height is not positive and no keys are
                // created at all.
                if (keyBoxHeight > 0) {
                    for (int i = 0; i < keys.length; i++) {
                        // Each key is built by T9KeyFactory and attached to keyboardLayout, with
                        // this activity passed in; the activity implements both
                        // View.OnClickListener and View.OnLongClickListener.
                        KeyLayoutBase kb = T9KeyFactory
                                .createKey(keys[i], PhoneRecordAct.this);
                        kb.setup(PhoneRecordAct.this, keyboardLayout,
                                PhoneRecordAct.this, PhoneRecordAct.this, keyBoxHeight);
                    }
                }
            }
        }, 20);

        // 删除正在输入的电话中一个号码
        deleteButton = (Button) this.findViewById(ResourceUtils.getResId(this, "delete", "id"));
        deleteButton.setOnClickListener(new View.OnClickListener() { // 点击删除字符
            @Override
            public void onClick(View v) {
                deleteChar();
            }
        });
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() { // 长按删除整个字符
            @Override
            public boolean onLongClick(View v) {
                // A long press clears the whole number at once; the cursor then sits at position
                // 0.
                phoneEdit.setText("");
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each case plays one tone index and inserts the pressed view's tag at the cursor. Keys
        // past the 24-character limit are ignored, with no sound.
        switch (view.getId()) {
            case 1235:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(0);
                    readPref(view.getTag().toString());
                }
                break;
            case 1236:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(1);
                    readPref(view.getTag().toString());
                }
                break;
            case 1237:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(2);
                    readPref(view.getTag().toString());
                }
                break;
            case 1238:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(3);
                    readPref(view.getTag().toString());
                }
                break;
            case 1239:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(4);
                    readPref(view.getTag().toString());
                }
                break;
            case 1240:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(5);
                    readPref(view.getTag().toString());
                }
                break;
            case 1241:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(6);
                    readPref(view.getTag().toString());
                }
                break;
            case 1242:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(7);
                    readPref(view.getTag().toString());
                }
                break;
            case 1243:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(8);
                    readPref(view.getTag().toString());
                }
                break;
            case 1244:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(9);
                    readPref(view.getTag().toString());
                }
                break;
            case 1246:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(12);
                    readPref(view.getTag().toString());
                }
                break;
            case 1245:
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(11);
                    readPref(view.getTag().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses on these two ids insert a fixed character in place of the view tag.
        // Returning true stops the short click from also firing.
        switch (v.getId()) {
            case 1245: // 输入逗号
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(11);
                    readPref(",");
                }
                return true;
            case 1235: // 输入+号
                if (phoneEdit.getText().length() < MAX_INPUT_LENGTH) {
                    playDtmfTone(0);
                    readPref("+");
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 开始拨打电话
     */
    private void startCall() {
        // The current activity is both the context and the source of the bound local number.
        callNumber(this, phoneEdit.getText().toString(), this);
    }

    /**
     * 拨打电话
     */
    public void callNumber(final BaseActivity2 context, String phone,
                           final BaseActivity2 phoneRecord) {
        // The typed text is normalised first. Anything shorter than 3 characters after formatting
        // is dropped without any message.
        final String calledPhone = PhoneNumberFormatter.getInstance().format(phone);
        if (calledPhone.length() < 3) {
            // 被叫号码不正确
            return;
        }
        // With no bound local number, a message dialog offers to open the binding screen and no
        // request is sent.
        if (phoneRecord.getPhone() == null || phoneRecord.getPhone().equals("")) {
            // 本机号码不存在
            DialogUtil.showMessageDialog(context, "您没有绑定本机号码 ，请前往绑定。", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, RelatePhoneNumberAct.class);
                        context.startActivity(intent);
                    }
                }
            });
            return;
        }
        // 添加电话录音
        callButton.setEnabled(false);

        // callButton is disabled just before this request and re-enabled in onFinish, which keeps
        // the same number from being posted twice while a request is pending.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone", phoneRecord.getPhone());
        map.put("calledphone", calledPhone);
        map.put("orgId", SessionManager.getInstance().userInfo.getOrgId());
        map.put("userId", SessionManager.getInstance().userInfo.getUserId());

        // A reply that parses into evidence with an id different from the baseline is added and
        // written as the result straight away.
        HttpClient.post("/voice/o_addcalledphone.action", map, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                ItemEntityCloudEvid entity = ItemEntityCloudEvid.getItemEntityCloudEvid(response.toString());
                if (entity != null
                        && (beforeEvid == null || !entity.getEvidId().equals(beforeEvid.getEvidId()))) {
                    evidList.add(entity);
                    finishWithEvidList();
                }
            }

            @Override
            public void onMsgData(String msg, String message, JSONObject response) {
                // msg "5" means the server wants a call placed. The number comes from appCallPhone
                // in the reply, and the fixed fallback is used when there is no reply or the field
                // is empty. The dialer's return is then handled in onActivityResult.
                if (msg.equals("5")) {
                    // 拨打服务端返回的录音号码
                    String appPhone = "05550000000";
                    if (response != null) {
                        appPhone = response.optString("appCallPhone");
                        if (StringUtil.isEmpty(appPhone)) {
                            appPhone = "05550000000";
                        }
                    }
                    CommonUtils.callPhone(appPhone, context, CALL_REQUEST_CODE);
                } else if (msg.equals("6") || msg.equals("7")) {
                    // 若当前手机号未绑定，则提示绑定
                    DialogUtil.createTwoButtonDialogWithLabels(context,
                            "绑定本机号码", "要使用电话录音功能您需要绑定当前手机号码，以便您查看及使用录音文件。",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 清空原有绑定的手机号，并进入绑定本机号码界面
                                    phoneRecord.setPhone("");
                                    if (context != null) {
                                        Intent intent = new Intent();
                                        intent.setClass(context, RelatePhoneNumberAct.class);
                                        context.startActivity(intent);
                                    }
                                }
                            }, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    context.finish();
                                }
                            }, "去绑定", "取消");

                } else {
                    // 其余情况按默认处理
                    super.onMsg(msg, message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the call button is usable again in
                // either case.
                callButton.setEnabled(true);
            }
        });
    }

    private void playDtmfTone(int toneId) {
        // The key volume tracks the music stream at 70 % of its scale. For example, current 10 and
        // max 15 give 10 × 0.7 / 15 ≈ 0.47 for both channels.
        int streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * (0.7F / streamVolumeMax);
        // The sound plays once, with no loop, at normal rate.
        int streamID = soundPool.play(soundIds.get(toneId), volume, volume, 0, 0, 1.0F);
        soundPool.setVolume(streamID, volume, volume);
    }

    private void readPref(String pad) {
        // Inserts pad at the cursor and moves the cursor past it. For example, "138" with the
        // cursor at 2 and pad "5" becomes "1358" with the cursor at 3. The +1 assumes a
        // one-character pad, which holds for every call shown.
        int position = phoneEdit.getSelectionStart();
        String testStr = phoneEdit.getText().toString();
        // Both substrings are taken before setText runs, so the second getSelectionStart still
        // equals position.
        phoneEdit.setText(testStr.substring(0, position) + pad
                + testStr.substring(phoneEdit.getSelectionStart(), testStr.length()));
        phoneEdit.setSelection(position + 1, position + 1);
    }

    private void deleteChar() {
        // Removes the character before the cursor. For example, "1358" with the cursor at 3
        // becomes "138" with the cursor at 2. At position 0 nothing changes.
        int position = phoneEdit.getSelectionStart();
        if (position > 0) {
            String testStr = phoneEdit.getText().toString();
            phoneEdit.setText(testStr.substring(0, position - 1)
                    + testStr.substring(phoneEdit.getSelectionStart(), testStr.length()));
            phoneEdit.setSelection(position - 1, position - 1);
        }
    }

    /**
     * Callers receive the JSON built by finishWithEvidList in onActivityResult under the extra
     * "com.gzysdk.dataForPhoneRecord".
     */
    public static void startPhoneRecord(Activity context, int requestCode) {
        Intent intent = new Intent(context, PhoneRecordAct.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void finishWithEvidList() {
        // Builds {"data":[{evidId, evidName, createTime, calledNumber}, …]} with one object for
        // each collected evidence.
        int size = evidList.size();
        JSONObject resultObj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < size; i++) {
                JSONObject evidObj = new JSONObject();
                ItemEntityCloudEvid entity = evidList.get(i);
                evidObj.put("evidId", entity.getEvidId());
                evidObj.put("evidName", entity.getEvidName());
                evidObj.put("createTime", entity.getTime());
                evidObj.put("calledNumber", entity.getCalledNumber());
                array.put(evidObj);
            }
            resultObj.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(TAG, "finish,JSONException=" + e.getMessage());
        }
        // On a JSONException the result is still set from whatever resultObj holds at that point.
        String result = resultObj.toString();
        setResultData(result);
        // Clearing after the result is set means a later new evidence replaces the result instead
        // of being appended to it.
        evidList.clear(); // 清空相应的成员变量
    }

    private void setResultData(String res) {
        Intent intent = new Intent();
        intent.putExtra("com.gzysdk.dataForPhoneRecord", res);
        // The result is only set here; the activity stays open until it is finished elsewhere.
        this.setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the dialer's return is handled. needUpdate makes the next onResume start the
        // delayed evidence check.
        if (requestCode == CALL_REQUEST_CODE) {
            DebugLog.print("http call CALL_REQUEST_CODE ", requestCode);
            needUpdate = true;
        }
    }
}
