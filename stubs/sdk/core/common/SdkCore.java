/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): init only marks the SDK initialised.
 */
package sdk.core.common;

import android.content.Context;

import sdk.bridge.SdkBridge;

public class SdkCore {
    public static void init(Context context, String[] args) {
        SdkBridge.initialized = true;
        SdkBridge.record("SdkCore.init", context, args);
    }
}
