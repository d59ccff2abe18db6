/*
 * Exercises the home screen's self tab with a signed-in session and the backend from TestSupport.
 * openTab builds HomeActivity, taps the tab and idles the main looper so the SelfFragment is
 * attached before tab() looks it up. click taps a view inside that fragment and returns the intent
 * it started, which the tests compare with the expected screen. The avatar test goes through a
 * bottom-sheet dialog, and answer writes a picture, returns it as an activity result and checks
 * the uploaded address in preferences and in the backend.
 */
package com.garsano.faluzhushou.section.self;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab of the home screen: the account, its rows, the avatar and the two web pages. */
@RunWith(RobolectricTestRunner.class)
public class SelfTabTest {

    /**
     * The same array is granted to the application and passed to onRequestPermissionsResult, so
     * the two stay in step.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private BackendServer backend;
    private HomeActivity home;

    @Before
    public void start() {
        backend = TestSupport.backend();
        openTab();
    }

    private void openTab() {
        TestSupport.signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_self).performClick();
        // Idling the main looper runs the work the click posted, such as the fragment transaction;
        // without it tab() could find no fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SelfFragment tab() {
        // The lookup uses SelfFragment's class name as the tag, so it returns null if the fragment
        // was added under any other tag.
        return (SelfFragment) home.getSupportFragmentManager().findFragmentByTag(SelfFragment.class.getName());
    }

    private Intent click(int id) {
        tab().getView().findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theTabShowsTheAccountAndEachRowOpensItsScreen() {
        // The count is stored and the tab rebuilt, so the new HomeActivity starts with two unread
        // messages and iv_new_msg is expected to be visible.
        SharedPreferencesUtil.putInt(home, "push_msg_unread_count", 2);
        openTab();

        assertEquals("张三", ((TextView) home.findViewById(R.id.tv_self_image)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_new_msg).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.self_check).getVisibility());
        // rows and screens are parallel arrays: the view at index i must open the activity at
        // index i, so a new row needs its screen at the same position.
        int[] rows = {R.id.rl_self_info, R.id.rl_self_zjgl, R.id.rl_self_zx, R.id.rl_self_setting,
                R.id.rl_self_collect, R.id.rl_self_test, R.id.title_right_iv, R.id.self_cache};
        Class<?>[] screens = {SelfInfoActivity.class, SelfZhenJuGuanLiActivity.class, SelfZiXunActivity.class,
                SelfSettingActivity.class, SelfCollectActivity.class, MyTestActivity.class, NoteActivity.class,
                VideoCacheActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i], shadowOf(click(rows[i])).getIntentClass());
        }
    }

    @Test
    public void aHomeRecreatedOnTheSelfTabShowsOnlyTheInfoTab() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.tv_self).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a configuration change would; the
        // restored SelfFragment is then expected to be hidden.
        home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab().isHidden());
    }

    @Test
    public void anAccountWithoutReviewRightsSeesNoReviewRowAndNoBadge() {
        // Clearing the stored user's audit flag and reopening the tab makes the backend answer for
        // an account without review rights.
        backend.store().find("users", "id", "1").addProperty("audit", false);
        openTab();

        assertEquals(View.GONE, home.findViewById(R.id.self_check).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_new_msg).getVisibility());
    }

    @Test
    public void thePagesAreOpenedWithTheSessionsToken() throws IOException {
        String token = SharedPreferencesUtil.getString3(home, "token");
        int[] rows = {R.id.self_work, R.id.self_check};
        String[] paths = {"htmlInstitution/index", "saveEvidence/index"};
        String[] shown = {"执业律师", "张三"};
        for (int i = 0; i < rows.length; i++) {
            // The click only records the intent, so it is replayed into a real WebViewActivity to
            // see what the page loads.
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, click(rows[i])).setup().get();
            // The layout holds a com.tencent.smtt.sdk WebView; getView gives the Android WebView
            // that Robolectric shadows, which records the last URL and its extra headers.
            WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.wvContent)).getView();

            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(page.getString(R.string.base_url) + paths[i], url);
            assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("accessToken"));
            // The page is also fetched directly with the same header, checking that the backend
            // answers it with the expected text: 执业律师 for the work page, the account's name for
            // the review page.
            HttpURLConnection asked = (HttpURLConnection) new URL(url).openConnection(); // as the web view asks
            asked.setRequestProperty("accessToken", token);
            try (Scanner in = new Scanner(asked.getInputStream(), "UTF-8")) {
                // The \A delimiter makes next() return the whole body as one string.
                assertTrue(in.useDelimiter("\\A").next().contains(shown[i]));
            }
        }
        // A page on another host is loaded too, and the test expects no accessToken header there.
        WebViewActivity elsewhere = Robolectric.buildActivity(WebViewActivity.class,   // another host gets no token
                WebViewActivity.createIntent(home, "http://elsewhere.example/")).setup().get();
        WebView other = (WebView) ((com.tencent.smtt.sdk.WebView) elsewhere.findViewById(R.id.wvContent)).getView();
        assertFalse(shadowOf(other).getLastAdditionalHttpHeaders().containsKey("accessToken"));
    }

    private Intent pick(int item) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_items)).getChildAt(item).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Leaves a picture where the camera or the album would, and answers the picker with it. */
    private void answer(Intent picker, File file, Intent result) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 40 PNG gives the app a real image file to decode and upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album result carries the file's Uri as data; the camera result is null and the
        // picture is found at the EXTRA_OUTPUT file instead.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, result);

        // account_url is empty until the upload's answer is stored, so a non-empty value marks the
        // upload as done.
        TestSupport.waitFor("the upload", () -> !SharedPreferencesUtil.getString3(home, "account_url").isEmpty());
        String url = SharedPreferencesUtil.getString3(home, "account_url");
        assertTrue(url.startsWith("/files/"));
        assertEquals(url, backend.store().find("users", "id", "1").get("portrait").getAsString());
    }

    @Test
    public void anAlbumOrCameraPictureBecomesTheAvatarOnceThePermissionsAreGranted() throws IOException {
        home.findViewById(R.id.img_logo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Request code 100 with two zero results, which is PERMISSION_GRANTED, tells the fragment
        // the user allowed both permissions.
        tab().onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, 0});
        Intent album = pick(1);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        answer(album, file, new Intent().setData(Uri.fromFile(file)));

        // Clearing account_url means the camera upload has to fill it again, so it is not mistaken
        // for the album upload.
        SharedPreferencesUtil.putString(home, "account_url", "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the host has no media scanner to turn the file address into a content one: it goes as it is
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.R;
        home.findViewById(R.id.img_logo).performClick();
        Intent camera = pick(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The picture is written to the path inside EXTRA_OUTPUT, which is exactly where the app
        // will read it.
        answer(camera, new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), null);
    }
}
