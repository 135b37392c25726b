package com.lorvavo.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import sdk.bridge.SdkBridge;

/**
 * Utility class for vendor compatibility helpers, reflection wrappers,
 * and display configuration.
 */
public class CompatHelper {

    /** Returns true if the manufacturer is Xiaomi. */
    public static boolean isXiaomi() {
        // Case-sensitive prefix match, so the manufacturer string must already be lowercase to
        // match.
        return SdkBridge.getManufacturer().startsWith("xiaomi");
    }

    /**
     * Invoke an instance method via reflection on a target object.
     *
     * @param target     the object to invoke the method on
     * @param methodName the method name
     * @param argTypes   parameter types (may be null — inferred from args)
     * @param args       arguments
     * @return the return value, or null if invocation fails
     */
    public static Object invokeMethod(Object target, String methodName, Class[] argTypes, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Class<?> clazz = target.getClass();
            // With no args, only a no-parameter method is looked up and argTypes is ignored.
            if (args == null || args.length <= 0) {
                Method method = clazz.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(target);
            }
            // Boxed wrappers map to primitives, so a method declaring Integer or Boolean
            // parameters is not found by inference, and Short has no mapping. A null arg throws
            // here and ends in a null return.
            if (argTypes == null || argTypes.length <= 0) {
                argTypes = new Class[args.length];
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Integer) {
                        argTypes[i] = Integer.TYPE;
                    } else if (args[i] instanceof Boolean) {
                        argTypes[i] = Boolean.TYPE;
                    } else if (args[i] instanceof Character) {
                        argTypes[i] = Character.TYPE;
                    } else if (args[i] instanceof Float) {
                        argTypes[i] = Float.TYPE;
                    } else if (args[i] instanceof Double) {
                        argTypes[i] = Double.TYPE;
                    } else if (args[i] instanceof Long) {
                        argTypes[i] = Long.TYPE;
                    } else if (args[i] instanceof Byte) {
                        argTypes[i] = Byte.TYPE;
                    } else {
                        argTypes[i] = args[i].getClass();
                    }
                }
            }
            // getDeclaredMethod sees only methods declared on the runtime class itself, not
            // inherited ones.
            Method method = clazz.getDeclaredMethod(methodName, argTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            // Every failure returns null, which cannot be told apart from a void method or one
            // that returns null.
            return null;
        }
    }

    /**
     * Configure the activity window for full-screen display with
     * system UI visibility hidden. Adjusts notch cutout on API 28+.
     */
    public static void applyFullscreenWindow(Activity activity) {
        try {
            Window window = activity.getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Lets content extend into the cutout area.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            window.setStatusBarColor(Color.TRANSPARENT);
        } catch (Exception e) {
            // ignore
        }
    }

    /** Returns true for OPPO, vivo, Xiaomi, Huawei or Honor devices. */
    public static boolean isDomesticVendor() {
        String manufacturer = SdkBridge.getManufacturer();
        return manufacturer.startsWith("oppo")
                || manufacturer.startsWith("vivo")
                || manufacturer.startsWith("xiaomi")
                || manufacturer.startsWith("huawei")
                || manufacturer.startsWith("honor");
    }

    /**
     * Invoke a static method via reflection.
     *
     * @param className  fully-qualified class name
     * @param methodName method name
     * @param args       arguments (types inferred)
     * @return return value, or null
     */
    public static Object invokeStaticMethod(String className, String methodName, Object... args) {
        try {
            // Unlike invokeMethod, parameter types are always inferred. A class that cannot be
            // found, or any invocation error, also returns null.
            Class<?> clazz = Class.forName(className);
            if (args == null || args.length <= 0) {
                Method method = clazz.getDeclaredMethod(methodName);
                method.setAccessible(true);
                return method.invoke(null);
            }
            Class[] types = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Integer) {
                    types[i] = Integer.TYPE;
                } else if (args[i] instanceof Boolean) {
                    types[i] = Boolean.TYPE;
                } else if (args[i] instanceof Character) {
                    types[i] = Character.TYPE;
                } else if (args[i] instanceof Float) {
                    types[i] = Float.TYPE;
                } else if (args[i] instanceof Double) {
                    types[i] = Double.TYPE;
                } else if (args[i] instanceof Long) {
                    types[i] = Long.TYPE;
                } else if (args[i] instanceof Byte) {
                    types[i] = Byte.TYPE;
                } else {
                    types[i] = args[i].getClass();
                }
            }
            Method method = clazz.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns true if the screen diagonal is at least 7 inches. */
    public static boolean isTablet(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dpi give inches. For example, 1080x1920 at 420 dpi is about 2.57 by
        // 4.57 in, a 5.24 in diagonal, so this returns false.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        return Math.sqrt((x * x) + (y * y)) >= 7.0d;
    }

    /** Returns true if the device is a VIVO device. */
    public static boolean isVivo() {
        return SdkBridge.getManufacturer().startsWith("vivo");
    }
}
