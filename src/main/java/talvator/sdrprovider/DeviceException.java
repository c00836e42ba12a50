/*
 * Checked exception that carries only a message string.
 */
package talvator.sdrprovider;

public class DeviceException extends Exception {
    private static final long serialVersionUID = 1L;

    public DeviceException(String message) {
        super(message);
    }
}
