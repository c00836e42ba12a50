/*
 * Static checks that throw when a condition fails and otherwise hand back the checked value, so
 * they can be used inline in assignments.
 */
package talvator.sdrprovider;

public class Preconditions {
    // Prevent construction on static class
    private Preconditions() {}

    public static <T> T requireNonNull(T value) {
        checkState(value != null);
        return value;
    }

    /**
     * Returns null on success, since the checked value must already be null.
     */
    public static <T> T requireNull(T value) {
        checkState(value == null);
        return null;
    }

    /**
     * Throws a bare RuntimeException with no message.
     */
    public static void checkState(boolean condition) {
        if (!condition)
            throw new RuntimeException();
    }

    /**
     * A null string passes; only a string longer than maxLength throws.
     */
    public static String checkMaxLength(String value, int maxLength) {
        if (value != null && value.length() > maxLength)
            throw new IllegalArgumentException("String cannot exceed " + maxLength);
       return value;
    }
}
