/*
 * Opens each kind of record from DetailActivity's list, follows the screens it starts, and checks
 * what each one shows, all against the seeded evidence records. signIn resets the store, signs the
 * seeded account in, sets the operate_evidence flag and prepares storage before any screen is
 * built. tapRow builds the list, lays it out, taps a view in its only row and returns the Intent
 * that was started. Most tests then build that screen, confirm the download prompt and follow the
 * next Intent to a picture preview, an audio player or a video viewer. Flags 0 to 3 pick the
 * letter, picture, recording and video lists.
 */
package com.galsavan.cloud.evidence;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsavan.cloud.liverecord.ActAudioPlay;
import com.galsavan.cloud.net.NetDownloadEvidFile;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.section.info.zhengjuliucun.DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A record's file and letter, opened from the user's evidence list. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceFilesTest {

    private Store store;

    @Before
    public void signIn() throws Exception {
        store = TestSupport.backend().store();
        TestSupport.signIn();
        // Stored before any screen exists, so every screen reads it from its first creation.
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "operate_evidence", true);
        oneSdCard();
    }

    /**
     * peekNextStartedActivity only looks, which lets the wait poll; getNextStartedActivity then
     * takes the Intent, so a later call sees the screen started after it.
     */
    private static Intent next(android.app.Activity activity) {
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the list of a kind (the only row is the seeded one) and taps the row's view. */
    private static Intent tapRow(int flag, int view) {
        // flag selects the record kind the list shows; each test passes its own value together
        // with review set to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("flag", flag).putExtra("review", true);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        android.support.v7.widget.RecyclerView list = detail.findViewById(R.id.recycler_view);
        // The adapter count reaches 1 once the seeded record's answer has arrived.
        TestSupport.waitFor("the list", () -> list.getAdapter().getItemCount() == 1);
        // Without an explicit measure and layout the RecyclerView would create no row views, and
        // getChildAt(0) would return null; 1080 by 1920 pixels is enough room for the single row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(view).performClick();
        return next(detail);
    }

    /**
     * A device has one SD card, Robolectric one per test: every test here gets the one the module
     * took its download folder from (a static), and the FileProvider forgets the roots it read.
     */
    public static void oneSdCard() throws Exception {
        // Code that checks the external storage state sees it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage root is the folder three levels above the download path; for a path such as
        // /sd/a/b/c it would be /sd, so the static path each test starts from falls inside this
        // run's storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(NetDownloadEvidFile.EVIDENCE_DOWNLOAD_FILE_PATH).getParentFile().getParentFile().getParentFile().toPath());
        // sCache is a private static field, so it is opened through reflection and read with a
        // null instance; once it is cleared, the next FileProvider lookup builds its roots again
        // from the storage set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Off Wi-Fi the module asks before downloading: the user goes on. */
    public static void confirmDownload() {
        // Waits for a dialog that actually holds btnOk, since the latest dialog could be another
        // dialog without that button.
        TestSupport.waitFor("the download prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void aPictureIsDownloadedAndPreviewed() {
        // Flag 1 lists pictures; tapping the row opens EvidencePlayActivity.
        Intent play = tapRow(1, R.id.rl_item);
        assertEquals(EvidencePlayActivity.class.getName(), play.getComponent().getClassName());
        EvidencePlayActivity player = Robolectric.buildActivity(EvidencePlayActivity.class, play).setup().get();
        // The download only goes ahead after the prompt is confirmed, so next() would time out
        // without this.
        confirmDownload();
        Intent preview = next(player);
        assertEquals(ImagePreviewAct.class.getName(), preview.getComponent().getClassName());
        // The first path in patchArray names the downloaded file, which must have content.
        assertTrue(new File(preview.getStringArrayExtra("patchArray")[0]).length() > 0);
        ImagePreviewAct shown = Robolectric.buildActivity(ImagePreviewAct.class, preview).setup().get();
        // Runs the pending main looper work so the ViewPager builds its first page.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup page = (android.view.ViewGroup) ((android.view.ViewGroup) shown.findViewById(R.id.viewPager)).getChildAt(0);
        // Each page keeps its ImageView in its tag, and the drawable's intrinsic width shows that
        // the seeded picture was decoded into it.
        assertEquals(160, ((ImageView) page.getTag()).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aRecordingPlaysPausesSeeksAndChangesVolume() {
        EvidencePlayActivity player = Robolectric.buildActivity(EvidencePlayActivity.class, tapRow(2, R.id.rl_item)).setup().get();
        confirmDownload();
        Intent audio = next(player);
        assertEquals(ActAudioPlay.class.getName(), audio.getComponent().getClassName());
        // ShadowMediaPlayer needs media info for a data source before that source is played; this
        // gives a 2000 ms length and no preparation delay, which the screen shows as 0:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActAudioPlay play = Robolectric.buildActivity(ActAudioPlay.class, audio).setup().get();
        assertEquals("xjly20240302101503", ((TextView) play.findViewById(R.id.text_view_file_name)).getText().toString());
        assertEquals("0:02", ((TextView) play.findViewById(R.id.text_view_file_time)).getText().toString());

        // Playback is already running after setup, so the first tap pauses it and the second tap
        // resumes it.
        play.findViewById(R.id.button_paly_pause).performClick();
        assertEquals("暂停", ((TextView) play.findViewById(R.id.text_view_state)).getText().toString());
        play.findViewById(R.id.button_paly_pause).performClick();
        assertEquals("播放中", ((TextView) play.findViewById(R.id.text_view_state)).getText().toString());

        SeekBar progress = play.findViewById(R.id.seek_bar_schedule);
        // Calls the listener directly with fromUser true; progress 1 is shown as 0:01, so the
        // progress is counted in seconds.
        shadowOf(progress).getOnSeekBarChangeListener().onProgressChanged(progress, 1, true);
        assertEquals("0:01", ((TextView) play.findViewById(R.id.text_view_paly_time)).getText().toString());

        SeekBar volume = play.findViewById(R.id.seek_bar_volume);
        // Moving the volume bar to 5 sets the music stream's volume to 5.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 5, true);
        assertEquals(5, ((AudioManager) play.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aVideoIsDownloadedAndHandedToAPlayer() {
        EvidencePlayActivity player = Robolectric.buildActivity(EvidencePlayActivity.class, tapRow(3, R.id.rl_item)).setup().get();
        confirmDownload();
        Intent video = next(player);
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
    }

    @Test
    public void aRecordWhoseFileIsMissingSaysSo() {
        // Points the seeded record with evidId 1 at a file the back end does not have, so the
        // download fails.
        store.find("cloudEvids", "evidId", "1").addProperty("file", "/files/gone.jpg");
        EvidencePlayActivity player = Robolectric.buildActivity(EvidencePlayActivity.class, tapRow(1, R.id.rl_item)).setup().get();
        confirmDownload();
        TestSupport.waitFor("the refusal", () -> "获取证据数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void theLetterShowsItsImage() {
        // The letter opens from the row's tv_status view rather than from the whole row.
        Intent intent = tapRow(0, R.id.tv_status);
        assertEquals(EvidenceLetterActivity.class.getName(), intent.getComponent().getClassName());
        EvidenceLetterActivity letter = Robolectric.buildActivity(EvidenceLetterActivity.class, intent).setup().get();
        confirmDownload();
        ImageView image = letter.findViewById(R.id.image_view_pic);
        TestSupport.waitFor("the letter", () -> image.getDrawable() != null);
        // The image view holds the letter's image once it has been downloaded and decoded; 300 is
        // the width expected of it.
        assertEquals(300, image.getDrawable().getIntrinsicWidth());
    }
}
