/*
 * Walks through the app the way a user starting it would: it builds GuideActivity, then for each
 * screen it lets the main looper and the network answers run, draws the window into a PNG and
 * prints the screen's name. On LoginActivity it fills in the phone number and password from system
 * properties, with defaults, and taps login. next() waits up to 15 s for the screen to start
 * another activity and builds that activity from the Intent, and the loop ends when none is
 * started. NATIVE graphics mode makes Canvas drawing produce real pixels, and the qualifiers fix
 * the screen size and density of the pictures.
 */
package com.garsano.faluzhushou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.garsano.faluzhushou.section.GuideActivity;
import com.garsano.faluzhushou.section.self.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test): starts the app from its manifest against the running
 * back end, follows its own start (splash, login with -Dmobile/-Dpassword, home), prints each
 * screen it reaches and saves a picture of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Counts the saved pictures; the zero-padded number keeps the files in the order the screens
     * were reached.
     */
    private int shot;

    @Test
    public void start() throws IOException {
        Activity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        while (screen != null) {
            show(screen);
            if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.et_phone)).setText(System.getProperty("mobile", "13800000000"));
                ((EditText) screen.findViewById(R.id.et_pwd)).setText(System.getProperty("password", "123456"));
                screen.findViewById(R.id.tv_login).performClick();
            }
            // null ends the loop once a screen starts nothing within the wait.
            screen = next(screen);
        }
    }

    /** The screen the app opens next, started as Android starts it, or null when it opens none. */
    private static Activity next(Activity from) {
        // Each pass moves the main looper's clock on by 100 ms and sleeps 20 ms of real time, so
        // answers posted from network threads can arrive before the 15 s deadline.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(from).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // getIntentClass resolves the Intent's component class; asSubclass throws a
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = shadowOf(intent).getIntentClass().asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity screen) throws IOException {
        // Twenty rounds give 2 s of looper time and about 0.4 s of real time.
        for (int i = 0; i < 20; i++) { // let its first answers arrive
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the size of the decor view laid out by setup(); Bitmap.createBitmap
        // throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third screen reached, if it is LoginActivity, is saved as
        // 03-LoginActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, screen.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + screen.getClass().getName() + " -> " + file);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
