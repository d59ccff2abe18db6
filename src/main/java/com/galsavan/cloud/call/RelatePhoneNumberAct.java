/*
 * Lets the user pick or register the device's own phone number. On creation it fetches the numbers
 * bound to the session user's id and shows them through a RelatedPhoneAdapter that shares the
 * relatedPhones list, where picking a row sets that number directly. Typing a new number and
 * pressing next calls requestBinding, which checks the format and asks the server about the
 * number; a returnCode of "6" switches the screen into captcha mode. In that mode the same input
 * field holds the code and next calls verifyCode, and a returnCode of "5" stores pendingPhone via
 * setPhone and closes the screen.
 */
package com.galsavan.cloud.call;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavan.cloud.UserControl.ViewModeActionBar;
import com.galsavan.cloud.UserControl.uc_top;
import com.galsavan.cloud.base.BaseActivity2;
import com.galsavan.cloud.config.SessionManager;
import com.galsavan.cloud.entity.UserInfoEntity;
import com.galsavan.cloud.net.HttpClient;
import com.galsavan.cloud.util.DialogUtil;
import com.galsavan.cloud.util.ResourceUtils;
import com.galsavan.cloud.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatePhoneNumberAct extends BaseActivity2 {
    /**
     * Shared by reference with phoneAdapter, so loadRelatedPhones refills this same list in place
     * and then notifies the adapter; assigning a new list here would leave the adapter showing the
     * old one.
     */
    ArrayList<String> relatedPhones = new ArrayList<String>();
    private RelatedPhoneAdapter phoneAdapter;
    private EditText phoneInput;
    private ListView phoneListView;
    private Button nextButton;
    private TextView inputTipText;
    private Button captchaButton;
    private uc_top topBar;
    private TextView tipPhoneList;
    /**
     * Number that passed the format check in requestBinding; verifyCode and captcha-mode resends
     * read it because phoneInput then holds the code, not the number.
     */
    private String pendingPhone;
    private static final String USER_INFO_KEY = "userInfo";
    /**
     * False until switchToCaptchaMode runs; it decides whether nextButton checks a number or a
     * code, and whether requestBinding reads phoneInput or pendingPhone.
     */
    private boolean inCaptchaMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 调用父类的onCreate方法
        super.onCreate(savedInstanceState);
        // When the activity is recreated and the session has lost its user, restore it from the
        // bundle first, because loadRelatedPhones below reads userInfo.getUserId().
        if (savedInstanceState != null && (SessionManager.getInstance().userInfo==null||SessionManager.getInstance().userInfo.getUserId()==null)) {
            SessionManager.getInstance().setUserInfo((UserInfoEntity) savedInstanceState.getSerializable(USER_INFO_KEY));
        }

        // 设置布局内容
        setContentView(ResourceUtils.getResId(this, "gzysdk_act_relate_phone_number", "layout"));

        // 初始化相关号码的适配器
        initAdapter();

        // 加载相关号码
        loadRelatedPhones();

        // 初始化视图
        initViews();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate or onRestoreInstanceState can put the user back into the session
        // after the activity is recreated.
        outState.putSerializable(USER_INFO_KEY, SessionManager.getInstance().userInfo);
        super.onSaveInstanceState(outState);
    }
    @Override

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only refills the session when it has no user id, so a session that still has a user is
        // never overwritten by the saved copy.
        if(SessionManager.getInstance().userInfo==null||SessionManager.getInstance().userInfo.getUserId()==null){
            UserInfoEntity userInfoEntity = (UserInfoEntity)savedInstanceState.getSerializable(USER_INFO_KEY);
            SessionManager.getInstance().setUserInfo(userInfoEntity);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化视图控件
        phoneInput = findViewById(ResourceUtils.getResId(this, "et_phone_number", "id"));
        inputTipText = findViewById(ResourceUtils.getResId(this, "tv_tips_input", "id"));
        tipPhoneList = findViewById(ResourceUtils.getResId(this,"tv_tip_phone_list","id"));
        // The callbacks of loadRelatedPhones write to tipPhoneList and phoneListView, which are
        // only assigned here, so they depend on running after initViews returns.
        tipPhoneList.setText("");
        phoneListView = findViewById(ResourceUtils.getResId(this, "lv_related_phone_list", "id"));
        // phoneAdapter must already exist at this point, which is why onCreate calls initAdapter
        // before initViews.
        phoneListView.setAdapter(phoneAdapter);
        nextButton = findViewById(ResourceUtils.getResId(this, "btn_goto_relate", "id"));
        captchaButton = findViewById(ResourceUtils.getResId(this, "btn_get_capthar", "id"));
        topBar = findViewById(ResourceUtils.getResId(this, "ucTop", "id"));
        topBar.setViewMode(ViewModeActionBar.SAVE_EVIDENCE_NOT_OPERATE);

        // 设置事件监听器
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button first checks a number and, once switchToCaptchaMode has run,
                // submits the code.
                if (inCaptchaMode) {
                    verifyCode();
                } else {
                    requestBinding();
                }
            }
        });

        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend path: in captcha mode requestBinding ignores the code in phoneInput and
                // re-checks pendingPhone, and another "6" reply restarts the countdown.
                requestBinding();
            }
        });
        // The title depends on whether a phone is already stored through getPhone; null and empty
        // both count as none.
        if(getPhone()!= null&&!getPhone().isEmpty()){
            topBar.setTitle("修改本机号码");
        }else {
            topBar.setTitle("设置本机号码");
        }
        UiUtils.applyTouchBackground(captchaButton);
        UiUtils.applyTouchBackground(nextButton);
    }


    /**
     * One shared instance keeps its count across runs. Starting at 60, the first run after one
     * second shows 59, each later run counts down to 0, and the run after that resets to 60 and
     * re-enables the button, so it stays disabled for about 61 seconds. Restarting mid-count
     * continues from the current count.
     */
    Runnable countdownRunnable = new Runnable() {
        private static final int COUNTDOWN_SECONDS = 60;
        int remainingSeconds = COUNTDOWN_SECONDS;
        @Override
        public void run() {
            if(remainingSeconds==0){
                remainingSeconds = COUNTDOWN_SECONDS;
                captchaButton.setText("重发");
                captchaButton.setEnabled(true);
            }else {
                remainingSeconds--;
                captchaButton.setText("重发(" + remainingSeconds + ")");
                captchaButton.setEnabled(false);
                captchaButton.postDelayed(this,1000);
            }
        }
    };
    /**
     * 加载相关号码
     */
    private void loadRelatedPhones() {
        showLoadingDialog(null,"正在加载数据...");
        // 发起请求获取相关联的附属号码列表
        HashMap<String, String> params = new HashMap<>();
        // Assumes the session holds a user, as ensured in onCreate.
        params.put("userId", SessionManager.getInstance().userInfo.getUserId());
        HttpClient.get( "/voice/v_bindingphone.action", params, new HttpClient.Callback() {
            @Override
            public void onResponse(JSONObject response) {
                tipPhoneList.setText("号码列表没有数据");
            }
            @Override
            public void onMsgData(String url, String tag, JSONObject responseJson) {
                // 解析响应数据并更新UI
                String returnCode = responseJson.optString("returnCode");
                // Only "5" fills the list; empty, "1" and "6" each just set a tip text, and any
                // other code leaves the text as it was.
                if (returnCode == null || returnCode.isEmpty()) {
                    tipPhoneList.setText("号码列表没有数据");
                }else if (returnCode.equals("1")) {
                    tipPhoneList.setText("数据获取异常");
                }else if(returnCode.equals("6")){
                    tipPhoneList.setText("您未曾绑定号码");
                }else if (returnCode.equals("5")) {
                    // 请求成功，处理相关业务
                    tipPhoneList.setText("选择当前手机号码:");
                    JSONArray dataArray = responseJson.optJSONArray("data");
                    // Cleared and refilled in place because the adapter holds this same list;
                    // numbers repeated in the reply are added once, so a reply of a, a, b shows
                    // two rows.
                    relatedPhones.clear();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject dataObject = dataArray.optJSONObject(i);
                        String phone = dataObject.optString("phone");
                        if (!relatedPhones.contains(phone)){
                            relatedPhones.add(phone);
                        }
                    }
                    // A "5" reply with an empty array ends up with the same tip text as "6".
                    if(relatedPhones.size()==0){
                        tipPhoneList.setText("您未曾绑定号码");
                    }
                }
                if (phoneAdapter!=null){
                    phoneAdapter.notifyDataSetChanged();
                }
                // Hiding is decided by comparing the tip text, so both the "6" case and the empty
                // "5" case hide the list.
                if (tipPhoneList.getText().toString().equals("您未曾绑定号码")){
                    phoneListView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened by showLoadingDialog at the start of the load.
                dismissLoading();
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        phoneAdapter = new RelatedPhoneAdapter(relatedPhones, this);
    }

    /**
     * 发送绑定请求
     */
    private void requestBinding() {
        // 获取用户输入的手机号码
        String newPhone = phoneInput.getText().toString();
        // In captcha mode phoneInput holds the code, so the resend path re-checks the remembered
        // number instead.
        if (inCaptchaMode) {
            newPhone = pendingPhone;
        }
        // 检查手机号码格式是否正确
        if (!newPhone.matches("^1[3-8]\\d{9}$")) {
            DialogUtil.showToast(this, "本机号码输入不正确，请检查!");
            return;
        }else{
            HashMap<String, String> isbindingparamsMap = new HashMap<>();
            isbindingparamsMap.put("phone", newPhone);
            isbindingparamsMap.put("userId", SessionManager.getInstance().userInfo.getUserId());
            // Remembered before the request so that switchToCaptchaMode, resends and verifyCode
            // all act on the number that was checked.
            pendingPhone = newPhone;
            showLoading("正在请求数据...");
            HttpClient.get("/voice/v_isbinding.action", isbindingparamsMap, new HttpClient.Callback() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoading();
                }
                @Override
                public void onMsgData(String url, String tag, JSONObject responseJson){
                    // Loading is closed here and again in onFinish; the reply is handled before it
                    // is passed on to the base callback.
                    dismissLoading();
                    String returnCode = responseJson.optString("returnCode");
                    if (returnCode == null || returnCode.isEmpty()){
                        DialogUtil.showToast(self(),"请求失败，请重试！");
                    }else if(returnCode.equals("1")){
                        DialogUtil.showToast(self(),"请求失败，请重试！");
                    }else if(returnCode.equals("5")){
                        DialogUtil.showToast(self(),"该号码已被绑定！");
                    }else if(returnCode.equals("6")){
                        // Only "6" moves on to code entry; "5" stops with a toast, and other codes
                        // besides "1" and empty do nothing visible.
                        switchToCaptchaMode();
                    }
                    super.onMsgData(url, tag, responseJson);
                }

                @Override
                public void onResponse(JSONObject response) {

                }
            });
        }
    }

    private void verifyCode() {
        String phone = pendingPhone;
        String code = phoneInput.getText().toString();
        // Codes shorter than 4 characters are rejected locally; anything longer is sent as typed.
        if(code.length()<4){
            DialogUtil.showToast(this, "检查验证码输入!");
            return;
        }else{
            HashMap<String, String> paramsMap = new HashMap<>();
            // Sends pendingPhone, the number checked in requestBinding, not anything currently in
            // the input.
            paramsMap.put("phone", phone);
            paramsMap.put("code", code);
            paramsMap.put("userId",SessionManager.getInstance().userInfo.getUserId());
            showLoading("正在验证...");
            HttpClient.get("/voice/o_binding.action",paramsMap, new HttpClient.Callback() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoading();
                }
                @Override
                public void onMsgData(String url, String tag, JSONObject responseJson){
                    dismissLoading();
                    String returnCode = responseJson.optString("returnCode");
                    if (returnCode == null || returnCode.isEmpty()){
                        DialogUtil.showToast(self(),"请求失败，请重试！");
                    }else if (returnCode.equals("1")){
                        DialogUtil.showToast(self(),"请求失败，请重试！");
                    }else if (returnCode.equals("3")){
                        DialogUtil.showToast(self(),"验证码错误,请重新输入!");
                    }else if (returnCode.equals("5")){
                        DialogUtil.showToast(self(),"绑定成功！");
                        // Only "5" stores the number and closes the screen; "3" keeps captcha mode
                        // so the user can type the code again.
                        setPhone(pendingPhone);
                        finish();
                    }
                    super.onMsgData(url, tag, responseJson);
                }

                @Override
                public void onResponse(JSONObject response) {

                }
            });
        }
    }
    private void switchToCaptchaMode() {
        // 修改提示文本
        inputTipText.setText("验证码:");

        // 清空手机号码输入框
        phoneInput.setText("");

        // 修改提示文本
        phoneInput.setHint("请输入验证码");

        // 修改下一步按钮文本
        nextButton.setText("确定");

        // Counting starts one second later; from then the resend button stays disabled until the
        // countdown passes zero.
        startCountdown();
        // 显示重发按钮
        captchaButton.setVisibility(View.VISIBLE);

        // 更新模式标志
        inCaptchaMode = true;
    }
    public void startCountdown() {
        // 启动倒计时
        captchaButton.removeCallbacks(countdownRunnable);
        captchaButton.postDelayed(countdownRunnable, 1000);
    }

}
