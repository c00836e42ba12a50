/*
 * Feeds Mode S frames, given as hex strings or built with ModeSEncoder, to ModeSDecoder.decode and
 * checks the Aircraft2 it returns. The tests cover CRC checking and one-bit repair, global CPR
 * position from a frame pair, velocity, identification, and rejection of other formats. Decoder
 * state lives in statics, namely AircraftCache and the error-correction setting, so both are reset
 * before each test. CPR positions and heading deltas depend on earlier frames for the same
 * address.
 */
package talvator.sdrprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModeSDecoderTest {

    /**
     * Reads two hex digits per byte; a lone trailing digit is dropped.
     */
    static int[] hex(String frame) {
        int[] data = new int[frame.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    static Aircraft2 decode(int[] data) {
        // Stamps each frame with the current uptime, so frames decoded one after another count as
        // recent.
        return ModeSDecoder.decode(new AdsbFrame(data, SystemClock.uptimeMillis()));
    }

    @Before
    public void clear() {
        AircraftCache.clearCache();
        ModeSDecoder.setErrorCorrection(ModeSDecoder.ErrorCorrection.ONE_BIT);
    }

    @Test
    public void crcAcceptsIntactFramesAndCorrectsOneFlippedBitOnly() {
        int[] intact = hex("8D4840D6202CC371C32CE0576098");
        // A syndrome of 0 means the CRC matches. The decode below uses a clone because correction
        // may rewrite the array.
        assertEquals(0, ModeSDecoder.syndrome(intact));
        assertEquals("KLM1023", decode(intact.clone()).getIdentity());

        int[] oneBit = ModeSEncoder.flip(intact, 60);
        Aircraft2 corrected = decode(oneBit);
        assertNotNull(corrected);
        // One-bit correction repairs the frame in place: after decoding, the flipped array equals
        // the intact one.
        assertArrayEquals(intact, oneBit);
        assertEquals("KLM1023", corrected.getIdentity());

        // Two flipped bits are not repaired and give null, and so does a single flip once
        // correction is NONE.
        assertNull(decode(ModeSEncoder.flip(intact, 60, 90)));
        ModeSDecoder.setErrorCorrection(ModeSDecoder.ErrorCorrection.NONE);
        assertNull(decode(ModeSEncoder.flip(intact, 60)));
    }

    @Test
    public void globalCprDecodesAKnownPosition() {
        // The first frame of the pair alone gives no position; the second frame, for the same
        // address, completes the pair.
        assertNull(decode(hex("8D40621D58C386435CC412692AD6")).getLatitude());
        Aircraft2 aircraft = decode(hex("8D40621D58C382D690C8AC2863A7"));
        assertEquals(52.2572, aircraft.getLatitude(), 1e-4);
        assertEquals(3.91937, aircraft.getLongitude(), 1e-4);
        assertEquals(38000, (int) aircraft.getAltitude());
        assertEquals("40621D", aircraft.getIcao());
    }

    @Test
    public void cprPairsOlderThanTenSecondsAreNotDecoded() {
        AdsbFrame odd = new AdsbFrame(hex("8D40621D58C386435CC412692AD6"), 1000);
        ModeSDecoder.decode(odd);
        // Timestamps 1000 and 11001 are 10001 ms apart, just over ten seconds, so no position is
        // decoded.
        Aircraft2 aircraft = ModeSDecoder.decode(new AdsbFrame(hex("8D40621D58C382D690C8AC2863A7"), 11001));
        assertNull(aircraft.getLatitude());
    }

    @Test
    public void velocityGivesSpeedTrackAndVerticalRate() {
        Aircraft2 aircraft = decode(hex("8D485020994409940838175B284F"));
        assertEquals(159, (int) aircraft.getVelocity());
        assertEquals(183, (int) aircraft.getHeading());
        assertEquals(-832, (int) aircraft.getVerticalRate());

        // Velocity components -300 and 0 give a speed of 300 and a track of 270.
        aircraft = decode(ModeSEncoder.velocity(0x485020, -300, 0, 1024));
        assertEquals(300, (int) aircraft.getVelocity());
        assertEquals(270, (int) aircraft.getHeading());
        assertEquals(1024, (int) aircraft.getVerticalRate());

        // a turn across north: 358 then 2 degrees
        decode(ModeSEncoder.velocity(0x111111, -10, 300, 0));
        // The track goes from 358 to 2 degrees: the raw difference of -356 is reported as +4.
        aircraft = decode(ModeSEncoder.velocity(0x111111, 10, 300, 0));
        assertEquals(2, (int) aircraft.getHeading());
        assertEquals(4, aircraft.getHeadingDelta());
    }

    @Test
    public void identificationGivesCallsignAndCategory() {
        Aircraft2 aircraft = decode(ModeSEncoder.identification(0xA1B2C3, 3, "N12 AB9"));
        assertEquals("N12 AB9", aircraft.getIdentity());
        // type code 4, category 3: A3
        assertEquals(3, (int) aircraft.getCategory());
        assertTrue(aircraft.getMessageCount() > 0);
    }

    @Test
    public void otherDownlinkFormatsAreIgnored() {
        // DF11 all-call reply
        assertNull(decode(hex("5D4840D6A4A5D6")));
    }
}
