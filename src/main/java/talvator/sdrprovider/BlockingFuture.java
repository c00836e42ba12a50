package talvator.sdrprovider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A future for a single value which blocks until the value is set or until the thread is interrupted */
public class BlockingFuture<V> implements Future<V> {
    private V value;
    private final Object lock = new Object();
    private boolean done = false;


    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancellation is not supported, so it always reports false.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        synchronized (lock) {
            return done;
        }
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        synchronized (lock) {
            // Waits again after a spurious wakeup, so null is never returned before completion.
            while (!done) {
                lock.wait();
            }
            return value;
        }
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        synchronized (lock) {
            if (!done) {
                lock.wait(unit.toMillis(timeout));
            }
            if (!done) {
                throw new TimeoutException();
            }
            return value;
        }
    }

    /**
     * May be called only once; a second call fails the state check. Every waiting thread is woken.
     */
    public void complete(V value) {
        synchronized (lock) {
            Preconditions.checkState(!done);
            this.value = value;
            this.done = true;
            lock.notifyAll();
        }
    }
}
