/*
 * Runs LaunchActivity under Robolectric with SdkBridge answering for the SDK. The splash starts
 * DuckApp's bootstrap thread, starts the game screen after 500 ms and finishes, and passes
 * activity and permission results on to the SDK. A second splash in the same process checks that
 * the thread's work is not repeated.
 */
package com.lorvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import sdk.bridge.SdkBridge;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    private LaunchActivity splash;

    @Before
    public void setUp() {
        SdkBridge.CALLS.clear();
        // Reset before the splash is built, so a true value afterwards shows that this splash's
        // bootstrap set it.
        SdkBridge.initialized = false;
        splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void splashBootstrapsSdkThenOpensGame() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DuckApp);
        // The SDK loads on a separate thread, so join is needed before CALLS or initialized can be
        // read.
        DuckApp.bootstrap.join();
        assertTrue(SdkBridge.CALLS.contains("loadSdk()"));
        assertTrue(SdkBridge.initialized);
        // No game screen is started until the main looper has run 500 ms.
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Opened again in the same process, as after Back has left the game.
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // One loadSdk across two splashes: the second start of the finished thread is skipped.
        assertEquals(1, Collections.frequency(SdkBridge.CALLS, "loadSdk()"));
    }

    @Test
    public void splashConsumesBackAndHomeOnly() {
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        // Only Back and Home are swallowed; any other key returns false and falls through.
        assertFalse(splash.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void splashForwardsResultsToSdk() {
        splash.onActivityResult(7, Activity.RESULT_OK, null);
        splash.onRequestPermissionsResult(9, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // Arguments reach the SDK unchanged, with RESULT_OK showing as -1.
        assertTrue(SdkBridge.CALLS.contains("forwardActivityResult(LaunchActivity, 7, -1, null)"));
        assertTrue(SdkBridge.CALLS.contains("handlePermissions(LaunchActivity, 9, [android.permission.CAMERA], [0])"));
    }
}
