package talvator.sdrprovider;

/**
 * Resource id of the RTL-SDR USB device filter.
 */
public final class RtlSdrResources {
    private RtlSdrResources() {}

    /**
     * Fixed resource id for the device filter XML.
     */
    public static final class RtlSdrXmlIds {
        private RtlSdrXmlIds() {}
        public static int rtl_sdr_device_filter = 2131886083;
    }
}
