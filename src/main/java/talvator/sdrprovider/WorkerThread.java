package talvator.sdrprovider;

import com.galdetix.coremap.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Reads the raw IQ stream that the SDR driver serves over the rtl_tcp protocol and hands it on in
 * blocks of whole I/Q pairs to IqBufferQueue.
 */
public class WorkerThread extends Thread {
    private static final String TAG = "WorkerThread";
    // where StopFlags.start asks the driver to serve
    private static final String ADDRESS = "127.0.0.1";
    private static final int PORT = 10121;
    // "RTL0", tuner type and gain count
    private static final int HEADER_LENGTH = 12;
    private static final int BLOCK_SIZE = 16 * 1024;
    private static final int READ_TIMEOUT_MS = 250;
    private static final int RETRY_MS = 200;

    public WorkerThread() {
        super();
        this.setName("SdrWorkerThread");
    }

    /**
     * The driver starts in its own time, so connecting is retried until it answers or a stop is
     * requested; null then.
     */
    private static Socket connect() {
        while (!StopFlags.stopRequested) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ADDRESS, PORT), READ_TIMEOUT_MS);
                return socket;
            } catch (IOException e) {
                try {
                    socket.close();
                    Thread.sleep(RETRY_MS);
                } catch (IOException | InterruptedException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void run() {
        try (Socket socket = connect()) {
            if (socket == null) {
                return;
            }
            Log.d(TAG, "connected to the SDR driver");
            socket.setSoTimeout(READ_TIMEOUT_MS);
            InputStream in = socket.getInputStream();
            byte[] block = new byte[BLOCK_SIZE];
            int filled = 0;
            int headerLeft = HEADER_LENGTH;
            while (!StopFlags.stopRequested) {
                int n;
                try {
                    n = in.read(block, filled, block.length - filled);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                if (n < 0) {
                    break;
                }
                filled += n;
                if (headerLeft > 0) {
                    int skipped = Math.min(headerLeft, filled);
                    System.arraycopy(block, skipped, block, 0, filled - skipped);
                    filled -= skipped;
                    headerLeft -= skipped;
                }
                // an odd byte left over starts the next block
                int pairs = filled & ~1;
                if (pairs > 0) {
                    IqBufferQueue.offer(Arrays.copyOf(block, pairs));
                    filled -= pairs;
                    if (filled > 0) {
                        block[0] = block[pairs];
                    }
                }
            }
            Log.d(TAG, "SDR stream ended");
        } catch (IOException e) {
            Log.e(TAG, "error reading the SDR stream", e);
        }
    }
}
