/*
 * Checks CompatHelper's maker tests against the manufacturer Robolectric reports, and its
 * reflective calls against the private methods of the nested Target. For the reflective calls, a
 * miss of any kind shows up as a null result and never as an exception.
 */
package com.lorvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CompatHelperTest {

    @Test
    public void vendorChecksMatchManufacturerPrefix() {
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(CompatHelper.isXiaomi());
        assertTrue(CompatHelper.isDomesticVendor());
        assertFalse(CompatHelper.isVivo());
        ShadowBuild.setManufacturer("vivo");
        assertTrue(CompatHelper.isVivo());
        ShadowBuild.setManufacturer("HONOR");
        assertTrue(CompatHelper.isDomesticVendor());
        ShadowBuild.setManufacturer("samsung");
        assertFalse(CompatHelper.isDomesticVendor());
        assertFalse(CompatHelper.isXiaomi());
    }

    @Test
    public void invokeMethodInfersPrimitivesAndReturnsNullOnFailure() {
        Target target = new Target();
        // With null types the parameter types come from the arguments, boxed values taken as
        // primitives, so 3 and true find join(int, boolean); giving the types explicitly yields
        // the same result.
        assertEquals("3true", CompatHelper.invokeMethod(target, "join", null, 3, true));
        assertEquals("3true", CompatHelper.invokeMethod(target, "join", new Class[]{int.class, boolean.class}, 3, true));
        assertEquals("none", CompatHelper.invokeMethod(target, "none", null));
        // An inferred int does not match an Integer parameter, so boxed is not found. A null
        // argument or a null target also gives null.
        assertNull(CompatHelper.invokeMethod(target, "boxed", null, 3));
        assertNull(CompatHelper.invokeMethod(target, "join", null, 3, null));
        assertNull(CompatHelper.invokeMethod(null, "none", null));
    }

    @Test
    public void invokeStaticMethodInfersPrimitivesAndReturnsNullOnFailure() {
        // 7L and 'x' infer long and char. A plain 7 infers int, which finds no pair(long, char)
        // because no widening is tried, and an unknown class name also yields null.
        assertEquals("7x", CompatHelper.invokeStaticMethod(Target.class.getName(), "pair", 7L, 'x'));
        assertEquals("none", CompatHelper.invokeStaticMethod(Target.class.getName(), "constant"));
        assertNull(CompatHelper.invokeStaticMethod(Target.class.getName(), "pair", 7, 'x'));
        assertNull(CompatHelper.invokeStaticMethod("no.such.Type", "pair", 7L, 'x'));
    }

    /**
     * Every method is private, so the helpers must reach members that are not public.
     */
    static class Target {
        private String join(int number, boolean flag) {
            return number + "" + flag;
        }

        private String none() {
            return "none";
        }

        private String boxed(Integer number) {
            return "boxed";
        }

        private static String pair(long number, char letter) {
            return number + "" + letter;
        }

        private static String constant() {
            return "none";
        }
    }
}
