/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): told when an ad request is done.
 */
package sdk.core.callback;

public interface AdCallback {
    void onDone();
}
