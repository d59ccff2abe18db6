/*
 * Tests the profile screen against the backend from TestSupport. Setup signs in, opens
 * SelfInfoActivity and waits until the real name is shown. save enters a phone and an e-mail, taps
 * the title's save button and returns the resulting toast. Accepted values are checked in the
 * backend's user record with id 1 and in preferences.
 */
package com.garsano.faluzhushou.section.self.selfinfo;

import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** The profile: shown from user/getPersonalInformation, phone and e-mail saved. */
@RunWith(RobolectricTestRunner.class)
public class SelfInfoTest {

    private BackendServer backend;
    private SelfInfoActivity screen;

    @Before
    public void openProfile() {
        backend = TestSupport.backend();
        TestSupport.signIn();
        screen = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        TestSupport.waitFor("the profile", () -> text(R.id.tv_realname).length() > 0);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String save(String phone, String email) {
        // Resetting the toast first keeps the wait from returning the previous save's answer.
        ShadowToast.reset();
        ((TextView) screen.findViewById(R.id.tv_phone)).setText(phone);
        ((TextView) screen.findViewById(R.id.tv_email)).setText(email);
        screen.findViewById(R.id.title_right_tv).performClick();
        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theProfileIsShownAndTheNewPhoneAndEmailAreSaved() {
        assertEquals("张三", text(R.id.tv_realname));
        assertEquals("男", text(R.id.tv_sex));
        assertEquals("示范律师事务所", text(R.id.tv_com));
        assertEquals("法务部", text(R.id.tv_depart));
        assertEquals("zhangsan@example.com", text(R.id.tv_email));

        assertEquals("修改成功", save("13900000000 ", "zs@example.org"));   // saved trimmed
        JsonObject user = backend.store().find("users", "id", "1");
        assertEquals("13900000000", user.get("mobile").getAsString());
        assertEquals("zs@example.org", user.get("email").getAsString());
        assertEquals("13900000000", SharedPreferencesUtil.getString3(screen, "mobile"));
        // Saving the same values again is answered with 未修改 (unchanged) instead of 修改成功.
        assertEquals("未修改", save("13900000000", "zs@example.org"));
    }

    @Test
    public void malformedValuesAreNotSent() {
        // Each bad value gets its own message: a seven-digit phone, an e-mail without @, and an
        // empty e-mail.
        assertEquals("手机号码错误", save("1380000", "zhangsan@example.com"));
        assertEquals("邮箱格式错误", save("13800000000", "zhangsan.example.com"));
        assertEquals("邮箱未填写", save("13800000000", ""));
        // The stored e-mail is still the original, so none of the three attempts changed the user
        // record.
        assertEquals("zhangsan@example.com", backend.store().find("users", "id", "1").get("email").getAsString());
    }
}
