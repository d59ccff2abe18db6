package com.garsano.faluzhushou;

import android.app.Application;

import com.garsano.faluzhushou.general.utils.ApiConfig;
import com.garsano.faluzhushou.general.utils.CrashHandler;

/**
 * The manifest's Application: reads the server settings, installs the crash handler and opens the
 * app's database.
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
        CrashHandler.getInstance().init(this);
    }
}
