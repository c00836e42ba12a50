package talvator.sdrprovider;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Decoded aircraft on their way to the map. Bounded to 1000 entries; when full, the oldest are
 * dropped so the decoder never blocks.
 */
class AircraftQueue {
    private final static LinkedBlockingQueue<Aircraft2> aircraft = new LinkedBlockingQueue<>(1000);

    public static void add(Aircraft2 a) {
        while (!aircraft.offer(a)) {
            aircraft.poll();
        }
    }

    /**
     * Blocks until an aircraft arrives; returns null if interrupted.
     */
    public static Aircraft2 next() {
        try {
            return aircraft.take();
        } catch (InterruptedException ex) {
            return null;
        }
    }
}
