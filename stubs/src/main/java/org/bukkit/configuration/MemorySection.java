/* Stand-in for Paper's org.bukkit.configuration.MemorySection: nested sections addressed by dotted paths. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof MemorySection s) {
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    @Override
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return values.get(path);
        Object child = values.get(path.substring(0, dot));
        return child instanceof MemorySection s ? s.get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else values.put(path, value instanceof Map<?, ?> m ? fromMap(m) : value);
            return;
        }
        String head = path.substring(0, dot);
        Object child = values.get(head);
        if (!(child instanceof MemorySection)) {
            if (value == null) return;
            child = new MemorySection();
            values.put(head, child);
        }
        ((MemorySection) child).set(path.substring(dot + 1), value);
    }

    public static MemorySection fromMap(Map<?, ?> map) {
        MemorySection s = new MemorySection();
        map.forEach((k, v) -> s.values.put(String.valueOf(k), v instanceof Map<?, ?> m ? fromMap(m) : v));
        return s;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        values.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object v = get(path);
        return v != null && !(v instanceof MemorySection) ? v.toString() : def;
    }

    @Override public int getInt(String path, int def) { Number n = number(path); return n != null ? n.intValue() : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0.0); }
    @Override public double getDouble(String path, double def) { Number n = number(path); return n != null ? n.doubleValue() : def; }
    @Override public long getLong(String path, long def) { Number n = number(path); return n != null ? n.longValue() : def; }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // Every non-null element is turned into text here, maps and lists included, while Bukkit
        // keeps only strings and primitive wrappers.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null) out.add(o.toString());
        return out;
    }

    @Override public boolean contains(String path) { return get(path) != null; }

    /**
     * A numeric string such as "12" counts as a number here, so getInt, getLong and getDouble
     * parse it, while Bukkit's numeric getters return the default for any value that is not a
     * Number.
     */
    private Number number(String path) {
        Object v = get(path);
        if (v instanceof Number n) return n;
        if (v instanceof String s) {
            try { return Double.valueOf(s.trim()); } catch (NumberFormatException ignored) {}
        }
        return null;
    }
}
