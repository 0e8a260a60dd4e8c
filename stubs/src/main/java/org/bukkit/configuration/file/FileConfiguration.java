// Stand-in for the Paper API, not Paper itself.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.Map;

/** Top-level keys of a YAML file; a missing or mistyped value gives the default. */
public abstract class FileConfiguration {
    private final Map<String, Object> values;

    protected FileConfiguration(Map<String, ?> values) {
        this.values = new HashMap<>(values);
    }

    public int getInt(String path, int def) {
        return values.get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path, long def) {
        return values.get(path) instanceof Number n ? n.longValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean b ? b : def;
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value != null ? value.toString() : def;
    }
}
