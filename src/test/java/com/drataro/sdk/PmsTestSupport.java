/*
 * Polls a condition for up to 20 seconds, idling Robolectric's main looper between tries so that
 * callbacks posted there can run, and fails the calling test on timeout.
 */
package com.drataro.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waiting for the SDK's answers, which come back on the main looper. */
public final class PmsTestSupport {
    private PmsTestSupport() {
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs anything that was posted while the condition was turning true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
