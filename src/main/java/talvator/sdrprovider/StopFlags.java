/*
 * Controls the receiver pipeline: start clears the shared stop flag, launches DeviceOpenActivity
 * with a fixed source URI, then starts the decode, moving-average, magnitude and worker threads.
 * stop sets the flag, which the loops poll, and interrupts and forgets each thread. decodeThread
 * and workerThread are inherited from RangeTracker.
 */
package talvator.sdrprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sdrtouch.rtlsdr.DeviceOpenActivity;

public class StopFlags extends RangeTracker {
    public static volatile boolean stopRequested = false;
    private static Thread magnitudeThread;
    private static Thread movingAverageThread;


    static {
        // Runs once when the class is initialized, so one-bit error correction is set before start
        // or stop runs.
        ModeSDecoder.setErrorCorrection(ModeSDecoder.ErrorCorrection.ONE_BIT);
    }


    /**
     * Each thread is created only when its field is null, so repeated calls do not start
     * duplicates.
     */
    public static void startThreads() {
        if (decodeThread == null) {
            decodeThread = new AdsbDecodeThread();
            decodeThread.start();
        }
        if (movingAverageThread == null) {
            movingAverageThread = new MovingAverageThread();
            movingAverageThread.start();
        }
        if (magnitudeThread == null) {
            magnitudeThread = new MagnitudeVectorThread();
            magnitudeThread.start();
        }
        if (workerThread == null) {
            workerThread = new WorkerThread();
            workerThread.start();
        }
    }

    public static void stopThreads(int status, Exception e) {
        // Threads are interrupted in reverse start order and each field is nulled so a later
        // startThreads creates fresh threads.
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
        if (magnitudeThread != null) {
            magnitudeThread.interrupt();
            magnitudeThread = null;
        }
        if (movingAverageThread != null) {
            movingAverageThread.interrupt();
            movingAverageThread = null;
        }
        if (decodeThread != null) {
            decodeThread.interrupt();
            decodeThread = null;
        }
    }

    public static void start(Context context) throws Exception {
        stopRequested = false;

        Intent intent = new Intent(context, DeviceOpenActivity.class);
        intent.setData(Uri.parse("takiqsrc://-a 127.0.0.1 -P 0 -g 0 -p 10121 -s 2400000 -f 1090000000"));
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        startThreads();
    }

    public static void stop() {
        // The flag is set before interrupting, so loops that wake up see it and exit.
        stopRequested = true;
        StopFlags.stopThreads(-1, null);
    }

}
