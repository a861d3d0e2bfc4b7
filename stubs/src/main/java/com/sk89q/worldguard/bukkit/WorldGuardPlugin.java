/* Stand-in for WorldGuard's com.sk89q.worldguard.bukkit.WorldGuardPlugin: wraps a player for region queries. */
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;

import org.bukkit.entity.Player;

/**
 * Unlike WorldGuard's, not a Bukkit plug-in: inst returns one static instance.
 */
public class WorldGuardPlugin {
    private static final WorldGuardPlugin INSTANCE = new WorldGuardPlugin();

    public static WorldGuardPlugin inst() { return INSTANCE; }

    public LocalPlayer wrapPlayer(Player player) {
        return () -> {
            org.bukkit.Location l = player.getLocation();
            return new Location(l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
        };
    }
}
