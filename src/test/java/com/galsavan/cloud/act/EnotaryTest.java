/*
 * Drives Enotary's evidence calls against the back end that TestSupport starts, and reads each
 * result through a callback that writes its JSON string into a one-slot array. setUp resets the
 * store, places external storage where the module downloads, and builds a plain Activity for
 * Enotary to work in. answer() waits for the slot to fill, parses it and empties it again. The
 * tests check that a call under another key is refused with a toast, and that a registered file
 * uploads once and is refused the second time.
 */
package com.galsavan.cloud.act;

import android.app.Activity;

import com.galsavan.cloud.evidence.EvidenceFilesTest;
import com.garsano.faluzhushou.TestSupport;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The evidence module's calls an app makes on Enotary, against the cloud's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EnotaryTest {

    /**
     * APP, USER and ORG go into every call and also into the entries that registered() seeds, so
     * the back end can match a call with its file.
     */
    private static final String APP = "fzzs2019", KEY = "7d3f9a21c4b85e60", USER = "1001", ORG = "40";

    private Store store;
    private Activity activity;
    private Enotary enotary;
    /**
     * The callback writes here from whatever thread delivers the answer; answer() reads the slot
     * and clears it.
     */
    private final String[] answer = new String[1];
    private final IGetEvid callback = json -> answer[0] = json;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        // Makes the module's static download folder lie on the mounted storage of this test run.
        EvidenceFilesTest.oneSdCard();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        enotary = new Enotary(activity, false, false);
    }

    private JSONObject answer() throws Exception {
        TestSupport.waitFor("the answer", () -> answer[0] != null);
        JSONObject json = new JSONObject(answer[0]);
        // Clearing the slot makes the next answer() wait for the next call's own answer instead of
        // returning this one again.
        answer[0] = null;
        return json;
    }

    @Test
    public void aCallSignedWithAnotherKeyIsRefused() {
        // The same call data as the other tests, but signed with a key other than KEY.
        enotary.savePicture(APP, USER, "0000000000000000", ORG);
        TestSupport.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("签名校验失败", ShadowToast.getTextOfLatestToast());
        // A refused call starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A file the user registered with the cloud (its metadata call), and the file itself. */
    private File registered(String kind, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), ("证据文件 " + name).getBytes("UTF-8"));
        JsonObject entry = new JsonObject();
        entry.addProperty("fileId", kind.equals("photo") ? "901" : "902");
        // Each pair becomes one property of the entry. fileMd5 is the hex MD5 of the bytes just
        // written: BigInteger(1, ...) keeps the value positive even when the first byte is 0x80 or
        // higher, and %032x pads leading zeros so the string always has 32 characters.
        for (String[] pair : new String[][]{{"kind", kind}, {"appId", APP}, {"userId", USER}, {"orgId", ORG}, {"fileName", name}, {"duration", "00:00:02"},
                {"fileMd5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))))}}) {
            entry.addProperty(pair[0], pair[1]);
        }
        entry.addProperty("digest", true);
        // Adds the entry to the store's cloudFiles list, as the app's metadata call would, so the
        // upload below finds it under its fileId.
        store.list("cloudFiles").add(entry);
        return file;
    }

    @Test
    public void filesUploadedByFormBecomeEvidence() throws Exception {
        File picture = registered("photo", "a.jpg");
        // 901 is the fileId that registered() gave the photo, and the returned resultData carries
        // back the registered fileName.
        enotary.uploadPictureByForm(APP, KEY, USER, "901", picture.getPath(), "门口", callback);
        JSONObject photo = answer();
        assertEquals("E00000", photo.getString("returnCode"));
        assertEquals("a.jpg", photo.getJSONObject("resultData").getString("fileName"));
        // The recording goes under fileId 902 with an empty remark.
        enotary.uploadRecordByForm(APP, KEY, USER, "902", registered("record", "b.mp3").getPath(), "", callback);
        assertEquals("b.mp3", answer().getJSONObject("resultData").getString("fileName"));

        // Uploading fileId 901 a second time gives no JSON answer; the refusal comes as a toast.
        enotary.uploadPictureByForm(APP, KEY, USER, "901", picture.getPath(), "门口", callback);
        TestSupport.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该文件已存证", ShadowToast.getTextOfLatestToast());
    }
}
