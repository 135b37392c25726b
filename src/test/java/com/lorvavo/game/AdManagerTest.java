/*
 * Drives AdManager inside a GameActivity built by Robolectric, with SdkBridge's public fields
 * setting what the SDK answers and its CALLS list recording each call that reaches it as one text
 * line. setUp resets those fields first, since they are static and may keep values from an earlier
 * test, then creates and resumes the activity, so AdManager is set up and its timers run. Time
 * moves only through idle, which runs the main looper's delayed work up to the given point, so
 * each delay below is checked to the millisecond.
 */
package com.lorvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sdk.bridge.SdkBridge;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.lorvavo.game", "sdk.bridge"})
public class AdManagerTest {
    private ActivityController<GameActivity> controller;
    private GameActivity game;
    // Each call of the reward listener appends its success flag, so a test checks both how many
    // rewards came and in what order.
    private final List<Boolean> rewards = new ArrayList<>();

    @Before
    public void setUp() {
        SdkBridge.CALLS.clear();
        SdkBridge.interstitialReady = SdkBridge.rewardReady = SdkBridge.rewardAd = false;
        SdkBridge.disabled = SdkBridge.chanceEnabled = SdkBridge.initialized = false;
        SdkBridge.intervalSeconds = SdkBridge.firstThreshold = SdkBridge.secondThreshold = 0;
        SdkBridge.timeoutMs = SdkBridge.lastAdTime = 0;
        // setup() runs create, start and resume, so the init calls and the startup timers have
        // already happened when a test body begins.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        AdManager.setRewardListener(rewards::add);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    // Counts exact matches, so the argument text must be written as SdkBridge.record formats it:
    // strings in quotes, activities by simple class name, arrays in brackets.
    private static long count(String call) {
        return SdkBridge.CALLS.stream().filter(call::equals).count();
    }

    @Test
    public void gameActivityJoinsAdLayerToItsLifeCycle() {
        assertEquals(1, count("initAds(GameActivity, [2.4, -1, 85, -1, 350], null)"));
        assertEquals(1, count("setActivity(GameActivity)"));
        // The decor view's system UI flags must equal this exact value, so adding or dropping any
        // flag in applyFullscreenWindow fails the test.
        assertEquals(5894, game.getWindow().getDecorView().getSystemUiVisibility());
        controller.pause();
        game.onActivityResult(1, 0, null);
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, count("onPause(GameActivity)"));
        // The only resumeAds is the one from setup's resume, so pause, the result and the touch
        // each add their own single call and never a resume.
        assertEquals(1, count("resumeAds(GameActivity)"));
        assertEquals(1, count("dispatchTouch(\"ACTION_DOWN\")"));
    }

    @Test
    public void firstInterstitialAfterSixSecondsAndPreloadAfterResume() {
        // initialized is set only after setup, yet the preload still comes within the first
        // second, so it is decided later on the looper and not during create.
        SdkBridge.initialized = true;
        idle(1000);
        assertEquals(1, count("requestAd(GameActivity)"));
        // Traced: 1000 + 4800 = 5800 ms shows no interstitial and 6000 ms shows exactly one, so
        // the first is due 6 s after setup.
        idle(4800);
        assertEquals(0, count("showFallbackAd(\"\")"));
        idle(200);
        assertEquals(1, count("showFallbackAd(\"\")"));
    }

    @Test
    public void timedAdWaitsForIntervalPlusBackoffAndNotWhilePaused() {
        // With a 30 s interval the first tick falls between 36 and 37 s and the next between 68
        // and 69 s, later than the bare interval both times. The first tick also shows one SDK ad
        // with an empty placement.
        SdkBridge.intervalSeconds = 30;
        idle(36000);
        assertEquals(0, count("onTimerTick()"));
        idle(1000);
        assertEquals(1, count("onTimerTick()"));
        assertEquals(1, count("showSdkAd(\"\")"));
        idle(31000);
        assertEquals(1, count("onTimerTick()"));
        idle(1000);
        assertEquals(2, count("onTimerTick()"));
        // No tick comes in 60 s of pause, two intervals, so the timer stops while in the
        // background.
        controller.pause();
        idle(60000);
        assertEquals(2, count("onTimerTick()"));
    }

    @Test
    public void closedInterstitialOrNativeQueuesAnotherInterstitial() {
        // Closing either ad type with code 0 queues one fallback interstitial per close, shown
        // exactly 500 ms later, and gives no reward.
        SdkBridge.resultCallback.onResult(0, "INTERSTITIAL");
        SdkBridge.resultCallback.onResult(0, "NATIVE");
        idle(499);
        assertEquals(0, count("showFallbackAd(\"\")"));
        idle(1);
        assertEquals(2, count("showFallbackAd(\"\")"));
        assertTrue(rewards.isEmpty());
    }

    @Test
    public void disabledAdsShowNoInterstitialAndNoPreload() {
        // With ads disabled even an initialised SDK gets no preload and no interstitial by 7 s,
        // past the usual 6 s first show.
        SdkBridge.disabled = true;
        SdkBridge.initialized = true;
        idle(7000);
        assertEquals(0, count("showFallbackAd(\"\")"));
        assertEquals(0, count("requestAd(GameActivity)"));
    }

    @Test
    public void preloadSkippedOnXiaomiBeforeInitAndInBackground() {
        // Three cases that each get no preload: the first second before the SDK is initialised, a
        // second spent paused, and a resume on a Xiaomi device.
        idle(1000);
        SdkBridge.initialized = true;
        controller.pause().resume().pause();
        idle(1000);
        ShadowBuild.setManufacturer("Xiaomi");
        controller.resume();
        idle(1000);
        assertEquals(0, count("requestAd(GameActivity)"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void tabletNeverGetsInterstitial() {
        // A 1280 by 800 dp screen counts as a tablet, and there neither the 6 s timer nor a direct
        // showInterstitial shows an interstitial.
        assertTrue(CompatHelper.isTablet(game));
        idle(7000);
        AdManager.showInterstitial();
        assertEquals(0, count("showFallbackAd(\"\")"));
    }

    @Test
    public void showAdSchedulesTimeoutLogsAndShowsInterstitial() {
        AdManager.showAd("level");
        // When the SDK's timeout is 0, showAd schedules 16000 ms; the first log line under the
        // app's tag names the placement.
        assertEquals(1, count("scheduleTimeout(16000)"));
        assertEquals("showInter: level", ShadowLog.getLogsForTag("DuckGame").get(0).msg);
        assertEquals(1, count("showFallbackAd(\"\")"));
    }

    @Test
    public void showAdTimeoutComesFromSdkOrDisabledValue() {
        // A nonzero SDK timeout is used as it is. Once ads are disabled the timeout is 30000 ms
        // whatever the SDK says, and no second interstitial shows, so the fallback count stays at
        // one.
        SdkBridge.timeoutMs = 5000;
        AdManager.showAd("level");
        SdkBridge.disabled = true;
        AdManager.showAd("level");
        assertEquals(1, count("scheduleTimeout(5000)"));
        assertEquals(1, count("scheduleTimeout(30000)"));
        assertEquals(1, count("showFallbackAd(\"\")"));
    }

    @Test
    public void exitPlacementLogsEmptyEventExceptOnVivo() {
        // The exit placement never shows an interstitial. It logs one empty event, and only on the
        // first call, because vivo is set before the second.
        AdManager.showAd("eventExit");
        ShadowBuild.setManufacturer("vivo");
        AdManager.showAd("eventExit");
        assertEquals(1, count("logEvent(\"\")"));
        assertEquals(0, count("showFallbackAd(\"\")"));
    }

    @Test
    public void chanceModeByVendorAndThresholds() {
        // Under chance mode, with Robolectric's default manufacturer, the level placement becomes
        // one SDK ad with an empty placement.
        SdkBridge.chanceEnabled = true;
        AdManager.showAd("level");
        assertEquals(1, count("showSdkAd(\"\")"));

        // On HUAWEI with both thresholds at 100 the call ends as a failed reward, delivered by 500
        // ms with no toast. A first threshold of 0 gives a gameEvent SDK ad instead, and both at 0
        // give one empty event. No step shows a fallback interstitial.
        ShadowBuild.setManufacturer("HUAWEI");
        SdkBridge.firstThreshold = 100;
        SdkBridge.secondThreshold = 100;
        AdManager.showAd("level");
        idle(500);
        assertEquals(List.of(false), rewards);
        assertNull(ShadowToast.getTextOfLatestToast());

        SdkBridge.firstThreshold = 0;
        AdManager.showAd("level");
        assertEquals(1, count("showSdkAd(\"gameEvent\")"));

        SdkBridge.secondThreshold = 0;
        AdManager.showAd("level");
        assertEquals(1, count("logEvent(\"\")"));
        assertEquals(0, count("showFallbackAd(\"\")"));
    }

    @Test
    public void readyRewardVideoRewardsOnceWithSuccessToast() {
        // Both ready flags are needed. The REWARDVIDEO result with code 1 that SdkBridge posts
        // arrives on idle(0) and gives one true reward and the success toast, and a later repeat
        // of that result adds nothing.
        SdkBridge.rewardReady = SdkBridge.interstitialReady = true;
        AdManager.showRewardVideo();
        assertEquals(1, count("showRewardOrFallback(\"\")"));
        idle(0);
        assertEquals(List.of(true), rewards);
        assertEquals("观看广告成功", ShadowToast.getTextOfLatestToast());
        SdkBridge.resultCallback.onResult(1, "REWARDVIDEO");
        assertEquals(List.of(true), rewards);
    }

    @Test
    public void rewardVideoNotReadyFailsAtOnceWithNoAdToast() {
        // With nothing ready the failure is reported before the call returns, while the no-ad
        // toast waits exactly 500 ms.
        AdManager.showRewardVideo();
        assertEquals(List.of(false), rewards);
        idle(499);
        assertNull(ShadowToast.getTextOfLatestToast());
        idle(1);
        assertEquals("暂无广告", ShadowToast.getTextOfLatestToast());

        // Reward readiness alone still fails. Setting the same listener again does not deliver
        // that failure twice, so the list grows by one.
        SdkBridge.rewardReady = true;
        AdManager.setRewardListener(rewards::add);
        AdManager.showRewardVideo();
        assertEquals(List.of(false, false), rewards);
    }

    @Test
    public void rewardVideoCodeOtherThanOneFails() {
        // Code 0 on a reward video reports failure at once, with no toast at that point.
        SdkBridge.resultCallback.onResult(0, "REWARDVIDEO");
        assertEquals(List.of(false), rewards);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameEventRewardCountsClosedInterstitialAsSuccess() {
        // With rewardAd set the reward is played as a gameEvent SDK ad. Nothing is rewarded until
        // an interstitial closes, and that close both rewards and queues the usual fallback 500 ms
        // later.
        SdkBridge.rewardReady = SdkBridge.rewardAd = true;
        AdManager.showRewardVideo();
        assertEquals(1, count("showSdkAd(\"gameEvent\")"));
        assertTrue(rewards.isEmpty());
        SdkBridge.resultCallback.onResult(0, "INTERSTITIAL");
        assertEquals(List.of(true), rewards);
        idle(500);
        assertEquals(1, count("showFallbackAd(\"\")"));
    }

    @Test
    public void exitAdOnDomesticVendorsOnly() {
        // With Robolectric's default manufacturer no exit ad or event comes even after 500 ms. On
        // OPPO the empty event is logged at once and the exit ad shows exactly 500 ms later.
        AdManager.showExitAd();
        idle(500);
        assertTrue(SdkBridge.CALLS.stream().noneMatch(c -> c.startsWith("showExit") || c.startsWith("logEvent")));

        ShadowBuild.setManufacturer("OPPO");
        AdManager.showExitAd();
        assertEquals(1, count("logEvent(\"\")"));
        idle(499);
        assertEquals(0, count("showExit(GameActivity)"));
        idle(1);
        assertEquals(1, count("showExit(GameActivity)"));
    }

    @Test
    public void settingsAndQueriesReachSdk() {
        // Cleared again because setup already recorded init calls, so the list can be compared
        // whole and in order.
        SdkBridge.CALLS.clear();
        AdManager.setAdIds(new String[]{"id1"});
        AdManager.setAdPlacements(new String[]{"p1"});
        AdManager.initSdk();
        AdManager.preloadAd();
        AdManager.showAdOfType("menu");
        AdManager.showFallback("quit");
        AdManager.showInterstitial();
        // The placement given to showFallback reaches logEvent and not a fallback ad, while
        // showInterstitial takes the fallback path with an empty placement.
        assertEquals(List.of("setIds([id1])", "setPlacements([p1])", "loadSdk()", "requestAd(GameActivity)",
                "showSdkAd(\"menu\")", "logEvent(\"quit\")", "showFallbackAd(\"\")"),
                SdkBridge.CALLS);
        // Both queries follow SdkBridge's flags at call time: flipping the fields changes the very
        // next answers.
        assertFalse(AdManager.isAdReady());
        assertFalse(AdManager.isAdDisabled());
        SdkBridge.interstitialReady = SdkBridge.disabled = true;
        assertTrue(AdManager.isAdReady());
        assertTrue(AdManager.isAdDisabled());
    }
}
