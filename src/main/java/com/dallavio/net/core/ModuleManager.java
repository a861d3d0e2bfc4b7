/*
 * Holds the modules by name in the order they were created. Each module registers itself from the
 * BaseModule constructor; enableAll writes each module's default file and enables them in that
 * order, and disableAll in reverse. A module whose onEnable throws is logged and stays disabled,
 * so reloadAll skips it.
 */
package com.dallavio.net.core;

import com.dallavio.net.modules.BaseModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModuleManager {

    private final DallavioCore plugin;
    private final Map<String, BaseModule> modules = new LinkedHashMap<>();
    private final Set<String> enabled = new LinkedHashSet<>();

    public ModuleManager(DallavioCore plugin) {
        this.plugin = plugin;
    }

    public void registerModule(BaseModule module) {
        modules.put(module.getName(), module);
    }

    public BaseModule getModule(String name) {
        return modules.get(name);
    }

    public void enableAll() {
        for (BaseModule module : modules.values()) {
            try {
                module.saveDefaultModuleConfig();
                module.onEnable();
                enabled.add(module.getName());
                plugin.getLogger().info("Módulo " + module.getName() + " activado.");
            } catch (Exception e) {
                plugin.getLogger().warning("Error activando el módulo " + module.getName() + ": " + e);
            }
        }
    }

    public void disableAll() {
        List<BaseModule> list = new ArrayList<>(modules.values());
        Collections.reverse(list);
        for (BaseModule module : list) {
            if (!enabled.remove(module.getName())) continue;
            try {
                module.onDisable();
            } catch (Exception e) {
                plugin.getLogger().warning("Error desactivando el módulo " + module.getName() + ": " + e);
            }
        }
    }

    public void reloadAll() {
        for (String name : enabled) {
            try {
                modules.get(name).reload();
            } catch (Exception e) {
                plugin.getLogger().warning("Error recargando el módulo " + name + ": " + e);
            }
        }
    }

    public int getEnabledCount() {
        return enabled.size();
    }
}
