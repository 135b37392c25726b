/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here). It decodes nothing: the names that
 * the app hides stay as they are.
 */
package sdk.core.common;

public class StringCipher {
    public static String transform(String text) {
        return text;
    }
}
