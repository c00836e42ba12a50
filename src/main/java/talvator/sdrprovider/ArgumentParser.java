package talvator.sdrprovider;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the "-x value" options that follow the scheme of an SDR URI, such as
 * "takiqsrc://-a 127.0.0.1 -p 1234". A token that is not an option, an option without a value, a
 * missing required option or a value that is not a number throws IllegalArgumentException.
 */
class ArgumentParser {
    private final Map<String, String> options = new HashMap<>();

    ArgumentParser(String uri) {
        int scheme = uri.indexOf("://");
        String arguments = (scheme < 0 ? uri : uri.substring(scheme + 3)).trim();
        if (arguments.isEmpty()) {
            return;
        }
        String[] tokens = arguments.split("\\s+");
        for (int i = 0; i < tokens.length; i += 2) {
            if (tokens[i].length() != 2 || tokens[i].charAt(0) != '-') {
                throw new IllegalArgumentException("Not an option: " + tokens[i]);
            }
            if (i + 1 >= tokens.length) {
                throw new IllegalArgumentException("No value for option " + tokens[i]);
            }
            options.put(tokens[i].substring(1), tokens[i + 1]);
        }
    }

    public String getString(String name) {
        return options.get(name);
    }

    // NumberFormatException is an IllegalArgumentException.
    public int getInt(String name, int defaultValue) {
        String value = options.get(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLong(String name, long defaultValue) {
        String value = options.get(name);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public int getRequiredInt(String name) {
        if (!options.containsKey(name)) {
            throw new IllegalArgumentException("Missing required option -" + name);
        }
        return Integer.parseInt(options.get(name));
    }
}
