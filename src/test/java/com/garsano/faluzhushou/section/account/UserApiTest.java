/*
 * Calls UserApi.login directly against the freshly reset back end and records what reached the
 * callback. login() clears the outcome and waits on the main looper until a callback has set it.
 * The tests check the account data returned for the right password, and the server's message and
 * the absence of a saved token for a wrong one.
 */
package com.garsano.faluzhushou.section.account;

import com.garsano.faluzhushou.TestSupport;
import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.section.entity.LoginEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    /** What the callback was given: "ok", "failure: msg" or "error". */
    private String outcome;
    /**
     * Set only by onSuccess; the tests read it only after the outcome is ok.
     */
    private Object data;

    @Before
    public void startBackend() {
        TestSupport.backend();
    }

    private void login(String password) {
        // Cleared first so that waitFor waits for this call's answer.
        outcome = null;
        UserApi.getInstance().login(RuntimeEnvironment.getApplication(), "13800000000", password, 1,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onSuccess(int code, String msg, Object response) {
                        outcome = "ok";
                        data = response;
                    }

                    @Override
                    public void onFailure(int code, String msg, Object response) {
                        outcome = "failure: " + msg;
                    }

                    @Override
                    public void onError() {
                        outcome = "error";
                    }
                });
        TestSupport.waitFor("the login answer", () -> outcome != null);
    }

    @Test
    public void theRightPasswordLogsInAndHandsOutTheAccount() {
        login("123456");

        assertEquals("ok", outcome);
        LoginEntity.Content account = ((LoginEntity) data).getContent();
        assertEquals("13800000000", account.getMobile());
        // The seeded account's userCode.
        assertEquals("zhangsan", account.getUserCode());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        login("654321");

        assertEquals("failure: 账号或密码错误", outcome);
        // Mode 0 is MODE_PRIVATE; after a refused login no token is stored under "token".
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("xmflzs", 0).getString("token", null));
    }
}
