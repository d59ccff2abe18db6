/*
 * Checks the video cache screen from download to deletion. downloadLecture opens lecture 407's
 * detail, taps download and builds the VideoCacheActivity that tap started. row lays out the list
 * so the first row's views can be read or tapped. cached names the file a finished download should
 * occupy, and served fetches the same video from the backend's video/download endpoint so the file
 * can be compared byte for byte. setUp clears every LocalVideoBean row before each test.
 */
package com.garsano.faluzhushou.section.self;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garsano.faluzhushou.App;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.VideoActivity;
import com.garsano.faluzhushou.section.entity.LocalVideoBean;
import com.garsano.faluzhushou.section.info.falujiangtang.JTDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video cache (我的缓存): a lecture's download, played and deleted, and a paused one resumed. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

    /**
     * The local file name and the download request are both derived from this address.
     */
    private static final String VIDEO = "http://localhost:8686/files/video_407.mp4";

    @Before
    public void setUp() {
        TestSupport.backend();
        TestSupport.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each row is deleted by its id, so no download left by an earlier test appears in the
        // list.
        for (Object row : App.getDatabase().query(LocalVideoBean.class, null, null)) {  // the database outlives each test
            App.getDatabase().delete(LocalVideoBean.class, new String[]{String.valueOf(((LocalVideoBean) row).getId())});
        }
    }

    /** Opens the lecture, taps download, and opens the cache screen it starts. */
    static VideoCacheActivity downloadLecture() {
        JTDetailActivity detail = Robolectric.buildActivity(JTDetailActivity.class,
                new Intent().putExtra("videoId", "407")).setup().get();
        // The download tap waits until the lecture's title has text, so it is not made before the
        // detail has loaded.
        TestSupport.waitFor("the lecture", () -> ((TextView) detail.findViewById(R.id.tv_ask_title)).length() > 0);
        detail.findViewById(R.id.download).performClick();
        return Robolectric.buildActivity(VideoCacheActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    static View row(VideoCacheActivity cache, int id) {
        RecyclerView rv = (RecyclerView) cache.findViewById(R.id.recycler_view);
        // A RecyclerView creates no view holders until it is measured and laid out; the fixed 1080
        // by 2000 size makes it bind position 0, so the lookup below does not return null. It runs
        // on every call, so the row reflects its current state.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 2000);
        // Only the first row is read; each test here has a single download.
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    static String rowText(VideoCacheActivity cache, int id) {
        return ((TextView) row(cache, id)).getText().toString();
    }

    static File cached() {
        // The finished file sits in faluzhushou/video on external storage, under the name
        // LocalVideoBean.getLocalName derives from the URL.
        return new File(new File(Environment.getExternalStorageDirectory(), "faluzhushou/video"), LocalVideoBean.getLocalName(VIDEO));
    }

    /** The video's bytes as the stand-in serves them to the app. */
    static byte[] served() throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8686/video/download").openConnection();
        post.setDoOutput(true);
        // The form body is key= followed by the video URL.
        post.getOutputStream().write(("key=" + VIDEO).getBytes("UTF-8"));
        try (InputStream in = post.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void aDownloadedLectureIsListedPlayedAndDeleted() throws IOException {
        VideoCacheActivity cache = downloadLecture();
        assertEquals("子女抚养费的标准是什么", rowText(cache, R.id.title_name));
        // Before any tap the row reads 点击下载 (tap to download); the first tap on frag_main starts
        // the download, and the second, once it is finished, plays the file.
        assertEquals("点击下载", rowText(cache, R.id.progress_status));

        row(cache, R.id.frag_main).performClick();
        // video_status becoming visible marks the download as finished, so the byte comparison
        // waits for it.
        TestSupport.waitFor("the download", () -> row(cache, R.id.video_status).getVisibility() == View.VISIBLE);
        assertArrayEquals(served(), Files.readAllBytes(cached().toPath()));

        row(cache, R.id.frag_main).performClick();
        Intent play = shadowOf(cache).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The player is given the local absolute path, not the network URL.
        assertEquals(cached().getAbsolutePath(), play.getStringExtra("url"));

        row(cache, R.id.tv_delete).performClick();
        // tvDlgLeft confirms the delete dialog. After it, the file, the list row and the database
        // row are all gone, and data_error shows the empty state.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgLeft).performClick();
        assertFalse(cached().exists());
        assertEquals(0, ((RecyclerView) cache.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cache.findViewById(R.id.data_error).getVisibility());
        assertTrue(App.getDatabase().query(LocalVideoBean.class, null, null).isEmpty());
    }

    @Test
    public void aPausedDownloadResumesFromTheBytesItHas() throws IOException {
        byte[] whole = served();
        // The partial file is written under the name a resumed download is expected to use: the
        // finished file's name followed by the hash code of its full path, in the app's external
        // cache directory. It holds the first 100000 bytes of the real video.
        File partial = new File(App.getInstance().getExternalCacheDir(), cached().getName() + cached().getPath().hashCode());
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(whole, 0, 100000);
        }
        // A progress of 30 is stored under the file name, and the row is then expected to show 已暂停
        // (paused) and 30% before any tap.
        SharedPreferencesUtil.putInt(RuntimeEnvironment.getApplication(), cached().getName(), 30);

        VideoCacheActivity cache = downloadLecture();
        assertEquals("已暂停", rowText(cache, R.id.progress_status));
        assertEquals("30%", rowText(cache, R.id.progress_value));
        row(cache, R.id.frag_main).performClick();
        TestSupport.waitFor("the rest", () -> row(cache, R.id.video_status).getVisibility() == View.VISIBLE);
        // The result must equal the whole video, so the rest was added after the first 100000
        // bytes without repeating any of them.
        assertTrue(Arrays.equals(whole, Files.readAllBytes(cached().toPath())));
    }
}
