/*
 * Registers a module named ModuleManager with the core through the BaseModule constructor, while
 * its enable, disable and reload hooks do nothing.
 */
package com.dallavio.net.modules.modulemanager;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.BaseModule;

public class ModuleManagerModule extends BaseModule {

    public ModuleManagerModule(DallavioCore plugin) {
        super(plugin, "ModuleManager", "Gestor central de módulos");
    }

    @Override public void onEnable()  {}
    @Override public void onDisable() {}

    @Override
    public void reload() {}
}
