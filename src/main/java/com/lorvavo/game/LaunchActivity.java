package com.lorvavo.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.stickgame.seagofish.huawei.R;

import sdk.bridge.SdkBridge;
import sdk.core.common.SdkCore;
import sdk.core.callback.SplashCallback;

/**
 * App entry Activity — shows a splash screen, then boots the game.
 */
public class LaunchActivity extends Activity {

    /**
     * Initialise the SDK and navigate to GameActivity.
     */
    private void launchGame() {
        // SDK init runs before the delayed jump, so it is already under way when GameActivity
        // starts.
        SdkCore.init(this, new String[]{"nn/yvax"});
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LaunchActivity.this, GameActivity.class));
                // Finishing removes the splash from the back stack, so Back in the game cannot
                // return here.
                finish();
            }
        }, 500L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkBridge.forwardActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 2054 combines the immersive, fullscreen and hide-navigation flags; applyFullscreenWindow
        // below replaces it with its own set.
        if (Build.VERSION.SDK_INT >= 16) {
            // immersive, fullscreen, hidden navigation
            getWindow().getDecorView().setSystemUiVisibility(2054);
        }

        CompatHelper.applyFullscreenWindow(this);
        setContentView(R.layout.ducksplash);

        SdkBridge.runAfterSplash(this, new SplashCallback() {
            @Override
            public void onDone() {
                // Bootstrap starts only once the SDK reports the splash done, and before
                // navigation is scheduled.
                DuckApp.bootstrap.start();
                launchGame();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes 4 and 3 are Back and Home; returning true consumes them here.
        return keyCode == 4 || keyCode == 3 || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkBridge.handlePermissions(this, requestCode, permissions, grantResults);
    }
}
