/*
 * Polls a condition on the test thread every 20 ms, running pending main-looper work between
 * checks. It fails an assertion once the time is up and idles the looper once more after success.
 */
package co.welvito.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for work on other threads, running the main looper meanwhile. */
public final class Wait {
    private Wait() {
    }

    public static void until(BooleanSupplier condition) {
        until(10000, condition);
    }

    public static void until(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is false, so a condition already
            // true never fails.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
