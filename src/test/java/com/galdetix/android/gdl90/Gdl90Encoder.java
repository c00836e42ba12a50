/*
 * Builds GDL90 ownship and traffic messages byte by byte, wraps each in a flagged, escaped frame
 * with a CRC, and sends it as one UDP datagram to a loopback port. Callers chain report, then
 * frame, then send. The frame step can spoil the CRC on purpose to provoke an error.
 */
package com.galdetix.android.gdl90;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Builds GDL90 messages as the public GDL90 specification lays them out, and sends them.
 */
public class Gdl90Encoder {
    public static final int OWNSHIP = 10;
    public static final int TRAFFIC = 20;

    /** The specification's table-driven CRC-16-CCITT. */
    private static int crc16(byte[] bytes) {
        // For each byte, the table entry for the CRC's high byte is computed by eight
        // shift-and-XOR steps instead of being looked up. The final mask drops bits shifted past
        // 16.
        int crc = 0;
        for (byte b : bytes) {
            int entry = crc & 0xFF00;
            for (int i = 0; i < 8; i++) {
                entry = (entry & 0x8000) != 0 ? (entry << 1) ^ 0x1021 : entry << 1;
            }
            crc = (entry ^ (crc << 8) ^ (b & 0xFF)) & 0xFFFF;
        }
        return crc;
    }

    /** Flag, message, CRC (low byte first), flag; 0x7D and 0x7E escaped. */
    public static byte[] frame(byte[] message, boolean goodCrc) {
        // A bad CRC flips the low bit of both CRC bytes, so the frame can never check out.
        int crc = crc16(message) ^ (goodCrc ? 0 : 0x0101);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        // Message bytes and then both CRC bytes go through one loop, so the CRC is escaped too;
        // for example, 0x7E is written as 0x7D 0x5E.
        for (int i = 0; i < message.length + 2; i++) {
            int b = i < message.length ? message[i] & 0xFF : (i == message.length ? crc & 0xFF : crc >> 8);
            if (b == 0x7E || b == 0x7D) {
                out.write(0x7D);
                b ^= 0x20;
            }
            out.write(b);
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    private static void put24(byte[] m, int at, int value) {
        m[at] = (byte) (value >> 16);
        m[at + 1] = (byte) (value >> 8);
        m[at + 2] = (byte) value;
    }

    /** An ownship or traffic report for an ICAO address, airborne, with a true track. */
    public static byte[] report(int id, int address, double lat, double lon, int altitudeFt, int speedKt,
            double trackDeg, String callsign) {
        byte[] m = new byte[28];
        m[0] = (byte) id;
        put24(m, 2, address);
        // Degrees are scaled so that 180 equals 2^23. For example, 44.5 gives 2073850, and a
        // negative longitude keeps its low 24 two's-complement bits.
        put24(m, 5, (int) Math.round(lat * 8388608.0 / 180));
        put24(m, 8, (int) Math.round(lon * 8388608.0 / 180));
        // Altitude is counted in 25 ft steps with a 1000 ft offset, in twelve bits. For example,
        // 5000 ft gives 240, written as 0x0F and a zero high nibble in byte 12.
        int altitude = (altitudeFt + 1000) / 25;
        m[11] = (byte) (altitude >> 4);
        m[12] = (byte) (((altitude & 0x0F) << 4) | 0x09);
        m[13] = (byte) 0x89;
        // Speed also takes twelve bits: 120 kt becomes 0x07 then 0x80. A track of 90 degrees gives
        // 64.
        m[14] = (byte) (speedKt >> 4);
        m[15] = (byte) ((speedKt & 0x0F) << 4);
        m[17] = (byte) Math.round(trackDeg * 256 / 360);
        m[18] = 1;
        // The callsign is padded with spaces to 8 characters, and only the first 8 are written.
        String padded = String.format("%-8s", callsign);
        for (int i = 0; i < 8; i++) {
            m[19 + i] = (byte) padded.charAt(i);
        }
        return m;
    }

    public static void send(int port, byte[] datagram) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), port));
        }
    }
}
