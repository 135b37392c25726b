/*
 * Splash entry point: it goes fullscreen, shows the splash layout and waits for
 * SdkBridge.runAfterSplash, then starts the bootstrap, initialises SdkCore and opens GameActivity
 * 500 ms later. Activity and permission results are passed on to SdkBridge while the splash is up.
 */
package com.lorvavo.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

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
        SdkCore.init(this, new String[]{"nn/yvax"});
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(LaunchActivity.this, GameActivity.class));
                // Finishing removes the splash from the back stack, so Back in the game does not
                // return here.
                finish();
            }
        }, 500L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK may start activities or dialogs from the splash, so their results are relayed to
        // it.
        SdkBridge.forwardActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // applyFullscreenWindow below replaces these flags with its own set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        CompatHelper.applyFullscreenWindow(this);
        setContentView(R.layout.ducksplash);

        SdkBridge.runAfterSplash(this, new SplashCallback() {
            @Override
            public void onDone() {
                // The bootstrap is started before launchGame so it is running when GameActivity
                // opens.
                DuckApp.bootstrap.start();
                launchGame();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home here.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission prompts raised by the SDK during the splash report back through here.
        SdkBridge.handlePermissions(this, requestCode, permissions, grantResults);
    }
}
