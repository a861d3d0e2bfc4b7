/* Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration: reads and writes files through SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            config.load(in);
        } catch (Exception e) {
            System.out.println("[Server] WARN: cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    /**
     * Parse errors from the reader propagate here, while Bukkit catches them, logs them and
     * returns an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        config.load(reader);
        return config;
    }

    private void load(Reader in) {
        Object root = new Yaml().load(in);
        // A top level that is not a map is silently dropped here, where Bukkit reports it as an
        // invalid configuration.
        if (root instanceof Map<?, ?> map) {
            map.forEach((k, v) -> values.put(String.valueOf(k), v instanceof Map<?, ?> m ? fromMap(m) : v));
        }
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return toMap().isEmpty() ? "" : new Yaml(options).dump(toMap());
    }

    @Override
    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
