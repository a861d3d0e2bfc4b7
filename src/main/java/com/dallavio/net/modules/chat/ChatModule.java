/*
 * The "Chat" module. It broadcasts the death messages that EconomyModule asks for (killed, fall or
 * other, from messages.yml) and, when modules/chat.yml turns command-filter on, injects a
 * CommandPacketFilter into each joining player's connection so the client only sees the allowed
 * commands. The filter reads the allowed set from this module each time, so a reload applies to
 * the next command tree sent.
 */
package com.dallavio.net.modules.chat;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.BaseModule;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatModule extends BaseModule implements Listener {

    private boolean filterEnabled = false;
    private Set<String> allowedCommands = new HashSet<>();

    public ChatModule(DallavioCore plugin) {
        super(plugin, "Chat", "Mensajes de muerte y filtro de comandos");
    }

    @Override
    public void onEnable() {
        loadConfig();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        applyFilter();
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
        for (Player p : Bukkit.getOnlinePlayers()) CommandPacketFilter.eject(p);
    }

    @Override
    public void reload() {
        loadConfig();
        applyFilter();
    }

    private void loadConfig() {
        FileConfiguration c = getModuleConfig();
        if (c == null) return;
        filterEnabled = c.getBoolean("command-filter.enabled", false);
        allowedCommands = new HashSet<>(c.getStringList("command-filter.allowed-commands"));
    }

    /** Players already online follow the current setting too. */
    private void applyFilter() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (filterEnabled) CommandPacketFilter.inject(p, () -> allowedCommands);
            else CommandPacketFilter.eject(p);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (filterEnabled) CommandPacketFilter.inject(event.getPlayer(), () -> allowedCommands);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        CommandPacketFilter.eject(event.getPlayer());
    }

    public void broadcastDeathMessage(String causeType, String victimName, String killerName, String weaponName) {
        Bukkit.broadcastMessage(plugin.getLocaleManager().get("chat.death-" + causeType,
                "{victim}", victimName, "{killer}", killerName, "{weapon}", weaponName));
    }
}
