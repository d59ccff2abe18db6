package com.garsano.faluzhushou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the home key or the recent-apps key closes the system dialogs
 * (ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" says which key it was). Registered in code.
 */
public class HomeMenuReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private HomeMenuListener listener;

    public HomeMenuReceiver(HomeMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || listener == null) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            listener.onHomeKey();
        } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            listener.onRecentApps();
        }
    }

    public interface HomeMenuListener {
        void onHomeKey();

        void onRecentApps();
    }
}
