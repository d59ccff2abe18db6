package com.garsano.faluzhushou;

import android.os.Looper;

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
