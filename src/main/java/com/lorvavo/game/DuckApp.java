/*
 * Builds the thread that runs AdManager.initSdk once per process, when the Application is created,
 * and keeps it in a public static field for the splash to start. The overridden start() makes
 * every call after the first do nothing.
 */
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
        // Every splash starts it, also when the launcher is opened again in the same process; the
        // SDK loads on the first start only.
        bootstrap = new Thread(AdManager::initSdk) {
            @Override
            public synchronized void start() {
                // A Thread can be started only once, and a finished one is TERMINATED, not NEW, so
                // a second splash in the same process skips the start instead of getting
                // IllegalThreadStateException.
                if (getState() == State.NEW) {
                    super.start();
                }
            }
        };
    }
}
