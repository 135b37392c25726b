/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): told the result code and the type of
 * an ad that ended (REWARDVIDEO, INTERSTITIAL, NATIVE).
 */
package sdk.core.callback;

public interface AdResultCallback {
    void onResult(int code, String adType);
}
