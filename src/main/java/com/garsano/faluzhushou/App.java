package com.garsano.faluzhushou;

import android.app.Application;
import android.content.Intent;

import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.widget.timer.TimerService;

/**
 * The manifest's Application: reads the server settings, starts the one-second tick that the
 * countdowns run on, and opens the app's database.
 */
public class App extends Application {

    private static App instance;

    private static AppDatabase database;

    public static App getInstance() {
        return instance;
    }

    public static synchronized AppDatabase getDatabase() {
        if (database == null) {
            database = new AppDatabase(instance);
        }
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        database = null;
        ApiConfig.init(this);
        startService(new Intent(this, TimerService.class));
    }
}
