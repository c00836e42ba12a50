/*
 * Checks BlockingFuture. A timed get before completion throws TimeoutException, and one complete
 * call releases every thread blocked in get with the same value.
 */
package talvator.sdrprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BlockingFutureTest {

    @Test
    public void everyWaiterGetsTheValueAndATimedGetWithoutOneTimesOut() throws Exception {
        BlockingFuture<String> future = new BlockingFuture<>();
        assertThrows(TimeoutException.class, () -> future.get(50, TimeUnit.MILLISECONDS));

        ExecutorService waiters = Executors.newFixedThreadPool(2);
        try {
            Future<String> first = waiters.submit(() -> future.get());
            Future<String> second = waiters.submit(() -> future.get());
            // The pause gives both pool threads time to block in get before complete runs.
            Thread.sleep(200);
            future.complete("value");
            assertEquals("value", first.get(2, TimeUnit.SECONDS));
            assertEquals("value", second.get(2, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts any waiter still blocked, so a failing run leaves no threads
            // waiting.
            waiters.shutdownNow();
        }
    }
}
