/*
 * Detects optional plugins once at startup and keeps Vault's Economy and the LuckPerms API for
 * later queries. setupHooks must run first; until then every flag is false and both handles are
 * null. For six plugins only their presence is recorded. Vault also needs a registered Economy
 * service, LuckPerms needs its provider to load, and PlaceholderAPI causes the placeholder
 * expansion to be registered. The query methods cover WorldGuard regions, LuckPerms prefix and
 * group, and permission-based home and pet limits, and each falls back to a fixed default.
 */
package com.dallavio.net.hooks;

import com.dallavio.net.core.DallavioCore;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import java.util.List;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Gestiona todos los hooks y dependencias opcionales.
 */
public class HookManager {

    private final DallavioCore plugin;

    /**
     * Only setupHooks sets these flags, and nothing in this class clears them afterwards.
     */
    private boolean vaultHooked = false;
    private boolean luckPermsHooked = false;
    private boolean placeholderAPIHooked = false;
    private boolean citizensHooked = false;
    private boolean worldGuardHooked = false;
    private boolean ajLeaderboardsHooked = false;
    private boolean leaderHeadsHooked = false;
    private boolean vegasHooked = false;
    private boolean multiverseHooked = false;

    /**
     * Stays null unless Vault is present and an Economy provider is registered.
     */
    private Economy vaultEconomy;
    private LuckPerms luckPerms;

    public HookManager(DallavioCore plugin) {
        this.plugin = plugin;
    }

    public void setupHooks() {
        // Vault
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            // Having Vault installed is not enough: if no economy plugin has registered the
            // service, vaultHooked stays false and nothing is logged.
            RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager()
                .getRegistration(Economy.class);
            if (rsp != null) {
                vaultEconomy = rsp.getProvider();
                vaultHooked = true;
                plugin.getLogger().info("Hook con Vault: ✔");
            }
        }

        // LuckPerms
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            try {
                // LuckPermsProvider.get throws when the API is not loaded; the catch logs a
                // warning and leaves the flag false.
                luckPerms = LuckPermsProvider.get();
                luckPermsHooked = true;
                plugin.getLogger().info("Hook con LuckPerms: ✔");
            } catch (Exception e) {
                plugin.getLogger().warning("No se pudo conectar con LuckPerms: " + e.getMessage());
            }
        }

        // PlaceholderAPI
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            placeholderAPIHooked = true;
            // Registrar expansión
            new DallavioExpansion(plugin).register();
            plugin.getLogger().info("Hook con PlaceholderAPI: ✔");
        }

        // Citizens
        if (Bukkit.getPluginManager().getPlugin("Citizens") != null) {
            citizensHooked = true;
            plugin.getLogger().info("Hook con Citizens2: ✔");
        }

        // WorldGuard
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
            worldGuardHooked = true;
            plugin.getLogger().info("Hook con WorldGuard: ✔");
        }

        // AjLeaderboards
        if (Bukkit.getPluginManager().getPlugin("ajLeaderboards") != null) {
            ajLeaderboardsHooked = true;
            plugin.getLogger().info("Hook con AjLeaderboards: ✔");
        }

        // LeaderHeads
        if (Bukkit.getPluginManager().getPlugin("LeaderHeads") != null) {
            leaderHeadsHooked = true;
            plugin.getLogger().info("Hook con LeaderHeads: ✔");
        }

        // Vegas
        if (Bukkit.getPluginManager().getPlugin("Vegas") != null) {
            vegasHooked = true;
            plugin.getLogger().info("Hook con Vegas: ✔");
        }

        // Multiverse
        if (Bukkit.getPluginManager().getPlugin("Multiverse-Core") != null) {
            multiverseHooked = true;
            plugin.getLogger().info("Hook con Multiverse-Core: ✔");
        }
    }

    /** Verifica si el jugador está dentro de alguna región de WorldGuard. */
    public boolean isInRegion(Player player, List<String> regions) {
        // A null or empty region list returns false without touching WorldGuard.
        if (!worldGuardHooked || regions == null || regions.isEmpty()) return false;
        try {
            LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
            Location loc = localPlayer.getLocation();
            RegionContainer container = WorldGuard.getInstance()
                .getPlatform().getRegionContainer();
            RegionQuery query = container.createQuery();
            // The set holds the regions that contain the player's current location, overlapping
            // ones included.
            ApplicableRegionSet set = query.getApplicableRegions(loc);
            for (ProtectedRegion region : set) {
                // Matching ignores case, so a list entry "Spawn" matches the region id "spawn".
                if (regions.stream().anyMatch(r -> r.equalsIgnoreCase(region.getId()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Failures are logged and count as not being inside any listed region.
            plugin.getLogger().warning("WorldGuard region check failed: " + e.getMessage());
        }
        return false;
    }

    /** Obtiene el prefijo del jugador vía LuckPerms. */
    public String getPrefix(Player player) {
        if (!luckPermsHooked || luckPerms == null) return "";
        try {
            // getUser only returns users that are already loaded, and gives null otherwise.
            User user = luckPerms.getUserManager().getUser(player.getUniqueId());
            if (user == null) return "";
            String prefix = user.getCachedData().getMetaData().getPrefix();
            return prefix != null ? prefix : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** Obtiene el grupo primario del jugador. */
    public String getPrimaryGroup(Player player) {
        if (!luckPermsHooked || luckPerms == null) return "default";
        try {
            User user = luckPerms.getUserManager().getUser(player.getUniqueId());
            if (user == null) return "default";
            // Gives the LuckPerms primary group name; the "default" fallback applies only when
            // LuckPerms is unavailable or the user is missing.
            return user.getPrimaryGroup();
        } catch (Exception e) {
            return "default";
        }
    }

    /** Obtiene el límite de casas del jugador vía permisos. */
    public int getHomesLimit(Player player) {
        // Without LuckPerms this returns 3 without checking any permission.
        if (!luckPermsHooked) return 3;
        // Scans from 100 down, so the highest granted node wins: with limit.5 and limit.10 the
        // result is 10. Nodes above 100 are ignored, and having none gives 3.
        for (int i = 100; i >= 1; i--) {
            if (player.hasPermission("dallavio.homes.limit." + i)) {
                return i;
            }
        }
        return 3; // default
    }

    /** Obtiene el límite de mascotas del jugador. */
    public int getPetsLimit(Player player) {
        // Same descending scan over 50 to 1 with a default of 1, and unlike the homes limit it
        // does not depend on LuckPerms.
        for (int i = 50; i >= 1; i--) {
            if (player.hasPermission("dallavio.pets.limit." + i)) {
                return i;
            }
        }
        return 1; // default
    }

    // Getters
    public boolean isVaultHooked() { return vaultHooked; }
    public boolean isLuckPermsHooked() { return luckPermsHooked; }
    public boolean isPlaceholderAPIHooked() { return placeholderAPIHooked; }
    public boolean isCitizensHooked() { return citizensHooked; }
    public boolean isWorldGuardHooked() { return worldGuardHooked; }
    public boolean isAjLeaderboardsHooked() { return ajLeaderboardsHooked; }
    public boolean isLeaderHeadsHooked() { return leaderHeadsHooked; }
    public boolean isVegasHooked() { return vegasHooked; }
    public boolean isMultiverseHooked() { return multiverseHooked; }
    /**
     * Null when Vault was not hooked; check isVaultHooked first.
     */
    public Economy getVaultEconomy() { return vaultEconomy; }
    public LuckPerms getLuckPerms() { return luckPerms; }
}
