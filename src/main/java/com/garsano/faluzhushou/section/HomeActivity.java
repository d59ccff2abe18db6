/*
 * Main screen with two bottom tabs, InfoFragment and SelfFragment, and a button that opens
 * ZiXunActivity. switchFragment swaps the tabs: it reuses fragments found by their class-name tag,
 * hides the current one and adds or shows the target in R.id.frag_main. onCreate also registers a
 * receiver for ACTION_CLOSE_SYSTEM_DIALOGS that clears the static isForeground flag, sets the push
 * alias to the saved account, may forward to an exam or note screen from the launch extras, and
 * starts an update check. Leaving takes two Back presses within 3000 ms, and a logout extra on a
 * new intent switches to LoginActivity.
 */
package com.garsano.faluzhushou.section;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garsano.faluzhushou.HomeMenuReceiver;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.general.base.Base2ActivityNoSwipe;
import com.garsano.faluzhushou.general.utils.ToastUtils;
import com.garsano.faluzhushou.general.utils.UpdateChecker;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.info.InfoFragment;
import com.garsano.faluzhushou.section.info.liuyanzixun.ZiXunActivity;
import com.garsano.faluzhushou.section.info.search.SearchActivity;
import com.garsano.faluzhushou.section.info.zaixiankaoshi.KaoShiActivity;
import com.garsano.faluzhushou.section.self.LoginActivity;
import com.garsano.faluzhushou.section.self.SelfFragment;
import com.garsano.faluzhushou.section.self.selfnote.NoteActivity;

import java.util.Set;

import org.json.JSONObject;

/**
 * 首页Activity
 */
public class HomeActivity extends Base2ActivityNoSwipe implements View.OnClickListener {
    private TextView infoTab;
    private TextView selfTab;
    private View zxTab;
    private Fragment currentFragment;
    private InfoFragment infoFragment;
    private SelfFragment selfFragment;
    private HomeMenuReceiver menuReceiver;
    /**
     * Static so other classes can read it. onResume sets it true; the home key, recent apps and
     * onDestroy set it false. onPause does not change it.
     */
    public static boolean isForeground = false;

    /**
     * 0=资讯
     * 1=个人
     */
    int currentTab = 0;
    /**
     * Time of the last Back press that showed the exit toast. Because it starts at 0,
     * currentTimeMillis minus 0 exceeds 3000, so the first press always shows the toast.
     */
    private long backPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        bindViews();
        initFragments();
        registerMenuReceiver();
        setJPushAlias();
        handleLogoutExtras();
        UpdateChecker updateChecker = new UpdateChecker(this, true);
        updateChecker.checkUpdate();
        resetTabColors(0);
    }

    private void bindViews() {
        infoTab = (TextView) findViewById(R.id.tv_info);
        selfTab = (TextView) findViewById(R.id.tv_self);
        zxTab = findViewById(R.id.tv_zx);

        infoTab.setOnClickListener(this);
        selfTab.setOnClickListener(this);
        zxTab.setOnClickListener(this);
    }

    public void initFragments() {
            // Seeding currentFragment with a SelfFragment the system already restored under its
            // tag lets switchFragment hide it, so after a recreation the info tab is not drawn on
            // top of the self tab.
            currentFragment = getSupportFragmentManager().findFragmentByTag(SelfFragment.class.getName());
            switchFragment(InfoFragment.class);
            checkFragment(InfoFragment.class);
    }

    private void handleLogoutExtras() {
        Bundle data = getIntent().getExtras();
        // Continues only when the launch intent carries logout=true. The extras string is then
        // parsed as JSON: type "exam" opens KaoShiActivity, and any other type opens NoteActivity.
        if (data == null || !data.getBoolean("logout", false)) return;
        try {
            // A null or non-JSON extras string throws here, and the catch skips both launches,
            // leaving the user on the home screen.
            JSONObject response = new JSONObject(data.getString("extras"));
            if (response.optString("type").equals("exam")) {    //直接我的考试
                startActivity(new Intent(this, KaoShiActivity.class));
            } else {
                startActivity(new Intent(this, NoteActivity.class));
            }
        } catch (Exception e) {     //直接进首页
        }
        data.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onClick(View v) {
        // Only rl_search and tv_zx set a target activity. The two tab ids switch fragments in
        // place and leave this null.
        Class targetActivity = null;
        switch (v.getId()) {
            case R.id.rl_search:
                targetActivity = SearchActivity.class;
                break;
            case R.id.tv_info:
                currentTab = 0;
                checkFragment(InfoFragment.class);
                switchFragment(InfoFragment.class);
                break;
            case R.id.tv_self:
                currentTab = 1;
                checkFragment(SelfFragment.class);
                switchFragment(SelfFragment.class);
                break;
            case R.id.tv_zx:
                targetActivity = ZiXunActivity.class;
                break;
        }

        if (targetActivity != null) {
            Intent intent = new Intent(this, targetActivity);
            startActivity(intent);
        }
    }

    /**
     * 跳转page后底部去菜单选中状态
     */
    public void resetTabColors(int toPage) {
        setTabStyle(infoTab, R.color.nav_p, R.drawable.ic_home_info_p);
        setTabStyle(selfTab, R.color.nav_p, R.drawable.ic_home_self_p);
    }

    /**
     * Bounds are set to the drawable's intrinsic size because setCompoundDrawables draws nothing
     * for a drawable whose bounds are empty.
     */
    public void setTabStyle(TextView infoTab, int color, int draId) {
        infoTab.setTextColor(getResources().getColor(color));
        Drawable drawable = getResources().getDrawable(draId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        infoTab.setCompoundDrawables(null, drawable, null, null);
    }

    private void checkFragment(Class<? extends Fragment> theFragment) {
        if (theFragment.getName().equals("com.garsano.faluzhushou.section.info.InfoFragment")) {
        } else if (theFragment.getName().equals("com.garsano.faluzhushou.section.self.SelfFragment")) {
        }
    }

    public void switchFragment(Class<? extends Fragment> theFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragments are tagged with their class name, so a tab created earlier or restored by the
        // system is reused instead of added a second time.
        Fragment fragment = fragmentManager.findFragmentByTag(theFragment.getName());
        if (fragment == null) {
            try {
                // newInstance requires a public no-argument constructor on the fragment class.
                fragment = theFragment.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (theFragment.getName().equals("com.garsano.faluzhushou.section.info.InfoFragment")) {
            infoFragment = (InfoFragment) fragment;
        } else if (theFragment.getName().equals("com.garsano.faluzhushou.section.self.SelfFragment")) {
            selfFragment = (SelfFragment) fragment;
        }
        // Hiding instead of removing keeps the previous tab's views and state alive for the next
        // switch back.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.frag_main, fragment, theFragment.getName());
        }
        // commit is asynchronous, so the fragment is attached later on the main thread, while
        // currentFragment is updated right away.
        transaction.commit();

        currentFragment = fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * For example, presses at 10000 and 12000 ms are 2000 apart, so the second one finishes the
     * activity. A gap of 3500 ms shows the toast again and restarts the window.
     */
    public void handleBackPress() {
        //如果两次按键时间间隔大于3秒，则不退出
        if (System.currentTimeMillis() - backPressTime > 3000) {
            ToastUtils.showLongToast(this, getResources().getString(R.string.title_is_back));
            backPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void registerMenuReceiver() {
        menuReceiver = new HomeMenuReceiver(new HomeMenuReceiver.HomeMenuListener() {
            @Override
            public void onHomeKey() {
                isForeground = false;
            }

            @Override
            public void onRecentApps() {
                isForeground = false;
            }
        });
        // Registered once per activity instance and unregistered in onDestroy, so these two calls
        // must stay paired.
        registerReceiver(menuReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

    }

    private void setJPushAlias() {
        //设置别名，初始化推送（登录账号）
        JPushInterface.setAlias(this, AccountStore.getAccount(this), aliasCallback);
    }

    /**
     * The alias result is only printed: code 0 is logged as success, and 6002 and every other code
     * are logged as failures.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    System.out.println("注册别名成功了");
                    break;
                case 6002:
                    System.out.println("注册别名失败");
                    break;
                default:
                    String errorLog = "Failed with errorCode = " + code;
                    System.out.println(errorLog);
            }
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // onNewIntent runs when an intent reaches this existing instance instead of creating a
            // new one; a logout extra then replaces home with LoginActivity.
            boolean b = intent.getBooleanExtra("logout", false);
            if (b) {
                Intent intent2 = new Intent();
                intent2.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(intent2);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForeground = false;
        if (this.menuReceiver != null) unregisterReceiver(this.menuReceiver);
    }
}
