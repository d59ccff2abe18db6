/*
 * Drives each evidence-collecting flow end to end under Robolectric. A test opens DetailActivity
 * with a kind flag, clicks collect, builds whichever screen was started for a result from that
 * same intent, feeds it fake camera, microphone, dialer or location input, and then checks two
 * things: the records the screen sent to the backend store, and the list DetailActivity shows once
 * the screen's result is replayed to it. The helpers have to be called in flow order: collect,
 * then opened, then comesBack while the screen runs, then handedBack last. The tests share the
 * backend field and Robolectric's static shadow state, such as the latest dialog, the latest toast
 * and the audio source.
 */
package com.garsano.faluzhushou.section.info.zhengjuliucun;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavan.cloud.act.Enotary;
import com.galsavan.cloud.call.PhoneRecordAct;
import com.galsavan.cloud.call.RelatePhoneNumberAct;
import com.galsavan.cloud.liverecord.ActLiveRecord;
import com.galsavan.cloud.liverecord.RecordAct;
import com.galsavan.cloud.picture.ActMobilePhonePhotograph;
import com.galsavan.cloud.picture.TakePhotoActivity;
import com.galsavan.cloud.picture.TakePhotoPreviewActivity;
import com.galsavan.cloud.video.LivePublisherActivity;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Collecting evidence through the module from DetailActivity's "collect" (flag: 0 call, 1 photo,
 * 2 live audio, 3 live video): each capture screen against the stand-in's cloud, and its result
 * saved to the user's list. The device's camera, microphone, dialer and location are Android's
 * shadows, fed here.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectEvidenceTest {

    /**
     * Replaced in every setUp; tests query its store for the records the screens registered, keyed
     * by fileName, fileId, streamId or phone.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, and each test has its own storage folder
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it has to be made accessible before get(null)
        // can read it.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        backend = TestSupport.backend();
        TestSupport.signIn();
        // Storage is reported mounted so that screens writing under external storage, such as the
        // GZYInfoFile/pictures folder that shootWithCameraApp fills, find it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // All runtime permissions the flows touch are granted up front on the shadow application,
        // so no screen stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix (Geocoder gives no address for it). */
    private static void locate() {
        // Tests that need a place call this before the screen opens, and their records are then
        // expected to carry latitude 39.9.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        // The shadow manager passes the fix to its registered listeners and keeps it as the last
        // known location.
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /**
     * The intent carries only the flag extra, and setup runs create, start and resume before the
     * click. For flags 0 and 3 the click starts the capture screen directly; for flags 1 and 2 it
     * shows a choice list that collect(flag, way) answers.
     */
    private static DetailActivity collect(int flag) {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("flag", flag)).setup().get();
        detail.findViewById(R.id.tv_collect).performClick();
        return detail;
    }

    /** Photos and recordings: the way picked in collect's list (0 the module saves, else captures only). */
    private static DetailActivity collect(int flag, int way) {
        DetailActivity detail = collect(flag);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, way, way);
        return detail;
    }

    /** The screen `from` started for a result, created from that intent. */
    private static <T extends Activity> ActivityController<T> opened(Activity from, Class<T> type) {
        // Waits for a start-for-result and then takes it off the queue, so a later call sees the
        // next one. The same intent builds the screen, which lets a later receiveResult with
        // screen.getIntent() match the caller's pending request.
        TestSupport.waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type, shadowOf(intent).getIntentClass());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** `caller` is paused while `screen` (an intent it started) runs, then gets its result and resumes. */
    private static void comesBack(ActivityController<?> caller, Intent screen, int code, Intent data) {
        // Pausing first mirrors the real lifecycle, in which the caller is in the background while
        // the other screen runs, so the caller's onActivityResult runs before its onResume.
        caller.pause();
        shadowOf(caller.get()).receiveResult(screen, code, data);
        caller.resume();
    }

    /** The module's screen closes and DetailActivity saves its result; the list's titles, newest first. */
    private static List<String> handedBack(DetailActivity detail, Activity screen) {
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        // The count is taken before the result is delivered; the wait below then needs exactly one
        // new row.
        int before = list.getAdapter().getItemCount();
        screen.finish();
        // Replays the screen's own result code and data to DetailActivity against the intent that
        // started the screen.
        shadowOf(detail).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        TestSupport.waitFor("the evidence listed", () -> list.getAdapter().getItemCount() == before + 1);
        // A list that is never laid out has no child views. Measuring it 480 wide and up to 4000
        // tall, then laying it out, binds the rows so their titles can be read in display order.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_head_title)).getText().toString());
        }
        return titles;
    }

    /** One shot through the system camera, which the screen opens again after it; the shot's name. */
    private static String shootWithCameraApp(ActivityController<ActMobilePhonePhotograph> screen) throws Exception {
        // Takes the pending camera request; the helper expects the screen to start the system
        // camera as soon as it opens.
        Intent camera = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the shot where the FileProvider uri points
        String name = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // Plays the camera app's part by writing an 8×8 JPEG to the file the uri stands for, in
        // the pictures folder under external storage.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "GZYInfoFile/pictures/" + name))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A camera app returns RESULT_OK with no data when it writes to EXTRA_OUTPUT, so null is
        // passed.
        comesBack(screen, camera, Activity.RESULT_OK, null);
        TestSupport.waitFor("the camera again", () -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null);
        // Cancelling the second camera request ends the loop; the screen must then be finishing,
        // and its result is left for handedBack.
        comesBack(screen, shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.get().isFinishing());
        return name;
    }

    @Test
    public void aPhotoIsRegisteredWithItsPlaceSavedAndListed() throws Exception {
        locate();
        DetailActivity detail = collect(1, 0);
        ActivityController<ActMobilePhonePhotograph> screen = opened(detail, ActMobilePhonePhotograph.class);
        String name = shootWithCameraApp(screen);
        // The toast is read right after the shot, before the result is handed back, so it comes
        // from the photo screen.
        assertEquals("存证成功", ShadowToast.getTextOfLatestToast());
        // Looks up the record by the shot's file name; its latitude string is the one set by
        // locate.
        assertEquals("39.9", backend.store().find("cloudFiles", "fileName", name).get("latitude").getAsString());
        assertEquals(name, handedBack(detail, screen.get()).get(0));
    }

    @Test
    public void aPhotoOnlyTakenIsSavedThroughTheFormUploadAndListed() throws Exception {
        locate();
        DetailActivity detail = collect(1, 1);
        ActivityController<ActMobilePhonePhotograph> screen = opened(detail, ActMobilePhonePhotograph.class);
        String name = shootWithCameraApp(screen);
        // With way 1, the stored record for the shot has no evidId field.
        assertFalse(backend.store().find("cloudFiles", "fileName", name).has("evidId"));
        assertEquals(name, handedBack(detail, screen.get()).get(0));
    }

    /**
     * Replaces Camera.takePicture for the one test configured with it. The shutter and raw
     * callbacks are ignored, and the jpeg callback is called at once with a 40×30 JPEG and a null
     * camera.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private void shoot(TakePhotoActivity camera) {
        // Takes the record count before the click, so the wait below only ends once this shot has
        // added a record.
        int registered = backend.store().list("cloudFiles").size();
        camera.findViewById(R.id.btn_take_picture).performClick();
        // The wait also needs the progress bar gone, so a second shot does not begin while the
        // first one's upload is still in progress.
        TestSupport.waitFor("the shot registered", () -> backend.store().list("cloudFiles").size() > registered
                && camera.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    @Test
    @Config(shadows = JpegCamera.class)
    public void inAppShotsAreRegisteredAndADeletedOneIsLeftOut() throws Exception {
        locate();
        DetailActivity detail = collect(1, 2);
        TakePhotoActivity camera = opened(detail, TakePhotoActivity.class).get();
        // The camera view's first child is the SurfaceView whose holder the screen listens to.
        SurfaceView surface = (SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_view)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
        // Robolectric never creates a surface, so the test calls surfaceCreated on every
        // registered callback itself. It iterates over a copy so that callbacks which add or
        // remove themselves cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shoot(camera);
        shoot(camera);

        // Opens the preview of the shots, deletes the one it shows after confirming the dialog,
        // and replays the preview's result to the camera screen before backing out of it.
        camera.findViewById(R.id.iv_show_picture).performClick();
        TakePhotoPreviewActivity preview = opened(camera, TakePhotoPreviewActivity.class).get();
        preview.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        preview.onBackPressed();
        shadowOf(camera).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        camera.onBackPressed();

        // The camera screen's result holds a JSON string under DATA_FOR_CAMERA_PREVIEW whose data
        // array lists the shots that are kept.
        JSONObject shot = new JSONObject(shadowOf(camera).getResultIntent().getStringExtra(Enotary.DATA_FOR_CAMERA_PREVIEW))
                .getJSONArray("data").getJSONObject(0);
        // Two shots minus one deleted leaves one entry, and it must carry fileId "1" and a file
        // that still exists on disk.
        assertEquals(1, new JSONObject(shadowOf(camera).getResultIntent().getStringExtra(Enotary.DATA_FOR_CAMERA_PREVIEW)).getJSONArray("data").length());
        assertEquals("1", shot.getString("fileId"));
        assertTrue(new File(shot.getString("filePath")).exists());
        assertEquals(new File(shot.getString("filePath")).getName(), handedBack(detail, camera).get(0));
    }

    /** Two seconds from the microphone through the record screen; the recorder. */
    private static RecordAct record(ActivityController<ActLiveRecord> screen) {
        // the microphone delivers 20 ms blocks in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Each read sleeps 20 ms, so two seconds of recording take about a hundred
                    // reads in real time.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = offset; i < offset + size; i++) {
                    // Fills the buffer with a repeating non-zero pattern and reports the full size
                    // as read.
                    data[i] = (byte) (i * 7);
                }
                return size;
            }
        });
        // Clicking record starts RecordAct for a result, and the helper opens it from that intent.
        screen.get().findViewById(R.id.relative_layout_record).performClick();
        RecordAct recorder = opened(screen.get(), RecordAct.class).get();
        // Advancing the main looper two seconds lets the recorder's timer tick, so its label reads
        // 00:00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", ((TextView) recorder.findViewById(R.id.text_view_time)).getText().toString());
        recorder.findViewById(R.id.button_end_record).performClick();
        // RecordAct's result goes back to the record screen, which must then set its own result
        // before this returns.
        comesBack(screen, recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        TestSupport.waitFor("the record handed back", () -> shadowOf(screen.get()).getResultIntent() != null);
        return recorder;
    }

    @Test
    public void aLiveRecordingIsCompletedWithItsDigestSavedAndListed() throws Exception {
        locate();
        DetailActivity detail = collect(2, 0);
        ActivityController<ActLiveRecord> screen = opened(detail, ActLiveRecord.class);
        // The recorder's filePath extra names the file; its base name is what the record and the
        // list title carry.
        String name = new File(record(screen).getIntent().getStringExtra("filePath")).getName();
        assertEquals("存证成功", ShadowToast.getTextOfLatestToast());
        // The stored duration matches the recorder's timer after the two seconds the looper was
        // advanced.
        assertEquals("00:00:02", backend.store().find("cloudFiles", "fileName", name).get("duration").getAsString());
        assertEquals(name, handedBack(detail, screen.get()).get(0));
    }

    @Test
    public void liveAudioWithNoFixWithinTheScanStartsWithoutAPlace() {
        // locate is not called here, so the scan that follows finds no fix.
        ActivityController<ActLiveRecord> screen = opened(collect(2, 0), ActLiveRecord.class);
        screen.get().findViewById(R.id.relative_layout_record).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the scan span passes with no fix
        // RecordAct still opens after the scan time passes, and the first record is stored with an
        // empty latitude.
        opened(screen.get(), RecordAct.class);
        assertEquals("", backend.store().find("cloudFiles", "fileId", "1").get("latitude").getAsString());
    }

    @Test
    public void aRecordingOnlyTakenIsSavedThroughTheFormUploadAndListed() throws Exception {
        locate();
        DetailActivity detail = collect(2, 1);
        ActivityController<ActLiveRecord> screen = opened(detail, ActLiveRecord.class);
        String name = new File(record(screen).getIntent().getStringExtra("filePath")).getName();
        assertEquals(name, handedBack(detail, screen.get()).get(0));
        // Unlike the capture-only photo, this recording's record does carry an evidId.
        assertTrue(backend.store().find("cloudFiles", "fileName", name).has("evidId"));
    }

    @Test
    public void theRecordScreenStopsWhenTheSystemClosesItAndRecordsNothingWithoutAKey() {
        locate();
        ActivityController<ActLiveRecord> screen = opened(collect(2, 0), ActLiveRecord.class);
        screen.get().findViewById(R.id.relative_layout_record).performClick();
        ActivityController<RecordAct> recorder = opened(screen.get(), RecordAct.class);
        String path = recorder.get().getIntent().getStringExtra("filePath");
        // Pausing, stopping and destroying without finish() is how the system tears a screen down;
        // a .txt file beside the .mp3 path must exist afterwards.
        recorder.pause().stop().destroy();   // not finished: the system closes it
        assertTrue(new File(path.replace(".mp3", ".txt")).exists());

        // Copies the recorder's intent but drops its key extra, to start a second RecordAct
        // without it.
        Intent keyless = new Intent(recorder.get().getIntent());
        keyless.removeExtra("key");
        // The first run's audio file is deleted first, so the check below can only see a file
        // written by the keyless run.
        new File(path).delete();
        assertTrue(Robolectric.buildActivity(RecordAct.class, keyless).setup().get().isFinishing());
        assertFalse(new File(path).exists());
    }

    /** From the call screen's bind prompt to the code sent for the number (the stand-in keeps it). */
    private RelatePhoneNumberAct askForCode(PhoneRecordAct calls, String phone) {
        // PhoneRecordAct opens with a dialog asking to bind a number, and its button starts the
        // bind screen for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_chanage_phone).performClick();
        Intent intent = shadowOf(calls).getNextStartedActivityForResult().intent;
        assertEquals(RelatePhoneNumberAct.class, shadowOf(intent).getIntentClass());
        RelatePhoneNumberAct bind = Robolectric.buildActivity(RelatePhoneNumberAct.class, intent).setup().get();
        TextView listTip = bind.findViewById(R.id.tv_tip_phone_list);
        // The tip is filled once the bound numbers arrive from the backend; for a new user it says
        // none are bound.
        TestSupport.waitFor("the bound numbers", () -> listTip.getText().length() > 0);
        assertEquals("您未曾绑定号码", listTip.getText().toString());
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText(phone);
        // The number and, later, the received code are typed into the same field, and the same
        // button first asks for a code and then submits it.
        bind.findViewById(R.id.btn_goto_relate).performClick();
        TextView inputTip = bind.findViewById(R.id.tv_tips_input);
        // The input tip switching to 验证码: shows that the code was sent and the field now expects
        // it.
        TestSupport.waitFor("the code asked for", () -> inputTip.getText().toString().equals("验证码:"));
        return bind;
    }

    private String sentCode(String phone) {
        // Reads the code the backend stored for the phone in its cloudSms collection.
        return backend.store().find("cloudSms", "phone", phone).get("code").getAsString();
    }

    @Test
    public void aCallIsPlacedAfterBindingAndItsRecordingListed() {
        DetailActivity detail = collect(0);
        ActivityController<PhoneRecordAct> screen = opened(detail, PhoneRecordAct.class);
        PhoneRecordAct calls = screen.get();
        RelatePhoneNumberAct bind = askForCode(calls, "13800000000");
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText(sentCode("13800000000"));
        bind.findViewById(R.id.btn_goto_relate).performClick();
        // A correct code makes the bind screen finish, and PhoneRecordAct then reports the bound
        // number.
        TestSupport.waitFor("the number bound", bind::isFinishing);
        assertEquals("13800000000", calls.getPhone());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (char digit : "01012345678".toCharArray()) {
            // The digit buttons are found by id 1235 plus the digit, so '0' clicks id 1235 and '8'
            // clicks id 1243.
            calls.findViewById(1235 + digit - '0').performClick();
        }
        calls.findViewById(R.id.btn_call).performClick();
        TestSupport.waitFor("the dialer", () -> shadowOf(calls).peekNextStartedActivityForResult() != null);
        Intent dial = shadowOf(calls).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Whatever digits were entered, the call intent dials this fixed number.
        assertEquals("tel:95105000", dial.getDataString());
        // Cancelling the dialer's result, then running eight seconds of main looper time, lets the
        // call screen finish its recording and set its result.
        comesBack(screen, dial, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        TestSupport.waitFor("the new recording", () -> shadowOf(calls).getResultIntent() != null);
        assertEquals("取证成功", ShadowToast.getTextOfLatestToast());
        String title = handedBack(detail, calls).get(0);
        // The new row's title is 电话录音 followed by fourteen digits and .wav.
        assertTrue(title, title.matches("电话录音\\d{14}\\.wav"));
    }

    @Test
    public void aWrongCodeBindsNothing() {
        PhoneRecordAct calls = opened(collect(0), PhoneRecordAct.class).get();
        RelatePhoneNumberAct bind = askForCode(calls, "13800000000");
        // Chooses whichever of the two six-digit strings differs from the sent code, so the entry
        // is always wrong.
        String wrong = sentCode("13800000000").equals("000000") ? "111111" : "000000";
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText(wrong);
        bind.findViewById(R.id.btn_goto_relate).performClick();

        TestSupport.waitFor("the refusal", () -> ShadowToast.showedToast("验证码错误,请重新输入!"));
        assertFalse(bind.isFinishing());
        assertEquals("", calls.getPhone());
        // No cloudPhones record may exist for the number after a refused code.
        assertEquals(0, backend.store().where("cloudPhones", p -> p.get("phone").getAsString().equals("13800000000")).size());
    }

    private static TextView recordButton(LivePublisherActivity video) {
        return video.findViewById(R.id.tv_video);
    }

    /** Starts the push on mobile data: the data-use warning is accepted. */
    private static void startPush(LivePublisherActivity video) {
        video.findViewById(R.id.button_start_and_stop).performClick();
        // The wait needs a dialog that actually has btnOk, so it only ends on the data-use
        // warning.
        TestSupport.waitFor("the data-use warning", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnOk) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The start/stop label switching to 结束录像 shows that the push has begun.
        assertEquals("结束录像", recordButton(video).getText().toString());
    }

    @Test
    public void aLiveVideoInHighQualityIsStoppedFinishedAndListed() throws Exception {
        locate();
        DetailActivity detail = collect(3);
        LivePublisherActivity video = opened(detail, LivePublisherActivity.class).get();
        // Picks the 720p bitrate from the bitrate menu before starting; the label reads 超清, and
        // the stream record's ratio is expected to be 720p.
        video.findViewById(R.id.tv_bitrate).performClick();
        video.findViewById(R.id.tv_bitrate_720p).performClick();
        assertEquals("超清", ((TextView) video.findViewById(R.id.tv_bitrate)).getText().toString());
        startPush(video);
        assertEquals("720p", backend.store().find("cloudStreams", "streamId", "live1").get("ratio").getAsString());
        // The status changes to pushing only after the screen tells the backend the push started,
        // so the test waits for it.
        TestSupport.waitFor("the push's start told", () -> "pushing".equals(backend.store().find("cloudStreams", "streamId", "live1").get("status").getAsString()));

        // under five seconds a stop is refused; the clock is the screen's own timer
        Thread.sleep(7000);
        // Runs the timer's posted updates so the screen sees the elapsed seconds before the stop
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        video.findViewById(R.id.button_start_and_stop).performClick();
        TestSupport.waitFor("the video finished", () -> shadowOf(video).getResultIntent() != null);
        assertEquals("录制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("开始录像", recordButton(video).getText().toString());
        String title = handedBack(detail, video).get(0);
        // The saved video's title is xjlx followed by fourteen digits and .flv.
        assertTrue(title, title.matches("xjlx\\d{14}\\.flv"));
    }

    @Test
    public void withoutALocationNoLiveVideoStarts() {
        // With location disabled, starting fails with a toast, no stream record is created, and
        // the label stays 开始录像.
        shadowOf(locationManager()).setLocationEnabled(false);
        LivePublisherActivity video = opened(collect(3), LivePublisherActivity.class).get();
        shadowOf(Looper.getMainLooper()).idle();
        video.findViewById(R.id.button_start_and_stop).performClick();

        assertEquals("定位启动失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals("开始录像", recordButton(video).getText().toString());
        assertEquals(0, backend.store().list("cloudStreams").size());
    }

    @Test
    public void aVideoWhoseTimeRunsOutEndsByItselfAndIsHandedBack() {
        // The app record's recording allowance is set to 0 before the screen opens, so the push
        // runs out of time as soon as it starts.
        backend.store().find("cloudApps", "appId", "fzzs2019").addProperty("allowRecordTime", 0);
        locate();
        LivePublisherActivity video = opened(collect(3), LivePublisherActivity.class).get();
        startPush(video);

        TestSupport.waitFor("the video finished", () -> shadowOf(video).getResultIntent() != null);
        assertEquals("开始录像", recordButton(video).getText().toString());
        // After running out, the screen shows its countdown layout, marks the stream finished and
        // sets a result, but does not finish itself.
        assertEquals(View.VISIBLE, video.findViewById(R.id.layout_count_down).getVisibility());
        assertEquals("finished", backend.store().find("cloudStreams", "streamId", "live1").get("status").getAsString());
        assertFalse(video.isFinishing());
    }
}
