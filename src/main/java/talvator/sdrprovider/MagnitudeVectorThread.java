package talvator.sdrprovider;

/**
 * Converts raw IQ sample buffers to magnitude vectors and pushes them to the magnitude queue.
 */
public class MagnitudeVectorThread extends Thread {
    private static final int[][] magnitudeTable = new int[256][256];

    static {
        /* Precompute an IQ lookup table */
        initLookupTable();
    }

    public MagnitudeVectorThread() {
        super();
        this.setName("ComputeMagnitudeVectorThread");
    }

    private static void initLookupTable() {
        // precompute a 256x256 lookup table of the magnitude for each unsigned I/Q byte pair,
        // with both values centred around zero
        for (int i = 0; i < 256; ++i) {
            // Maps 0..255 onto odd values from -255 to 255, so no sample sits exactly at zero.
            float mag_i = i * 2 - 255;
            for (int q = 0; q < 256; ++q) {
                float mag_q = q * 2 - 255;
                // compute the magnitude, then scale and offset it
                magnitudeTable[i][q] = (int) Math.round(Math.sqrt(mag_i * mag_i + mag_q * mag_q) * 258.433254 - 365.4798);
            }
        }
    }

    private void computeMagnitudes(byte[] iqBuffer) {
        // One magnitude per I/Q byte pair. An odd-length buffer would index past its end on the
        // last pair; that exception is caught, so the whole buffer is dropped.
        int[] magVector = new int[iqBuffer.length / 2];

        try {
            // iq is filled by signed integers, make into positive
            // and take magnitude.
            for (int i = 0; i < iqBuffer.length; i += 2) {
                int iVal = iqBuffer[i] & 0xff;
                int qVal = iqBuffer[i + 1] & 0xff;
                int mag = magnitudeTable[iVal][qVal];
                magVector[i / 2] = mag;
            }
            IntArrayQueue.put(magVector);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        while (!StopFlags.stopRequested) {
            byte[] iqSamples = IqBufferQueue.take();
            // A null here means the take was interrupted, and the loop rechecks the stop flag.
            if (iqSamples == null) continue;

            computeMagnitudes(iqSamples);
        }
    }
}
