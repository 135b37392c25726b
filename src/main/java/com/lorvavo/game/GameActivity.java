/*
 * Hands each life-cycle step of the game screen to AdManager. On create the window goes fullscreen
 * and then the ad layer is set up. Resume and pause reach AdManager after the framework's own
 * step, and activity results and every touch are passed on as well.
 */
package com.lorvavo.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * The screen the game runs in; joins the ad layer to its life cycle.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CompatHelper.applyFullscreenWindow(this);
        AdManager.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.resumeAds(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onActivityPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AdManager.forwardActivityResult(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch reaches AdManager before normal dispatch, whatever the views later do with
        // it, and the return value stays the view tree's own.
        AdManager.forwardTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
