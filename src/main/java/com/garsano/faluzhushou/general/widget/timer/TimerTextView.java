package com.garsano.faluzhushou.general.widget.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A text that counts a time down once a second, driven by TimerService's tick through
 * {@link TickDispatcher}. While counting it shows the time left (through the given format, or as
 * HH:mm:ss); at the end it shows the time-over text. The callback hears each tick as
 * onTick(id, millis left) and the end as onTick(id), on the main thread.
 */
public class TimerTextView extends TextView implements TickListener {

    private String timeOverText = "";
    private String format;
    private long remainingMillis;
    private long stepMillis = 1000;
    private int timerId;
    private boolean running;
    private TimerCallback callback;

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeOver(String text) {
        timeOverText = text;
    }

    public void setTimerCallback(TimerCallback callback) {
        this.callback = callback;
    }

    /**
     * Counts down from the given seconds, showing them through format (one number argument).
     *
     * @param stepSeconds seconds taken off at each tick
     * @param id          handed back to the callback
     */
    public void startTimer(int seconds, String format, int stepSeconds, int id) {
        this.format = format;
        this.stepMillis = stepSeconds * 1000L;
        begin(seconds * 1000L, id);
    }

    /**
     * Counts down from the given milliseconds, showing HH:mm:ss. A time of 0 or less shows the
     * time-over text at once.
     *
     * @param id handed back to the callback
     */
    public void start(long millis, int id) {
        this.format = null;
        this.stepMillis = 1000;
        begin(millis, id);
    }

    private void begin(long millis, int id) {
        this.timerId = id;
        remainingMillis = millis;
        if (millis <= 0) {
            finish();
            return;
        }
        running = true;
        showRemaining();
        TickDispatcher.getInstance().addListener(this);
    }

    /** Called on the timer thread; the count goes on on the main thread. */
    @Override
    public void onTimerTick() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                remainingMillis -= stepMillis;
                if (remainingMillis <= 0) {
                    finish();
                    return;
                }
                showRemaining();
                if (callback != null) {
                    callback.onTick(timerId, remainingMillis);
                }
            }
        });
    }

    private void finish() {
        running = false;
        remainingMillis = 0;
        TickDispatcher.getInstance().removeListener(this);
        setText(timeOverText);
        if (callback != null) {
            callback.onTick(timerId);
        }
    }

    private void showRemaining() {
        long seconds = remainingMillis / 1000;
        if (format != null) {
            setText(String.format(format, seconds));
        } else {
            setText(String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        TickDispatcher.getInstance().removeListener(this);
    }
}
