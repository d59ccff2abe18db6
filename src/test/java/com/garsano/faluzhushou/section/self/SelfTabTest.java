package com.garsano.faluzhushou.section.self;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.HomeActivity;
import com.garsano.faluzhushou.section.WebViewActivity;
import com.garsano.faluzhushou.section.self.selfcollect.SelfCollectActivity;
import com.garsano.faluzhushou.section.self.selfinfo.SelfInfoActivity;
import com.garsano.faluzhushou.section.self.selfnote.NoteActivity;
import com.garsano.faluzhushou.section.self.selfsetting.SelfSettingActivity;
import com.garsano.faluzhushou.section.self.selftest.MyTestActivity;
import com.garsano.faluzhushou.section.self.selfzjgl.SelfZhenJuGuanLiActivity;
import com.garsano.faluzhushou.section.self.selfzx.SelfZiXunActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab of the home screen: the account, its rows, the avatar and the two web pages. */
@RunWith(RobolectricTestRunner.class)
public class SelfTabTest {

    private BackendServer backend;

    @Before
    public void startBackend() {
        backend = TestSupport.backend();
    }

    /** Home after the login, switched to the "me" tab. */
    private static HomeActivity openTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_self).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static SelfFragment tab(HomeActivity home) {
        return (SelfFragment) home.getSupportFragmentManager().findFragmentByTag(SelfFragment.class.getName());
    }

    private static Intent click(HomeActivity home, int id) {
        tab(home).getView().findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theTabShowsTheAccountAndEachRowOpensItsScreen() {
        TestSupport.signIn();
        SharedPreferencesUtil.putInt(RuntimeEnvironment.getApplication(), "push_msg_unread_count", 2);
        HomeActivity home = openTab();

        assertEquals("张三", ((TextView) home.findViewById(R.id.tv_self_image)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_new_msg).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.self_check).getVisibility());
        int[] rows = {R.id.rl_self_info, R.id.rl_self_zjgl, R.id.rl_self_zx, R.id.rl_self_setting,
                R.id.rl_self_collect, R.id.rl_self_test, R.id.title_right_iv, R.id.self_cache};
        Class<?>[] screens = {SelfInfoActivity.class, SelfZhenJuGuanLiActivity.class, SelfZiXunActivity.class,
                SelfSettingActivity.class, SelfCollectActivity.class, MyTestActivity.class, NoteActivity.class,
                VideoCacheActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], shadowOf(click(home, rows[i])).getIntentClass());
        }
    }

    @Test
    public void anAccountWithoutReviewRightsSeesNoReviewRowAndNoBadge() {
        backend.store().find("users", "id", "1").addProperty("audit", false);
        TestSupport.signIn();
        HomeActivity home = openTab();

        assertEquals(View.GONE, home.findViewById(R.id.self_check).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_new_msg).getVisibility());
    }

    @Test
    public void thePagesAreOpenedWithTheSessionsToken() throws IOException {
        TestSupport.signIn();
        HomeActivity home = openTab();
        String token = SharedPreferencesUtil.getString3(home, "token");
        String[] rows = {"htmlInstitution/index", "saveEvidence/index"};
        int[] ids = {R.id.self_work, R.id.self_check};
        String[] shown = {"执业律师", "张三"};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = click(home, ids[i]);
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            android.webkit.WebView web = (android.webkit.WebView)
                    ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.wvContent)).getView();

            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(page.getString(R.string.base_url) + rows[i], url);
            assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("accessToken"));
            assertTrue(get(url, token).contains(shown[i]));
        }
    }

    /** The page as the web view asks for it. */
    private static String get(String url, String token) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setRequestProperty("accessToken", token);
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** A picture file on the card, as the camera or the album leaves it. */
    private static File picture(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the avatar and picks the sheet's item; returns the picker's intent. */
    private static Intent pick(HomeActivity home, int item) {
        home.findViewById(R.id.img_logo).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.ll_sheet_items)).getChildAt(item).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private void assertUploaded(HomeActivity home) {
        TestSupport.waitFor("the upload", () -> !SharedPreferencesUtil.getString3(home, "account_url").isEmpty());
        String url = SharedPreferencesUtil.getString3(home, "account_url");
        assertTrue(url.startsWith("/files/"));
        JsonObject user = backend.store().find("users", "id", "1");
        assertEquals(url, user.get("portrait").getAsString());
    }

    @Test
    public void anAlbumPictureBecomesTheAvatarAfterThePermissionsAreGranted() throws IOException {
        TestSupport.signIn();
        HomeActivity home = openTab();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        home.findViewById(R.id.img_logo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        tab(home).onRequestPermissionsResult(100, permissions, new int[]{0, 0});

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ((ViewGroup) sheet.findViewById(R.id.ll_sheet_items)).getChildAt(1).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        File file = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/me.png"));
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        assertUploaded(home);
    }

    @Test
    public void aCameraPictureBecomesTheAvatar() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the host has no media scanner to turn the file address into a content one: it goes as it is
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestSupport.signIn();
        HomeActivity home = openTab();

        Intent camera = pick(home, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

        assertUploaded(home);
    }
}
