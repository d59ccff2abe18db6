/*
 * Robolectric tests of the settings screen and the password change screen against the backend
 * TestSupport sets up, with a user signed in. The @Before step keeps the BackendServer so tests
 * can read and edit its store, and it writes a file into the cache directory before settings
 * opens, so there is something to clear. Dialogs and started screens appear asynchronously, so
 * helpers wait for them: next only peeks at the started intent, leaving it for a later
 * getNextStartedActivity, and nextDialog waits for a dialog newer than one remembered before the
 * tap. The version check goes through the static ApiConfig.baseUrl, which one test points away and
 * then back.
 */
package com.garsano.faluzhushou.section.self.selfsetting;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.GuideActivity;
import com.garsano.faluzhushou.section.HomeActivity;
import com.garsano.faluzhushou.section.self.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings: cache, update check, About, logout; and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendServer backend;
    private SelfSettingActivity settings;

    @Before
    public void openSettings() throws IOException {
        backend = TestSupport.backend();
        TestSupport.signIn();
        // 4096 bytes in the cache directory make the size shown on the clear row something other
        // than 0K.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "x").toPath(), new byte[4096]);
        settings = Robolectric.buildActivity(SelfSettingActivity.class).setup().get();
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }

    private static Class<?> next(Activity from) {
        // peekNextStartedActivity leaves the intent queued, so the logout test can still take it
        // afterwards.
        TestSupport.waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(shadowOf(from).peekNextStartedActivity()).getIntentClass();
    }

    private static Dialog nextDialog(Dialog before) {
        // The progress dialog shown while the version is fetched is skipped, so the wait ends on
        // the answer dialog.
        TestSupport.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theCacheIsClearedAndTheVersionShownAndChecked() {
        assertEquals("1.0", text(settings.findViewById(R.id.tv_version)));
        assertFalse("0K".equals(text(settings.findViewById(R.id.tv_sex_info))));

        settings.findViewById(R.id.rl_clear).performClick();
        // The right button of the confirmation dialog performs the clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick();
        assertEquals("0K", text(settings.findViewById(R.id.tv_sex_info)));
        // With the cache now empty, a second tap shows only a toast and no dialog.
        settings.findViewById(R.id.rl_clear).performClick();
        assertEquals("暂无缓存，无需清除", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.rl_about).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("法律助手1.0版本", text(about.findViewById(R.id.tv_versions)));

        // Remembered so that nextDialog waits for the dialog this tap opens, not an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.rl_version).performClick();
        assertEquals("当前已是最新版本", text(nextDialog(before).findViewById(R.id.content)));

        ApiConfig.baseUrl = "http://localhost:1/";   // the server can't be reached
        before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.rl_version).performClick();
        assertEquals("获取版本信息失败，请稍后再试", text(nextDialog(before).findViewById(R.id.content)));
        // Restored from the resource so the later check reaches the backend again.
        ApiConfig.baseUrl = settings.getString(R.string.base_url);

        // Raising the stored version to 1.1, above the installed 1.0, makes the check offer an
        // update with the stored notes.
        backend.store().find("appVersions", "id", "1").addProperty("version", "1.1");
        before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.rl_version).performClick();
        Dialog update = nextDialog(before);
        assertEquals("首个版本", text(update.findViewById(R.id.tvDlgContent)));
        update.findViewById(R.id.btnConfirm).performClick();
        // Confirming starts an activity whose data is the download address.
        assertEquals("http://localhost:8686/files/faluzhushou-1.0.apk", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void loggingOutEndsTheSessionAndHomeOpensTheLoginScreen() {
        // The token is taken before logout so the server side can be checked after it.
        String token = SharedPreferencesUtil.getString3(RuntimeEnvironment.getApplication(), "token");
        // Home is already running, so the intent that logout starts can be delivered to it.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        settings.findViewById(R.id.tv_login_out).performClick();
        assertEquals(HomeActivity.class, next(settings));
        assertTrue(settings.isFinishing());
        assertNull(backend.store().userForToken(token));
        // The default passed is true, so false here proves the flag was written, not just absent.
        assertFalse(SharedPreferencesUtil.getBoolean2(settings, "is_login", true));

        // Delivering the settings' intent as a new intent makes the running home open the login
        // screen and finish itself; this call takes the intent that next only peeked at.
        home.newIntent(shadowOf(settings).getNextStartedActivity());
        assertEquals(LoginActivity.class, next(home.get()));
        assertTrue(home.get().isFinishing());
    }

    private static String change(ChangePasswordActivity screen, String old, String password, String again) {
        // Cleared so the wait below stops on the answer to this submission, not on an earlier
        // toast.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.et_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_sure_pwd)).setText(again);
        screen.findViewById(R.id.tv_sure).performClick();
        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theNewPasswordIsTakenAtTheNextStart() {
        settings.findViewById(R.id.rl_change_pwd).performClick();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        assertEquals("修改成功", change(screen, "123456", "654321", "654321"));
        assertTrue(screen.isFinishing());
        assertEquals("654321", backend.store().find("users", "id", "1").get("password").getAsString());
        // Starting again through GuideActivity leads to HomeActivity rather than the login screen,
        // so the stored session still holds after the change.
        assertEquals(HomeActivity.class, next(Robolectric.buildActivity(GuideActivity.class).setup().get()));
    }

    @Test
    public void aWrongOldOrABadNewPasswordIsRefused() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        assertEquals("原密码错误", change(screen, "111111", "654321", "654321"));
        // A five-character new password is refused with the length hint, while six characters
        // passed in the test above.
        assertEquals(screen.getString(R.string.no_length_pwd_hint), change(screen, "123456", "65432", "65432"));
        assertEquals(screen.getString(R.string.no_again_pwd_hint), change(screen, "123456", "654321", "654322"));
        // The screen stays open through all three refusals, and the server keeps the old password.
        assertFalse(screen.isFinishing());
        assertEquals("123456", backend.store().find("users", "id", "1").get("password").getAsString());
    }
}
