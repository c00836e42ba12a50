/*
 * Turns aircraft data into Mode S extended squitters and then into the byte stream a 2.4 MS/s
 * receiver would record. The static builders set fields in a 14-byte frame through put and finish
 * with withParity, which fills the last 24 bits from ModeSDecoder.syndrome. An instance appends
 * samples in call order: silence and frame both go through samples, which advances the shared time
 * clock and writes into iq, and toByteArray returns everything written so far.
 */
package talvator.sdrprovider;

import java.io.ByteArrayOutputStream;
import java.util.Random;

/**
 * Builds DF17 squitters (identification, airborne position, airborne velocity) and the 2.4 MS/s
 * unsigned 8-bit IQ samples a dongle would give for them.
 */
public class ModeSEncoder {
    private static final String CHARACTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ##### ###############0123456789######";
    private final ByteArrayOutputStream iq = new ByteArrayOutputStream();
    private final Random random = new Random(1090);
    private double time;

    /**
     * Writes the low count bits of value, most significant first, from bit start, where bit 0 is
     * the top bit of frame[0]. It only sets bits, so the span must still be zero. put(frame, 0, 5,
     * 17) turns on bits 0 and 4, making frame[0] 0x88.
     */
    private static void put(int[] frame, int start, int count, long value) {
        for (int i = 0; i < count; i++) {
            int bit = start + i;
            if (((value >> (count - 1 - i)) & 1) != 0) {
                frame[bit / 8] |= 0x80 >> (bit % 8);
            }
        }
    }

    private static int[] squitter(int icao, int typeCode) {
        int[] frame = new int[14];
        put(frame, 0, 5, 17);
        put(frame, 5, 3, 5);
        put(frame, 8, 24, icao);
        put(frame, 32, 5, typeCode);
        return frame;
    }

    private static int[] withParity(int[] frame) {
        // The syndrome is taken while bits 88 to 111 are still zero.
        put(frame, 88, 24, ModeSDecoder.syndrome(frame));
        return frame;
    }

    public static int[] identification(int icao, int category, String callsign) {
        int[] frame = squitter(icao, 4);
        put(frame, 37, 3, category);
        String padded = String.format("%-8s", callsign);
        for (int i = 0; i < 8; i++) {
            put(frame, 40 + 6 * i, 6, CHARACTERS.indexOf(padded.charAt(i)));
        }
        return withParity(frame);
    }

    /** An airborne position with barometric altitude, CPR encoded. */
    public static int[] position(int icao, double lat, double lon, int altitudeFt, boolean odd) {
        int[] frame = squitter(icao, 11);
        // Altitude is counted in 25 ft steps from -1000 ft, and the Q bit 0x10 is inserted at bit
        // 4: 12000 ft gives n = 520 (0x208) and the field 0x418.
        int n = (altitudeFt + 1000) / 25;
        put(frame, 40, 12, ((n & 0x7F0) << 1) | 0x10 | (n & 0x0F));
        put(frame, 53, 1, odd ? 1 : 0);
        int i = odd ? 1 : 0;
        double dLat = 360.0 / (60 - i);
        // Even frames use 60 latitude zones and odd frames 59, and the offset inside the zone is
        // rounded to 17 bits. For 52.10 even, 4.10/6 of 131072 rounds to 89566.
        long yz = (long) Math.floor(131072 * mod(lat, dLat) / dLat + 0.5);
        double rlat = dLat * (yz / 131072.0 + Math.floor(lat / dLat));
        int zones = Math.max(ModeSDecoder.longitudeZones(rlat) - i, 1);
        double dLon = 360.0 / zones;
        long xz = (long) Math.floor(131072 * mod(lon, dLon) / dLon + 0.5);
        // The mask turns a fraction that rounds up to 131072 into 0.
        put(frame, 54, 17, yz & 0x1FFFF);
        put(frame, 71, 17, xz & 0x1FFFF);
        return withParity(frame);
    }

    private static double mod(double a, double b) {
        // Unlike %, the result lies in [0, b) even for negative a: mod(-1, 6) is 5.
        return a - b * Math.floor(a / b);
    }

    /** An airborne velocity over ground, subtype 1. */
    public static int[] velocity(int icao, int eastKt, int northKt, int verticalFpm) {
        int[] frame = squitter(icao, 19);
        put(frame, 37, 3, 1);
        put(frame, 45, 1, eastKt < 0 ? 1 : 0);
        // Speeds are stored plus one, so 0 kt is written as 1. The vertical rate is in 64 fpm
        // steps, so -640 fpm writes sign 1 and value 11.
        put(frame, 46, 10, Math.abs(eastKt) + 1);
        put(frame, 56, 1, northKt < 0 ? 1 : 0);
        put(frame, 57, 10, Math.abs(northKt) + 1);
        put(frame, 68, 1, verticalFpm < 0 ? 1 : 0);
        put(frame, 69, 9, Math.abs(verticalFpm) / 64 + 1);
        return withParity(frame);
    }

    public static int[] flip(int[] frame, int... bits) {
        // Bits are toggled on a copy, and the parity is not recomputed.
        int[] copy = frame.clone();
        for (int bit : bits) {
            copy[bit / 8] ^= 0x80 >> (bit % 8);
        }
        return copy;
    }

    /** Noise for this many microseconds. */
    public ModeSEncoder silence(double us) {
        samples(us, t -> false);
        return this;
    }

    /** The preamble and the pulse-position coded bits of a frame. */
    public ModeSEncoder frame(int[] frame) {
        // The 8 µs preamble has 0.5 µs pulses at 0, 1, 3.5 and 4.5 µs, followed by 1 µs per bit: a
        // one pulses in the first half of its bit and a zero in the second half.
        samples(8 + frame.length * 8, t -> {
            if (t < 8) {
                return (t < 0.5) || (t >= 1 && t < 1.5) || (t >= 3.5 && t < 4) || (t >= 4.5 && t < 5);
            }
            int bit = (int) (t - 8);
            boolean one = (frame[bit / 8] & (0x80 >> (bit % 8))) != 0;
            return one == (t - 8 - bit < 0.5);
        });
        return silence(50);
    }

    private interface Pulse {
        boolean on(double us);
    }

    private void samples(double us, Pulse pulse) {
        double start = time;
        while (time - start < us) {
            boolean on = pulse.on(time - start);
            iq.write(127 + (on ? 80 : 0) + random.nextInt(5) - 2);
            iq.write(127 + random.nextInt(5) - 2);
            time += 1 / 2.4;
        }
    }

    public byte[] toByteArray() {
        return iq.toByteArray();
    }
}
