// Stand-in for MythicMobs' MythicLineConfig: parses a line such as bqtag{tag=key,door;p=main} into its
// name and its key=value options, keys matched without case.
package io.lumine.mythic.api.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MythicLineConfig {
    private final String key;
    private final Map<String, String> options = new HashMap<>();

    public MythicLineConfig(String line) {
        final int open = line.indexOf('{');
        key = (open < 0 ? line : line.substring(0, open)).trim();
        if (open < 0) {
            return;
        }
        final int close = line.lastIndexOf('}');
        for (String pair : line.substring(open + 1, close > open ? close : line.length()).split(";")) {
            final int equals = pair.indexOf('=');
            if (equals > 0) {
                options.put(pair.substring(0, equals).trim().toLowerCase(Locale.ROOT), pair.substring(equals + 1).trim());
            }
        }
    }

    public String getKey() {
        return key;
    }

    public String getString(String[] keys, String defaultValue) {
        for (String name : keys) {
            final String value = options.get(name.toLowerCase(Locale.ROOT));
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }
}
