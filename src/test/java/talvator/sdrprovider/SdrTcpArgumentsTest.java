package talvator.sdrprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SdrTcpArgumentsTest {

    @Test
    public void startUriIsReadAndAbsentOptionsTakeTheirDefaults() {
        SdrTcpArguments arguments = SdrTcpArguments.parse("takiqsrc://-a 127.0.0.1 -P 0 -g 0 -p 10121 -s 2400000 -f 1090000000");
        assertEquals("127.0.0.1", arguments.getAddress());
        assertEquals(10121, arguments.getPort());
        assertEquals(2_400_000L, arguments.getSampleRateHz());
        assertEquals(1_090_000_000L, arguments.getFrequencyHz());
        assertEquals(0, arguments.getGain());
        assertEquals(0, arguments.getPpm());

        // Only -p and -T are given, so the address stays null and gain, rate and frequency take
        // 24, 2.048 MHz and 100 MHz.
        SdrTcpArguments defaults = SdrTcpArguments.parse("takiqsrc://-p 1234 -T 1");
        assertNull(defaults.getAddress());
        assertEquals(24, defaults.getGain());
        assertEquals(2_048_000L, defaults.getSampleRateHz());
        assertEquals(100_000_000L, defaults.getFrequencyHz());
        assertEquals(1, defaults.getBiasT());
    }

    @Test
    public void badUrisAreRejected() {
        // Each URI is expected to fail: one has no -p, one has a port that is not a number, one
        // has -s with no value, one has a stray word, and one has an address of 257 characters.
        for (String uri : new String[]{"takiqsrc://-a 127.0.0.1 -s 2400000", "takiqsrc://-p ten",
                "takiqsrc://-p 1 -s", "takiqsrc://-p 1 extra 2", "takiqsrc://-p 1 -a " + "x".repeat(257)}) {
            assertThrows(uri, IllegalArgumentException.class, () -> SdrTcpArguments.parse(uri));
        }
    }
}
