/*
 * Turns an option URI into immutable, serializable tuning settings. parse wraps the URI in an
 * ArgumentParser, the private constructor reads each single-letter option, falling back to a
 * default where one is given, and the getters expose the stored values. Because every field is
 * final and set once, an instance never changes after parsing.
 */
package talvator.sdrprovider;

import java.io.Serializable;

/**
 * Class used to parse and hold information parsed from the URI.
 */
public class SdrTcpArguments implements Serializable {
    private final static long serialVersionUID = 1L;
    private final static int MAX_ADDRESS_LENGTH = 256;
    private final static int DEFAULT_GAIN = 24;
    private final static long DEFAULT_SAMPLE_RATE_HZ = 2_048_000L;
    private final static long DEFAULT_FREQUENCY_HZ = 100_000_000L;

    private final static int DEFAULT_RESERVED_N = 0;
    private final static int DEFAULT_RESERVED_K = 0;

    private final String address;
    private final int port;
    private final int gain;
    private final long sampleRateHz;
    private final long frequencyHz;
    private final int ppm;
    private final int biasT;

    /**
     * Missing options fall back to gain 24, sample rate 2,048,000 Hz, frequency 100,000,000 Hz,
     * and ppm and bias-T 0.
     */
    private SdrTcpArguments(ArgumentParser parser) {
        this.gain = parser.getInt("g", DEFAULT_GAIN);
        this.sampleRateHz = parser.getLong("s", DEFAULT_SAMPLE_RATE_HZ);
        this.frequencyHz = parser.getLong("f", DEFAULT_FREQUENCY_HZ);

        // Addresses longer than 256 characters are rejected.
        this.address = Preconditions.checkMaxLength(parser.getString("a"), MAX_ADDRESS_LENGTH);
        // The port is the only option read with getRequiredInt rather than with a default value.
        this.port = parser.getRequiredInt("p");

        // Option letters are case-sensitive: "P" is ppm while "p" is the port, and "T" is bias-T.
        this.ppm = parser.getInt("P", 0);
        this.biasT = parser.getInt("T", 0);
    }

    /**
     * Parsing the options in the URI.
     */
    public static SdrTcpArguments parse(String uri) throws IllegalArgumentException {
        return new SdrTcpArguments(new ArgumentParser(uri));
    }

    public String getAddress() {
        return address;
    }

    /**
     * The BIAS-T parameter.
     */
    public int getBiasT() {
        return biasT;
    }

    /**
     * The frequency parameter in Hz.
     */
    public long getFrequencyHz() {
        return frequencyHz;
    }

    /**
     * The gain parameter.
     */
    public int getGain() {
        return gain;
    }

    /**
     * The port parameter.
     */
    public int getPort() {
        return port;
    }

    /**
     * The PPM parameter.
     */
    public int getPpm() {
        return ppm;
    }

    /**
     * The sample rate parameter in Hz.
     */
    public long getSampleRateHz() {
        return sampleRateHz;
    }

    /**
     * Lists all seven parsed values, with the address wrapped in single quotes.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SdrTcpArguments");
        sb.append("{gain=").append(gain);
        sb.append(", samplerateHz=").append(sampleRateHz);
        sb.append(", frequencyHz=").append(frequencyHz);
        sb.append(", address='").append(address).append('\'');
        sb.append(", port=").append(port);
        sb.append(", ppm=").append(ppm);
        sb.append(", biast=").append(biasT);
        sb.append('}');
        return sb.toString();
    }
}
