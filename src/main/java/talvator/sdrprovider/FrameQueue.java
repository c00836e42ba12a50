/*
 * Holds frames in one static queue capped at 1000 and shared by all callers. When the queue is
 * full, put discards the oldest frames to make room. take blocks until a frame arrives and returns
 * null if interrupted.
 */
package talvator.sdrprovider;

import java.util.concurrent.LinkedBlockingQueue;

class FrameQueue {
    private final static LinkedBlockingQueue<AdsbFrame> frames = new LinkedBlockingQueue<>(1000);

    public static void put(AdsbFrame frame) {
        while (!frames.offer(frame)) {
            frames.poll();
        }
    }

    public static int size() {
        return frames.size();
    }

    public static AdsbFrame take() {
        try {
            return frames.take();
        } catch (Exception ex) {
            return null;
        }
    }
}
