/*
 * Base of every module. The constructor registers the module with the core's ModuleManager under
 * its name. getModuleConfig reads the module's own file, modules/<name in lower case>.yml in the
 * data folder, each time it is called, so reload() picks up edits; without the file it returns
 * null and the module keeps its field defaults. saveDefaultModuleConfig writes the jar's copy of
 * that file when the data folder has none, as saveDefaultConfig does for config.yml.
 */
package com.dallavio.net.modules;

import com.dallavio.net.core.DallavioCore;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class BaseModule {

    protected final DallavioCore plugin;
    private final String name;
    private final String description;

    protected BaseModule(DallavioCore plugin, String name, String description) {
        this.plugin = plugin;
        this.name = name;
        this.description = description;
        plugin.getModuleManager().registerModule(this);
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public abstract void reload();

    public FileConfiguration getModuleConfig() {
        File file = new File(plugin.getDataFolder(), getModuleConfigPath());
        return file.exists() ? YamlConfiguration.loadConfiguration(file) : null;
    }

    /** A file that exists is never overwritten; a module with no file in the jar writes nothing. */
    public void saveDefaultModuleConfig() {
        String path = getModuleConfigPath();
        if (!new File(plugin.getDataFolder(), path).exists() && getClass().getClassLoader().getResource(path) != null) {
            plugin.saveResource(path, false);
        }
    }

    private String getModuleConfigPath() {
        return "modules/" + name.toLowerCase() + ".yml";
    }

    public DallavioCore getPlugin() { return plugin; }
    public String getName() { return name; }
    public String getDescription() { return description; }
}
