/*
 * Reads messages.yml from the data folder (written from the jar on first start). get returns the
 * message with its & colours translated to § and each {placeholder} replaced by the value that
 * follows it; a key missing from the file falls back to the jar's copy, then to the key itself.
 */
package com.dallavio.net.core;

import com.dallavio.net.utils.TextUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LocaleManager {

    private final DallavioCore plugin;
    private FileConfiguration messages;
    private FileConfiguration defaults;

    public LocaleManager(DallavioCore plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) plugin.saveResource("messages.yml", false);
        messages = YamlConfiguration.loadConfiguration(file);
        try (InputStream in = plugin.getClass().getClassLoader().getResourceAsStream("messages.yml")) {
            defaults = in == null ? new YamlConfiguration()
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            defaults = new YamlConfiguration();
        }
    }

    public String get(String key, String... replacements) {
        String msg = messages.getString(key, defaults.getString(key, key));
        // Colours are translated before the values go in, so a name with & stays as typed.
        msg = TextUtil.colorize(msg);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            msg = msg.replace(replacements[i], String.valueOf(replacements[i + 1]));
        }
        return msg;
    }
}
