package com.lorvavo.game;

import android.app.Application;

/**
 * Application class — prepares the thread that loads the ad SDK once the splash is done.
 */
public class DuckApp extends Application {
    public static Thread bootstrap;

    @Override
    public void onCreate() {
        super.onCreate();
        bootstrap = new Thread(AdManager::initSdk);
    }
}
