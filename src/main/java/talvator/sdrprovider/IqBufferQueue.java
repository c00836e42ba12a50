/*
 * Holds up to 100 IQ byte buffers shared process-wide; offer drops the oldest buffers until the
 * new one fits, and take blocks, returning null when interrupted.
 */
package talvator.sdrprovider;

import java.util.concurrent.LinkedBlockingQueue;

class IqBufferQueue {
    private static final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(100);

    public static void offer(byte[] buffer) {
        while (!queue.offer(buffer)) {
            queue.poll();
        }
    }

    public static int size() {
        return queue.size();
    }

    public static byte[] take() {
        try {
            return queue.take();
        } catch (Exception ignored) {
            return null;
        }
    }
}
