/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): told when the SDK's splash is done.
 */
package sdk.core.callback;

public interface SplashCallback {
    void onDone();
}
