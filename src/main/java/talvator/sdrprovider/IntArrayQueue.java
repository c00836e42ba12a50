/*
 * Holds int buffers in one static queue capped at 100 and shared by all callers. When the queue is
 * full, put discards the oldest buffers. take blocks until a buffer arrives and returns null if
 * interrupted.
 */
package talvator.sdrprovider;

import java.util.concurrent.LinkedBlockingQueue;

class IntArrayQueue {
    private final static LinkedBlockingQueue<int[]> buffers = new LinkedBlockingQueue<>(100);

    public static void put(int[] buffer) {
        while (!buffers.offer(buffer)) {
            buffers.poll();
        }
    }

    public static int size() {
        return buffers.size();
    }

    public static int[] take() {
        try {
            return buffers.take();
        } catch (Exception ex) {
            return null;
        }
    }
}
