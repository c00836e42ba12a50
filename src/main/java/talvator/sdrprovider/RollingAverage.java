package talvator.sdrprovider;

import java.util.Vector;

/**
 * A simple Rolling Average class.
 */
public class RollingAverage {
    /**
     * All state is static, so every caller shares a single average.
     */
    static private final Vector<Double> samples = new Vector<>();
    static volatile private double sum;
    static volatile private int window = 10;

    public static void add(double value) {
        sum += value;
        samples.add(value);
        if (samples.size() > window) {
            Double first = samples.firstElement();
            sum -= first;
            samples.remove(first);
        }
    }

    public static double average() {
        if (samples.isEmpty()) { return 0d; }
        // Divides by the sample count, e.g. samples 10 and 20 with a window of 10 give 15.
        return sum / samples.size();
    }

    public static void clear() {
        samples.clear();
        sum = 0d;
    }

    /**
     * Shrinking the window does not trim samples already stored; they are dropped one at a time by
     * later adds.
     */
    public static void setWindowSize(int size) {
        window = size;
    }
}
