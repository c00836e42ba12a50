package talvator.sdrprovider;

/**
 * Resource id of the HackRF USB device filter.
 */
public final class HackrfResources {
    private HackrfResources() {}

    /**
     * Fixed resource id for the device filter XML.
     */
    public static final class HackrfXmlIds {
        private HackrfXmlIds() {}
        public static int hackrf_device_filter = 2131886082;
    }
}
