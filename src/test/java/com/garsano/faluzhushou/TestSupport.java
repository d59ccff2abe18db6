package com.garsano.faluzhushou;

import android.content.Context;
import android.os.Looper;

import com.garsano.faluzhushou.general.base.ApiClient;
import com.garsano.faluzhushou.section.account.AccountStore;
import com.garsano.faluzhushou.section.account.UserApi;
import com.garsano.faluzhushou.section.entity.LoginEntity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in back end once, and waits on the main looper for what the app shows. */
public final class TestSupport {

    private static BackendServer backend;

    private TestSupport() {
    }

    /** The stand-in back end on the port of R.string.base_url, its store back at its seed. */
    public static synchronized BackendServer backend() {
        try {
            if (backend == null) {
                backend = BackendServer.start(BackendServer.DEFAULT_PORT);
            }
        } catch (BindException e) {
            throw new IllegalStateException("port " + BackendServer.DEFAULT_PORT + " is taken: stop the running back end", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        backend.store().reset();
        return backend;
    }

    /** Signs the seeded account in as LoginActivity does: the session and the saved account. */
    public static void signIn() {
        final Context app = RuntimeEnvironment.getApplication();
        final Object[] answer = new Object[1];
        UserApi.getInstance().login(app, "13800000000", "123456", 0, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                answer[0] = data;
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                answer[0] = msg;
            }

            @Override
            public void onError() {
                answer[0] = "network error";
            }
        });
        waitFor("the login", () -> answer[0] != null);
        AccountStore.saveLogin(app, "13800000000", "123456", false, true, ((LoginEntity) answer[0]).getContent());
    }

    /** Runs the main looper until the condition holds (the app's answers arrive from OkHttp's threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            looper.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        looper.idle();
    }
}
