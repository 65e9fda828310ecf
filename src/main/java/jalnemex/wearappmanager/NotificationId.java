/*
 * Hands out increasing notification ids from an in-memory atomic counter, starting at one.
 */
package jalnemex.wearappmanager;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationId {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int getID() {
        return counter.incrementAndGet();
    }
}
