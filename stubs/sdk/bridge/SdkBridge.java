/*
 * Stand-in for the ad SDK's bridge (an ad service, not rebuilt here): it shows no ads. Its answers
 * come from the public fields below, which a test or the start may set; every call that reaches
 * it is kept in CALLS and written to Android's log. Closing an interstitial or native ad is
 * reported by whoever plays the SDK, through resultCallback.
 */
package sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import sdk.core.callback.AdCallback;
import sdk.core.callback.AdResultCallback;
import sdk.core.callback.SplashCallback;

public class SdkBridge {
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    public static boolean interstitialReady;
    public static boolean rewardReady;
    public static boolean rewardAd;
    public static boolean disabled;
    public static boolean chanceEnabled;
    public static int intervalSeconds;
    public static int firstThreshold;
    public static int secondThreshold;
    public static long timeoutMs;
    public static long lastAdTime;
    public static boolean initialized;
    public static boolean foreground;
    public static AdResultCallback resultCallback;

    public static void record(String method, Object... args) {
        List<String> shown = new ArrayList<>();
        for (Object arg : args) {
            if (arg instanceof Object[]) {
                shown.add(Arrays.toString((Object[]) arg));
            } else if (arg instanceof int[]) {
                shown.add(Arrays.toString((int[]) arg));
            } else if (arg instanceof Context) {
                shown.add(arg.getClass().getSimpleName());
            } else if (arg instanceof String) {
                shown.add('"' + (String) arg + '"');
            } else {
                shown.add(String.valueOf(arg));
            }
        }
        String line = method + "(" + String.join(", ", shown) + ")";
        CALLS.add(line);
        Log.i("SdkBridge", line);
    }

    private static void showAd(String method, String placement) {
        lastAdTime = System.currentTimeMillis();
        record(method, placement);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isForeground() {
        return foreground;
    }

    public static boolean isDisabled() {
        return disabled;
    }

    public static boolean isChanceEnabled() {
        return chanceEnabled;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static boolean isRewardReady() {
        return rewardReady;
    }

    public static boolean hasRewardAd() {
        return rewardAd;
    }

    public static int getIntervalSeconds() {
        return intervalSeconds;
    }

    public static int getFirstThreshold() {
        return firstThreshold;
    }

    public static int getSecondThreshold() {
        return secondThreshold;
    }

    public static long getTimeoutMs() {
        return timeoutMs;
    }

    public static long getLastAdTime() {
        return lastAdTime;
    }

    public static void loadSdk() {
        record("loadSdk");
    }

    public static void runAfterSplash(Activity activity, SplashCallback callback) {
        record("runAfterSplash", activity);
        callback.onDone();
    }

    public static void initAds(Activity activity, AdResultCallback callback, String[] config, Object extra) {
        resultCallback = callback;
        record("initAds", activity, config, extra);
    }

    public static void setActivity(Activity activity) {
        foreground = true;
        record("setActivity", activity);
    }

    public static void resumeAds(Activity activity) {
        foreground = true;
        record("resumeAds", activity);
    }

    public static void onPause(Activity activity) {
        foreground = false;
        record("onPause", activity);
    }

    public static void setIds(String[] ids) {
        record("setIds", (Object) ids);
    }

    public static void setPlacements(String[] placements) {
        record("setPlacements", (Object) placements);
    }

    public static void requestAd(Activity activity, AdCallback callback) {
        record("requestAd", activity);
        callback.onDone();
    }

    public static void showFallbackAd(String placement) {
        showAd("showFallbackAd", placement);
    }

    public static void showSdkAd(String placement) {
        showAd("showSdkAd", placement);
    }

    public static void showRewardOrFallback(String placement) {
        showAd("showRewardOrFallback", placement);
        // The video is watched to its end after this call returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (resultCallback != null) {
                resultCallback.onResult(1, "REWARDVIDEO");
            }
        });
    }

    public static void logEvent(String placement) {
        record("logEvent", placement);
    }

    public static void scheduleTimeout(long timeoutMs) {
        record("scheduleTimeout", timeoutMs);
    }

    public static void onTimerTick() {
        record("onTimerTick");
    }

    public static void showExit(Activity activity) {
        record("showExit", activity);
    }

    public static void dispatchTouch(MotionEvent event) {
        record("dispatchTouch", MotionEvent.actionToString(event.getActionMasked()));
    }

    public static void forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        record("forwardActivityResult", activity, requestCode, resultCode, data);
    }

    public static void handlePermissions(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        record("handlePermissions", activity, requestCode, permissions, grantResults);
    }
}
