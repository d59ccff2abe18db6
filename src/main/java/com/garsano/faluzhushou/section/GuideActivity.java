/*
 * Splash screen that chooses between auto-login and the login screen. It starts a background
 * thread that initializes the LocalVideoBean table, reads the saved account, password and is_login
 * flag, and then either logs in with the saved credentials or opens LoginActivity after 2000 ms. A
 * successful login stores the account through AccountStore and opens HomeActivity. A failure, a
 * network error or an exception while handling the data shows a toast and falls back to
 * LoginActivity. Back key releases are consumed, so the splash cannot be dismissed with Back.
 */
package com.garsano.faluzhushou.section;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.garsano.faluzhushou.App;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.general.base.Base2ActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.account.UserApi;
import com.garsano.faluzhushou.section.entity.LocalVideoBean;
import com.garsano.faluzhushou.section.entity.LoginEntity;
import com.garsano.faluzhushou.section.self.LoginActivity;

/**
 * 欢迎页
 */
public class GuideActivity extends Base2ActivityNoSwipe {
    ImageView splashImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        splashImage = (ImageView) findViewById(R.id.img_guide_splash);
        checkSavedLogin();
    }

    /**
     * Auto-login is tried only when the user did not log out and both the saved account and the
     * saved password are non-empty.
     * Otherwise the splash stays up for 2000 ms before the login screen opens.
     */
    public void checkSavedLogin() {
        // Table setup runs on its own thread and is not waited for, so the login request can start
        // and finish before it completes.
        new Thread(()->{initVideoData();}).start();
        String savedLogin = SharedPreferencesUtil.getString3(getApplicationContext(), "login_account");
        String savedPassword = SharedPreferencesUtil.getString3(getApplicationContext(), "password");
        boolean loggedIn = SharedPreferencesUtil.getBoolean2(getApplicationContext(), "is_login", false);
        if (loggedIn && !savedLogin.isEmpty() && !savedPassword.isEmpty()) {
            loginWithSaved(savedLogin, savedPassword);
        } else {
            // The Handler is created on the main thread during onCreate, so goToLogin runs on the
            // main thread once the delay ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToLogin();
                }
            },2000);
        }

    }


    /**
     * 预加载本地连接数据
     */
    private void initVideoData() {

        App.getDatabase().initTables(this, new Class[]{LocalVideoBean.class});

    }

    private void goToLogin(){
        // finish takes the splash off the back stack, so Back from the login screen does not
        // return here.
        startActivity(new Intent(GuideActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            return true;
        }else {
            return super.onKeyUp(keyCode,event);
        }

    }

    /**
     * 用已保存的账号密码登录服务器
     */
    private void loginWithSaved(final String savedAccount, final String savedPassword) {
        UserApi.getInstance().login(self(), savedAccount, savedPassword, 1, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int statusCode, String msg, Object data) {
                try {
                    LoginEntity loginReturn = (LoginEntity) data;
                    LoginEntity.Content account = loginReturn.getContent();
                    // A user counts as a visitor when getVisitor returns 1, or otherwise when the
                    // user code equals "BTSC". For example, visitor 0 with code "BTSC" gives true,
                    // and visitor 0 with any other code gives false.
                    boolean isVistor = account.getVisitor() == 1 ? true : "BTSC".equals(account.getUserCode());   //游客
                    AccountStore.saveLogin(self(), savedAccount, savedPassword, isVistor, true, account);
                } catch (Exception e) {
                    showToast("数据处理失败" + e.getMessage());
                    goToLogin();
                    return;
                }
                Intent intent = new Intent(self(), HomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, String msg, Object data) {
                showToast(msg);
                goToLogin();
            }

            @Override
            public void onError() {
                showToast(R.string.net_error);
                goToLogin();
            }
        });
    }
}
