/*
 * Runs the decoding loop: takes frames from FrameQueue, decodes each with ModeSDecoder, counts
 * successes and queues the resulting aircraft, updating the maximum range only for aircraft whose
 * isReady check passes at the current uptime. A helper thread turns the counter into a per-second
 * rate. Both loops end once StopFlags.stopRequested is set.
 */
package talvator.sdrprovider;

import android.os.SystemClock;

public class AdsbDecodeThread extends Thread {

    public AdsbDecodeThread() {
        super();
        this.setName("DecodeAdsbFramesThread");
    }

    @Override
    public void run() {
        System.out.println("Started decoding mode-s messages.");

        // once a second, feed the count of decoded messages into the average and reset it
        Thread movingAverageThread = new Thread() {
            @Override
            public void run() {
                while (!StopFlags.stopRequested) {
                    // getAndSet(0) reads and clears atomically, so no message counted between the
                    // read and the reset is lost.
                    RollingAverage.add(RangeTracker.decodedMessageCount.getAndSet(0));
                    SystemClock.sleep(1000L);
                }
            }
        };
        movingAverageThread.setName("MovingAverage");
        movingAverageThread.start();

        // The stop flag is checked only between takes; null frames and failed decodes are skipped
        // without being counted.
        while (!StopFlags.stopRequested) {
            AdsbFrame frame = FrameQueue.take();
            if (frame == null) {
                continue;
            }
            Aircraft2 aircraft = ModeSDecoder.decode(frame);
            if (aircraft == null) {
                continue;
            }

            RangeTracker.decodedMessageCount.incrementAndGet();
            AircraftQueue.add(aircraft);

            if (!aircraft.isReady(SystemClock.uptimeMillis())) {
                continue;
            }
            RangeTracker.updateMaxRange(aircraft);
        }
    }
}
