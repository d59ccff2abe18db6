/*
 * Drives the forgot-password screen against the backend that TestSupport provides, with a code
 * already requested for one phone number before each test. reset types a code and a new password,
 * taps confirm and returns the resulting toast. issued reads the code back from the backend's
 * validCodes record, so no test has to guess it. The users record with id 1 shows whether the
 * password changed.
 */
package com.garsano.faluzhushou.section.self;

import android.content.Intent;
import android.widget.TextView;

import com.garsano.faluzhushou.R;
import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.widget.timer.TimerService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Forgot password: a code asked for (the countdown running), then the reset with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private BackendServer backend;
    private ForgotPasswordActivity screen;

    @Before
    public void askForACode() {
        backend = TestSupport.backend();
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.et_phone)).setText("13800000000");
        screen.findViewById(R.id.btn_get_code).performClick();
        // Setup ends only once a toast has appeared, so each test starts after the code request
        // was answered and its validCodes record exists.
        TestSupport.waitFor("the code", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    private TextView view(int id) {
        return (TextView) screen.findViewById(id);
    }

    private String reset(String code, String password) {
        // Clearing the last toast first lets the wait below see only the answer to this reset, not
        // the toast left by the code request.
        ShadowToast.reset();
        view(R.id.et_code).setText(code);
        view(R.id.et_new_pwd).setText(password);
        view(R.id.tv_sure).performClick();
        TestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private JsonObject issued() {
        return backend.store().find("validCodes", "mobile", "13800000000");
    }

    @Test
    public void theIssuedCodeResetsThePasswordWhileTheCountdownRuns() {
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("60秒后重新获取", view(R.id.btn_get_code).getText().toString());
        assertFalse(view(R.id.btn_get_code).isClickable());
        // Robolectric only records that TimerService was started, so the test builds and creates
        // it from that intent; without this the button text would never tick from 60 to 59
        // seconds.
        Intent tick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<TimerService> service = Robolectric.buildService(TimerService.class, tick).create();
        try {
            TestSupport.waitFor("a tick", () -> view(R.id.btn_get_code).getText().toString().equals("59秒后重新获取"));
        } finally {
            // Destroying the service in finally stops it even if the tick never arrives.
            service.destroy();
        }

        assertEquals("密码重置成功", reset(issued().get("code").getAsString(), "abcdef"));
        assertTrue(screen.isFinishing());
        assertEquals("abcdef", backend.store().find("users", "id", "1").get("password").getAsString());
    }

    @Test
    public void aWrongOrExpiredCodeIsRefused() {
        String code = issued().get("code").getAsString();
        // Sends a code that cannot match the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        assertEquals("验证码错误", reset(code.equals("000000") ? "111111" : "000000", "abcdef"));
        // An expiry one millisecond in the past makes the correct code count as expired, so this
        // second reset is refused for its age rather than its value.
        issued().addProperty("expires", System.currentTimeMillis() - 1);
        assertEquals("验证码已过期，请重新获取", reset(code, "abcdef"));
        assertFalse(screen.isFinishing());
        // Neither attempt went through, so the password is still 123456.
        assertEquals("123456", backend.store().find("users", "id", "1").get("password").getAsString());
    }
}
