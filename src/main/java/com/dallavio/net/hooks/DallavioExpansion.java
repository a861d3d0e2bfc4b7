/*
 * Resolves PlaceholderAPI placeholders under the "dallavio" identifier for an online player. The
 * lower-cased parameter picks a source: the core's Economy module for money values, the core's
 * hook manager for prefix and group, Bukkit for server counts, and reflection into other plugins
 * looked up by name for staff, job, clan and pet values. Each reflective lookup falls back to a
 * fixed default instead of failing. Returning true from persist keeps the expansion registered
 * when PlaceholderAPI reloads.
 */
package com.dallavio.net.hooks;

import com.dallavio.net.core.DallavioCore;
import com.dallavio.net.modules.economy.EconomyModule;

import java.util.Map;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Expansión de PlaceholderAPI para todos los módulos de DallaVio.
 */
public class DallavioExpansion extends PlaceholderExpansion {

    /**
     * Core plugin that supplies the version, the module manager and the hook manager; all of them
     * are read again on every request rather than cached.
     */
    private final DallavioCore plugin;

    public DallavioExpansion(DallavioCore plugin) {
        this.plugin = plugin;
    }

    @Override
    @NotNull
    public String getIdentifier() {
        return "dallavio";
    }

    @Override
    @NotNull
    public String getAuthor() {
        return "AutorEjemplo";
    }

    @Override
    @NotNull
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    @Nullable
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Requests without a player render as an empty string before any module lookup, so none of
        // the cases below needs a null check.
        if (player == null) return "";

        // Looked up on every request; when no Economy module is loaded, every economy case renders
        // "0".
        EconomyModule eco = (EconomyModule) plugin.getModuleManager().getModule("Economy");

        // Params are lower-cased first, so %dallavio_CASH% and %dallavio_cash% resolve
        // alike.
        switch (params.toLowerCase()) {
            // ─── Economía ───────────────────────────────────────────────────
            case "cash":
                // The plain keys go through formatMoney, and the "_raw" keys give the bare number
                // through String.valueOf.
                return eco != null ? eco.formatMoney(eco.getCash(player)) : "0";
            case "cash_raw":
                return eco != null ? String.valueOf(eco.getCash(player)) : "0";
            case "bank":
                return eco != null ? eco.formatMoney(eco.getBank(player)) : "0";
            case "bank_raw":
                return eco != null ? String.valueOf(eco.getBank(player)) : "0";
            case "total":
                if (eco == null) return "0";
                // Cash and bank are summed before formatting, so cash 150 and bank 350 render as
                // formatMoney(500).
                return eco.formatMoney(eco.getCash(player) + eco.getBank(player));

            // ─── Jugador ────────────────────────────────────────────────────
            case "prefix":
                return plugin.getHookManager().getPrefix(player);
            case "group":
                return plugin.getHookManager().getPrimaryGroup(player);
            case "player":
                return player.getName();
            case "online":
                return String.valueOf(Bukkit.getOnlinePlayers().size());
            case "max_players":
                return String.valueOf(Bukkit.getMaxPlayers());

            // ─── Staff ──────────────────────────────────────────────────────
            case "is_staff":
                // Always renders the literal "true" or "false"; a missing plugin, a missing method
                // or any error gives "false".
                return reflectBoolean("DallavioStaff", "getStaffModeManager", "isInStaffMode", player);
            case "is_vanished":
                return reflectBoolean("DallavioStaff", "getStaffModeManager", "isVanished", player);

            // ─── Jobs ───────────────────────────────────────────────────────
            case "job":
                // "Ninguno" is shown when the plugin, the "jobs" module or its method is missing,
                // or when the method returns null.
                return reflectString("DallavioShop", "jobs", "getActiveJobName", player, "Ninguno");
            case "job_level":
                return reflectString("DallavioShop", "jobs", "getActiveJobLevel", player, "0");

            // ─── Clans ──────────────────────────────────────────────────────
            case "clan":
                return reflectString("DallavioShop", "clans", "getPlayerClanName", player, "Sin clan");
            case "clan_rank":
                return reflectString("DallavioShop", "clans", "getPlayerClanRank", player, "");

            // ─── Mascotas ───────────────────────────────────────────────────
            case "pet":
                return reflectString("DallavioExtras", "pets", "getActivePetName", player, "Sin mascota");

            default:
                // Null tells PlaceholderAPI the key is not handled here.
                return null;
        }
    }

    /**
     * Gets the plugin by name, calls its public no-arg managerGetter, then calls
     * checkMethod(Player) on the returned manager; getMethod finds public methods only, and any
     * exception, including a bad cast, ends in "false".
     */
    private String reflectBoolean(String pluginName, String managerGetter, String checkMethod, Player player) {
        try {
            Plugin p = Bukkit.getPluginManager().getPlugin(pluginName);
            if (p == null) return "false";
            Object manager = p.getClass().getMethod(managerGetter).invoke(p);
            if (manager == null) return "false";
            Boolean result = (Boolean) manager.getClass().getMethod(checkMethod, Player.class).invoke(manager, player);
            // A null Boolean is treated as false instead of being unboxed.
            return result != null && result ? "true" : "false";
        } catch (Exception e) { return "false"; }
    }

    /**
     * Expects the named plugin to expose a public getModules() that returns a Map keyed by module
     * name, whose value has a public method taking a Player; the result is rendered with toString.
     */
    private String reflectString(String pluginName, String moduleKey, String method, Player player, String fallback) {
        try {
            Plugin p = Bukkit.getPluginManager().getPlugin(pluginName);
            if (p == null) return fallback;
            Object modules = p.getClass().getMethod("getModules").invoke(p);
            // The instanceof test also rejects a null return.
            if (!(modules instanceof Map)) return fallback;
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) modules;
            Object module = map.get(moduleKey);
            if (module == null) return fallback;
            Object result = module.getClass().getMethod(method, Player.class).invoke(module, player);
            // A non-string result is converted, so an Integer level 5 renders as "5".
            return result != null ? result.toString() : fallback;
        } catch (Exception e) { return fallback; }
    }
}
