// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values kept in insertion order under dotted paths; nested maps become child sections.
 */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection child) child.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
        });
        return keys;
    }

    @Override
    public Object get(String path) {
        int dot = path.indexOf('.');
        // An empty path looks up the key "" in this stub, while Bukkit's MemorySection returns the
        // section itself for get("").
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof MemorySection child ? child.get(path.substring(dot + 1)) : null;
    }

    /**
     * A null value removes the path; missing sections on the way are created.
     */
    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        // An empty path is stored under the key "" here, while Bukkit's set rejects an empty path
        // with an exception.
        if (dot < 0) {
            if (value == null) map.remove(path); else map.put(path, value);
            return;
        }
        Object child = map.get(path.substring(0, dot));
        if (!(child instanceof MemorySection)) {
            if (value == null) return;
            child = new MemorySection();
            map.put(path.substring(0, dot), child);
        }
        ((MemorySection) child).set(path.substring(dot + 1), value);
    }

    @Override public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) { Object value = get(path); return value == null ? def : value.toString(); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number value ? value.intValue() : def; }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number value ? value.doubleValue() : def; }

    /**
     * Scalars in the list become strings; anything else is skipped. The list is a fresh copy.
     */
    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) if (item instanceof String || item instanceof Number || item instanceof Boolean) out.add(item.toString());
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    protected void fill(Map<?, ?> values) {
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> nested) {
                MemorySection child = new MemorySection();
                child.fill(nested);
                map.put(String.valueOf(key), child);
            } else {
                map.put(String.valueOf(key), value);
            }
        });
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(key, value instanceof MemorySection child ? child.toMap() : value));
        return out;
    }
}
