package talvator.sdrprovider;

/**
 * Decodes Mode S extended squitters (DF17 and DF18) into the aircraft kept in AircraftCache:
 * identification (category and callsign), airborne position (altitude, and the global CPR decoding
 * of a fresh even and odd report pair) and airborne velocity (ground speed in knots, track as
 * heading, vertical rate). Frames whose CRC fails are dropped unless one-bit error correction is
 * on and a single flipped bit explains the failure.
 */
public class ModeSDecoder {
    public enum ErrorCorrection {
        NONE,
        ONE_BIT
    }

    // the polynomial 0xFFF409 with its x^24 term
    private static final int CRC_GENERATOR = 0x1FFF409;
    private static final int LONG_FRAME_BYTES = 14;
    // the downlink format bits are never corrected
    private static final int DF_BITS = 5;
    private static final long CPR_PAIR_MAX_AGE_MS = 10000;
    private static final double CPR_SCALE = 131072.0;
    private static final int CPR_ZONES = 15;
    private static final double FEET_PER_METER = 3.28084;
    private static final String CALLSIGN_CHARACTERS =
            "#ABCDEFGHIJKLMNOPQRSTUVWXYZ##### ###############0123456789######";
    private static final int[] SINGLE_BIT_SYNDROMES = new int[LONG_FRAME_BYTES * 8];
    private static volatile ErrorCorrection errorCorrection = ErrorCorrection.NONE;

    static {
        for (int bit = 0; bit < SINGLE_BIT_SYNDROMES.length; bit++) {
            int[] frame = new int[LONG_FRAME_BYTES];
            frame[bit / 8] = 0x80 >> (bit % 8);
            SINGLE_BIT_SYNDROMES[bit] = syndrome(frame);
        }
    }

    private ModeSDecoder() {
    }

    public static void setErrorCorrection(ErrorCorrection correction) {
        errorCorrection = correction;
    }

    /**
     * The remainder of the frame's data bits divided by the generator, XORed with its parity
     * field: 0 for an intact frame.
     */
    static int syndrome(int[] data) {
        int n = data.length - 3;
        int remainder = 0;
        for (int i = 0; i < n; i++) {
            remainder ^= data[i] << 16;
            for (int b = 0; b < 8; b++) {
                remainder <<= 1;
                if ((remainder & 0x1000000) != 0) {
                    remainder ^= CRC_GENERATOR;
                }
            }
        }
        return remainder ^ ((data[n] << 16) | (data[n + 1] << 8) | data[n + 2]);
    }

    /**
     * Flips the one bit whose error gives this syndrome; false if no single bit does.
     */
    private static boolean fixOneBit(int[] data) {
        int syndrome = syndrome(data);
        for (int bit = DF_BITS; bit < SINGLE_BIT_SYNDROMES.length; bit++) {
            if (SINGLE_BIT_SYNDROMES[bit] == syndrome) {
                data[bit / 8] ^= 0x80 >> (bit % 8);
                return true;
            }
        }
        return false;
    }

    /**
     * Bits [start, start + count) of the frame, counted from its first bit.
     */
    private static int bits(int[] data, int start, int count) {
        int value = 0;
        for (int bit = start; bit < start + count; bit++) {
            value = (value << 1) | ((data[bit / 8] >> (7 - bit % 8)) & 1);
        }
        return value;
    }

    /**
     * Returns the aircraft the frame updated, or null for a frame that is not an intact DF17 or
     * DF18 squitter.
     */
    public static Aircraft2 decode(AdsbFrame frame) {
        int[] data = frame.getData();
        int df = frame.getDownlinkFormat();
        if ((df != 17 && df != 18) || data.length != LONG_FRAME_BYTES) {
            return null;
        }
        if (syndrome(data) != 0 && !(errorCorrection == ErrorCorrection.ONE_BIT && fixOneBit(data))) {
            return null;
        }
        int address = frame.getIcaoAddress();
        Aircraft2 aircraft = AircraftCache.getAircraft(address);
        if (aircraft == null) {
            aircraft = new Aircraft2(address);
        }
        AircraftCache.putAircraft(address, aircraft);
        aircraft.setSeen(System.currentTimeMillis());
        aircraft.setMessageCount(aircraft.getMessageCount() + 1);
        aircraft.addSignalSample(frame.getSignalLevel());

        int typeCode = bits(data, 32, 5);
        if (typeCode >= 1 && typeCode <= 4) {
            decodeIdentification(aircraft, data, typeCode);
        } else if ((typeCode >= 9 && typeCode <= 18) || (typeCode >= 20 && typeCode <= 22)) {
            decodePosition(aircraft, frame, typeCode);
        } else if (typeCode == 19) {
            decodeVelocity(aircraft, data, frame.getTimestamp());
        }
        return aircraft;
    }

    private static void decodeIdentification(Aircraft2 aircraft, int[] data, int typeCode) {
        // category sets D, C, B, A for type codes 1 to 4, numbered A0 = 0 ... D7 = 31
        aircraft.setCategory((4 - typeCode) * 8 + bits(data, 37, 3));
        StringBuilder callsign = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            callsign.append(CALLSIGN_CHARACTERS.charAt(bits(data, 40 + 6 * i, 6)));
        }
        aircraft.setIdentity(callsign.toString().trim());
    }

    private static void decodePosition(Aircraft2 aircraft, AdsbFrame frame, int typeCode) {
        int[] data = frame.getData();
        long time = frame.getTimestamp();
        int altitudeField = bits(data, 40, 12);
        Integer altitude = typeCode <= 18 ? barometricAltitude(altitudeField)
                : Integer.valueOf((int) Math.round(altitudeField * FEET_PER_METER));
        if (altitude != null) {
            aircraft.setAltitude(altitude, time);
        }

        boolean odd = bits(data, 53, 1) == 1;
        GridCell cell = new GridCell(bits(data, 71, 17), bits(data, 54, 17), odd ? 1 : 0);
        cell.setTimestamp(time);
        aircraft.setPosition(cell, odd);
        if (odd) {
            aircraft.setOddMessage(frame);
        } else {
            aircraft.setEvenMessage(frame);
        }

        GridCell even = aircraft.getEvenPosition();
        GridCell oddCell = aircraft.getOddPosition();
        if (even != null && oddCell != null
                && Math.abs(even.getTimestamp() - oddCell.getTimestamp()) <= CPR_PAIR_MAX_AGE_MS) {
            double[] position = globalPosition(even, oddCell, odd);
            if (position != null) {
                aircraft.setLatitude(position[0]);
                aircraft.setLongitude(position[1]);
                aircraft.setSeenLatLon(System.currentTimeMillis());
                aircraft.setReady(true);
            }
        }
    }

    /**
     * Feet from the 12-bit altitude field in 25 ft steps; null when the field is empty or in 100
     * ft Gillham code.
     */
    private static Integer barometricAltitude(int field) {
        if (field == 0 || (field & 0x10) == 0) {
            return null;
        }
        int n = ((field & 0xFE0) >> 1) | (field & 0x0F);
        return n * 25 - 1000;
    }

    /**
     * Global CPR decoding of an even and an odd airborne position; the latest of the two gives
     * the position. Null when the two lie in different longitude zones.
     */
    static double[] globalPosition(GridCell even, GridCell odd, boolean latestIsOdd) {
        double latEven = even.getRow() / CPR_SCALE;
        double lonEven = even.getColumn() / CPR_SCALE;
        double latOdd = odd.getRow() / CPR_SCALE;
        double lonOdd = odd.getColumn() / CPR_SCALE;

        int j = (int) Math.floor(59 * latEven - 60 * latOdd + 0.5);
        double rlatEven = 360.0 / (4 * CPR_ZONES) * (Math.floorMod(j, 4 * CPR_ZONES) + latEven);
        double rlatOdd = 360.0 / (4 * CPR_ZONES - 1) * (Math.floorMod(j, 4 * CPR_ZONES - 1) + latOdd);
        if (rlatEven >= 270) {
            rlatEven -= 360;
        }
        if (rlatOdd >= 270) {
            rlatOdd -= 360;
        }
        if (longitudeZones(rlatEven) != longitudeZones(rlatOdd)) {
            return null;
        }

        double lat = latestIsOdd ? rlatOdd : rlatEven;
        int nl = longitudeZones(lat);
        int ni = Math.max(latestIsOdd ? nl - 1 : nl, 1);
        int m = (int) Math.floor(lonEven * (nl - 1) - lonOdd * nl + 0.5);
        double lon = 360.0 / ni * (Math.floorMod(m, ni) + (latestIsOdd ? lonOdd : lonEven));
        if (lon >= 180) {
            lon -= 360;
        }
        return new double[]{lat, lon};
    }

    /**
     * NL, the number of longitude zones at a latitude.
     */
    static int longitudeZones(double lat) {
        double abs = Math.abs(lat);
        if (abs < 1e-9) {
            return 59;
        } else if (abs == 87) {
            return 2;
        } else if (abs > 87) {
            return 1;
        }
        double a = 1 - Math.cos(Math.PI / (2 * CPR_ZONES));
        double b = Math.pow(Math.cos(Math.toRadians(abs)), 2);
        return (int) Math.floor(2 * Math.PI / Math.acos(1 - a / b));
    }

    private static void decodeVelocity(Aircraft2 aircraft, int[] data, long time) {
        int subtype = bits(data, 37, 3);
        // subtypes 1 and 2 carry ground speed, 2 in units of 4 kt
        if (subtype != 1 && subtype != 2) {
            return;
        }
        int unit = subtype == 2 ? 4 : 1;
        int eastWest = bits(data, 46, 10);
        int northSouth = bits(data, 57, 10);
        if (eastWest != 0 && northSouth != 0) {
            double east = (eastWest - 1) * unit * (bits(data, 45, 1) == 1 ? -1 : 1);
            double north = (northSouth - 1) * unit * (bits(data, 56, 1) == 1 ? -1 : 1);
            aircraft.setVelocity((int) Math.round(Math.hypot(east, north)), time);
            aircraft.setHeading((int) Math.round((Math.toDegrees(Math.atan2(east, north)) + 360) % 360) % 360, time);
        }
        int verticalRate = bits(data, 69, 9);
        if (verticalRate != 0) {
            aircraft.setVerticalRate((bits(data, 68, 1) == 1 ? -1 : 1) * (verticalRate - 1) * 64);
        }
    }
}
