/*
 * Covers the app's start through the splash, the login screen and the home screen's tabs. The
 * splash is steered by three saved preferences, and each test writes them before building
 * GuideActivity. nextScreen waits until a screen has been started, takes its Intent and returns
 * the target class, or null for an Intent without a component. Before each test the back end is
 * started once and reset to its seed, so the seeded account's password is always the one saved or
 * typed here.
 */
package com.garsano.faluzhushou.section;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.info.InfoFragment;
import com.garsano.faluzhushou.section.info.liuyanzixun.ZiXunActivity;
import com.garsano.faluzhushou.section.self.LoginActivity;
import com.garsano.faluzhushou.section.self.SelfFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the splash, the login screen and the home screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startBackend() {
        TestSupport.backend();
    }

    private static Class<?> nextScreen(Activity activity) {
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Intents without a component give null, so a test never compares an unresolved class.
        return next.getComponent() == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void withoutASavedAccountTheSplashOpensTheLoginScreen() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // waitFor only runs tasks that are already due, so a step posted with a delay needs the
        // clock moved on by 2 s first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(LoginActivity.class, nextScreen(guide));
        // No saved account means no login call, so no toast appears.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static void saveAccount(String password, boolean loggedIn) {
        // These three keys are what the splash reads; password and is_login are varied across the
        // tests.
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "login_account", "13800000000");
        SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "password", password);
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "is_login", loggedIn);
    }

    @Test
    public void withASavedAccountTheSplashLogsInAndOpensHome() {
        // The seeded password with is_login true, so the splash logs in by itself.
        saveAccount("123456", true);

        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        assertEquals(HomeActivity.class, nextScreen(guide));
        // account_name is saved from the server's answer for the seeded account.
        assertEquals("张三", SharedPreferencesUtil.getString3(guide, "account_name"));
    }

    @Test
    public void afterLoggingOutTheSplashOpensTheLoginScreen() {
        // With is_login false the saved password is not used.
        saveAccount("123456", false);

        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(LoginActivity.class, nextScreen(guide));
    }

    @Test
    public void aRefusedSavedLoginFallsBackToTheLoginScreen() {
        // A saved password the back end rejects: the server's refusal message is shown and the
        // login screen is opened.
        saveAccount("changed", true);

        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        assertEquals(LoginActivity.class, nextScreen(guide));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    private static LoginActivity typeLogin(String phone, String password) {
        // Builds the screen, types both fields and taps login without waiting; each test waits for
        // what it expects to see.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        return login;
    }

    @Test
    public void loggingInSavesTheAccountAndOpensHome() {
        LoginActivity login = typeLogin("13800000000", "123456");

        assertEquals(HomeActivity.class, nextScreen(login));
        assertEquals("13800000000", SharedPreferencesUtil.getString3(login, "login_account"));
        // LoginActivity finishes itself once home is opened.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        LoginActivity login = typeLogin("13800000000", "000000");

        TestSupport.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyPasswordIsNotSent() {
        LoginActivity login = typeLogin("13800000000", "");

        // The check is made on the device: the toast is already there without any wait, and no
        // screen follows.
        assertEquals(login.getString(R.string.please_input_pwd), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theHomeTabsSwitchAndTheButtonOpensAConsultation() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Fragments are found by their class name tag; InfoFragment is the one shown first.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(InfoFragment.class.getName()).isVisible());

        home.findViewById(R.id.tv_self).performClick();
        // Lets the fragment transaction started by the tap run before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(SelfFragment.class.getName()).isVisible());
        // Switching tabs hides InfoFragment rather than removing it.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(InfoFragment.class.getName()).isHidden());

        home.findViewById(R.id.tv_zx).performClick();
        // tv_zx opens the consultation screen directly.
        assertEquals(ZiXunActivity.class, shadowOf(shadowOf(home).getNextStartedActivity()).getIntentClass());
    }
}
