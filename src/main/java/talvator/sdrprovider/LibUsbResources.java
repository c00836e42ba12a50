/*
 * Holds integer resource ids for message strings, one per named result plus one for an unsupported
 * platform. The fields are public static but not final, so any code can reassign them at runtime.
 * Private constructors keep both classes from being instantiated.
 */
package talvator.sdrprovider;

public final class LibUsbResources {
    private LibUsbResources() {}

    public static final class StringIds {
        private StringIds() {}

        public static int exception_OK = 2131689547;
        public static int exception_CANNOT_RESTART = 2131689539;
        public static int exception_NO_DEVICES = 2131689546;
        public static int exception_NOT_ENOUGH_POWER = 2131689545;
        public static int exception_LIBUSB_ERROR_ACCESS = 2131689543;
        public static int exception_LIBUSB_GENERIC = 2131689544;
        public static int exception_SIGNAL_CAUGHT = 2131689548;
        public static int exception_CANNOT_CLOSE = 2131689538;
        public static int exception_FAILED_TO_OPEN_DEVICE = 2131689541;
        public static int exception_INVALID_FD = 2131689542;
        public static int exception_WRONG_ARGS = 2131689550;
        public static int exception_UNKNOWN = 2131689549;
        public static int exception_DEFAULT = 2131689540;
        public static int platform_not_supported = 2131689672;
    }
}
