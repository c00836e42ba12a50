package talvator.sdrprovider;

import java.util.Locale;

/**
 * One received ADS-B message with its raw bytes, one value per int.
 */
public class AdsbFrame {
    // Raw data array of input message frame
    protected int[] data;

    // Signal level of message frame
    protected double signalLevel;

    // Timestamp of message frame
    protected long timestamp;

    // Message frame bits
    protected int bits;

    // Message frame type
    protected byte type;

    // Detected bit-errors in message frame
    protected int errors;

    public AdsbFrame(int[] data, long frameTimestamp) {
        this.data = data;
        this.timestamp = frameTimestamp;
    }

    public int[] getData() {
        return data;
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder();
        for (int b : data) {
            sb.append(String.format("%02X", (b & 0xFF)));
        }
        return sb.toString().toUpperCase(Locale.US);
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The top five bits of the first byte hold the downlink format, e.g. 0x8D >> 3 = 17.
     */
    public int getDownlinkFormat() {
        return data[0] >> 3;
    }

    /**
     * Packs bytes 1 to 3 into a 24-bit address; each element must already be in 0..255, or the
     * higher bits will corrupt the result.
     */
    public int getIcaoAddress() {
        return (data[1] << 16) | (data[2] << 8) | data[3];
    }

    public byte getType() {
        return type;
    }

    public double getSignalLevel() {
        return signalLevel;
    }

    public boolean isValid() {
        return errors == 0;
    }
}
