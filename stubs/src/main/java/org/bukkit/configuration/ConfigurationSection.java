// Stand-in for the Paper API (not the real server): a section of a YAML configuration. Paths are
// split on '.', and so are keys when a file is loaded, as Bukkit does.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    public Object get(String path) {
        Object current = map;
        // An empty path looks up the key "" here, while Bukkit returns the section itself.
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) return null;
            current = section.get(part);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            Object child = map.get(path.substring(0, dot));
            // Intermediate sections are created here even when value is null, while Bukkit skips
            // creating them for a removal.
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                map.put(path.substring(0, dot), child);
            }
            new ConfigurationSection((Map<String, Object>) child).set(path.substring(dot + 1), value);
            return;
        }
        if (value instanceof Map<?, ?> values) {
            ConfigurationSection section = new ConfigurationSection(new LinkedHashMap<>());
            values.forEach((k, v) -> section.set(String.valueOf(k), v));
            value = section.map;
        }
        if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    public boolean contains(String path) { return get(path) != null; }

    public boolean isSet(String path) { return get(path) != null; }

    /**
     * Only the keys directly under this section; deep listing is not needed here.
     */
    public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(map.keySet()); }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number number ? number.longValue() : def;
    }

    public boolean getBoolean(String path) { return getBoolean(path, false); }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<?> list = getList(path);
        if (list == null) return List.of();
        return list.stream().filter(Map.class::isInstance).<Map<?, ?>>map(Map.class::cast).toList();
    }
}
