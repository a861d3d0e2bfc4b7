/* Stand-in for Paper's org.bukkit.plugin.PluginDescriptionFile: what plugin.yml says. */
package org.bukkit.plugin;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final YamlConfiguration yml;

    /**
     * Nothing is checked here; Bukkit rejects a plugin.yml that lacks name, main or version.
     */
    public PluginDescriptionFile(YamlConfiguration yml) { this.yml = yml; }

    public String getName() { return yml.getString("name"); }
    public String getMain() { return yml.getString("main"); }
    public String getVersion() { return yml.getString("version", ""); }
    public YamlConfiguration getYaml() { return yml; }
}
