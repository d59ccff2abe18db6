/*
 * Tests the evidence-retention section: LiuCunActivity's notice for each kind, the DetailActivity
 * list (search, rename, delete), the screen collecting starts for each kind, how a module's
 * returned result is saved, the review mode opened from SelfZhenJuGuanLiActivity, and web-page
 * capture through a scanned QR code. Each test signs in and sets the operate_evidence preference,
 * then reaches DetailActivity through openKind as LiuCunActivity would open it. The row helpers
 * lay out the list before reading it. The tests expect each kind to start with one row, so a saved
 * result makes two.
 */
package com.garsano.faluzhushou.section.info.zhengjuliucun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavan.cloud.act.Enotary;
import com.galsavan.cloud.call.PhoneRecordAct;
import com.galsavan.cloud.evidence.EvidenceFilesTest;
import com.galsavan.cloud.evidence.EvidencePlayActivity;
import com.galsavan.cloud.evidence.ImagePreviewAct;
import com.galsavan.cloud.liverecord.ActLiveRecord;
import com.galsavan.cloud.picture.ActMobilePhonePhotograph;
import com.galsavan.cloud.video.LivePublisherActivity;
import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.garsano.faluzhushou.general.widget.MyWebView;
import com.garsano.faluzhushou.section.ScanActivity;
import com.garsano.faluzhushou.section.SpecWebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import com.garsano.faluzhushou.section.self.selfzjgl.SelfZhenJuGuanLiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 证据留存: the notices, the user's evidence of each kind, and collecting through the evidence module. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceRetentionTest {

    /**
     * Indexed by flag, in the order call, photo, live audio, live video, web page.
     */
    private static final int[] ROWS = {R.id.rl_lc_1, R.id.rl_lc_2, R.id.rl_lc_3, R.id.rl_lc_4, R.id.rl_lc_5};

    @Before
    public void signIn() {
        TestSupport.backend();
        TestSupport.signIn();
        // Set before any screen is built, so every screen in the test reads it as true.
        SharedPreferencesUtil.putBoolean(RuntimeEnvironment.getApplication(), "operate_evidence", true);
    }

    /** The next screen started (by any activity), skipping none. */
    static Intent nextStarted(Activity activity) {
        // Takes and removes the next started activity, so repeated calls walk through the starts
        // in order.
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** DetailActivity for a kind as LiuCunActivity opens it: the row's notice, then 知道了. */
    static DetailActivity openKind(int flag) {
        LiuCunActivity liuCun = Robolectric.buildActivity(LiuCunActivity.class).setup().get();
        // Clearing the dialogs after setup makes sure the latest dialog is the row's notice, not
        // one shown while the screen opened.
        ShadowDialog.reset();
        liuCun.findViewById(ROWS[flag]).performClick();
        TestSupport.waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_other_ok).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(liuCun)).setup().get();
        // The list has loaded once it has rows or shows its empty view, whichever comes first.
        TestSupport.waitFor("the list", () -> rows(detail) > 0 || detail.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        return detail;
    }

    static int rows(DetailActivity detail) {
        return ((RecyclerView) detail.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    static View row(DetailActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        // The list is measured and laid out at full screen size so its layout manager binds rows;
        // findViewByPosition returns null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String title(DetailActivity detail, int position) {
        return ((TextView) row(detail, position).findViewById(R.id.tv_head_title)).getText().toString();
    }

    /**
     * Searches depth first and returns the first EditText found, or null if there is none; the
     * rename dialog's field is reached this way through the dialog's decor view.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void eachKindShowsItsNoticeAndOpensItsDetail() {
        String[] notices = {"通话录音须知", "拍照取证须知", "现场录音须知", "现场录像须知", "网页取证须知"};
        for (int flag = 0; flag < 5; flag++) {
            LiuCunActivity liuCun = Robolectric.buildActivity(LiuCunActivity.class).setup().get();
            ShadowDialog.reset();
            liuCun.findViewById(ROWS[flag]).performClick();
            TestSupport.waitFor("the notice", () -> ShadowDialog.getLatestDialog() != null);
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue(((TextView) notice.findViewById(R.id.content)).getText().toString().startsWith(notices[flag]));
            notice.findViewById(R.id.btn_other_ok).performClick();
            Intent detail = nextStarted(liuCun);
            assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(flag, detail.getIntExtra("flag", -1));
            // The default passed is true, so a missing review extra would fail; every kind must
            // open without review.
            assertEquals(false, detail.getBooleanExtra("review", true));
        }
    }

    @Test
    public void theListShowsTheKindAndItsSearchFilters() {
        DetailActivity detail = openKind(2);
        assertEquals("现场录音", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
        assertEquals(1, rows(detail));
        // The live-audio kind starts with one row, and searching for a word it does not match
        // empties the list and shows the 暂无数据 text.
        assertEquals("欠款录音", title(detail, 0));

        EditText search = detail.findViewById(R.id.etSearch);
        search.setText("房东");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestSupport.waitFor("the search", () -> rows(detail) == 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_empty).getVisibility());
        assertEquals("暂无数据", ((TextView) detail.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void renamingAnEvidenceShowsItsNewName() {
        DetailActivity detail = openKind(1);
        row(detail, 0).findViewById(R.id.tv_rename).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = editText(dialog.getWindow().getDecorView());
        name.setText("门店照片");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The rename goes through the backend, so the test waits until the first row's title
        // changes.
        TestSupport.waitFor("the new name", () -> "门店照片".equals(title(detail, 0)));
    }

    @Test
    public void deletingAnEvidenceEmptiesTheList() {
        DetailActivity detail = openKind(3);
        row(detail, 0).findViewById(R.id.tv_delete).performClick();
        // tvDlgRight is the confirm button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgRight).performClick();
        TestSupport.waitFor("the deletion", () -> rows(detail) == 0);
    }

    /** Photos and recordings go the way the module saves them itself, the first in collect's list. */
    private static void collect(DetailActivity detail, int flag) {
        detail.findViewById(R.id.tv_collect).performClick();
        // Only photos and recordings ask how to save; position 0 is the way the module saves
        // itself, and the other kinds start their screen at once.
        if (flag == 1 || flag == 2) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        }
    }

    @Test
    public void collectingOpensTheModulesScreenForEachKind() {
        // Listed in flag order; the web kind starts ScanActivity instead of a module screen.
        Class<?>[] screens = {PhoneRecordAct.class, ActMobilePhonePhotograph.class, ActLiveRecord.class, LivePublisherActivity.class, ScanActivity.class};
        for (int flag = 0; flag < 5; flag++) {
            DetailActivity detail = openKind(flag);
            collect(detail, flag);
            assertEquals(screens[flag].getName(), nextStarted(detail).getComponent().getClassName());
        }
    }

    @Test
    public void whatTheModuleCollectedIsSavedToTheList() {
        // The extra that DetailActivity reads for each kind from 0 to 3.
        String[] extras = {Enotary.DATA_FOR_PHONE_RECORD, Enotary.DATA_FOR_SAVE_PICTURE, Enotary.DATA_FOR_SAVE_RECORD, Enotary.DATA_FOR_PHONE_VIDEO};
        for (int flag = 0; flag < 4; flag++) {
            DetailActivity detail = openKind(flag);
            collect(detail, flag);
            Intent module = nextStarted(detail);
            String name = "collected" + flag;
            // Hands back a module result whose JSON data array holds one entry with evidId 70 plus
            // the flag and a distinct name.
            shadowOf(detail).receiveResult(module, Activity.RESULT_OK, new Intent().putExtra(extras[flag],
                    "{\"data\":[{\"evidId\":\"" + (70 + flag) + "\",\"evidName\":\"" + name + "\",\"createTime\":\"2024-03-10 12:00:00\"}]}"));
            // The list grows from its one starting row to two, and the saved entry shows first.
            TestSupport.waitFor("the saved evidence", () -> rows(detail) == 2);
            assertEquals(name, title(detail, 0));
        }
    }

    @Test
    public void reviewFromTheMeTabListsWithoutCollecting() {
        SelfZhenJuGuanLiActivity self = Robolectric.buildActivity(SelfZhenJuGuanLiActivity.class).setup().get();
        // This row opens the web kind's list in review mode, with its one row and no collect
        // button.
        self.findViewById(R.id.rl_3).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, nextStarted(self)).setup().get();
        TestSupport.waitFor("the list", () -> rows(detail) == 1);
        assertEquals("网页取证", ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_collect).getVisibility());
    }

    /** An NV21 preview frame of the camera's preview size showing a QR code of the text. */
    static byte[] qrFrame(Camera camera, String text) throws Exception {
        // The code is drawn at the preview size so that each QR pixel maps onto one frame pixel.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame is a full luma plane followed by half as many interleaved chroma bytes; a
        // 640×480 preview gives 640 × 480 × 3 / 2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in the chroma bytes means no color; only the luma plane is written below.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and light ones 255, giving the scanner black-on-white
                // contrast.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Scans a page's code from the web kind, opens the page and captures it (its title received first, unless null). */
    static DetailActivity capturePage(String title) throws Exception {
        DetailActivity detail = openKind(4);
        detail.findViewById(R.id.tv_collect).performClick();
        Intent scanIntent = nextStarted(detail);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        // QRCodeView keeps its camera in a private field, read here to reach the camera's shadow.
        Field field = QRCodeView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.findViewById(R.id.zxScan));
        // Feeding one frame to the preview callback is enough for the scanner to decode the
        // address and start the page screen.
        shadowOf(camera).invokePreviewCallback(qrFrame(camera, "http://localhost:8686/postGuide/index"));
        Intent pageIntent = nextStarted(scan);
        assertEquals("http://localhost:8686/postGuide/index", pageIntent.getStringExtra("url"));

        SpecWebViewActivity page = Robolectric.buildActivity(SpecWebViewActivity.class, pageIntent).setup().get();
        WebView web = (WebView) ((MyWebView) page.findViewById(R.id.wvContent)).getView();
        assertEquals("http://localhost:8686/postGuide/index", shadowOf(web).getLastLoadedUrl());
        if (title != null) {
            // The title is only delivered when one is given; with null the page is captured before
            // any title arrives.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        }
        // Clicking the content area captures the page and sets the page screen's result.
        page.findViewById(R.id.rlContent).performClick();
        // Results are replayed from the innermost screen outward, page to scanner and then scanner
        // to DetailActivity, so each screen passes on what it received.
        shadowOf(scan).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(detail).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        TestSupport.waitFor("the stored page", () -> rows(detail) == 2);
        return detail;
    }

    @Test
    public void aScannedPageIsCapturedAndStoredWithItsPicture() throws Exception {
        assertEquals("侵权页面", title(capturePage("侵权页面"), 0));
    }

    @Test
    public void aPageCapturedBeforeItsTitleIsStoredUnderItsAddressAndOpens() throws Exception {
        // Sets up the storage the download needs, and confirmDownload below answers the player's
        // download prompt.
        EvidenceFilesTest.oneSdCard();
        DetailActivity detail = capturePage(null);
        // With no title received, the stored entry is named after the page's address.
        assertEquals("http://localhost:8686/postGuide/index", title(detail, 0));
        row(detail, 0).findViewById(R.id.rl_item).performClick();
        EvidencePlayActivity player = Robolectric.buildActivity(EvidencePlayActivity.class, nextStarted(detail)).setup().get();
        EvidenceFilesTest.confirmDownload();
        // Opening the stored entry ends in the image preview, which shows that the capture was
        // stored as a picture.
        assertEquals(ImagePreviewAct.class.getName(), nextStarted(player).getComponent().getClassName());
    }
}
