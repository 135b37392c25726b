/*
 * Schedules and routes ad requests through SdkBridge: init stores the activity, registers the SDK
 * result callback, shows a first interstitial after 6 s and, 16 s in, starts a once-a-second poll
 * whose gap since the last ad widens by one second per timed ad. Each timed tick rolls 0–99 and
 * picks a reward video, a "gameEvent" ad or a fallback event from two SDK thresholds. Reward
 * results from the SDK callback reach the listener and a reflected static target on the UI thread.
 * All state is static, so init must run before anything that reads activity.
 */
package com.lorvavo.game;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lorvavo.android.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import sdk.bridge.SdkBridge;
import sdk.core.common.StringCipher;
import sdk.core.callback.AdCallback;

/**
 * Central ad management class.
 * Wraps the SDK bridge and provides timer-based interstitial scheduling,
 * reward video functionality, and exit ad integration.
 */
public class AdManager {
    /**
     * Set only by init; used by the toasts, preloadAd, showInterstitial and showExitAd, so until
     * init runs these hit a null activity.
     */
    private static Activity activity;
    private static double adIntervalMs = 48000.0d;
    /**
     * Adds one second to the required gap per timed ad, e.g. interval 48000 with 3 prior ticks
     * needs more than 51000 ms since the last ad.
     */
    private static int backoffCount = 0;
    /**
     * Used by applyTimeout only when the SDK timeout is zero or negative.
     */
    private static long fallbackTimeoutMs = 16000;
    /**
     * Set by onActivityPause and cleared by resumeAds; while set the poll keeps running but fires
     * no ad.
     */
    private static boolean inBackground = false;
    /**
     * Marks a reward being served through a "gameEvent" ad, so a later INTERSTITIAL or NATIVE
     * callback is reported as a successful reward.
     */
    private static boolean rewardInProgress = false;
    /**
     * Gates the success toast and the delayed no-ad toast; chooseAdType clears it to keep
     * chance-triggered rewards silent.
     */
    private static boolean rewardPending = false;
    private static RewardListener rewardListener;
    /**
     * Empty until decodeRewardTarget fills both names on the first reward result.
     */
    private static String rewardClassName = "";
    private static String rewardMethodName = "";
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // Checks every second whether the interval since the last ad has passed
    private static final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            try {
                long lastAdTime = SdkBridge.getLastAdTime();
                if (!AdManager.isAdDisabled()
                        && !AdManager.inBackground
                        && lastAdTime > 0
                        && System.currentTimeMillis() - lastAdTime > AdManager.adIntervalMs + AdManager.backoffCount * 1000L) {
                    AdManager.tickAdCheck();
                }
                // The repost sits inside the try, so an exception before it ends the polling loop.
                AdManager.handler.postDelayed(this, 1000L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Show an ad of the specified placement type.
     * Routes to the appropriate SDK call based on configuration.
     */
    public static void showAd(String placement) {
        // Runs even when ads are disabled, in which case the 30000 ms timeout is scheduled.
        applyTimeout(placement);
        Logger.log("showInter: " + placement);
        if (!isAdDisabled()) {
            if ("eventExit".equals(placement)) {
                // For "eventExit" this only logs a fallback event, and skips it when
                // CompatHelper.isVivo() is true.
                if (!CompatHelper.isVivo()) {
                    showFallback("");
                }
            } else if (SdkBridge.isChanceEnabled()) {
                showAdByChance();
            } else {
                showInterstitial();
            }
        }
    }

    /**
     * Sets the activity, clears the background flag and schedules a delayed ad preload.
     */
    public static void resumeAds(Activity activity) {
        SdkBridge.setActivity(activity);
        inBackground = false;
        // The 1 s delay lets the SDK see the resumed activity before preloading, and the checks
        // are repeated when the delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (SdkBridge.isInitialized() && !isAdDisabled() && SdkBridge.isForeground()) {
                preloadAd();
            }
        }, 1000L);
    }

    public static void showFallback(String placement) {
        SdkBridge.logEvent(placement);
    }

    private static void showAdByChance() {
        // The roll is in the range 0–99, matching the percentage thresholds compared in
        // chooseAdType.
        int roll = new Random().nextInt(100);
        if (isAdDisabled() || !CompatHelper.isDomesticVendor()) {
            showAdOfType("");
        } else {
            chooseAdType(roll);
        }
    }

    private static void notifyRewardResult(final boolean success) {
        // Hops to the UI thread because the SDK callback may arrive off it and Toast and the
        // listener need the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AdManager.rewardListener != null) {
                    AdManager.rewardListener.onReward(success);
                }
                AdManager.rewardInProgress = false;
                // The listener is one-shot, so callers must set it again before each reward
                // request.
                AdManager.rewardListener = null;
                if (TextUtils.isEmpty(AdManager.rewardClassName)) {
                    AdManager.decodeRewardTarget();
                }
                // invokeStaticMethod maps the Boolean argument to the primitive type, so the
                // target method must take a primitive boolean.
                CompatHelper.invokeStaticMethod(AdManager.rewardClassName, AdManager.rewardMethodName, success);
                if (AdManager.rewardPending && success) {
                    Toast.makeText(AdManager.activity, "观看广告成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Show a rewarded video ad. If not ready, notify with failure.
     */
    public static void showRewardVideo() {
        rewardPending = true;
        if (!SdkBridge.isRewardReady()) {
            notifyRewardResult(false);
            // The 500 ms delay lets a caller such as chooseAdType clear rewardPending first, which
            // suppresses this toast.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AdManager.rewardPending) {
                        Toast.makeText(AdManager.activity, "暂无广告", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 500L);
        } else if (SdkBridge.isInterstitialReady()) {
            // When an interstitial is ready the reward request goes to the SDK's
            // showRewardOrFallback instead of a reward video.
            SdkBridge.showRewardOrFallback("");
        } else if (!isAdDisabled() && SdkBridge.hasRewardAd()) {
            rewardInProgress = true;
            showAdOfType("gameEvent");
        } else {
            notifyRewardResult(false);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AdManager.rewardPending) {
                        Toast.makeText(AdManager.activity, "暂无广告", Toast.LENGTH_SHORT).show();
                    }
                }
            }, 500L);
        }
    }

    public static void preloadAd() {
        if (!isAdDisabled() && !CompatHelper.isXiaomi()) {
            // The callback is empty, so a preload result changes no state here; this is skipped
            // when CompatHelper.isXiaomi() is true.
            SdkBridge.requestAd(activity, new AdCallback() {
                @Override
                public void onDone() {
                    // no-op
                }
            });
        }
    }

    public static void forwardTouch(MotionEvent event) {
        SdkBridge.dispatchTouch(event);
    }

    private static void chooseAdType(int roll) {
        int firstThreshold = SdkBridge.getFirstThreshold();
        int secondThreshold = SdkBridge.getSecondThreshold();
        // With thresholds 20 and 60, rolls 0–19 give a reward video, 20–59 a "gameEvent" ad and
        // 60–99 a fallback event.
        if (roll < firstThreshold) {
            showRewardVideo();
            // Cleared right after the request so the reward path shows no toasts for an ad the
            // user did not ask for.
            rewardPending = false;
        } else if (roll < secondThreshold) {
            showAdOfType("gameEvent");
        } else {
            showFallback("");
        }
    }

    /**
     * Initialize the ad SDK with activity and ID configurations.
     */
    public static void init(Activity activity) {
        AdManager.activity = activity;
        scheduleIntervalUpdate();
        SdkBridge.initAds(activity, (code, adType) -> {
            if (adType.equals("REWARDVIDEO")) {
                // Only result code 1 counts as a successful reward video.
                notifyRewardResult(code == 1);
            } else if (adType.equals("INTERSTITIAL") || adType.equals("NATIVE")) {
                if (AdManager.isRewardInProgress()) {
                    notifyRewardResult(true);
                }
                // After any interstitial or native result, another interstitial is tried 500 ms
                // later.
                retryInterstitial();
            }
        }, new String[]{"2.4", "-1", "85", "-1", "350"}, null);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isAdDisabled()) {
                showInterstitial();
            }
        }, 6000L);
    }

    public static void showAdOfType(String placement) {
        SdkBridge.showSdkAd(placement);
    }

    public static void setAdIds(String[] ids) {
        SdkBridge.setIds(ids);
    }

    // Decodes the class and method that receive the reward result
    private static void decodeRewardTarget() {
        byte[] classNameBytes = {112, 98, 122, 45, 104, 97, 118, 103, 108, 56, 113, 45, 99, 121, 110, 108, 114, 101, 45, 72, 97, 118, 103, 108, 79, 101, 118, 113, 116, 114};
        byte[] methodNameBytes = {98, 97, 69, 114, 106, 110, 101, 113, 73, 118, 113, 114, 98, 80, 98, 122, 99, 121, 114, 103, 114};
        // The bytes are read as UTF-8 and then passed through StringCipher.transform; the outcome
        // stays cached in the two fields.
        rewardClassName = new String(classNameBytes, StandardCharsets.UTF_8);
        rewardMethodName = new String(methodNameBytes, StandardCharsets.UTF_8);
        rewardClassName = StringCipher.transform(rewardClassName);
        rewardMethodName = StringCipher.transform(rewardMethodName);
    }

    public static void forwardActivityResult(Activity activity) {
        SdkBridge.resumeAds(activity);
    }

    public static void onActivityPause(Activity activity) {
        SdkBridge.onPause(activity);
        // Also sets inBackground so the poll skips timed ads until resumeAds runs.
        inBackground = true;
    }

    public static void setAdPlacements(String[] placements) {
        SdkBridge.setPlacements(placements);
    }

    private static void scheduleIntervalUpdate() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                int intervalSec = SdkBridge.getIntervalSeconds();
                if (intervalSec > 0) {
                    // For example, 30 seconds becomes 30000 ms; a zero or negative interval leaves
                    // the poll unstarted.
                    AdManager.adIntervalMs = intervalSec * 1000L;
                    if (AdManager.adIntervalMs > 0) {
                        AdManager.handler.postDelayed(AdManager.pollTask, 1000L);
                    }
                }
            }
        }, 16000L);
    }

    private static boolean isRewardInProgress() {
        return rewardInProgress;
    }

    public static boolean isAdDisabled() {
        return SdkBridge.isDisabled();
    }

    public static void showExitAd() {
        if (CompatHelper.isDomesticVendor()) {
            showAd("eventExit");
            // The exit dialog is delayed 500 ms so it follows the exit ad request.
            new Handler(Looper.getMainLooper()).postDelayed(() -> SdkBridge.showExit(activity), 500L);
        }
    }

    public static boolean isAdReady() {
        return SdkBridge.isInterstitialReady();
    }

    private static void tickAdCheck() {
        if (!isAdDisabled()) {
            // Incremented before the ad so the next required gap is one second longer.
            backoffCount++;
            showAdByChance();
            SdkBridge.onTimerTick();
        }
    }

    private static void retryInterstitial() {
        if (!isAdDisabled()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdManager.showInterstitial();
                }
            }, 500L);
        }
    }

    public static void showInterstitial() {
        // Skipped on screens whose diagonal is 7 inches or more; activity must be set because
        // isTablet reads its display metrics.
        if (!isAdDisabled() && !CompatHelper.isTablet(activity)) {
            SdkBridge.showFallbackAd("");
        }
    }

    private static void applyTimeout(String placement) {
        long timeout = SdkBridge.getTimeoutMs();
        if (timeout <= 0) {
            // For example, an SDK value of 0 gives 16000 ms.
            timeout = fallbackTimeoutMs;
        }
        if (isAdDisabled()) {
            SdkBridge.scheduleTimeout(30000L);
        } else {
            SdkBridge.scheduleTimeout(timeout);
        }
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    public interface RewardListener {
        void onReward(boolean success);
    }

    public static void initSdk() {
        SdkBridge.loadSdk();
    }
}
