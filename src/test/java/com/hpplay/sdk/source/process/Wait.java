package com.hpplay.sdk.source.process;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Polls a condition while running the main looper; fails when it does not hold in time. */
public final class Wait {
    private Wait() {
    }

    public static void until(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what was posted to the main thread, so a condition set there can come true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the time runs out.
        assertTrue(done.getAsBoolean());
    }
}
