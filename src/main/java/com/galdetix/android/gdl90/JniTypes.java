/*
 * Plain data holders and enumerations for GDL90 messages: the CRC table, report structures,
 * heartbeat and initialization fields, stream errors and message type codes. The classes carry
 * only public fields and fixed-size arrays allocated at construction. Nothing here parses,
 * validates or fills them, so whatever code populates them has to respect the array lengths. Some
 * enums rely on ordinal position and others store an explicit value, and the two kinds must not be
 * mixed when converting to and from numbers.
 */
package com.galdetix.android.gdl90;

public class JniTypes {
    /**
     * Defines CRC information.
     */
    public static class GDL90CRC {
        /**
         * Allocated with 256 entries, so valid indices are 0 to 255; any other index throws
         * ArrayIndexOutOfBoundsException.
         */
        public int[] crc16Table = new int[256];
    }

    public static class GDL90LongReport {
        public int id;
        /**
         * Fixed at 34 elements however much data a given report carries; writing past index 33
         * throws.
         */
        public int[] payload = new int[34];
        public long timeOfReception;
        /**
         * Kept as an int rather than a boolean; timeOfReception on its own says nothing about
         * whether it was set.
         */
        public int hasValidTor;
    }

    public static class GDL90BasicReport {
        public int id;
        /**
         * 18 elements versus 34 in GDL90LongReport; the two classes are otherwise field-for-field
         * identical, so code handling both has to tell them apart by class to get the length
         * right.
         */
        public int[] payload = new int[18];
        public long timeOfReception;
        public int hasValidTor;
    }

    /**
     * The int fields such as addressType, emitterCategory and emergencyPriorityCode hold raw
     * numbers, not the enums declared below; any mapping onto those enums can only go by ordinal,
     * since they carry no explicit value.
     */
    public static class GDL90TrafficReport {
        public int id;
        public int spare;
        public int addressType;
        /**
         * Flag for latitude and longitude; the doubles default to 0.0, which is a real coordinate,
         * so only this flag distinguishes an unset position.
         */
        public int hasValidPosition;
        public long participantAddress;
        public double latitude;
        public double longitude;
        public int altitude;
        public int hasValidAltitude;
        public int airGroundState;
        /**
         * Package-private unlike its neighbours, so code outside com.galdetix.android.gdl90 cannot
         * read or set it.
         */
        int trackHeadingType;
        public double trackHeading;
        public int emitterCategory;
        /**
         * Elements start as the zero char; building a String from all eight keeps any unused ones,
         * so stop at the first zero when displaying.
         */
        public char[] callsign = new char[8];
        public int emergencyPriorityCode;
        public int reportStatus;
        public int alertStatus;
        /**
         * Both velocities are longs, each followed by its own validity flag.
         */
        public long horizontalVelocity;
        public int hasValidHorizontalVelocity;
        public long verticalVelocity;
        public int hasValidVerticalVelocity;

        public int navigationIntegrityCategory;
        public int navigationAccuracyCategoryForPosition;
    }

    /**
     * Adds nothing, so an ownship report carries exactly the traffic-report fields and can be
     * passed wherever a GDL90TrafficReport is expected.
     */
    public static class GDL90OwnshipReport extends GDL90TrafficReport {
    }

    public enum GDL90CRCResult {
        /**
         * No explicit values: the ordinal is the number, 0 for OK, 1 for invalid input, 2 for
         * mismatch.
         */
        GDL90CRCResultOK,
        GDL90CRCResultInvalidInput,
        GDL90CRCResultMismatch,
    }
    // End GDL90CRC

    // Start GDL90TrafficReport

    public enum GDL90TrafficReportAddressType {
        /**
         * Declaration order is the numeric code: ADSBWithICAO is 0 and GroundStationBeacon is 5,
         * so inserting a constant shifts every later one.
         */
        GDL90TrafficReportAddressTypeADSBWithICAO,
        GDL90TrafficReportAddressTypeADSBSelfAssigned,
        GDL90TrafficReportAddressTypeTISBWithICAO,
        GDL90TrafficReportAddressTypeTISBWithTrackFileID,
        GDL90TrafficReportAddressTypeSurfaceVehicle,
        GDL90TrafficReportAddressTypeGroundStationBeacon,
    }

    public enum GDL90TrafficReportAlertStatusType {
        GDL90TrafficReportAlertStatusTypeNoAlert,
        GDL90TrafficReportAlertStatusTypeTrafficAlert,
    }

    public enum GDL90TrafficReportTrackHeadingType {
        /**
         * Invalid sits at ordinal 0, the default of an unset int field; TrueTrackAngle is 1 and
         * HeadingTrue is 3.
         */
        GDL90TrafficReportTrackHeadingTypeInvalid,
        GDL90TrafficReportTrackHeadingTypeTrueTrackAngle,
        GDL90TrafficReportTrackHeadingTypeHeadingMagnetic,
        GDL90TrafficReportTrackHeadingTypeHeadingTrue,
    }

    public enum GDL90TrafficReportEmitterCategory {
        GDL90TrafficReportEmitterCategoryNoAircraftTypeInformation,
        GDL90TrafficReportEmitterCategoryLightICAO,
        GDL90TrafficReportEmitterCategorySmall,
        GDL90TrafficReportEmitterCategoryLarge,
        GDL90TrafficReportEmitterCategoryHighVortexLarge,
        GDL90TrafficReportEmitterCategoryHeavyICAO,
        GDL90TrafficReportEmitterCategoryHighlyManeuverable,
        GDL90TrafficReportEmitterCategoryRotorcraft,
        /**
         * Unassigned8, Unassigned13 and Unassigned16 are placeholders that keep later ordinals in
         * line with their names: Rotorcraft is 7, GliderSailPlane 9, UnmannedAerialVehicle 14.
         */
        GDL90TrafficReportEmitterCategoryUnassigned8,
        GDL90TrafficReportEmitterCategoryGliderSailPlane,
        GDL90TrafficReportEmitterCategoryLighterThanAir,
        GDL90TrafficReportEmitterCategoryParachutistSkyDiver,
        GDL90TrafficReportEmitterCategoryUltraLightHandGliderParaGlider,
        GDL90TrafficReportEmitterCategoryUnassigned13,
        GDL90TrafficReportEmitterCategoryUnmannedAerialVehicle,
        GDL90TrafficReportEmitterCategorySpaceTransAtmosphericVehicle,
        GDL90TrafficReportEmitterCategoryUnassigned16,
        GDL90TrafficReportEmitterCategorySurfaceVehicleEmergencyVehicle,
        GDL90TrafficReportEmitterCategorySurfaceVehicleServiceVehicle,
        GDL90TrafficReportEmitterCategoryPointObstacle,
        GDL90TrafficReportEmitterCategoryClusterObstacle,
        GDL90TrafficReportEmitterCategoryLineObstacle,
    }

    public enum GDL90TrafficReportEmergencyPriorityCodeType {
        /**
         * Ordinals run from NoEmergency at 0 to DownedAircraft at 6.
         */
        GDL90TrafficReportEmergencyPriorityCodeTypeNoEmergency,
        GDL90TrafficReportEmergencyPriorityCodeTypeGeneralEmergency,
        GDL90TrafficReportEmergencyPriorityCodeTypeMedicalEmergency,
        GDL90TrafficReportEmergencyPriorityCodeTypeMinimumFuel,
        GDL90TrafficReportEmergencyPriorityCodeTypeNoCommunication,
        GDL90TrafficReportEmergencyPriorityCodeTypeUnlawfulInterference,
        GDL90TrafficReportEmergencyPriorityCodeTypeDownedAircraft,
    }

    public enum GDL90TrafficReportNACPType {
        /**
         * Twelve constants, ordinals 0 to 11; the bound tightens as the ordinal rises, from
         * Unknown at 0 to the HFOM 3 m level at 11.
         */
        GDL90TrafficReportNACPTypeUnknown,
        GDL90TrafficReportNACPTypeLT_10NM,
        GDL90TrafficReportNACPTypeLT_4NM,
        GDL90TrafficReportNACPTypeLT_2NM,
        GDL90TrafficReportNACPTypeLT_1NM,
        GDL90TrafficReportNACPTypeLT_0p5NM,
        GDL90TrafficReportNACPTypeLT_0p3NM,
        GDL90TrafficReportNACPTypeLT_0p1NM,
        GDL90TrafficReportNACPTypeLT_0p05NM,
        GDL90TrafficReportNACPTypeHFOM_LT30M_VFOM_LT_45M,
        GDL90TrafficReportNACPTypeHFOM_LT10M_VFOM_LT_15M,
        GDL90TrafficReportNACPTypeHFOM_LT3M_VFOM_LT_4M,
    }

    public enum GDL90TrafficReportNICType {
        /**
         * Same layout as the NACP enum: Unknown at 0, then tighter bounds up to ordinal 11.
         */
        GDL90TrafficReportNICTypeUnknown,
        GDL90TrafficReportNICTypeLT_20NM,
        GDL90TrafficReportNICTypeLT_8NM,
        GDL90TrafficReportNICTypeLT_4NM,
        GDL90TrafficReportNICTypeLT_2NM,
        GDL90TrafficReportNICTypeLT_1NM,
        GDL90TrafficReportNICTypeLT_p6NM,
        GDL90TrafficReportNICTypeLT_p2NM,
        GDL90TrafficReportNICTypeLT_p1NM,
        GDL90TrafficReportNICTypeHPL_LT75M_VPL_LT_112M,
        GDL90TrafficReportNICTypeHPL_LT25M_VPL_LT_37p5M,
        GDL90TrafficReportNICTypeHPL_LT7p5M_VPL_LT_11M,
    }
    // End GDL90TrafficReport

    // Ownship Geo
    public static class GDL90OwnshipGeometricAltitude {
        public int id;
        /**
         * Unlike verticalFigureOfMerit, which is paired with hasValidVFOM, the altitude has no
         * validity flag of its own.
         */
        public int geoAltitude;
        public int verticalWarning;
        public int verticalFigureOfMerit;
        public int hasValidVFOM;
    }

    public static class GDL90HeightAboveTerrain {
        public int id;
        public int heightAboveTerrain;
    }

    public static class GDL90UplinkData {
        /**
         * Shared constant so the payload array and any caller bounds checks use the same 432.
         */
        public static final int PAYLOAD_SIZE = 432;
        public int id;
        public int[] payload = new int[PAYLOAD_SIZE];
        public long timeOfReception;
        public int hasValidTor;
    }

    public static class GDL90Message {
        public int id;
        /**
         * Null until assigned; dataLength is a separate field not tied to data.length, so loops
         * should be bounded by both.
         */
        public int[] data;
        public int dataLength;
    }

    public enum GDL90HeartbeatStatusByte2Bit {
        /**
         * Explicit values independent of declaration order; 0, 5 and 6 leave gaps, so ordinal()
         * (0, 1, 2) cannot stand in for value.
         */
        GDL90HeartbeatStatusByte2BitUTCOK(0),
        GDL90HeartbeatStatusByte2BitCSANotAvailable(5),
        GDL90HeartbeatStatusByte2BitCSARequested(6);

        public final int value;

        GDL90HeartbeatStatusByte2Bit(int value) {
            this.value = value;
        }
    }

    public enum GDL90InitializationConfiguration2Bit {
        GDL90InitializationConfiguration2BitCSADisable(0),
        GDL90InitializationConfiguration2BitCSAAudioDisable(1);

        public final int value;

        GDL90InitializationConfiguration2Bit(int value) {
            this.value = value;
        }
    }

    /**
     * Package-private unlike the other bit enums, so only this package can use it.
     */
    enum GDL90HeartbeatStatusByte1Bit {
        /**
         * Seven distinct values from 0 to 7 with 2 absent; value, not ordinal, carries the number.
         */
        GDL90HeartbeatStatusByte1BitUATInitialized(0),
        GDL90HeartbeatStatusByte1BitRATCS(1),
        GDL90HeartbeatStatusByte1BitGPSBattLow(3),
        GDL90HeartbeatStatusByte1BitAddrType(4),
        GDL90HeartbeatStatusByte1BitIDENT(5),
        GDL90HeartbeatStatusByte1BitMaintReqd(6),
        GDL90HeartbeatStatusByte1BitGPSPosValid(7);

        public final int value;

        GDL90HeartbeatStatusByte1Bit(int value) {
            this.value = value;
        }
    }

    public enum GDL90InitializationConfiguration1Bit {
        GDL90InitializationConfiguration1BitCDTIOK(0),
        GDL90InitializationConfiguration1BitAudioInhibit(1),
        GDL90InitializationConfiguration1BitAudioTest(6);

        public final int value;

        GDL90InitializationConfiguration1Bit(int value) {
            this.value = value;
        }
    }

    // GDL90Heartbeat
    public static class GDL90Heartbeat {
        public int id;

        public int status1;
        public int status2;
        public long timestamp;
        public int uplinkMessageCount;
        public long basicLongMessageCount;
    }

    public static class GDL90Initialization {
        public int id;
        public int configuration1;
        public int configuration2;
    }

    public enum GDL90StreamProcessingError {
        GDL90StreamProcessingErrorCRCError,
        GDL90StreamProcessingErrorInvalidMessage,
        GDL90StreamProcessingErrorUnknownMessageType,

        ;

        /**
         * Maps 0, 1 and 2 to the constants in declaration order, matching their ordinals; any
         * other value, negatives included, returns null, so callers must null-check.
         */
        public static GDL90StreamProcessingError getFromInt(int value) {
            switch (value) {
                case 0:
                    return GDL90StreamProcessingErrorCRCError;
                case 1:
                    return GDL90StreamProcessingErrorInvalidMessage;
                case 2:
                    return GDL90StreamProcessingErrorUnknownMessageType;
            }
            return null;
        }
    }

    public static class GDL90ApiSuccessDto {
        public int id;
        public String message;
    }

    public static class GDL90ApiErrorDto {
        /**
         * If error came from getFromInt with a code outside 0 to 2, it is null here.
         */
        public GDL90Message message;
        public GDL90StreamProcessingError error;
    }

    public enum GDL90MessageType {
        /**
         * Explicit codes, not ordinals: LongReport has ordinal 8 but value 31, so a received
         * number must be compared against value.
         */
        GDL90MessageType_Heartbeat(0),
        GDL90MessageType_Initialization(2),
        GDL90MessageType_UplinkData(7),
        GDL90MessageType_HeightAboveTerrain(9),
        GDL90MessageType_OwnshipReport(10),
        GDL90MessageType_OwnshipGeometricAltitude(11),
        GDL90MessageType_TrafficReport(20),
        GDL90MessageType_BasicReport(30),
        GDL90MessageType_LongReport(31);

        public final int value;

        GDL90MessageType(int value) {
            this.value = value;
        }
    }
}
