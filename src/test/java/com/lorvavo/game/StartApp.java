/*
 * Sends every log line to standard output from the very start, then waits for the SDK thread and
 * lets the splash's 500 ms pass. It then builds the game screen from the intent the splash really
 * started, so the 20 s of main-looper time run the game's startup and ad timers.
 */
package com.lorvavo.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would (Robolectric plays Android): opens the launcher, then the
 * activity it starts, runs 20 s of game time and prints Android's log. Run by the README's start
 * command; not named *Test, so the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lorvavo.game", "sdk.bridge"})
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Without this join the looper could move on before the SDK has loaded.
        DuckApp.bootstrap.join();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Robolectric.buildActivity(GameActivity.class, next).setup();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }
}
