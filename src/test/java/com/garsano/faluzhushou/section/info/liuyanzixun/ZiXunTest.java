/*
 * Tests composing a consultation on ZiXunActivity against the test back end. The flow covers
 * choosing a type from the dialog, adding photos through PhotoSelectorActivity and viewing them in
 * GalleryActivity. It also covers setting urgency and submitting as public or private, checking
 * the stored record. Other tests cover refusing blank text, the five-photo cap and the
 * hold-to-talk button. setUp writes six small JPEG files and records their paths in
 * Pictures.PATHS. It then registers Pictures under the MediaStore authority, so the picker lists
 * those six files. Each submission is checked by reading the newest object in the back end's
 * consults.
 */
package com.garsano.faluzhushou.section.info.liuyanzixun;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.album.GalleryActivity;
import com.garsano.faluzhushou.general.widget.album.PhotoItemView;
import com.garsano.faluzhushou.general.widget.album.PhotoSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking a consultation: type, text, urgency, photos from the album picker, public or not. */
@RunWith(RobolectricTestRunner.class)
public class ZiXunTest {

    /** The device's pictures as MediaStore gives them: six files in one album. */
    public static class Pictures extends ContentProvider {
        /**
         * Filled by setUp before the provider is registered. It is static so the provider instance
         * Robolectric creates can read the paths.
         */
        static final String[] PATHS = new String[6];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds one row per path with "Camera" as the second value, whatever the uri or
            // selection. MatrixCursor rejects rows whose length differs from the column count, so
            // only a two-column projection fits.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path, "Camera"});
            }
            return cursor;
        }

        /**
         * Only query supplies data; the remaining operations return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private BackendServer backend;

    @Before
    public void signIn() throws IOException {
        backend = TestSupport.backend();
        TestSupport.signIn();
        // Each path names a real 8x8 JPEG in the app's files directory, so the image files exist
        // when the picker lists them.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 0; i < Pictures.PATHS.length; i++) {
            File file = new File(dir, "IMG_" + i + ".jpg");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
            Pictures.PATHS[i] = file.getPath();
        }
        // Registered after the paths are set, so the first query already returns all six files.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
    }

    /** Opens the screen and picks the question type at the given row of the type list. */
    public static ZiXunActivity openAndChooseType(int row) {
        ZiXunActivity screen = Robolectric.buildActivity(ZiXunActivity.class).setup().get();
        // The type list is an AlertDialog that appears after setup, so the test waits for it
        // before clicking the given row.
        TestSupport.waitFor("the type list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(types.getListView()).performItemClick(row);
        // Idling the main looper runs any work the type choice posted before the screen is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void clickSheetItem(int index) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((LinearLayout) sheet.findViewById(R.id.ll_sheet_items)).getChildAt(index).performClick();
    }

    /** Adds photos through the album picker: the grid's add cell, the sheet, the picker's checks. */
    private static void pickPhotos(ZiXunActivity screen, int... rows) {
        GridView grid = screen.findViewById(R.id.noScrollgridview);
        // The last cell of the grid is the add cell, so its position is the count minus 1.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        // The second sheet item starts the picker for a result, and that request is taken from the
        // shadow.
        clickSheetItem(1);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, request).setup().get();
        GridView photos = picker.findViewById(R.id.gv_photos_ar);
        // The picker lists the device photos asynchronously; the wait ends once all six are shown.
        TestSupport.waitFor("the device's photos", () -> photos.getAdapter().getCount() == Pictures.PATHS.length);
        for (int row : rows) {
            ((PhotoItemView) photos.getAdapter().getView(row, null, photos)).checkBox.performClick();
        }
        picker.findViewById(R.id.ly_right_lh).performClick();
        // The picker's result code and Intent are handed back to the screen by hand through
        // receiveResult.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(ZiXunActivity screen, String text, boolean open) {
        ((EditText) screen.findViewById(R.id.et_content)).setText(text);
        screen.findViewById(R.id.tv_submit).performClick();
        // The dialog's right button sends the consultation as public and the left as private; the
        // stored status is 0 and 1 respectively.
        ShadowDialog.getLatestDialog().findViewById(open ? R.id.tvDlgRight : R.id.tvDlgLeft).performClick();
        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    private JsonObject lastConsult() {
        // The last object in consults is the newest one, the one just submitted.
        List<JsonObject> consults = backend.store().objects("consults");
        return consults.get(consults.size() - 1);
    }

    @Test
    public void aConsultationWithTwoPhotosIsStoredAsAsked() {
        // Type row 1 is stored as type "2". Two photos plus the add cell make 3 grid cells.
        ZiXunActivity screen = openAndChooseType(1);
        pickPhotos(screen, 0, 2);
        GridView grid = screen.findViewById(R.id.noScrollgridview);
        TestSupport.waitFor("the thumbnails", () -> grid.getAdapter().getCount() == 3);
        // Opening the second thumbnail shows the gallery at 2/2.
        grid.performItemClick(null, 1, 0);
        Intent view = shadowOf(screen).getNextStartedActivity();
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, view).setup();
        assertEquals("2/2", ((TextView) gallery.get().findViewById(R.id.tvPager)).getText().toString());
        gallery.pause().stop().destroy();
        // A gallery opened without the image urls finishes at once.
        assertTrue(Robolectric.buildActivity(GalleryActivity.class, new Intent(screen, GalleryActivity.class)
                .putExtra("position", 0)).setup().get().isFinishing());   // extras without the urls
        // Choosing tv_jjcd_3 stores urgentLevel "2".
        screen.findViewById(R.id.tv_jjcd_3).performClick();

        submit(screen, "公司不发加班费怎么办？", true);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject consult = lastConsult();
        assertEquals("公司不发加班费怎么办？", consult.get("content").getAsString());
        assertEquals("2", consult.get("type").getAsString());
        assertEquals("2", consult.get("urgentLevel").getAsString());
        // The mobile comes from the signed-in account, not from anything typed on the screen.
        assertEquals("13800000000", consult.get("mobile").getAsString());
        assertEquals("0", consult.get("status").getAsString());
        assertEquals(2, consult.getAsJsonArray("pics").size());
        // After success, the text is cleared and the grid shrinks back to the add cell alone.
        assertEquals("", ((EditText) screen.findViewById(R.id.et_content)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aPrivateConsultationIsSentAsNotPublic() {
        submit(openAndChooseType(0), "遗嘱需要公证才有效吗？", false);

        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", lastConsult().get("status").getAsString());
    }

    @Test
    public void anEmptyQuestionIsNotSent() {
        ZiXunActivity screen = openAndChooseType(0);
        ((EditText) screen.findViewById(R.id.et_content)).setText("   ");
        screen.findViewById(R.id.tv_submit).performClick();

        assertEquals(screen.getString(R.string.lyzx_content_hint), ShadowToast.getTextOfLatestToast());
        // Blank text is refused with the hint toast, and the back end still holds the 7
        // consultations it started with.
        assertEquals(7, backend.store().objects("consults").size());
    }

    @Test
    public void theAlbumPickerStopsAtFivePhotos() {
        ZiXunActivity screen = openAndChooseType(0);

        // Checking a sixth photo raises the 超出可选张数 toast.
        pickPhotos(screen, 0, 1, 2, 3, 4, 5);

        assertEquals("超出可选张数", ShadowToast.getTextOfLatestToast());
        GridView grid = screen.findViewById(R.id.noScrollgridview);
        // At five photos the grid has five cells and the fifth holds an item, so no add cell
        // follows.
        TestSupport.waitFor("five thumbnails and no add cell", () -> grid.getAdapter().getCount() == 5
                && grid.getAdapter().getItem(4) != null);
    }

    @Test
    public void holdingTheVoiceButtonListensAndReleasingStops() {
        ZiXunActivity screen = openAndChooseType(0);
        screen.findViewById(R.id.rl_yy).performClick();
        View button = screen.findViewById(R.id.ll_start_ly);
        TextView level = screen.findViewById(R.id.tv_now_ly);

        // Pressing down switches the label to 松开结束 and shows the level view. Its top drawable
        // changes while the recording runs.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("松开结束", ((TextView) screen.findViewById(R.id.tv_start_ly)).getText().toString());
        assertEquals(View.VISIBLE, level.getVisibility());
        Drawable before = level.getCompoundDrawables()[1];
        TestSupport.waitFor("the level", () -> level.getCompoundDrawables()[1] != before);

        // Lifting the finger restores 按住说话 and hides the level view.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("按住说话", ((TextView) screen.findViewById(R.id.tv_start_ly)).getText().toString());
        assertEquals(View.INVISIBLE, level.getVisibility());
    }
}
