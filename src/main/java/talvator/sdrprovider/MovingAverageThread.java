package talvator.sdrprovider;

import android.os.SystemClock;

import java.util.Arrays;

/**
 * The Mode S demodulator. Takes the magnitude vectors of the 2.4 MS/s stream from IntArrayQueue,
 * keeps a moving average of the magnitude as the noise floor, finds the preamble (pulses at 0,
 * 1.0, 3.5 and 4.5 us), slices the 56 or 112 bits that follow by comparing the two halves of each
 * 1 us bit, and puts the frames into FrameQueue. The tail of each vector is carried into the next,
 * so frames that straddle two vectors survive.
 */
public class MovingAverageThread extends Thread {
    private static final double SAMPLES_PER_US = 2.4;
    private static final int PREAMBLE_US = 8;
    private static final int LONG_FRAME_BITS = 112;
    private static final int SHORT_FRAME_BITS = 56;
    // the preamble may start up to two samples after the first sample that rises, and between samples
    private static final double MAX_START_OFFSET = 2;
    private static final double START_STEP = 0.25;
    private static final int FRAME_SAMPLES =
            (int) Math.ceil((PREAMBLE_US + LONG_FRAME_BITS) * SAMPLES_PER_US + MAX_START_OFFSET) + 2;
    private static final double[] PULSES_US = {0.25, 1.25, 3.75, 4.75};
    private static final double[] QUIET_US = {2.0, 2.5, 3.0, 5.5, 6.0, 6.5, 7.0, 7.5};
    // the weight of each new sample in the noise floor's moving average
    private static final double NOISE_WEIGHT = 1.0 / 4096;
    private static final double PULSE_TO_NOISE = 3.0;
    private static final double PULSE_TO_QUIET = 2.0;
    private static final double FULL_SCALE = 65536.0;

    private double noiseFloor = -1;
    private int[] tail = new int[0];

    public MovingAverageThread() {
        super();
        this.setName("DemodulateModeSThread");
    }

    @Override
    public void run() {
        while (!StopFlags.stopRequested) {
            int[] magnitudes = IntArrayQueue.take();
            // A null here means the take was interrupted, and the loop rechecks the stop flag.
            if (magnitudes == null) continue;

            demodulate(magnitudes);
        }
    }

    void demodulate(int[] vector) {
        int[] m = Arrays.copyOf(tail, tail.length + vector.length);
        System.arraycopy(vector, 0, m, tail.length, vector.length);
        int end = m.length - FRAME_SAMPLES;
        int i = 0;
        while (i < end) {
            noiseFloor = noiseFloor < 0 ? m[i] : noiseFloor + (m[i] - noiseFloor) * NOISE_WEIGHT;
            int frameSamples = 0;
            // a cheap test first: most samples are noise
            if (Math.max(m[i], m[i + 1]) > PULSE_TO_NOISE * noiseFloor) {
                frameSamples = tryFrame(m, i);
            }
            i += Math.max(frameSamples, 1);
        }
        tail = Arrays.copyOfRange(m, Math.min(i, m.length), m.length);
    }

    private static int at(int[] m, double start, double us) {
        return m[(int) Math.round(start + us * SAMPLES_PER_US)];
    }

    /**
     * Decodes the frame whose preamble starts within two samples of sample i. Of the starts
     * tried, the first whose CRC checks wins, else the one whose bits stand out most clearly.
     * Returns the samples the frame took, or 0 if no preamble starts there.
     */
    private int tryFrame(int[] m, int i) {
        int[] best = null;
        double bestScore = 0;
        double bestStart = 0;
        double signal = 0;
        for (double start = i; start < i + MAX_START_OFFSET; start += START_STEP) {
            int pulse = Integer.MAX_VALUE;
            for (double us : PULSES_US) {
                pulse = Math.min(pulse, at(m, start, us));
            }
            int quiet = 0;
            for (double us : QUIET_US) {
                quiet = Math.max(quiet, at(m, start, us));
            }
            if (pulse <= PULSE_TO_NOISE * noiseFloor || pulse <= PULSE_TO_QUIET * quiet) {
                continue;
            }
            // the downlink format, in the first five bits, gives the length
            int df = 0;
            for (int bit = 0; bit < 5; bit++) {
                df = (df << 1) | bit(m, start, bit);
            }
            int bits = df >= 16 ? LONG_FRAME_BITS : SHORT_FRAME_BITS;
            int[] data = new int[bits / 8];
            double score = 0;
            for (int bit = 0; bit < bits; bit++) {
                data[bit / 8] |= bit(m, start, bit) << (7 - bit % 8);
                score += Math.abs(at(m, start, PREAMBLE_US + bit + 0.25) - at(m, start, PREAMBLE_US + bit + 0.75));
            }
            boolean intact = ModeSDecoder.syndrome(data) == 0;
            if (intact || score > bestScore) {
                best = data;
                bestScore = score;
                bestStart = start;
                signal = pulse / FULL_SCALE;
            }
            if (intact) {
                break;
            }
        }
        if (best == null) {
            return 0;
        }

        AdsbFrame frame = new AdsbFrame(best, SystemClock.uptimeMillis());
        frame.signalLevel = signal * signal;
        frame.bits = best.length * 8;
        FrameQueue.put(frame);
        return (int) (bestStart - i + (PREAMBLE_US + frame.bits) * SAMPLES_PER_US);
    }

    private static int bit(int[] m, double start, int bit) {
        return at(m, start, PREAMBLE_US + bit + 0.25) > at(m, start, PREAMBLE_US + bit + 0.75) ? 1 : 0;
    }
}
